package com.zendevo.myplay.ui;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Intent;
import android.text.TextUtils;
import android.view.ViewGroup;

import com.miravel.ads.sdk.adcore.MiravelSimpleAds;
import com.zendevo.myplay.R;
import com.zendevo.myplay.bean.ActivityExit;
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
	/**
	 * The three arrays are parallel. A key's index picks its receiver and its service, so a new
	 * game needs an entry at the same position in all three.
	 */
	private static final String[] ALARM_KEYS = { "killalarm", "clickalarm", "shakealarm" };
	private static final Class<?>[] ALARM_RECEIVERS = { KillAlarmReceiver.class, ClickAlarmReceiver.class, AlarmReceiver.class };
	private static final Class<?>[] ALARM_SERVICES = { KillService.class, ClickService.class, ShakeService.class };
	// the Miravel ad slots
	private static final String MIRAVEL_BANNER_ID = "YOUR_MIRAVEL_BANNER_ID";
	private static final String MIRAVEL_INTERSTITIAL_ID = "YOUR_MIRAVEL_INTERSTITIAL_ID";
	protected boolean adShown;

	/**
	 * The interstitial (插屏): a Miravel interstitial that floats over this screen once loaded and closes with its
	 * close button.
	 */
	public void showChaPingDialog() {
		MiravelSimpleAds.initSimpleInterstitial(this, MIRAVEL_INTERSTITIAL_ID, false);
	}

	public void dismissChaPingDialog() {
		MiravelSimpleAds.closeInterstitial(this);
	}

	/**
	 * The Miravel banner, in the screen's bottom ad bar AdLinearLayout.
	 */
	protected void initMiravelBanner() {
		MiravelSimpleAds.initSimpleBanner((ViewGroup) findViewById(R.id.AdLinearLayout), this, MIRAVEL_BANNER_ID, false);
	}

	/**
	 * The QQ (GDT) banner: its SDK can't be had and a stand-in of it would show nothing, so nothing is added.
	 */
	protected void initQqBanner() {
	}

	/** 登录信息过期: 重新登录取得新token, 返回后页面重新加载 */
	protected void refreshWxToken(boolean splash) {
		goToLogin(splash);
	}

	/**
	 * 提醒已开启(偏好 alarmKey 非空)时，在 remainSeconds 秒后本期开始时提醒：受限机型或 minu_mode 下由服务计时，
	 * 否则由 AlarmManager 发广播
	 */
	public void scheduleAlarmAt(Long remainSeconds, String alarmKey) {
		// Does nothing for a game whose reminder is off. Callers can therefore call this for every
		// round without checking first.
		if (TextUtils.isEmpty(UserPrefs.getString(this, alarmKey, "")))
			return;
		// Must test the same conditions as switchAlarm's cancel path, so the reminder is stopped
		// the same way it was started.
		if (DeviceUtil.isMiui() || UserPrefs.getBoolean(this, "minu_mode", false)) {
			// The service gets the delay in milliseconds in "alarm": 90 seconds becomes 90000. A
			// null remainSeconds throws NullPointerException on unboxing.
			startService(alarmIntent(ALARM_SERVICES, alarmKey).putExtra("alarm", remainSeconds * 1000));
		} else {
			AlarmManager alarmManager = (AlarmManager) getSystemService(ALARM_SERVICE);
			// Wall-clock alarm that wakes the device at now + remainSeconds × 1000 ms.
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
		// Every game uses request code 0, but the target class differs, so each game gets its own
		// PendingIntent. Setting it again replaces that game's pending alarm, and cancel finds it
		// by rebuilding the same intent.
		return PendingIntent.getBroadcast(this, 0, alarmIntent(ALARM_RECEIVERS, alarmKey), PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
	}

	/** 提醒类型 wapertype 决定通知打开的玩法 */
	private Intent alarmIntent(Class<?>[] targets, String alarmKey) {
		// An alarmKey missing from ALARM_KEYS gives index -1 and an
		// ArrayIndexOutOfBoundsException.
		return new Intent(this, targets[Arrays.asList(ALARM_KEYS).indexOf(alarmKey)]).putExtra("wapertype", alarmKey);
	}

	/** After a gift pack opened on a Xiaomi device or in Xiaomi mode: back to the hall, whose games show the auto-participation. */
	protected void startNormalMode() {
		openActivityWithExit(HallSecKillInitActivity.class, ActivityExit.DisFinishAndClearTop);
	}

	/** After a gift pack opened: back to the auto-participation screen, which shows the new counts. */
	protected void startGiftMode() {
		openActivityWithExit(AutoGiftActivity.class, ActivityExit.DisFinishAndClearTop);
	}
}
