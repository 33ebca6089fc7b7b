package com.alibaba.sdk.android.oss;
// SCAFFOLD
public class OSSClient implements OSS {
    public OSSClient(android.content.Context c, String endpoint, com.alibaba.sdk.android.oss.common.auth.OSSStsTokenCredentialProvider p) {}
    public com.alibaba.sdk.android.oss.model.OSSResult putObject(com.alibaba.sdk.android.oss.model.PutObjectRequest r) throws Exception { throw new UnsupportedOperationException("SCAFFOLD"); }
}
