// Stand-in for the Weibo SDK's SsoHandler. There is no Weibo app: authorize() signs in the uid
// "1001" (or the one a test sets) and answers, on the main looper, with the Bundle Weibo gives:
// uid, access_token "wbtoken-<uid>" (the token the back-end replacement accepts for that uid) and
// expires_in. Nothing is started, so authorizeCallBack() has nothing to finish.
package com.sina.weibo.sdk.auth.sso;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.sina.weibo.sdk.auth.AuthInfo;
import com.sina.weibo.sdk.auth.WeiboAuthListener;

public class SsoHandler {

    private static String account = "1001";

    /** Sets the Weibo uid that signs in (for tests). */
    public static void setAccount(String uid) {
        account = uid;
    }

    public SsoHandler(Activity activity, AuthInfo authInfo) {
    }

    /**
     * Always succeeds here; the real sign-in can end in onCancel or onWeiboException.
     */
    public void authorize(final WeiboAuthListener listener) {
        final Bundle values = new Bundle();
        values.putString("uid", account);
        values.putString("access_token", "wbtoken-" + account);
        values.putString("expires_in", "7776000");
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                listener.onComplete(values);
            }
        });
    }

    public void authorizeCallBack(int requestCode, int resultCode, Intent data) {
    }
}
