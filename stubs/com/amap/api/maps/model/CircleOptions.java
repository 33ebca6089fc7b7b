package com.amap.api.maps.model;
// SCAFFOLD
public class CircleOptions {
    public CircleOptions center(LatLng l) { return this; } public CircleOptions radius(double r) { return this; }
    public CircleOptions fillColor(int c) { return this; } public CircleOptions strokeColor(int c) { return this; } public CircleOptions strokeWidth(float w) { return this; }
}
