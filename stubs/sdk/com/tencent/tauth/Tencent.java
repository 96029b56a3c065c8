// Stand-in for the QQ Connect SDK's Tencent entry: one instance per app id, holding the QQ session.
// There is no QQ app: login() signs in the account "qq1" (or the one a test sets) and answers, on
// the main looper, with the JSON QQ gives: ret, openid, access_token "qqtoken-<account>" (the token
// the back-end replacement accepts for that account) and expires_in.
package com.tencent.tauth;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.tencent.connect.auth.QQToken;

public class Tencent {

    private static final long EXPIRES_IN = 7776000;

    private static final Map<String, Tencent> instances = new HashMap<String, Tencent>();
    private static String account = "qq1";

    private QQToken token;

    /** Sets the QQ account that signs in (for tests). */
    public static void setAccount(String qqAccount) {
        account = qqAccount;
    }

    public static synchronized Tencent createInstance(String appId, Context context) {
        Tencent tencent = instances.get(appId);
        if (tencent == null) {
            tencent = new Tencent();
            instances.put(appId, tencent);
        }
        return tencent;
    }

    public boolean isSessionValid() {
        return token != null && token.isSessionValid();
    }

    public QQToken getQQToken() {
        return token;
    }

    /**
     * Always signs in and answers onComplete in this stub; the real login can end in onCancel or
     * onError.
     */
    public int login(Activity activity, String scope, final IUiListener listener) {
        final String openId = account;
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                token = new QQToken(openId, "qqtoken-" + openId, EXPIRES_IN);
                try {
                    listener.onComplete(new JSONObject().put("ret", 0).put("openid", openId)
                            .put("access_token", token.getAccessToken()).put("expires_in", String.valueOf(EXPIRES_IN)));
                } catch (JSONException e) {
                    listener.onError(new UiError(-1, e.getMessage()));
                }
            }
        });
        return 0;
    }

    public void logout(Context context) {
        token = null;
    }
}
