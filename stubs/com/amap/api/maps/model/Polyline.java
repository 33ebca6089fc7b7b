package com.amap.api.maps.model;

import java.util.List;

/** Stand-in for AMap's Polyline: a line the map keeps until remove() takes it off. */
public class Polyline {
    private final String id;
    private final PolylineOptions options;
    private final List<Polyline> onMap;

    public Polyline(String id, PolylineOptions options, List<Polyline> onMap) {
        this.id = id;
        this.options = options;
        this.onMap = onMap;
    }

    public String getId() {
        return id;
    }

    public List<LatLng> getPoints() {
        return options.points;
    }

    public int getColor() {
        return options.color;
    }

    public boolean isDottedLine() {
        return options.dottedLine;
    }

    public void remove() {
        onMap.remove(this);
    }
}
