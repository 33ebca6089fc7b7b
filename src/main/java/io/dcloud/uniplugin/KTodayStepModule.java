/*
 * Exposes a step counter to uni-app JS. startPedometer hands the JS callback to TodayStepService
 * through a static field, binds to the service and starts it in the foreground. stopPedometer
 * unbinds and stops the service. getPedometer reports whatever the static TODAY_STEP_COUNT holds.
 * The binding registers an UpdateUiCallBack that only logs step counts.
 */
package io.dcloud.uniplugin;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Build;
import android.os.IBinder;

import com.alibaba.fastjson.JSONObject;
import com.orhanobut.logger.Logger;

import io.dcloud.feature.uniapp.annotation.UniJSMethod;
import io.dcloud.feature.uniapp.bridge.UniJSCallback;
import io.dcloud.uniplugin.sport.TodayStepService;

public class KTodayStepModule extends KBaseModule {

    final static private String TAG=KTodayStepModule.class.getSimpleName();

    private Context context;
    private Intent sensorIntent;
    private boolean bound;
    /**
     * Static, so all module instances share it; it is 0 until something assigns it.
     */
    public static int TODAY_STEP_COUNT;

    ServiceConnection conn = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            //取得Service对象中的Binder对象
            TodayStepService.StepBinder binder = (TodayStepService.StepBinder) service;
            TodayStepService runService = binder.getService();
            //注册回调接口来接收步数的变化

            runService.registerCallback(new UpdateUiCallBack() {
                @Override
                public void updateUi(int stepCount) {
                    // stepCount 是 Service 那边传过来的步数
                    Logger.d(TAG + " updateUi: "+stepCount);
                }
            });
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
        }
    };

    /**
     * 返回当前计步器步数数据
     * @param object
     */
    @UniJSMethod(uiThread = false)
    public void getPedometer(JSONObject object, UniJSCallback cb) {
        // Without a callback the call does nothing; otherwise the current static count is returned
        // with code 0.
        if(cb != null){
            JSONObject result = new JSONObject();
            result.put("code", 0);
            result.put("steps", TODAY_STEP_COUNT);
            cb.invoke(result);
        }
    }

    public Intent getSensorIntent(){
        // The context is refreshed from the SDK instance on each call, but the intent is built
        // only the first time.
        context = mUniSDKInstance.getContext();
        if(sensorIntent == null && context != null) {
            TodayStepService.Context = context;
            sensorIntent = new Intent(context, TodayStepService.class);
        }
        return sensorIntent;
    }

    @UniJSMethod(uiThread = false)
    public String startPedometer(JSONObject object, UniJSCallback cb) {
        // The callback is static, so each start replaces the previous caller's callback.
        TodayStepService.cb = cb;
        context = mUniSDKInstance.getContext();
        sensorIntent = getSensorIntent();

        // BIND_AUTO_CREATE creates the service if it is not running; the result is kept so that
        // stopPedometer unbinds only a connection that actually bound.
        bound = context.bindService(sensorIntent, conn, Context.BIND_AUTO_CREATE);
        // Starting the service as well as binding it keeps it alive after unbinding, until
        // stopPedometer calls stopService.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.O){
            context.startForegroundService(sensorIntent);
        }else{
            context.startService(sensorIntent);
        }

        return "success";
    }

    @UniJSMethod(uiThread = false)
    public String stopPedometer(JSONObject object) {
        context = mUniSDKInstance.getContext();
        sensorIntent = getSensorIntent();
        // Without a prior startPedometer, conn is not bound and unbindService would throw
        // IllegalArgumentException, so only a bound connection is unbound.
        if(bound){
            context.unbindService(conn);
            bound = false;
        }
        // Once it is unbound and stopped, the service has no remaining reason to run and can be
        // destroyed.
        context.stopService(sensorIntent);
        return "success";
    }
}
