package com.zendevo.myplay.ui;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Intent;
import android.text.TextUtils;

import com.zendevo.myplay.receiver.AlarmReceiver;
import com.zendevo.myplay.receiver.ClickAlarmReceiver;
import com.zendevo.myplay.receiver.KillAlarmReceiver;
import com.zendevo.myplay.service.ClickService;
import com.zendevo.myplay.service.KillService;
import com.zendevo.myplay.service.ShakeService;
import com.zendevo.myplay.util.DeviceUtil;
import com.zendevo.myplay.util.UserPrefs;

import java.util.Arrays;

/**
 * Base of the screens that show ads (banner, interstitial) and run the game reminders: it adds the ad SDKs and
 * the alarm and service plumbing on top of BaseActivity.
 */
public abstract class BaseAdActivity extends BaseActivity {
	private static final String[] ALARM_KEYS = { "killalarm", "clickalarm", "shakealarm" };
	private static final Class<?>[] ALARM_RECEIVERS = { KillAlarmReceiver.class, ClickAlarmReceiver.class, AlarmReceiver.class };
	private static final Class<?>[] ALARM_SERVICES = { KillService.class, ClickService.class, ShakeService.class };
	protected boolean adShown;

	public void showChaPingDialog() { // TODO(ads)
	}

	public void dismissChaPingDialog() { // TODO(ads)
	}

	protected void initMiravelBanner() { // TODO(ads)
	}

	protected void initQqBanner() { // TODO(ads)
	}

	protected void refreshWxToken(boolean load) { // TODO(games)
	}

	/**
	 * 提醒已开启(偏好 alarmKey 非空)时，在 remainSeconds 秒后本期开始时提醒：受限机型或 minu_mode 下由服务计时，
	 * 否则由 AlarmManager 发广播
	 */
	public void scheduleAlarmAt(Long remainSeconds, String alarmKey) {
		if (TextUtils.isEmpty(UserPrefs.getString(this, alarmKey, "")))
			return;
		if (DeviceUtil.isDeviceLimited() || UserPrefs.getBoolean(this, "minu_mode", false)) {
			startService(alarmIntent(ALARM_SERVICES, alarmKey).putExtra("alarm", remainSeconds * 1000));
		} else {
			AlarmManager alarmManager = (AlarmManager) getSystemService(ALARM_SERVICE);
			alarmManager.set(AlarmManager.RTC_WAKEUP, System.currentTimeMillis() + remainSeconds * 1000, alarmBroadcast(alarmKey));
		}
	}

	/** 按本页当前倒计时(秒)设置提醒 */
	protected void scheduleAlarmFromConfig(String alarmKey) {
		scheduleAlarmAt(countdown.getMiao(), alarmKey);
	}

	protected void stopAlarmService(String alarmKey) {
		stopService(alarmIntent(ALARM_SERVICES, alarmKey));
	}

	protected void cancelAlarmReceiver(String alarmKey) {
		((AlarmManager) getSystemService(ALARM_SERVICE)).cancel(alarmBroadcast(alarmKey));
	}

	private PendingIntent alarmBroadcast(String alarmKey) {
		return PendingIntent.getBroadcast(this, 0, alarmIntent(ALARM_RECEIVERS, alarmKey), PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
	}

	/** 提醒类型 wapertype 决定通知打开的玩法 */
	private Intent alarmIntent(Class<?>[] targets, String alarmKey) {
		return new Intent(this, targets[Arrays.asList(ALARM_KEYS).indexOf(alarmKey)]).putExtra("wapertype", alarmKey);
	}

	protected void startNormalMode() { // TODO(tasks)
	}

	protected void startGiftMode() { // TODO(tasks)
	}
}
