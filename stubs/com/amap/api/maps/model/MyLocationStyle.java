package com.amap.api.maps.model;
// SCAFFOLD
public class MyLocationStyle {
    public MyLocationStyle myLocationType(int t) { return this; } public MyLocationStyle showMyLocation(boolean b) { return this; }
    public MyLocationStyle myLocationIcon(BitmapDescriptor d) { return this; } public MyLocationStyle strokeWidth(float w) { return this; }
    public MyLocationStyle interval(long i) { return this; } public MyLocationStyle strokeColor(int c) { return this; } public MyLocationStyle radiusFillColor(int c) { return this; }
}
