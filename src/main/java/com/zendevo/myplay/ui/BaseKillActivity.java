/*
 * Abstract base screen for the timed round pages; it keeps the player's points and power, renders
 * their sum, and saves them back into the stored user record when the screen pauses. Subclasses
 * must call initRoundViews and initTipViews before any method that touches those views, and
 * setupAlarmCheckBox before showAlarmPopup, because the views and the popup start out null. Data
 * loading flows through checkTokenAndLoad, which either refreshes an expired login token or calls
 * the subclass's loadData. Server replies for user info and power are parsed here; a reply that
 * signals an invalid token clears user data and hands control to the subclass's onTokenInvalid.
 */
package com.zendevo.myplay.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.waps.AppConnect;

import com.android.volley.Response;
import com.zendevo.myplay.PokerApplication;
import com.zendevo.myplay.R;
import com.zendevo.myplay.api.ApiClient;
import com.zendevo.myplay.api.ErrorStringRequest;
import com.zendevo.myplay.api.ToastErrorListener;
import com.zendevo.myplay.bean.ActivityExit;
import com.zendevo.myplay.bean.HallInitTypeInfo;
import com.zendevo.myplay.bean.LoginInfo;
import com.zendevo.myplay.bean.TiLiInfo;
import com.zendevo.myplay.bean.WXUserinfo;
import com.zendevo.myplay.util.AppUiHelper;
import com.zendevo.myplay.util.DeviceUtil;
import com.zendevo.myplay.util.LogUtil;
import com.zendevo.myplay.util.UserPrefs;
import com.zendevo.myplay.view.RoundProgressBar;
import com.zendevo.myplay.wxapi.WXEntryActivity;
import com.umeng.analytics.MobclickAgent;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class BaseKillActivity extends BaseAdActivity {
	public final static int MODE_ONE = 1;
	public final static int MODE_TWO = 2;
	public final static int MODE_THREE = 3;
	public final static int MODE_FOUR = 4;
	public final static int MODE_FIVE = 5;
	public final static int MODE_NONE = 0;

	protected boolean refreshTapped;
	protected RoundProgressBar roundProgressBar;
	protected TextView timeShowText;
	protected ImageView secondImage;
	protected TextView personText;
	protected ImageView secondImageBackground;
	protected View beatPeopleView;
	protected TextView opponentBeatText;
	protected TextView powerText;
	protected ImageView strengthIcon;
	protected TextView loginText;
	protected TextView noLoginText;
	protected TextView tipsText;
	protected TextView tipsNextText;
	protected RelativeLayout tipHeadLayout;
	protected Animation tipAnimation;
	// 积分
	protected int points;
	// 可用体力
	protected int power;
	// 最大免费体力
	protected int maxFreePower;
	protected int resultPolls;
	/** 执行闹钟设置 **/
	protected PopupWindow alarmPopup;
	// 体力消费值
	protected int powerCost;
	protected int alarmClickConfig;
	protected boolean resultPending;
	protected List<String> tipList = new ArrayList<String>();
	// 提示语轮换的序号
	protected int tipIndex;

	/**
	 * 新一期加载后恢复提醒开关的状态,已开启的提醒按本期重新设置
	 * @param alarmKey killalarm|clickalarm|shakealarm
	 */
	protected void restoreAlarm(String alarmKey) {
		// The stored preference for alarmKey is empty when the reminder is off and non-empty when
		// it is on; only the on case reschedules it, so each new round gets its own alarm.
		CheckBox checkBox = (CheckBox) findViewById(R.id.cb_alarm_select);
		if (TextUtils.isEmpty(UserPrefs.getString(getApplicationContext(), alarmKey, ""))) {
			checkBox.setBackgroundResource(R.drawable.alarm);
		} else {
			checkBox.setBackgroundResource(R.drawable.alarm_);
			scheduleAlarmFromConfig(alarmKey);
		}
	}

	/**
	 * 玩法说明页
	 * @param info 本期信息(说明取自desc)
	 * @param bgRes 背景图
	 */
	protected void showRulePage(HallInitTypeInfo info, int bgRes) {
		if (info != null) {
			Bundle bundle = new Bundle();
			// The rule text is URL-encoded into a data URI so the help page can load the HTML
			// directly without a network request; a null info opens nothing.
			bundle.putString("url", "data:text/html;charset=utf-8," + Uri.encode(info.desc));
			bundle.putString("title", info.name);
			bundle.putInt("bg_resid", bgRes);
			openActivityBundleFlags(WaperHelpActivity.class, bundle, true, false, false);
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		if (handler != null) {
			// Message 3 is queued on every resume, and onStop removes messages 3 and 4, so none of
			// them stay pending while the screen is not visible.
			handler.sendMessage(handler.obtainMessage(3));
		}
	}

	@Override
	protected void onStop() {
		super.onStop();
		if (handler != null) {
			handler.removeMessages(3);
			handler.removeMessages(4);
		}
	}

	/**
	 * 初始化体力值与提示栏
	 * @param color
	 */
	protected void initTipViews(int color) {
		tipsText = (TextView) findViewById(R.id.tv_tips);
		tipsNextText = (TextView) findViewById(R.id.tv_tipss);
		tipsText.setTextColor(color);
		tipsNextText.setTextColor(color);
		tipHeadLayout = (RelativeLayout) findViewById(R.id.rl_tip_head);
		powerText = (TextView) findViewById(R.id.tv_ptili);
		// The power total uses a digital-style font loaded from the assets folder at this path; a
		// missing asset would fail here during setup.
		powerText.setTypeface(Typeface.createFromAsset(getAssets(), "fonts/digifaw.ttf"));
		strengthIcon = (ImageView) findViewById(R.id.iv_strength);
		strengthIcon.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// With no login token the tap goes to the login screen instead of the power page.
				if (TextUtils.isEmpty(wxToken)) {
					openActivityWithBundleExitFlag(WXEntryActivity.class, null,
							true, ActivityExit.DisFinishAndClearTop, true);
				} else {
					openActivityWithBundleExitFlag(
							PhysicalStrengthActivity.class, null, true,
							ActivityExit.DisFinishAndClearTop, true);
				}

			}
		});

		// 关闭或者开启体力
		if (UserPrefs.getBoolean(getApplicationContext(), "switch", false)) {
			strengthIcon.setVisibility(View.VISIBLE);
		} else {
			strengthIcon.setVisibility(View.GONE);
		}
		tipAnimation = AnimationUtils.loadAnimation(this, R.anim.hall_tip1);
		tipAnimation.setAnimationListener(new Animation.AnimationListener() {

			@Override
			public void onAnimationStart(Animation animation) {
			}

			@Override
			public void onAnimationRepeat(Animation animation) {
			}

			@Override
			public void onAnimationEnd(Animation animation) {
				// When the tip animation ends, the queued text is copied into the visible tip
				// line; an empty queued text leaves the current tip in place.
				String content = tipsNextText.getText().toString();
				if (!TextUtils.isEmpty(content))
					tipsText.setText(content);
			}
		});
	}

	/**
	 * 各渠道广告显示
	 */
	protected void showAd() {
		// Ads show only when the "wps" preference is exactly "Y"; adType picks the channel, and
		// any value other than 0 to 3 shows nothing.
		if ("Y".equals(UserPrefs.getString(getApplicationContext(), "wps", "N"))) {
			int adType = UserPrefs.getInt(getApplicationContext(), "adType", 0);
			LinearLayout adLayout = (LinearLayout) findViewById(R.id.AdLinearLayout);
			switch (adType) {
			case 0:
				AppConnect.getInstance(this).showBannerAd(this, adLayout);
				break;
			case 1:
				reportLaunchActive();
				break;
			case 2:
				initMiravelBanner();
				break;
			case 3:
				initQqBanner();
				break;
			}
		}
	}

	/**
	 * 显示秒杀结果
	 */
	protected void showKillResult() {
		Bundle bundle = new Bundle();
		bundle.putSerializable("detail", detail);
		// The not-logged-in hint is cleared before the result page opens, so it is not left behind
		// on this screen.
		noLoginText.setText("");
		openActivityBundleFlags(KillResultActivity.class, bundle, true, true,
				false);
	}

	/**
	 * 检测微信的token是否过期
	 */
	protected void checkTokenAndLoad() {
		if (!TextUtils.isEmpty(wxToken)) {
			long expireInTime = UserPrefs.getLong(getApplicationContext(),
					"expireInTime", 0);
			long currentTime = System.currentTimeMillis();
			LogUtil.log("kk", Long.toString(currentTime), "currentTime:");
			LogUtil.log("kk", Long.toString(expireInTime), "expireInTime:");
			// A stored expiry of 0 means no expiry was ever saved, and that case is treated the
			// same as an expired token. For example, an expiry earlier than the current time in
			// milliseconds triggers refreshWxToken(false) instead of loadData.
			if (expireInTime == 0 || expireInTime < currentTime) {
				LogUtil.log("kk", "重新获取token", "currentTime:");
				refreshWxToken(false);
			} else {
				LogUtil.log("kk", "加载数据", "currentTime:");
				// 加载数据
				loadData();
			}
		} else {
			// Without a token, data is loaded straight away as a guest, with no refresh attempt.
			LogUtil.log("kk", "加载数据", "currentTime:");
			loadData();
		}
	}

	/**
	 * Implemented by each subclass to fetch its round data; it is called after the token check and
	 * again after the logged-in-elsewhere dialog is confirmed.
	 */
	protected abstract void loadData();

	/**
	 * Binds the round views; setTextColors and showKillResult dereference these fields, so this
	 * must run first.
	 */
	protected void initRoundViews() {
		timeShowText = (TextView) findViewById(R.id.tv_time_show);
		personText = (TextView) findViewById(R.id.tv_ren);
		opponentBeatText = (TextView) findViewById(R.id.tv_you_beat);
		roundProgressBar = (RoundProgressBar) findViewById(R.id.roundProgressBar);
		secondImage = (ImageView) findViewById(R.id.iv_miao);
		secondImageBackground = (ImageView) findViewById(R.id.iv_miao_bg);
		noLoginText = (TextView) findViewById(R.id.tv_no_login);
		loginText = (TextView) findViewById(R.id.tv_tvlogin1);
		beatPeopleView = findViewById(R.id.beat_people);
	}

	protected void requestWxUserInfo() {
		// The request URL is built from the token saved in preferences, not from the wxToken
		// field, so a token that was just refreshed and stored is the one sent.
		ErrorStringRequest request = new ErrorStringRequest(
				ApiClient
						.getInstance()
						.getTypeUrl(
								getApplicationContext(),
								UserPrefs.getString(BaseKillActivity.this,
										"wxtoken", ""),
								"https://app.example/I/?method=wl.account.user.userinfo"),
				new Response.Listener<String>() {
					@Override
					public void onResponse(String response) {
						dealWXData(response);
					}

				}, new ToastErrorListener(this));
		PokerApplication.getInstance().addToRequestQueue(request, pageTag);
	}

	/**
	 * Handles the user-info reply. It acts only on code "0"; any other code shows the server's msg
	 * as a toast, and malformed JSON is printed and ignored.
	 */
	private void dealWXData(String response) {

		if (!TextUtils.isEmpty(response)) {
			LogUtil.log(pageTag, response, "dealWXData:");
			try {
				JSONObject json = new JSONObject(response);
				String code = json.getString("code");
				if ("0".equals(code)) {
					String userinfojson = json.getString("userinfo");
					Gson parser = new Gson();
					WXUserinfo userinfo = parser.fromJson(userinfojson,
							WXUserinfo.class);

					LoginInfo logininfo = parser.fromJson(
							json.getString("logininfo"), LoginInfo.class);
					// A device flag of "N" means this account is logged in elsewhere: local user
					// data is cleared and a notice names the other login time and channel.
					if ("N".equals(logininfo.getDevice())) {
						// 如果另一个设备登录,清空个人资料
						AppUiHelper
								.clearUserData(BaseKillActivity.this);

						String nickName = "";
						// The display name falls back to the user name when the nickname is empty.
						if (TextUtils.isEmpty(userinfo.getNickName())) {
							nickName = userinfo.getUserName();
						} else {
							nickName = userinfo.getNickName();
						}
						dialog = new AlertDialog.Builder(BaseKillActivity.this)
								.setTitle("提示")
								.setMessage(
										"您的账号于"
												+ logininfo.getLoginTime()
												+ "在其他设备登录。登录设备是"
												+ nickName
												+ "的"
												+ logininfo
														.getChannel()
												+ ",请注意账号安全")
								.setPositiveButton("确定",
										new DialogInterface.OnClickListener() {

											@Override
											public void onClick(
													DialogInterface dialogInterface,
													int which) {
												// The button reloads data only while the dialog is
												// still showing, then dismisses it.
												if (dialog != null
														&& dialog
																.isShowing()) {
													loadData();
													dialog.dismiss();
												}
											}
										}).create();
						dialog.show();
					}
				} else {
					String msg = json.getString("msg");
					Toast.makeText(getApplicationContext(), msg,
							Toast.LENGTH_LONG).show();
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		} else {
			Toast.makeText(getApplicationContext(), "服务器异常",
					Toast.LENGTH_LONG).show();
		}
	}

	/**
	 * Writes the in-memory points and power back into the stored user object; if no object is
	 * stored, nothing is saved.
	 */
	protected void saveUserStatus() {
		WXUserinfo wxUserInfos = (WXUserinfo) UserPrefs
				.getObject(getApplicationContext(),
						"wxUserinfos");
		if (wxUserInfos != null) {
			wxUserInfos.setPoint(Integer.toString(points));
			wxUserInfos.setPower(Integer.toString(power));
			// A zero maxFreePower is stored as "50", the same default that dealTiLiData uses when
			// the stored value cannot be parsed.
			if (maxFreePower == 0) {
				wxUserInfos.setMaxFreePower("50");
			} else {
				wxUserInfos.setMaxFreePower(Integer.toString(maxFreePower));
			}
			UserPrefs.putObject(getApplicationContext(),
					"wxUserinfos", wxUserInfos);
		}
	}

	protected void setTextColors(int color) {
		loginText.setTextColor(color);
		personText.setTextColor(color);
		opponentBeatText.setTextColor(color);
	}

	/**
	 * Reloads the token from storage before testing it, so a login completed on another screen
	 * counts here.
	 */
	protected boolean isNotLoggedIn() {
		loadWxToken();
		return TextUtils.isEmpty(wxToken);
	}

	@Override
	protected void onPause() {
		// Saving runs before super.onPause so the latest counts are stored whenever the screen
		// leaves the foreground.
		saveUserStatus();
		super.onPause();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back always returns to the hall screen and consumes the key, so the default back
		// handling never runs for this screen.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			openActivityBundleFlags(HallSecKillInitActivity.class, null, false,
					true, true);
			return true;
		} else
			return super.onKeyDown(keyCode, event);
	}

	/**
	 * 请求体力值
	 * @param isUpdate 是否更新体力显示
	 */
	protected void requestPower(final boolean isUpdate) {
		// The token is re-read from preferences so the request uses the latest saved value.
		wxToken = UserPrefs.getString(getApplicationContext(), "wxtoken", "");
		if (!TextUtils.isEmpty(wxToken)) {
			// 获取体力值
			ErrorStringRequest request = new ErrorStringRequest(ApiClient
					.getInstance().getAccessSignUrl(this, wxToken,
							"https://app.example/I/?method=wl.task.pat.power"),
					new Response.Listener<String>() {
						@Override
						public void onResponse(String response) {
							dealTiLiData(response, isUpdate);
						}

					}, new ToastErrorListener(this));
			PokerApplication.getInstance().addToRequestQueue(request, pageTag);
		} else {
			// With no token no request is sent, and adShown is set to true.
			adShown = true;
		}
	}

	/**
	 * Parses the power reply; any exception, including a missing stored user object, is caught and
	 * printed, so a failure leaves the counts unchanged.
	 */
	protected void dealTiLiData(String response, boolean isUpdate) {
		if (!TextUtils.isEmpty(response)) {
			try {
				WXUserinfo wxUserinfo = (WXUserinfo) UserPrefs
						.getObject(getApplicationContext(),
								"wxUserinfos");
				String maxFreePowers = wxUserinfo.getMaxFreePower();
				try {
					// Integer.valueOf throws NumberFormatException for a null or non-numeric
					// value, so both fall back to 50.
					maxFreePower = Integer.valueOf(maxFreePowers);
				} catch (NumberFormatException e) {
					maxFreePower = 50;
				}
				TiLiInfo info = new Gson().fromJson(
						response, TiLiInfo.class);
				if (info != null) {
					if (info.code == 0) {
						// 积分
						points = Integer.parseInt(info.point);
						// 可用体力
						power = Integer.parseInt(info.power);
						// Points and power are always stored on success, but the display and the
						// low-power dialog change only when isUpdate is true.
						if (isUpdate) {
							// Only a combined total of exactly zero opens the dialog offering more
							// power; the display is still set to 0 afterwards.
							if (points + power == 0) {
								AppUiHelper.showCustomButtonDialog(
										this,
										"提示",
										"体力值不足！",
										"增加体力",
										new DialogInterface.OnClickListener() {

											@Override
											public void onClick(
													DialogInterface dialog,
													int which) {
												openActivityWithBundleExit(
														PhysicalStrengthActivity.class,
														null, true,
														ActivityExit.DisFinishAndClearTop);
											}
										}, null, true, true);
							}
							powerText.setText(Integer.toString(points + power));
						}
					} else {
						Toast.makeText(getApplicationContext(), info.msg,
								Toast.LENGTH_LONG).show();
						LogUtil.log("ccc", response);
						// Codes -100 and -200 are handled as an invalid login: stored user data is
						// cleared and the subclass decides what to do next.
						if (info.code == -100 || info.code == -200) {
							// 如果原来登录,清空个人资料
							AppUiHelper
									.clearUserData(BaseKillActivity.this);
							onTokenInvalid();
						}
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		} else {
			Toast.makeText(getApplicationContext(), "服务器异常",
					Toast.LENGTH_LONG).show();
		}
	}

	protected abstract void onTokenInvalid();

	/**
	 * 抽取体力
	 */
	protected void consumePower() {
		// Power is spent first, then points cover the shortfall. For example, with power 3, points
		// 10 and cost 5, points become 3 + 10 - 5 = 8 and power 0, so 8 is shown. With power 6 the
		// result is power 1 and a display of 11. With a total below the cost only a toast appears
		// and nothing changes.
		if (power >= powerCost) {
			power = power - powerCost;
		} else if (points + power >= powerCost) {
			points = power + points - powerCost;
			power = 0;
		} else {
			AppUiHelper.showToast(this, "体力值不足");
		}
		powerText.setText(Integer.toString(points + power));
	}

	protected void setupAlarmCheckBox(final String alarmKey,
			final CheckBox checkBox) {
		// Checking the box logs an analytics event keyed by the alarm type and opens the popup;
		// unchecking dismisses it.
		checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton buttonView,
					boolean isChecked) {
				if (isChecked) {
					if ("killalarm".equals(alarmKey)) {
						MobclickAgent.onEvent(BaseKillActivity.this,
								"kill_second_alarm");
					} else if ("clickalarm".equals(alarmKey)) {
						MobclickAgent.onEvent(BaseKillActivity.this,
								"kill_click_alarm");
					} else if ("shakealarm".equals(alarmKey)) {
						MobclickAgent.onEvent(BaseKillActivity.this,
								"kill_shake_alarm");
					}
					showAlarmPopup(checkBox);
				} else {
					dismissAlarmPopup();
				}
			}
		});

		// The popup is built only once, so its listeners keep the alarmKey and checkBox from the
		// first call; later calls only replace the checkbox listener.
		if (alarmPopup == null) {
			final View popupView = View.inflate(getApplicationContext(),
					R.layout.pop_alarm, null);
			alarmPopup = new PopupWindow(popupView, LayoutParams.WRAP_CONTENT,
					LayoutParams.WRAP_CONTENT);

			alarmPopup.setOutsideTouchable(true);
			alarmPopup.setFocusable(true);
			// A background drawable is set because PopupWindow needs one for outside touches to
			// dismiss it.
			alarmPopup.setBackgroundDrawable(new BitmapDrawable());
			alarmPopup.update();
			final ImageView flagImage = (ImageView) popupView
					.findViewById(R.id.cb_check);
			RelativeLayout rlAlarm = (RelativeLayout) popupView
					.findViewById(R.id.rl_alarm);

			alarmPopup
					.setOnDismissListener(new PopupWindow.OnDismissListener() {
						@Override
						public void onDismiss() {
							// Dismissing the popup unchecks the box, so it can be opened again
							// with the next check.
							checkBox.setChecked(false);
						}
					});

			// 设置闹钟
			String alarmEnable = UserPrefs.getString(getApplicationContext(),
					alarmKey, "");

			if (TextUtils.isEmpty(alarmEnable)) {
				flagImage.setBackgroundResource(R.drawable.nseclect);
				checkBox.setBackgroundResource(R.drawable.alarm);
			} else {
				flagImage.setBackgroundResource(R.drawable.seclect);
				checkBox.setBackgroundResource(R.drawable.alarm_);
			}
			rlAlarm.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View view) {
					String alarm_set = UserPrefs.getString(
							getApplicationContext(), alarmKey, "");
					// The row toggles the reminder. An empty preference turns it on by storing the
					// key as its own value and scheduling it; otherwise it cancels the alarm and
					// stores "".
					if (TextUtils.isEmpty(alarm_set)) {
						if ("killalarm".equals(alarmKey)) {
							MobclickAgent.onEvent(BaseKillActivity.this,
									"kill_second_alarm_on");
						} else if ("clickalarm".equals(alarmKey)) {
							MobclickAgent.onEvent(BaseKillActivity.this,
									"kill_click_alarm_on");
						} else if ("shakealarm".equals(alarmKey)) {
							MobclickAgent.onEvent(BaseKillActivity.this,
									"kill_shake_alarm_on");
						}

						// 设置闹钟提醒
						UserPrefs.putString(getApplicationContext(), alarmKey,
								alarmKey);
						flagImage.setBackgroundResource(R.drawable.seclect);
						checkBox.setBackgroundResource(R.drawable.alarm_);
						scheduleAlarmFromConfig(alarmKey);
					} else {
						if ("killalarm".equals(alarmKey)) {
							MobclickAgent.onEvent(BaseKillActivity.this,
									"kill_second_alarm_off");
						} else if ("clickalarm".equals(alarmKey)) {
							MobclickAgent.onEvent(BaseKillActivity.this,
									"kill_click_alarm_off");
						} else if ("shakealarm".equals(alarmKey)) {
							MobclickAgent.onEvent(BaseKillActivity.this,
									"kill_shake_alarm_off");
						}
						boolean minuMode = UserPrefs.getBoolean(
								getApplicationContext(), "minu_mode", false);
						// On MIUI devices, or when the "minu_mode" preference is true, the alarm
						// is stopped as a service; otherwise its receiver is cancelled.
						if (DeviceUtil.isMiui() || minuMode) {
							stopAlarmService(alarmKey);
						} else {
							cancelAlarmReceiver(alarmKey);
						}
						flagImage.setBackgroundResource(R.drawable.nseclect);
						checkBox.setBackgroundResource(R.drawable.alarm);
						// 取消闹钟提醒
						UserPrefs.putString(getApplicationContext(), alarmKey,
								"");
					}
				}
			});
		}
	}

	/**
	 * 显示弹出盒
	 * @param anchor
	 */
	protected void showAlarmPopup(final View anchor) {
		// The popup is shown on the UI thread and skipped once the activity is finishing, because
		// showing a window for a finishing activity can throw.
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				if (!isFinishing()) {
					alarmPopup.showAsDropDown(anchor);
				}
			}
		});

	}

	/**
	 * 消失盒
	 */
	protected void dismissAlarmPopup() {
		// Safe to call before setupAlarmCheckBox has built the popup.
		if (this.alarmPopup != null) {
			alarmPopup.dismiss();
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode,
			Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		LogUtil.log("ccc", "onActivityResult", "");
		// 返回成功时刷新体力
		if (resultCode == Activity.RESULT_OK) {
			requestPower(true);
		}
	}
}
