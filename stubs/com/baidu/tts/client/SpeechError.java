package com.baidu.tts.client;

/** Plain stand-in of the Baidu TTS SDK's error report (online service, not served here): code and description. */
public class SpeechError {
    public int code;
    public String description;
}
