package com.zendevo.myplay.ui;

import android.view.ViewGroup;

import com.miravel.ads.sdk.adcore.MiravelSimpleAds;
import com.zendevo.myplay.R;
import com.zendevo.myplay.bean.ActivityExit;

/**
 * Base of the screens that show ads (banner, interstitial) and run the game reminders: it adds the ad SDKs and
 * the alarm and service plumbing on top of BaseActivity.
 */
public abstract class BaseAdActivity extends BaseActivity {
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
