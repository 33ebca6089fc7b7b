/*
 * Counts steps from the moment the service is created and pushes each new total to a bound
 * client's UpdateUiCallBack and to the JS callback in cb. onCreate shows the notification, zeroes
 * the static total and registers the step sensor. onSensorChanged updates the total and notifies,
 * and onDestroy unregisters. The static helpers for the notification, the sensor choice and the
 * notifying are also used by TodayStepService. Clients bind, get the service through StepBinder
 * and call registerCallback.
 */
package io.dcloud.uniplugin.sport;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.Binder;
import android.os.IBinder;
import android.util.Log;

import androidx.core.app.NotificationCompat;

import com.alibaba.fastjson.JSONObject;

import io.dcloud.PandoraEntry;
import io.dcloud.feature.uniapp.bridge.UniJSCallback;
import io.dcloud.uniplugin.UpdateUiCallBack;
import io.dcloud.uniplugin.util.StepCountModeDispatcher;

import uni.dcloud.io.uniplugin_kstarrunning.R;

/**
 * 运动计步前台服务：统计服务启动以来的步数
 */
public class SportStepSensorService extends Service implements SensorEventListener {

    private static final String TAG = SportStepSensorService.class.getSimpleName();
    private static final String CHANNEL_ID = "StarRunningStepChannel";
    /**
     * Set by KStarRunningModule.getSensorIntent and used as the context of the notification's
     * PendingIntent.
     */
    public static Context Context = null;
    /**
     * The JS callback of the last startPedometer; it gets every step total.
     */
    public static UniJSCallback cb;
    // 本次启动以来的步数
    private static int stepCount = 0;
    // 计步传感器启动时的读数，-1 表示尚未收到
    private int firstCount = -1;
    private SensorManager sensorManager;
    private UpdateUiCallBack mCallback;
    private final StepBinder stepBinder = new StepBinder();

    public class StepBinder extends Binder {
        public SportStepSensorService getService() {
            return SportStepSensorService.this;
        }
    }

    /**
     * Static, so callers can read the total without binding; it keeps its last value after the
     * service is destroyed and is zeroed by the next onCreate.
     */
    public static int getStepCount() {
        return stepCount;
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
        // Foreground notification id 2 with its own channel; TodayStepService uses id 3 and
        // another channel.
        startForeground(2, buildNotification(this, Context, CHANNEL_ID, "星跑", "星跑正在记录您的运动步数"));
        stepCount = 0;
        sensorManager = registerStepSensor(this, this);
    }

    /**
     * The notification of a step service, built as MyLocationService builds its own; tapping it
     * opens PandoraEntry. context is the one the module handed over.
     */
    static Notification buildNotification(Service service, Context context, String channelId, String title, String body) {
        NotificationManager manager = (NotificationManager) service.getSystemService(NOTIFICATION_SERVICE);
        // Creating a channel whose id already exists does not add a second one, so this can run on
        // every start.
        manager.createNotificationChannel(new NotificationChannel(channelId, title, NotificationManager.IMPORTANCE_DEFAULT));
        // FLAG_IMMUTABLE stops whoever fires the PendingIntent from changing its Intent.
        PendingIntent pendingIntent = PendingIntent.getActivity(context, 0,
                new Intent(service, PandoraEntry.class), PendingIntent.FLAG_IMMUTABLE);
        return new NotificationCompat.Builder(service, channelId).setContentTitle(title)
                .setContentText(body).setWhen(System.currentTimeMillis())
                .setSmallIcon(R.drawable.logo32)
                .setLargeIcon(BitmapFactory.decodeResource(service.getResources(), R.drawable.logo128))
                .setContentIntent(pendingIntent).build();
    }

    /**
     * Listens to the step counter, or to the step detector where StepCountModeDispatcher finds no
     * counter.
     */
    static SensorManager registerStepSensor(Context context, SensorEventListener listener) {
        SensorManager manager = (SensorManager) context.getSystemService(SENSOR_SERVICE);
        int type = new StepCountModeDispatcher(context).isSupportStepCountSensor()
                ? Sensor.TYPE_STEP_COUNTER : Sensor.TYPE_STEP_DETECTOR;
        Sensor sensor = manager.getDefaultSensor(type);
        // Whichever type was chosen, a null sensor leaves the listener unregistered with only a
        // warning. The manager is returned anyway, so onDestroy can still call unregisterListener.
        if (sensor == null) {
            Log.w(TAG, "没有可用的计步传感器");
        } else {
            manager.registerListener(listener, sensor, SensorManager.SENSOR_DELAY_NORMAL);
        }
        return manager;
    }

    /**
     * Tells the registered UpdateUiCallBack and the JS callback of a new total.
     */
    static void notifySteps(UpdateUiCallBack callBack, UniJSCallback jsCallback, int steps) {
        if (callBack != null) {
            callBack.updateUi(steps);
        }
        if (jsCallback != null) {
            JSONObject result = new JSONObject();
            // The JS side receives {code: 0, steps: N}, and code is always 0 here.
            result.put("code", 0);
            result.put("steps", steps);
            // invokeAndKeepAlive, not invoke, so the same JS callback can receive the next total
            // as well.
            jsCallback.invokeAndKeepAlive(result);
        }
    }

    @Override
    public void onSensorChanged(SensorEvent event) {
        if (event.sensor.getType() == Sensor.TYPE_STEP_COUNTER) {
            // 计步器读数为开机以来的累计步数，减去首个读数
            int counter = (int) event.values[0];
            // The first counter reading becomes the baseline: readings of 5000 and then 5012 give
            // totals of 0 and then 12.
            if (firstCount < 0) {
                firstCount = counter;
            }
            stepCount = counter - firstCount;
        } else {
            // 步测器每走一步上报一次
            stepCount++;
        }
        // Notified on every sensor event, including the first counter reading, which reports 0.
        notifySteps(mCallback, cb, stepCount);
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {
    }

    @Override
    public void onDestroy() {
        // sensorManager is set in onCreate, which the framework runs before onDestroy.
        sensorManager.unregisterListener(this);
        super.onDestroy();
    }
}
