/*
 * Reports whether the device can count steps, using two separate checks. One asks the package
 * manager for the step-counter feature; the other asks SensorManager for a step counter or step
 * detector sensor.
 */
package io.dcloud.uniplugin.util;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.pm.PackageManager;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.Build;

/**
 * 类描述：sdk19及以上的步数获取方式调度器<br>
 */
public class StepCountModeDispatcher {

    /**
     * 上下文
     */
    private Context context;

    /**
     * 是否有相关传感器
     */
    private boolean hasSensor;

    /**
     * 构造器
     *
     * @param context 上下文
     */
    public StepCountModeDispatcher(Context context) {
        this.context = context;

        // The feature check runs once here and its result is cached for this instance.
        hasSensor = isSupportStepCountSensor();
    }

    @TargetApi(Build.VERSION_CODES.KITKAT)
    public boolean isSupportStepCountSensor() {
        return context.getPackageManager().hasSystemFeature(PackageManager.FEATURE_SENSOR_STEP_COUNTER);
    }

    @TargetApi(Build.VERSION_CODES.KITKAT)
    public static boolean isSupportStepCountSensor(Context context) {

        SensorManager sensorManager = (SensorManager) context
                .getSystemService(Context.SENSOR_SERVICE);
        Sensor countSensor = sensorManager.getDefaultSensor(Sensor.TYPE_STEP_COUNTER);
        Sensor detectorSensor = sensorManager.getDefaultSensor(Sensor.TYPE_STEP_DETECTOR);

        // True if either sensor type exists, so a device with only a step detector also passes.
        return countSensor != null || detectorSensor != null;
    }

}
