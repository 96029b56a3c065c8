/*
 * Runs the earn page of the hall screen. The page is a list header with three play-type entries
 * (kill, click and shake), an optional auto entry and a rotating notice ticker. Each resume
 * shuffles the three entries, starts the ticker loop and calls loadPage. loadPage fetches notices
 * when their cached expiry has passed and always fetches the play-type info. handleDetail binds
 * each type through bindTypeView, and after the third one a one-second Timer sends tick messages
 * to the handler, which counts down every CountdownBean and owns all view updates from the timer
 * and ticker.
 */
package com.zendevo.myplay.ui.hall;

import android.annotation.SuppressLint;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.TimeoutError;
import com.zendevo.myplay.PokerApplication;
import com.zendevo.myplay.R;
import com.zendevo.myplay.api.ApiClient;
import com.zendevo.myplay.api.ApiErrors;
import com.zendevo.myplay.api.ErrorStringRequest;
import com.zendevo.myplay.api.ToastErrorListener;
import com.zendevo.myplay.bean.ActivityExit;
import com.zendevo.myplay.bean.CountdownBean;
import com.zendevo.myplay.bean.Detail;
import com.zendevo.myplay.bean.HallInitInfo;
import com.zendevo.myplay.bean.HallInitTypeInfo;
import com.zendevo.myplay.bean.NoticeList;
import com.zendevo.myplay.ui.AutoGiftActivity;
import com.zendevo.myplay.ui.BaseActivity;
import com.zendevo.myplay.ui.FirstClickActivity;
import com.zendevo.myplay.ui.FirstKillActivity;
import com.zendevo.myplay.ui.FirstShakeActivity;
import com.zendevo.myplay.ui.HallSecKillInitActivity;
import com.zendevo.myplay.ui.MessageActivity;
import com.zendevo.myplay.ui.NewNoticeActivity;
import com.zendevo.myplay.ui.OwnDetailResultActivity;
import com.zendevo.myplay.util.AppUiHelper;
import com.zendevo.myplay.util.LogUtil;
import com.zendevo.myplay.util.UserPrefs;
import com.zendevo.myplay.view.CustomProgressDialog;
import com.zendevo.myplay.wxapi.WXEntryActivity;
import com.umeng.analytics.MobclickAgent;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;
import java.util.Timer;
import java.util.TimerTask;

import me.maxwin.view.XListView;

/**
 * 首页赚Fragment
 */
public class HallEarnFragment extends BaseFragment2<Object> {

	/**
	 * Last parsed play-type reply, replaced by every handleDetail call, including one the server
	 * refused.
	 */
	private HallInitInfo hallInitInfo = null;
	private View headerView;
	private TextView killTimeText;
	private TextView clickTimeText;
	private TextView shakeTimeText;
	private TextView killTypeText;
	private TextView clickTypeText;
	private TextView shakeTypeText;
	private LinearLayout shakeLayout;
	private LinearLayout clickLayout;
	private LinearLayout killLayout;
	private TextView killMsgText;
	private TextView clickMsgText;
	private TextView shakeMsgText;
	private TextView tipText;
	private TextView killTypeDescText;
	private TextView clickTypeDescText;
	private TextView shakeTypeDescText;
	/**
	 * Notices from the last successful tip fetch, in the same order as tipTitles, so one tipIndex
	 * addresses both lists.
	 */
	private List<NoticeList.Notice> notices;
	private TextView nextTipText;
	/**
	 * Slide-out animation for tipText; its end listener copies the incoming title into tipText.
	 */
	private Animation tipAnimation;
	/**
	 * Time of the previous tap. It is updated on every tap, handled or dropped, so onClick can
	 * ignore taps less than 500 ms apart.
	 */
	private long lastClickTime;
	private View bgView;
	private TextView killAutoStatusText;
	private TextView clickAutoStatusText;
	private TextView shakeAutoStatusText;
	private LinearLayout autoLayout;
	private TextView autoNameText;
	private TextView autoMsgText;
	private TextView autoTimeText;
	/**
	 * True when the agency user id is 0 or equals the stored user id; the auto entry's click reads
	 * it.
	 */
	private boolean autoAllowed;
	/**
	 * One entry per play type whose status is not "N". It is cleared at each load and counted down
	 * by message 1.
	 */
	private List<CountdownBean> countdowns = new ArrayList<CountdownBean>();

	/**
	 * Number of play types bound in the current load; the value 3 starts the timer and hides the
	 * dialog.
	 */
	private int loadedCount = 0;
	/**
	 * Grows by one per ticker step and is always taken modulo the list size, so it is not reset
	 * between loads.
	 */
	private int tipIndex = 0;
	/**
	 * Titles shown by the ticker; while it is empty, loadPage refetches notices.
	 */
	private List<String> tipTitles = new ArrayList<String>();

	@Override
	protected View createView(LayoutInflater inflater, ViewGroup container) {
		// Clears queued messages of any earlier handler before initHandler replaces it;
		// cancelMessages tolerates a null handler.
		cancelMessages();
		initHandler();
		return inflater.inflate(R.layout.frag_hall_earn, container);
	}

	@Override
	protected void initViews(View view) {
		listView = (XListView) view.findViewById(R.id.lv_hall_seckill_info);
		headerView = View.inflate(activity, R.layout.item_frag_hall_earn, null);
		tipText = (TextView) headerView.findViewById(R.id.tv_tips);
		nextTipText = (TextView) headerView.findViewById(R.id.tv_tipss);
		killLayout = (LinearLayout) headerView.findViewById(R.id.ll_kill);
		clickLayout = (LinearLayout) headerView.findViewById(R.id.ll_click);
		shakeLayout = (LinearLayout) headerView.findViewById(R.id.ll_shake);
		autoLayout = (LinearLayout) headerView.findViewById(R.id.ll_auto);

		killTypeText = (TextView) headerView.findViewById(R.id.kill_one);
		clickTypeText = (TextView) headerView.findViewById(R.id.click_one);
		shakeTypeText = (TextView) headerView.findViewById(R.id.shake_one);
		autoNameText = (TextView) headerView.findViewById(R.id.auto_one);

		killTypeDescText = (TextView) headerView.findViewById(R.id.kill_two);
		clickTypeDescText = (TextView) headerView.findViewById(R.id.click_two);
		shakeTypeDescText = (TextView) headerView.findViewById(R.id.shake_two);

		killTimeText = (TextView) headerView.findViewById(R.id.kill_three);
		clickTimeText = (TextView) headerView.findViewById(R.id.click_three);
		shakeTimeText = (TextView) headerView.findViewById(R.id.shake_three);
		autoTimeText = (TextView) headerView.findViewById(R.id.auto_three);

		killMsgText = (TextView) headerView.findViewById(R.id.kill_msg);
		clickMsgText = (TextView) headerView.findViewById(R.id.click_msg);
		shakeMsgText = (TextView) headerView.findViewById(R.id.shake_msg);
		autoMsgText = (TextView) headerView.findViewById(R.id.auto_msg);

		bgView = headerView.findViewById(R.id.view_bg);
		killAutoStatusText = (TextView) headerView.findViewById(R.id.kill_auto_status);
		clickAutoStatusText = (TextView) headerView.findViewById(R.id.click_auto_status);
		shakeAutoStatusText = (TextView) headerView.findViewById(R.id.shake_auto_status);

		// The header is added before setAdapter, as ListView on older Android versions requires.
		listView.addHeaderView(headerView);

		initListView();

		listView.setAdapter(null);
	}

	@Override
	public void setupData() {
		((HallSecKillInitActivity) activity).applyTitleBar(activity.getString(R.string.hall_work_title), View.GONE, View.VISIBLE, View.GONE, View.GONE, View.GONE,
				false);
		tipAnimation = AnimationUtils.loadAnimation(activity, R.anim.hall_tip1);
		tipAnimation.setAnimationListener(new Animation.AnimationListener() {
			@Override
			public void onAnimationStart(Animation animation) {
			}

			@Override
			public void onAnimationRepeat(Animation animation) {
			}

			@Override
			public void onAnimationEnd(Animation animation) {
				// Message 2 puts the incoming title in nextTipText; copying it here makes tipText
				// show it once its slide-out ends. An empty next text leaves the old title.
				String newString = nextTipText.getText().toString();
				if (!TextUtils.isEmpty(newString)) {
					tipText.setText(newString);
				}
			}
		});

	}

	@Override
	public void setupListeners() {
		autoLayout.setOnClickListener(this);
		killLayout.setOnClickListener(this);
		clickLayout.setOnClickListener(this);
		shakeLayout.setOnClickListener(this);
		listView.setXListViewListener(this);
		((HallSecKillInitActivity) activity).setInviteClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				((HallSecKillInitActivity) activity).openActivityWithBundleExit(MessageActivity.class, null, true, ActivityExit.DisFinishNotClearTop);
			}
		});

		nextTipText.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (null != notices && notices.size() > 0) {
					// Uses the same tipIndex modulo as message 2, so the notice matches the title
					// shown, as long as notices and tipTitles have equal size.
					NoticeList.Notice notice = notices.get(tipIndex % notices.size());
					if ("news".equals(notice.type)) {
						// 跳转到新闻界面
						Bundle bundle = new Bundle();
						bundle.putString("url", notice.url);
						((HallSecKillInitActivity) activity).openActivityBundleFlags(NewNoticeActivity.class, bundle, true, false, false);

					} else if ("notice".equals(notice.type)) {
						// 公告不跳转
					} else if ("prize".equals(notice.type)) {
						// 跳转到自己的详情
						if (!TextUtils.isEmpty(wxToken)) {
							// A logged-in user (non-empty wxToken) opens the prize detail marked
							// as coming from the hall.
							Bundle bundle = new Bundle();
							Detail detail = new Detail();
							detail.setGiftId(notice.gift_id);
							detail.setUrl(notice.url);
							detail.setHall(true);
							bundle.putSerializable("detail", detail);
							((HallSecKillInitActivity) activity).openActivityBundleFlags(OwnDetailResultActivity.class, bundle, true, false, false);
						} else {
							// Without a token the login screen opens instead, with typeWaper 0.
							Bundle bundle = new Bundle();
							bundle.putInt("typeWaper", 0);
							((HallSecKillInitActivity) activity).openActivityWithBundleExitFlag(WXEntryActivity.class, bundle, true,
									ActivityExit.DisFinishNotClearTop, true);
						}
					}
				}
			}
		});
	}

	@Override
	public void onResume() {
		super.onResume();
		// Interstitial gate, skipped once chaPingFlag is set. At an adsJoinCount of 4 the dialog
		// shows with a one-in-two chance, and at exactly 5 it always shows. Showing it resets the
		// count to 0; the count is not raised here.
		if (!UserPrefs.getBoolean(activity, "chaPingFlag", false)) {
			int joinCount = UserPrefs.getInt(activity, "adsJoinCount", 0);
			if (joinCount >= 4) {
				Random random = new Random();
				int roId = random.nextInt(2);
				if ((joinCount == 4 && roId == 0) || joinCount == 5) {
					UserPrefs.putInt(activity, "adsJoinCount", 0);
					((HallSecKillInitActivity) activity).showChaPingDialog();
				}
			}
		}
		// Runs before loading, so each resume shows the three entries in a new random order.
		shuffleLayouts();
		if (null != handler) {
			// Starts the ticker loop (2, then 4 after a delay, then 2 again); onPause breaks it.
			handler.sendMessage(handler.obtainMessage(2));
		}
		// Entries stay disabled until bindTypeView enables each one whose status is not "N".
		setButtonsClickable(false);
		loadPage(0);
	}

	@Override
	public void onPause() {
		super.onPause();
		if (null != handler) {
			// Both must go: a queued 4 re-posts 2, and a queued 2 queues another 4.
			handler.removeMessages(2);
			handler.removeMessages(4);
		}
		((HallSecKillInitActivity) activity).dismissChaPingDialog();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		stopTasks();
		cancelMessages();
	}

	@Override
	protected void loadPage(int pageIndex) {
		CustomProgressDialog.showProgressDialog(activity, "正在加载...");
		// A fresh Timer for each load; bindTypeView schedules the tick task on it once all three
		// types are bound.
		cancelTimer();
		timer = new Timer();
		// Reset so that only the third bindTypeView call of this load starts the timer and hides
		// the dialog.
		loadedCount = 0;
		countdowns.clear();

		LogUtil.log("kk", Long.toString(UserPrefs.getLong(activity, "tipTime", 0L)), "tipTime:");
		LogUtil.log("kk", Long.toString(System.currentTimeMillis()), "currentTimeMillis:");
		// Refetch notices when the stored expiry is past or no titles are held. The default of 0
		// makes the first load fetch.
		if ((UserPrefs.getLong(activity, "tipTime", 0L) < System.currentTimeMillis()) || tipTitles.size() == 0) {
			ErrorStringRequest strRequest = new ErrorStringRequest(ApiClient.getInstance().getUserInfoUrl(activity, "https://api.example/I/?method=wl.gift.tips.notice"), new Response.Listener<String>() {
				@Override
				public void onResponse(String dealTip) {
					handleTipNotice(dealTip);
				}

			}, new ToastErrorListener(activity));
			PokerApplication.getInstance().addToRequestQueue(strRequest, tag);
		}

		// Always fetched. After handling, success and failure both stop the list's refresh
		// indicator, with true or false.
		ErrorStringRequest userRequest = new ErrorStringRequest(ApiClient.getInstance().getUserInfoUrl(activity, "https://api.example/I/?method=wl.gift.gain"), new Response.Listener<String>() {
			@Override
			public void onResponse(String dealDetail) {
				handleDetail(dealDetail);
				listView.stopRefreshAndLoadMore(true);
			}
		}, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				handleError(error);
				listView.stopRefreshAndLoadMore(false);
			}

		});
		PokerApplication.getInstance().addToRequestQueue(userRequest, tag);
	}

	// 获得提示信息
	protected void handleTipNotice(String json) {
		if (!TextUtils.isEmpty(json)) {
			LogUtil.log(tag, json, "dealTip:");
			// Any exception, including a null reply object, is swallowed: no message shows, and
			// the ticker keeps whatever tipTitles then holds.
			try {
				Gson gson = new Gson();
				NoticeList notice = gson.fromJson(json, NoticeList.class);
				LogUtil.log("kkk", notice.toString(), "dealTip:");
				if (notice != null) {
					if (notice.code == 0) {
						// Notices are cached for ten minutes (600000 ms). loadPage refetches only
						// after this time passes or while no titles are held.
						UserPrefs.putLong(activity, "tipTime", System.currentTimeMillis() + 600000L);
						notices = notice.noticeList;

						if (null != tipTitles) {
							// Titles are rebuilt in notice order so one index addresses both
							// lists.
							tipTitles.clear();
						}
						for (int i = 0; i < notices.size(); i++) {
							tipTitles.add(notices.get(i).title);
						}
					} else {
						Toast.makeText(activity, notice.msg, Toast.LENGTH_LONG).show();
					}
				}
			} catch (Exception e) {
			}
		}
	}

	private void handleError(VolleyError error) {
		// Checks run from the most specific case: a timeout, then an auth error with the server's
		// text, then a network error, which also marks the entries unavailable, then a generic
		// message.
		if (error instanceof TimeoutError) {
			Toast.makeText(activity, getResources().getString(R.string.generic_server_down), Toast.LENGTH_SHORT).show();
		} else {
			if (ApiErrors.isAuthError(error)) {
				Toast.makeText(activity, ApiErrors.getServerErrorMessage(error, activity), Toast.LENGTH_SHORT).show();
			} else {
				if (ApiErrors.isNetworkError(error)) {
					showNetworkError();
					Toast.makeText(activity, getResources().getString(R.string.no_internet), Toast.LENGTH_SHORT).show();
				} else {
					Toast.makeText(activity, getResources().getString(R.string.generic_error), Toast.LENGTH_SHORT).show();
				}
			}
		}
		// Every failure path hides the dialog and drops queued tick and ticker messages; a queued
		// message 4 still re-posts 2.
		CustomProgressDialog.hideProgressDialog();
		cancelMessages();
	}

	private void handleDetail(String json) {
		if (!TextUtils.isEmpty(json)) {
			LogUtil.log(tag, json, "dealDeta:");
			try {
				hallInitInfo = new Gson().fromJson(json, HallInitInfo.class);
				if (hallInitInfo != null && 0 == hallInitInfo.code) {
					// Previous IDs are read here while the new maxima are stored under other keys.
					// The blue bar shows when the common ID changed, or when the own ID changed
					// for a logged-in user. Example: stored common 10, reply 12 gives visible;
					// equal common IDs with an empty wxToken give hidden even if the own IDs
					// differ.
					int maxPreCommonMsgId = UserPrefs.getInt(activity, "maxPreCommonMsgId", 0);
					int maxPreOwnMsgId = UserPrefs.getInt(activity, "maxPreOwnMsgId", 0);
					UserPrefs.putInt(activity, "maxCommonMsgId", hallInitInfo.message.maxCommonMsgId);
					UserPrefs.putInt(activity, "maxOwnMsgId", hallInitInfo.message.maxOwnMsgId);
					LogUtil.log(tag, "dealDeta:" + maxPreCommonMsgId + "==" + hallInitInfo.message.maxCommonMsgId);
					LogUtil.log(tag, "dealDeta:" + maxPreOwnMsgId + "==" + hallInitInfo.message.maxOwnMsgId);
					// Runs before the check below reads wxToken.
					loadToken();
					if (maxPreCommonMsgId == hallInitInfo.message.maxCommonMsgId && (TextUtils.isEmpty(wxToken) || maxPreOwnMsgId == hallInitInfo.message.maxOwnMsgId)) {
						((HallSecKillInitActivity) activity).setBlueBarVisibility(View.GONE);
					} else {
						((HallSecKillInitActivity) activity).setBlueBarVisibility(View.VISIBLE);
					}
					// 4个玩法的信息
					HallInitTypeInfo agency = hallInitInfo.agency;
					HallInitTypeInfo second = hallInitInfo.second;
					HallInitTypeInfo click = hallInitInfo.click;
					HallInitTypeInfo shake = hallInitInfo.shake;

					// Each tag is type followed by typeDesc, with no separator. A null type info
					// throws here, and the catch below turns that into the network-error state.
					saveTypeTag(second, "secondTag");
					saveTypeTag(click, "clickTag");
					saveTypeTag(shake, "shakeTag");

					bindTypeView(second, killLayout, killMsgText, killTypeText, killTypeDescText, killTimeText, "killalarm");
					bindTypeView(click, clickLayout, clickMsgText, clickTypeText, clickTypeDescText, clickTimeText, "clickalarm");
					bindTypeView(shake, shakeLayout, shakeMsgText, shakeTypeText, shakeTypeDescText, shakeTimeText, "shakealarm");
					// Hidden on success; showNetworkError shows it again.
					autoTimeText.setVisibility(View.GONE);
					if (null != agency && "Y".equals(agency.display)) {
						autoLayout.setVisibility(View.VISIBLE);
						autoLayout.setClickable(true);
						int agencyid = agency.agencyInfo.user_id;
						String userid = UserPrefs.getString(activity, "userid", "");
						// An empty stored user id counts as 0. Example: agency user 42 with stored
						// "42" allows the auto page, while stored "" does not; agency user 0
						// allows anyone. A non-numeric id throws and ends in the catch below.
						int userid_int = Integer.parseInt(TextUtils.isEmpty(userid) ? "0" : userid);
						if (agencyid == 0) {
							autoAllowed = true;
						} else {
							if (agencyid == userid_int) {
								autoAllowed = true;
							} else {
								autoAllowed = false;
							}
						}
						String desc = agency.desc != null ? agency.desc : "希望从每时每刻开始";
						autoMsgText.setText(desc);
						autoNameText.setText(agency.name);
					} else {
						autoLayout.setVisibility(View.GONE);
					}
					// isAgency "Y" shows the auto-status labels instead of the countdowns and
					// disables the three entries. Any other value shows countdowns and makes all
					// three clickable, after bindTypeView has set each one.
					if (null != agency) {
						if ("Y".equals(agency.isAgency)) {
							setAutoVisibility(View.VISIBLE, View.GONE, false);
						} else {
							setAutoVisibility(View.GONE, View.VISIBLE, true);
						}
					}
				} else {
					// Reached for a code other than 0. A null reply object throws here and lands
					// in the catch.
					Toast.makeText(activity, hallInitInfo.msg, Toast.LENGTH_LONG).show();
					CustomProgressDialog.hideProgressDialog();
				}
			} catch (Exception e) {
				// Parse or binding failures leave the three entries showing the network-error text
				// and disabled.
				showNetworkError();
				Toast.makeText(activity, R.string.wifi_connect_error, Toast.LENGTH_SHORT).show();
				LogUtil.log(tag, "网络连接失败" + e.getMessage(), "dealData:");
			}
		} else {
			// An empty body shows a server error and hides the dialog without touching the
			// entries.
			Toast.makeText(activity, "服务器异常", Toast.LENGTH_LONG).show();
			LogUtil.log(tag, "服务器异常", "dealData:");
			CustomProgressDialog.hideProgressDialog();
		}

		// loadedCount reaches 3 only after all three bindTypeView calls succeed. A refused reply or
		// an empty body hides the progress dialog above, a failed parse in showNetworkError.
		if (loadedCount == 3) {
			// The hide is posted on the handler's thread with a 50 ms delay.
			handler.postDelayed(new Runnable() {

				@Override
				public void run() {
					CustomProgressDialog.hideProgressDialog();
				}
			}, 50L);
		}
	}

	private void saveTypeTag(HallInitTypeInfo typeInfo, String key) {
		UserPrefs.putString(activity, key, typeInfo.type + typeInfo.typeDesc);
	}

	// 网络不给力情况处理
	private void showNetworkError() {
		// Replaces each countdown text; countdown ticks then overwrite them if the timer is
		// running.
		killTimeText.setText(R.string.txt_hall_net_exception);
		clickTimeText.setText(R.string.txt_hall_net_exception);
		shakeTimeText.setText(R.string.txt_hall_net_exception);
		setButtonsClickable(false);
		autoLayout.setClickable(false);
		// Shows the auto entry's status text, which a successful handleDetail hides.
		autoTimeText.setVisibility(View.VISIBLE);
		CustomProgressDialog.hideProgressDialog();
	}

	// 设置3个按钮可否点击
	private void setButtonsClickable(boolean clickable) {
		killLayout.setClickable(clickable);
		clickLayout.setClickable(clickable);
		shakeLayout.setClickable(clickable);
	}

	private void setAutoVisibility(int statusVisibility, int timeVisibility, boolean clickable) {
		// handleDetail passes statusVisibility and timeVisibility as opposites, so either the
		// status labels or the countdown texts show.
		bgView.setVisibility(statusVisibility);
		killAutoStatusText.setVisibility(statusVisibility);
		clickAutoStatusText.setVisibility(statusVisibility);
		shakeAutoStatusText.setVisibility(statusVisibility);
		killTimeText.setVisibility(timeVisibility);
		clickTimeText.setVisibility(timeVisibility);
		shakeTimeText.setVisibility(timeVisibility);
		setButtonsClickable(clickable);
	}

	private void bindTypeView(HallInitTypeInfo typeInfo, LinearLayout layout, TextView msgText, TextView typeText, TextView typeDescText, TextView timeText, String alarmKey) {
		// The counter gates the one-second timer. It is reset to zero in loadPage, so the timer
		// starts once per load, after the third play type is bound.
		loadedCount++;
		// Status "N" marks the type as down: a fixed label, no countdown and no alarm.
		if ("N".equals(typeInfo.status)) {
			// 停服或升级
			timeText.setText("服务器升级");
			layout.setClickable(false);
		} else {
			layout.setClickable(true);
			CountdownBean c = new CountdownBean();
			// remain_time is in seconds, and the countdown holds milliseconds, while the alarm
			// gets seconds. Example: 90 s becomes 90000 ms, and the first tick shows
			// formatDuration(89).
			c.setMiao(typeInfo.remain_time * 1000);
			c.setTimeTv(timeText);
			((HallSecKillInitActivity) activity).scheduleAlarmAt(typeInfo.remain_time, alarmKey);
			countdowns.add(c);
		}
		typeText.setText(typeInfo.type);
		typeDescText.setText(typeInfo.typeDesc);
		String desc = typeInfo.desc != null ? typeInfo.desc : "希望从每时每刻开始";
		msgText.setText(desc);
		// True only on the third type. cancelMessages first drops ticks queued by an earlier load.
		// The task runs on the Timer's own thread, so it only posts message 1 and the handler
		// changes the views. The first run is immediate, then one runs every 1000 ms.
		if (loadedCount == 3) {
			cancelMessages();
			timer.schedule(new TimerTask() {
				@Override
				public void run() {
					handler.sendMessage(handler.obtainMessage(1));
				}
			}, 0, 1000);
		}
	}

	@Override
	public void onClick(View v) {
		// Any tap, even one the debounce drops, cancels the tick timer, so countdowns stop until
		// the next loadPage.
		cancelTimer();
		long currentTime = System.currentTimeMillis();
		// Example: taps at 0, 300 and 700 ms. The first is handled if the tap before it was over
		// 500 ms earlier. The second is dropped, and so is the third, since 700 − 300 = 400.
		if (currentTime - lastClickTime > 500) {
			switch (v.getId()) {
			case R.id.ll_kill:
				MobclickAgent.onEvent(activity, "lobby_second");
				startActivityIfAllowed(FirstKillActivity.class);
				break;
			case R.id.ll_click:
				MobclickAgent.onEvent(activity, "lobby_click");
				startActivityIfAllowed(FirstClickActivity.class);
				break;
			case R.id.ll_shake:
				MobclickAgent.onEvent(activity, "lobby_shake");
				startActivityIfAllowed(FirstShakeActivity.class);
				break;
			case R.id.ll_auto:
				// Without a wxToken the auto entry opens the login screen. With one, autoAllowed
				// picks the auto page or a notice dialog.
				if (TextUtils.isEmpty(wxToken)) {
					Bundle bundle = new Bundle();
					((HallSecKillInitActivity) activity).openActivityWithBundleExit(WXEntryActivity.class, bundle, true, ActivityExit.DisFinishNotClearTop);
				} else {
					if (autoAllowed) {
						MobclickAgent.onEvent(activity, "auto_homepage");
						((HallSecKillInitActivity) activity).openActivityWithBundleExit(AutoGiftActivity.class, null, true, ActivityExit.DisFinishNotClearTop);
					} else {
						AppUiHelper.showConfirmDialog(activity, getString(R.string.dialog_title_tip), getString(R.string.dialog_task_finished), null, false);
					}
				}
				break;
			}
		}
		lastClickTime = currentTime;
	}

	private void startActivityIfAllowed(Class<? extends BaseActivity> activityClass) {
		// 不是黑名单
		if ("N".equals(UserPrefs.getString(activity, "isBlack", "N"))) {
			CustomProgressDialog.showProgressDialog(activity, "");
			((HallSecKillInitActivity) activity).openActivityBundleFlags(activityClass, null, true, false, false);
		} else {
			AppUiHelper.showConfirmDialog(activity, "提示", "您的帐号可能存在异常，请联系客服。", new DialogInterface.OnClickListener() {

				@Override
				public void onClick(DialogInterface dialog, int which) {
					if (null != dialog) {
						dialog.dismiss();
					}
				}
			}, false);
		}
	}

	/**
	 * Removes queued tick (1) and ticker (2) messages. It checks for a null handler so it can run
	 * before initHandler.
	 */
	public void cancelMessages() {
		if (null != handler) {
			handler.removeMessages(1);
			handler.removeMessages(2);
		}
	}

	/**
	 * The handler binds to the looper of the thread running createView. Message 1 is the countdown
	 * tick, 2 advances the ticker and queues 4, and 4 re-posts 2, so 2 and 4 loop until both are
	 * removed.
	 */
	@SuppressLint("HandlerLeak")
	private void initHandler() {
		handler = new Handler() {

			@Override
			public void handleMessage(Message message) {
				switch (message.what) {
				case 1:
					for (int i = 0; i < countdowns.size(); i++) {
						CountdownBean c = countdowns.get(i);
						long miao = c.getMiao();
						// Below one second the entry shows 00:00 and restarts at 599000 ms, that
						// is 9:59. Example: 1500 ms drops to 500 ms, shown via formatDuration(0);
						// the next tick shows 00:00 and resets to 599000.
						if (miao < 1000) {
							c.getTimeTv().setText("00:00");
							c.setMiao(599000L);
							countdowns.set(i, c);
						} else {
							miao -= 1000;
							c.setMiao(miao);
							c.getTimeTv().setText(AppUiHelper.formatDuration(miao / 1000));
							countdowns.set(i, c);
						}
					}
					break;
				case 2:
					Message msg1 = handler.obtainMessage(4);
					if (tipTitles.size() > 0) {
						// Pre-increment moves to the next title. Example: with three titles,
						// tipIndex goes 0 to 1 and shows titles[1], then 2, then 3 % 3 = 0.
						// tipText slides out while nextTipText slides in.
						nextTipText.setText(tipTitles.get(++tipIndex % tipTitles.size()));
						tipText.startAnimation(tipAnimation);
						nextTipText.startAnimation(AnimationUtils.loadAnimation(activity, R.anim.hall_tip2));
						handler.sendMessageDelayed(msg1, 3000L);
					} else {
						// With no titles yet, the next check comes after one second instead of
						// three.
						handler.sendMessageDelayed(msg1, 1000L);
					}
					break;
				case 4:
					handler.sendMessage(handler.obtainMessage(2));
					break;
				}
				super.handleMessage(message);
			}

		};
	}

	/**
	 * 将LinearLayout的顺序打乱
	 */
	private void shuffleLayouts() {
		List<Integer> list = new ArrayList<Integer>();
		// Draws random indexes until each of 0, 1 and 2 is held once, which gives a random order
		// of the three entries.
		while (list.size() < 3) {
			Random r = new Random();
			int ro = r.nextInt(3);
			if (!list.contains(ro)) {
				list.add(ro);
			}
		}
		// removeAllViews drops every child of the shared parent and only the three entries are
		// added back, so that parent must hold nothing else.
		ViewGroup ll = (ViewGroup) killLayout.getParent();
		ll.removeAllViews();
		for (int i = 0; i < list.size(); i++) {
			Integer id = list.get(i);
			switch (id) {
			case 0:
				ll.addView(killLayout);
				break;
			case 1:
				ll.addView(clickLayout);
				break;
			case 2:
				ll.addView(shakeLayout);
				break;
			}
		}
	}

	private void stopTasks() {
		// Only the tick timer is stopped here; onDestroy clears the queued messages separately.
		cancelTimer();
	}
}
