package com.alibaba.sdk.android.oss;
// SCAFFOLD
public interface OSS { com.alibaba.sdk.android.oss.model.OSSResult putObject(com.alibaba.sdk.android.oss.model.PutObjectRequest r) throws Exception; }
