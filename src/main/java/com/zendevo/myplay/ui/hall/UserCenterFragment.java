/*
 * Renders the hall's user-center tab from values cached in UserPrefs: balance, nickname, avatar
 * and point totals, plus either the logged-in layout or a login panel. A QQ or Weibo login
 * collects the platform's access token, openid and nickname into fields, posts them through
 * loginThird for the app token, and then loadWxUserinfo caches the returned profile and redraws
 * through refreshUserView. The fields accessToken, openId, nickname and token carry state across
 * these asynchronous callbacks. The withdraw button chains checkUserinfo and then checkBankcard to
 * pick the real-name, bank-card or combined screen. onResume and pull-to-refresh re-fetch the
 * profile through refreshWxUserinfo, whose parser can sign the user out.
 */
package com.zendevo.myplay.ui.hall;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.zendevo.myplay.PokerApplication;
import com.zendevo.myplay.R;
import com.zendevo.myplay.api.ApiClient;
import com.zendevo.myplay.api.ApiErrors;
import com.zendevo.myplay.api.ErrorStringRequest;
import com.zendevo.myplay.api.ToastErrorListener;
import com.zendevo.myplay.bean.Account;
import com.zendevo.myplay.bean.AccountList;
import com.zendevo.myplay.bean.ActivityExit;
import com.zendevo.myplay.bean.LoginInfo;
import com.zendevo.myplay.bean.Userinfo;
import com.zendevo.myplay.bean.WXUserinfo;
import com.zendevo.myplay.ui.AllAuthActivity;
import com.zendevo.myplay.ui.AssetActivity;
import com.zendevo.myplay.ui.ExchangeActivity;
import com.zendevo.myplay.ui.HallSecKillInitActivity;
import com.zendevo.myplay.ui.JoinResultActivity;
import com.zendevo.myplay.ui.ZendevoLoginActivity;
import com.zendevo.myplay.ui.RealBankcardActivity;
import com.zendevo.myplay.ui.RealnameActivity;
import com.zendevo.myplay.ui.SetupActivity;
import com.zendevo.myplay.util.AppUiHelper;
import com.zendevo.myplay.util.BitmapUtils;
import com.zendevo.myplay.util.LogUtil;
import com.zendevo.myplay.util.UserPrefs;
import com.zendevo.myplay.view.CustomProgressDialog;
import com.sina.weibo.sdk.openapi.models.User;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.tauth.IUiListener;
import com.umeng.analytics.MobclickAgent;
import com.google.gson.Gson;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;
import com.tencent.connect.UserInfo;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.tencent.mm.sdk.modelmsg.SendAuth;
import com.sina.weibo.sdk.auth.AuthInfo;
import com.sina.weibo.sdk.auth.sso.SsoHandler;
import com.sina.weibo.sdk.auth.Oauth2AccessToken;
import com.sina.weibo.sdk.auth.WeiboAuthListener;
import com.sina.weibo.sdk.openapi.UsersAPI;
import com.sina.weibo.sdk.exception.WeiboException;
import com.sina.weibo.sdk.net.RequestListener;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import me.maxwin.view.XListView;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Relies on the inherited activity, tag, listView and wxToken, and casts activity to
 * HallSecKillInitActivity, so any other host activity makes those casts throw ClassCastException.
 */
public class UserCenterFragment extends BaseFragment2<Object> {

	private LinearLayout loginLayout;
	private Button btnZendevoLogin;
	private View wxLoginView;
	/**
	 * Set to 8 in initLoginButtons and sent as "typeWaper" by buildArgs.
	 */
	private int waperType;

	private Button btnWxLogin;
	private Button btnQq;
	private Button btnSina;
	private IWXAPI wxApi;
	private Tencent tencent;
	private AuthInfo weiboAuth;
	private SsoHandler weiboSsoHandler;
	/**
	 * Written by WeiboLoginListener.onComplete; its uid and token become openId and accessToken
	 * for loginThird.
	 */
	private Oauth2AccessToken weiboAccessToken;
	private TextView tvUsername;
	private TextView tvExtra;
	private AlertDialog dialog;
	private LinearLayout llScore;
	private ImageView ivUserPic;
	private RelativeLayout rlTili;
	private RelativeLayout rlShop;
	private RelativeLayout rlLottery;
	private ImageView ivSetting;
	private Button btnDrawMoney;
	/**
	 * The next three fields are filled by checkUserinfo and checkBankcard responses; checkBankcard
	 * puts the wxUserinfo set by checkUserinfo into its bundles, so it must run after a successful
	 * checkUserinfo.
	 */
	private AccountList accountList;
	private Userinfo userinfo;
	private WXUserinfo wxUserinfo;
	private TextView tvUserTili;
	private TextView tvUserScore;

	@Override
	protected View createView(LayoutInflater inflater, ViewGroup container) {
		return inflater.inflate(R.layout.frag_hall_user_center, container);
	}

	@Override
	protected void initViews(View view) {
		llScore = (LinearLayout) view.findViewById(R.id.ll_score);
		ivUserPic = (ImageView) view.findViewById(R.id.iv_user_pic);
		ivSetting = (ImageView) view.findViewById(R.id.iv_setting);
		tvUsername = (TextView) view.findViewById(R.id.tv_username);
		tvExtra = (TextView) view.findViewById(R.id.tv_extra);
		btnDrawMoney = (Button) view.findViewById(R.id.btn_draw_money);
		tvUserTili = (TextView) view.findViewById(R.id.tv_user_tili);
		tvUserScore = (TextView) view.findViewById(R.id.tv_user_score);
		listView = (XListView) view.findViewById(R.id.lv_user_center);
		LinearLayout userCenterHeadView = (LinearLayout) View.inflate(activity, R.layout.item_frag_user_center, null);
		rlTili = (RelativeLayout) userCenterHeadView.findViewById(R.id.rl_tili);
		rlShop = (RelativeLayout) userCenterHeadView.findViewById(R.id.rl_shop);
		rlLottery = (RelativeLayout) userCenterHeadView.findViewById(R.id.rl_lottery);
		// The tili, shop and lottery rows live in a header view, and the list has a null adapter,
		// so the header is the list's only content and the list is kept for its refresh gesture.
		listView.addHeaderView(userCenterHeadView);
		listView.setAdapter(null);
		loginLayout = (LinearLayout) view.findViewById(R.id.ll_user_center);
		wxLoginView = view.findViewById(R.id.inc_wx);
		btnZendevoLogin = (Button) view.findViewById(R.id.btn_zendevo_login);
		initLoginButtons(view);
	}

	private void initLoginButtons(View view) {
		waperType = 8;
		// The QQ and WeChat handles are created once per initViews; registerApp has to run before
		// sendReq can start WeChat authorization.
		tencent = Tencent.createInstance("YOUR_QQ_APP_ID", activity);
		wxApi = WXAPIFactory.createWXAPI(getActivity(), "YOUR_WX_APP_ID", false);
		wxApi.registerApp("YOUR_WX_APP_ID");
		btnWxLogin = (Button) view.findViewById(R.id.btn_wx_login);
		btnWxLogin.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Without the WeChat app installed, only a tip dialog with no click listener is
				// shown and no auth request is sent.
				if (wxApi.isWXAppInstalled()) {
					CustomProgressDialog.showProgressDialog(activity, getActivity().getString(R.string.progress_content));
					MobclickAgent.onEvent(activity, "user_wechat");
					SendAuth.Req req = new SendAuth.Req();
					req.scope = "snsapi_userinfo";
					req.state = "wechat_sdk_demo_test";
					// sendReq only launches WeChat; the auth result comes back through WeChat's
					// own callback, not through this listener, and the "wxLoginUse" flag lets that
					// path know the request started here.
					wxApi.sendReq(req);
					// 如果使用微信登录,从授权页面返回
					UserPrefs.putBoolean(activity, "wxLoginUse", true);
				} else {
					AppUiHelper.showConfirmDialog(activity, activity.getString(R.string.dialog_title_tip), activity.getString(R.string.not_install_wxapp), null, false);
				}
			}
		});
		btnQq = (Button) view.findViewById(R.id.btn_qq);
		btnQq.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				LogUtil.log(tag, "mTencent.isSessionValid() = " + tencent.isSessionValid());
				CustomProgressDialog.showProgressDialog(activity, getActivity().getString(R.string.progress_content));
				// Scope "all" asks for every permission; QqAuthListener receives the token and
				// continues to qqUpdateUserInfo and then loginThird.
				tencent.login(getActivity(), "all", new QqAuthListener());
			}
		});
		btnSina = (Button) view.findViewById(R.id.btn_sina);
		btnSina.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				CustomProgressDialog.showProgressDialog(activity, getActivity().getString(R.string.progress_content));
				startSinaLogin();
			}
		});
		// The own-account button shares the fragment's onClick with the other views wired in
		// setupListeners.
		btnZendevoLogin.setOnClickListener(this);
	}

	@Override
	protected void setupData() {
		((HallSecKillInitActivity) activity).setHeaderVisible(false);
		// Draws the cached state immediately; fresh server data only comes later, through onResume
		// or a login.
		refreshUserView();
	}

	@Override
	protected void setupListeners() {
		tvExtra.setOnClickListener(this);
		btnDrawMoney.setOnClickListener(this);
		rlTili.setOnClickListener(this);
		rlShop.setOnClickListener(this);
		rlLottery.setOnClickListener(this);
		ivSetting.setOnClickListener(this);
		listView.setXListViewListener(this);
		llScore.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_zendevo_login:
			MobclickAgent.onEvent(activity, "user_wechat");
			((HallSecKillInitActivity) activity).openActivityBundleFlags(ZendevoLoginActivity.class, buildArgs(2), true, false, false);
			break;
		case R.id.iv_setting:
			((HallSecKillInitActivity) activity).openActivityWithBundleExit(SetupActivity.class, null, true, ActivityExit.DisFinishNotClearTop);
			break;
		case R.id.tv_extra:
			((HallSecKillInitActivity) activity).openActivityWithBundleExit(AssetActivity.class, null, true, ActivityExit.DisFinishNotClearTop);
			break;
		case R.id.btn_draw_money:
			// 做提款操作之前要检查是否做过实名注册和绑定银行卡
			btnDrawMoney.setClickable(false);
			MobclickAgent.onEvent(activity, "user_tikuan");
			// N 正常用户
			if ("N".equals(UserPrefs.getString(activity, "isBlack", "N"))) {
				checkUserinfo();
			} else {
				AppUiHelper.showConfirmDialog(activity, activity.getString(R.string.dialog_title_tip), activity.getString(R.string.account_error), new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						if (dialog != null) {
							dialog.dismiss();
						}
					}
				}, false);
				btnDrawMoney.setClickable(true);
			}
			break;
		case R.id.rl_tili:
			((HallSecKillInitActivity) activity).openActivityWithBundleExit(JoinResultActivity.class, null, true, ActivityExit.DisFinishNotClearTop);
			break;
		case R.id.rl_shop:
			((HallSecKillInitActivity) activity).openActivityWithBundleExit(ExchangeActivity.class, null, true, ActivityExit.DisFinishNotClearTop);
			break;
		default:
			break;
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		loadToken();
		refreshUserView();
		// Re-fetches only with a token and once the "accessWxTime" stamp has passed; each
		// successful fetch stamps now plus 600000 ms, so a resume 5 minutes after a fetch skips it
		// and one after 11 minutes re-fetches.
		if (!TextUtils.isEmpty(wxToken) && UserPrefs.getLong(activity, "accessWxTime", 0L) < System.currentTimeMillis()) {
			refreshWxUserinfo();
		}
	}

	/**
	 * Reads only UserPrefs and makes no request; it is called again after every profile update and
	 * after user data is cleared, so it must tolerate any of the keys being empty.
	 */
	private void refreshUserView() {
		loadToken();
		// With no token, the login panel replaces the logged-in layout.
		if (TextUtils.isEmpty(wxToken)) {
			loginLayout.setVisibility(View.GONE);
			wxLoginView.setVisibility(View.VISIBLE);
		} else {
			loginLayout.setVisibility(View.VISIBLE);
			wxLoginView.setVisibility(View.GONE);
		}
		// 显示预览金额
		String availableMoney = UserPrefs.getString(activity, "available_money", "");
		// "available_money" is a one-shot value: it is shown, cleared and copied to "saveMoney",
		// so later calls fall through to the saved balance.
		if (!TextUtils.isEmpty(availableMoney)) {
			tvExtra.setText("余额:" + availableMoney + "元 >");
			UserPrefs.putString(activity, "available_money", "");
			UserPrefs.putString(activity, "saveMoney", availableMoney);
		} else {
			// A nonzero "expendMoney" is a pending spend subtracted once from the cached profile's
			// balance, e.g. available "10.00" and expend 2.5 store and show 7.5; without a token,
			// cached profile or balance the label keeps its previous text.
			float expend = UserPrefs.getFloat(activity, "expendMoney", 0.0F);
			if (expend == 0) {
				tvExtra.setText("余额:" + UserPrefs.getString(activity, "saveMoney", "0.00") + "元 >");
			} else {
				if (!TextUtils.isEmpty(wxToken)) {
					WXUserinfo wxUserinfo = (WXUserinfo) UserPrefs.getObject(activity, "wxUserinfos");
					if (wxUserinfo != null) {
						String availableStr = wxUserinfo.getAvailableMoney();
						if (!TextUtils.isEmpty(availableStr)) {
							float availableNum = Float.parseFloat(availableStr);
							float result = AppUiHelper.subtractFloats(availableNum, expend);
							UserPrefs.putString(activity, "saveMoney", Float.toString(result));
							tvExtra.setText("余额:" + result + "元 >");
							UserPrefs.putFloat(activity, "expendMoney", 0.0F);
							LogUtil.log(tag, "saveMoney：" + result, "");
						}
					}
				}
				// Reset on every nonzero path so the same spend is never subtracted twice.
				UserPrefs.putFloat(activity, "expendMoney", 0.0F);
			}
		}
		// 显示第三方登录的名称
		String skfName = UserPrefs.getString(activity, "skf_nickname", "");
		if (!TextUtils.isEmpty(skfName)) {
			tvUsername.setText(skfName);
			UserPrefs.putString(activity, "skf_nickname", "");
			UserPrefs.putString(activity, "nickName", skfName);
		} else if (!TextUtils.isEmpty(UserPrefs.getString(activity, "nickName", ""))) {
			tvUsername.setText(UserPrefs.getString(activity, "nickName", ""));
		} else {
			tvUsername.setText(UserPrefs.getString(activity, "zendevo_name", ""));
		}
		// 显示用户登录状态
		if (TextUtils.isEmpty(UserPrefs.getString(activity, "wxtoken", ""))) {
			ivUserPic.setImageResource(R.drawable.me_login);
		} else {
			// 头像
			String userpicUrl = UserPrefs.getString(activity, "avatar", "");
			if (!TextUtils.isEmpty(userpicUrl)) {
				// Without a cached "userpic" the avatar loads from its URL; with one, the local
				// file at BitmapUtils.userPicPath is used only while external storage is mounted,
				// otherwise the URL again.
				if (TextUtils.isEmpty(UserPrefs.getString(activity, "userpic", ""))) {
					BitmapUtils.loadUserAvatar(getActivity(), userpicUrl, ivUserPic);
				} else {
					if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
						BitmapUtils.showScaledImage(ivUserPic, BitmapUtils.userPicPath);
					} else {
						BitmapUtils.loadUserAvatar(getActivity(), userpicUrl, ivUserPic);
					}
				}
			} else {
				ivUserPic.setImageResource(R.drawable.set);
				// This second call replaces the first, so a logged-in user without an avatar URL
				// sees the "me" drawable.
				ivUserPic.setImageResource(R.drawable.me);
			}
		}
		updateScoreView();
	}

	/**
	 * nickname, accessToken and openId are filled by the QQ and Weibo callbacks and read by
	 * loginThird's getParams; token holds the app token from the login response for
	 * loadWxUserinfo.
	 */
	private String nickname = "";

	private String accessToken = "";
	private String openId = "";
	private String token;

	/**
	 * 获取QQ的用户信息
	 */
	private void qqUpdateUserInfo() {
		LogUtil.log(tag, "updateUserInfo()");
		// Without a valid QQ session no profile request is made and loginThird is not reached.
		if (tencent != null && tencent.isSessionValid()) {
			UserInfo info = new UserInfo(activity, tencent.getQQToken());
			info.getUserInfo(new IUiListener() {
				@Override
				public void onError(UiError uiError) {
					LogUtil.log(tag, "QQUiError");
					CustomProgressDialog.hideProgressDialog();
				}

				@Override
				public void onComplete(final Object response) {
					CustomProgressDialog.showProgressDialog(activity, activity.getString(R.string.progress_content), true);
					try {
						JSONObject json = (JSONObject) response;
						// The "ret" value is unused, but a missing key throws JSONException and
						// skips the login.
						json.getInt("ret");
						LogUtil.log(tag, "updateUserInfo:" + json.toString());
						nickname = json.getString("nickname");
						String qqAvartar = json.getString("figureurl_qq_2");
						LogUtil.log(tag, qqAvartar, "updateUserInfo:");
						if (!TextUtils.isEmpty(qqAvartar)) {
							UserPrefs.putString(activity, "avatar", qqAvartar);
						}
						// Uses the accessToken and openId that QqAuthListener stored before
						// calling this method.
						loginThird("qq");
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}

				@Override
				public void onCancel() {
					LogUtil.log(tag, "QQcancle");
					CustomProgressDialog.hideProgressDialog();
				}
			});
		}
	}

	/**
	 * Flattens an auth result into key/value pairs; e.g. result=auth_code=abc&user_id=7 becomes
	 * auth_code=abc;user_id=7 and then {auth_code=abc, user_id=7}. Pieces without a value are
	 * dropped, a value containing '=' keeps only its part up to the next '=', and a repeated key
	 * keeps its last value.
	 */
	public Map<String, String> parseAuthResult(String mAuthResult) {
		Map<String, String> map = new HashMap<String, String>();
		String result = mAuthResult.replace("{", "").replace("}", "").replace("\"", "").replace("result=auth_code=", "auth_code=").replace("&", ";");
		String[] arraryResult = result.split(";");
		String[] arrayStr;
		for (String string : arraryResult) {
			arrayStr = string.split("=");
			if (arrayStr.length > 1) {
				map.put(arrayStr[0], arrayStr[1]);
			}
		}
		LogUtil.log("kkk", map.toString(), "");
		return map;
	}

	/**
	 * 使用新浪微博的方式进行登录
	 */
	private void startSinaLogin() {
		// Each tap builds a new handler with the app key, redirect URL and scope list; the
		// authorization result only arrives if onActivityResult forwards it to this handler.
		weiboAuth = new AuthInfo(activity, "YOUR_WEIBO_APP_KEY", "http://play.example", "email,direct_messages_read,direct_messages_write,friendships_groups_read," + "friendships_groups_write,statuses_to_me_read,follow_app_official_microblog," + "invitation_write");
		weiboSsoHandler = new SsoHandler(getActivity(), weiboAuth);
		weiboSsoHandler.authorize(new WeiboLoginListener());
	}

	/**
	 * 获取Token
	 */
	private void loginThird(final String platform) {
		// 第三方登录
		ErrorStringRequest request = new ErrorStringRequest(Request.Method.POST, "https://play.example/I/?method=wl.user.login.third", new Response.Listener<String>() {
			@Override
			public void onResponse(String response) {
				// On code "0" the token is saved to the field and to "wxtoken", and the profile
				// load keeps the progress dialog up until processUserinfo hides it; any other code
				// hides the dialog and shows the server's msg.
				LogUtil.log(tag, "response length " + response.length(), "accessThird:");
				try {
					JSONObject json = new JSONObject(response);
					String code = json.getString("code");
					if ("0".equals(code)) {
						token = json.getString("token");
						UserPrefs.putString(activity, "wxtoken", token);
						// Stores a duration, not a timestamp: expires_in minus a 600-second
						// margin, in ms, so 7200 s becomes 6600000.
						UserPrefs.putLong(activity, "expireInTime", (json.getLong("expires_in") - 600) * 1000);

						LogUtil.log("kk", Long.toString(json.getLong("expires_in")), "zendevoUserRegister:");
						loadWxUserinfo();
					} else {
						CustomProgressDialog.hideProgressDialog();
						Toast.makeText(activity, json.getString("msg"), Toast.LENGTH_LONG).show();
					}
					LogUtil.log(tag, TextUtils.isEmpty(token) ? "no token" : "token received", "accessThird:");
				} catch (JSONException e) {
					e.printStackTrace();
					CustomProgressDialog.hideProgressDialog();
				}
			}
		}, new ToastErrorListener(activity)) {
			@Override
			protected Map<String, String> getParams() {
				// Built when Volley asks for the body, from the fields set by the platform
				// callbacks, with the platform name as the last argument.
				Map<String, String> params = ApiClient.getInstance().buildSubmitPointParams(activity, accessToken, nickname, openId, "0", platform);
				LogUtil.log(tag, params.keySet().toString(), "");
				return params;
			}
		};
		PokerApplication.getInstance().addToRequestQueue(request);
	}

	/**
	 * 加载微信用户数据
	 */
	public void loadWxUserinfo() {
		// Authenticates with the token from the login response, not the inherited wxToken.
		ErrorStringRequest myReq = new ErrorStringRequest(Request.Method.POST, "https://play.example/I/?method=wl.account.user.userinfo", new Response.Listener<String>() {
			@Override
			public void onResponse(String result) {
				// The "WXUserinfo" argument becomes the log tag inside processUserinfo, shadowing
				// the fragment's tag.
				processUserinfo(result, "WXUserinfo");
			}
		}, new ToastErrorListener(activity)) {
			@Override
			protected Map<String, String> getParams() {
				return ApiClient.getInstance().buildTokenParams(activity, token);
			}
		};
		PokerApplication.getInstance().addToRequestQueue(myReq);
	}

	/**
	 * Every path ends by hiding the progress dialog and redrawing from prefs, including empty
	 * responses, error codes and JSON failures.
	 */
	private void processUserinfo(String result, String tag) {
		LogUtil.log(tag, result, "dealData:");
		if (!TextUtils.isEmpty(result)) {
			try {
				JSONObject object = new JSONObject(result);
				String code = object.getString("code");
				if ("0".equals(code)) {
					String userinfo = object.getString("userinfo");
					Gson gson = new Gson();
					WXUserinfo wxUserinfo = gson.fromJson(userinfo, WXUserinfo.class);
					// The whole profile is cached as an object; refreshUserView and
					// updateScoreView read it back from this key.
					UserPrefs.putObject(activity, "wxUserinfos", wxUserinfo);
					// 同步钱到本地
					UserPrefs.putString(activity, "saveMoney", wxUserinfo.getAvailableMoney());
					UserPrefs.putString(activity, "userid", wxUserinfo.getUserID());
					if (!TextUtils.isEmpty(wxUserinfo.getAvatar())) {
						UserPrefs.putString(activity, "avatar", wxUserinfo.getAvatar());
					}
					UserPrefs.putString(activity, "nickName", wxUserinfo.getNickName());
					UserPrefs.putString(activity, "userName", wxUserinfo.getUserName());
					// Stamps now plus 10 minutes (600000 ms) so onResume does not re-fetch a
					// profile that was just loaded.
					UserPrefs.putLong(activity, "accessWxTime", System.currentTimeMillis() + (10 * 60 * 1000));
					UserPrefs.putString(activity, "isBlack", wxUserinfo.getIsBlack());
					com.dlnetwork.a_2.a(activity, AppUiHelper.getChangeKey(activity));
					// 注册百度push
					AppUiHelper.registerPush(activity, wxUserinfo.getUserID(), new Response.Listener<String>() {
						@Override
						public void onResponse(String response) {
							LogUtil.log(tag, "baidu_send_info", "dealData:");
						}
					}, new Response.ErrorListener() {
						@Override
						public void onErrorResponse(VolleyError error) {
							Toast.makeText(activity, ApiErrors.getErrorMessage(error, activity), Toast.LENGTH_SHORT).show();
						}
					});
				} else {
					String msg = object.getString("msg");
					Toast.makeText(activity, msg, Toast.LENGTH_LONG).show();
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		} else {
			Toast.makeText(activity, activity.getString(R.string.server_exception), Toast.LENGTH_LONG).show();
		}
		CustomProgressDialog.hideProgressDialog();
		refreshUserView();
	}

	/**
	 * Second step of QQ login after the button tap; its onError and onCancel close the progress
	 * dialog the tap opened.
	 */
	class QqAuthListener implements IUiListener {
		@Override
		public void onError(UiError uiError) {
			LogUtil.log(tag, "QQUiError");
			CustomProgressDialog.hideProgressDialog();
		}

		@Override
		public void onComplete(Object response) {
			try {
				CustomProgressDialog.showProgressDialog(activity, "正在加载...");
				JSONObject json = (JSONObject) response;
				LogUtil.log(tag, "onClick++QQAuth");
				accessToken = json.getString("access_token");
				// A JSONException leaves the previous accessToken and openId in place, and
				// qqUpdateUserInfo still runs because it checks the session rather than these
				// fields.
				openId = json.getString("openid");
			} catch (JSONException e) {
				e.printStackTrace();
			}
			qqUpdateUserInfo();
		}

		@Override
		public void onCancel() {
			LogUtil.log(tag, "QQcancle");
			CustomProgressDialog.hideProgressDialog();
		}
	}

	/**
	 * Receives the SSO result forwarded through onActivityResult; only a valid token leads on to
	 * the profile request.
	 */
	class WeiboLoginListener implements WeiboAuthListener {
		private UsersAPI userApi;

		@Override
		public void onComplete(Bundle values) {
			CustomProgressDialog.showProgressDialog(activity, "正在加载", true);
			weiboAccessToken = Oauth2AccessToken.parseAccessToken(values);
			if (weiboAccessToken.isSessionValid()) {
				userApi = new UsersAPI(weiboAccessToken);
				openId = weiboAccessToken.getUid();
				accessToken = weiboAccessToken.getToken();
				// The Weibo uid is passed to UsersAPI.show as a long; the result goes to
				// weiboListener.
				long uid = Long.parseLong(openId);
				userApi.show(uid, weiboListener);
			} else {
				// An invalid session only logs the failure, adding the returned code when present,
				// and closes the dialog.
				String code = values.getString("code");
				String message = "Sina认证失败";
				if (!TextUtils.isEmpty(code)) {
					message = message + "\nObtained the code: " + code;
				}
				CustomProgressDialog.hideProgressDialog();
				LogUtil.log(tag, message, "");
			}
		}

		@Override
		public void onCancel() {
			LogUtil.log("hhee", "Sinacancle", "");
			CustomProgressDialog.hideProgressDialog();
		}

		@Override
		public void onWeiboException(WeiboException e) {
			CustomProgressDialog.hideProgressDialog();
		}
	}

	/**
	 * Last Weibo step: screen name and large avatar are kept, then loginThird("weibo") sends them
	 * with the token and uid set earlier.
	 */
	private RequestListener weiboListener = new RequestListener() {
		@Override
		public void onComplete(String response) {
			if (!TextUtils.isEmpty(response)) {
				User weiboUser = User.parse(response);
				nickname = weiboUser.screen_name;
				UserPrefs.putString(activity, "avatar", weiboUser.avatar_large);
				loginThird("weibo");
			}
		}

		@Override
		public void onWeiboException(WeiboException e) {
			CustomProgressDialog.hideProgressDialog();
		}
	};

	/**
	 * Bundle for the login screen: the caller's type plus the waperType set in initLoginButtons.
	 */
	private Bundle buildArgs(int type) {
		Bundle bundle = new Bundle();
		bundle.putInt("type", type);
		bundle.putInt("typeWaper", waperType);
		return bundle;
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Null until startSinaLogin runs; forwarding lets the Weibo SSO flow reach
		// WeiboLoginListener.
		if (weiboSsoHandler != null) {
			weiboSsoHandler.authorizeCallBack(requestCode, resultCode, data);
		}
	}

	/**
	 * 多一次验证
	 */
	private void checkUserinfo() {
		((HallSecKillInitActivity) activity).loadWxToken();
		// Asks the server for the profile again instead of trusting the cached one, so the
		// blacklist and real-name checks use current values; the button is re-enabled after any
		// response and on network error.
		ErrorStringRequest request = new ErrorStringRequest(ApiClient.getInstance().getTypeUrl(activity, wxToken, "https://play.example/I/?method=wl.account.user.userinfo"), new Response.Listener<String>() {
			@Override
			public void onResponse(String response) {
				if (!TextUtils.isEmpty(response)) {
					LogUtil.log(tag, response, "checkUserinfo:");
					try {
						Gson gson = new Gson();
						userinfo = gson.fromJson(response, Userinfo.class);
						if (userinfo != null) {
							if ("0".equals(userinfo.getCode())) {
								wxUserinfo = userinfo.getUserinfo();
								UserPrefs.putObject(activity, "wxUserinfos", wxUserinfo);
								UserPrefs.putString(activity, "saveMoney", wxUserinfo.getAvailableMoney());
								UserPrefs.putString(activity, "isBlack", wxUserinfo.getIsBlack());
								if ("N".equals(wxUserinfo.getIsBlack())) {
									// N 正常用户
									if ("Y".equals(wxUserinfo.getIsReal())) {
										// 用户已经完成实名身份认证
										checkBankcard();
									} else {
										// 没有实名认证,跳到实名认证界面
										Bundle bundle = new Bundle();
										bundle.putSerializable("wxUserinfo", wxUserinfo);
										((HallSecKillInitActivity) activity).openActivityBundleFlags(RealnameActivity.class, bundle, true, false, false);
									}
								} else {
									AppUiHelper.showConfirmDialog(activity, "提示", "你的账号出现异常行为，将被禁止使用。", new DialogInterface.OnClickListener() {
										@Override
										public void onClick(DialogInterface dialog, int which) {
											if (dialog != null) {
												dialog.dismiss();
											}
										}
									}, false);
								}
							} else {
								Toast.makeText(activity, userinfo.getMsg(), Toast.LENGTH_LONG).show();
								// Codes -100 and -200 clear the user data, and the redraw then
								// shows the login panel.
								if ("-100".equals(userinfo.getCode()) || "-200".equals(userinfo.getCode())) {
									// 清除用户数据;
									AppUiHelper.clearUserData(getActivity());
									refreshUserView();
								}
							}
						}
					} catch (Exception e) {
						// Catches Gson parse errors as well as JSON ones and reports them as a
						// connection problem.
						e.printStackTrace();
						Toast.makeText(activity, R.string.wifi_connect_error, Toast.LENGTH_SHORT).show();
					}
				} else {
					Toast.makeText(activity, "服务器异常", Toast.LENGTH_LONG).show();
				}
				btnDrawMoney.setClickable(true);
			}
		}, new ToastErrorListener(activity) {
			@Override
			public void onErrorResponse(VolleyError error) {
				super.onErrorResponse(error);
				btnDrawMoney.setClickable(true);
			}
		});
		PokerApplication.getInstance().addToRequestQueue(request, tag);
	}

	/**
	 * 验证银行卡认证
	 */
	protected void checkBankcard() {
		// The account list decides the target: a nonempty list opens AllAuthActivity with profile
		// and list, while an empty or missing one opens RealBankcardActivity to bind a card.
		ErrorStringRequest request = new ErrorStringRequest(ApiClient.getInstance().getTypeUrl(activity, wxToken, "https://play.example/I/?method=wl.account.user.accountlist"), new Response.Listener<String>() {
			@Override
			public void onResponse(String response) {
				if (!TextUtils.isEmpty(response)) {
					LogUtil.log(tag, response, "checkBankcard:");
					try {
						Gson gson = new Gson();
						accountList = gson.fromJson(response, AccountList.class);
						if (accountList != null) {
							if ("0".equals(accountList.getCode())) {
								List<Account> account = accountList.getAccount();
								if (account != null && account.size() > 0) {
									Bundle bundle = new Bundle();
									bundle.putSerializable("wxUserinfo", wxUserinfo);
									bundle.putSerializable("accountList", accountList);
									((HallSecKillInitActivity) activity).openActivityBundleFlags(AllAuthActivity.class, bundle, true, false, false);
								} else {
									// 跳转到绑定银行卡界面
									Bundle bundle = new Bundle();
									bundle.putSerializable("wxUserinfo", wxUserinfo);
									((HallSecKillInitActivity) activity).openActivityBundleFlags(RealBankcardActivity.class, bundle, true, false, false);
								}
							} else {
								Toast.makeText(activity, accountList.getMsg(), Toast.LENGTH_LONG).show();
								if ("-100".equals(accountList.getCode()) || "-200".equals(accountList.getCode())) {
									// 清除用户数据;
									AppUiHelper.clearUserData(getActivity());
									refreshUserView();
								}
							}
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				} else {
					Toast.makeText(activity, activity.getString(R.string.server_exception), Toast.LENGTH_LONG).show();
				}
			}
		}, new ToastErrorListener(activity) {
			@Override
			public void onErrorResponse(VolleyError error) {
				super.onErrorResponse(error);
			}
		});
		PokerApplication.getInstance().addToRequestQueue(request, tag);
	}

	/**
	 * Shared by onResume and loadPage; stopping the list's refresh with true or false ends the
	 * pull gesture whether the request succeeded or failed.
	 */
	public void refreshWxUserinfo() {
		ErrorStringRequest request = new ErrorStringRequest(ApiClient.getInstance().getTypeUrl(activity, wxToken, "https://play.example/I/?method=wl.account.user.userinfo"), new Response.Listener<String>() {
			@Override
			public void onResponse(String response) {
				parseWxUserinfo(response);
				listView.stopRefreshAndLoadMore(true);
			}
		}, new ToastErrorListener(activity) {
			@Override
			public void onErrorResponse(VolleyError error) {
				super.onErrorResponse(error);
				listView.stopRefreshAndLoadMore(false);
			}
		});
		PokerApplication.getInstance().addToRequestQueue(request, tag);
	}

	/**
	 * Unlike processUserinfo, reads "code" as an int and updates the labels directly instead of
	 * calling refreshUserView, except after clearing user data.
	 */
	private void parseWxUserinfo(String result) {
		if (!TextUtils.isEmpty(result)) {
			LogUtil.log(tag, result, "dealWXData:");
			try {
				JSONObject object = new JSONObject(result);
				int code = object.getInt("code");
				if (code == 0) {
					String userinfo = object.getString("userinfo");
					Gson gson = new Gson();
					WXUserinfo wxUserinfo = gson.fromJson(userinfo, WXUserinfo.class);
					UserPrefs.putObject(activity, "wxUserinfos", wxUserinfo);
					// 同步钱到本地
					UserPrefs.putString(activity, "saveMoney", wxUserinfo.getAvailableMoney());
					UserPrefs.putString(activity, "userid", wxUserinfo.getUserID());
					if (!TextUtils.isEmpty(wxUserinfo.getAvatar())) {
						UserPrefs.putString(activity, "avatar", wxUserinfo.getAvatar());
					}
					UserPrefs.putString(activity, "isBlack", wxUserinfo.getIsBlack());
					if (!TextUtils.isEmpty(wxUserinfo.getNickName())) {
						tvUsername.setText(wxUserinfo.getNickName());
						UserPrefs.putString(activity, "nickName", wxUserinfo.getNickName());
					}
					if (!TextUtils.isEmpty(wxUserinfo.getAvailableMoney())) {
						tvExtra.setText("余额:" + wxUserinfo.getAvailableMoney() + "元 >");
					}
					updateScoreView();
					if (!TextUtils.isEmpty(wxUserinfo.getUserName())) {
						UserPrefs.putString(activity, "userName", wxUserinfo.getUserName());
					}
					// A missing "logininfo" throws JSONException after the profile was cached,
					// skipping the timestamp below and showing the connection-error toast.
					String logininfoJson = object.getString("logininfo");
					LoginInfo logininfo = gson.fromJson(logininfoJson, LoginInfo.class);
					// "N" means the session moved to another device: user data is cleared and a
					// non-cancelable dialog shows the login time, the name (nickname, else user
					// name) and the channel; the logged-out view is drawn only when it is
					// confirmed.
					if ("N".equals(logininfo.getDevice())) {
						// 清除信息
						AppUiHelper.clearUserData(getActivity());
						String name;
						if (TextUtils.isEmpty(wxUserinfo.getNickName())) {
							name = wxUserinfo.getUserName();
						} else {
							name = wxUserinfo.getNickName();
						}
						StringBuilder sb = new StringBuilder();
						sb.append("您的账号于").append(logininfo.getLoginTime()).append("在其他设备登录。登录设备是").append(name).append("的").append(logininfo.getChannel()).append(",请注意账号安全");

						dialog = new AlertDialog.Builder(activity).setTitle(activity.getString(R.string.dialog_title_tip)).setMessage(sb.toString()).setPositiveButton(activity.getString(R.string.dialog_which_confirm), new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialogInterface, int which) {
								// Reads the dialog field, which holds the dialog created here; the
								// redraw happens before dismissing it.
								if (dialog != null && dialog.isShowing()) {
									refreshUserView();
									dialog.dismiss();
								}
							}
						}).create();
						dialog.setCancelable(false);
						dialog.show();
					}
					// Stamped even after a device sign-out, which delays the next resume refresh
					// by 10 minutes.
					UserPrefs.putLong(activity, "accessWxTime", System.currentTimeMillis() + (10 * 60 * 1000));
				} else {
					String msg = object.getString("msg");
					Toast.makeText(activity, msg, Toast.LENGTH_LONG).show();
					if (code == -100 || code == -200) {
						// 清除用户数据;
						AppUiHelper.clearUserData(getActivity());
						refreshUserView();
					}
				}
			} catch (JSONException e) {
				e.printStackTrace();
				Toast.makeText(activity, R.string.wifi_connect_error, Toast.LENGTH_SHORT).show();
			}
		} else {
			Toast.makeText(activity, activity.getString(R.string.server_exception), Toast.LENGTH_LONG).show();
			LogUtil.log(tag, activity.getString(R.string.server_exception), "dealWXData:");
		}
	}

	/**
	 * Shows point plus power as one number, e.g. "3" and "5" give "8"; if either is null or not an
	 * integer both end as 0 and "0" is shown. Without a cached profile both labels keep their
	 * text.
	 */
	private void updateScoreView() {
		WXUserinfo wxUserinfo = (WXUserinfo) UserPrefs.getObject(activity, "wxUserinfos");
		if (wxUserinfo != null) {
			int tili = 0;
			int shili = 0;
			try {
				tili = Integer.parseInt(wxUserinfo.getPoint());
				shili = Integer.parseInt(wxUserinfo.getPower());
			} catch (NumberFormatException e) {
				tili = 0;
			}
			tvUserTili.setText(Integer.toString(tili + shili));
			tvUserScore.setText(wxUserinfo.getScore());
		}
	}

	@Override
	protected void loadPage(int pageIndex) {
		refreshWxUserinfo();
	}
}
