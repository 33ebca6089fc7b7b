package com.amap.api.maps.model;
// SCAFFOLD
public class CameraPosition { public float zoom; }
