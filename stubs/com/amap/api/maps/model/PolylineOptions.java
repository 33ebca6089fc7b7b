package com.amap.api.maps.model;

import java.util.ArrayList;
import java.util.List;

/** Stand-in for AMap's PolylineOptions: the points, colour and dotting a line is made with. */
public class PolylineOptions {
    final List<LatLng> points = new ArrayList<>();
    int color;
    boolean dottedLine;

    public PolylineOptions addAll(Iterable<LatLng> points) {
        for (LatLng point : points) {
            this.points.add(point);
        }
        return this;
    }

    public PolylineOptions color(int color) {
        this.color = color;
        return this;
    }

    public PolylineOptions setDottedLine(boolean dottedLine) {
        this.dottedLine = dottedLine;
        return this;
    }

    // Width, per-point colours and dash shape only draw, and nothing draws here.
    public PolylineOptions width(float width) {
        return this;
    }

    public PolylineOptions colorValues(List<Integer> colorValues) {
        return this;
    }

    public PolylineOptions setDottedLineType(int dottedLineType) {
        return this;
    }
}
