package com.amap.api.maps.model;
// SCAFFOLD
public class MarkerOptions {
    public MarkerOptions position(LatLng l) { return this; } public MarkerOptions title(String s) { return this; } public MarkerOptions snippet(String s) { return this; }
    public MarkerOptions draggable(boolean b) { return this; } public MarkerOptions icon(BitmapDescriptor d) { return this; }
    public MarkerOptions setInfoWindowOffset(int x, int y) { return this; } public MarkerOptions setFlat(boolean b) { return this; } public MarkerOptions rotateAngle(float a) { return this; }
}
