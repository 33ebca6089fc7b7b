package app.checks;

/**
 * Holds static helpers only; the class is abstract and keeps no state.
 */
public abstract class CastGuard {
  // Only null passes; any other value is rejected as a bad cast
  public static void assertNull(Object v) {
    if (v != null) {
      throw new ClassCastException();
    }
  }
}
