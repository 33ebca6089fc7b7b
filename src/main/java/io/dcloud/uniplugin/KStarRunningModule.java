/*
 * Exposes sport-tracking features to script code: one-shot and continuous location through the
 * singleton io.dcloud.uniplugin.AMap.LocationManager, step counting through
 * SportStepSensorService, raw GPS fixes and satellite status through the platform LocationManager
 * and GpsStatusProxy, and a heading angle from SportOrientationSensorHelper. Most methods re-read
 * the instance context into a shared field before use. Readings go back to script through
 * callbacks kept alive for repeated events. The helper, the step service binding and the GPS
 * listeners are stateful: getSensorRationAngle needs startRotation first, stopPedometer undoes
 * only a successful bind, and endSport stops all three.
 */
package io.dcloud.uniplugin;

import android.Manifest;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Build;
import android.os.Bundle;
import android.os.IBinder;
import android.util.Log;

import androidx.core.content.ContextCompat;

import com.alibaba.fastjson.JSONObject;
import com.orhanobut.logger.Logger;

import io.dcloud.feature.uniapp.annotation.UniJSMethod;
import io.dcloud.feature.uniapp.bridge.UniJSCallback;
import io.dcloud.uniplugin.sport.SportOrientationSensorHelper;
import io.dcloud.uniplugin.sport.SportStepSensorService;

public class KStarRunningModule extends KBaseModule {
    private final static String TAG = KStarRunningModule.class.getSimpleName();
    private Context context;
    private Intent sensorIntent;
    private SportOrientationSensorHelper sportOrientationSensorHelper;
    /**
     * True only while startPedometer's bindService call has succeeded and stopPedometer has not
     * yet unbound.
     */
    private boolean bound;
    
    ServiceConnection conn = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName componentName, IBinder iBinder) {
            // The step callback registered here only logs; step results reach script through the
            // static SportStepSensorService.cb set in startPedometer.
            SportStepSensorService.StepBinder stepBinder = (SportStepSensorService.StepBinder) iBinder;
            //获取service并且注册Service接口回调
            stepBinder.getService().registerCallback(new UpdateUiCallBack() {
                @Override
                public void updateUi(int value) {
                    Logger.d("KStarRunningModule updateUi: " + value);
                }
            });
        }
    
        @Override
        public void onServiceDisconnected(ComponentName componentName) {
        }
    };

    @UniJSMethod(uiThread = false)
    public void requestLocation(JSONObject options, UniJSCallback callback) {
        Log.d(TAG, "请求定位参数:" + options);
        context = mUniSDKInstance.getContext();
        if (callback != null) {
            try {
                // initOnce prepares the singleton for a single fix; if any step throws, the error
                // is logged and the callback is never invoked.
                io.dcloud.uniplugin.AMap.LocationManager.getInstance(context).initOnce();
                io.dcloud.uniplugin.AMap.LocationManager.getInstance(context).requestLocation(options, callback);
            } catch(Exception e) {
                Log.e(TAG, "请求单次定位异常:" + options, e);
            }
        } else {
            Log.e(TAG, "请求单次定位缺少回调");
        }
    }

    @UniJSMethod(uiThread = false)
    public void startUpdatingLocation(JSONObject options, UniJSCallback callback) {
        Log.d(TAG, "开启持续定位:" + options);
        context = mUniSDKInstance.getContext();
        if (callback != null) {
            try {
                // initInterval prepares the singleton for repeated updates, which
                // startUpdatingLocation then delivers to the callback.
                io.dcloud.uniplugin.AMap.LocationManager.getInstance(context).initInterval();
                io.dcloud.uniplugin.AMap.LocationManager.getInstance(context).startUpdatingLocation(options, callback);
            } catch(Exception e) {
                Log.e(TAG, "开启持续定位异常:" + options, e);
            }
        } else {
            Log.e(TAG, "请求启动持续定位缺少回调");
        }
    }

    @UniJSMethod(uiThread = false)
    public String stopUpdatingLocation(JSONObject options) {
        Log.d(TAG, "停止持续定位:" + options);
        context = mUniSDKInstance.getContext();
        try {
            io.dcloud.uniplugin.AMap.LocationManager.getInstance(context).stopUpdatingLocation();
            // After destroy, a later startUpdatingLocation prepares the manager again through
            // initInterval; "success" is returned even when this block throws.
            io.dcloud.uniplugin.AMap.LocationManager.getInstance(context).destroy();
        } catch(Exception e) {
            Log.e(TAG, "停止持续定位异常:" + options, e);
        }
        return "success";
    }

    @UniJSMethod(uiThread = false)
    public String configLocationManager(JSONObject options) {
        Log.d(TAG, "配置高德定位:" + options.toJSONString());
        context = mUniSDKInstance.getContext();
        // Unlike the other location calls there is no try block, so an exception here reaches the
        // caller.
        io.dcloud.uniplugin.AMap.LocationManager.getInstance(context).configLocationManager(options);
        return "success";
    }
    
    @UniJSMethod(uiThread = false)
    public String setApiKey(JSONObject options) {
        // Only logs the options; no key is applied here.
        Log.d(TAG, "设置高德APIKEY:" + options.toJSONString());
        return "success";
    }

    @UniJSMethod(uiThread = false)
    public String startPedometer(JSONObject obj, UniJSCallback cb) {
        Log.d(TAG, "初始化运动计步数据，参数：" + obj.toJSONString());
        // Set before binding so the service can reach the script callback as soon as it starts.
        SportStepSensorService.cb = cb;
        context = mUniSDKInstance.getContext();
        sensorIntent = getSensorIntent();
        // BIND_AUTO_CREATE creates the service if needed; bound records whether binding succeeded,
        // which stopPedometer checks before unbinding.
        bound = context.bindService(sensorIntent, conn, Context.BIND_AUTO_CREATE);
        // The service is also started, not only bound, so it keeps running after an unbind until
        // stopService. From API 26 a started service must use startForegroundService and then call
        // startForeground itself.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            context.startForegroundService(sensorIntent);
        } else {
            context.startService(sensorIntent);
        }
        return "success";
    }

    @UniJSMethod(uiThread = false)
    public String stopPedometer(JSONObject obj) {
        Log.d(TAG, "停止运动计步，参数：" + obj.toJSONString());
        context = mUniSDKInstance.getContext();
        sensorIntent = getSensorIntent();
        // Unbinds only what startPedometer bound: unbinding a connection that is not bound throws
        // IllegalArgumentException.
        if (bound) {
            context.unbindService(conn);
            bound = false;
        }
        // The service ends only once it is both unbound and stopped, which is why both calls are
        // made.
        context.stopService(sensorIntent);
        return "success";
    }

    /**
     * 获取计步服务的 Intent，首次调用时创建并缓存
     */
    public Intent getSensorIntent() {
        context = mUniSDKInstance.getContext();
        // Returns null if no intent is cached yet and the instance has no context. The service's
        // static Context is set only when the intent is first built.
        if (sensorIntent == null && context != null) {
            SportStepSensorService.Context = context;
            sensorIntent = new Intent(context, SportStepSensorService.class);
        }
        return sensorIntent;
    }    

    @UniJSMethod(uiThread = false)
    public void getPedometer(JSONObject obj, UniJSCallback cb) {
        if (cb != null) {
            // Reads the step count the service keeps statically; code 0 marks success.
            int value = SportStepSensorService.getStepCount();
            Log.d(TAG, "getPedometer，获取步数:" + value);
            JSONObject result = new JSONObject();
            result.put("code", 0);
            result.put("steps", value);
            cb.invoke(result);
        }
    }
    
    /**
     * Reports GPS status to the same callback as checkGps, tagged type "gps" with codes: 0
     * satellite counts in data, 1 started, 2 stopped, 3 fixed, 4 fix lost. invokeAndKeepAlive
     * keeps the callback usable for the next event.
     */
    private final GpsStatusListener gpsStatusListener = new GpsStatusListener() {
        @Override
        public void onFixed() {
            JSONObject result = new JSONObject();
            result.put("code", 3);
            result.put("message", "GPS Status Fixed");
            result.put("type", "gps");
            if (gpsCallback != null) {
                gpsCallback.invokeAndKeepAlive(result);
            }
        }

        @Override
        public void onSignalStrength(int strength, int total) {
            JSONObject result = new JSONObject();
            result.put("code", 0);
            result.put("type", "gps");
            JSONObject data = new JSONObject();
            data.put("inUse", strength);
            data.put("count", total);
            result.put("data", data);
            if (gpsCallback != null) {
                gpsCallback.invokeAndKeepAlive(result);
            }
        }

        @Override
        public void onStart() {
            JSONObject result = new JSONObject();
            result.put("code", 1);
            result.put("message", "GPS Status Start");
            result.put("type", "gps");
            if (gpsCallback != null) {
                gpsCallback.invokeAndKeepAlive(result);
            }
        }

        @Override
        public void onStop() {
            JSONObject result = new JSONObject();
            result.put("code", 2);
            result.put("message", "GPS Status Stop");
            result.put("type", "gps");
            if (gpsCallback != null) {
                gpsCallback.invokeAndKeepAlive(result);
            }
        }

        @Override
        public void onUnFixed() {
            JSONObject result = new JSONObject();
            result.put("code", 4);
            result.put("message", "GPS Status unFixed");
            result.put("type", "gps");
            if (gpsCallback != null) {
                gpsCallback.invokeAndKeepAlive(result);
            }
        }
    };

    /**
     * Shared by gpsStatusListener and the location listener; cleared by removeGpsLocationListener
     * so later events are dropped.
     */
    private UniJSCallback gpsCallback;
    private GpsStatusProxy proxy;
    private LocationManager locationManager;
    private LocationListener listener = new LocationListener() {
        @Override
        public void onLocationChanged(Location location) {
            Log.d(TAG, "GPS位置变动 onLocationChanged");
            // proxy is set in checkGps before this listener is registered, so it is non-null here.
            proxy.notifyLocation(location);
            if (gpsCallback != null) {
                JSONObject result = new JSONObject();
                result.put("code", 0);
                result.put("type", "location");
                // Sent with type "location" so script can tell fixes apart from "gps" status
                // events. The Location object is serialized by fastjson.
                result.put("data", location);
                gpsCallback.invokeAndKeepAlive(result);
            }
        }
    
        @Override
        public void onStatusChanged(String provider, int status, Bundle extras) {
    
        }
    
        @Override
        public void onProviderEnabled(String provider) {
    
        }
    
        @Override
        public void onProviderDisabled(String provider) {
    
        }
    };

    @UniJSMethod(uiThread = false)
    public void checkGps(JSONObject options, UniJSCallback callback) {
        // Defaults when missing: 10000 ms between updates and 1 m minimum movement.
        Long minTime = options.getLong("minTimeMs");
        if (minTime == null) {
            minTime = 10000L;
        }
        Float minDistance = options.getFloat("minDistanceM");
        if (minDistance == null) {
            minDistance = 1F;
        }
        // 移除监听
        removeGpsLocationListener(null);

        context = mUniSDKInstance.getContext();

        this.gpsCallback = callback;

        proxy = GpsStatusProxy.getInstance(context);
        proxy.addListener(gpsStatusListener);
        Log.d(TAG, "添加GPS信号状态监听器");
        proxy.register();
        Log.d(TAG, "注册GPS信号状态监听器到定位管理中");

        locationManager = (LocationManager)context.getSystemService(Context.LOCATION_SERVICE);
        // The request needs fine or coarse location permission; without either the method returns
        // with the status proxy still registered but no location updates.
        if (ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED && ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            Log.w(TAG, "缺少位置权限，无法开始定位");
            return;
        }
        locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, minTime, minDistance, listener);
        Log.d(TAG, "请求定位位置变更监听，最小时间间隔: " + minTime + "ms" + " 最小距离间隔: " + minDistance + "米 ");
    }
    
    @UniJSMethod(uiThread = false)
    public void removeGpsLocationListener(JSONObject options) {
        // The callback is cleared before the listeners are removed. options is not read.
        if (gpsCallback != null) {
            gpsCallback = null;
        }
        if (locationManager != null) {
            locationManager.removeUpdates(listener);
            Log.d(TAG, "移除了GPS位置变化监听器");
        }
        if (proxy != null) {
            proxy.unRegister();
            Log.d(TAG, "移除了GPS状态监听器");
        }
    }

    @UniJSMethod(uiThread = false)
    public void getSensorRationAngle(JSONObject options, UniJSCallback callback) {
        if (callback != null) {
            JSONObject result = new JSONObject();
            result.put("code", 0);
            // Reports 360 minus the helper's angle. Example: 90 becomes 270, and 0 becomes 360
            // rather than 0. The helper is null until startRotation runs.
            result.put("angle", 360F - sportOrientationSensorHelper.getAngle());
            callback.invoke(result);
        }
    }

    @UniJSMethod(uiThread = false)
    public String startRotation(JSONObject options) {
        Log.d(TAG, "初始化方向旋转角度数据:" + options.toJSONString());
        // The helper is created once; its listener is registered on every start, so a start after
        // stopRotation listens again.
        if (sportOrientationSensorHelper == null) {
            sportOrientationSensorHelper = new SportOrientationSensorHelper(mUniSDKInstance.getContext());
        }
        sportOrientationSensorHelper.registerOrientationSensorListener();
        return "success";
    }

    @UniJSMethod(uiThread = false)
    public String stopRotation() {
        // Safe to call before startRotation; the helper is kept, so startRotation can register it
        // again.
        if (sportOrientationSensorHelper != null) {
            sportOrientationSensorHelper.unRegisterOrientationSensorListener();
        }
        Log.d(TAG, "卸载方向传感器监听");
        return "success";
    }
    
    @UniJSMethod(uiThread = false)
    public String endSport(JSONObject options) {
        Log.d(TAG, "结束运动:" + options);
        // Order is pedometer, rotation, location.
        stopPedometer(options);
        stopRotation();
        // Location is stopped and its manager destroyed; "success" is returned whatever the three
        // calls met.
        stopUpdatingLocation(options);
        return "success";
    }

}
