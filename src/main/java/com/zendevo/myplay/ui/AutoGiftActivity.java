/*
 * Shows the user's auto-participation counts and lets them exchange a chosen number of them
 * through two server calls. onResume calls loadData, whose init reply fills the labels through
 * refreshInfo and sets maxCount. The commit button checks the typed count against maxCount before
 * exchangeGift sends it, and a successful exchange calls loadData again. Each successful load
 * queues a message on the handler built in initRefreshHandler, so the screen reloads every three
 * minutes while shown; onStop drops that message. The inherited wxToken decides whether real
 * counts are shown and whether get-more opens the gift list or WXEntryActivity.
 */
package com.zendevo.myplay.ui;

import android.annotation.SuppressLint;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Response;
import com.android.volley.ServerError;
import com.android.volley.VolleyError;
import com.zendevo.myplay.PokerApplication;
import com.zendevo.myplay.R;
import com.zendevo.myplay.api.ApiClient;
import com.zendevo.myplay.api.ApiErrors;
import com.zendevo.myplay.api.ErrorStringRequest;
import com.zendevo.myplay.api.ToastErrorListener;
import com.zendevo.myplay.bean.ActivityExit;
import com.zendevo.myplay.bean.AutoGift;
import com.zendevo.myplay.bean.HallInitTypeInfo;
import com.zendevo.myplay.util.AppUiHelper;
import com.zendevo.myplay.util.LogUtil;
import com.zendevo.myplay.util.UserPrefs;
import com.zendevo.myplay.view.CustomProgressDialog;
import com.zendevo.myplay.wxapi.WXEntryActivity;
import com.umeng.analytics.MobclickAgent;
import com.google.gson.Gson;

import org.json.JSONObject;

/**
 * Screen for the auto-participation counts; handler, wxToken, pageTag and the navigation helpers
 * come from BaseActivity.
 */
public class AutoGiftActivity extends BaseActivity {
    /** 领取剩余次数 */
    private TextView     currentText;
    /** 累计使用次数 */
    private TextView     totalText;
    /** 领取资格 */
    private TextView     eligibilityText;
    /** 参与次数说明 */
    private TextView     partakingText;
    /** 完成标记 */
    private ImageView    finishImage;
    /** 提交 */
    private Button       commitButton;
    /** 获得更多次数 */
    private Button       getMoreButton;
    /** 最多可兑换次数 */
    private TextView     autoCountText;
    /** 兑换输入框次数 */
    private EditText     countEdit;

    /**
     * Largest count the commit button will send, parsed from agencyInfo.maxChange in refreshInfo.
     * It stays 0 until a load succeeds, so before that every commit of 1 or more shows the
     * shortage dialog.
     */
    private int            maxCount;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.act_auto_join);

        // initRefreshHandler runs here, before onResume, so handler is set by the time the first
        // loadData reply looks for it.
        setupActivity();
        initRefreshHandler();
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Reloading on every resume restarts the three-minute refresh that onStop cancelled.
        loadData();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_ref:
                loadData();
                break;
            case R.id.btn_back_mo:
                openActivityWithExit(HallSecKillInitActivity.class, ActivityExit.FinishAndClearTop);
                break;
            case R.id.btn_commit:
                // An empty box sends 1, the same value as the hint the watcher sets. With maxCount
                // 3, typing 5 shows the shortage dialog, while an empty box exchanges 1.
                String countStr = countEdit.getText().toString().trim();
                int count = 1;
                if (!TextUtils.isEmpty(countStr)) {
                    count = Integer.parseInt(countStr);
                }

                if (count > maxCount) {
                    AppUiHelper.showConfirmDialog(this, "提示", "次数不足，请获得更多次数", null, false);
                } else {
                    exchangeGift(count);
                }

                break;
            case R.id.btn_get_more:
                // loadWxToken refreshes wxToken before the check, so a token obtained after this
                // screen opened is seen here. Without a token, WXEntryActivity is opened with a
                // null bundle.
                loadWxToken();
                if (!TextUtils.isEmpty(wxToken)) {
                    onGetMoreClick();
                } else {
                    openActivityWithBundleExitFlag(WXEntryActivity.class, null, true,
                            ActivityExit.DisFinishNotClearTop, true);
                }

                break;
            case R.id.iv_user_pic:
                // Opens WaperHelpActivity with a page url and this screen's background drawable,
                // both passed in the bundle.
                Bundle bundle = new Bundle();
                bundle.putString("url", "http://m.portal.example/client/agency.html");
                bundle.putInt("bg_resid", R.drawable.auto_bg);
                openActivityBundleFlags(WaperHelpActivity.class, bundle, true, false, false);
                break;
            default:
                break;
        }
    }

    @Override
    public void initViews() {
        currentText = (TextView)findViewById(R.id.tv_current);
        totalText = (TextView)findViewById(R.id.tv_all);
        eligibilityText = (TextView)findViewById(R.id.tv_eligibility);
        partakingText = (TextView)findViewById(R.id.tv_partaking);
        finishImage = (ImageView)findViewById(R.id.iv_finish);
        commitButton = (Button)findViewById(R.id.btn_commit);
        getMoreButton = (Button)findViewById(R.id.btn_get_more);
        autoCountText = (TextView)findViewById(R.id.tv_auto_count);
        countEdit = (EditText)findViewById(R.id.et_count);
    }

    @Override
    public void initData() {
        // The title bar gets help and refresh drawables; a refresh click reaches onClick as iv_ref
        // and reloads.
        setTitleBarOptions("自动参与", View.GONE, R.drawable.btn_help_style,
                R.drawable.refresh_click_style, true);

        focusHeadValue();
    }

    @Override
    public void initListeners() {
        commitButton.setOnClickListener(this);
        getMoreButton.setOnClickListener(this);

        // Moving the caret to the end on focus makes new digits append to the existing count.
        countEdit.setOnFocusChangeListener(new View.OnFocusChangeListener() {

            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    countEdit.setSelection(countEdit.getText().toString().length());
                }
            }
        });

        countEdit.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // A lone 0 is replaced with 1. The setText call re-enters this watcher with "1",
                // which matches neither branch, so the replacement stops there. An emptied box
                // shows hint 1, the value commit uses for empty input.
                String text = s.toString();
                if ("0".equals(text)) {
                    countEdit.setText("1");
                }

                if (text.length() == 0) {
                    countEdit.setHint("1");
                }

                // Runs after every change, including the 0-to-1 replacement, so the caret always
                // ends up after the last digit.
                countEdit.setSelection(countEdit.getText().toString().length());
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
    }

    @SuppressLint("HandlerLeak")
    public void initRefreshHandler() {
        // Message 1 is the refresh tick. It first queues the next tick 180000 ms (3 × 60 × 1000)
        // ahead and then reloads. A successful load removes any queued tick and queues a new one,
        // so these two senders keep a single tick pending.
        handler = new Handler() {

            public void handleMessage(Message msg) {
                switch (msg.what) {

                    case 1:
                        handler.sendMessageDelayed(handler.obtainMessage(1), 3 * 60 * 1000);
                        LogUtil.log("kkk", System.currentTimeMillis() + "", "autoJoinTime:");
                        loadData();
                        break;

                    default:
                        break;
                }

                super.handleMessage(msg);
            }

        };
    }

    /**
     * 加载数据
     */
    private void loadData() {
        // The progress dialog is hidden on both paths: after the try block in the success
        // listener, even for empty or unparsable bodies, and first thing in the error listener.
        CustomProgressDialog.showProgressDialog(this, "正在加载...");

        ErrorStringRequest request = new ErrorStringRequest(
                ApiClient.getInstance().getUserInfoUrl(this, "https://api.portal.example/I/?method=wl.task.agency.init"),
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        if (!TextUtils.isEmpty(response)) {
                            LogUtil.log(pageTag, response, "accessData:");

                            try {
                                Gson gson = new Gson();
                                AutoGift autoGift = gson.fromJson(response, AutoGift.class);
                                if (autoGift != null) {
                                    // Only code 0 refreshes the labels and restarts the timer. Any
                                    // other code shows the server's msg, and refreshing goes on
                                    // only if a tick is already queued.
                                    if (autoGift.code == 0) {
                                        if (autoGift.info != null) {
                                            refreshInfo(autoGift.info);
                                        }

                                        if (handler != null) {
                                            handler.removeMessages(1);
                                            handler.sendMessageDelayed(handler.obtainMessage(1), 3 * 60 * 1000);
                                        }
                                    } else {
                                        AppUiHelper.showToast(getApplicationContext(), autoGift.msg);
                                    }
                                }
                            } catch (Exception e) {
                                // A parse failure is only printed, and the labels keep their
                                // previous values.
                                e.printStackTrace();
                            }
                        }

                        CustomProgressDialog.hideProgressDialog();

                    }
                }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        CustomProgressDialog.hideProgressDialog();
                        if (error instanceof ServerError) {
                            Toast.makeText(getApplicationContext(),
                                    getResources().getString(R.string.generic_server_down), Toast.LENGTH_SHORT).show();
                        } else if (ApiErrors.isAuthError(error)) {
                            Toast.makeText(getApplicationContext(),
                                    ApiErrors.getServerErrorMessage(error, getApplicationContext()), Toast.LENGTH_SHORT)
                                    .show();
                        } else if (ApiErrors.isNetworkError(error)) {
                            // A network failure shows a dialog whose button dismisses it and calls
                            // goBack, together with a no-internet toast.
                            AppUiHelper.showTwoButtonDialog(AutoGiftActivity.this, "", "网络连接失败，请重试！！", new DialogInterface.OnClickListener() {

                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    if (dialog != null) {
                                        dialog.dismiss();
                                    }

                                    goBack();
                                }
                            }, null, false, false);

                            Toast.makeText(getApplicationContext(), getResources().getString(R.string.no_internet),
                                    Toast.LENGTH_SHORT).show();
                        } else {
                            Toast.makeText(getApplicationContext(),
                                    getResources().getString(R.string.generic_error), Toast.LENGTH_SHORT).show();
                        }
                    }
                });

        PokerApplication.getInstance().addToRequestQueue(request, pageTag);
    }

    private void refreshInfo(HallInitTypeInfo info) {
        partakingText.setText("您自动参与次数");

        // wxToken holds whatever was last loaded, because loadData does not call loadWxToken
        // itself. With a token, the agency user id is saved under auto_userid and the finish mark
        // shows only when plan is "F". Without a token, both counters read 0.
        if (!TextUtils.isEmpty(wxToken)) {
            UserPrefs.putString(getApplicationContext(), "auto_userid", String.valueOf(info.agencyInfo.user_id));
            if ("F".equals(info.plan)) {
                finishImage.setVisibility(View.VISIBLE);
            } else {
                finishImage.setVisibility(View.GONE);
            }

            currentText.setText("剩" + info.agencyInfo.current + "次");
            totalText.setText("累计使用" + info.agencyInfo.total + "次");
        } else {
            currentText.setText("剩" + "0" + "次");
            totalText.setText("累计使用" + "0" + "次");
        }

        // An empty maxChange becomes "0". For example, "" gives maxCount 0 and label 0, while "12"
        // gives 12 and label 12. This step runs whether or not a token is held.
        String max = info.agencyInfo.maxChange;
        if (TextUtils.isEmpty(max)) {
            max = "0";
        }

        maxCount = Integer.parseInt(max);
        autoCountText.setText(max);
        eligibilityText.setText("已有" + info.people + "人领取资格");
    }

    /**
     * 获取更多
     */
    private void onGetMoreClick() {
        // The tip dialog appears while the cbAutoTip preference is empty, and its button opens
        // AutoGiftListActivity only when the dialog is non-null. Once the preference is set, the
        // list opens directly.
        if (!TextUtils.isEmpty(wxToken)) {
            MobclickAgent.onEvent(this, "auto_get");
            if (TextUtils.isEmpty(UserPrefs.getString(getApplicationContext(), "cbAutoTip", ""))) {
                AppUiHelper.showTipDialog(this, "cbAutoTip", "在自动参与完成前，仅能在当前设备上领取和兑换礼包，更换账号无效。", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (dialog != null) {
                            dialog.dismiss();
                            openActivityWithBundleExit(AutoGiftListActivity.class, null, true,
                                    ActivityExit.DisFinishAndClearTop);
                        }
                    }
                }, true);
            } else {
                openActivityWithBundleExit(AutoGiftListActivity.class, null, true,
                        ActivityExit.DisFinishAndClearTop);
            }
        } else {
            // The no-token branch opens WXEntryActivity with typeWaper 4 in the bundle, unlike the
            // null bundle sent from onClick.
            Bundle bundle = new Bundle();
            bundle.putInt("typeWaper", 4);
            openActivityWithBundleExitFlag(WXEntryActivity.class, bundle, true,
                    ActivityExit.DisFinishNotClearTop, true);
        }
    }

    /**
     * 兑换奖励
     */
    private void exchangeGift(int count) {
        CustomProgressDialog.showProgressDialog(this, "正在加载...");

        // The token is reloaded first, so the url carries the current wxToken along with the count
        // as a decimal string.
        loadWxToken();
        String url = ApiClient.getInstance().getSizeUrl(this, Integer.toString(count), wxToken, "https://api.portal.example/I/?method=wl.task.agency.exchange");
        ErrorStringRequest request = new ErrorStringRequest(url,
                new Response.Listener<String>() {

                    @Override
                    public void onResponse(String response) {
                        LogUtil.log(pageTag, response, "accessDuiHuan:");

                        if (!TextUtils.isEmpty(response)) {
                            try {
                                JSONObject json = new JSONObject(response);
                                int code = json.getInt("code");
                                // With code 0, status "Y" reloads the counts and reports success,
                                // and any other status reports failure without reloading.
                                if (code == 0) {
                                    String status = json.getString("status");
                                    if ("Y".equals(status)) {
                                        loadData();
                                        Toast.makeText(getApplicationContext(), "兑换成功", Toast.LENGTH_LONG).show();
                                    } else {
                                        Toast.makeText(getApplicationContext(), "兑换失败", Toast.LENGTH_LONG).show();
                                    }
                                } else {
                                    Toast.makeText(getApplicationContext(), json.getString("msg"), Toast.LENGTH_LONG).show();
                                    // Codes -100 and -200 also call goToLogin(false) after showing
                                    // the server's message.
                                    if (code == -100 || code == -200) {
                                        goToLogin(false);
                                    }
                                }

                            } catch (Exception e) {
                                // An unparsable reply or missing field reloads the counts and
                                // reports failure, so the screen reflects the server's state.
                                loadData();
                                Toast.makeText(getApplicationContext(), "兑换失败", Toast.LENGTH_LONG).show();
                            }
                        }

                        // Hidden after any non-empty or empty reply; transport errors go to
                        // ToastErrorListener instead.
                        CustomProgressDialog.hideProgressDialog();
                    }
                }, new ToastErrorListener(this));

        PokerApplication.getInstance().addToRequestQueue(request, pageTag);
    }

    @Override
    protected void onStop() {
        super.onStop();

        // Removing the tick stops the reloads while the screen is off screen; the next onResume
        // starts them again through loadData.
        if (handler != null) {
            handler.removeMessages(1);
        }
    }

    @Override
    public void onBackPressed() {
        // Back always opens HallSecKillInitActivity with FinishAndClearTop before the default back
        // handling runs.
        openActivityWithExit(HallSecKillInitActivity.class, ActivityExit.FinishAndClearTop);
        super.onBackPressed();
    }

}
