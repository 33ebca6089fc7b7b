package com.amap.api.maps.model;

/** Stand-in for AMap's CustomMapStyleOptions: a custom style only draws, and nothing draws here. */
public class CustomMapStyleOptions {
    public CustomMapStyleOptions setEnable(boolean enable) {
        return this;
    }

    public CustomMapStyleOptions setStyleId(String styleId) {
        return this;
    }
}
