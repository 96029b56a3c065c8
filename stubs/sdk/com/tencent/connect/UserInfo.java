// Stand-in for the QQ Connect SDK's UserInfo: answers the signed-in QQ user's profile, the fields
// the app reads ("ret", "nickname", "figureurl_qq_2"), as QQ would, on the main looper.
package com.tencent.connect;

import org.json.JSONException;
import org.json.JSONObject;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.tencent.connect.auth.QQToken;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.UiError;

public class UserInfo {

    private final QQToken token;

    public UserInfo(Context context, QQToken token) {
        this.token = token;
    }

    public void getUserInfo(final IUiListener listener) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (token == null || !token.isSessionValid()) {
                    listener.onError(new UiError(-1, "not signed in"));
                    return;
                }
                try {
                    // A made-up nickname and empty avatar, not the user's real QQ profile.
                    listener.onComplete(new JSONObject().put("ret", 0).put("nickname", "QQ " + token.getOpenId())
                            .put("figureurl_qq_2", ""));
                } catch (JSONException e) {
                    listener.onError(new UiError(-1, e.getMessage()));
                }
            }
        });
    }
}
