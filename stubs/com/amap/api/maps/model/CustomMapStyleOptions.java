package com.amap.api.maps.model;
// SCAFFOLD
public class CustomMapStyleOptions { public CustomMapStyleOptions setEnable(boolean b) { return this; } public CustomMapStyleOptions setStyleId(String s) { return this; } }
