package com.amap.api.maps.model;
// SCAFFOLD
public class LatLngBounds {
    public static Builder builder() { return new Builder(); }
    public static class Builder { public Builder include(LatLng l) { return this; } public LatLngBounds build() { return null; } }
}
