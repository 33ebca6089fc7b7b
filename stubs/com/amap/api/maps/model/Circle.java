package com.amap.api.maps.model;
// SCAFFOLD
public class Circle { public double getRadius() { return 0; } public void setRadius(double r) {} public void remove() {} }
