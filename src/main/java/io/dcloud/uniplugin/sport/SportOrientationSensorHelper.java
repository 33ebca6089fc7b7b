/*
 * Keeps the latest accelerometer and magnetometer readings. On every event once both have arrived,
 * it recomputes the azimuth into angle, which getAngle() returns as stored. Registering subscribes
 * to both sensors at UI rate; until both have reported, angle stays 0.
 */
package io.dcloud.uniplugin.sport;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;

/**
 * 方向传感器帮助类：由加速度计和地磁传感器算出设备的方位角（0 到 360 度）
 */
public class SportOrientationSensorHelper implements SensorEventListener {

    private final SensorManager sensorManager;
    private final float[] gravity = new float[3];
    private final float[] geomagnetic = new float[3];
    /**
     * Both flags must be set before any azimuth is computed, since one reading alone cannot give a
     * rotation matrix.
     */
    private boolean hasGravity;
    private boolean hasGeomagnetic;
    private float angle;

    public SportOrientationSensorHelper(Context context) {
        sensorManager = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
    }

    public void registerOrientationSensorListener() {
        sensorManager.registerListener(this, sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER),
                SensorManager.SENSOR_DELAY_UI);
        sensorManager.registerListener(this, sensorManager.getDefaultSensor(Sensor.TYPE_MAGNETIC_FIELD),
                SensorManager.SENSOR_DELAY_UI);
    }

    public void unRegisterOrientationSensorListener() {
        sensorManager.unregisterListener(this);
    }

    /**
     * 当前方位角，单位度，0 到 360
     */
    public float getAngle() {
        return angle;
    }

    @Override
    public void onSensorChanged(SensorEvent event) {
        if (event.sensor.getType() == Sensor.TYPE_ACCELEROMETER) {
            System.arraycopy(event.values, 0, gravity, 0, 3);
            hasGravity = true;
        } else if (event.sensor.getType() == Sensor.TYPE_MAGNETIC_FIELD) {
            System.arraycopy(event.values, 0, geomagnetic, 0, 3);
            hasGeomagnetic = true;
        }
        float[] rotation = new float[9];
        // getRotationMatrix returns false when the readings cannot give a matrix, for example in
        // free fall; angle then keeps its last value.
        if (hasGravity && hasGeomagnetic && SensorManager.getRotationMatrix(rotation, null, gravity, geomagnetic)) {
            float[] orientation = new float[3];
            SensorManager.getOrientation(rotation, orientation);
            // getOrientation gives the azimuth in radians from -π to π; -90° becomes (-90 + 360) %
            // 360 = 270°, while 90° stays 90°.
            angle = ((float) Math.toDegrees(orientation[0]) + 360) % 360;
        }
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {
    }
}
