/*
 * Handles an alarm broadcast by passing the context and intent unchanged to
 * AppUiHelper.notifyAlarmLegacy.
 */
package com.zendevo.myplay.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.zendevo.myplay.util.AppUiHelper;

public class AlarmReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		AppUiHelper.notifyAlarmLegacy(context, intent);
	}
}
