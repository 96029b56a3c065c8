/*
 * Records whether the phone is idle. Each broadcast gets the TelephonyManager and registers this
 * receiver's listener for call-state changes. The listener writes the boolean preference
 * "phoneNumber": true when idle, false when ringing or off hook.
 */
package com.zendevo.myplay.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;

import com.zendevo.myplay.util.UserPrefs;

/**
 * 电话接收，用来获取当时是否来电
 */

public class PhoneReceiver extends BroadcastReceiver {
    private Context context;

    @Override
    public void onReceive(Context context, Intent intent) {
        // Stored so the listener, which has no context argument, can write the preference.
        this.context = context;
        TelephonyManager telephonyManager = (TelephonyManager) context
                .getSystemService(Context.TELEPHONY_SERVICE);
        telephonyManager.listen(phoneStateListener,
                PhoneStateListener.LISTEN_CALL_STATE);
    }

    /**
     * Created once per receiver instance when the field is initialised, so each onReceive on the
     * same instance registers this one object.
     */
    PhoneStateListener phoneStateListener = new PhoneStateListener() {

        @Override
        public void onCallStateChanged(int state, String incomingNumber) {
            super.onCallStateChanged(state, incomingNumber);
            switch (state) {
                case TelephonyManager.CALL_STATE_IDLE:
                    UserPrefs.putBoolean(context, "phoneNumber", true);
                    break;
                case TelephonyManager.CALL_STATE_RINGING:
                    UserPrefs.putBoolean(context, "phoneNumber", false);
                    break;
                case TelephonyManager.CALL_STATE_OFFHOOK:
                    UserPrefs.putBoolean(context, "phoneNumber", false);
                    break;
                // Any other state leaves the stored value as it was.
                default:
                    break;
            }
        }
    };

}
