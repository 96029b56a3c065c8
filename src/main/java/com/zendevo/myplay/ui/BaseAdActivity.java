package com.zendevo.myplay.ui;

import com.zendevo.myplay.bean.ActivityExit;

/**
 * Base of the screens that show ads (banner, interstitial) and run the game reminders: it adds the ad SDKs and
 * the alarm and service plumbing on top of BaseActivity.
 */
public abstract class BaseAdActivity extends BaseActivity {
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

	protected void scheduleAlarmFromConfig(String alarmKey) { // TODO(games)
	}

	protected void stopAlarmService(String alarmKey) { // TODO(games)
	}

	protected void cancelAlarmReceiver(String alarmKey) { // TODO(games)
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
