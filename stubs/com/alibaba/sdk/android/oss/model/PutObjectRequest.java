package com.alibaba.sdk.android.oss.model;
// SCAFFOLD
public class PutObjectRequest { public PutObjectRequest(String b, String k, String path) {} public PutObjectRequest(String b, String k, byte[] data) {} }
