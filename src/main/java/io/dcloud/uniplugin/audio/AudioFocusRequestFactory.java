/*
 * Returns a fresh AudioFocusRequest.Builder preset with the given focus-gain type, which needs API
 * 26 or later.
 */
package io.dcloud.uniplugin.audio;

import android.media.AudioFocusRequest;

public abstract class AudioFocusRequestFactory {
  public static AudioFocusRequest.Builder createBuilder(int focusGain) {
    return new AudioFocusRequest.Builder(focusGain);
  }
}
