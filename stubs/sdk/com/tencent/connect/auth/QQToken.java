// Stand-in for the QQ Connect SDK's QQToken: the signed-in QQ user's open id and access token.
package com.tencent.connect.auth;

public class QQToken {

    private final String openId;
    private final String accessToken;
    private final long expiresAt;

    public QQToken(String openId, String accessToken, long expiresInSeconds) {
        this.openId = openId;
        this.accessToken = accessToken;
        this.expiresAt = System.currentTimeMillis() + expiresInSeconds * 1000;
    }

    public String getOpenId() {
        return openId;
    }

    public String getAccessToken() {
        return accessToken;
    }

    public boolean isSessionValid() {
        return accessToken != null && System.currentTimeMillis() < expiresAt;
    }
}
