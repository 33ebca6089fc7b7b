package com.amap.api.maps.model;

import java.util.List;

/** Stand-in for AMap's Circle: kept on the map until remove(); its radius (metres) may change from any thread. */
public class Circle {
    private final LatLng center;
    private volatile double radius;
    private final List<Circle> onMap;

    public Circle(CircleOptions options, List<Circle> onMap) {
        this.center = options.center;
        this.radius = options.radius;
        this.onMap = onMap;
    }

    public LatLng getCenter() {
        return center;
    }

    public double getRadius() {
        return radius;
    }

    public void setRadius(double radius) {
        this.radius = radius;
    }

    public void remove() {
        onMap.remove(this);
    }
}
