/*
 * Shows the settings screen, where feedback, alarm, about, version and exit entries all share one
 * click handler. onCreate loads the layout, keeps the launch extras so they can be passed on to
 * the feedback and about screens, and then hands setup to setupActivity. initViews restores the
 * result of the last version check, which is cached in preferences under "desc". onClick then
 * opens another screen, logs the user out, or asks a remote endpoint for the newest version and
 * writes the outcome back to that same key. Clicks pass through a 500 ms gate kept in the
 * inherited lastActiveTime field.
 */
package com.zendevo.myplay.ui;

import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.Response;
import com.zendevo.myplay.DeviceInfo;
import com.zendevo.myplay.PokerApplication;
import com.zendevo.myplay.R;
import com.zendevo.myplay.api.ErrorStringRequest;
import com.zendevo.myplay.api.ToastErrorListener;
import com.zendevo.myplay.util.AppUiHelper;
import com.zendevo.myplay.util.UserPrefs;
import com.umeng.analytics.MobclickAgent;
import com.umeng.update.UmengUpdateAgent;

import org.json.JSONObject;

public class SetupActivity extends BaseActivity {

    private TextView feedbackView;
    private TextView alarmSetView;
    private RelativeLayout versionLayout;
    private TextView versionHint;
    private TextView aboutView;
    private Button exitButton;

    /**
     * Extras from the launch intent, or null if the activity was started without any; they are
     * passed unchanged to the feedback and about screens.
     */
    private Bundle extras;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_help);
        extras = this.getIntent().getExtras();
        setupActivity();
    }

    public void onResume() {
        super.onResume();
        // Paired with the onPageEnd call in onPause under the same page name, so analytics can
        // measure the time spent visible on this screen; both names must match.
        MobclickAgent.onPageStart("设置");
    }

    public void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd("设置");
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // 释放资源
        releaseResources();
    }

    private void releaseResources() {

    }

    @Override
    public void initViews() {
        feedbackView = (TextView) this.findViewById(R.id.tv_feedback);
        alarmSetView = (TextView) this.findViewById(R.id.tv_alarm_set);
        versionLayout = (RelativeLayout) this.findViewById(R.id.rl_version);
        versionHint = (TextView) this.findViewById(R.id.tv_version_hint);
        aboutView = (TextView) this.findViewById(R.id.tv_about);
        exitButton = (Button) this.findViewById(R.id.btn_exit);
        // The exit button is shown only when the inherited needLogin flag is false.
        if (needLogin) {
            exitButton.setVisibility(View.GONE);
        } else {
            exitButton.setVisibility(View.VISIBLE);
        }
        // An empty default means no check has been cached yet, so the hint keeps the text from the
        // layout.
        String desc = UserPrefs.getString(getApplicationContext(), "desc", "");
        if (!TextUtils.isEmpty(desc)) {
            // The update branch of onClick writes a message starting with this substring, so a
            // cached "new version" notice is still red after a restart. The cached "up to date"
            // text keeps the default color.
            if (desc.contains("发现")) {
                versionHint.setTextColor(Color.RED);
            }
            versionHint.setText(desc);
        }
    }

    @Override
    public void initData() {
        setTitleBar("设置", View.GONE, View.GONE);
    }

    @Override
    public void initListeners() {
        feedbackView.setOnClickListener(this);
        versionLayout.setOnClickListener(this);
        aboutView.setOnClickListener(this);
        exitButton.setOnClickListener(this);
        alarmSetView.setOnClickListener(this);
    }

    @Override
    public void onClick(final View v) {
        long currentTime = System.currentTimeMillis();
        // Debounce: lastActiveTime is updated on every click, even ignored ones. With clicks at 0,
        // 300 and 700 ms, the second is ignored (300 < 500), and so is the third (700 − 300 =
        // 400).
        if (currentTime - lastActiveTime > 500L) {
            switch (v.getId()) {
                case R.id.btn_back_mo:
                    this.goBack();
                    break;
                case R.id.tv_feedback:
                    MobclickAgent.onEvent(getApplicationContext(), "more_suggest");
                    openActivityBundleFlags(FeedBackActivity.class, extras, true, false, false);
                    break;
                case R.id.tv_alarm_set:
                    MobclickAgent.onEvent(getApplicationContext(), "more_alarm");
                    openActivityBundleFlags(AlarmSettingActivity.class, null, true, false, false);
                    break;
                case R.id.rl_version:
                    MobclickAgent.onEvent(getApplicationContext(), "more_version");
                    // The remote check runs only when the "switch" preference is true; otherwise
                    // tapping the version row only records the analytics event.
                    boolean isCheckNewVersion = UserPrefs.getBoolean(getApplicationContext(), "switch", false);
                    if (isCheckNewVersion) {
                        ErrorStringRequest stringRequest = new ErrorStringRequest("https://api.example/I/?method=wl.appinfo.main&app=YOUR_APP_ID&v=" + DeviceInfo.getAppVersionName(getApplicationContext()),
                                new Response.Listener<String>() {
                                    @Override
                                    public void onResponse(String response) {
                                        try {
                                            JSONObject resObject = new JSONObject(response);
                                            String version = resObject.getString("version");
                                            // Both versions are compared numerically, one
                                            // dot-separated component at a time. Comparing
                                            // "1.2.10" with "1.3" gives 1−1=0, then 2−3=−1, so the
                                            // installed build is older.
                                            String[] installed = DeviceInfo.getAppVersionName(getApplicationContext()).split("\\."), latest = version.split("\\.");
                                            int order = 0;
                                            // The loop stops at the first component that differs,
                                            // and a missing component counts as 0. So "1.2"
                                            // against "1.2.0" gives order 0, which means up to
                                            // date.
                                            for (int i = 0; order == 0 && i < Math.max(installed.length, latest.length); i++) {
                                                order = (i < installed.length ? Integer.parseInt(installed[i]) : 0) - (i < latest.length ? Integer.parseInt(latest[i]) : 0);
                                            }
                                            // A negative order means the installed build is older.
                                            // In that case the update library's flow is started,
                                            // the hint turns red, and the message is cached for
                                            // initViews. An equal or newer build caches the
                                            // "latest" text instead.
                                            if (order < 0) {
                                                UmengUpdateAgent.update(SetupActivity.this);
                                                versionHint.setTextColor(Color.RED);
                                                versionHint.setText("发现新版本" + version);
                                                UserPrefs.putString(getApplicationContext(), "desc", "发现新版本" + version);
                                            } else {
                                                versionHint.setTextColor(Color.BLACK);
                                                versionHint.setText("已是最新版本");
                                                UserPrefs.putString(getApplicationContext(), "desc", "已是最新版本");
                                            }
                                        } catch (Exception e) {
                                            e.printStackTrace();
                                        }
                                    }
                                }, new ToastErrorListener(this));
                        // The request is queued under the inherited pageTag, grouping it with this
                        // page's other requests.
                        PokerApplication.getInstance().addToRequestQueue(stringRequest, pageTag);
                    }
                    break;
                case R.id.tv_about:
                    MobclickAgent.onEvent(getApplicationContext(), "more_about");
                    openActivityBundleFlags(AboutActivity.class, extras, true, false, false);
                    break;
                case R.id.btn_exit:
                    logout();
                    break;
                default:
                    break;
            }
        }
        // This runs whether or not the click was handled, which is what makes rapid repeated
        // tapping stay blocked.
        lastActiveTime = currentTime;
    }

    protected void logout() {
        MobclickAgent.onEvent(getApplicationContext(), "more_exit");
        // Stored user data is cleared before the next screen opens, so that screen starts without
        // the old session. System.gc only hints to the VM to collect.
        AppUiHelper.clearUserData(this);
        System.gc();
        openActivityBundleFlags(HallSecKillInitActivity.class, null, false, true, true);
    }
}
