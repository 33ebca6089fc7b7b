package com.baidu.tts.client;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.HashMap;
import java.util.Map;

/**
 * Plain stand-in of the Baidu TTS SDK's synthesizer (an online speech service, not served here).
 * It keeps the settings it is given and synthesizes nothing: speak refuses empty text and an
 * engine not yet set up by initTts with a negative code; otherwise it reports the speech starting
 * and finishing to the listener on the main looper and returns 0.
 */
public class SpeechSynthesizer {
    public static final String PARAM_SPEAKER = "per";
    public static final String PARAM_VOLUME = "vol";
    public static final String PARAM_SPEED = "spd";
    public static final String PARAM_PITCH = "pit";

    public static final int ERROR_NOT_INITIALIZED = -1;
    public static final int ERROR_EMPTY_TEXT = -2;

    private static SpeechSynthesizer instance;

    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final Map<String, String> params = new HashMap<>();
    private Context context;
    private SpeechSynthesizerListener listener;
    private String appId;
    private String apiKey;
    private String secretKey;
    private float leftVolume = 1.0f;
    private float rightVolume = 1.0f;
    private boolean initialized;
    private int utteranceCount;

    public static synchronized SpeechSynthesizer getInstance() {
        if (instance == null) {
            instance = new SpeechSynthesizer();
        }
        return instance;
    }

    public void setContext(Context context) {
        this.context = context;
    }

    public void setSpeechSynthesizerListener(SpeechSynthesizerListener listener) {
        this.listener = listener;
    }

    public int setAppId(String appId) {
        this.appId = appId;
        return 0;
    }

    public int setApiKey(String apiKey, String secretKey) {
        this.apiKey = apiKey;
        this.secretKey = secretKey;
        return 0;
    }

    public int setParam(String key, String value) {
        params.put(key, value);
        return 0;
    }

    public int initTts(TtsMode mode) {
        initialized = true;
        return 0;
    }

    public int setStereoVolume(float left, float right) {
        leftVolume = left;
        rightVolume = right;
        return 0;
    }

    public int speak(String text) {
        if (!initialized) {
            return ERROR_NOT_INITIALIZED;
        }
        if (text == null || text.isEmpty()) {
            return ERROR_EMPTY_TEXT;
        }
        String utteranceId = String.valueOf(utteranceCount++);
        SpeechSynthesizerListener target = listener;
        if (target != null) {
            mainHandler.post(() -> target.onSpeechStart(utteranceId));
            mainHandler.post(() -> target.onSpeechFinish(utteranceId));
        }
        return 0;
    }

    /** Drops the reports of speech not yet delivered. */
    public int stop() {
        mainHandler.removeCallbacksAndMessages(null);
        return 0;
    }

    /** Stops, forgets the listener and the context; speak then fails until initTts runs again. */
    public int release() {
        stop();
        listener = null;
        context = null;
        initialized = false;
        return 0;
    }
}
