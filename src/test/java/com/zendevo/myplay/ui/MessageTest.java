/*
 * Exercises the message screen against BackEnd. The helpers list, row and click wait for a
 * ListView to hold the server's messages, lay it out at a fixed size so rows exist as child views,
 * then find a row by its title. The tests cover the unread mark that goes once a row is read and
 * stays gone on a new screen, and a gift that can be claimed only once. They also cover a late
 * public page landing in its own list after a tab switch, and loading that ends on an error or
 * empty reply.
 */
package com.zendevo.myplay.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import com.zendevo.myplay.AppDriver;
import com.zendevo.myplay.R;
import com.zendevo.myplay.view.CustomProgressDialog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import stub.server.BackEnd;

@RunWith(RobolectricTestRunner.class)
public class MessageTest {
	@Test
	public void hallMessageButtonListsBothTabsAndReadRowsLoseTheirMark() {
		AppDriver.backEnd();
		AppDriver.logIn("msgreader", "secret1");
		Activity hall = AppDriver.launch();
		// The hall's invite button opens the message screen.
		hall.findViewById(R.id.btn_invite).performClick();
		Activity messages = AppDriver.follow(hall);
		ListView publicList = list(messages, R.id.lv_public);

		// iv_circle is the unread mark: visible before the row is clicked, gone after.
		assertEquals(View.VISIBLE, row(publicList, "系统公告").findViewById(R.id.iv_circle).getVisibility());
		click(publicList, "系统公告");
		assertEquals(View.GONE, row(publicList, "系统公告").findViewById(R.id.iv_circle).getVisibility());
		assertEquals(View.VISIBLE, row(publicList, "玩法介绍").findViewById(R.id.iv_circle).getVisibility());
		click(publicList, "玩法介绍");
		Activity page = AppDriver.follow(messages);
		// The play-introduction row opens a web help page instead of only marking itself read.
		assertTrue(page instanceof WaperHelpActivity);
		assertEquals("http://m.example/client/news.html", shadowOf((WebView) page.findViewById(R.id.webview)).getLastLoadedUrl());

		// read state is kept in message.db: a new screen shows the read rows without their mark
		Activity again = AppDriver.start(new Intent(RuntimeEnvironment.getApplication(), MessageActivity.class));
		assertEquals(View.GONE, row(list(again, R.id.lv_public), "系统公告").findViewById(R.id.iv_circle).getVisibility());
		// rl_own switches to the own tab, whose messages sit in a separate ListView.
		again.findViewById(R.id.rl_own).performClick();
		ListView ownList = list(again, R.id.lv_own);
		// The gift row's status button offers to claim, and the welcome row is still unread.
		assertEquals("领取", ((TextView) row(ownList, "新手礼包").findViewById(R.id.btn_status)).getText().toString());
		assertEquals(View.VISIBLE, row(ownList, "欢迎加入").findViewById(R.id.iv_circle).getVisibility());
	}

	@Test
	public void giftIsClaimedOnceAndRefusedTheSecondTime() {
		BackEnd backEnd = AppDriver.backEnd();
		AppDriver.logIn("msgclaimer", "secret1");
		int userId = backEnd.userId("own", "msgclaimer");
		// Power before any claim, the base for the plus-10 checks below.
		int power = Integer.parseInt((String) backEnd.userinfo(userId).get("Power"));
		View first = row(ownList(), "新手礼包");
		// Two separate message screens each provide a gift row, so the second claim comes from a
		// screen that never saw the first claim's result.
		View second = row(ownList(), "新手礼包");

		claim(first);
		assertEquals("领取成功", ShadowToast.getTextOfLatestToast());
		// A successful claim adds 10 to Power. The refused second claim leaves it at that value.
		assertEquals(String.valueOf(power + 10), backEnd.userinfo(userId).get("Power"));
		claim(second);
		assertEquals("领取失败", ShadowToast.getTextOfLatestToast());
		assertEquals(String.valueOf(power + 10), backEnd.userinfo(userId).get("Power"));
	}

	@Test
	public void aPublicPageThatArrivesAfterTheTabSwitchStaysInThePublicList() {
		AppDriver.backEnd();
		AppDriver.logIn("msgswitcher", "secret1");
		MessageActivity messages = (MessageActivity) AppDriver.start(new Intent(RuntimeEnvironment.getApplication(), MessageActivity.class));
		list(messages, R.id.lv_public);
		messages.findViewById(R.id.rl_own).performClick();
		list(messages, R.id.lv_own);
		messages.findViewById(R.id.rl_public).performClick();
		// The public page is requested while the public tab shows, and the tab is switched to own
		// before idle lets the reply arrive. The reply must go to the list it was asked for, not
		// to the tab showing when it lands.
		messages.loadPage(1);
		messages.findViewById(R.id.rl_own).performClick();
		AppDriver.idle();
		// the own page stays in the own list: the late public page went to the public one
		row(list(messages, R.id.lv_own), "欢迎加入");
	}

	@Test
	public void messageListEndsItsLoadingOnAnEmptyOrUnknownErrorReply() {
		BackEnd backEnd = AppDriver.backEnd();
		try {
			// The server answers the gift message request with this body: first an error object
			// the screen does not know.
			backEnd.reply("wl.gift.message", "{\"error\":\"server_busy\"}");
			ShadowToast.reset();
			AppDriver.start(new Intent(RuntimeEnvironment.getApplication(), MessageActivity.class));
			// The progress dialog is null once loading ends, so this wait shows the unknown error
			// does not leave it showing.
			AppDriver.await(() -> CustomProgressDialog.getProCustomProgressDialog() == null);
			backEnd.reply("wl.gift.message", "");
			AppDriver.start(new Intent(RuntimeEnvironment.getApplication(), MessageActivity.class));
			// An empty body ends in the server-error toast.
			AppDriver.await(() -> "服务器异常".equals(ShadowToast.getTextOfLatestToast()));
		} finally {
			// The canned reply is set back with null and any dialog left is hidden, so later tests
			// get the usual server answers.
			backEnd.reply("wl.gift.message", null);
			CustomProgressDialog.hideProgressDialog();
		}
	}

	/**
	 * Each call opens a new message screen and switches it to the own tab.
	 */
	private static ListView ownList() {
		Activity messages = AppDriver.start(new Intent(RuntimeEnvironment.getApplication(), MessageActivity.class));
		messages.findViewById(R.id.rl_own).performClick();
		return list(messages, R.id.lv_own);
	}

	private static void claim(View giftRow) {
		// Clearing the toast first means the wait below sees only this claim's toast.
		ShadowToast.reset();
		giftRow.findViewById(R.id.btn_status).performClick();
		AppDriver.await(() -> ShadowToast.getTextOfLatestToast() != null);
	}

	/** The list, once the server's messages (two or more) are shown in it. */
	private static ListView list(Activity activity, int id) {
		ListView list = (ListView) activity.findViewById(id);
		// Counts only data rows, the adapter count less headers and footers, and needs at least
		// two.
		AppDriver.await(() -> list.getAdapter().getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount() >= 2);
		return list;
	}

	private static void click(ListView list, String title) {
		View row = row(list, title);
		// getPositionForView gives the adapter position, headers included, which performItemClick
		// expects.
		list.performItemClick(row, list.getPositionForView(row), 0);
		AppDriver.idle();
	}

	private static View row(ListView list, String title) {
		// A ListView makes child views only on layout. Measuring and laying it out at 480 by 800
		// turns the visible rows into children; rows below that height are not found.
		list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
		list.layout(0, 0, 480, 800);
		for (int i = 0; i < list.getChildCount(); i++) {
			TextView text = (TextView) list.getChildAt(i).findViewById(R.id.tv_msg_title);
			if (text != null && title.contentEquals(text.getText())) {
				return list.getChildAt(i);
			}
		}
		// The error names the title that no laid-out row carries.
		throw new AssertionError("no row " + title);
	}
}
