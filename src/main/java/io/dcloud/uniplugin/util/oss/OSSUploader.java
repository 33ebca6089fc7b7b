/*
 * Uploads objects to an Alibaba Cloud OSS bucket, using temporary STS credentials supplied once at
 * construction. Each upload calls putObject on the calling thread and reports the outcome through
 * OSSUploadCallback. The file-path variant reports the object name on success. The byte-array
 * variant reports a URL built from the bucket and endpoint.
 */
package io.dcloud.uniplugin.util.oss;

import android.content.Context;

import com.alibaba.sdk.android.oss.OSS;
import com.alibaba.sdk.android.oss.OSSClient;
import com.alibaba.sdk.android.oss.common.auth.OSSStsTokenCredentialProvider;
import com.alibaba.sdk.android.oss.model.OSSResult;
import com.alibaba.sdk.android.oss.model.PutObjectRequest;

import java.io.File;

public class OSSUploader {
    private OSS oss;
    private String bucketName;
    private String endpoint;

    public OSSUploader(Context context, String endpoint, String bucketName,
                       String accessKeyId, String accessKeySecret, String securityToken) {
        this.bucketName = bucketName;
        this.endpoint = endpoint;

        // STS 认证
        OSSStsTokenCredentialProvider credentialProvider =
                new OSSStsTokenCredentialProvider(accessKeyId, accessKeySecret, securityToken);

        // 初始化 OSSClient
        this.oss = new OSSClient(context, endpoint, credentialProvider);
    }

    public void uploadFile(String objectName, String filePath, OSSUploadCallback callback) {
        File file = new File(filePath);
        // A missing file fails through the callback before any request is sent.
        if (!file.exists()) {
            callback.onFailure("File does not exist: " + filePath);
            return;
        }

        PutObjectRequest putObjectRequest = new PutObjectRequest(bucketName, objectName, filePath);
        try {
            OSSResult result = oss.putObject(putObjectRequest);
            // Only status 200 counts as success. Any other code is passed to onFailure in its
            // message.
            if (result.getStatusCode() == 200) {
                callback.onSuccess(objectName); // 成功
            } else {
                callback.onFailure("Upload failed with status code: " + result.getStatusCode());
            }
        } catch (Exception e) {
            e.printStackTrace();
            callback.onFailure("Upload exception: " + e.getMessage());
        }
    }

    public void uploadFile(String objectName, byte[] data, OSSUploadCallback callback) {
        PutObjectRequest putObjectRequest = new PutObjectRequest(bucketName, objectName, data);
        try {
            OSSResult result = oss.putObject(putObjectRequest);
            if (result.getStatusCode() == 200) {
                // Builds the URL as https, then bucket, a dot, the endpoint, a slash and the
                // object name. An endpoint that already includes a scheme would be inserted
                // unchanged.
                String fileUrl = "https://" + bucketName + "." + endpoint + "/" + objectName;
                callback.onSuccess(fileUrl); // 成功
            } else {
                callback.onFailure("Upload failed with status code: " + result.getStatusCode());
            }
        } catch (Exception e) {
            e.printStackTrace();
            callback.onFailure("Upload exception: " + e.getMessage());
        }
    }

    public interface OSSUploadCallback {
        void onSuccess(String response); // 回传上传的文件Key或URL
        void onFailure(String errorMessage); // 回传错误信息
    }
}
