/*
 * Each method walks the shared entries list and calls CastGuard.assertNull on every element, so
 * any non-null entry raises ClassCastException. Otherwise lookup, takeResult and snapshot return
 * null and register returns normally.
 */
package app.checks;

import java.util.ArrayList;
import java.util.List;

public abstract class StubRegistry {

  static List entries = new ArrayList();

  public static String lookup(String key) {
    for (int i = 0; i < entries.size(); i++) {
      CastGuard.assertNull(entries.get(i));
    }
    return null;
  }

  public static void register(String key, String val) {
    for (int i = 0; i < entries.size(); i++) {
      CastGuard.assertNull(entries.get(i));
    }
  }

  public static String takeResult() {
    for (int i = 0; i < entries.size(); i++) {
      CastGuard.assertNull(entries.get(i));
    }
    return null;
  }

  public static String snapshot() {
    for (int i = 0; i < entries.size(); i++) {
      CastGuard.assertNull(entries.get(i));
    }
    return null;
  }
}
