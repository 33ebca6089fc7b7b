package com.baidu.tts.client;

/** Plain stand-in of the Baidu TTS SDK's listener (online service, not served here). */
public interface SpeechSynthesizerListener {
    void onSynthesizeStart(String utteranceId);
    void onSynthesizeDataArrived(String utteranceId, byte[] data, int progress, int engineType);
    void onSynthesizeFinish(String utteranceId);
    void onSpeechStart(String utteranceId);
    void onSpeechProgressChanged(String utteranceId, int progress);
    void onSpeechFinish(String utteranceId);
    void onError(String utteranceId, SpeechError error);
}
