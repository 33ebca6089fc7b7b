package com.alibaba.sdk.android.oss.common.auth;
// SCAFFOLD
public class OSSStsTokenCredentialProvider { public OSSStsTokenCredentialProvider(String a, String b, String c) {} }
