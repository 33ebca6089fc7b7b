package com.alibaba.sdk.android.oss.model;
// SCAFFOLD
public class OSSResult { public int getStatusCode() { return 0; } }
