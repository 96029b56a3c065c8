/*
 * Runs cash withdrawal flows against the stub back end. meTab creates a real-named user with
 * 100.00 yuan and opens the hall's me tab, setting the hall and userId fields the helpers use, so
 * each test calls it first. drawMoney follows the 提款 button, bindCard fills the bank form to reach
 * the withdrawal screen, and withdraw submits an amount and password and waits for the server's
 * exact message in a dialog. Tests check balances both on screen and in the back end's userinfo,
 * and the money records and joined rounds reached from the same tab.
 */
package com.zendevo.myplay.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.zendevo.myplay.AppDriver;
import com.zendevo.myplay.R;
import com.zendevo.myplay.api.ApiClient;
import com.zendevo.myplay.bean.Detail;
import com.zendevo.myplay.util.UserPrefs;

import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.List;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import stub.server.BackEnd;

/** Cash withdrawal from the me tab (real name, bank card, trade password), the money records and the joined rounds. */
@RunWith(RobolectricTestRunner.class)
public class WithdrawTest {
	/**
	 * The back end is shared by all tests; each test keeps its data apart by creating a user with
	 * its own name.
	 */
	private final BackEnd backEnd = AppDriver.backEnd();
	/**
	 * Set by meTab; drawMoney and the tests dereference it, so meTab must run first.
	 */
	private Activity hall;
	private int userId;

	/** A new real-named user with 100.00 yuan, logged in, on the hall's me tab. */
	private void meTab(String name) {
		userId = backEnd.addUser(name, "secret123");
		backEnd.setReal(userId, "张三", "110101199003071233");
		backEnd.credit(userId, "100.00", "中奖奖金");
		AppDriver.logIn(name, "secret123");
		hall = AppDriver.launch();
		hall.findViewById(R.id.rb_user_center).performClick();
		AppDriver.idle();
	}

	/** Taps 提款 on the me tab; returns the screen that its checks open. */
	private Activity drawMoney() {
		// Follows whichever screen the button starts: the bank form before a card is bound and the
		// account list after.
		hall.findViewById(R.id.btn_draw_money).performClick();
		AppDriver.await(() -> shadowOf(hall).peekNextStartedActivity() != null);
		return AppDriver.follow(hall);
	}

	/** Binds a card and sets the trade password 654321; returns the withdrawal screen that follows. */
	private static Activity bindCard(Activity bank) {
		type(bank, R.id.et_bankname, "招商银行");
		type(bank, R.id.et_bankcard, "6225880212345678");
		type(bank, R.id.tv_province, "广东");
		type(bank, R.id.tv_city, "深圳");
		// 654321 is the trade password the withdraw calls pass as the right one.
		type(bank, R.id.et_draw_pass, "654321");
		bank.findViewById(R.id.btn_commit).performClick();
		// The bank screen finishes once binding is accepted; follow then picks up the withdrawal
		// screen it started.
		AppDriver.await(bank::isFinishing);
		return AppDriver.follow(bank);
	}

	private static void withdraw(Activity draw, String amount, String password, String answer) {
		type(draw, R.id.et_draw_money, amount);
		type(draw, R.id.et_draw_pass, password);
		draw.findViewById(R.id.btn_commit).performClick();
		// Passes only on a dialog that is showing with exactly the given message.
		AppDriver.await(() -> {
			AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
			return dialog != null && dialog.isShowing() && answer.equals(shadowOf(dialog).getMessage().toString());
		});
		// Dismissing the dialog means a later withdraw call cannot pass on this same dialog.
		ShadowAlertDialog.getLatestAlertDialog().dismiss();
	}

	private static void type(Activity activity, int id, String text) {
		((EditText) activity.findViewById(id)).setText(text);
	}

	@Test
	public void bindsACardWithdrawsAndSeesTheRecord() {
		meTab("wd_chain");
		Activity bank = drawMoney();
		assertTrue(bank instanceof RealBankcardActivity);
		assertTrue(AppDriver.texts(bank).contains("持卡人：张三"));
		Activity draw = bindCard(bank);
		assertTrue(AppDriver.texts(draw).contains("您可提金额为：100.00元"));
		withdraw(draw, "30", "654321", "提现申请已提交, 30.00元将转入招商银行尾号5678的账户");
		// 30 out of 100.00 leaves 70, shown as 70.0 on screen and stored as 70.00 by the server.
		assertEquals("可提款金额：70.0元", ((TextView) draw.findViewById(R.id.tv_money)).getText().toString());
		assertEquals("70.00", backEnd.userinfo(userId).get("AvailableMoney"));

		hall.findViewById(R.id.tv_extra).performClick();
		Activity asset = AppDriver.follow(hall);
		AppDriver.await(() -> AppDriver.texts(asset).contains("-30.00"));
		List<String> texts = AppDriver.texts(asset);
		// The asset screen shows the -30.00 withdrawal, the +100.00 credit made by meTab and a
		// balance of 70.0.
		assertTrue(texts.toString(), texts.contains("余额：70.0元") && texts.contains("提现到招商银行尾号5678") && texts.contains("+100.00"));
	}

	@Test
	public void overBalanceAndWrongTradePasswordAreRefusedWithTheServersMsg() {
		meTab("wd_refused");
		// The first drawMoney binds a card; the second, with a card bound, opens the account list
		// instead.
		bindCard(drawMoney());
		Activity accounts = drawMoney();
		assertTrue(AppDriver.texts(accounts).contains("招商银行  **** **** **** 5678"));
		((ListView) accounts.findViewById(R.id.lv)).performItemClick(null, 0, 0);
		Activity draw = AppDriver.follow(accounts);
		// 100.01 is one cent over the 100.00 balance.
		withdraw(draw, "100.01", "654321", "可提现金额不足");
		withdraw(draw, "50", "123456", "交易密码错误");
		// Neither refused request moved any money.
		assertEquals("100.00", backEnd.userinfo(userId).get("AvailableMoney"));
	}

	@Test
	public void aLoneDecimalPointIsRefusedAndAFailedRequestCanBeSentAgain() {
		meTab("wd_retry");
		Activity draw = bindCard(drawMoney());
		type(draw, R.id.et_draw_pass, "654321");
		// A lone "." is refused on screen with the zero-amount hint, before any request.
		type(draw, R.id.et_draw_money, ".");
		draw.findViewById(R.id.btn_commit).performClick();
		assertEquals("金额不能为0", ((TextView) draw.findViewById(R.id.tv_user_errer_hint)).getText().toString());

		// Only the next drawpay call fails, so the retry below reaches the server normally.
		backEnd.failNext("wl.account.user.drawpay", 0, "server down");
		// Resetting the shadow toasts makes the latest toast null, so the wait passes only on the
		// failure toast.
		ShadowToast.reset();
		type(draw, R.id.et_draw_money, "30");
		draw.findViewById(R.id.btn_commit).performClick();
		AppDriver.await(() -> ShadowToast.getTextOfLatestToast() != null);
		// The same amount and password, sent again after the failure, must succeed.
		withdraw(draw, "30", "654321", "提现申请已提交, 30.00元将转入招商银行尾号5678的账户");
	}

	@Test
	public void moneyRecordsLoadAPageAtATime() {
		meTab("wd_records");
		// With meTab's 100.00 credit this makes 16 records; the first load holds 15, including
		// 签到奖励15, and the next page brings the 16th, meTab's credit, at index 15.
		for (int i = 1; i <= 15; i++) {
			backEnd.credit(userId, "1.00", "签到奖励" + i);
		}
		// AssetActivity is started directly so its dataList and onLoadMore can be used from the
		// test.
		AssetActivity asset = (AssetActivity) AppDriver.start(new Intent(hall, AssetActivity.class));
		AppDriver.await(() -> AppDriver.texts(asset).contains("签到奖励15"));
		assertEquals(15, asset.dataList.size());
		asset.onLoadMore();
		AppDriver.await(() -> asset.dataList.size() == 16);
		assertEquals("中奖奖金", asset.dataList.get(15).remark);
	}

	@Test
	public void joinResultListsTheRoundsPlayed() throws Exception {
		meTab("wd_rounds");
		// a 秒杀 round joined the way its game screen joins it, once the countdown ends (the game screens are the games area's)
		backEnd.setRoundSeconds(1, 30);
		Context app = hall.getApplicationContext();
		JSONObject round = new JSONObject(get(ApiClient.getInstance().getUserInfoUrl(app, "http://api.example/I/?method=wl.gift.second.init")));
		String id = round.getString("id");
		// Sleeps remain_time seconds plus 300 ms, e.g. 1300 ms for a remain_time of 1, so the join
		// request comes after the countdown ends.
		Thread.sleep(round.getLong("remain_time") * 1000 + 300);
		get(ApiClient.getInstance().getGiftTimesUrl(app, UserPrefs.getString(app, "wxtoken", ""), id, "",
				"http://api.example/I/?method=wl.gift.second.join"));

		hall.findViewById(R.id.rl_tili).performClick();
		Activity records = AppDriver.follow(hall);
		AppDriver.await(() -> AppDriver.texts(records).contains("秒杀 第" + id + "期"));
		assertTrue(AppDriver.texts(records).contains("等待开奖"));
		ListView list = (ListView) records.findViewById(R.id.lv);
		// Clicks the first row after any header views, the joined round.
		list.performItemClick(null, list.getHeaderViewsCount(), 0);
		Intent detail = shadowOf(records).getNextStartedActivity();
		assertEquals(OwnDetailResultActivity.class.getName(), detail.getComponent().getClassName());
		assertEquals(id, ((Detail) detail.getSerializableExtra("detail")).getGiftId());
		// Puts the round settings back for the tests that follow.
		backEnd.setRoundSeconds(600, 10);
	}

	private static String get(String url) throws Exception {
		// try-with-resources closes the stream; the whole body is read and decoded as UTF-8.
		try (InputStream in = new URL(url).openStream()) {
			return new String(in.readAllBytes(), StandardCharsets.UTF_8);
		}
	}
}
