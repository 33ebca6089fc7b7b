package com.amap.api.location;

import android.location.Location;

/** Plain stand-in of AMap's location result: a copy of a fix from the device's GPS provider. */
public class AMapLocation extends Location {
    /** The type of a fix from the device's GPS. */
    public static final int LOCATION_TYPE_GPS = 1;

    public AMapLocation(Location location) {
        super(location);
    }

    public int getLocationType() {
        return LOCATION_TYPE_GPS;
    }
}
