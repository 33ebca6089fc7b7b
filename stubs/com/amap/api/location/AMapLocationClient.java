package com.amap.api.location;
// SCAFFOLD
public class AMapLocationClient {
    public AMapLocationClient(android.content.Context c) throws Exception { throw new UnsupportedOperationException("SCAFFOLD"); }
    public void setLocationListener(AMapLocationListener l) {}
    public void setLocationOption(AMapLocationClientOption o) {}
    public void startLocation() {}
    public void stopLocation() {}
    public void onDestroy() {}
}
