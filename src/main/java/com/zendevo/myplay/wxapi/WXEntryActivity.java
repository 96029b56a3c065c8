/*
 * Runs a login screen that signs the user in through WeChat, QQ or Weibo, or opens the app's own
 * login and registration screens. The QQ and Weibo paths first collect openId, accessToken and
 * nickname into shared fields, and loginThird then posts them to the backend. The WeChat path
 * instead gets an auth code in onResp and posts it through loginWeixin. Every successful backend
 * login stores the token and expiry, then calls loadUserInfo, whose response handleUserInfo saves
 * into UserPrefs before setting result 300 and leaving. A progress dialog is shown when each path
 * starts and hidden on cancel, error or finish.
 */
package com.zendevo.myplay.wxapi;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.google.gson.Gson;
import com.zendevo.myplay.PokerApplication;
import com.zendevo.myplay.R;
import com.zendevo.myplay.api.ApiClient;
import com.zendevo.myplay.api.ApiErrors;
import com.zendevo.myplay.api.ErrorStringRequest;
import com.zendevo.myplay.api.ToastErrorListener;
import com.zendevo.myplay.bean.ActivityExit;
import com.zendevo.myplay.bean.WXUserinfo;
import com.zendevo.myplay.ui.BaseAdActivity;
import com.zendevo.myplay.ui.ZendevoLoginActivity;
import com.zendevo.myplay.ui.SetupActivity;
import com.zendevo.myplay.util.AppUiHelper;
import com.zendevo.myplay.util.LogUtil;
import com.zendevo.myplay.util.UserPrefs;
import com.zendevo.myplay.view.CustomProgressDialog;
import com.sina.weibo.sdk.auth.AuthInfo;
import com.sina.weibo.sdk.auth.Oauth2AccessToken;
import com.sina.weibo.sdk.auth.WeiboAuthListener;
import com.sina.weibo.sdk.auth.sso.SsoHandler;
import com.sina.weibo.sdk.exception.WeiboException;
import com.sina.weibo.sdk.net.RequestListener;
import com.sina.weibo.sdk.openapi.UsersAPI;
import com.sina.weibo.sdk.openapi.models.User;
import com.tencent.connect.UserInfo;
import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.modelmsg.SendAuth;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;
import com.umeng.analytics.MobclickAgent;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 第三方登录
 */
public class WXEntryActivity extends BaseAdActivity implements IWXAPIEventHandler {
	private Button wxLoginButton;
	/** 微信的api */
	private IWXAPI wxApi;
	private Button qqLoginButton;
	/** 腾讯QQ支持类对象 */
	private Tencent tencent;
	/** 昵称 */
	private String nickname = "";
	/** 令牌 */
	private String accessToken = "";
	/** openid */
	private String openId = "";
	/**
	 * Backend session token set by a successful loginThird or loginWeixin, then read by
	 * loadUserInfo's getParams; it is null until one of those succeeds.
	 */
	private String token;
	private Button sinaLoginButton;
	/** 新浪微博对象 */
	private AuthInfo weiboAuth;
	/** 认证 */
	private Oauth2AccessToken weiboToken;
	/**
	 * Kept as a field so onActivityResult can pass the Weibo SSO result back to it; it stays null
	 * until the Weibo button is first pressed.
	 */
	private SsoHandler weiboSsoHandler;

	/**
	 * Last step of the Weibo path: receives the UsersAPI.show reply, saves screen name and large
	 * avatar, then posts to the backend tagged "weibo"; an empty reply does nothing more.
	 */
	private RequestListener weiboRequestListener = new RequestListener() {

		@Override
		public void onComplete(String response) {
			if (!TextUtils.isEmpty(response)) {
				// 将JSON串解析成微博用户对象，保存昵称和头像
				User weiboUser = User.parse(response);
				nickname = weiboUser.screen_name;
				UserPrefs.putString(WXEntryActivity.this, "avatar", weiboUser.avatar_large);
				loginThird("weibo");
			}
		}

		@Override
		public void onWeiboException(WeiboException weiboException) {
			CustomProgressDialog.hideProgressDialog();
		}
	};
	private Button zendevoLoginButton;
	private TextView registerTextView;
	/**
	 * Read from the "typeWaper" extra and passed on to ZendevoLoginActivity through buildArgs.
	 */
	private int loginType;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_wxx_login);
		setupActivity();

		// Without extras the type falls back to 0, which Bundle.getInt also returns when the key
		// is missing.
		Bundle bundle = getIntent().getExtras();
		if (bundle != null) {
			loginType = bundle.getInt("typeWaper");
		} else {
			loginType = 0;
		}

		// Both SDK objects are created before any button listener is attached, so clicks always
		// find them ready; registerApp uses the same app id as createWXAPI.
		tencent = Tencent.createInstance("YOUR_QQ_APP_ID", getApplicationContext());
		wxApi = WXAPIFactory.createWXAPI(this , "YOUR_WECHAT_APP_ID", false);
		wxApi.registerApp("YOUR_WECHAT_APP_ID");
		wxLoginButton = (Button) findViewById(R.id.btn_wx_login);
		wxLoginButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The auth request is sent only when WeChat is installed; otherwise a confirmation
				// dialog is shown and no request is made.
				if (wxApi.isWXAppInstalled()) {
					CustomProgressDialog.showProgressDialog(WXEntryActivity.this, "正在加载...");
					MobclickAgent.onEvent(WXEntryActivity.this, "user_wechat");
					SendAuth.Req req = new SendAuth.Req();
					req.scope = "snsapi_userinfo";
					req.state = "wechat_sdk_demo_test";
					wxApi.sendReq(req);
					// Marks that a WeChat login was started, so onResume can close the screen once
					// when the user comes back.
					UserPrefs.putBoolean(WXEntryActivity.this, "wxLoginUse", true);
				} else {
					AppUiHelper.showConfirmDialog(WXEntryActivity.this, "提示", "您的手机没有安装微信", null, false);
				}
			}

		});
		// Passes the launching intent to the WeChat SDK so that a response delivered by starting
		// this activity reaches onResp.
		wxApi.handleIntent(getIntent(), this);

		qqLoginButton = (Button) findViewById(R.id.btn_qq);
		qqLoginButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// QqLoginListener receives the token first, and loadQqUserInfo then fetches the
				// profile.
				CustomProgressDialog.showProgressDialog(WXEntryActivity.this, "正在加载...");
				/* qq开始登录 */
				tencent.login(WXEntryActivity.this, "all", new QqLoginListener());
			}

		});
		


		sinaLoginButton = (Button) findViewById(R.id.btn_sina);
		sinaLoginButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				CustomProgressDialog.showProgressDialog(WXEntryActivity.this, "正在加载...");
				startWeiboLogin();
			}
		});

	}

	@Override
	protected void onResume() {
		super.onResume();
		
		// Only when wxToken is non-empty and the WeChat flag is still set does the screen close
		// with result 300; clearing the flag first stops later resumes from closing it again.
		loadWxToken();
		if(!TextUtils.isEmpty(wxToken)) {
			if (UserPrefs.getBoolean(this, "wxLoginUse", false)) {
				UserPrefs.putBoolean(this, "wxLoginUse", false);
				setResult(300);
				goBack();
			}
		}
	}

	/**
	 * Second QQ step: fetches the profile with the stored QQ token, and does nothing when the
	 * session is not valid.
	 */
	private void loadQqUserInfo() {
		if (tencent != null && tencent.isSessionValid()) {
			LogUtil.log(pageTag, "mTencent.logout=" + tencent.isSessionValid(), "updateUserInfo:");
			UserInfo info = new UserInfo(this, tencent.getQQToken());
			info.getUserInfo(new IUiListener() {
				@Override
				public void onError(UiError e) {
					LogUtil.log(pageTag, "updateUserInfo:QQUiError", "");
					CustomProgressDialog.hideProgressDialog();
				}

				@Override
				public void onComplete(final Object response) {
					CustomProgressDialog.showProgressDialog(WXEntryActivity.this, "正在加载...", true);

					JSONObject json = (JSONObject) response;
					try {
						int ret = json.getInt("ret");
						nickname = json.getString("nickname");
						// The avatar is stored only when the URL is non-empty, so an earlier saved
						// avatar is kept otherwise.
						String figureUrl = json.getString("figureurl_qq_2");
						LogUtil.log(pageTag, figureUrl, "updateUserInfo:");
						if (!TextUtils.isEmpty(figureUrl)) {
							UserPrefs.putString(WXEntryActivity.this, "avatar", figureUrl);
						}
						loginThird("qq");
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}

				@Override
				public void onCancel() {
					LogUtil.log(pageTag, "updateUserInfo:QQcancle", "");
					CustomProgressDialog.hideProgressDialog();
				}
			});
		}
	}

	/**
	 * First QQ step: copies access_token and openid into the shared fields, then moves on to the
	 * profile request; if parsing fails, the fields keep their earlier values and the profile
	 * request still runs.
	 */
	class QqLoginListener implements IUiListener {

		@Override
		public void onError(UiError e) {
			LogUtil.log(pageTag, "QQUiError", "");
			CustomProgressDialog.hideProgressDialog();
		}

		@Override
		public void onComplete(Object response) {
			CustomProgressDialog.showProgressDialog(WXEntryActivity.this, "正在加载...");
			JSONObject json = (JSONObject) response;
			try {
				accessToken = json.getString("access_token");
				openId = json.getString("openid");
			} catch (JSONException e) {
				e.printStackTrace();
			}
			loadQqUserInfo();
		}

		@Override
		public void onCancel() {
			LogUtil.log(pageTag, "QQcancle", "");
			CustomProgressDialog.hideProgressDialog();
		}
	}

	/**
	 * Example: {"result=auth_code=abc&user_id=7"} becomes auth_code=abc;user_id=7 after braces and
	 * quotes are stripped, the prefix is cut and & is replaced, giving {auth_code=abc, user_id=7}.
	 * Pieces with no value are skipped, a value holding "=" is cut at it ("k=a=b" gives k=a), a
	 * repeated key keeps its last value, and a null argument throws NullPointerException.
	 */
	public Map<String, String> parseParams(String params) {
		Map<String, String> map = new HashMap<String, String>();
		params = params.replace("{", "");
		params = params.replace("}", "");
		params = params.replace("\"", "");
		params = params.replace("result=auth_code=", "auth_code=");
		params = params.replace("&", ";");
		String[] pairs = params.split(";");
		for (String pair : pairs) {
			String[] keyValue = pair.split("=");
			if (keyValue != null && keyValue.length > 1) {
				map.put(keyValue[0], keyValue[1]);
			}
		}
		LogUtil.log("kkk", map.toString(), "");
		return map;
	}

	/**
	 * Builds the Weibo auth info from the app key, redirect URL and scope list, then starts SSO;
	 * the result comes back through onActivityResult to WeiboLoginListener.
	 */
	private void startWeiboLogin() {
		// 设置授权信息
		weiboAuth = new AuthInfo(this, "YOUR_SINA_APP_KEY", "http://play.example",
				"email,direct_messages_read,direct_messages_write,friendships_groups_read,friendships_groups_write,statuses_to_me_read,follow_app_official_microblog,invitation_write");
		weiboSsoHandler = new SsoHandler(this, weiboAuth);
		weiboSsoHandler.authorize(new WeiboLoginListener());
	}

	class WeiboLoginListener implements WeiboAuthListener {

		private UsersAPI userInfoRequest;

		@Override
		public void onComplete(Bundle values) {
			CustomProgressDialog.showProgressDialog(WXEntryActivity.this, "正在加载", true);
			// On a valid session the uid becomes openId and is parsed as a long for UsersAPI.show;
			// a non-numeric uid would throw NumberFormatException.
			weiboToken = Oauth2AccessToken.parseAccessToken(values);
			if (weiboToken.isSessionValid()) {
				userInfoRequest = new UsersAPI(weiboToken);
				/** 获取用户ID */
				openId = weiboToken.getUid();
				/** 获取认证口令 */
				accessToken = weiboToken.getToken();
				long userId = Long.parseLong(openId);
				userInfoRequest.show(userId, weiboRequestListener);
			} else {
				// On an invalid session, any returned code is added to the message, which is only
				// logged before the dialog is hidden.
				String code = values.getString("code");
				String message = "Sina认证失败";
				if (!TextUtils.isEmpty(code)) {
					message = message + "\nObtained the code: " + code;
				}
				CustomProgressDialog.hideProgressDialog();
				LogUtil.log(pageTag, message, "");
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
	 * 第三方登录
	 */
	private void loginThird(final String from) {
		// getParams runs when Volley builds the body, so it reads accessToken, nickname and openId
		// as they are at send time. Code "0" stores the token and expiry, then chains into
		// loadUserInfo; any other code hides the dialog and toasts the server msg, and network
		// errors go to ToastErrorListener.
		ErrorStringRequest loginRequest = new ErrorStringRequest(Request.Method.POST,
				"https://play.example/I/?method=wl.user.login.third", new Response.Listener<String>() {
					@Override
					public void onResponse(String response) {
						LogUtil.log(pageTag, response, "accessThird:");
						try {
							JSONObject jsonObject = new JSONObject(response);
							if ("0".equals(jsonObject.getString("code"))) {
								token = jsonObject.getString("token");
								UserPrefs.putString(getApplicationContext(), "wxtoken", token);
								saveExpireTime(jsonObject.getLong("expires_in"));
								LogUtil.log("kk", Long.toString(jsonObject.getLong("expires_in")), "userRegister:");
								loadUserInfo();
							} else {
								CustomProgressDialog.hideProgressDialog();
								Toast.makeText(WXEntryActivity.this, jsonObject.getString("msg"), Toast.LENGTH_LONG).show();
							}
							// Runs after both branches, so on failure it logs whatever token is
							// already held.
							LogUtil.log(pageTag, token, "accessThird:");
						} catch (JSONException e) {
							e.printStackTrace();
							CustomProgressDialog.hideProgressDialog();
						}
					}
				}, new ToastErrorListener(this)) {
			@Override
			protected Map<String, String> getParams() {
				Map<String, String> params = ApiClient.getInstance().buildSubmitPointParams(WXEntryActivity.this,
						accessToken, nickname, openId, "0", from);
				LogUtil.log(pageTag, params.toString(), "");
				return params;
			}
		};
		PokerApplication.getInstance().addToRequestQueue(loginRequest);
	}

	/**
	 * 加载用户信息
	 */
	public void loadUserInfo() {
		// Shared by every login path: exchanges the stored token for the user profile and passes
		// the reply to handleUserInfo.
		ErrorStringRequest userInfoRequest = new ErrorStringRequest(Request.Method.POST,
				"https://play.example/I/?method=wl.account.user.userinfo", new Response.Listener<String>() {
					@Override
					public void onResponse(String response) {
						handleUserInfo(response, "WXUserinfo");
					}

				}, new ToastErrorListener(this)) {
			@Override
			protected Map<String, String> getParams() {
				LogUtil.log(pageTag, token, "loadData:");
				return ApiClient.getInstance().buildTokenParams(WXEntryActivity.this, token);
			}
		};
		PokerApplication.getInstance().addToRequestQueue(userInfoRequest);
	}

	/**
	 * 处理登录返回的数据
	 */
	private void handleUserInfo(String response, String tag) {
		// Code "0" sets result 300 and saves the profile. Any other code, bad JSON or an empty
		// reply shows a message and leaves the screen. The trailing hide and goBack run on every
		// path.
		LogUtil.log(pageTag, response, "dealData:");
		LogUtil.log(pageTag, "CurrentTime:" + System.currentTimeMillis(), "dealData:");
		if (!TextUtils.isEmpty(response)) {
			try {
				JSONObject jsonObject = new JSONObject(response);
				if ("0".equals(jsonObject.getString("code"))) {
					setResult(300);
					String userinfos = jsonObject.getString("userinfo");
					WXUserinfo wxUserinfo = new Gson().fromJson(userinfos, WXUserinfo.class);
					UserPrefs.putObject(getApplicationContext(), "wxUserinfos", wxUserinfo);
					UserPrefs.putString(getApplicationContext(), "saveMoney", wxUserinfo.getAvailableMoney());
					UserPrefs.putString(this, "userid", wxUserinfo.getUserID());
					// The server avatar replaces the saved one only when it is non-empty, so a QQ
					// or Weibo avatar saved earlier survives an empty value.
					if (!TextUtils.isEmpty(wxUserinfo.getAvatar())) {
						UserPrefs.putString(this, "avatar", wxUserinfo.getAvatar());
					}
					UserPrefs.putString(this, "nickName", wxUserinfo.getNickName());
					UserPrefs.putString(this, "userName", wxUserinfo.getUserName());
					// Stores a time 600000 ms, that is ten minutes, after now.
					UserPrefs.putLong(getApplicationContext(), "accessWxTime", System.currentTimeMillis() + 600000);
					UserPrefs.putString(this, "isBlack", wxUserinfo.getIsBlack());
					com.dlnetwork.a_2.a(this, AppUiHelper.getChangeKey(this));
					// A push registration failure toasts the Volley error message and leaves the
					// screen.
					AppUiHelper.registerPush(this, wxUserinfo.getUserID(), new Response.Listener<String>() {
						@Override
						public void onResponse(String response) {
							LogUtil.log(pageTag, "百度登录发送推送", "dealData:");
						}
					}, new Response.ErrorListener() {
						@Override
						public void onErrorResponse(VolleyError error) {
							Toast.makeText(getApplicationContext(), ApiErrors.getErrorMessage(error, getApplicationContext()), Toast.LENGTH_SHORT).show();
							goBack();
						}
					});
				} else {
					Toast.makeText(this, jsonObject.getString("msg"), Toast.LENGTH_LONG).show();
					goBack();
				}
			} catch (JSONException e) {
				e.printStackTrace();
				goBack();
			}
		} else {
			Toast.makeText(this, "服务器异常", Toast.LENGTH_LONG).show();
			goBack();
		}
		CustomProgressDialog.hideProgressDialog();
		goBack();
	}
	@Override
	public void initViews() {
		zendevoLoginButton = (Button)findViewById(R.id.btn_zendevo_login);
		registerTextView = (TextView)findViewById(R.id.tv_zendevo_register);
		setTitleBar(getResources().getString(R.string.hall_title), View.GONE, R.drawable.btn_set_style);
	}

	@Override
	public void initData() {
	}
	
	@Override
	public void initListeners() {
		// Both views share this activity's onClick, which dispatches on view id.
		zendevoLoginButton.setOnClickListener(this);
		registerTextView.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_user_pic:
			Bundle bundle = new Bundle();
			bundle.putInt("type", 0);
			openActivityBundleFlags(SetupActivity.class, bundle, true, false, false);
			break;
		case R.id.btn_back_mo:
			goBack();
			break;
		case R.id.btn_zendevo_login:  //poker号登录
			MobclickAgent.onEvent(this, "user_wechat");
			// Type 2 opens login and type 1 opens registration, both with request code 100; a
			// result of 300 from there is handled in onActivityResult.
			openActivityWithBundleExitResult(ZendevoLoginActivity.class, buildArgs(2), true, ActivityExit.DisFinishNotClearTop, true, 100);
			break;
		case R.id.tv_zendevo_register:  //poker号注册
			MobclickAgent.onEvent(this, "user_wechat");
			openActivityWithBundleExitResult(ZendevoLoginActivity.class, buildArgs(1), true, ActivityExit.DisFinishNotClearTop, true, 100);
			break;
		default:
			break;
		}
	}	

	/**
	 * 构建参数
	 */
	private Bundle buildArgs(int type) {
		// The current loginType is forwarded with each type, so the next screen sees the same
		// "typeWaper" value this one received.
		Bundle bundle = new Bundle();
		bundle.putInt("type", type);
		bundle.putInt("typeWaper", loginType);
		return bundle;
	}

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // setIntent makes later getIntent calls return the new intent, and handleIntent sends
        // WeChat's response to onResp when this activity is reused.
        setIntent(intent);
        wxApi.handleIntent(intent, this);
    }

    @Override
    public void onReq(BaseReq req) {
    }

    @Override 
    public void onResp(BaseResp resp) {
        // Only errCode 0 counts as success. A success response that is not a SendAuth.Resp fails
        // the cast, is caught, and is recorded as a share success before leaving. Any other
        // errCode records a share failure, hides the dialog and leaves.
        switch (resp.errCode) {
            case 0:
            	try {
					CustomProgressDialog.showProgressDialog(this, "正在加载...", true);
					SendAuth.Resp authResp = (SendAuth.Resp) resp;
					LogUtil.log("myplay", authResp.code, "onResp:");
					loginWeixin(authResp.code);
				} catch (Exception e) {
					MobclickAgent.onEvent(this, "kill_share_success");
					Toast.makeText(this, "分享成功", Toast.LENGTH_SHORT).show();
					goBack();
				}
                break;
            default:
            	MobclickAgent.onEvent(this, "kill_share_fail");
            	CustomProgressDialog.hideProgressDialog();
            	goBack();
                break;
        }
    }
    
    @Override
    protected void onStop() {
    	super.onStop();
    	// Hidden in both onStop and onDestroy, so the dialog does not outlive the visible
    	// activity.
    	CustomProgressDialog.hideProgressDialog();
    }

    @Override
    protected void onDestroy() {
    	super.onDestroy();
    	CustomProgressDialog.hideProgressDialog();
    }

	/**
	 * 微信登录
	 */
	public void loginWeixin(final String code) {
		// Posts the WeChat auth code with "1" through buildCodeParams; success follows the same
		// token, expiry and loadUserInfo chain as loginThird, and an empty reply does nothing.
		ErrorStringRequest loginRequest = new ErrorStringRequest(Request.Method.POST, "https://play.example/I/?method=wl.user.login.weixin", new Response.Listener<String>() {
			@Override
			public void onResponse(String response) {
				if (!TextUtils.isEmpty(response)) {
					try {
						JSONObject jsonObject = new JSONObject(response);
						if ("0".equals(jsonObject.getString("code"))) {
							token = jsonObject.getString("token");
							UserPrefs.putString(getApplicationContext(), "wxtoken", token);
							saveExpireTime(jsonObject.getLong("expires_in"));
							LogUtil.log("kk", Long.toString(jsonObject.getLong("expires_in")), "userRegister:");
							loadUserInfo();
						} else {
							Toast.makeText(WXEntryActivity.this, jsonObject.getString("msg"), Toast.LENGTH_LONG).show();
							CustomProgressDialog.hideProgressDialog();
						}
					} catch (JSONException e) {
						e.printStackTrace();
						CustomProgressDialog.hideProgressDialog();
					}
				}
			}
		}, new ToastErrorListener(this)) {
			@Override
			protected Map<String, String> getParams() {
				return ApiClient.getInstance().buildCodeParams(WXEntryActivity.this, code, "1");
			}
		};
		PokerApplication.getInstance().addToRequestQueue(loginRequest);
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back is always consumed, but it leaves the screen only when no progress dialog exists,
		// so a login in progress is not interrupted; other keys go to the superclass.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			CustomProgressDialog customProgressDialog = CustomProgressDialog.getProCustomProgressDialog();
			if (customProgressDialog == null) {
				goBack();
			}
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	 @Override
	    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
	        super.onActivityResult(requestCode, resultCode, data);
	        // The Weibo SSO result is forwarded first. A result of 300 from a child screen is then
	        // passed up as this screen's own result before it closes.
	        if (weiboSsoHandler != null) {
	            weiboSsoHandler.authorizeCallBack(requestCode, resultCode, data);
	        }
	        if (resultCode == 300) {
				setResult(300);
				goBack();
			}
	    }
	
}
