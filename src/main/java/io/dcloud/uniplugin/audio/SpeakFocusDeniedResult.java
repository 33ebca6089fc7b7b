/*
 * Builds the two-entry map that speak sends when audio focus is not granted.
 */
package io.dcloud.uniplugin.audio;

import java.util.AbstractMap;
import java.util.Map;

public abstract class SpeakFocusDeniedResult {
  /**
   * Wraps the two key/value pairs as Map entries and returns what EntryMapBuilder.build makes of
   * them.
   */
  public static Map toMap(Object k1, Object v1, Object k2, Object v2) {
    return EntryMapBuilder.build(new Map.Entry[]{new AbstractMap.SimpleEntry<>(k1, v1), new AbstractMap.SimpleEntry<>(k2, v2)});
  }
}
