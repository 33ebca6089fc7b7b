package com.amap.api.maps.model;
// SCAFFOLD
public class BitmapDescriptor {}
