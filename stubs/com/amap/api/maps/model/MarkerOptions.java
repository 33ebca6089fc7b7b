package com.amap.api.maps.model;

/** Stand-in for AMap's MarkerOptions: what a marker is made with. Only position, title and angle matter here. */
public class MarkerOptions {
    LatLng position;
    String title;
    float rotateAngle;

    public MarkerOptions position(LatLng position) {
        this.position = position;
        return this;
    }

    public MarkerOptions title(String title) {
        this.title = title;
        return this;
    }

    public MarkerOptions rotateAngle(float rotateAngle) {
        this.rotateAngle = rotateAngle;
        return this;
    }

    // How a marker looks and drags: nothing draws here, so these change nothing.
    public MarkerOptions snippet(String snippet) {
        return this;
    }

    public MarkerOptions draggable(boolean draggable) {
        return this;
    }

    public MarkerOptions icon(BitmapDescriptor icon) {
        return this;
    }

    public MarkerOptions setInfoWindowOffset(int x, int y) {
        return this;
    }

    public MarkerOptions setFlat(boolean flat) {
        return this;
    }
}
