package io.dcloud.uniplugin;
// SCAFFOLD
public class GpsStatusProxy {
    public static GpsStatusProxy getInstance(android.content.Context c) { throw new UnsupportedOperationException("SCAFFOLD"); }
    public void addListener(GpsStatusListener l) {}
    public void register() {}
    public void unRegister() {}
    public void notifyLocation(android.location.Location l) {}
}
