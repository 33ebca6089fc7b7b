package com.alibaba.sdk.android.oss.model;

/** Replacement of the Alibaba OSS Android SDK's result (not served here): the HTTP status of the request. */
public class OSSResult {
    private final int statusCode;

    public OSSResult(int statusCode) {
        this.statusCode = statusCode;
    }

    public int getStatusCode() {
        return statusCode;
    }
}
