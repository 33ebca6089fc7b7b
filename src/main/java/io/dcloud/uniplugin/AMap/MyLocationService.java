/*
 * A started, unbound service that exists only to stay in the foreground with an ongoing
 * notification while continuous location runs. On creation it builds the notification from static
 * text fields, which LocationManager.configLocationManager may set beforehand. On Android O and
 * later it also creates the notification channel. Tapping the notification opens PandoraEntry.
 * LocationManager starts and stops it.
 */
package io.dcloud.uniplugin.AMap;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.os.IBinder;
import android.util.Log;

import androidx.annotation.Nullable;
import androidx.core.app.NotificationCompat;

import com.huawei.hms.push.u_2;

import io.dcloud.PandoraEntry;

import uni.dcloud.io.uniplugin_kstarrunning.R;

/**
 * 保持运动时的持久化后台服务，作用是防止运动服务被杀死
 */
public class MyLocationService extends Service {

    private static final String CHANNEL_ID = "StarRunningChannel";
    private static final String TAG = MyLocationService.class.getSimpleName();
    /**
     * Assigned by LocationManager.getIntent; nothing in this class reads it.
     */
    public static Context Context = null;   // 上下文对象
    // 通知配置信息
    public static String ChannelTitle = "星跑运动";
    public static String ContentTitle = "星跑";
    public static String ContentBody = "星跑正在记录您的运动数据";

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        // Returning null refuses binding; the service is only used through startService and
        // startForegroundService.
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        try {
            // 新建或打开已经存在的前台服务
            NotificationManager manager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
            NotificationCompat.Builder builder;
            if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                u_2.a();
                NotificationChannel channel = new NotificationChannel(CHANNEL_ID, ChannelTitle, NotificationManager.IMPORTANCE_DEFAULT);
                manager.createNotificationChannel(channel);
                builder = new NotificationCompat.Builder(this, CHANNEL_ID);
            } else {
                builder = new NotificationCompat.Builder(this);
            }

            Intent intent = new Intent(this, PandoraEntry.class);
            // The intent is immutable, which newer Android releases require to be stated
            // explicitly for PendingIntents.
            PendingIntent pendingIntent = PendingIntent.getActivity(this, 0, intent, PendingIntent.FLAG_IMMUTABLE);
            builder.setContentTitle(ContentTitle)
                    .setContentText(ContentBody).setWhen(System.currentTimeMillis())
                    .setSmallIcon(R.drawable.logo32)
                    .setLargeIcon(BitmapFactory.decodeResource(getResources(), R.drawable.logo128)).setContentIntent(pendingIntent);
            // The notification ID must be non-zero; calling this soon after startForegroundService
            // keeps the system from stopping the app.
            startForeground(1, builder.build());
        } catch (Exception e) {
            // The error is only logged, so the service keeps running without foreground status.
            Log.e(TAG, "启动悬浮窗出现错误", e);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }
}
