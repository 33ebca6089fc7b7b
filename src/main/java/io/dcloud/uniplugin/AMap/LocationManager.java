/*
 * Wraps two AMap location clients in one process-wide singleton. The single-shot client answers
 * one JS callback and then drops it, while the continuous client keeps its callback alive for
 * repeated results. Callers get the instance, call initOnce or initInterval to create the clients,
 * optionally call configLocationManager, and then call requestLocation or startUpdatingLocation.
 * Continuous updating also runs MyLocationService in the foreground through a lazily built intent,
 * and stopUpdatingLocation stops both. Both listeners turn each AMapLocation into JSON with
 * getAMapLocationResult.
 */
package io.dcloud.uniplugin.AMap;

import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.os.Build;
import android.util.Log;

import com.alibaba.fastjson.JSONObject;
import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationClientOption;
import com.amap.api.location.AMapLocationListener;

import io.dcloud.feature.uniapp.bridge.UniJSCallback;

public class LocationManager {

    /**
     * Null until initOnce creates it; destroy resets it to null.
     */
    public AMapLocationClient onceLocationClient = null;        //单次定位客户端
    /**
     * Null until initInterval creates it; stopUpdatingLocation only stops it, so a later
     * startUpdatingLocation can restart it without another initInterval.
     */
    public AMapLocationClient intervalLocationClient = null;        //持续定位客户端

    /**
     * Null until configLocationManager runs; while null, startUpdatingLocation leaves the client's
     * default options in place.
     */
    public JSONObject locationOptions;  // uni-app传过来的定位参数
    private static String TAG = LocationManager.class.getSimpleName();

    public Context context;

    private static LocationManager instance = null;

    /**
     * 返回单例
     * @param context
     * @return
     */
    public static synchronized LocationManager getInstance(Context context) {
        // Only the first call builds the instance, so later calls ignore their context argument;
        // the application context is kept so the singleton does not hold on to a short-lived
        // Activity.
        if(instance == null) {
            instance = new LocationManager();
            instance.context = context.getApplicationContext();
        }
        return instance;
    }

    /**
     * 单次定位接口回调
     */
    private UniJSCallback onceCallback = null;
    /**
     * 连续定位回调接口
     */
    private UniJSCallback intervalCallback = null;

    /**
     * 将 AMapLocation 转换成 JSONObject
     * @param aMapLocation
     * @return
     */
    public static JSONObject getAMapLocationResult(AMapLocation aMapLocation){
        // The timestamp comes from getTime, and locationType is included, which getLocationResult
        // does not report.
        JSONObject result = new JSONObject();
        result.put("timestamp", aMapLocation.getTime());
        result.put("locationType", aMapLocation.getLocationType());
        result.put("latitude", aMapLocation.getLatitude());
        result.put("longitude", aMapLocation.getLongitude());
        result.put("accuracy", aMapLocation.getAccuracy());
        result.put("altitude", aMapLocation.getAltitude());
        result.put("bearing", aMapLocation.getBearing());
        result.put("speed", aMapLocation.getSpeed());

        return result;
    }

    /**
     * 将 Location 转换成 JSONObject
     * @param location
     * @return
     */
    public static JSONObject getLocationResult(Location location){
        JSONObject result = new JSONObject();
        result.put("latitude", location.getLatitude());
        result.put("longitude", location.getLongitude());
        result.put("altitude", location.getAltitude());
        // The bearing goes out under "course" here but under "bearing" in getAMapLocationResult,
        // so JS consumers see different keys for the two sources.
        result.put("course", location.getBearing());
        result.put("speed", location.getSpeed());
        result.put("timestamp", location.getTime());
        result.put("accuracy", location.getAccuracy());

        return result;
    }

    /**
     * 设置定位接口参数
     * @param locationOptions
     */
    public void configLocationManager(JSONObject locationOptions) {
        this.locationOptions = locationOptions;
        // These statics are read in MyLocationService.onCreate, so the text only takes effect if
        // this runs before the service is created.
        MyLocationService.ChannelTitle = locationOptions.getString("channelTitle");
        MyLocationService.ContentTitle = locationOptions.getString("contentTitle");
        MyLocationService.ContentBody = locationOptions.getString("contentBody");
    }

    /**
     * 销毁定位服务
     */
    public void destroy() {
        if(onceLocationClient != null){
            onceLocationClient.onDestroy();
            onceLocationClient = null;
        }
        if(intervalLocationClient != null){
            intervalLocationClient.onDestroy();
            intervalLocationClient = null;
        }
        // With the instance cleared, the next getInstance builds a fresh manager whose clients,
        // callbacks and intent all start out null, so initOnce or initInterval must run again.
        instance = null;
        Log.d(TAG, "定位管理器实例已销毁");
    }

    /**
     * Set lazily by getIntent.
     */
    Intent intent = null;

    public Intent getIntent() {
        // The intent is built once per instance and reused, so startService and stopService target
        // the same service; the context is also handed to MyLocationService's static field. If
        // context is null, this returns null.
        if(intent == null && context != null) {
            MyLocationService.Context = context;
            intent = new Intent(context, MyLocationService.class);
        }
        return intent;
    }

    //异步获取定位结果
    public AMapLocationListener onceLocationListener = new AMapLocationListener() {
        @Override
        public void onLocationChanged(AMapLocation aMapLocation) {
            // The callback is cleared after one invoke, so any later fix from this client is
            // dropped until requestLocation stores a new callback.
            if(onceCallback != null) {
                Log.d(TAG, "单次定位：" + aMapLocation.toString());
                JSONObject result = getAMapLocationResult(aMapLocation);
                onceCallback.invoke(result);
                onceCallback = null;
            }
        }
    };

    public AMapLocationListener intervalLocationListener = new AMapLocationListener() {
        @Override
        public void onLocationChanged(AMapLocation aMapLocation) {
            if(intervalCallback != null) {
                Log.d(TAG, "持续定位：" + aMapLocation.toString());
                JSONObject result = getAMapLocationResult(aMapLocation);
                // invokeAndKeepAlive lets the same JS callback receive every later fix, until
                // stopUpdatingLocation sets intervalCallback to null.
                intervalCallback.invokeAndKeepAlive(result);
            }
        }
    };

    /**
     * Must run before requestLocation; otherwise requestLocation stores the callback but never
     * starts a client. The client constructor's exception passes to the caller.
     */
    public void initOnce() throws Exception {
        if(onceLocationClient == null){
            onceLocationClient = new AMapLocationClient(context);
            onceLocationClient.setLocationListener(onceLocationListener);
        }
    }

    public void initInterval() throws Exception {
        if(intervalLocationClient == null){
            intervalLocationClient = new AMapLocationClient(context);
            intervalLocationClient.setLocationListener(intervalLocationListener);
        }
    }

    /**
     * 单次定位请求
     */
    public void requestLocation(JSONObject options, UniJSCallback cb) {
        // The callback is stored before the client starts so the listener can see it; a second
        // request before a result replaces the first callback, which then never fires.
        this.onceCallback = cb;
        AMapLocationClientOption mOption = new AMapLocationClientOption();
        mOption.setLocationPurpose(AMapLocationClientOption.AMapLocationPurpose.Sport);
        mOption.setOnceLocationLatest(true);
        // options must hold withReGeocode, because getBoolean returns a Boolean that is unboxed
        // here.
        mOption.setNeedAddress(options.getBoolean("withReGeocode"));
        if(onceLocationClient != null) {
            onceLocationClient.setLocationOption(mOption);
            // Stopping and then starting makes the client pick up the new option, even if it is
            // already running from an earlier request.
            onceLocationClient.stopLocation();
            onceLocationClient.startLocation();
        }
    }

    /**
     * 开始持续定位
     */
    public void startUpdatingLocation(JSONObject options, UniJSCallback cb) {
        this.intervalCallback = cb;
        AMapLocationClientOption mOption = new AMapLocationClientOption();
        mOption.setLocationPurpose(AMapLocationClientOption.AMapLocationPurpose.Sport);
        if(locationOptions != null) {
            mOption.setNeedAddress(locationOptions.getBoolean("setLocatingWithReGeocode"));  // 是否需要逆地址查询
            mOption.setDeviceModeDistanceFilter(locationOptions.getFloat("distanceFilter"));
            mOption.setInterval(locationOptions.getLongValue("interval"));
            // Both timeouts arrive in seconds and are converted to milliseconds, e.g. a
            // locationTimeout of 10 becomes 10000; interval and distanceFilter are passed through
            // unchanged.
            mOption.setGpsFirstTimeout(locationOptions.getLong("locationTimeout") * 1000);
            mOption.setHttpTimeOut(locationOptions.getLong("reGeocodeTimeout") * 1000);
        }
        if(intervalLocationClient != null) {
            intervalLocationClient.setLocationOption(mOption);
            intervalLocationClient.stopLocation();
            intervalLocationClient.startLocation();
        }
        // 启动持久化服务，让服务运行在前台
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.O){
            context.startForegroundService(getIntent());
        }else{
            context.startService(getIntent());
        }
    }

    /**
     * 停止持续定位
     */
    public void stopUpdatingLocation() {
        // 停止定位
        if(intervalLocationClient != null) {
            intervalLocationClient.stopLocation();
            intervalCallback = null;
        }
        // 停止设置的前台持久化服务
        context.stopService(getIntent());
    }

}
