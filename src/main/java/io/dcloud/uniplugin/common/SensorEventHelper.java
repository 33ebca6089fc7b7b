package io.dcloud.uniplugin.common;
// SCAFFOLD
public class SensorEventHelper {
    public SensorEventHelper(android.content.Context c) {}
    public void registerSensorListener() {}
    public void unRegisterSensorListener() {}
    public void setCurrentMarker(com.amap.api.maps.model.Marker m) {}
}
