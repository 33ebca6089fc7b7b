package com.amap.api.location;
// SCAFFOLD
public class AMapLocation extends android.location.Location {
    public AMapLocation(String provider) { super(provider); }
    public int getLocationType() { throw new UnsupportedOperationException("SCAFFOLD"); }
}
