package io.dcloud.uniplugin.sport;
// SCAFFOLD
public class SportStepSensorService extends android.app.Service {
    public static android.content.Context Context;
    public static io.dcloud.feature.uniapp.bridge.UniJSCallback cb;
    public static int getStepCount() { throw new UnsupportedOperationException("SCAFFOLD"); }
    public class StepBinder extends android.os.Binder { public SportStepSensorService getService() { return SportStepSensorService.this; } }
    public void registerCallback(io.dcloud.uniplugin.UpdateUiCallBack c) {}
    @Override public android.os.IBinder onBind(android.content.Intent i) { return new StepBinder(); }
}
