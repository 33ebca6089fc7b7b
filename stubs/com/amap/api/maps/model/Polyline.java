package com.amap.api.maps.model;
// SCAFFOLD
public class Polyline { public String getId() { return null; } public void remove() {} }
