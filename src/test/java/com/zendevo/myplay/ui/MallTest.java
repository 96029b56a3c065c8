/*
 * Drives the points mall end to end against the BackEnd server. Each test first calls openGoods,
 * which creates a user with a score and, if asked, a real name on the server. It then logs that
 * user in, opens the hall's mall tab and follows the clicked goods row to its screen. topUp builds
 * on this: it asks for an SMS code, types the code the server last issued, exchanges, and waits
 * for the lowered score. openGoods sets hall and userId, which score() and the records test read
 * later, so it must run before them in every test.
 */
package com.zendevo.myplay.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.zendevo.myplay.AppDriver;
import com.zendevo.myplay.R;
import com.zendevo.myplay.bean.WXUserinfo;
import com.zendevo.myplay.util.UserPrefs;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;

import stub.server.BackEnd;

/** The points mall: a mobile top-up with real name and SMS code, the exchange records and their detail, refusals. */
@RunWith(RobolectricTestRunner.class)
public class MallTest {
	/**
	 * Each test instance takes the server from AppDriver when it is built. It is used to set
	 * balances and real names, read SMS codes and check user info.
	 */
	private final BackEnd backEnd = AppDriver.backEnd();
	/**
	 * Set by openGoods. The records test later hands it a result so that it opens the exchange
	 * records.
	 */
	private Activity hall;
	/**
	 * Server id of the user made by the latest openGoods call; score() reads that user's balance.
	 */
	private int userId;

	/** Logs a new user with the given score in and opens the goods on the given row of the mall tab. */
	private Activity openGoods(String name, int score, boolean real, int row) {
		userId = backEnd.addUser(name, "secret123");
		// The score goes into the last balance argument; the first two are set to zero.
		backEnd.setBalances(userId, 0, 0, score);
		if (real) {
			// The user is marked real-named only when real is true. The real-name test passes
			// false so the top-up form sends it to the real-name screen.
			backEnd.setReal(userId, "张三", "110101199003071233");
		}
		AppDriver.logIn(name, "secret123");
		hall = AppDriver.launch();
		// The shop radio button switches the hall to the mall tab, whose list holds the goods.
		hall.findViewById(R.id.rb_shop).performClick();
		ListView goods = (ListView) hall.findViewById(R.id.xlvScore);
		// For row 4, for example, the wait holds until the adapter reports six or more entries.
		AppDriver.await(() -> goods.getAdapter() != null && goods.getAdapter().getCount() > row + 1); // with the list's header and footer
		// With a null view, performItemClick passes only the position to the list's click
		// listener.
		goods.performItemClick(null, row, 0);
		// Returns the activity the click started: row 1 gives the top-up form, row 4 a web page.
		return AppDriver.follow(hall);
	}

	private static void type(Activity activity, int id, String text) {
		((EditText) activity.findViewById(id)).setText(text);
	}

	/** Asks for an SMS code for the mobile; waits until the stand-in SMS service has sent it. */
	private static void getCode(Activity detail, String mobile) {
		type(detail, R.id.etInputMobile, mobile);
		detail.findViewById(R.id.btnGetCode).performClick();
		// The selected state of the code button is what the screen sets once the request has gone
		// through, so the wait polls it rather than sleeping.
		AppDriver.await(() -> detail.findViewById(R.id.btnGetCode).isSelected());
	}

	/** A real-named user with 5000 points tops up a China Mobile number (row 1: 1000 points); returns the detail screen. */
	private Activity topUp(String name, String mobile) {
		Activity detail = openGoods(name, 5000, true, 1);
		getCode(detail, mobile);
		// lastSmsCode reads the code issued for the getCode call above, so getCode must come
		// first.
		type(detail, R.id.etInputCode, backEnd.lastSmsCode());
		detail.findViewById(R.id.btnExchange).performClick();
		// 5000 points less the 1000 of row 1 gives 4000. The wait ends only once the screen shows
		// the server's new balance.
		AppDriver.await(() -> "4000积分".equals(((TextView) detail.findViewById(R.id.tvScore)).getText().toString()));
		return detail;
	}

	private String score() {
		// The user info map holds Score as an Object, so it is cast to String.
		return (String) backEnd.userinfo(userId).get("Score");
	}

	@Test
	public void mobileTopUpExchangesAndShowsTheNewScore() {
		Activity detail = topUp("mall_topup", "13800138001");
		// follow picks up the success screen that the detail started after the exchange.
		Activity success = AppDriver.follow(detail);
		assertTrue(success instanceof ShoppingSuccessActivity);
		assertEquals("4000", score());
		// The cached user object in prefs must also hold 4000, not only the server.
		assertEquals("4000", ((WXUserinfo) UserPrefs.getObject(detail, "wxUserinfos")).getScore());
		success.findViewById(R.id.btnExchangeContinue).performClick();
		assertTrue(success.isFinishing());
	}

	@Test
	public void recordsListTheExchangeAndOpenItsDetail() {
		Activity detail = topUp("mall_records", "13800138002");
		Activity success = AppDriver.follow(detail);
		// The records button finishes the success screen with RESULT_OK. The test then passes that
		// result on by hand with receiveResult: first to the detail, which finishes, then to the
		// hall.
		success.findViewById(R.id.btnExchangeRecord).performClick();
		assertEquals(Activity.RESULT_OK, shadowOf(success).getResultCode());
		shadowOf(detail).receiveResult(new Intent(detail, ShoppingSuccessActivity.class), Activity.RESULT_OK, null);
		assertTrue(detail.isFinishing());
		// The detail's own result code is forwarded to the hall, which opens the exchange records
		// in response.
		shadowOf(hall).receiveResult(new Intent(hall, ShoppingDetailActivity.class), shadowOf(detail).getResultCode(), null);
		Activity records = AppDriver.follow(hall);
		assertTrue(records instanceof ExchangeActivity);
		ListView list = (ListView) records.findViewById(R.id.xlvData);
		// Waits for the goods title of the exchange made by topUp to appear in the records.
		AppDriver.await(() -> AppDriver.texts(records).contains("移动话费10元"));
		assertTrue(AppDriver.texts(records).contains("充值成功"));
		// Position 1 is the first record, past the list header.
		list.performItemClick(null, 1, 0);
		Activity recordDetail = AppDriver.follow(records);
		assertTrue(recordDetail instanceof ExchangeDetailActivity);
		// The record detail fills in after loading; it must show the mobile number used in topUp
		// and the 1000 points spent.
		AppDriver.await(() -> AppDriver.texts(recordDetail).contains("13800138002"));
		assertTrue(AppDriver.texts(recordDetail).contains("1000积分"));
	}

	@Test
	public void topUpAsksForRealNameBeforeTheSmsCode() {
		Activity detail = openGoods("mall_realname", 5000, false, 1);
		type(detail, R.id.etInputMobile, "13800138003");
		detail.findViewById(R.id.btnGetCode).performClick();
		// Without a real name, the code button starts the real-name screen for a result instead of
		// sending an SMS. That intent carries the flag saying the request came from the exchange.
		Intent asked = shadowOf(detail).getNextStartedActivityForResult().intent;
		assertTrue(asked.getBooleanExtra(RealnameActivity.EXTRA_FROM_EXCHANGE, false));
		// The button is not selected, so no code was requested.
		assertFalse(detail.findViewById(R.id.btnGetCode).isSelected());

		// Starting the real-name screen from the captured intent gives it the same extras.
		Activity realname = AppDriver.start(asked);
		type(realname, R.id.et_username, "张三");
		type(realname, R.id.et_idcard, "110101199003071230");
		type(realname, R.id.et_number, "13800138003");
		realname.findViewById(R.id.btn_commit).performClick();
		// a wrong check digit is refused before anything is sent (IdCardUtils' tables are blank in this tree: every number is)
		assertEquals("身份证号码不正确", ShadowToast.getTextOfLatestToast());
		// The server still reports IsReal as N.
		assertEquals("N", backEnd.userinfo(userId).get("IsReal"));

		// the real-name screen's answer once the server holds the user's real name
		backEnd.setReal(userId, "张三", "110101199003071233");
		// Once the server holds the real name, the RESULT_OK answer leaves the cached user with
		// IsReal Y, and the code request then goes through.
		shadowOf(detail).receiveResult(asked, Activity.RESULT_OK, null);
		assertEquals("Y", ((WXUserinfo) UserPrefs.getObject(detail, "wxUserinfos")).getIsReal());
		getCode(detail, "13800138003");
	}

	@Test
	public void wrongSmsCodeAndTooLowScoreAreRefusedWithTheServersMsg() {
		// 1500 points cover one 1000-point top-up, so the first refusal can come only from the
		// code.
		Activity detail = openGoods("mall_refused", 1500, true, 1);
		getCode(detail, "13800138004");
		// Picks a code that surely differs from the issued one: 111111 if the server issued
		// 000000, otherwise 000000.
		type(detail, R.id.etInputCode, "000000".equals(backEnd.lastSmsCode()) ? "111111" : "000000");
		detail.findViewById(R.id.btnExchange).performClick();
		AppDriver.await(() -> "验证码错误".equals(ShadowToast.getTextOfLatestToast()));

		// Dropping the server balance to 500 after the screen showed 1500 makes the server refuse
		// the second exchange, even with the right code.
		backEnd.setBalances(userId, 0, 0, 500);
		type(detail, R.id.etInputCode, backEnd.lastSmsCode());
		detail.findViewById(R.id.btnExchange).performClick();
		AppDriver.await(() -> "积分不足".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals("500", score());
		// After the refusal the server stays at 500 and the screen keeps its old 1500.
		assertEquals("1500积分", ((TextView) detail.findViewById(R.id.tvScore)).getText().toString());
	}

	@Test
	public void couponPagePaysThroughTheBridge() throws Exception {
		// Row 4 opens a web page rather than the top-up form.
		Activity web = openGoods("mall_coupon", 5000, false, 4);
		ShadowWebView page = shadowOf((WebView) web.findViewById(R.id.wvWeb));
		assertEquals("https://api.shop.example/coupon/4", page.getLastLoadedUrl());
		// The page exposes a JavaScript object named pay. Its methods are called by reflection
		// because its class is not referenced here.
		Object pay = page.getJavascriptInterface("pay");
		pay.getClass().getMethod("pay", String.class, String.class).invoke(pay, "order7", "100");
		// idle runs the posted work before the loaded URL is checked.
		AppDriver.idle();
		String token = UserPrefs.getString(web, "wxtoken", "");
		// pay makes the screen load a javascript: URL that calls payCallback with the saved token
		// and ends with the order id.
		assertTrue(page.getLastLoadedUrl().startsWith("javascript:payCallback('"));
		assertTrue(page.getLastLoadedUrl().contains("access_token=" + token));
		assertTrue(page.getLastLoadedUrl().endsWith("&order7')"));
		// paySuccess with 4900 writes that score into the cached user and opens the success
		// screen.
		pay.getClass().getMethod("paySuccess", int.class).invoke(pay, 4900);
		assertEquals("4900", ((WXUserinfo) UserPrefs.getObject(web, "wxUserinfos")).getScore());
		assertTrue(AppDriver.follow(web) instanceof ShoppingSuccessActivity);
	}
}
