package com.alibaba.sdk.android.oss;

import android.content.Context;

import com.alibaba.sdk.android.oss.common.auth.OSSStsTokenCredentialProvider;
import com.alibaba.sdk.android.oss.model.OSSResult;
import com.alibaba.sdk.android.oss.model.PutObjectRequest;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.util.Base64;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

import okhttp3.HttpUrl;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

/**
 * Small working replacement of the Alibaba OSS Android SDK's client (not served here). putObject
 * sends the object with an HTTP PUT to endpoint/bucket/key (the bucket as the first path segment,
 * so no DNS name per bucket is needed; http for a loopback endpoint, https otherwise, unless the
 * endpoint names its scheme). It carries the STS token in "x-oss-security-token" and
 * "Authorization: OSS accessKeyId:signature", the signature being Base64(HMAC-SHA1(secret,
 * "PUT\n/bucket/key")). The result holds the HTTP status.
 */
public class OSSClient implements OSS {
    private static final MediaType OCTET_STREAM = MediaType.get("application/octet-stream");
    private final HttpUrl base;
    private final OSSStsTokenCredentialProvider credentials;
    private final OkHttpClient http = new OkHttpClient();

    public OSSClient(Context context, String endpoint, OSSStsTokenCredentialProvider credentialProvider) {
        String host = endpoint.split(":")[0];
        boolean loopback = host.equals("127.0.0.1") || host.equals("localhost");
        this.base = HttpUrl.get(endpoint.contains("://") ? endpoint : (loopback ? "http://" : "https://") + endpoint);
        this.credentials = credentialProvider;
    }

    @Override
    public OSSResult putObject(PutObjectRequest request) throws IOException {
        RequestBody body = request.getUploadFilePath() != null
                ? RequestBody.create(new File(request.getUploadFilePath()), OCTET_STREAM)
                : RequestBody.create(request.getUploadData(), OCTET_STREAM);
        HttpUrl url = base.newBuilder().addPathSegment(request.getBucketName())
                .addPathSegments(request.getObjectKey()).build();
        String signature = sign(credentials.getSecretKeyId(),
                "PUT\n/" + request.getBucketName() + "/" + request.getObjectKey());
        Request put = new Request.Builder().url(url).put(body)
                .header("x-oss-security-token", credentials.getSecurityToken())
                .header("Authorization", "OSS " + credentials.getAccessKeyId() + ":" + signature)
                .build();
        try (Response response = http.newCall(put).execute()) {
            return new OSSResult(response.code());
        }
    }

    private static String sign(String secret, String text) {
        try {
            Mac mac = Mac.getInstance("HmacSHA1");
            mac.init(new SecretKeySpec(secret.getBytes(StandardCharsets.UTF_8), "HmacSHA1"));
            return Base64.getEncoder().encodeToString(mac.doFinal(text.getBytes(StandardCharsets.UTF_8)));
        } catch (GeneralSecurityException e) {
            throw new IllegalStateException(e);
        }
    }
}
