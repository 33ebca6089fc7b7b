package com.amap.api.location;

/**
 * Plain stand-in of AMap's location options. Only the device's GPS is used: the interval and the
 * distance filter bound its updates and a once request ends after one fix. Address lookup, the
 * purpose and the timeouts belong to AMap's servers, so those setters do nothing here.
 */
public class AMapLocationClientOption {
    public enum AMapLocationPurpose { Sport }

    boolean onceLocationLatest;
    float distanceFilter;
    long interval = 2000;

    public void setLocationPurpose(AMapLocationPurpose purpose) {
    }

    public void setOnceLocationLatest(boolean onceLocationLatest) {
        this.onceLocationLatest = onceLocationLatest;
    }

    public void setNeedAddress(boolean needAddress) {
    }

    public void setDeviceModeDistanceFilter(float distanceFilter) {
        this.distanceFilter = distanceFilter;
    }

    public void setInterval(long interval) {
        this.interval = interval;
    }

    public void setGpsFirstTimeout(long gpsFirstTimeout) {
    }

    public void setHttpTimeOut(long httpTimeOut) {
    }
}
