/*
 * Robolectric tests of the app's ads against the stub ad server in stub.server.Ads. They cover the
 * hall's interstitial, gated by the chaPingFlag preference and the adsJoinCount counter, and a
 * game-screen banner for adType 2 whose click opens the landing page and records a click track.
 * They also check that an ad web view leaves the back key to the screen, that a pending ad app is
 * tracked on install after an unrelated install, and that the hall stays usable when the server
 * refuses an ad.
 */
package com.zendevo.myplay.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;

import com.miravel.ads.sdk.act.MVLandingPage;
import com.miravel.ads.sdk.adcore.MvInterstitialAd;
import com.miravel.ads.sdk.model.InstanceModel;
import com.miravel.ads.sdk.model.MVModel;
import com.miravel.ads.sdk.model.SystemReceiver;
import com.miravel.ads.sdk.view.AdImageView;
import com.miravel.ads.sdk.view.AdWebView;
import com.miravel.ads.sdk.vo.CommonAdVO;
import com.miravel.ads.sdk.vo.InstallAppVO;
import com.zendevo.myplay.AppDriver;
import com.zendevo.myplay.R;
import com.zendevo.myplay.util.UserPrefs;

import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import stub.server.Ads;

@RunWith(RobolectricTestRunner.class)
public class AdsTest {
	private final Context app = RuntimeEnvironment.getApplication();

	/**
	 * First direct child of the given type, or null. It does not search deeper than one level.
	 */
	private static View child(ViewGroup group, Class<? extends View> type) {
		for (int i = 0; i < group.getChildCount(); i++) {
			if (type.isInstance(group.getChildAt(i))) {
				return group.getChildAt(i);
			}
		}
		return null;
	}

	@Test
	public void hallInterstitialShowsUnlessFlaggedAndClosesWithItsButton() {
		AppDriver.backEnd();
		UserPrefs.putInt(app, "adsJoinCount", 5);
		UserPrefs.putBoolean(app, "chaPingFlag", true);
		AppDriver.launch();
		// With the flag set, the launch leaves the counter at 5 and no interstitial is attached.
		assertEquals(5, UserPrefs.getInt(app, "adsJoinCount", 0));
		MvInterstitialAd shown = InstanceModel.getInstance().getInterstitialInstance();
		assertTrue(shown == null || shown.getParent() == null);

		UserPrefs.putBoolean(app, "chaPingFlag", false);
		Activity hall = AppDriver.launch();
		// With the flag cleared, the same launch resets the counter to 0 and shows the ad.
		assertEquals(0, UserPrefs.getInt(app, "adsJoinCount", -1));
		MvInterstitialAd ad = InstanceModel.getInstance().getInterstitialInstance();
		// The interstitial attaches only after its content loads from the stub server.
		AppDriver.await(() -> ad.getParent() != null);
		ImageView image = (ImageView) child(ad, AdImageView.class);
		assertNotNull(image.getDrawable());
		// The close control is the interstitial's ImageButton child; clicking it detaches the ad
		// while the hall stays open.
		child(ad, ImageButton.class).performClick();
		assertNull(ad.getParent());
		assertFalse(hall.isFinishing());
	}

	@Test
	public void gameScreenLoadsMiravelBannerForAdType2AndItsClickOpensTheLandingPage() {
		AppDriver.backEnd();
		// Both preferences are set before the screen starts, so its banner setup reads them.
		UserPrefs.putString(app, "wps", "Y");
		UserPrefs.putInt(app, "adType", 2);
		Activity game = AppDriver.start(new Intent(app, FirstKillActivity.class));
		ViewGroup bar = (ViewGroup) game.findViewById(R.id.AdLinearLayout);
		// The ad bar holds a single child, the banner container, which fills asynchronously.
		assertEquals(1, bar.getChildCount());
		ViewGroup banner = (ViewGroup) bar.getChildAt(0);
		AppDriver.await(() -> banner.getChildCount() > 0);
		ImageView image = (ImageView) banner.getChildAt(0);
		assertNotNull(image.getDrawable());

		// The track count before the click, so only tracks caused by this click are checked.
		int tracks = Ads.tracks().size();
		image.performClick();
		Intent landing = shadowOf(game).getNextStartedActivity();
		assertEquals(MVLandingPage.class.getName(), landing.getComponent().getClassName());
		// The landing URL carries the banner id with zero x and y coordinates, from a click made
		// without a touch.
		assertEquals("http://ads.example/land/YOUR_MIRAVEL_BANNER_ID?x=0&y=0", landing.getStringExtra("click"));
		AppDriver.await(() -> Ads.tracks().size() > tracks);
		// The first track recorded after the click must be the click event for this banner.
		Map<String, String> track = Ads.tracks().get(tracks);
		assertEquals("CLICK_AD", track.get("type"));
		assertTrue(track.get("event").startsWith("banner-YOUR_MIRAVEL_BANNER_ID-"));
	}

	@Test
	public void backKeyOnAnAdWebViewIsLeftToTheScreen() {
		AdWebView web = new AdWebView(AppDriver.start(new Intent(app, FirstKillActivity.class)));
		// Returning false leaves the back key for the activity to handle.
		assertFalse(web.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
	}

	@Test
	public void aPendingAdAppInstallIsTrackedAfterAnUnrelatedInstall() {
		AppDriver.backEnd();
		// as the SDK's download task leaves an ad app it hands to the installer
		InstallAppVO pending = new InstallAppVO();
		pending.packageName = "com.example.adapp";
		pending.vo = new CommonAdVO();
		pending.vo.clickEventId = "install-adapp";
		SystemReceiver receiver = MVModel.getInstance().getSystemReceiver();
		// Registers the pending install with the SDK's system receiver, which is then registered
		// for package-added broadcasts with the package data scheme.
		receiver.regApps(pending);
		IntentFilter filter = new IntentFilter(Intent.ACTION_PACKAGE_ADDED);
		filter.addDataScheme("package");
		app.registerReceiver(receiver, filter);

		// An unrelated install comes first, to show it does not consume or drop the pending entry.
		app.sendBroadcast(new Intent(Intent.ACTION_PACKAGE_ADDED, Uri.parse("package:com.example.other")));
		AppDriver.idle();
		app.sendBroadcast(new Intent(Intent.ACTION_PACKAGE_ADDED, Uri.parse("package:com.example.adapp")));
		// The ad app's install must be tracked as INSTALL_APP, carrying the click event id of the
		// pending entry.
		AppDriver.await(() -> Ads.tracks().stream().anyMatch(t -> "INSTALL_APP".equals(t.get("type")) && "install-adapp".equals(t.get("event"))));
	}

	@Test
	public void refusedInterstitialLeavesTheHallUsable() {
		AppDriver.backEnd();
		// The stub server refuses to fill ads until the finally block restores it, because the
		// setting is static and would leak into later tests.
		Ads.setFill(false);
		try {
			UserPrefs.putInt(app, "adsJoinCount", 5);
			Activity hall = AppDriver.launch();
			// Waits for the SDK's failure log line, the sign that the refused request has
			// completed.
			AppDriver.await(() -> ShadowLog.getLogsForTag("MiravelSDK").stream().anyMatch(l -> l.msg.startsWith("获取广告失败")));
			assertNull(InstanceModel.getInstance().getInterstitialInstance().getParent());
			hall.findViewById(R.id.rb_shop).performClick();
			AppDriver.idle();
			// The shop tab must still switch the pager to page 2 after the failed ad.
			assertEquals(2, ((ViewPager) hall.findViewById(R.id.viewpager)).getCurrentItem());
		} finally {
			Ads.setFill(true);
		}
	}
}
