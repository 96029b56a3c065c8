// Stand-in for the Umeng social SDK's WeChat handler (friends, or the moments circle).
package com.umeng.socialize.weixin.controller;

import android.app.Activity;

import com.umeng.socialize.sso.UMSsoHandler;

public class UMWXHandler extends UMSsoHandler {

    public UMWXHandler(Activity activity, String appId, String appSecret) {
        super(3);
    }

    /**
     * Ignored in this stub; the real call makes the handler share to the moments circle.
     */
    public void setToCircle(boolean toCircle) {
    }
}
