package io.dcloud.uniplugin.sport;
// SCAFFOLD
public class SportOrientationSensorHelper {
    public SportOrientationSensorHelper(android.content.Context c) {}
    public void registerOrientationSensorListener() {}
    public void unRegisterOrientationSensorListener() {}
    public float getAngle() { throw new UnsupportedOperationException("SCAFFOLD"); }
}
