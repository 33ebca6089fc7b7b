package com.amap.api.maps.model;
// SCAFFOLD
public class PolylineOptions {
    public PolylineOptions addAll(Iterable<LatLng> p) { return this; } public PolylineOptions width(float w) { return this; }
    public PolylineOptions colorValues(java.util.List<Integer> c) { return this; } public PolylineOptions color(int c) { return this; }
    public PolylineOptions setDottedLine(boolean b) { return this; } public PolylineOptions setDottedLineType(int t) { return this; }
}
