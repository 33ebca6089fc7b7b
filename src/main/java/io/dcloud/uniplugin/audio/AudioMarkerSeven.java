/*
 * An empty abstract class with no fields or methods to use.
 */
package io.dcloud.uniplugin.audio;

public abstract class AudioMarkerSeven {}
