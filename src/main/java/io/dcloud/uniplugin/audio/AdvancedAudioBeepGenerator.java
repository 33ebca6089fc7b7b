/*
 * Synthesises the two beeps once, then streams whichever one is asked for through a single
 * AudioTrack. The constructor only posts load() to the main looper. Until load has built the
 * track, playAccentBeep and playNormalBeep do nothing and are not counted. A beep write, a volume
 * change and release() all synchronize on the instance, so they never overlap. Focus is requested
 * and abandoned apart from playback, and release() also abandons it; after release the object
 * plays nothing.
 */
package io.dcloud.uniplugin.audio;

import android.content.Context;
import android.media.AudioAttributes;
import android.media.AudioFocusRequest;
import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioTrack;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

/**
 * 节拍器的音源：自行生成重音和普通两种提示音（16 位单声道 PCM），通过一个流式 AudioTrack 按设定音量播放，
 * 节拍器运行期间持有音频焦点。生成在主线程进行，进度和结果通过 AudioLoadCallback 在主线程回报。
 */
public class AdvancedAudioBeepGenerator {

    private static final String TAG = "AdvancedAudioBeepGenerator";

    private static final int SAMPLE_RATE = 44100;
    // The accent beep is higher, longer and louder than the normal one.
    private static final int ACCENT_FREQUENCY_HZ = 1500;
    private static final int ACCENT_DURATION_MS = 60;
    private static final float ACCENT_AMPLITUDE = 0.9f;
    private static final int NORMAL_FREQUENCY_HZ = 1000;
    private static final int NORMAL_DURATION_MS = 40;
    private static final float NORMAL_AMPLITUDE = 0.6f;
    // Short fade in and out so a beep starts and ends without a click.
    private static final int FADE_MS = 5;
    private static final int BEEP_COUNT = 2;

    /**
     * load() calls onAudioLoadProgress with 1 and then 2 of BEEP_COUNT, and then onAudioLoaded
     * once; when release() runs first, onAudioLoaded is never called.
     */
    public interface AudioLoadCallback {
        void onAudioLoaded(boolean success, String message);

        void onAudioLoadProgress(int loaded, int total);
    }

    private final AudioManager audioManager;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final AudioLoadCallback callback;
    private final AudioAttributes audioAttributes = new AudioAttributes.Builder()
            .setUsage(AudioAttributes.USAGE_ASSISTANCE_SONIFICATION)
            .setContentType(AudioAttributes.CONTENT_TYPE_SONIFICATION)
            .build();

    private byte[] accentBeep;
    private byte[] normalBeep;
    private AudioTrack audioTrack;
    private AudioFocusRequest focusRequest;
    private volatile float volume;
    /**
     * isInitialized() reads this without the lock, hence volatile; it turns true only at the end
     * of a successful load() and false again in release().
     */
    private volatile boolean initialized = false;
    private volatile boolean hasAudioFocus = false;
    /**
     * Guarded by the instance lock and checked inside load()'s synchronized block, so a release()
     * that lands during beep generation leaves no track behind.
     */
    private boolean released = false;
    private int accentBeepsPlayed = 0;
    private int normalBeepsPlayed = 0;

    /**
     * Only a permanent loss clears the flag; after a transient loss it stays true, and
     * requestAudioFocus() returns true without asking again.
     */
    private final AudioManager.OnAudioFocusChangeListener focusChangeListener = focusChange -> {
        if (focusChange == AudioManager.AUDIOFOCUS_LOSS) {
            hasAudioFocus = false;
        }
    };

    public AdvancedAudioBeepGenerator(Context context, float volume, AudioLoadCallback callback) {
        this.audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        this.volume = volume;
        this.callback = callback;
        // Loading starts once the constructor has returned; release() before then cancels it.
        mainHandler.post(this::load);
    }

    private void load() {
        byte[] accent = makeBeep(ACCENT_FREQUENCY_HZ, ACCENT_DURATION_MS, ACCENT_AMPLITUDE);
        // Progress reaches 2 of 2 before any AudioTrack exists, so it says nothing about success;
        // onAudioLoaded carries the outcome.
        callback.onAudioLoadProgress(1, BEEP_COUNT);
        byte[] normal = makeBeep(NORMAL_FREQUENCY_HZ, NORMAL_DURATION_MS, NORMAL_AMPLITUDE);
        callback.onAudioLoadProgress(2, BEEP_COUNT);

        String error = null;
        synchronized (this) {
            if (released) {
                return;
            }
            try {
                // The buffer passed below is the larger of this minimum and twice the 5292-byte
                // accent beep, which is 10,584 bytes; a negative error code here still yields
                // 10,584.
                int minBufferSize = AudioTrack.getMinBufferSize(SAMPLE_RATE, AudioFormat.CHANNEL_OUT_MONO,
                        AudioFormat.ENCODING_PCM_16BIT);
                AudioFormat format = new AudioFormat.Builder()
                        .setSampleRate(SAMPLE_RATE)
                        .setEncoding(AudioFormat.ENCODING_PCM_16BIT)
                        .setChannelMask(AudioFormat.CHANNEL_OUT_MONO)
                        .build();
                // Room for two accent beeps, so writing a beat never waits on the previous one.
                AudioTrack track = new AudioTrack(audioAttributes, format,
                        Math.max(minBufferSize, accent.length * 2), AudioTrack.MODE_STREAM,
                        AudioManager.AUDIO_SESSION_ID_GENERATE);
                // A failed track is released here and never published, so audioTrack stays null,
                // initialized stays false and plays are ignored.
                if (track.getState() != AudioTrack.STATE_INITIALIZED) {
                    track.release();
                    error = "AudioTrack 初始化失败";
                } else {
                    // setVolume() calls made before this point only stored the value, since
                    // audioTrack was still null; it is applied here.
                    track.setVolume(volume);
                    audioTrack = track;
                    accentBeep = accent;
                    normalBeep = normal;
                    initialized = true;
                }
            } catch (Exception e) {
                Log.e(TAG, "音频加载失败", e);
                error = "AudioTrack 创建失败: " + e.getMessage();
            }
        }
        if (error == null) {
            callback.onAudioLoaded(true, "音频加载完成");
        } else {
            callback.onAudioLoaded(false, error);
        }
    }

    /**
     * A sine tone as little-endian 16-bit samples, faded in and out over FADE_MS.
     */
    private static byte[] makeBeep(int frequencyHz, int durationMs, float amplitude) {
        int samples = SAMPLE_RATE * durationMs / 1000;
        // 44100 × 5 / 1000 = 220.5, which integer division truncates to 220 fade samples at each
        // end.
        int fadeSamples = SAMPLE_RATE * FADE_MS / 1000;
        byte[] pcm = new byte[samples * 2];
        for (int i = 0; i < samples; i++) {
            // For the accent beep, 44100 × 60 / 1000 = 2646 samples: i = 110 gives 0.5, i from 220
            // to 2425 gives 1, and the last sample, i = 2645, gives 0.
            double envelope = Math.min(1.0, Math.min(i, samples - 1 - i) / (double) fadeSamples);
            // Peaks are amplitude × 32767, about 29490 for the accent beep and 19660 for the
            // normal beep, so the cast to short cannot overflow.
            short value = (short) (Math.sin(2 * Math.PI * frequencyHz * i / SAMPLE_RATE)
                    * envelope * amplitude * Short.MAX_VALUE);
            pcm[2 * i] = (byte) (value & 0xFF);
            pcm[2 * i + 1] = (byte) ((value >> 8) & 0xFF);
        }
        return pcm;
    }

    public boolean isInitialized() {
        return initialized;
    }

    public synchronized void playAccentBeep() {
        if (playBeep(accentBeep)) {
            accentBeepsPlayed++;
        }
    }

    public synchronized void playNormalBeep() {
        if (playBeep(normalBeep)) {
            normalBeepsPlayed++;
        }
    }

    private boolean playBeep(byte[] pcm) {
        if (!initialized || audioTrack == null) {
            return false;
        }
        // The byte[] overload blocks until the bytes are queued, with the instance lock held; a
        // negative error code is not counted as a play.
        int written = audioTrack.write(pcm, 0, pcm.length);
        // Playback starts after the first beep is already queued; later beeps are appended to the
        // running stream.
        if (audioTrack.getPlayState() != AudioTrack.PLAYSTATE_PLAYING) {
            audioTrack.play();
        }
        return written > 0;
    }

    public synchronized void setVolume(float volume) {
        this.volume = volume;
        if (audioTrack != null) {
            audioTrack.setVolume(volume);
        }
    }

    public synchronized boolean requestAudioFocus() {
        if (hasAudioFocus) {
            return true;
        }
        int result;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            focusRequest = new AudioFocusRequest.Builder(AudioManager.AUDIOFOCUS_GAIN_TRANSIENT_MAY_DUCK)
                    .setAudioAttributes(audioAttributes)
                    .setOnAudioFocusChangeListener(focusChangeListener)
                    .build();
            result = audioManager.requestAudioFocus(focusRequest);
        } else {
            //noinspection deprecation
            result = audioManager.requestAudioFocus(focusChangeListener, AudioManager.STREAM_MUSIC,
                    AudioManager.AUDIOFOCUS_GAIN_TRANSIENT_MAY_DUCK);
        }
        hasAudioFocus = result == AudioManager.AUDIOFOCUS_REQUEST_GRANTED;
        return hasAudioFocus;
    }

    public synchronized void releaseAudioFocus() {
        if (!hasAudioFocus) {
            return;
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O && focusRequest != null) {
            audioManager.abandonAudioFocusRequest(focusRequest);
        } else {
            //noinspection deprecation
            audioManager.abandonAudioFocus(focusChangeListener);
        }
        hasAudioFocus = false;
        focusRequest = null;
    }

    public synchronized String getStatusInfo() {
        return String.format("initialized=%s, volume=%.2f, audioFocus=%s, accentBeeps=%d, normalBeeps=%d",
                initialized, volume, hasAudioFocus, accentBeepsPlayed, normalBeepsPlayed);
    }

    /**
     * released is set first, so a load() still generating beeps skips the track. Then the pending
     * load is removed, focus is abandoned, and the track is stopped and freed. A second call only
     * resets the flags.
     */
    public synchronized void release() {
        released = true;
        initialized = false;
        mainHandler.removeCallbacksAndMessages(null);
        releaseAudioFocus();
        if (audioTrack != null) {
            try {
                // A track that never played is already STOPPED, so stop() runs only after a beep;
                // an IllegalStateException from stop() is logged and the track is released anyway.
                if (audioTrack.getPlayState() != AudioTrack.PLAYSTATE_STOPPED) {
                    audioTrack.stop();
                }
            } catch (IllegalStateException e) {
                Log.w(TAG, "停止 AudioTrack 时出错", e);
            }
            audioTrack.release();
            audioTrack = null;
        }
        accentBeep = null;
        normalBeep = null;
    }
}
