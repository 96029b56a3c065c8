/*
 * Collects a real name, an ID card number and a mobile number, checks them locally in that order,
 * and sends them in one request whose JSON reply decides the outcome. The first failing check
 * stops the commit. A bad mobile shows an inline label, while the other checks show toasts. The
 * app-wide progress dialog covers the request and is hidden as soon as a response arrives. Code 0
 * writes the name and ID into the cached user object, marks it as real-named, and finishes with
 * RESULT_OK. Codes -100 and -200 clear the stored user data instead.
 */
package com.zendevo.myplay.ui;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Response;
import com.zendevo.myplay.PokerApplication;
import com.zendevo.myplay.R;
import com.zendevo.myplay.api.ApiClient;
import com.zendevo.myplay.api.ErrorStringRequest;
import com.zendevo.myplay.api.ToastErrorListener;
import com.zendevo.myplay.bean.WXUserinfo;
import com.zendevo.myplay.util.AppUiHelper;
import com.zendevo.myplay.util.IdCardUtils;
import com.zendevo.myplay.util.LogUtil;
import com.zendevo.myplay.util.UserPrefs;
import com.zendevo.myplay.view.CustomProgressDialog;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 实名认证: real name, ID card number and mobile; on success the stored user is real-named and the
 * caller gets RESULT_OK.
 */
public class RealnameActivity extends BaseActivity {
	/** Bundle boolean: opened by ShoppingDetailActivity before a mobile top-up. */
	public static final String EXTRA_FROM_EXCHANGE = "fromExchange";

	private EditText nameInput;
	private EditText idCardInput;
	private EditText mobileInput;
	/**
	 * Inline error label for the mobile field only; commit hides it again before each new check.
	 */
	private TextView phoneErrorText;
	private Button commitButton;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_draw_realname);
		// initViews' findViewById lookups can only find these widgets once the layout above is
		// set.
		setupActivity();
	}

	@Override
	public void initViews() {
		nameInput = (EditText) findViewById(R.id.et_username);
		idCardInput = (EditText) findViewById(R.id.et_idcard);
		mobileInput = (EditText) findViewById(R.id.et_number);
		phoneErrorText = (TextView) findViewById(R.id.tv_phone_error);
		commitButton = (Button) findViewById(R.id.btn_commit);
	}

	@Override
	public void initData() {
		setTitleBar("实名认证", View.GONE, View.GONE);
	}

	@Override
	public void initListeners() {
		commitButton.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_back_mo:
			goBack();
			break;
		case R.id.btn_commit:
			commit();
			break;
		}
	}

	private void commit() {
		// Name and ID card are final because the response listener writes them into the cached
		// user when the server accepts them.
		final String name = nameInput.getText().toString().trim();
		final String idCard = idCardInput.getText().toString().trim();
		String mobile = mobileInput.getText().toString().trim();
		// Hiding first means a label left from an earlier failed attempt does not stay up when
		// this attempt fails elsewhere or succeeds.
		phoneErrorText.setVisibility(View.GONE);
		if (TextUtils.isEmpty(name)) {
			Toast.makeText(this, "请填写真实姓名", Toast.LENGTH_SHORT).show();
			return;
		}
		if (!isIdCard(idCard)) {
			Toast.makeText(this, "身份证号码不正确", Toast.LENGTH_SHORT).show();
			return;
		}
		// The trimmed value must be exactly 11 characters, all digits. A 10-digit number fails on
		// length, and an 11-character value containing a letter fails on the digit check.
		if (mobile.length() != 11 || !TextUtils.isDigitsOnly(mobile)) {
			phoneErrorText.setText(R.string.shopping_detail_errorMobileFormat);
			phoneErrorText.setVisibility(View.VISIBLE);
			return;
		}
		// An empty message makes CustomProgressDialog hide its text view, so only the spinner
		// shows.
		CustomProgressDialog.showProgressDialog(this, "");
		String url = ApiClient.getInstance().getRealNameUrl(this, wxToken, name, idCard, mobile,
				"https://api.example/I/?method=wl.account.user.realname");
		ErrorStringRequest request = new ErrorStringRequest(url, new Response.Listener<String>() {
			@Override
			public void onResponse(String json) {
				// The dialog is hidden before parsing, so a reply that fails to parse still does
				// not leave it up.
				CustomProgressDialog.hideProgressDialog();
				LogUtil.log(pageTag, json, "realname:");
				try {
					JSONObject object = new JSONObject(json);
					// A missing "code" or "msg" throws JSONException, which skips the toast, the
					// result and finish; the screen just stays open.
					int code = object.getInt("code");
					Toast.makeText(RealnameActivity.this, object.getString("msg"), Toast.LENGTH_SHORT).show();
					if (code == 0) {
						// The user is cached under "wxUserinfos". When nothing is cached, only the
						// result and finish below happen.
						WXUserinfo userInfo = (WXUserinfo) UserPrefs.getObject(RealnameActivity.this, "wxUserinfos");
						if (userInfo != null) {
							userInfo.setRealName(name);
							userInfo.setIdCard(idCard);
							userInfo.setIsReal("Y");
							UserPrefs.putObject(RealnameActivity.this, "wxUserinfos", userInfo);
						}
						setResult(RESULT_OK);
						finish();
					} else if (code == -100 || code == -200) {
						AppUiHelper.clearUserData(RealnameActivity.this);
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}, new ToastErrorListener(this));
		// The request is tagged with pageTag so it can be found in the application's queue under
		// this screen's tag.
		PokerApplication.getInstance().addToRequestQueue(request, pageTag);
	}

	/** IdCardUtils' check; its WEIGHTS and CITY_CODES tables are blank in this tree, so it fails and the number counts as wrong. */
	private boolean isIdCard(String idCard) {
		// Accepts 15 digits, or 17 digits followed by a digit or X/x, before running the fuller
		// check.
		if (!idCard.matches("\\d{15}|\\d{17}[\\dXx]")) {
			return false;
		}
		try {
			return IdCardUtils.getInstance().isValid(idCard);
		} catch (RuntimeException | LinkageError e) {
			LogUtil.log(pageTag, "IdCardUtils: " + e, "realname:");
			return false;
		}
	}
}
