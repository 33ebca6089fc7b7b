package com.baidu.tts.client;
// SCAFFOLD
public interface SpeechSynthesizerListener {
    void onSynthesizeStart(String s); void onSynthesizeDataArrived(String s, byte[] b, int i, int j); void onSynthesizeFinish(String s);
    void onSpeechStart(String s); void onSpeechProgressChanged(String s, int i); void onSpeechFinish(String s); void onError(String s, SpeechError e);
}
