package com.amap.api.location;
// SCAFFOLD
public interface AMapLocationListener { void onLocationChanged(AMapLocation location); }
