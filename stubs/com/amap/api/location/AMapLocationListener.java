package com.amap.api.location;

/** Plain stand-in of AMap's location listener: it gets each fix of an AMapLocationClient. */
public interface AMapLocationListener {
    void onLocationChanged(AMapLocation location);
}
