package com.alibaba.sdk.android.oss;

import com.alibaba.sdk.android.oss.model.OSSResult;
import com.alibaba.sdk.android.oss.model.PutObjectRequest;

import java.io.IOException;

/** Replacement of the Alibaba OSS Android SDK's client interface (not served here): the upload the plug-in calls. */
public interface OSS {
    OSSResult putObject(PutObjectRequest request) throws IOException;
}
