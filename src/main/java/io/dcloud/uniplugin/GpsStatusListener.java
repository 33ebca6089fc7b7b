package io.dcloud.uniplugin;
// SCAFFOLD
public interface GpsStatusListener {
    void onStart(); void onStop(); void onFixed(); void onUnFixed(); void onSignalStrength(int inUse, int total);
}
