/*
 * Service started by the AlarmManagerUtils alarms; each start logs on a new thread and re-arms the
 * next alarm, keeping the cycle going, and binding is not supported.
 */
package io.dcloud.uniplugin.common;

import android.app.Service;
import android.content.Intent;
import android.os.Build;
import android.os.IBinder;
import android.util.Log;

import androidx.annotation.RequiresApi;

/**
 * Description：后台保活服务
 */
public class MyService extends Service {

    private static final String TAG = "MyService";
    public MyService() {
    }

    @RequiresApi(api = Build.VERSION_CODES.M)
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                Log.d(TAG, "保活任务执行");
            }
        }).start();
        // Reuses the existing singleton, so this context matters only if none exists yet; am must
        // already be built.
        AlarmManagerUtils.getInstance(getApplicationContext()).getUpAlarmManagerWorkOnOthers();
        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
