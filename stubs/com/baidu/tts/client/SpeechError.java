package com.baidu.tts.client;
// SCAFFOLD
public class SpeechError { public int code; public String description; }
