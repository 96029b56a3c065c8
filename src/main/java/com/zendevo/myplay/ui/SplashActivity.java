/*
 * Startup screen that initializes several third-party SDKs, push notifications and analytics. It
 * creates a home-screen shortcut when no app_short_cut value is stored and runs a one-time user
 * data reset for one version code. It then opens HallSecKillInitActivity and finishes. The
 * page-change and click callbacks move a ViewPager and keep the dot for the current page disabled,
 * and onDestroy releases the drawables of the page views.
 */
package com.zendevo.myplay.ui;

import android.app.Activity;
import android.app.Notification;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;

import cn.dm.android.DMOfferWall;
import cn.waps.AppConnect;

import com.baidu.android.pushservice.internal.CustomPushNotificationBuilder;
import com.baidu.android.pushservice.internal.PushManager;
import com.zendevo.myplay.R;
import com.zendevo.myplay.adapter.ViewPagerAdapter;
import com.zendevo.myplay.util.AppConfigUtil;
import com.zendevo.myplay.util.AppUiHelper;
import com.zendevo.myplay.util.ShortcutUtil;
import com.zendevo.myplay.util.UserPrefs;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;

import y.u.w.Ywaf;
import y.u.w.os.Ywbj;

public class SplashActivity extends Activity implements ViewPager.OnPageChangeListener, View.OnClickListener {
	private ViewPager viewPager;
	private ArrayList<View> pageViews;
	private ImageView[] dots;
	private static final int[] pageIds = new int[] {};
	private ViewPagerAdapter pagerAdapter;
	private int currentPage;
	/**
	 * With its default of 0, onCreate goes straight on to HallSecKillInitActivity.
	 */
	private int startStep;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		AppConnect.getInstance(SplashActivity.this);
		com.dlnetwork.a_2.a(SplashActivity.this, "");
		Ywaf.getInstance(SplashActivity.this).init("", "", false);
		Ywbj.getInstance(SplashActivity.this).ueo();
		DMOfferWall.init(SplashActivity.this, "");
		initNotification();
		MobclickAgent.updateOnlineConfig(SplashActivity.this);
		UserPrefs.putLong(getApplicationContext(), "", 0L);
		if (TextUtils.isEmpty(UserPrefs.getString(getApplicationContext(), "app_short_cut", ""))) {
			ShortcutUtil.createShortcut(this, R.drawable.msicon, R.string.app_name);
		}
		// vCodeFlag makes this a one-time step: when the installed versionCode is 11, the user
		// data is cleared and the flag is set; a NameNotFoundException just skips the step.
		if (!UserPrefs.getBoolean(getApplicationContext(), "vCodeFlag", false)) {
			try {
				int pVersionCode = getPackageManager().getPackageInfo(getPackageName(), 0).versionCode;
				if (pVersionCode == 11) {
					AppUiHelper.clearUserData(this);
					UserPrefs.putBoolean(getApplicationContext(), "vCodeFlag", true);
				}
			} catch (PackageManager.NameNotFoundException e) {

			}

		}
		if (startStep == 0) {
			startActivity(new Intent(SplashActivity.this, HallSecKillInitActivity.class));
			finish();
		}

	}

	/**
	 * 初始化推送消息
	 */
	private void initNotification() {
		// Push work starts only when it is not already bound, using the api_key config value; the
		// builder's layout and view ids are looked up by name at run time, and the result is
		// registered as notification builder 1, auto-cancelled with vibration and sound.
		Resources res = getResources();
		String pkgName = getPackageName();

		if (!AppConfigUtil.isPushBound(getApplicationContext())) {
			PushManager.startWork(getApplicationContext(), 0, AppConfigUtil.getConfigValue(this, "api_key"));
		}
		CustomPushNotificationBuilder builder = new CustomPushNotificationBuilder(getApplicationContext(), res.getIdentifier("notification_custom_builder", "layout", pkgName), res.getIdentifier("notification_icon", "id", pkgName), res.getIdentifier("notification_title", "id", pkgName),
				res.getIdentifier("notification_text", "id", pkgName));
		builder.setNotificationFlags(Notification.FLAG_AUTO_CANCEL);
		builder.setNotificationDefaults(Notification.DEFAULT_VIBRATE | Notification.DEFAULT_SOUND);
		builder.setStatusbarIcon(getApplicationInfo().icon);
		builder.setLayoutDrawable(res.getIdentifier("simple_notification_icon", "drawable", pkgName));
		// 设置通知样式
		PushManager.setNotificationBuilder(SplashActivity.this, 1, builder);
	}

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

	/**
	 * Detaches the drawable's callback before clearing the image and the background, so the view
	 * no longer holds the drawable.
	 */
	protected void recycleImage(ImageView imgView) {
		Drawable drawable = imgView.getDrawable();
		if (drawable != null) {
			drawable.setCallback(null);
		}
		imgView.setImageDrawable(null);
		imgView.setBackgroundDrawable(null);

	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (pageViews != null) {
			// The last page view is released through its background only and must have one; every
			// earlier view is cast to ImageView and has its image and background cleared.
			for (int i = 0; i < pageViews.size(); i++) {
				if (i == pageViews.size() - 1) {
					pageViews.get(i).getBackground().setCallback(null);
					pageViews.get(i).setBackgroundDrawable(null);
				} else {
					ImageView imgView = (ImageView) pageViews.get(i);
					recycleImage(imgView);
				}
			}
			pageViews.clear();
			pageViews = null;
		}
		if (pagerAdapter != null) {
			pagerAdapter = null;
		}
		System.gc();
	}

	/**
	 * Returns false without calling the superclass, so Activity's default key handling is skipped
	 * on this screen.
	 */
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		return false;
	}

	@Override
	public void onPageScrollStateChanged(int state) {

	}

	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

	}

	@Override
	public void onPageSelected(int position) {
		updateDots(position);

	}

	@Override
	public void onClick(View v) {
		// Each clickable dot carries its page index as an Integer tag.
		int i = (Integer) v.getTag();
		setPage(i);
		updateDots(i);

	}

	private void setPage(int i) {
		if (i < 0 || i >= pageIds.length) {
			return;
		}
		viewPager.setCurrentItem(i);

	}

	private void updateDots(int i) {
		// Out-of-range indexes and the current page are ignored; otherwise the new dot is disabled
		// and the old one re-enabled, so moving from 0 to 2 disables dots[2] and enables dots[0].
		if (i < 0 || i > pageIds.length - 1 || currentPage == i) {
			return;
		}
		dots[i].setEnabled(false);
		dots[currentPage].setEnabled(true);
		currentPage = i;
	}
}
