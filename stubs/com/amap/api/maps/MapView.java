package com.amap.api.maps;
// SCAFFOLD
public class MapView extends android.widget.FrameLayout {
    public MapView(android.content.Context c) { super(c); }
    private final AMap map = new AMap();
    public AMap getMap() { return map; }
    public void onCreate(android.os.Bundle b) {}
    public void onResume() {}
    public void onPause() {}
    public void onDestroy() {}
}
