package com.amap.api.maps.model;

import java.util.List;

/** Stand-in for AMap's Marker: a point the map keeps until remove() takes it off. */
public class Marker {
    private final String id;
    private final LatLng position;
    private final String title;
    private volatile float rotateAngle;
    private Object object;
    private final List<Marker> onMap;

    public Marker(String id, MarkerOptions options, List<Marker> onMap) {
        this.id = id;
        this.position = options.position;
        this.title = options.title;
        this.rotateAngle = options.rotateAngle;
        this.onMap = onMap;
    }

    public String getId() {
        return id;
    }

    public LatLng getPosition() {
        return position;
    }

    public String getTitle() {
        return title;
    }

    /** Degrees, counter-clockwise. */
    public float getRotateAngle() {
        return rotateAngle;
    }

    public void setRotateAngle(float rotateAngle) {
        this.rotateAngle = rotateAngle;
    }

    public Object getObject() {
        return object;
    }

    public void setObject(Object object) {
        this.object = object;
    }

    public void remove() {
        onMap.remove(this);
    }
}
