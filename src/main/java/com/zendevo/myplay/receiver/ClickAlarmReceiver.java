/*
 * Adds no behaviour: onReceive only calls AlarmReceiver's handling, so these broadcasts are
 * handled the same way.
 */
package com.zendevo.myplay.receiver;

import android.content.Context;
import android.content.Intent;

/**
 * 点击提醒的闹钟广播，交给AlarmReceiver处理
 * 
 */
public class ClickAlarmReceiver extends AlarmReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		super.onReceive(context, intent);
	}
}
