/*
 * Lets the user withdraw money from their available balance. The balance and account details come
 * in through the launching intent. Pressing commit first checks the trade password, but only when
 * the user has one. It then checks the amount and sends a single withdraw request, with the
 * submitting flag blocking duplicates until a response or error arrives. On success it subtracts
 * the amount locally, stores the new balance, and shows the server's tips in a dialog that leaves
 * the screen when confirmed.
 */
package com.zendevo.myplay.ui;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.zendevo.myplay.AppGlobals;
import com.zendevo.myplay.PokerApplication;
import com.zendevo.myplay.R;
import com.zendevo.myplay.api.ApiClient;
import com.zendevo.myplay.api.ErrorStringRequest;
import com.zendevo.myplay.api.ToastErrorListener;
import com.zendevo.myplay.bean.WXUserinfo;
import com.zendevo.myplay.util.AppUiHelper;
import com.zendevo.myplay.util.FormValidator;
import com.zendevo.myplay.util.LogUtil;
import com.zendevo.myplay.util.UserPrefs;
import com.zendevo.myplay.view.CustomProgressDialog;
import com.umeng.analytics.MobclickAgent;

import org.json.JSONException;
import org.json.JSONObject;

public class DrawMoneyActivity extends BaseActivity {

    private TextView moneyText;
    private Button commitButton;
    private EditText moneyInput;
    /**
     * Read once from the "wxUserinfo" extra. It supplies whether a trade password is set and the
     * available balance.
     */
    private WXUserinfo userInfo;
    private LinearLayout ruleBankLayout;
    private AlertDialog resultDialog;
    private String infoId;
    private EditText passwordInput;
    private RelativeLayout passwordLayout;
    private TextView userErrorText;
    private View errorHintView;
    private View commonErrorView;
    private TextView commonErrorText;
    private String dealPassword;
    private String money;
    /**
     * Set when a request is sent. It is cleared in both the response and error callbacks, and
     * while it is set, further commit presses are ignored.
     */
    private boolean submitting;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_drawing_money);
        userInfo = (WXUserinfo) getIntent().getSerializableExtra("wxUserinfo");
        // The "infoid" extra is forwarded unchanged to the withdraw URL.
        infoId = getIntent().getExtras().getString("infoid");
        setupActivity();
        focusHeadValue();
    }

    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onPageStart("用户提款");
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd("用户提款");
        // Dismissing here keeps the result dialog from staying attached to the window after the
        // activity pauses.
        if(resultDialog != null){
            resultDialog.dismiss();
            resultDialog = null;
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.btn_back_mo:
                InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                // Hides the soft keyboard before leaving the screen.
                imm.hideSoftInputFromWindow(getCurrentFocus().getApplicationWindowToken(),InputMethodManager.HIDE_NOT_ALWAYS);
                goBack();
                break;
            case R.id.btn_commit:
                focusHeadValue();
                // The trade password is checked only when the user has one (isDeal "Y"). It must
                // be 6 to 20 characters, and the empty message applies.
                if("Y".equals(userInfo.getIsDeal())){
                    dealPassword = passwordInput.getText().toString().trim();
                    // FormValidator reports failure through the shared AppGlobals.inputInvalid
                    // flag. The flag is cleared first so an earlier failure can't block this
                    // attempt.
                    AppGlobals.inputInvalid = false;
                   FormValidator.applyLimit(passwordInput,commonErrorText,commonErrorView,
                            dealPassword, "dealpassword",6,20,"密码不能为空",0);
                    if (AppGlobals.inputInvalid) {
                        return;
                    }
                }

                money = moneyInput.getText().toString().trim();
                // The pattern accepts forms like "5", ".5", "5.5" and "5.", and rejects "-1",
                // "1e3" and "5.5.5". The positive check then rejects values like "0" and "0.00".
                // Every rejected case shows the same hint.
                if(TextUtils.isEmpty(money) || !money.matches("\\d*\\.?\\d+|\\d+\\.") || Double.parseDouble(money) <= 0 ){
                    userErrorText.setText("金额不能为0");
                    errorHintView.setVisibility(View.VISIBLE);
                    return;
                }else{
                    // The progress dialog and request start only if no withdraw is pending.
                    if(!submitting){
                        CustomProgressDialog.showProgressDialog(this, "");
                        submitting  = true;
                        submitWithdraw();
                    }
                }
                break;
        }
    }

    @Override
    public void initViews() {
        ruleBankLayout = (LinearLayout) findViewById(R.id.ll_rule_bank);
        moneyText = (TextView) findViewById(R.id.tv_money);
        commitButton = (Button) findViewById(R.id.btn_commit);
        moneyInput = (EditText) findViewById(R.id.et_draw_money);
        passwordInput = (EditText) findViewById(R.id.et_draw_pass);
        passwordLayout = (RelativeLayout) findViewById(R.id.rl_showpass);
        userErrorText = (TextView) findViewById(R.id.tv_user_errer_hint);
        errorHintView = findViewById(R.id.error_hint);
        commonErrorText = (TextView) findViewById(R.id.tv_common_errer_hint);
        commonErrorView = findViewById(R.id.common_error_hint);
    }

    @Override
    public void initData() {
        if ("Y".equals(userInfo.getIsDeal())) {
            //有交易密码
            passwordLayout.setVisibility(View.VISIBLE);
        }else {
            //无交易密码
            passwordLayout.setVisibility(View.GONE);
            // Users without a trade password send an empty value rather than null.
            dealPassword = "";
        }
        setTitleBar("提款",View.GONE,View.GONE);
        moneyText.setText("您可提金额为："+ userInfo.getAvailableMoney() +"元");
        // The amount error hint is hidden again when the amount field gets focus.
        AppUiHelper.hideViewOnFocus(moneyInput,errorHintView);
        ruleBankLayout.setVisibility(View.GONE);
    }

    @Override
    public void initListeners() {
        commitButton.setOnClickListener(this);
    }

    private void submitWithdraw() {
        // The withdraw URL carries the token, amount, infoid and trade password.
        String url = ApiClient.getInstance().getWithdrawUrl(this, wxToken, money, infoId,
                dealPassword, "https://api.example/I/?method=wl.account.user.drawpay");
        ErrorStringRequest request = new ErrorStringRequest(url,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String json) {
                        // The progress dialog is hidden on every response, even an empty or
                        // unparseable one.
                        CustomProgressDialog.hideProgressDialog();
                        if (TextUtils.isEmpty(json)) {
                            Toast.makeText(getApplicationContext(), "服务器异常", Toast.LENGTH_LONG).show();
                        } else {
                            LogUtil.log(pageTag, json, "drawMoney:");
                            try {
                                JSONObject object = new JSONObject(json);
                                int code = object.getInt("code");
                                if (code == 0) {
                                    // The new balance is worked out locally from the two strings.
                                    // For example, "100" minus "30.5" gives 69.5, which is shown
                                    // and saved as "saveMoney".
                                    float remaining = AppUiHelper.subtractStrings(userInfo.getAvailableMoney(), money);
                                    moneyText.setText("可提款金额：" + remaining + "元");
                                    UserPrefs.putString(getApplicationContext(), "saveMoney", Float.toString(remaining));
                                    String tips = object.getString("tips");
                                    resultDialog = new AlertDialog.Builder(DrawMoneyActivity.this).setTitle("提示")
                                            .setMessage(tips)
                                            .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                                                @Override
                                                public void onClick(DialogInterface dialog, int which) {
                                                    // The dialog is dismissed and the screen left only
                                                    // if this dialog is still showing.
                                                    if(resultDialog != null && resultDialog.isShowing()){
                                                        resultDialog.dismiss();
                                                        goBack();
                                                    }
                                                }
                                            })
                                            .create();
                                    resultDialog.show();

                                } else {
                                    String msg = object.getString("msg");
                                    // Codes -100 and -200 clear the stored user data and show a
                                    // toast. Any other failure shows the message in a dialog.
                                    if (code == -100 || code == -200) {
                                        AppUiHelper.clearUserData(DrawMoneyActivity.this);
                                        AppUiHelper.showToast(getApplicationContext(), msg);
                                    }else{
                                        AppUiHelper.showSimpleDialog(DrawMoneyActivity.this, msg);
                                    }
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                        // Cleared after every response, successful or not, so the user can retry.
                        submitting = false;
                    }
                }, new ToastErrorListener(this) {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        super.onErrorResponse(error);
                        // A network error also clears the flag, after ToastErrorListener shows its
                        // message.
                        submitting = false;
                    }
                });
        PokerApplication.getInstance().addToRequestQueue(request, pageTag);
    }

}
