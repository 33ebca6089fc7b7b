package com.amap.api.maps.model;
// SCAFFOLD
public class Marker { public String getId() { return null; } public void setObject(Object o) {} public void remove() {} }
