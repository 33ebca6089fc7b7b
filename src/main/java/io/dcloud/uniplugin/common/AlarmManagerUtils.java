/*
 * Keeps MyService waking through AlarmManager: a singleton lazily builds the AlarmManager and two
 * service PendingIntents, start() arms one exact alarm, and MyService re-arms it on each run.
 * createGetUpAlarmManager must run before either scheduling method, since both use the static am.
 */
package io.dcloud.uniplugin.common;

import android.annotation.SuppressLint;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.SystemClock;

import java.util.Calendar;

public class AlarmManagerUtils {
    //保活时间间隔
    private static final long TIME_INTERVAL = 10 * 1000;
    /**
     * Holds the context from the first getInstance call; later calls return this instance and
     * ignore their argument.
     */
    private Context context;
    public static AlarmManager am;
    public static PendingIntent pendingIntent;
    // The 30-minute repeating wake-up has its own request code, so the exact alarm does not replace it.
    private static PendingIntent repeatingIntent;
    private Calendar calendar;
    private static AlarmManagerUtils instance;
    //是否已经开启了
    private boolean isStart = false;
    private AlarmManagerUtils(Context context) {
        this.context = context;
    }

    /**
     * 实例化保活工具类
     * @param context
     * @return
     */
    public static AlarmManagerUtils getInstance(Context context){
        // The outer check skips locking once built; the inner one stops two threads that both
        // passed the outer check from each creating an instance.
        if(instance == null){
            synchronized (AlarmManagerUtils.class) {
                if(instance == null){
                    instance = new AlarmManagerUtils(context);
                }
            }
        }
        return instance;
    }

    /**
     * 生成定时启动服务的AlarmManager
     */
    public  void createGetUpAlarmManager(){
        // am and the PendingIntents are static and built once. stop() cancels both.
        if(am == null){
            am = (AlarmManager)context.getSystemService(Context.ALARM_SERVICE);
            Intent intent = new Intent(context, MyService.class);
            pendingIntent = PendingIntent.getService(
                    context, 0, intent, PendingIntent.FLAG_IMMUTABLE);
            repeatingIntent = PendingIntent.getService(
                    context, 1, intent, PendingIntent.FLAG_IMMUTABLE);
        }
    }

    /**
     * 通过AlarmManager启动定时任务
     * a.设置一次alarm的定时唤醒，10秒后开始
     * b.开启每个30分钟的定时唤醒
     */
    @SuppressLint("NewApi")
    public void getUpAlarmManagerStartWork(){
        // The exact alarm uses wall-clock RTC_WAKEUP, while the repeating one counts from
        // elapsedRealtime, which ignores clock changes: first repeat about 15 minutes after this
        // call, then roughly every 30.
        calendar = Calendar.getInstance();
        calendar.add(Calendar.SECOND, 10);
        am.setInexactRepeating(AlarmManager.ELAPSED_REALTIME_WAKEUP,
                SystemClock.elapsedRealtime() + 15 * 60 * 1000,
                30 * 60 * 1000, repeatingIntent);

        // setExactAndAllowWhileIdle exists from API 23 and may fire during Doze; older devices
        // fall back to setExact.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            //6.0以上（含6.0）使用以下方法，保证定时任务的准时执行
            am.setExactAndAllowWhileIdle(AlarmManager.RTC_WAKEUP, calendar.getTimeInMillis(), pendingIntent);
        }else{
            am.setExact(AlarmManager.RTC_WAKEUP, calendar.getTimeInMillis(), pendingIntent);
        }
    }

    /**
     * alarmManager保活后非自身调用
     * 每10秒执行一次
     * a.设置每个10秒的alarm提醒
     * b.开启循环定时唤醒
     */
    @SuppressLint("NewApi")
    public void getUpAlarmManagerWorkOnOthers(){
        // Arms a single alarm TIME_INTERVAL (10 000 ms) from now; MyService calls this on every
        // run, which produces the 10-second cycle.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            //6.0以上（含6.0）使用以下方法，保证定时任务的准时执行
            am.setExactAndAllowWhileIdle(AlarmManager.RTC_WAKEUP, System.currentTimeMillis() + TIME_INTERVAL, pendingIntent);
        }else{
            am.setExact(AlarmManager.RTC_WAKEUP, System.currentTimeMillis() + TIME_INTERVAL, pendingIntent);
        }
    }

    /**
     * 开启保活服务，每10秒执行一次
     */
    public void start(){
        // Repeated start calls do nothing until stop clears the flag, so only one alarm is armed.
        if (!isStart) {
            createGetUpAlarmManager();
            getUpAlarmManagerWorkOnOthers();
            isStart = !isStart;
        }
    }

    /**
     * 关闭保活服务
     */
    public void stop(){
        if (isStart) {
            // When am was never built nothing is cancelled and isStart stays true.
            if (am != null) {
                am.cancel(pendingIntent);
                am.cancel(repeatingIntent);
                isStart = !isStart;
            }
        }
    }

}
