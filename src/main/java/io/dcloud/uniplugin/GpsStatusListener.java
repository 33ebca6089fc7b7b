package io.dcloud.uniplugin;

/**
 * Told by GpsStatusProxy when GPS starts and stops, when it gets a fix and loses it, and how many
 * satellites are in use of how many are seen.
 */
public interface GpsStatusListener {

    void onStart();

    void onStop();

    void onFixed();

    void onUnFixed();

    void onSignalStrength(int inUse, int total);
}
