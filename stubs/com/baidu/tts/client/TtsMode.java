package com.baidu.tts.client;
// SCAFFOLD
public enum TtsMode { ONLINE }
