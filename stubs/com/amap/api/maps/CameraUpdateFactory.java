package com.amap.api.maps;
import com.amap.api.maps.model.*;
// SCAFFOLD
public class CameraUpdateFactory {
    public static CameraUpdate changeLatLng(LatLng l) { return null; }
    public static CameraUpdate newLatLngBounds(LatLngBounds b, int w, int h, int p) { return null; }
    public static CameraUpdate scrollBy(float x, float y) { return null; }
    public static CameraUpdate zoomOut() { return null; }
    public static CameraUpdate zoomTo(float z) { return null; }
}
