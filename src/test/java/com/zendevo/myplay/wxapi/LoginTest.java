/*
 * Robolectric tests that drive the app through AppDriver against BackEnd, one sign-in route per
 * test. Each test seeds BackEnd or a social SDK class with a fresh account, moves between screens
 * with clickThrough and submit, and passes a condition to AppDriver.await before asserting. The
 * hall activity, opened on its me tab before each test, is where most checks end. assertMeTabShows
 * resumes the hall and compares the stored user id, nickname and power with BackEnd's record for
 * that account.
 */
package com.zendevo.myplay.wxapi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.sina.weibo.sdk.auth.sso.SsoHandler;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.tencent.tauth.Tencent;
import com.zendevo.myplay.AppDriver;
import com.zendevo.myplay.R;
import com.zendevo.myplay.util.UserPrefs;
import com.zendevo.myplay.view.CustomProgressDialog;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import stub.server.BackEnd;

/** Register, log in (own account, WeChat, QQ, Weibo) and log out, from the hall's me tab and the login screen. */
@RunWith(RobolectricTestRunner.class)
public class LoginTest {
	private BackEnd backEnd;
	private Activity hall;
	private String name;

	@Before
	public void openMeTab() {
		backEnd = AppDriver.backEnd();
		// UserPrefs keeps its preferences in a static field, which outlives the previous test's application
		UserPrefs.clearAll(RuntimeEnvironment.getApplication());
		hall = AppDriver.launch();
		hall.findViewById(R.id.rb_user_center).performClick();
		AppDriver.idle();
		// The name differs from run to run: nanoTime modulo 10^8 written in base 36 after a "u".
		// For example, 12345678 gives "u7clzi". Because 36^6 exceeds 10^8, at most six base-36
		// digits follow the "u".
		name = "u" + Long.toString(System.nanoTime() % 100000000L, 36);
	}

	@Test
	public void ownAccountLogsInAndOut() {
		backEnd.addUser(name, "secret123");
		Activity login = clickThrough(hall, R.id.btn_zendevo_login);
		submit(login, name, "secret123");
		// The login screen finishing is the sign that the login went through. Only after that does
		// the me tab hold the new user.
		AppDriver.await(login::isFinishing);
		assertMeTabShows(name, backEnd.userId("own", name));

		Activity setup = clickThrough(hall, R.id.iv_setting);
		setup.findViewById(R.id.btn_exit).performClick();
		// Exiting from the settings screen must clear the stored token and bring back the login
		// button. Resuming the hall makes it show that state.
		AppDriver.resume(hall);
		assertEquals("", UserPrefs.getString(hall, "wxtoken", ""));
		assertTrue(hall.findViewById(R.id.btn_zendevo_login).isShown());
	}

	@Test
	public void wrongPasswordIsRefused() {
		backEnd.addUser(name, "secret123");
		Activity login = clickThrough(hall, R.id.btn_zendevo_login);
		submit(login, name, "secret124");
		AppDriver.await(() -> "用户名或密码错误".equals(ShadowToast.getTextOfLatestToast()));
		// A refused password keeps the login screen open and stores no token.
		assertFalse(login.isFinishing());
		assertEquals("", UserPrefs.getString(login, "wxtoken", ""));
	}

	@Test
	public void aRefusedUserInfoClosesTheProgressDialog() {
		// the hall closes its own loading dialog first (any screen's close closes the one dialog)
		AppDriver.awaitTimed(() -> CustomProgressDialog.getProCustomProgressDialog() == null);
		backEnd.addUser(name, "secret123");
		// The user-info request is made to fail with this text. Login itself succeeds, so the test
		// checks that the progress dialog still closes when the step after login fails.
		backEnd.failNext("wl.account.user.userinfo", 1, "用户信息不存在");
		Activity login = clickThrough(hall, R.id.btn_zendevo_login);
		submit(login, name, "secret123");
		AppDriver.await(() -> "用户信息不存在".equals(ShadowToast.getTextOfLatestToast()));
		assertNull(CustomProgressDialog.getProCustomProgressDialog());
	}

	@Test
	public void registerChecksPasswordAndName() {
		// The entry screen is started directly, with an empty extras bundle, instead of from a
		// hall button.
		Activity entry = AppDriver.start(new Intent(hall, WXEntryActivity.class).putExtras(new Bundle()));
		Activity register = clickThrough(entry, R.id.tv_zendevo_register);
		// The register intent is kept for two later uses: handing the result back to the entry
		// screen, and starting the register screen again to retry the same name.
		Intent registerIntent = register.getIntent();
		TextView pwdError = (TextView) register.findViewById(R.id.tv_pwd_error);
		// Each submit reuses the same form. The error views are read after each submit, so the
		// order of the cases matters: empty password, a seven-character password, a two-letter
		// name, then a valid entry.
		submit(register, name, "");
		assertEquals("密码不能为空", pwdError.getText().toString());
		submit(register, name, "abc1234");
		assertTrue(pwdError.isShown());
		submit(register, "ab", "abc12345");
		assertEquals("3~16", ((TextView) register.findViewById(R.id.tv_username_error)).getText().toString());
		submit(register, name, "abc12345");
		AppDriver.await(register::isFinishing);
		// Robolectric does not pass a finished activity's result to its caller. This call feeds
		// the register screen's result code into the entry screen, which then sets its own result,
		// 300.
		shadowOf(entry).receiveResult(registerIntent, shadowOf(register).getResultCode(), null);
		assertEquals(300, shadowOf(entry).getResultCode());
		assertMeTabShows(name, backEnd.userId("own", name));

		Activity again = AppDriver.start(registerIntent);
		// The name registered above is tried again, so BackEnd must answer with the duplicate-name
		// toast and the screen must stay open.
		submit(again, name, "other12345");
		AppDriver.await(() -> "用户名已存在".equals(ShadowToast.getTextOfLatestToast()));
		assertFalse(again.isFinishing());
	}

	@Test
	public void weChatLogsIn() {
		WXAPIFactory.setAccount(name);
		Activity wx = clickThrough(hall, R.id.btn_wx_login);
		AppDriver.await(wx::isFinishing);
		assertMeTabShows("微信" + name, backEnd.userId("wx", name));
	}

	@Test
	public void qqLogsIn() {
		Tencent.setAccount(name);
		hall.findViewById(R.id.btn_qq).performClick();
		// QQ login opens no screen of the app to follow, so the test waits for the logged-in
		// user-center layout to appear instead.
		AppDriver.await(() -> hall.findViewById(R.id.ll_user_center).isShown());
		assertMeTabShows("QQ " + name, backEnd.userId("qq", name));
	}

	@Test
	public void weiboLogsIn() {
		// Weibo uids are plain decimal digits, so the nanoTime value is not put into base 36 here.
		String uid = Long.toString(System.nanoTime() % 100000000L);
		SsoHandler.setAccount(uid);
		hall.findViewById(R.id.btn_sina).performClick();
		AppDriver.await(() -> hall.findViewById(R.id.ll_user_center).isShown());
		assertMeTabShows("Weibo " + uid, backEnd.userId("weibo", uid));
	}

	/**
	 * Clicks, lets queued work run, and returns the activity that the click started from the given
	 * screen.
	 */
	private static Activity clickThrough(Activity from, int id) {
		from.findViewById(id).performClick();
		AppDriver.idle();
		return AppDriver.follow(from);
	}

	/**
	 * The login and register forms share these field and button ids, so one helper fills either.
	 */
	private static void submit(Activity form, String user, String password) {
		((TextView) form.findViewById(R.id.et_username)).setText(user);
		((TextView) form.findViewById(R.id.et_password)).setText(password);
		form.findViewById(R.id.btn_commit).performClick();
		AppDriver.idle();
	}

	private void assertMeTabShows(String nickname, int userId) {
		// Resuming makes the hall read the stored user again before its views are checked.
		AppDriver.resume(hall);
		assertEquals(String.valueOf(userId), UserPrefs.getString(hall, "userid", ""));
		assertEquals(nickname, ((TextView) hall.findViewById(R.id.tv_username)).getText().toString());
		assertEquals(String.valueOf(backEnd.userinfo(userId).get("Power")), ((TextView) hall.findViewById(R.id.tv_user_tili)).getText().toString());
		assertEquals(View.GONE, hall.findViewById(R.id.inc_wx).getVisibility());
	}
}
