/*
 * Robolectric tests, against the stub back end, of the auto-participation screen opened from the
 * earn tab's tile, its gift-pack task list and the download task screen. Each test logs in a
 * freshly named user with a given point balance and walks the screens by clicks, dialogs and
 * followed activity starts. The helpers must be used in order: autoScreen, then giftList, then
 * packButton on the list. Every test starts and ends with no auto-participation running on the
 * back end.
 */
package com.zendevo.myplay.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.zendevo.myplay.AppDriver;
import com.zendevo.myplay.R;
import com.zendevo.myplay.util.UserPrefs;

import java.util.Arrays;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import stub.server.BackEnd;

/** Auto-participation (J19), its gift-pack tasks (J20) and the download tasks (J22), from the earn tab's auto tile. */
@RunWith(RobolectricTestRunner.class)
public class AutoGiftTest {
	/**
	 * Each test instance starts the stub back end when it is built.
	 */
	private final BackEnd backEnd = AppDriver.backEnd();
	private int userId;
	private String name;

	/** A new user with the given points, logged in; the auto-participation screen opened from the earn tab's tile. */
	private Activity autoScreen(int points) {
		// nanoTime mod 1000000 gives up to six digits, for example "auto123456", so repeated runs
		// rarely reuse a name; logIn tolerates a name already registered.
		name = "auto" + System.nanoTime() % 1000000;
		AppDriver.logIn(name, "secret123");
		userId = backEnd.userId("own", name);
		// The points go in the first balance slot, the one shown as "Point" in the server's user
		// info.
		backEnd.setBalances(userId, points, 0, 0);
		Activity hall = AppDriver.launch();
		View tile = hall.findViewById(R.id.ll_auto);
		// The tile becomes clickable only after the hall's data has loaded.
		AppDriver.await(() -> tile.isShown() && tile.isClickable());
		tile.performClick();
		Activity auto = AppDriver.follow(hall);
		// A non-empty eligibility text means the server's counts have arrived.
		AppDriver.await(() -> ((TextView) auto.findViewById(R.id.tv_eligibility)).length() > 0);
		return auto;
	}

	/** The task list, through "get more" and its first-time tip; the download and work packs shown (pref "switch"). */
	private Activity giftList(Activity auto) {
		// With "switch" true the list also shows the download and work packs.
		UserPrefs.putBoolean(auto, "switch", true);
		auto.findViewById(R.id.btn_get_more).performClick();
		AppDriver.idle();
		// Confirms the first-time tip; only then does "get more" start the list screen.
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		AppDriver.idle();
		Activity list = AppDriver.follow(auto);
		ListView packs = list.findViewById(R.id.lv_auto_gift);
		// More than three rows means the packs loaded from the server.
		AppDriver.await(() -> packs.getChildCount() > 3);
		return list;
	}

	/**
	 * Looks only at rows currently laid out, matching the button text exactly, and fails with the
	 * screen's texts when none matches.
	 */
	private static Button packButton(Activity list, String text) {
		ListView packs = list.findViewById(R.id.lv_auto_gift);
		for (int i = 0; i < packs.getChildCount(); i++) {
			Button button = packs.getChildAt(i).findViewById(R.id.btn_auto_gift);
			if (button != null && text.contentEquals(button.getText())) {
				return button;
			}
		}
		throw new AssertionError("no pack button " + text + " in " + AppDriver.texts(list));
	}

	/** A device runs one user's auto-participation at a time: none is left running before or after each test. */
	@Before
	@After
	public void freeDevice() {
		backEnd.endAgencies();
	}

	@Test
	public void autoScreenShowsTheServersCountsAndExchangesPoints() {
		Activity auto = autoScreen(5);
		// A 5-point user starts with 0 remaining and 0 used, and the point balance of 5 is shown.
		assertTrue(AppDriver.texts(auto).containsAll(Arrays.asList("剩0次", "累计使用0次", "5")));
		((EditText) auto.findViewById(R.id.et_count)).setText("2");
		auto.findViewById(R.id.btn_commit).performClick();
		AppDriver.await(() -> AppDriver.texts(auto).contains("剩2次"));
		assertEquals("3", ((TextView) auto.findViewById(R.id.tv_auto_count)).getText().toString());
		// Exchanging 2 of 5 points leaves 3 both on screen and on the server, with 2 runs
		// remaining.
		assertEquals("3", backEnd.userinfo(userId).get("Point"));
	}

	@Test
	public void exchangeOfMorePointsThanTheUserHasIsRefused() {
		Activity auto = autoScreen(1);
		((EditText) auto.findViewById(R.id.et_count)).setText("3");
		auto.findViewById(R.id.btn_commit).performClick();
		AppDriver.idle();
		// Asking for 3 with 1 point shows the shortage dialog, and nothing changes on the server
		// or on screen.
		assertEquals("次数不足，请获得更多次数", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
		assertEquals("1", backEnd.userinfo(userId).get("Point"));
		assertTrue(AppDriver.texts(auto).contains("剩0次"));
	}

	@Test
	public void taskListSignsInOnceADayAndOpensAFinishedPack() {
		Activity auto = autoScreen(0);
		backEnd.addTask(userId, "gdt", "应用A", 10);
		backEnd.addTask(userId, "gdt", "应用B", 10);
		Activity list = giftList(auto);
		List<String> texts = AppDriver.texts(list);
		// Two finished tasks against a sign-in progress of 0 of 3 days.
		assertTrue(texts.toString(), texts.containsAll(Arrays.asList("连续签到3天 (0/3)", "完成1个合作任务", "下载并打开2个应用")));
		Button sign = packButton(list, "签到");
		sign.performClick();
		AppDriver.await(() -> "已签到".contentEquals(sign.getText()));
		// After signing in, the button is relabelled and no longer clickable.
		assertFalse(sign.isClickable());
		// the next visit still shows the day's sign-in, with nothing left to tap
		Activity again = AppDriver.start(list.getIntent());
		AppDriver.await(() -> AppDriver.texts(again).contains("已签到"));
		assertFalse(packButton(again, "已签到").isClickable());
		// The day's sign-in now counts as 1 of 3.
		assertTrue(AppDriver.texts(again).contains("连续签到3天 (1/3)"));

		packButton(again, "打开礼包").performClick();
		AppDriver.idle();
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		// Confirming the pack finishes the list, and the activity it started is opened next.
		AppDriver.await(again::isFinishing);
		Activity opened = AppDriver.follow(again);
		// The opened pack screen shows 5 remaining runs.
		AppDriver.await(() -> AppDriver.texts(opened).contains("剩5次"));
		assertTrue(opened instanceof AutoGiftActivity);
	}

	@Test
	public void downloadTaskScreenListsTheUsersTasks() {
		Activity auto = autoScreen(0);
		backEnd.addTask(userId, "gdt", "应用A", 10);
		Activity list = giftList(auto);
		packButton(list, "下载").performClick();
		Activity download = AppDriver.follow(list);
		// The other-apps tab triggers loading the user's tasks.
		download.findViewById(R.id.rl_other).performClick();
		AppDriver.await(() -> AppDriver.texts(download).contains("应用A"));
		// The hint is hidden once the list has tasks.
		assertFalse(download.findViewById(R.id.tv_app_hint).isShown());

		// the download pack's row, recycled for the waiting work pack, keeps no action of the download
		ListView packs = list.findViewById(R.id.lv_auto_gift);
		// Climbs from the download button to its row, the direct child of the list.
		View row = packButton(list, "下载");
		while (row.getParent() != packs) {
			row = (View) row.getParent();
		}
		// Header rows are subtracted, because positions in the wrapped adapter do not include
		// them.
		int waiting = packs.getPositionForView(packButton(list, "等待")) - packs.getHeaderViewsCount();
		View recycled = ((HeaderViewListAdapter) packs.getAdapter()).getWrappedAdapter().getView(waiting, row, packs);
		Button button = recycled.findViewById(R.id.btn_auto_gift);
		assertEquals("等待", button.getText().toString());
		// performClick returns false when the view has no click listener, so the recycled row kept
		// none from the download row.
		assertFalse(button.performClick());
	}

	@Test
	public void downloadTasksLoadMoreAfterARefusedPageAsksForThatPageAgain() {
		Activity list = giftList(autoScreen(0));
		packButton(list, "下载").performClick();
		Activity download = AppDriver.follow(list);
		// The twelve tasks are added after the screen opens but before the tab click, so the first
		// page is loaded with them.
		for (int i = 1; i <= 12; i++) {
			backEnd.addTask(userId, "gdt", "应用" + i, 10);
		}
		download.findViewById(R.id.rl_other).performClick();
		ListView apps = download.findViewById(R.id.lv_app_download);
		AppDriver.await(() -> apps.getAdapter().getCount() == 12); // a full page of 10, with the list's header and footer
		// Position 11 is the footer, the last of 12 adapter rows; its first child is the load-more
		// control.
		View footer = ((ViewGroup) apps.getAdapter().getView(11, null, apps)).getChildAt(0);
		// With expired tokens, the server refuses the next page.
		backEnd.expireTokens();
		footer.performClick();
		AppDriver.await(() -> "登录信息过期, 请重新登录".equals(ShadowToast.getTextOfLatestToast()));
		AppDriver.logIn(name, "secret123");
		// After logging in again, the same footer asks for the second page again; 10 + 2 task rows
		// plus header and footer make 14.
		footer.performClick();
		AppDriver.await(() -> apps.getAdapter().getCount() == 14);
	}
}
