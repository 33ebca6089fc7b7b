package com.amap.api.location;
// SCAFFOLD
public class AMapLocationClientOption {
    public enum AMapLocationPurpose { Sport }
    public void setLocationPurpose(AMapLocationPurpose p) {}
    public void setOnceLocationLatest(boolean b) {}
    public void setNeedAddress(boolean b) {}
    public void setDeviceModeDistanceFilter(float f) {}
    public void setInterval(long l) {}
    public void setGpsFirstTimeout(long l) {}
    public void setHttpTimeOut(long l) {}
}
