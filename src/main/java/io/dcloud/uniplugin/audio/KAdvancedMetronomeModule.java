/*
 * Drives a metronome that uni-app JavaScript controls. The JS methods parse and check bpm and the
 * steps-per-beat mode and turn them into a beat interval in milliseconds. A self-rescheduling task
 * then runs on one high-priority executor thread. Each run counts the beat, measures how late it
 * fired against an absolute time grid, picks accent, normal or silent from the mode, and posts
 * sound and vibration work to a main-thread Handler. Mode and bpm changes rewrite the volatile
 * intervalMs that the next reschedule reads, optionally ramped in five steps. Audio loads
 * asynchronously, and isAudioInitialized becomes true only in the generator's load callback, which
 * also answers the callback kept from setAudioMode.
 */
package io.dcloud.uniplugin.audio;

import android.content.Context;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.os.VibrationEffect;
import android.os.Vibrator;
import android.util.Log;

import com.alibaba.fastjson.JSONObject;

import io.dcloud.feature.uniapp.annotation.UniJSMethod;
import io.dcloud.feature.uniapp.bridge.UniJSCallback;
import io.dcloud.feature.uniapp.common.UniModule;

import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * State is shared between the JS calling thread, the beat thread and the main thread. The volatile
 * settings are read again on each beat, so writing them changes the next beat rather than
 * restarting the loop.
 */
public class KAdvancedMetronomeModule extends UniModule {


    private static final String TAG = KAdvancedMetronomeModule.class.getSimpleName();

    /**
     * Values for stepsPerBeat. The interval works out to 60000 * stepsPerBeat / bpm, so at 180 bpm
     * these give 333, 666 and 1333 ms.
     */
    private static final int BEAT_MODE_ONE_STEP = 1;    // 一步一拍 (1:1)
    private static final int BEAT_MODE_TWO_STEP = 2;    // 二步一拍 (2:1)
    private static final int BEAT_MODE_FOUR_STEP = 4;   // 四步一拍 (4:1)

    // ===== 核心控制组件 =====
    private ScheduledExecutorService beatExecutor;
    /**
     * Handle of the next queued beat run, replaced on every reschedule so a stop can cancel
     * whichever run is pending. It is volatile because the beat thread writes it and the stopping
     * thread reads it.
     */
    private volatile ScheduledFuture<?> beatTask;
    private AdvancedAudioBeepGenerator audioBeepGenerator;
    /**
     * Null when the device reports no vibrator hardware; playBeat and the stop path check for
     * that.
     */
    private Vibrator vibrator;
    /**
     * Beat output is posted through this handler so the play and vibrate calls leave the beat
     * thread at once.
     */
    private Handler mainHandler;

    // ===== 状态变量 =====
    private AtomicInteger beatCounter = new AtomicInteger(0);
    /**
     * Gate read at the start of every beat run and again before each reschedule; it is set true
     * before the first run is queued.
     */
    private volatile boolean isPlaying = false;
    /**
     * Current beat spacing in ms. scheduleNextBeat reads it on each beat, so setBPM, setBeatMode
     * and the ramp all take effect from the next beat.
     */
    private volatile long intervalMs;

    // ===== 配置参数 =====
    private volatile int bpm = 180;
    /**
     * With the default bpm of 180, mode 2 gives 90 beats per minute, which is a 666 ms interval.
     */
    private volatile int stepsPerBeat = BEAT_MODE_TWO_STEP;
    private volatile boolean useSound = true;
    private volatile boolean useVibration = false;
    private volatile boolean useAccent = true;
    /**
     * Passed to the generator only from setAudioMode, and reported in results; a newly built
     * generator starts at 1.0f rather than at this value.
     */
    private volatile float volume = 1.0f;

    // ===== 统计变量 =====
    private AtomicInteger totalBeatsPlayed = new AtomicInteger(0);
    /**
     * Set to startTime on each start; getStatus requires it to be above zero as one condition for
     * computing realTimeBpm.
     */
    private volatile long lastBeatTime = 0;
    /**
     * Sum of absolute lateness in ms over all beats since the start; dividing it by
     * totalBeatsPlayed gives the average drift.
     */
    private volatile long totalDrift = 0;
    /**
     * Zero until the first start; getStatus skips the runtime statistics while it is zero.
     */
    private volatile long startTime = 0;

    // ===== 音频系统状态 =====
    private volatile boolean isAudioInitialized = false;
    /**
     * Readable load state, updated by load progress, the load result, exceptions,
     * reinitializeAudio and release.
     */
    private volatile String audioLoadMessage = "未初始化";
    /**
     * Kept by setAudioMode so the asynchronous load result can reach JS later; nothing clears it,
     * so every later load reports to it.
     */
    private UniJSCallback autoModePendingCallback;

    public KAdvancedMetronomeModule() {
        // Bound to the main looper whichever thread constructs the module.
        mainHandler = new Handler(Looper.getMainLooper());
        // One scheduler thread runs every beat and every ramp step, so those tasks execute one at
        // a time.
        beatExecutor = Executors.newSingleThreadScheduledExecutor(KAdvancedMetronomeModule::createBeatThread);
        Log.d(TAG, "高级节拍器模块初始化完成");
    }

    /**
     * 创建高优先级节拍线程
     */
    private static Thread createBeatThread(Runnable r) {
        Thread thread = new Thread(r, "MetronomeBeatThread");
        // MAX_PRIORITY only raises the scheduling hint to the VM; it gives no timing guarantee.
        thread.setPriority(Thread.MAX_PRIORITY); // 最高线程优先级
        return thread;
    }

    // ===== 生命周期方法 =====

    @Override
    public void onActivityResume() {
        super.onActivityResume();
        Log.d(TAG, "onActivityResume - 初始化音频系统");
        // Returns early when a loaded generator already exists, so repeated resumes do not rebuild
        // audio.
        initializeAudioSystem();
    }

    @Override
    public void onActivityPause() {
        super.onActivityPause();
        // Pausing leaves the beat loop running.
        Log.d(TAG, "onActivityPause");
    }

    @Override
    public void onActivityDestroy() {
        super.onActivityDestroy();
        Log.d(TAG, "onActivityDestroy - 释放所有资源");
        // Stops the beat, shuts down the executor and frees the generator. A later start builds a
        // new executor; audio loads again through resume, setAudioMode, startMetronome with sound,
        // or reinitializeAudio.
        releaseResources();
    }

    // ===== 核心节拍控制逻辑 =====

    /**
     * 启动精确节拍器
     */
    private void startMetronomeInternal() {
        // Must be called with isPlaying already true; otherwise the first run sees the flag false
        // and returns without scheduling anything.
        Log.d(TAG, "启动精确节拍器，BPM: " + bpm + ", 间隔: " + intervalMs + "ms");

        // 请求音频焦点
        if (audioBeepGenerator != null) {
            // Focus is requested before the first beat and released again in
            // stopMetronomeInternal.
            audioBeepGenerator.requestAudioFocus();
        }
        // release() shuts the executor down and drops it; a later start makes a new one.
        if (beatExecutor == null) {
            beatExecutor = Executors.newSingleThreadScheduledExecutor(KAdvancedMetronomeModule::createBeatThread);
        }

        // Single-element arrays let the anonymous Runnable change values, because Java requires
        // captured locals to stay final. nextBeatTime holds the absolute due time of the beat
        // being run, starting at now for the zero-delay first beat.
        final long[] nextBeatTime = {System.currentTimeMillis()};
        // Interval in force when the current beat was scheduled; the performance report and error
        // recovery use it.
        final long[] currentIntervalMs = {intervalMs};

        // Each run reschedules itself with a new one-shot delay instead of using a fixed-rate
        // task, so the interval can change between beats.
        Runnable beatRunnable = new Runnable() {
            @Override
            public void run() {
                // Stopping clears this flag and cancels the queued run (beatTask). A run that
                // starts anyway returns here and schedules nothing further.
                if (!isPlaying) {
                    return;
                }

                // Start of this run's work, used to measure how long the beat's own processing
                // takes.
                long beatStartTime = System.currentTimeMillis();

                try {
                    long currentInterval = currentIntervalMs[0];

                    // 1. 增加节拍计数
                    int currentBeatNumber = beatCounter.incrementAndGet();
                    totalBeatsPlayed.incrementAndGet();

                    // 2. 记录实际触发时间（用于调试和统计）
                    long actualBeatTime = System.currentTimeMillis();
                    // Positive drift means the run started late against the grid; for example, due
                    // at 1000 and run at 1003 gives 3. Only the absolute value is added to the
                    // total.
                    long drift = actualBeatTime - nextBeatTime[0];
                    totalDrift += Math.abs(drift);
                    lastBeatTime = actualBeatTime;

                    // 3. 播放节拍（确定是否重音）
                    playCurrentBeat(currentBeatNumber, drift);

                    // 4. 性能监控（每50次打印一次）
                    monitorPerformance(currentBeatNumber, beatStartTime, currentInterval);

                    // 5. 调度下一拍
                    scheduleNextBeat();

                } catch (Exception e) {
                    Log.e(TAG, "节拍执行异常", e);
                    // Recovery restarts the grid from now, so lateness from before the failure is
                    // not carried forward.
                    handleBeatExecutionError(currentIntervalMs[0]);
                }
            }

            /**
             * 播放当前节拍
             */
            private void playCurrentBeat(int beatNumber, long drift) {
                // The accent check comes first. A beat that is not accented falls through to the
                // normal check, and if that also fails nothing is played.
                if (shouldPlayAccentBeat(beatNumber)) {
                    playBeat(true); // 重音拍
                    Log.v(TAG, "🎵 重音拍 - 计数: " + beatNumber + ", 漂移: " + drift + "ms");
                } else if (shouldPlayNormalBeat(beatNumber)) {
                    playBeat(false); // 普通拍
                    Log.v(TAG, "📢 普通拍 - 计数: " + beatNumber + ", 漂移: " + drift + "ms");
                } else {
                    // Reached only in mode 4 with accents off: shouldPlayAccentBeat returns false,
                    // and shouldPlayNormalBeat returns useAccent, which is also false.
                    Log.v(TAG, "🔇 静音拍 - 计数: " + beatNumber);
                }
            }

            /**
             * 性能监控
             */
            private void monitorPerformance(int beatNumber, long beatStartTime, long targetInterval) {
                // Runs on every 50th beat, for example 50, 100 and 150. Drift is averaged over
                // beatNumber, which equals totalBeatsPlayed because both are reset together at
                // start and both rise once per run.
                if (beatNumber % 50 == 0) {
                    // Covers only this run's work so far; the sound itself runs later on the main
                    // thread and is not included.
                    long executionTime = System.currentTimeMillis() - beatStartTime;
                    double avgDrift = (double) totalDrift / beatNumber;

                    Log.i(TAG, String.format(
                            "性能统计 - 节拍: %d, 间隔: %dms, 平均漂移: %.2fms, 执行耗时: %dms",
                            beatNumber, targetInterval, avgDrift, executionTime
                    ));

                    // 如果执行时间过长，给出警告
                    if (executionTime > targetInterval * 0.3) { // 超过间隔的30%
                        // The threshold is 30 percent of the interval, about 200 ms for a 666 ms
                        // interval.
                        Log.w(TAG, "执行时间过长，可能影响节拍精度");
                    }
                }
            }

            /**
             * 调度下一拍
             */
            private void scheduleNextBeat() {
                // Checked again because a stop may have arrived while this beat was being played.
                if (!isPlaying) {
                    return;
                }

                // 计算下一拍的精确时间
                nextBeatTime[0] += intervalMs;

                // 计算相对于当前时间的等待延迟
                long currentTime = System.currentTimeMillis();
                // Due times advance by whole intervals from the first beat rather than from now,
                // so late starts do not pile up. For example, with a 666 ms interval, a run due at
                // 666 that starts at 670 sets the next due time to 1332 with a delay of 662. A run
                // more than an interval behind gets a 1 ms delay, so it catches up quickly.
                long delay = Math.max(1, nextBeatTime[0] - currentTime); // 至少1ms

                // 更新当前间隔（用于性能监控）
                currentIntervalMs[0] = intervalMs;

                // 调度下一拍
                beatTask = beatExecutor.schedule(this, delay, TimeUnit.MILLISECONDS);
            }

            /**
             * 处理执行错误
             */
            private void handleBeatExecutionError(long interval) {
                // 发生错误时，使用简单的周期调度继续运行
                if (isPlaying) {
                    // Schedules with the interval passed in, which is the one from before this
                    // beat; the current intervalMs is stored for the next run's report.
                    nextBeatTime[0] = System.currentTimeMillis() + interval;
                    currentIntervalMs[0] = intervalMs;
                    // Rescheduling here keeps the loop going after an exception; without it the
                    // chain of one-shot runs would end.
                    beatTask = beatExecutor.schedule(this, interval, TimeUnit.MILLISECONDS);
                }
            }
        };

        // 启动第一拍
        beatTask = beatExecutor.schedule(beatRunnable, 0, TimeUnit.MILLISECONDS);
    }

    /**
     * 判断是否应该播放重音
     */
    private boolean shouldPlayAccentBeat(int beatNumber) {
        // Accents can be switched off for all modes; in mode 4 this also silences normal beats
        // through shouldPlayNormalBeat.
        if (!useAccent) {
            return false;
        }

        switch (stepsPerBeat) {
            case BEAT_MODE_ONE_STEP: // 一步一拍：每4拍的第1拍重音
                // Beats 1, 5, 9 and so on are accented; the rest are normal.
                return beatNumber % 4 == 1;
            case BEAT_MODE_TWO_STEP: // 二步一拍：奇数拍重音
                // Beats 1, 3, 5 are accented; beats 2, 4, 6 are normal.
                return beatNumber % 2 == 1;
            case BEAT_MODE_FOUR_STEP: // 四步一拍：全部重音
                // Every beat is accented.
                return true;
            default: // 默认四拍子
                return beatNumber % 4 == 1;
        }
    }

    /**
     * 判断是否应该播放普通拍
     */
    private boolean shouldPlayNormalBeat(int beatNumber) {
        switch (stepsPerBeat) {
            case BEAT_MODE_ONE_STEP: // 一步一拍：所有拍都是普通拍
                return true;
            case BEAT_MODE_TWO_STEP: // 二步一拍：所有拍都是普通拍
                return true;
            case BEAT_MODE_FOUR_STEP: // 四步一拍：未启用重音时静音
                // With accents off this returns false, so mode 4 plays nothing; with them on, the
                // accent check has already caught every beat.
                return useAccent;
            default: // 默认四拍子
                return true;
        }
    }

    /**
     * 播放节拍（统一入口）
     */
    private void playBeat(boolean isAccent) {
        // Sound and vibration run on the main thread, so a slow play call delays the main queue
        // but not the next schedule. The flags are read when the posted task runs, which can be
        // later than the beat.
        mainHandler.post(() -> {
            try {
                // 声音播放
                if (useSound && isAudioInitialized && audioBeepGenerator != null) {
                    if (isAccent) {
                        audioBeepGenerator.playAccentBeep();
                    } else {
                        audioBeepGenerator.playNormalBeep();
                    }
                }

                // 震动提示
                if (useVibration && vibrator != null) {
                    // Accents vibrate twice as long as normal beats: 100 ms against 50 ms.
                    long duration = isAccent ? 100 : 50;
                    try {
                        // VibrationEffect exists from API 26; older devices use the duration-only
                        // overload.
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                            vibrator.vibrate(VibrationEffect.createOneShot(duration, VibrationEffect.DEFAULT_AMPLITUDE));
                        } else {
                            vibrator.vibrate(duration);
                        }
                    } catch (Exception e) {
                        Log.e(TAG, "震动失败", e);
                    }
                }

            } catch (Exception e) {
                Log.e(TAG, "播放节拍失败", e);
            }
        });
    }

    /**
     * 停止节拍器（内部方法）
     */
    private void stopMetronomeInternal() {
        // The flag is cleared first, so a run already executing stops at its next isPlaying check
        // instead of scheduling again.
        isPlaying = false;

        // 取消节拍任务
        if (beatTask != null) {
            // Passing true interrupts the beat thread if a run is executing; a queued run will not
            // start.
            beatTask.cancel(true);
            beatTask = null;
        }

        // 停止震动
        if (vibrator != null) {
            try {
                // Cuts off any vibration started by the last beat.
                vibrator.cancel();
            } catch (Exception e) {
                Log.e(TAG, "停止震动失败", e);
            }
        }

        // 释放音频焦点
        if (audioBeepGenerator != null) {
            // Pairs with requestAudioFocus in startMetronomeInternal.
            audioBeepGenerator.releaseAudioFocus();
        }

        Log.i(TAG, "节拍器内部停止完成");
    }

    // ===== 动态切换逻辑 =====

    /**
     * 平滑的模式切换
     */
    private void scheduleModeTransition() {
        // 计算新的间隔
        long newIntervalMs = calculateBeatInterval(bpm, stepsPerBeat);
        // Only computes and logs intervals; intervalMs and the running loop are left as they are.
        long oldIntervalMs = intervalMs;

        // 记录切换信息
        Log.d(TAG, String.format(
                "开始平滑切换节拍模式: %s → %s, 间隔: %dms → %dms",
                getBeatModeDescriptionFromSteps(stepsPerBeat),
                getBeatModeDescriptionFromSteps(stepsPerBeat),
                newIntervalMs, oldIntervalMs
        ));

        // immediateTransition only logs, so nothing more is applied here.
        immediateTransition();
    }

    /**
     * 立即切换
     */
    private void immediateTransition() {
        // 当前拍播放完成后，下拍自动使用新配置

        Log.i(TAG, "立即应用新的节拍模式");

    }

    /**
     * 在下一个节拍边界切换
     */
    private void transitionAtNextBeat() {
        // Only logs; no state changes.
        Log.i(TAG, "将在下一个节拍边界切换模式");
    }

    /**
     * 渐进式过渡
     */
    private void gradualTransition(long oldInterval, long newInterval) {
        // 如果两个间隔差异很小，直接立即切换
        if (Math.abs(oldInterval - newInterval) < 10) {  // 小于10ms就立即切换
            // Differences under 10 ms skip the ramp and keep the new interval the caller already
            // wrote.
            immediateTransition();
            return;
        }

        Log.i(TAG, String.format("渐进式过渡: %dms → %dms", oldInterval, newInterval));

        // The change is spread over five equal steps. Integer division truncates toward zero, and
        // the last step snaps exactly to newInterval.
        long transitionSteps = 5;
        // Example: going from 666 to 1333 gives a step of 133, so the intervals are 799, 932,
        // 1065, 1198 and 1331, then 1333.
        long stepSize = (newInterval - oldInterval) / transitionSteps;
        // An array so the anonymous Runnable can count its own steps.
        int[] currentTransitionStep = {0};

        // 创建渐进过渡任务
        Runnable transitionTask = new Runnable() {
            @Override
            public void run() {
                // A stop ends the ramp, and intervalMs keeps whatever step it had reached.
                if (!isPlaying) {
                    return;
                }

                if (currentTransitionStep[0] < transitionSteps) {
                    currentTransitionStep[0]++;
                    long currentInterval = oldInterval + (stepSize * currentTransitionStep[0]);

                    // 直接更新间隔
                    intervalMs = currentInterval;
                    Log.v(TAG, String.format("过渡步 %d/%d: 间隔=%dms",
                            currentTransitionStep[0], transitionSteps, currentInterval));

                    // 继续下一步过渡
                    if (currentTransitionStep[0] < transitionSteps) {
                        // Each step waits one interval of its own length, so the ramp advances
                        // about once per beat. These futures are not stored, so the isPlaying
                        // check at the top is what ends the chain.
                        beatExecutor.schedule(this, currentInterval, TimeUnit.MILLISECONDS);
                    } else {
                        // 最后一步，确保达到目标间隔
                        intervalMs = newInterval;
                        Log.i(TAG, "渐进式过渡完成");
                    }
                }
            }
        };

        // The caller has already written the new interval; the beats keep the old one until the
        // ramp's first step.
        intervalMs = oldInterval;
        // 延迟初始过渡，等待当前节拍完成
        beatExecutor.schedule(transitionTask, oldInterval, TimeUnit.MILLISECONDS);
    }

    // ===== 辅助方法 =====

    /**
     * 根据BPM和节拍模式计算精确的节拍间隔（毫秒）
     */
    private long calculateBeatInterval(int bpm, int stepsPerBeat) {
        // 总步频 = bpm (步/分钟)
        // 实际节拍 = bpm / stepsPerBeat (拍/分钟)
        double actualBeatsPerMinute = (double) bpm / stepsPerBeat;

        // 间隔 = 60000 / 实际节拍 (毫秒)
        long interval = (long) (60000.0 / actualBeatsPerMinute);

        // bpm counts steps per minute. Dividing by stepsPerBeat gives beats per minute, and 60000
        // over that gives ms, truncated by the cast. For example, 180 and 2 give 90 per minute,
        // 666.67 ms, returned as 666; 30 and 4 give 7.5 per minute, 8000 ms.
        Log.d(TAG, String.format(
                "节拍计算: %d步/%d拍 = %.1f BPM, 间隔: %dms",
                bpm, stepsPerBeat, actualBeatsPerMinute, interval
        ));

        return interval;
    }

    /**
     * 格式化运行时间
     */
    private String formatRunningTime(long milliseconds) {
        // Example: 125000 ms is 125 s, which prints as 02:05.
        long seconds = milliseconds / 1000;
        long minutes = seconds / 60;
        seconds = seconds % 60;
        // Minutes are not wrapped into hours, so 3725000 ms prints as 62:05.
        return String.format("%02d:%02d", minutes, seconds);
    }

    /**
     * 获取节拍模式描述
     */
    private String getBeatModeDescription(int mode) {
        // Unknown modes are shown as the number followed by the same suffix, for example for 3.
        switch (mode) {
            case BEAT_MODE_ONE_STEP:
                return "一步一拍";
            case BEAT_MODE_TWO_STEP:
                return "二步一拍";
            case BEAT_MODE_FOUR_STEP:
                return "四步一拍";
            default:
                return mode + "步一拍";
        }
    }

    /**
     * 获取节拍模式描述（从步数推断）
     */
    private String getBeatModeDescriptionFromSteps(int stepsPerBeat) {
        switch (stepsPerBeat) {
            case BEAT_MODE_ONE_STEP:
                return "一步一拍";
            case BEAT_MODE_TWO_STEP:
                return "二步一拍";
            case BEAT_MODE_FOUR_STEP:
                return "四步一拍";
            default:
                return stepsPerBeat + "步一拍";
        }
    }

    /**
     * 确保音频系统已初始化
     */
    private synchronized boolean ensureAudioSystemInitialized() {
        // 双重检查：既检查标志位，也检查对象
        if (isAudioInitialized && audioBeepGenerator != null) {
            // Fast path: both the flag and the generator must be present. synchronized serialises
            // callers of this method only; onActivityResume and reinitializeAudio reach
            // initializeAudioSystem without the lock.
            return true;  // ✅ 已经初始化，直接返回
        }

        // 如果标志位为true但对象为null，重置标志位后再初始化
        if (isAudioInitialized && audioBeepGenerator == null) {
            Log.w(TAG, "音频生成器为空但标记为已初始化，重新初始化");
            // Clearing the flag lets initializeAudioSystem pass its own already-initialized check
            // and build a new generator.
            isAudioInitialized = false;
        }

        // 初始化音频系统
        Log.d(TAG, "确保音频系统初始化");
        // The flag becomes true only in the load callback, so the result reflects what that
        // callback has reported by the time this returns. A caller can get false while loading is
        // still under way.
        initializeAudioSystem();

        // 检查是否初始化成功
        if (!isAudioInitialized) {
            Log.w(TAG, "音频系统未就绪，等待初始化...");
        }

        return isAudioInitialized;
    }

    /**
     * 初始化音频系统
     */
    private void initializeAudioSystem() {
        // 如果已经初始化，直接返回
        if (isAudioInitialized && audioBeepGenerator != null) {
            Log.d(TAG, "音频系统已初始化，跳过重复初始化");
            return;
        }

        // mUniSDKInstance comes from UniModule. Without it there is no Context for the generator
        // or the vibrator service, and the flag keeps its previous value.
        if (mUniSDKInstance == null || mUniSDKInstance.getContext() == null) {
            Log.e(TAG, "上下文不可用，无法初始化音频系统");
            return;
        }

        try {
            Context context = mUniSDKInstance.getContext();

            // A generator still loading, or one that failed, is released before it is replaced.
            if (audioBeepGenerator != null) {
                audioBeepGenerator.release();
            }
            // 初始化音频生成器
            audioBeepGenerator = new AdvancedAudioBeepGenerator(context, 1.0f,
                    new AdvancedAudioBeepGenerator.AudioLoadCallback() {
                        // Writes the volatile flag and message that startMetronome, playBeat and
                        // getStatus read.
                        @Override
                        public void onAudioLoaded(boolean success, String message) {
                            isAudioInitialized = success;
                            audioLoadMessage = message;

                            if (success) {
                                Log.i(TAG, "✅ 音频系统初始化成功");
                            } else {
                                Log.e(TAG, "❌ 音频系统初始化失败: " + message);
                            }

                            // 通知状态变化
                            notifyAudioStatusChanged();
                            // Has the same shape as the setAudioMode result, so JS can handle this
                            // late reply like the first one.
                            JSONObject response = new JSONObject();
                            response.put("success", success);
                            response.put("useSound", useSound);
                            response.put("useAccent", useAccent);
                            response.put("volume", volume);
                            response.put("audioInitialized", isAudioInitialized);
                            response.put("audioReady", success);
                            response.put("message", success ? "音频模式设置成功" : message);

                            // 回调仅在 setAudioMode 调用后才存在
                            UniJSCallback pendingCallback = autoModePendingCallback;
                            // Nothing is sent if setAudioMode has never been called. Keep-alive
                            // lets the same callback receive every later load result.
                            if (pendingCallback != null) {
                                pendingCallback.invokeAndKeepAlive(response);
                            }
                        }

                        @Override
                        public void onAudioLoadProgress(int loaded, int total) {
                            Log.d(TAG, "音频加载进度: " + loaded + "/" + total);
                            // Progress is visible to JS only through audioLoadMessage in
                            // getStatus.
                            audioLoadMessage = "加载中 " + loaded + "/" + total;
                            notifyAudioStatusChanged();
                        }
                    });

            // 获取震动器
            vibrator = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
            // A service that exists but reports no vibrator hardware is dropped, so playBeat and
            // the stop path skip vibration.
            if (vibrator != null && !vibrator.hasVibrator()) {
                vibrator = null;
                Log.w(TAG, "设备不支持震动");
            }

            Log.i(TAG, "音频系统初始化开始");

        } catch (Exception e) {
            Log.e(TAG, "初始化音频系统异常", e);
            // A failure while building leaves the flag false, so startMetronome with sound reports
            // audio as not ready.
            isAudioInitialized = false;
            audioLoadMessage = "初始化异常: " + e.getMessage();
        }
    }

    /**
     * 音频状态变化通知
     */
    private void notifyAudioStatusChanged() {
        // Only logs; no listener is notified.
        Log.d(TAG, "音频状态变化: " + (isAudioInitialized ? "就绪" : "未就绪") + " - " + audioLoadMessage);
    }

    /**
     * 释放所有资源
     */
    private void releaseResources() {
        // 停止节拍
        stopMetronomeInternal();

        // 关闭线程池
        if (beatExecutor != null) {
            // An orderly shutdown comes first, then a forced one if queued work has not ended
            // within one second.
            beatExecutor.shutdown();
            try {
                if (!beatExecutor.awaitTermination(1, TimeUnit.SECONDS)) {
                    beatExecutor.shutdownNow();
                }
            } catch (InterruptedException e) {
                beatExecutor.shutdownNow();
                // Restores the interrupt status of the thread that called release.
                Thread.currentThread().interrupt();
            }
            // Null marks the executor as gone; startMetronomeInternal builds a new one on the next
            // start.
            beatExecutor = null;
        }

        // 释放音频生成器
        if (audioBeepGenerator != null) {
            // Released after stopMetronomeInternal, which needs the generator to release audio
            // focus.
            audioBeepGenerator.release();
            audioBeepGenerator = null;
        }

        // 释放震动器
        vibrator = null;

        // 清空Handler
        mainHandler.removeCallbacksAndMessages(null);

        // 重置状态
        isAudioInitialized = false;
        audioLoadMessage = "已释放";

        Log.i(TAG, "所有资源释放完成");
    }

    // ===== JS可调用方法 =====

    /**
     * 启动节拍器
     */
    @UniJSMethod(uiThread = false)
    public void startMetronome(JSONObject options, UniJSCallback callback) {
        // 在子线程执行，避免阻塞UI
        try {
            // uiThread = false keeps this off the UI thread. parseOptions overwrites every setting
            // and uses defaults for absent keys, so each start replaces the earlier configuration.
            Log.d(TAG, "在子线程启动节拍器");

            // 解析参数
            int oldBpm = bpm;
            int oldStepsPerBeat = stepsPerBeat;
            parseOptions(options);

            // 验证参数
            if (!validateParameters()) {
                // The refused values are not kept.
                bpm = oldBpm;
                stepsPerBeat = oldStepsPerBeat;
                invokeCallback(callback, false, "参数验证失败");
                return;
            }

            // 检查音频系统
            if (useSound) {
                // With sound on, the start is refused until a load has reported success; the first
                // call may only start loading and return false.
                if (!ensureAudioSystemInitialized()) {
                    invokeCallback(callback, false, "音频系统未就绪: " + audioLoadMessage);
                    return;
                }

                // isInitialized is the generator's own readiness check, made in addition to the
                // module flag.
                if (audioBeepGenerator == null || !audioBeepGenerator.isInitialized()) {
                    invokeCallback(callback, false, "音频生成器初始化失败");
                    return;
                }
            }

            // 计算精确节拍间隔
            intervalMs = calculateBeatInterval(bpm, stepsPerBeat);

            // 如果已有运行任务，先停止
            if (isPlaying) {
                // Cancels the old loop's pending run before the counters are reset.
                stopMetronomeInternal();
            }

            // 重置状态
            beatCounter.set(0);
            // Counters and drift restart, so the averages in getStatus and stopMetronome cover
            // only this run.
            totalBeatsPlayed.set(0);
            totalDrift = 0;
            startTime = System.currentTimeMillis();
            lastBeatTime = startTime;

            // 启动节拍循环（已经在子线程执行）
            isPlaying = true;
            // Returns right after queueing the first beat with zero delay; beats then run on the
            // executor thread.
            startMetronomeInternal();

            // 构建返回消息
            String modeDesc = getBeatModeDescription(stepsPerBeat);
            // The beat rate in the message uses integer division: 180 / 4 shows 45 and 150 / 4
            // shows 37.
            String msg = String.format("节拍器启动成功\n模式: %s\n步频: %d BPM\n节拍: %d BPM",
                    modeDesc, bpm, bpm / stepsPerBeat);

            invokeCallback(callback, true, msg);
            Log.i(TAG, msg);

        } catch (Exception e) {
            Log.e(TAG, "启动节拍器失败", e);
            invokeCallback(callback, false, "启动失败: " + e.getMessage());
        }

    }

    /**
     * 停止节拍器
     */
    @UniJSMethod(uiThread = false)
    public void stopMetronome(JSONObject options, UniJSCallback callback) {
        try {
            // Runs even when nothing is playing; the statistics then describe the last run.
            Log.d(TAG, "在子线程停止节拍器");

            // 停止节拍
            stopMetronomeInternal();

            // 构建统计信息
            String stats = String.format("运行时间: %.1fs, 总节拍: %d, 平均漂移: %.2fms",
                    (System.currentTimeMillis() - startTime) / 1000.0,
                    totalBeatsPlayed.get(),
                    totalBeatsPlayed.get() > 0 ? (double) totalDrift / totalBeatsPlayed.get() : 0);

            String msg = "节拍器已停止\n" + stats;
            invokeCallback(callback, true, msg);
            Log.i(TAG, "节拍器停止 - " + stats);

        } catch (Exception e) {
            Log.e(TAG, "停止节拍器失败", e);
            invokeCallback(callback, false, "停止失败: " + e.getMessage());
        }
    }


    /**
     * 设置节拍模式
     */
    @UniJSMethod(uiThread = false)
    public void setBeatMode(JSONObject options, UniJSCallback callback) {
        try {
            // smoothTransition is optional and counts as true when absent.
            Integer stepsValue = options.getInteger("stepsPerBeat");
            Boolean smoothTransitionValue = options.getBoolean("smoothTransition");

            if (stepsValue == null) {
                invokeCallback(callback, false, "节拍模式参数不能为空");
                return;
            }

            // 验证模式有效性
            if (stepsValue != BEAT_MODE_ONE_STEP && stepsValue != BEAT_MODE_TWO_STEP && stepsValue != BEAT_MODE_FOUR_STEP) {
                // Only 1, 2 and 4 are accepted; on refusal the stored mode is left unchanged.
                invokeCallback(callback, false, "节拍模式只能是1、2或4");
                return;
            }

            // 保存旧值
            int oldMode = stepsPerBeat;
            // intervalMs is overwritten before any transition is chosen; a ramp sets it back to the
            // old interval and steps from there.
            long oldInterval = intervalMs;

            // 更新配置值
            this.stepsPerBeat = stepsValue;

            // 重新计算间隔
            long newInterval = calculateBeatInterval(bpm, stepsPerBeat);
            // Written before any transition is chosen, so that without a ramp the next
            // scheduleNextBeat already uses it.
            this.intervalMs = newInterval;

            // 如果正在播放，应用到下一拍
            if (isPlaying) {
                // 检查是否需要平滑切换
                boolean useSmoothTransition = smoothTransitionValue == null ? true : smoothTransitionValue;

                if (useSmoothTransition) {
                    // 如果间隔变化较大，使用平滑切换
                    if (Math.abs(oldInterval - intervalMs) > 50) {  // 间隔变化超过50ms
                        // Ramps only when the interval moves by more than 50 ms. For example, at
                        // 180 bpm, going from mode 2 to 4 moves 666 to 1333 ms, so it ramps.
                        gradualTransition(oldInterval, newInterval);
                    } else {
                        // 变化不大，直接切换
                        immediateTransition();
                    }
                    Log.i(TAG, String.format("节拍模式平滑切换: %s → %s, 间隔: %dms → %dms",
                            getBeatModeDescription(oldMode),
                            getBeatModeDescription(stepsPerBeat),
                            oldInterval, newInterval));
                } else {
                    // 立即切换
                    Log.i(TAG, "节拍模式动态切换: " + getBeatModeDescription(oldMode) +
                            " → " + getBeatModeDescription(stepsPerBeat));
                    // Without smoothing, the new interval applies at the next reschedule.
                    immediateTransition();
                }
            }

            // 返回成功信息
            JSONObject result = new JSONObject();
            result.put("success", true);
            result.put("oldMode", oldMode);
            result.put("newMode", this.stepsPerBeat);
            result.put("oldInterval", oldInterval);
            result.put("newInterval", newInterval);
            // True whenever playing and not explicitly disabled, including when a small change
            // skipped the ramp.
            result.put("smoothTransition", isPlaying && (smoothTransitionValue == null || smoothTransitionValue));
            result.put("message", "节拍模式已设置: " + getBeatModeDescription(oldMode) + " → " +
                    getBeatModeDescription(this.stepsPerBeat));

            // The result goes straight to the callback so extra fields such as oldInterval reach
            // JS; invokeCallback would send only success and message.
            if (callback != null) {
                callback.invoke(result);
            }
        } catch (Exception e) {
            Log.e(TAG, "设置节拍模式失败", e);
            invokeCallback(callback, false, "设置失败: " + e.getMessage());
        }
    }

    /**
     * 设置BPM（步频）
     */
    @UniJSMethod(uiThread = false)
    public void setBPM(JSONObject options, UniJSCallback callback) {
        try {
            // Changing bpm keeps the current mode; the accepted range is 30 to 300 inclusive.
            Integer bpmValue = options.getInteger("bpm");
            Boolean smoothTransitionValue = options.getBoolean("smoothTransition");  // 可选参数

            if (bpmValue == null) {
                invokeCallback(callback, false, "BPM参数不能为空");
                return;
            }

            // 范围验证
            if (bpmValue < 30 || bpmValue > 300) {
                invokeCallback(callback, false, "BPM范围应在30-300之间");
                return;
            }

            // 保存旧值
            int oldBpm = bpm;
            long oldInterval = intervalMs;

            // 更新配置值
            this.bpm = bpmValue;

            // 重新计算间隔
            long newInterval = calculateBeatInterval(bpm, stepsPerBeat);
            // Stored before the transition check, as in setBeatMode.
            intervalMs = newInterval;

            // 如果正在播放，应用到下一拍
            if (isPlaying) {
                // 检查是否需要平滑切换
                boolean useSmoothTransition = smoothTransitionValue == null ? true : smoothTransitionValue;

                if (useSmoothTransition) {
                    // 如果BPM变化较大，使用平滑切换
                    if (Math.abs(bpmValue - oldBpm) > 20) {  // BPM变化超过20
                        // The ramp threshold here is a change of more than 20 bpm, not an interval
                        // size. For example, 120 to 180 in mode 2 ramps from 1000 to 666 ms with a
                        // step of -66: 934, 868, 802, 736, 670, then 666.
                        gradualTransition(oldInterval, newInterval);
                    } else {
                        // 变化不大，直接切换
                        immediateTransition();
                    }
                    Log.i(TAG, String.format("BPM平滑调整: %d → %d, 间隔: %dms → %dms",
                            oldBpm, bpm, oldInterval, newInterval));
                } else {
                    immediateTransition();
                }
            }

            // 返回成功信息
            JSONObject result = new JSONObject();
            result.put("success", true);
            result.put("oldBpm", oldBpm);
            result.put("newBpm", bpm);
            result.put("oldInterval", oldInterval);
            result.put("newInterval", newInterval);
            result.put("smoothTransition", isPlaying && (smoothTransitionValue == null || smoothTransitionValue));
            result.put("message", "BPM已更新: " + oldBpm + " → " + bpm);

            if (callback != null) {
                callback.invoke(result);
            }
        } catch (Exception e) {
            Log.e(TAG, "设置BPM失败", e);
            invokeCallback(callback, false, "设置失败: " + e.getMessage());
        }
    }

    /**
     * 设置是否使用震动
     */
    @UniJSMethod(uiThread = false)
    public void setVibrationMode(JSONObject options, UniJSCallback callback) {
        try {
            // An absent key keeps the current setting; the next posted beat reads the new value.
            Boolean useVibrationValue = options.getBoolean("useVibration");

            if (useVibrationValue != null) {
                useVibration = useVibrationValue;
            }

            invokeCallback(callback, true, "震动模式已设置: " + (useVibration ? "开启" : "关闭"));
            Log.i(TAG, "震动模式: " + (useVibration ? "开启" : "关闭"));

        } catch (Exception e) {
            Log.e(TAG, "设置震动模式失败", e);
            invokeCallback(callback, false, "设置失败: " + e.getMessage());
        }
    }


    /**
     * 设置音频模式
     */
    @UniJSMethod(uiThread = false)
    public void setAudioMode(JSONObject options, UniJSCallback callback) {
        try {
            // 获取参数值
            Boolean useSoundValue = options.getBoolean("useSound");
            Boolean useAccentValue = options.getBoolean("useAccent");
            // fastjson returns null for absent keys, so each setting below changes only when its
            // key is present.
            Float volumeValue = options.getFloat("volume");

            // 更新配置值
            if (useSoundValue != null) {
                useSound = useSoundValue;
            }

            if (useAccentValue != null) {
                useAccent = useAccentValue;
            }

            // 如果启用了声音，确保音频系统初始化
            boolean audioReady = true;
            // audioReady stays true when sound is off, since no audio is needed then.
            if (useSound) {
                // 如果音频未初始化，尝试初始化
                if (!ensureAudioSystemInitialized()) {
                    audioReady = false;  // 音频未就绪，但开关已启用
                } else {
                    audioReady = true;   // 音频已就绪
                }
            }

            // 音量设置
            if (volumeValue != null && audioBeepGenerator != null) {
                // Volume is stored only when a generator exists to take it; otherwise the field
                // keeps its previous value.
                volume = volumeValue;
                audioBeepGenerator.setVolume(volume);
            }

            // Kept after this reply so the load callback can send a second result once loading
            // finishes.
            this.autoModePendingCallback = callback;

            // 返回设置结果，包含更详细的信息
            JSONObject result = new JSONObject();
            result.put("success", true);
            result.put("useSound", useSound);
            result.put("useAccent", useAccent);
            result.put("volume", volume);
            result.put("audioInitialized", isAudioInitialized);      // 音频是否初始化
            result.put("audioReady", audioReady);                   // 音频是否就绪
            result.put("message", audioReady ? "音频模式设置成功" : "音频系统初始化中");

            if (callback != null) {
                // Keep-alive is needed because the load callback may invoke the same callback
                // again.
                callback.invokeAndKeepAlive(result);
            }

            Log.i(TAG, String.format("音频模式设置: 声音=%s, 重音=%s, 音量=%.1f, 音频就绪=%s",
                    useSound, useAccent, volume, audioReady));

        } catch (Exception e) {
            Log.e(TAG, "设置音频模式失败", e);
            invokeCallback(callback, false, "设置失败: " + e.getMessage());
        }
    }
    /**
     * 获取节拍器状态
     */
    @UniJSMethod(uiThread = false)
    public void getStatus(JSONObject options, UniJSCallback callback) {
        try {
            JSONObject status = new JSONObject();

            // 基础状态
            status.put("isPlaying", isPlaying);
            status.put("bpm", bpm);
            status.put("stepsPerBeat", stepsPerBeat);
            status.put("beatMode", getBeatModeDescription(stepsPerBeat));
            // Integer division: bpm 150 in mode 4 reports 37.
            status.put("actualBpm", bpm / stepsPerBeat);  // 实际节拍BPM
            status.put("intervalMs", intervalMs);

            // 配置
            status.put("useSound", useSound);
            status.put("useVibration", useVibration);
            status.put("useAccent", useAccent);

            // 统计信息
            status.put("beatCounter", beatCounter.get());
            status.put("totalBeatsPlayed", totalBeatsPlayed.get());
            status.put("totalDrift", totalDrift);

            status.put("audioInitialized", isAudioInitialized);
            status.put("audioLoadMessage", audioLoadMessage);

            if (audioBeepGenerator != null) {
                // Present only when a generator exists.
                status.put("audioStatus", audioBeepGenerator.getStatusInfo());
            }

            // 运行时统计
            if (startTime > 0) {
                long runningTime = System.currentTimeMillis() - startTime;
                status.put("runningTime", runningTime);
                status.put("runningTimeFormatted", formatRunningTime(runningTime));
                if (totalBeatsPlayed.get() > 0) {
                    status.put("averageDrift", (double) totalDrift / totalBeatsPlayed.get());
                }
            }

            // 实时BPM计算
            if (lastBeatTime > 0 && totalBeatsPlayed.get() > 1) {
                // Averages over the whole time since startTime; for example, 90 beats in 60000 ms
                // gives 90. The 1 ms floor prevents dividing by zero.
                long elapsed = Math.max(1, System.currentTimeMillis() - startTime);
                double actualBeatsPerMinute = (double) totalBeatsPlayed.get() / elapsed * 60000;
                status.put("realTimeBpm", (int) actualBeatsPerMinute);
            } else {
                // Falls back to the configured beat rate until at least two beats have played.
                status.put("realTimeBpm", bpm / stepsPerBeat);
            }

            // Goes through the Object overload, so the status appears under data rather than
            // message.
            if (callback != null) invokeCallback(callback, true, status);

        } catch (Exception e) {
            Log.e(TAG, "获取状态失败", e);
            invokeCallback(callback, false, "获取状态失败: " + e.getMessage());
        }
    }

    /**
     * 音频系统重新初始化
     */
    @UniJSMethod(uiThread = false)
    public void reinitializeAudio(JSONObject options, UniJSCallback callback) {
        try {
            // The reply only means loading has begun; the outcome reaches JS through the callback
            // kept by setAudioMode, if there is one.
            Log.i(TAG, "手动重新初始化音频系统");

            // 释放旧资源
            if (audioBeepGenerator != null) {
                // Releasing and clearing the generator first makes initializeAudioSystem build a
                // fresh one instead of returning early.
                audioBeepGenerator.release();
                audioBeepGenerator = null;
            }

            // 重置状态
            isAudioInitialized = false;
            audioLoadMessage = "重新初始化中...";

            // 重新初始化
            initializeAudioSystem();

            invokeCallback(callback, true, "音频系统重新初始化中");

        } catch (Exception e) {
            Log.e(TAG, "重新初始化音频系统失败", e);
            invokeCallback(callback, false, "重新初始化失败: " + e.getMessage());
        }
    }

    /**
     * 释放所有资源
     */
    @UniJSMethod(uiThread = false)
    public void release(JSONObject options, UniJSCallback callback) {
        try {
            // The module stays usable afterwards: a later start builds a new executor and loads
            // audio again when sound is on.
            releaseResources();
            invokeCallback(callback, true, "所有资源已释放");
            Log.i(TAG, "手动释放资源完成");
        } catch (Exception e) {
            Log.e(TAG, "释放资源失败", e);
            invokeCallback(callback, false, "释放失败: " + e.getMessage());
        }
    }

    // ===== 辅助方法 =====

    /**
     * 解析启动参数
     */
    private void parseOptions(JSONObject options) {
        // bpm
        this.bpm = options.getInteger("bpm") != null ? options.getInteger("bpm") : 180;

        // stepsPerBeat
        this.stepsPerBeat = options.getInteger("stepsPerBeat") != null ? options.getInteger("stepsPerBeat") : BEAT_MODE_TWO_STEP;

        // 音频和震动
        this.useSound = options.getBoolean("useSound") != null ? options.getBoolean("useSound") : true;
        // Each key falls back to its default when absent, so unspecified settings reset instead of
        // keeping earlier values.
        this.useVibration = options.getBoolean("useVibration") != null ? options.getBoolean("useVibration") : false;
        this.useAccent = options.getBoolean("useAccent") != null ? options.getBoolean("useAccent") : true;

        Log.d(TAG, String.format("参数解析: BPM=%d, 模式=%d, 声音=%s, 震动=%s, 重音=%s",
                bpm, stepsPerBeat, useSound, useVibration, useAccent));
    }

    /**
     * 验证参数有效性
     */
    private boolean validateParameters() {
        // BPM范围验证（30-300）
        if (bpm < 30 || bpm > 300) {
            // Same inclusive 30 to 300 bounds that setBPM enforces.
            Log.e(TAG, "BPM超出范围: " + bpm);
            return false;
        }

        // 节拍模式验证
        if (stepsPerBeat != BEAT_MODE_ONE_STEP &&
                stepsPerBeat != BEAT_MODE_TWO_STEP &&
                stepsPerBeat != BEAT_MODE_FOUR_STEP) {
            Log.e(TAG, "不支持的节拍模式: " + stepsPerBeat);
            return false;
        }

        // 音频/震动验证
        if (!useSound && !useVibration) {
            Log.w(TAG, "声音和震动都关闭，用户将无法感知节拍");
            // 这里不返回false，允许用户只需要节拍计数
        }

        return true;
    }


    /**
     * 调用回调（消息文本）
     */
    private void invokeCallback(UniJSCallback callback, boolean success, String message) {
        // Text replies go under message. Errors from invoke are logged and not rethrown, so a
        // failing callback cannot move the caller into its catch branch.
        if (callback != null) {
            try {
                JSONObject result = new JSONObject();
                result.put("success", success);
                result.put("message", message);
                callback.invoke(result);
            } catch (Exception e) {
                Log.e(TAG, "回调调用失败", e);
            }
        }
    }

    /**
     * 调用回调并保持活跃（消息文本）
     */
    private void invokeAndKeepAliveCallback(UniJSCallback callback, boolean success, String message) {
        // Keep-alive variant lets JS receive more than one reply through the same callback.
        if (callback != null) {
            try {
                JSONObject result = new JSONObject();
                result.put("success", success);
                result.put("message", message);
                callback.invokeAndKeepAlive(result);
            } catch (Exception e) {
                Log.e(TAG, "回调调用失败", e);
            }
        }
    }

    /**
     * 调用回调（数据对象）
     */
    private void invokeCallback(UniJSCallback callback, boolean success, Object message) {
        // Payloads go under data. Java picks the String overload for String arguments, so only
        // non-String values arrive here.
        if (callback != null) {
            try {
                JSONObject result = new JSONObject();
                result.put("success", success);
                result.put("data", message);
                callback.invoke(result);
            } catch (Exception e) {
                Log.e(TAG, "回调调用失败", e);
            }
        }
    }

    /**
     * 调用回调并保持活跃（数据对象）
     */
    private void invokeAndKeepAliveCallback(UniJSCallback callback, boolean success, Object message) {
        // Keep-alive form of the data reply, for callbacks that may fire again.
        if (callback != null) {
            try {
                JSONObject result = new JSONObject();
                result.put("success", success);
                result.put("data", message);
                callback.invokeAndKeepAlive(result);
            } catch (Exception e) {
                Log.e(TAG, "回调调用失败", e);
            }
        }
    }

}
