/*
 * Runs a username-and-password form that either registers a new account (type 1) or signs in to an
 * existing one (type 2), as chosen by the "type" intent extra. On commit it hides the keyboard,
 * validates the fields through the shared AppGlobals.inputInvalid flag, shows a progress dialog
 * and posts the form through the Volley queue. A successful reply carries a token and expiry,
 * which are stored in preferences, and a second request then sends that token to fetch the user
 * profile. handleUserInfo caches the profile fields, registers for push with the user id, sets
 * result code 300 and leaves through goBack.
 */
package com.zendevo.myplay.ui;

import android.content.Context;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.Response.Listener;
import com.android.volley.VolleyError;
import com.google.gson.Gson;
import com.zendevo.myplay.AppGlobals;
import com.zendevo.myplay.PokerApplication;
import com.zendevo.myplay.R;
import com.zendevo.myplay.api.ApiClient;
import com.zendevo.myplay.api.ApiErrors;
import com.zendevo.myplay.api.ErrorStringRequest;
import com.zendevo.myplay.api.ToastErrorListener;
import com.zendevo.myplay.bean.ActivityExit;
import com.zendevo.myplay.bean.ZendevoLoginInfo;
import com.zendevo.myplay.bean.WXUserinfo;
import com.zendevo.myplay.util.AppUiHelper;
import com.zendevo.myplay.util.FormValidator;
import com.zendevo.myplay.util.LogUtil;
import com.zendevo.myplay.util.UserPrefs;
import com.zendevo.myplay.view.CustomProgressDialog;
import com.zendevo.myplay.wxapi.WXEntryActivity;

import java.io.UnsupportedEncodingException;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

public class ZendevoLoginActivity extends BaseAdActivity {

    private EditText etUsername;
    private TextView tvUsernameError;
    private EditText etPassword;
    private TextView tvPwdError;
    private Button btnCommit;

    /**
     * Trimmed form values captured by checkInput. The request getParams overrides send them, and
     * the success handlers save username.
     */
    private String username;
    private String password;
    /**
     * 1 means register and 2 means log in. Any other value sets no title, and a commit then only
     * validates the username and sends nothing.
     */
    private int type;
    /**
     * Token from the register or login reply, kept here so loadUserInfo can send it.
     */
    private String token;
    /**
     * Decides where the back button returns: 8 leads to HallSecKillInitActivity, and any other
     * value leads to WXEntryActivity.
     */
    private int typeWaper;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_zendevo_login);
        type = getIntent().getExtras().getInt("type");
        typeWaper = getIntent().getExtras().getInt("typeWaper");
        LogUtil.log(pageTag, type + "" + typeWaper, "onCreate:");
        setupActivity();
        focusHeadValue();
    }

    @Override
    public void initViews() {
        etUsername = (EditText) findViewById(R.id.et_username);
        tvUsernameError = (TextView) findViewById(R.id.tv_username_error);
        etPassword = (EditText) findViewById(R.id.et_password);
        tvPwdError = (TextView) findViewById(R.id.tv_pwd_error);
        btnCommit = (Button) findViewById(R.id.btn_commit);
    }

    @Override
    public void initData() {
        // Type 1 shows the password hint from the start; type 2 sets a username length hint and
        // hides the password hint.
        if (type == 1) {
            setTitleBar("澳客账户注册", View.GONE, View.GONE);
            tvPwdError.setVisibility(View.VISIBLE);
        } else if (type == 2) {
            setTitleBar("澳客账户登录", View.GONE, View.GONE);
            tvUsernameError.setText("3~16个字符");
            tvPwdError.setVisibility(View.GONE);
        }
        AppUiHelper.hideViewOnFocus(etUsername, tvUsernameError);
        AppUiHelper.hideViewOnFocus(etPassword, tvPwdError);
        // Only registration filters the characters typed into the username.
        if (type == 1) {
            etUsername.addTextChangedListener(new TextWatcher() {
                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                    String strName = s.toString();
                    if (!TextUtils.isEmpty(strName)) {
                        // Allows ASCII letters, digits, underscore and CJK ideographs in U+4E00 to
                        // U+9FA5. The empty-text case never reaches here because of the isEmpty
                        // check.
                        Pattern p = Pattern.compile("[0-9a-zA-Z_\u4e00-\u9fa5]*");
                        Matcher m = p.matcher(strName);
                        if (!m.matches()) {
                            // Cuts the last count characters, which undoes input appended at the
                            // end: typing "ab!" gives count 1 and leaves "ab". setText fires this
                            // listener again with text that now matches, so it does not repeat.
                            etUsername.setText(strName.substring(0, strName.length() - count));
                        }
                        // Moves the cursor back to the end, because setText resets it.
                        etUsername.setSelection(etUsername.getText().toString().length());
                    }
                }

                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                }

                @Override
                public void afterTextChanged(Editable s) {
                }
            });
        }

    }

    @Override
    public void initListeners() {
        btnCommit.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_back_mo:
                // Hides the keyboard before leaving, so it does not stay up over the next screen.
                InputMethodManager imm1 = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                if (getCurrentFocus() != null) {
                    imm1.hideSoftInputFromWindow(getCurrentFocus().getApplicationWindowToken(),
                            InputMethodManager.HIDE_NOT_ALWAYS);
                }
                // Picks the return screen from typeWaper; both routes use FinishAndClearTop.
                if (typeWaper == 8) {
                    openActivityWithExit(HallSecKillInitActivity.class, ActivityExit.FinishAndClearTop);
                } else {
                    openActivityWithExit(WXEntryActivity.class, ActivityExit.FinishAndClearTop);
                }
                break;
            case R.id.btn_commit:
                InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                if (getCurrentFocus() != null) {
                    imm.hideSoftInputFromWindow(getCurrentFocus().getApplicationWindowToken(),
                            InputMethodManager.HIDE_NOT_ALWAYS);
                }
                // Weighted length of the name, checked only when registering.
                int length = 0;
                if (type == 1) {
                    String name = etUsername.getText().toString();
                    if (!TextUtils.isEmpty(name)) {
                        length = name.length();
                        try {
                            // Each extra UTF-8 byte adds half a unit, with integer division. A CJK
                            // character is 3 bytes, so it counts as 2: "ab中" has length 3 and 5
                            // bytes, giving 3 + (5-3)/2 = 4. A name of 9 such characters therefore
                            // weighs 18 and fails the limit of 16.
                            length += (name.getBytes("utf-8").length - length) / 2;
                        } catch (UnsupportedEncodingException e) {
                            e.printStackTrace();
                        }
                        if (length > 16) {
                            tvUsernameError.setText("3~16个字符");
                            tvUsernameError.setVisibility(View.VISIBLE);
                            // Sets the shared flag that blocks the request below. checkInput still
                            // runs afterward, so the other fields are checked and marked as well.
                            AppGlobals.inputInvalid = true;
                        }
                    }
                }
                checkInput();
                // Only when no check flagged the input is the dialog shown and a request sent.
                if (!AppGlobals.inputInvalid) {
                    CustomProgressDialog.showProgressDialog(this, "");
                    LogUtil.log(pageTag, "btn_one_register", "onClick:");
                    if (type == 1) {
                        register();
                    } else if (type == 2) {
                        loginUser();
                    }
                }
                // The flag is global, so it is cleared after every commit click and the next
                // attempt starts unflagged.
                AppGlobals.inputInvalid = false;
                break;
        }
    }

    /**
     * Stores the trimmed field values in username and password, which the requests later send,
     * then hands them to FormValidator with length bounds. When registering, the password must be
     * 8 to 20 and the username 3 to 16. Otherwise only the username is checked, at 3 to 16.
     */
    private void checkInput() {
        focusHeadValue();
        username = etUsername.getText().toString().trim();
        password = etPassword.getText().toString().trim();
        if (type == 1) {
            FormValidator.applyLimit(etPassword, tvPwdError, tvPwdError, password, "zendevoPwd", 8, 20, "密码不能为空", 0);
            FormValidator.applyLimit(etUsername, tvUsernameError, tvUsernameError, username, "zendevoUsername", 3, 16, "用户名不能为空", 0);
        } else {
            FormValidator.applyLimit(etUsername, tvUsernameError, tvUsernameError, username, "zendevoUsername", 3, 16, "用户名不能为空", 0);
        }
    }

    /**
     * 注册澳客账户
     */
    private void register() {
        // Posts the registration. On code "0" it stores the token and expiry, then chains
        // loadUserInfo while the progress dialog stays up. Any other code, a null parse result or
        // an empty body hides the dialog and shows the server message or a generic error.
        ErrorStringRequest request = new ErrorStringRequest(Request.Method.POST, "https://api.example/I/?method=wl.user.register", new Listener<String>() {
            @Override
            public void onResponse(String s) {
                if (!TextUtils.isEmpty(s)) {
                    LogUtil.log(pageTag, s, "zendevoUserRegister:");
                    ZendevoLoginInfo result = new Gson().fromJson(s, ZendevoLoginInfo.class);
                    Log.i("detail", result != null ? result.toString() : "null");
                    if (result != null && "0".equals(result.getCode())) {
                        token = result.getToken();
                        saveExpireTime(result.getExpires_in());
                        LogUtil.log("kk", Long.toString(result.getExpires_in()), "zendevoUserRegister:");
                        UserPrefs.putString(ZendevoLoginActivity.this, "wxtoken", result.getToken());
                        UserPrefs.putString(ZendevoLoginActivity.this, "zendevo_name", username);
                        // The dialog is left showing here; handleUserInfo hides it when the
                        // profile reply arrives.
                        loadUserInfo();//登录成功后，去获取信息
                    } else {
                        CustomProgressDialog.hideProgressDialog();
                        AppUiHelper.showToast(ZendevoLoginActivity.this, result != null ? result.getMsg() : "服务器异常");
                        LogUtil.log(pageTag, "服务端返回：服务器异常", "dealWXData:");
                    }
                } else {
                    CustomProgressDialog.hideProgressDialog();
                    Toast.makeText(getApplicationContext(), "服务器异常", Toast.LENGTH_LONG).show();
                    LogUtil.log(pageTag, "服务器异常", "dealWXData:");
                }
            }
        }, new ToastErrorListener(this)) {
            @Override
            protected Map<String, String> getParams() {
                // Volley calls this when it builds the request body, so it sends the values that
                // checkInput stored before the request was queued.
                return ApiClient.getInstance().buildLoginParams(ZendevoLoginActivity.this, username, password, "0", "");
            }
        };
        PokerApplication.getInstance().addToRequestQueue(request, pageTag);
    }

    /**
     * 登录澳客账户
     */
    private void loginUser() {
        // Follows the same flow as register against the login method. Here parsing and handling
        // sit in a try block: any exception hides the dialog and shows no message.
        ErrorStringRequest request = new ErrorStringRequest(Request.Method.POST, "https://api.example/I/?method=wl.user.login.zendevo", new Listener<String>() {
            @Override
            public void onResponse(String s) {
                LogUtil.log(pageTag, s, "zendevoUserLogin:");
                if (!TextUtils.isEmpty(s)) {
                    try {
                        ZendevoLoginInfo result = new Gson().fromJson(s, ZendevoLoginInfo.class);
                        if (result != null && "0".equals(result.getCode())) {
                            token = result.getToken();
                            saveExpireTime(result.getExpires_in());
                            LogUtil.log("kk", Long.toString(result.getExpires_in()), "zendevoUserLogin:");
                            UserPrefs.putString(ZendevoLoginActivity.this, "wxtoken", result.getToken());
                            UserPrefs.putString(ZendevoLoginActivity.this, "zendevo_name", username);
                            loadUserInfo();
                        } else {
                            CustomProgressDialog.hideProgressDialog();
                            AppUiHelper.showToast(ZendevoLoginActivity.this, result.getMsg());
                        }
                    } catch (Exception ex) {
                        CustomProgressDialog.hideProgressDialog();
                        ex.printStackTrace();
                    }
                } else {
                    CustomProgressDialog.hideProgressDialog();
                    Toast.makeText(getApplicationContext(), "服务器异常", Toast.LENGTH_SHORT).show();
                }
            }
        }, new ToastErrorListener(this)) {
            @Override
            protected Map<String, String> getParams() {
                // Sends the same stored username and password as register, through the quick-login
                // parameter builder.
                return ApiClient.getInstance().buildQuickLoginParams(ZendevoLoginActivity.this, username, password, "0");
            }
        };
        PokerApplication.getInstance().addToRequestQueue(request, pageTag);
    }

    /**
     * Fetches the profile with the token saved by the register or login handler. It must run after
     * token is set, because getParams reads that field when the request is built.
     */
    public void loadUserInfo() {
        ErrorStringRequest request = new ErrorStringRequest(Request.Method.POST, "https://api.example/I/?method=wl.account.user.userinfo", new Listener<String>() {

            @Override
            public void onResponse(String response) {
                handleUserInfo(response, "WXUserinfo");
            }
        }, new ToastErrorListener(this)) {

            @Override
            protected Map<String, String> getParams() {
                LogUtil.log(pageTag, token, "loadData");
                return ApiClient.getInstance().buildTokenParams(ZendevoLoginActivity.this, token);
            }
        };
        PokerApplication.getInstance().addToRequestQueue(request, pageTag);
    }

    private void handleUserInfo(String response, String type) {
        // Hiding the dialog first means it is down on every path below, including the error ones.
        CustomProgressDialog.hideProgressDialog();
        if (!TextUtils.isEmpty(response)) {
            LogUtil.log(pageTag, response, "zendevoUserLogin:");
            LogUtil.log(pageTag, Long.toString(System.currentTimeMillis()), "zendevoUserLogin:currentTime");
            try {
                JSONObject jsonObject = new JSONObject(response);
                String code = jsonObject.getString("code");//获取相影响的值
                if ("0".equals(code)) {
                    // Sets result code 300 for the calling activity before this screen leaves
                    // through goBack.
                    setResult(300);
                    String userinfo = jsonObject.getString("userinfo");//获取相应的值
                    // The profile arrives as a nested userinfo entry that Gson maps into
                    // WXUserinfo. Each field is then cached under its own preference key.
                    WXUserinfo wxUserinfo = new Gson().fromJson(userinfo, WXUserinfo.class);
                    UserPrefs.putObject(getApplicationContext(), "wxUserinfos", wxUserinfo);
                    UserPrefs.putString(getApplicationContext(), "saveMoney", wxUserinfo.getAvailableMoney());
                    UserPrefs.putString(ZendevoLoginActivity.this, "userid", wxUserinfo.getUserID());
                    UserPrefs.putString(ZendevoLoginActivity.this, "avatar", wxUserinfo.getAvatar());
                    UserPrefs.putString(ZendevoLoginActivity.this, "nickName", wxUserinfo.getNickName());
                    UserPrefs.putString(ZendevoLoginActivity.this, "userName", wxUserinfo.getUserName());
                    UserPrefs.putString(ZendevoLoginActivity.this, "isBlack", wxUserinfo.getIsBlack());
                    com.dlnetwork.a_2.a(ZendevoLoginActivity.this, AppUiHelper.getChangeKey(ZendevoLoginActivity.this));
                    // Stores a time 600000 ms, which is 10 minutes, ahead of now under
                    // accessWxTime.
                    UserPrefs.putLong(getApplicationContext(), "accessWxTime", System.currentTimeMillis() + 600000L);
                    // Push registration runs in the background and its success is ignored. A
                    // failure only shows the error message, because goBack below does not wait for
                    // it.
                    AppUiHelper.registerPush(ZendevoLoginActivity.this, wxUserinfo.getUserID(),
                            new Listener<String>() {

                                @Override
                                public void onResponse(String t) {

                                }
                            },
                            new Response.ErrorListener() {

                                @Override
                                public void onErrorResponse(VolleyError error) {
                                    CustomProgressDialog.hideProgressDialog();
                                    Toast.makeText(getApplicationContext(),
                                            ApiErrors.getErrorMessage(error, getApplicationContext()), Toast.LENGTH_SHORT).show();

                                }
                            });
                    goBack();
                } else {
                    // A non-zero code shows the server's msg and keeps the screen open for another
                    // try.
                    Toast.makeText(ZendevoLoginActivity.this, jsonObject.getString("msg"), Toast.LENGTH_LONG).show();
                    LogUtil.log(pageTag, "服务端返回：服务器异常", "dealData:");
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        } else {
            // An empty profile reply shows a generic error, and the stored token stays in
            // preferences.
            Toast.makeText(this, "服务器异常", Toast.LENGTH_LONG).show();
            LogUtil.log(pageTag, "服务端返回：服务器异常", "dealData:");
        }
    }

}
