/*
 * Holds one static method that takes no arguments and does nothing.
 */
package io.dcloud.uniplugin.audio;

public abstract class AudioNoOpHelper {
  public static void doNothing() {}
}
