/*
 * Form for binding a bank card to the user passed in the launch intent. initData shows the
 * holder's name and shows the trade-password field only when the isDeal flag is not "Y". commit
 * validates the fields locally and sends them in one request. On success it forwards the user info
 * and the new account's info id to the withdrawal screen; other results either clear the user data
 * or show the server's message.
 */
package com.zendevo.myplay.ui;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.android.volley.Response;
import com.zendevo.myplay.AppGlobals;
import com.zendevo.myplay.PokerApplication;
import com.zendevo.myplay.R;
import com.zendevo.myplay.api.ApiClient;
import com.zendevo.myplay.api.ErrorStringRequest;
import com.zendevo.myplay.api.ToastErrorListener;
import com.zendevo.myplay.bean.WXUserinfo;
import com.zendevo.myplay.util.AppUiHelper;
import com.zendevo.myplay.util.BankCodeUtils;
import com.zendevo.myplay.util.FormValidator;
import com.zendevo.myplay.util.LogUtil;
import com.zendevo.myplay.view.CustomProgressDialog;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 绑定银行卡: the card holder is the user's real name; a user without a trade password sets one here.
 * On success the withdrawal goes on with the new card (DrawMoneyActivity).
 */
public class RealBankcardActivity extends BaseActivity {
	private WXUserinfo userInfo;
	private TextView holderText;
	private EditText bankNameInput;
	private EditText cardInput;
	private TextView provinceInput;
	private TextView cityInput;
	private View passwordLayout;
	private EditText passwordInput;
	private View errorHintView;
	private TextView errorText;
	private Button commitButton;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_modify_bankcard);
		userInfo = (WXUserinfo) getIntent().getSerializableExtra("wxUserinfo");
		setupActivity();
	}

	@Override
	public void initViews() {
		holderText = (TextView) findViewById(R.id.tv_username);
		bankNameInput = (EditText) findViewById(R.id.et_bankname);
		cardInput = (EditText) findViewById(R.id.et_bankcard);
		provinceInput = (TextView) findViewById(R.id.tv_province);
		cityInput = (TextView) findViewById(R.id.tv_city);
		passwordLayout = findViewById(R.id.rl_showpass);
		passwordInput = (EditText) findViewById(R.id.et_draw_pass);
		errorHintView = findViewById(R.id.error_hint);
		errorText = (TextView) findViewById(R.id.tv_user_errer_hint);
		commitButton = (Button) findViewById(R.id.btn_commit);
	}

	@Override
	public void initData() {
		setTitleBar("绑定银行卡", View.GONE, View.GONE);
		holderText.setText("持卡人：" + userInfo.getRealName());
		// Only the exact value "Y" hides the field; null or any other value shows it.
		passwordLayout.setVisibility("Y".equals(userInfo.getIsDeal()) ? View.GONE : View.VISIBLE);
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
		String bankName = bankNameInput.getText().toString().trim();
		String card = cardInput.getText().toString().trim();
		String province = provinceInput.getText().toString().trim();
		String city = cityInput.getText().toString().trim();
		final String dealPassword = passwordInput.getText().toString().trim();
		// The previous error is hidden first, so a check that passes leaves no stale message.
		errorHintView.setVisibility(View.GONE);
		// An empty bank name, card, province or city stops submission with one combined message.
		if (TextUtils.isEmpty(bankName) || TextUtils.isEmpty(card) || TextUtils.isEmpty(province) || TextUtils.isEmpty(city)) {
			errorText.setText("请填写完整的银行卡信息");
			errorHintView.setVisibility(View.VISIBLE);
			return;
		}
		// An empty password skips validation and is sent as an empty string.
		if (!TextUtils.isEmpty(dealPassword)) {
			// FormValidator reports failure through the shared AppGlobals.inputInvalid flag, so
			// the flag is reset just before the call and read right after. Otherwise a failure
			// left by an earlier check would block this one.
			AppGlobals.inputInvalid = false;
			FormValidator.applyLimit(passwordInput, errorText, errorHintView, dealPassword, "dealpassword", 6, 20, "密码不能为空", 0);
			if (AppGlobals.inputInvalid) {
				return;
			}
		}
		CustomProgressDialog.showProgressDialog(this, "");
		// The bank code is looked up from the typed bank name, and the two other empty arguments
		// are sent blank.
		String url = ApiClient.getInstance().getBankInfoSubmitUrl(this, wxToken, "", BankCodeUtils.getBankCode(bankName), "",
				bankName, card, province, city, dealPassword, "https://play.example/I/?method=wl.account.user.bankinfo");
		ErrorStringRequest request = new ErrorStringRequest(url, new Response.Listener<String>() {
			@Override
			public void onResponse(String json) {
				// Hidden before parsing, so the dialog closes even when the body cannot be parsed.
				CustomProgressDialog.hideProgressDialog();
				LogUtil.log(pageTag, json, "bankinfo:");
				try {
					JSONObject object = new JSONObject(json);
					int code = object.getInt("code");
					if (code == 0) {
						// The local copy is marked as having a trade password only when one was
						// sent, so the withdrawal screen receives the updated flag.
						if (!TextUtils.isEmpty(dealPassword)) {
							userInfo.setIsDeal("Y");
						}
						Bundle bundle = new Bundle();
						bundle.putSerializable("wxUserinfo", userInfo);
						// infoid must be present in a success response: if it is missing,
						// getString throws JSONException, which is only printed, and no screen
						// opens.
						bundle.putString("infoid", object.getString("infoid"));
						openActivityBundleFlags(DrawMoneyActivity.class, bundle, true, true, false);
					} else if (code == -100 || code == -200) {
						AppUiHelper.clearUserData(RealBankcardActivity.this);
						AppUiHelper.showToast(getApplicationContext(), object.getString("msg"));
					} else {
						AppUiHelper.showSimpleDialog(RealBankcardActivity.this, object.getString("msg"));
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}, new ToastErrorListener(this));
		PokerApplication.getInstance().addToRequestQueue(request, pageTag);
	}
}
