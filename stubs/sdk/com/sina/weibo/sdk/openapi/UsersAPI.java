// Stand-in for the Weibo SDK's UsersAPI: show() answers, on the main looper, the user JSON of the
// uid asked for (id, screen_name, avatar_large), as Weibo would for a valid token.
package com.sina.weibo.sdk.openapi;

import org.json.JSONException;
import org.json.JSONObject;

import android.os.Handler;
import android.os.Looper;

import com.sina.weibo.sdk.auth.Oauth2AccessToken;
import com.sina.weibo.sdk.exception.WeiboException;
import com.sina.weibo.sdk.net.RequestListener;

public class UsersAPI {

    private final Oauth2AccessToken accessToken;

    public UsersAPI(Oauth2AccessToken accessToken) {
        this.accessToken = accessToken;
    }

    public void show(final long uid, final RequestListener listener) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (accessToken == null || !accessToken.isSessionValid()) {
                    listener.onWeiboException(new WeiboException("invalid access token"));
                    return;
                }
                try {
                    // Answers a made-up name and empty avatar, not the account's real Weibo
                    // profile.
                    listener.onComplete(new JSONObject().put("id", uid).put("screen_name", "Weibo " + uid)
                            .put("avatar_large", "").toString());
                } catch (JSONException e) {
                    listener.onWeiboException(new WeiboException(e.getMessage()));
                }
            }
        });
    }
}
