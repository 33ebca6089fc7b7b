package com.amap.api.maps;
// SCAFFOLD
public class CameraUpdate {}
