// Stand-in for the WeChat SDK's WXAPIFactory. There is no WeChat app: a sign-in request
// (SendAuth.Req) is answered the way WeChat answers it, by starting the app's
// <package>.wxapi.WXEntryActivity with the answer, which handleIntent() then hands to onResp()
// as a SendAuth.Resp with code "wxcode-<account>", a code the back-end replacement accepts.
package com.tencent.mm.sdk.openapi;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelmsg.SendAuth;

public class WXAPIFactory {

    private static final String EXTRA_CODE = "stand_in_wxapi_auth_code";

    private static String account = "wx1";

    /** Sets the WeChat account that signs in (for tests). */
    public static void setAccount(String wxAccount) {
        account = wxAccount;
    }

    public static IWXAPI createWXAPI(Context context, String appId, boolean checkSignature) {
        return new StandInWXAPI(context);
    }

    private static class StandInWXAPI implements IWXAPI {

        private final Context context;
        private final Handler handler = new Handler(Looper.getMainLooper());

        StandInWXAPI(Context context) {
            this.context = context;
        }

        @Override
        public boolean registerApp(String appId) {
            return true;
        }

        @Override
        public boolean isWXAppInstalled() {
            // Always true here, unlike the real API when WeChat is missing.
            return true;
        }

        @Override
        public boolean sendReq(BaseReq req) {
            // Only sign-in is answered; other requests give false instead of reaching WeChat.
            if (!(req instanceof SendAuth.Req)) {
                return false;
            }
            final Intent intent = new Intent();
            intent.setClassName(context.getPackageName(), context.getPackageName() + ".wxapi.WXEntryActivity");
            intent.putExtra(EXTRA_CODE, "wxcode-" + account);
            if (!(context instanceof Activity)) {
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            }
            handler.post(new Runnable() {
                @Override
                public void run() {
                    context.startActivity(intent);
                }
            });
            return true;
        }

        @Override
        public boolean handleIntent(Intent intent, final IWXAPIEventHandler eventHandler) {
            if (intent == null || !intent.hasExtra(EXTRA_CODE)) {
                return false;
            }
            final SendAuth.Resp resp = new SendAuth.Resp();
            resp.errCode = 0;
            resp.code = intent.getStringExtra(EXTRA_CODE);
            handler.post(new Runnable() {
                @Override
                public void run() {
                    eventHandler.onResp(resp);
                }
            });
            return true;
        }
    }
}
