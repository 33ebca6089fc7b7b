package com.baidu.tts.client;

/** Plain stand-in of the Baidu TTS SDK's engine mode (online service, not served here). */
public enum TtsMode { ONLINE }
