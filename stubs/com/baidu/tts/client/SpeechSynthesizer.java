package com.baidu.tts.client;
// SCAFFOLD
public class SpeechSynthesizer {
    public static final String PARAM_SPEAKER = "per", PARAM_VOLUME = "vol", PARAM_SPEED = "spd", PARAM_PITCH = "pit";
    public static SpeechSynthesizer getInstance() { throw new UnsupportedOperationException("SCAFFOLD"); }
    public void setContext(android.content.Context c) {}
    public void setSpeechSynthesizerListener(SpeechSynthesizerListener l) {}
    public int setAppId(String s) { return 0; }
    public int setApiKey(String a, String b) { return 0; }
    public int setParam(String k, String v) { return 0; }
    public int initTts(TtsMode m) { return 0; }
    public int speak(String t) { return 0; }
    public int release() { return 0; }
    public int stop() { return 0; }
    public int setStereoVolume(float l, float r) { return 0; }
}
