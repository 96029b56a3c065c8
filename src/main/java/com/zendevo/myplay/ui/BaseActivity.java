/*
 * Common base for the app's screens: it binds a shared title bar, keeps the stored wx token and
 * login state, reports app launches, and sends every screen switch through openActivityFull. A
 * subclass calls setContentView and then setupActivity, which looks up the header views and runs
 * the initViews, initData and initListeners hooks in that order. onResume and onStop share the
 * app-wide PokerApplication.inForeground flag, so the launch report goes out once per return from
 * the background. Requests are tagged with the simple class name so that onDestroy can cancel
 * them, along with the timer, handler messages and dialogs.
 */
package com.zendevo.myplay.ui;

import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.AuthFailureError;
import com.android.volley.Request.Method;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.zendevo.myplay.PokerApplication;
import com.zendevo.myplay.R;
import com.zendevo.myplay.api.ApiClient;
import com.zendevo.myplay.api.ErrorStringRequest;
import com.zendevo.myplay.bean.ActivityExit;
import com.zendevo.myplay.bean.CountdownBean;
import com.zendevo.myplay.bean.Detail;
import com.zendevo.myplay.util.AppUiHelper;
import com.zendevo.myplay.util.LogUtil;
import com.zendevo.myplay.util.UserPrefs;
import com.zendevo.myplay.view.CustomProgressDialog;
import com.zendevo.myplay.wxapi.WXEntryActivity;
import com.umeng.analytics.MobclickAgent;

import java.util.Map;
import java.util.Timer;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class BaseActivity extends FragmentActivity implements OnClickListener{
	/** 登录成功缓存token字符串 */
	protected String wxToken;
	protected long lastActiveTime;
	/**
	 * True when no token was stored under wxtoken at setupActivity time; unlike wxToken it is not
	 * refreshed on resume.
	 */
	protected boolean needLogin;
	private View headerView;// 标题头条
	private View blueView;

	// 公共
	protected ImageView headIcon;
	protected TextView headValue;
	protected Button backButton;
	protected Button inviteButton;
	private ImageView referralIcon;
	protected ImageView userIcon;

	/**
	 * Cancelled and set to null by cancelCountdown, which onDestroy also calls.
	 */
	protected Timer countdownTimer;
	protected long countdownSeconds;
	protected CountdownBean countdown;
	protected Detail detail;
	/**
	 * On destroy only messages with what 1 and 2 are removed from this handler.
	 */
	protected Handler handler;

	/**
	 * Set to the simple class name in setupActivity and used as the Volley request tag and to
	 * exempt WXEntryActivity and PhysicalStrengthActivity from parts of the teardown; it stays
	 * null in a subclass that never calls setupActivity.
	 */
	protected String pageTag;
	protected AlertDialog dialog;

	public static final String TAG="MyTag";
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must run before a content view is set, so subclasses set their layout only after calling
		// super.onCreate.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
	}

	/**
	 * Call only after setContentView: the lookups assume the shared header layout is present, and
	 * setting listeners on the back, user, referral and invite views throws if any of them is
	 * missing. The three hooks run last so that subclasses see bound header views and a loaded
	 * token.
	 */
	protected void setupActivity() {
		this.pageTag = this.getClass().getSimpleName();
		backButton = (Button) findViewById(R.id.btn_back_mo);
		inviteButton = (Button) findViewById(R.id.btn_invite);
		headIcon = (ImageView) findViewById(R.id.iv_head_pic);
		headValue = (TextView) findViewById(R.id.tv_head_value);
		userIcon = (ImageView) findViewById(R.id.iv_user_pic);
		referralIcon = (ImageView) findViewById(R.id.iv_ref);
		blueView = findViewById(R.id.view_blue);

		backButton.setOnClickListener(this);
		userIcon.setOnClickListener(this);
		referralIcon.setOnClickListener(this);
		inviteButton.setOnClickListener(this);
		headerView = findViewById(R.id.header);
		loadWxToken();
		// An empty stored token means the user must log in; this is read only once, here.
		needLogin = TextUtils.isEmpty(UserPrefs.getString(this, "wxtoken", ""));
		initViews();
		initData();
		initListeners();
	}

	/**
	 * 可重写initViews()
	 */
	public abstract void initViews();

	/*
	 * 可重写initData()
	 */
	public abstract void initData();

	/*
	 * 可重写initListeners()
	 */
	public abstract void initListeners();

	public void loadWxToken() {
		wxToken = UserPrefs.getString(this, "wxtoken", "");
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Re-read on every resume so that a token saved while another screen was in front is
		// picked up here.
		loadWxToken();
		MobclickAgent.onResume(this);
		// The flag is false at first start and after onStop sees the process leave the foreground,
		// so moving between the app's own screens does not send another report.
		if (!PokerApplication.inForeground) {
			reportLaunchActive();
			PokerApplication.inForeground = true;
		}
	}

	protected void reportLaunchActive() {
		// Posts the launch parameters; a reply whose code is not the string "0" shows its msg in a
		// long toast, an unparsable reply is only printed, and network errors are ignored.
		ErrorStringRequest reportActiveRequest = new ErrorStringRequest(Method.POST, "https://api.example/I/?method=wl.launch.active", new Response.Listener<String>() {
			@Override
			public void onResponse(String response) {
				try {
					JSONObject obj = new JSONObject(response);
					if (!"0".equals(obj.getString("code"))) {
						String msg = obj.getString("msg");
						Toast.makeText(getApplicationContext(), msg, Toast.LENGTH_LONG).show();
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
			}
		}) {
			@Override
			protected Map<String, String> getParams() throws AuthFailureError {
				return ApiClient.getInstance().buildLaunchParams(BaseActivity.this);
			}
		};

		// The pageTag tag lets onDestroy cancel this request if the screen goes away first.
		PokerApplication.getInstance().addToRequestQueue(reportActiveRequest, pageTag);
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
		// The login screen keeps its progress dialog across a pause; every other screen hides it
		// here.
		if (!"WXEntryActivity".equals(pageTag)) {
			LogUtil.log("currentTime", pageTag, "onPause:");
			CustomProgressDialog.hideProgressDialog();
		}
	}

	/**
	 * 标题文本获取焦点
	 */
	public void focusHeadValue() {
		headValue.setFocusable(true);
		headValue.setFocusableInTouchMode(true);
		headValue.requestFocus();
		headValue.requestFocusFromTouch();
	}

	/**
	 * 设置标题栏是否显示
	 * 
	 * @param value
	 *            true 显示，false隐藏
	 */
	public void setHeaderVisible(boolean value) {
		// Does nothing for layouts that have no header view.
		if (headerView != null) {
			if (value)
				headerView.setVisibility(View.VISIBLE);
			else
				headerView.setVisibility(View.GONE);
		}
	}

	/**
	 * 设置标题(匹配返回、邀请)
	 * 
	 * @param title
	 *            标题
	 * @param headIconResId
	 *            标题左侧资源id(不显示=8)
	 * @param userIconResId
	 *            标题右侧资源id(不显示=8)
	 */
	public void setTitleBar(String title, int headIconResId, int userIconResId) {
		// Passes View.GONE (8) for the referral icon so it is hidden, and leaves the back button
		// background unchanged.
		setTitleBarOptions(title, headIconResId, userIconResId, View.GONE, false);
	}

	/**
	 * 设置标题(匹配左、右按钮)
	 * 
	 * @param title
	 *            标题
	 * @param headIconResId
	 *            标题左侧资源id
	 * @param userIconResId
	 *            标题右侧资源id(不显示=8)
	 * @param referralResId
	 *            iv_ref图标资源id(不显示=8)
	 * @param backRed
	 *            返回按钮是否使用红色背景
	 */
	public void setTitleBarOptions(String title, int headIconResId, int userIconResId, int referralResId, boolean backRed) {
		// Always shows the back button and hides the invite button; other visibilities need a
		// direct call to applyTitleBar.
		applyTitleBar(title, View.VISIBLE, View.GONE, headIconResId, userIconResId, referralResId, backRed);
	}

	/**
	 * 设置标题(匹配左、右按钮)
	 * 
	 * @param title
	 *            标题
	 * @param backButtonVisibility
	 *            返回按钮visibility
	 * @param inviteButtonVisibility
	 *            邀请按钮visibility
	 * @param headIconResId
	 *            标题左侧图片id
	 * @param userIconResId
	 *            用户头像图片id
	 * @param referralResId
	 *            iv_ref图标资源id
	 * @param backRed
	 *            返回按钮是否使用红色背景
	 */
	public void applyTitleBar(String title, int backButtonVisibility, int inviteButtonVisibility, int headIconResId, int userIconResId, int referralResId, boolean backRed) {
		setHeaderVisible(true);
		backButton.setVisibility(backButtonVisibility);// 返回
		inviteButton.setVisibility(inviteButtonVisibility);// 邀请
		setIconRes(headIcon, headIconResId);
		setIconRes(userIcon, userIconResId);
		setIconRes(referralIcon, referralResId);
		// Only ever sets the red background; passing false later does not restore the previous
		// one.
		if (backRed)
			backButton.setBackgroundResource(R.drawable.back_red);
		headValue.setText(title);
	}

	public void setBlueBarVisibility(int visibility) {
		blueView.setVisibility(visibility);
	}

	public void setInviteClickListener(OnClickListener listener) {
		inviteButton.setOnClickListener(listener);
	}

	public void setUserIconClickListener(OnClickListener listener) {
		userIcon.setOnClickListener(listener);
	}

	/**
	 * The value 8 equals View.GONE and serves as a hide marker in place of a drawable id; any
	 * other value makes the icon visible and is loaded as a resource.
	 */
	private void setIconRes(ImageView iconImage, int iconResId) {
		// 8 表示不显示该图标
		if (iconResId == View.GONE)
			iconImage.setVisibility(View.GONE);
		else {
			iconImage.setVisibility(View.VISIBLE);
			iconImage.setImageResource(iconResId);
		}
	}

	/**
	 * 缓存保存本来endTime此处-600秒
	 * 
	 * @param endTime
	 */
	protected void saveExpireTime(long endTime) {
		// endTime is in seconds: it is moved 600 seconds earlier and stored in milliseconds, so an
		// endTime of 5000 is stored as 4400000.
		UserPrefs.putLong(getApplicationContext(), "expireInTime", (endTime - 600) * 1000);
	}

	/**
	 * 清除用户信息，清除缓存后退出到登录页
	 */
	protected void goToLogin(boolean splash) {
		AppUiHelper.clearUserData(this);
		// Opens the login screen for result with request code 100 and the forward animation,
		// without clearing the task; this screen finishes only when splash is true.
		openActivityBundleFlagsResult(WXEntryActivity.class, null, true, splash, false, true);
	}

	/**
	 * 如果包名对应前台进程不是为启动状态，设置自定义标记为false
	 */
	@Override
	protected void onStop() {
		super.onStop();

		// Clears the shared flag only when the whole process has left the foreground, so that the
		// next onResume reports a new launch.
		if (!AppUiHelper.isAppProcessForeground(getApplicationContext())) {
			PokerApplication.inForeground = false;
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Cancels only the requests queued under this screen's tag.
		PokerApplication.getInstance().cancelRequests(pageTag);
		clearHandlerMessages();// 清除Hander
		cancelCountdown();
		if (dialog != null) {
			dialog.dismiss();
			dialog = null;
		}

		// The message dialog stays open when the login or PhysicalStrengthActivity screen is
		// destroyed; the tip dialog is always dismissed.
		if (!"WXEntryActivity".equals(pageTag) && !"PhysicalStrengthActivity".equals(pageTag))
			AppUiHelper.dismissMessageDialog();
		AppUiHelper.dismissTipDialog();
		releaseObject(handler);
		releaseObject(countdown);
		releaseObject(detail);
		System.gc();
	}

	private void releaseObject(Object obj) {
	}

	public void clearHandlerMessages() {
		if (handler != null) {
			// Only message codes 1 and 2 are removed; any other pending messages and posted
			// runnables stay queued.
			handler.removeMessages(1);
			handler.removeMessages(2);
		}
	}

	protected void cancelCountdown() {
		if (countdownTimer != null) {
			countdownTimer.cancel();
			// Setting the field to null makes a second call do nothing.
			countdownTimer = null;
		}
		System.gc();
	}

	/**
	 * For an ImageView, the image drawable loses its callback and both the image and the
	 * background are cleared; for any other view, the background drawable loses its callback and
	 * is cleared.
	 */
	protected void recycleView(View view) {
		if (view instanceof ImageView) {
			ImageView imageView = (ImageView) view;
			recycleBackground(imageView, imageView.getDrawable());
			imageView.setImageDrawable(null);
		} else
			recycleBackground(view, view.getBackground());
	}

	private void recycleBackground(View view, Drawable drawable) {
		if (drawable != null)
			drawable.setCallback(null);
		view.setBackgroundDrawable(null);
	}

	public void goBack() {
		// With no target class, openActivityFull starts nothing, finishes this screen and plays
		// the backward transition.
		openActivity(null);
	}

	/**
	 * 打开Activity 默认结束本activity 默认不清空task
	 * 
	 * @param cls
	 */
	public void openActivity(Class<?> cls) {
		openActivityWithExit(cls, ActivityExit.FinishNotClearTop);
	}

	/**
	 * 打开Activity
	 * 
	 * @param cls
	 * @param exitType
	 *            结束类型
	 */
	public void openActivityWithExit(Class<?> cls, ActivityExit exitType) {
		// Finish types end this screen, and the ClearTop types add FLAG_ACTIVITY_CLEAR_TOP; every
		// case passes no bundle and uses the backward transition.
		switch (exitType) {
		case FinishNotClearTop:
			openActivityFlags(cls, true, false);
			break;
		case FinishAndClearTop:
			openActivityFlags(cls, true, true);
			break;
		case DisFinishNotClearTop:
			openActivityFlags(cls, false, false);
			break;
		case DisFinishAndClearTop:
			openActivityFlags(cls, false, true);
			break;
		}
	}

	/**
	 * 打开Activity
	 * 
	 * @param cls
	 * @param finish
	 *            结束本activity
	 * @param clearTop
	 *            清空task
	 */
	public void openActivityFlags(Class<?> cls, boolean finish, boolean clearTop) {
		openActivityBundleFlags(cls, null, false, finish, clearTop);
	}

	/**
	 * 默认结束本Activity
	 * 
	 * @param cls
	 * @param bundle
	 * @param nextEffect
	 */
	public void openActivityWithBundle(Class<?> cls, Bundle bundle, boolean nextEffect) {
		openActivityBundleFlags(cls, bundle, nextEffect, true, false);
	}

	public void openActivityWithBundleExit(Class<?> cls, Bundle bundle, boolean nextEffect, ActivityExit exitType) {
		openActivityWithBundleExitFlag(cls, bundle, nextEffect, exitType, false);
	}

	/**
	 * 默认RequestCode 100
	 * 
	 * @param cls
	 * @param bundle
	 * @param nextEffect
	 *            是否为下一步操作
	 * @param exitType
	 *            退出类型 ：结束本activity、结束全部activity
	 * @param forResult
	 */
	public void openActivityWithBundleExitFlag(Class<?> cls, Bundle bundle, boolean nextEffect, ActivityExit exitType, boolean forResult) {
		// Fixes the request code at 100, which matters only when forResult is true.
		openActivityWithBundleExitResult(cls, bundle, nextEffect, exitType, forResult, 100);
	}

	/**
	 * 
	 * @param cls
	 * @param bundle
	 * @param nextEffect
	 *            是否为下一步操作
	 * @param exitType
	 *            退出类型 ：结束本activity、结束全部activity
	 * @param forResult
	 * @param requestCode
	 *            请求码
	 */
	public void openActivityWithBundleExitResult(Class<?> cls, Bundle bundle, boolean nextEffect, ActivityExit exitType, boolean forResult, int requestCode) {
		// Same mapping of exit type to the finish and clearTop flags as openActivityWithExit, but
		// it keeps the bundle, the transition choice and the request code.
		switch (exitType) {
		case FinishNotClearTop:
			openActivityFull(cls, bundle, nextEffect, true, false, forResult, requestCode);
			break;
		case FinishAndClearTop:
			openActivityFull(cls, bundle, nextEffect, true, true, forResult, requestCode);
			break;
		case DisFinishNotClearTop:
			openActivityFull(cls, bundle, nextEffect, false, false, forResult, requestCode);
			break;
		case DisFinishAndClearTop:
			openActivityFull(cls, bundle, nextEffect, false, true, forResult, requestCode);
			break;
		}
	}

	/**
	 * 默认requestCode 100
	 * 
	 * @param cls
	 * @param bundle
	 * @param nextEffect
	 * @param finish
	 * @param clearTop
	 */
	public void openActivityBundleFlags(Class<?> cls, Bundle bundle, boolean nextEffect, boolean finish, boolean clearTop) {
		openActivityBundleFlagsResult(cls, bundle, nextEffect, finish, clearTop, false);
	}

	/**
	 * 
	 * @param cls
	 * @param bundle
	 * @param nextEffect
	 *            是否为下一步操作
	 * @param finish
	 *            是否结束本activity
	 * @param clearTop
	 *            是否清除其上部activity
	 * @param forResult
	 *            requestCode 默认100
	 */
	public void openActivityBundleFlagsResult(Class<?> cls, Bundle bundle, boolean nextEffect, boolean finish, boolean clearTop, boolean forResult) {
		openActivityFull(cls, bundle, nextEffect, finish, clearTop, forResult, 100);
	}

	/**
	 * 
	 * @param cls
	 *            跳转activity
	 * @param bundle
	 *            携带参数
	 * @param nextEffect
	 *            是否为下一步操作效果
	 * @param finish
	 *            是否结束本activity
	 * @param clearTop
	 *            是否清除其上部activity
	 * @param forResult
	 *            是否以startActivityForResult启动
	 * @param requestCode
	 *            请求码
	 */
	public void openActivityFull(Class<?> cls, Bundle bundle, boolean nextEffect, boolean finish, boolean clearTop, boolean forResult, int requestCode) {
		// A null class skips the start but still applies finish and the transition, which is how
		// goBack closes a screen.
		if (cls != null) {
			Intent intent = new Intent(BaseActivity.this, cls);
			if (clearTop)
				intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			if (bundle != null)
				intent.putExtras(bundle);
			if (!forResult)
				startActivity(intent);
			else
				startActivityForResult(intent, requestCode);
		}
		if (finish)
			finish();
		// Set after both the start and the finish so it applies to this switch; nextEffect picks
		// the forward animation pair, and false picks the backward pair.
		if (nextEffect)
			overridePendingTransition(R.anim.tran_next_in, R.anim.tran_next_out);
		else
			overridePendingTransition(R.anim.tran_pre_in, R.anim.tran_pre_out);
	}
}
