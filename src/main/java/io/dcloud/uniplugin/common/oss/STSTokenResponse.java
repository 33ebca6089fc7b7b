/*
 * A plain bean for the three STS credential strings, with one getter and one setter per field and
 * no checks, so any field absent from the response stays null.
 */
package io.dcloud.uniplugin.common.oss;

/**
 * The STS credentials that the app's token service returns under "data"; fastjson fills them.
 */
public class STSTokenResponse {
    private String accessKeyId;
    private String accessKeySecret;
    private String securityToken;

    public String getAccessKeyId() {
        return accessKeyId;
    }

    public void setAccessKeyId(String accessKeyId) {
        this.accessKeyId = accessKeyId;
    }

    public String getAccessKeySecret() {
        return accessKeySecret;
    }

    public void setAccessKeySecret(String accessKeySecret) {
        this.accessKeySecret = accessKeySecret;
    }

    public String getSecurityToken() {
        return securityToken;
    }

    public void setSecurityToken(String securityToken) {
        this.securityToken = securityToken;
    }
}
