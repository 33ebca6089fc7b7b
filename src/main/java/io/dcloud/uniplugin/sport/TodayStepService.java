/*
 * Each sensor event checks the stored date, rebases on a new day and computes the day's total. The
 * total goes to the preferences, to KTodayStepModule.TODAY_STEP_COUNT and, through
 * SportStepSensorService.notifySteps, to the bound client and the JS callback. Notification and
 * sensor setup reuse SportStepSensorService's static helpers. AlarmManagerUtils is started in
 * onCreate and stopped in onDestroy.
 */
package io.dcloud.uniplugin.sport;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.Binder;
import android.os.IBinder;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import io.dcloud.feature.uniapp.bridge.UniJSCallback;
import io.dcloud.uniplugin.KTodayStepModule;
import io.dcloud.uniplugin.UpdateUiCallBack;
import io.dcloud.uniplugin.common.AlarmManagerUtils;
import io.dcloud.uniplugin.util.SharedPreferencesUtils;

/**
 * 今日步数前台服务：计步器当天的起始读数存在 SharedPreferences 中，服务重启后继续累计，新的一天从 0 开始
 */
public class TodayStepService extends Service implements SensorEventListener {

    private static final String CHANNEL_ID = "StarRunningTodayStepChannel";
    // 记录的日期、当天计步器的起始读数、当天步数
    private static final String KEY_DATE = "todayStepDate";
    private static final String KEY_BASE = "todayStepBase";
    private static final String KEY_STEPS = "todayStepCount";
    /**
     * Set by KTodayStepModule.getSensorIntent and used as the context of the notification's
     * PendingIntent.
     */
    public static Context Context = null;
    /**
     * The JS callback of the last startPedometer; it gets every step total.
     */
    public static UniJSCallback cb;
    private SensorManager sensorManager;
    private SharedPreferencesUtils preferences;
    private UpdateUiCallBack mCallback;
    private final StepBinder stepBinder = new StepBinder();

    public class StepBinder extends Binder {
        public TodayStepService getService() {
            return TodayStepService.this;
        }
    }

    public void registerCallback(UpdateUiCallBack callBack) {
        mCallback = callBack;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return stepBinder;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        startForeground(3, SportStepSensorService.buildNotification(this, Context, CHANNEL_ID, "星跑", "星跑正在记录您今天的步数"));
        preferences = new SharedPreferencesUtils(this);
        // Restores the stored total only when it was saved today; a stored date from any other
        // day, or none at all, starts the module's count at 0.
        KTodayStepModule.TODAY_STEP_COUNT = today().equals(preferences.getParam(KEY_DATE, ""))
                ? (Integer) preferences.getParam(KEY_STEPS, 0) : 0;
        AlarmManagerUtils.getInstance(getApplicationContext()).start();
        sensorManager = SportStepSensorService.registerStepSensor(this, this);
    }

    private static String today() {
        // Local date in the default time zone, so the day changes at local midnight; it is
        // compared as text with the stored date.
        return new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(new Date());
    }

    @Override
    public void onSensorChanged(SensorEvent event) {
        boolean counter = event.sensor.getType() == Sensor.TYPE_STEP_COUNTER;
        int value = (int) event.values[0];
        String today = today();
        // The reset happens on the first event after midnight, not at midnight itself; a stored
        // empty date also triggers it on the very first event.
        if (!today.equals(preferences.getParam(KEY_DATE, ""))) {
            // 新的一天：当前读数作为起点
            preferences.setParam(KEY_DATE, today);
            preferences.setParam(KEY_BASE, value);
            preferences.setParam(KEY_STEPS, 0);
        }
        int steps;
        if (counter) {
            // With a base of 8000 stored this morning, a reading of 8450 gives 450; the same base
            // survives a service restart, so the day's total continues.
            steps = value - (Integer) preferences.getParam(KEY_BASE, value);
        } else {
            // Each detector event adds one to the stored total; on a new day the reset to 0 comes
            // first, so that day's first step counts as 1.
            steps = (Integer) preferences.getParam(KEY_STEPS, 0) + 1;
        }
        preferences.setParam(KEY_STEPS, steps);
        KTodayStepModule.TODAY_STEP_COUNT = steps;
        SportStepSensorService.notifySteps(mCallback, cb, steps);
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {
    }

    @Override
    public void onDestroy() {
        sensorManager.unregisterListener(this);
        AlarmManagerUtils.getInstance(getApplicationContext()).stop();
        super.onDestroy();
    }
}
