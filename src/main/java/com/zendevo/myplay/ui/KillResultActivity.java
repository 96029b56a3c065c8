/*
 * Shows the result of a flash-sale gift attempt: it fetches the gift's detail with Volley, parses
 * it with Gson, and fills a list header plus a list of participant entries. A reload or load-more
 * refetches the whole detail through the same request. dealData sets giftType and hit first;
 * loadTips, moveUserToTop and onClick then read these fields. loadTips runs only after a miss and
 * stores nextStep, which picks the follow-up screen for the extra-entry button. A hit with valid
 * ids is saved to the local database on a background thread, and the share SDK gets sign-in
 * results through onActivityResult.
 */
package com.zendevo.myplay.ui;

import android.content.ContentValues;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.TimeoutError;
import com.google.gson.GsonBuilder;
import com.zendevo.myplay.PokerApplication;
import com.zendevo.myplay.R;
import com.zendevo.myplay.adapter.ExpectDetailAdapter;
import com.zendevo.myplay.api.ApiClient;
import com.zendevo.myplay.api.ApiErrors;
import com.zendevo.myplay.api.ErrorStringRequest;
import com.zendevo.myplay.api.ToastErrorListener;
import com.zendevo.myplay.bean.ActivityExit;
import com.zendevo.myplay.bean.Detail;
import com.zendevo.myplay.bean.LotteryExpectDetail;
import com.zendevo.myplay.bean.LotteryExpectDetail.ExpectDetail;
import com.zendevo.myplay.bean.WXUserinfo;
import com.zendevo.myplay.util.AppUiHelper;
import com.zendevo.myplay.util.DbHelper;
import com.zendevo.myplay.util.DensityUtil;
import com.zendevo.myplay.util.LogUtil;
import com.zendevo.myplay.util.UserPrefs;
import com.zendevo.myplay.view.CustomProgressDialog;
import com.zendevo.myplay.view.RotateImageView;
import com.umeng.analytics.MobclickAgent;
import com.umeng.socialize.bean.RequestType;
import com.umeng.socialize.controller.UMServiceFactory;
import com.umeng.socialize.sso.UMSsoHandler;

import java.util.ArrayList;

import me.maxwin.view.XListView;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 秒杀结果页面，展示详细中奖信息
 */
public class KillResultActivity extends PullRefreshListActivity<ExpectDetail> {

    /**
     * Created once in initData with no data; each successful load hands it the rebuilt dataList
     * through update.
     */
    private ExpectDetailAdapter adapter;

    private RelativeLayout startLayout, endLayout, failLayout;
    private TextView bonusLabel, lotteryType, stageNumber, drawingTime, expectDesc, failTip, goodTip;
    private RotateImageView resultImage;
    private Button enterButton;
    private Button shareButton;
    private LinearLayout numberContainer;

    /**
     * Comes from the "detail" extra of the starting intent. It supplies the gift id, the source
     * url that selects the tips category, the title and the list background.
     */
    private Detail giftDetail;

    /**
     * Set on every successful parse from isHit. The loadTips callback reads it, so tips are
     * applied only while the current result is a miss.
     */
    private boolean hit;
    /**
     * Starts empty so the equals checks and the share call never see null before the first
     * successful parse.
     */
    private String giftType = "";
    /**
     * Stays 0 until a tips response arrives. onClick maps only 1 to 4 to a screen, so the button
     * does nothing before that.
     */
    private int nextStep;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_expect_info);
        // getExtras() is dereferenced directly, so this screen must be started with a "detail"
        // extra.
        giftDetail = (Detail) getIntent().getExtras().getSerializable("detail");
        setupActivity();
        loadDetail();
    }

    @Override
    protected void loadPage(int currentPage) {
        // The page number is ignored; every pull or load-more request reloads the complete detail.
        loadDetail();
    }

    private void loadDetail() {
        CustomProgressDialog.showProgressDialog(KillResultActivity.this, "正在加载...");
        // The URL is built from wxToken and the gift id, so giftDetail must already be set from
        // the intent.
        String url = ApiClient.getInstance().getGiftUseUrl(this, wxToken, giftDetail.getGiftId(), "https://api.example/I/?method=wl.account.role.powerdetail");
        ErrorStringRequest request = new ErrorStringRequest(url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                dealData(response);
                // The flag passed to stopRefreshAndLoadMore is true after a successful response and false on a
                // network error.
                listView.stopRefreshAndLoadMore(true);
            }
        },
                new ToastErrorListener(this) {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        super.onErrorResponse(error);
                        listView.stopRefreshAndLoadMore(false);
                    }
                });
        // Tagging the request with pageTag groups it with the other requests this screen queues.
        PokerApplication.getInstance().addToRequestQueue(request, pageTag);
    }

    private void loadTips() {
        String itemId = "";
        // The source url of the gift picks the tips category. A url that matches none of the three
        // leaves itemId empty, and it is still sent.
        if ("https://api.example/I/?method=wl.gift.second.detail".equals(giftDetail.getUrl())) {
            itemId = "second";
        } else if ("https://api.example/I/?method=wl.gift.click.detail".equals(giftDetail.getUrl())) {
            itemId = "click";
        } else if ("https://happy.example/I/?method=wl.gift.shake.detail".equals(giftDetail.getUrl())) {
            itemId = "shake";
        }

        String url = ApiClient.getInstance().getTypeListUrl(KillResultActivity.this, itemId, "https://api.example/I/?method=wl.gift.tips.failure");
        ErrorStringRequest sr = new ErrorStringRequest(url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                LogUtil.log(pageTag, response, "loadData:");
                // Checked when the response arrives rather than when the request is sent, so a
                // later reload that produced a hit keeps the tip views unchanged.
                if (!hit) {
                    if (!TextUtils.isEmpty(response)) {
                        JSONObject json = null;
                        try {
                            json = new JSONObject(response);
                            String upTip = json.getString("up");
                            String downTip = json.getString("down");
                            String comfortTip = json.getString("comfort");
                            // The missing-key and bad-value cases of getString and getInt throw
                            // JSONException. The catch then stops updating, so views set before
                            // the failing key keep their new text.
                            nextStep = json.getInt("next");
                            goodTip.setText(upTip);
                            enterButton.setText(downTip);
                            failTip.setText(comfortTip);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // A timeout gets a dialog that sends the user to check participation elsewhere,
                // because the request may still have reached the server; any other error only gets
                // a toast.
                if (error instanceof TimeoutError) {
                    AppUiHelper.showConfirmDialog(KillResultActivity.this, "提示", "网络连接失败！您可以到个人中心查看是否参与成功，或继续参与游戏。", null, false);
                } else {
                    Toast.makeText(getApplicationContext(), ApiErrors.getErrorMessage(error, getApplicationContext()), Toast.LENGTH_SHORT).show();
                }
            }
        });
        PokerApplication.getInstance().addToRequestQueue(sr, pageTag);
    }

    private void dealData(String response) {
        LogUtil.log(pageTag, response, "dealData:");
        if (!TextUtils.isEmpty(response)) {
            try {
                // The date pattern has no year, so any Date fields in the bean are parsed from
                // month-day-time text only.
                LotteryExpectDetail lotteryEx = new GsonBuilder().setDateFormat("MM-dd HH:mm:ss").create().fromJson(response, LotteryExpectDetail.class);
                if (lotteryEx != null) {
                    // Code 0 means success; any other code is reported with the server's msg
                    // below.
                    if (lotteryEx.code == 0) {
                        giftType = lotteryEx.giftType;
                        // Only "lottery" and "power" change the header; any other type leaves both
                        // layouts as they were.
                        if ("lottery".equals(giftType)) {
                            bonusLabel.setText(getResources().getString(R.string.txt_parnet_bonus));
                            startLayout.setVisibility(View.VISIBLE);
                            endLayout.setVisibility(View.GONE);

                            stageNumber.setText(lotteryEx.lotteryNo + "期");
                            lotteryType.setText(lotteryEx.lotteryTypeCn);
                            drawingTime.setText(lotteryEx.giftStatus);
                            showNumbers(lotteryEx.wagerStore);
                        } else if ("power".equals(giftType)) {
                            bonusLabel.setText(getResources().getString(R.string.txt_parnet_tili));
                            startLayout.setVisibility(View.GONE);
                            endLayout.setVisibility(View.VISIBLE);
                            // The server sends the literal text "null" for a missing description,
                            // so that text is compared instead of a Java null.
                            if (!"null".equals(lotteryEx.desc)) {
                                expectDesc.setText(lotteryEx.desc);
                            }
                        }

                        // hit must be assigned before loadTips is called so that the tips callback
                        // sees the current result.
                        if ("Y".equals(lotteryEx.isHit)) {
                            hit = true;
                            resultImage.setImageResource(R.drawable.succed);
                            shareButton.setVisibility(View.VISIBLE);
                            failLayout.setVisibility(View.GONE);
                        } else {
                            hit = false;
                            resultImage.setImageResource(R.drawable.fail);
                            failLayout.setVisibility(View.VISIBLE);
                            shareButton.setVisibility(View.GONE);
                            loadTips();
                        }

                        if (hit) {
                            final String giftId = lotteryEx.giftID;
                            // The literal "null" text marks missing ids. The record is then not
                            // stored.
                            if (!"null".equals(giftId) && !"null".equals(lotteryEx.lotteryNo)) {
                                // 中奖记录在后台线程保存到本地数据库
                                new Thread(new Runnable() {
                                    @Override
                                    public void run() {
                                        ContentValues values = new ContentValues();
                                        values.put("giftId", giftId);
                                        values.put("response", response);
                                        // Keeps only the text before the first space of the first
                                        // entry's create_time. An empty detail list stores an
                                        // empty string.
                                        values.put("time", lotteryEx.detail.size() > 0 ? lotteryEx.detail.get(0).create_time.split(" ")[0] : "");
                                        new DbHelper(KillResultActivity.this).insert("lottery", values);
                                    }
                                }).start();
                            }
                        }

                        // dataList is set to null by releaseResources, so it is rebuilt here
                        // before it is reused.
                        if (dataList == null) {
                            dataList = new ArrayList<>();
                        }
                        dataList.clear();
                        dataList.addAll(lotteryEx.detail);

                        // Must run after the list is filled and before the adapter update so that
                        // the current user's entry shows first.
                        moveUserToTop();
                        adapter.update(dataList, lotteryEx.type);
                    } else {
                        Toast.makeText(getApplicationContext(), lotteryEx.msg, Toast.LENGTH_SHORT).show();
                        // These two codes trigger clearing of the stored user data, on top of the
                        // toast.
                        if (lotteryEx.code == -100 || lotteryEx.code == -200) {
                            AppUiHelper.clearUserData(KillResultActivity.this);
                        }
                    }
                }
            } catch (Exception e) {

            }
        } else {
            Toast.makeText(getApplicationContext(), "服务器异常", Toast.LENGTH_LONG).show();
        }
        // Runs after every outcome of parsing, including a caught exception, so the dialog opened
        // by loadDetail is closed whenever a response arrives.
        CustomProgressDialog.hideProgressDialog();
        LogUtil.log("currentTime", "" + System.currentTimeMillis(), "dealData2:");
    }

    /**
     * 将当前用户的记录移动到顶端，体力类礼品同时把获得的体力加到本地保存的用户积分上
     */
    public void moveUserToTop() {
        String currentUserId = UserPrefs.getString(getApplicationContext(), "userid", "");
        // Only the first entry whose user_id matches the stored id is moved; the break stops the
        // search.
        for (int i = 0; i < dataList.size(); i++) {
            if (currentUserId.equals(dataList.get(i).user_id)) {
                ExpectDetail entry = dataList.get(i);
                // Removing and re-inserting at 0 keeps the order of every other entry. For
                // example, with the user at index 2, [A,B,U,C] becomes [U,A,B,C].
                dataList.remove(i);
                dataList.add(0, entry);
                if ("power".equals(giftType)) {
                    String status = entry.status;
                    // The pattern accepts digits optionally followed by exactly two non-digit
                    // characters, such as "15" or "15点"; the digits are added to the stored point
                    // total.
                    if (!TextUtils.isEmpty(status) && status.matches("\\d+(\\D{2})?")) {
                        WXUserinfo user = (WXUserinfo) UserPrefs.getObject(getApplicationContext(), "wxUserinfos");
                        if (user != null) {
                            int tempPoint = Integer.parseInt(user.getPoint());
                            // All non-digits are stripped before adding. For example, a stored
                            // point of "100" and a status of "15点" save "115".
                            user.setPoint(Integer.toString(tempPoint + Integer.parseInt(status.replaceAll("\\D", ""))));
                            UserPrefs.putObject(getApplicationContext(), "wxUserinfos", user);
                        }
                    }
                }
                break;
            }
        }
    }

    private void showNumbers(String nums) {
        // Clearing first keeps a reload from appending a second set of balls.
        numberContainer.removeAllViews();
        String[] red = new String[]{};
        String[] blue = new String[]{};
        // 竖线前为红球号码，竖线后为蓝球号码
        String splits[] = nums.split("\\|");
        System.out.println(splits[0]);
        red = splits[0].split(",");
        if (splits.length > 1) {
            blue = splits[1].split(",");
        }

        addBalls(red, Color.RED);

        addBalls(blue, Color.BLUE);
    }

    private void addBalls(String[] balls, int color) {
        // Each number becomes its own 32dp square TextView with 5dp margins left and right, added
        // in the order it was given.
        for (int i = 0; i < balls.length; i++) {
            TextView ball = new TextView(getApplicationContext());
            ball.setText(balls[i]);
            ball.setTextColor(color);
            ball.setGravity(Gravity.CENTER);
            // Only Color.RED selects the red background; every other color gets the blue one.
            if (color == Color.RED) {
                ball.setBackgroundResource(R.drawable.redball);
            } else {
                ball.setBackgroundResource(R.drawable.blueball);
            }
            LinearLayout.LayoutParams p = new LinearLayout.LayoutParams(DensityUtil.dip2px(getApplicationContext(), 32), DensityUtil.dip2px(getApplicationContext(), 32));
            p.setMargins(DensityUtil.dip2px(getApplicationContext(), 5), 0, DensityUtil.dip2px(getApplicationContext(), 5), 0);
            ball.setLayoutParams(p);
            numberContainer.addView(ball);
        }
    }

    @Override
    protected void handleClick(View v) {

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_back_mo:
                openActivityWithExit(HallSecKillInitActivity.class, ActivityExit.FinishAndClearTop);
                break;
            case R.id.btn_share:
                MobclickAgent.onEvent(getApplicationContext(), "kill_share");
                AppUiHelper.shareToPlatforms(this, "", giftType);
                break;
            case R.id.btn_enter_extra:
                MobclickAgent.onEvent(getApplicationContext(), "kill_guide");
                // The values come from the "next" field of the tips response. Any value other than
                // 1 to 4 leaves the click with no effect.
                if (1 == nextStep) {
                    openActivityWithBundle(FirstKillActivity.class, null, true);
                } else if (2 == nextStep) {
                    openActivityWithBundle(FirstClickActivity.class, null, true);
                } else if (3 == nextStep) {
                    openActivityWithBundle(FirstShakeActivity.class, null, true);
                } else if (4 == nextStep) {
                    openActivityWithBundle(AutoGiftActivity.class, null, true);
                }
                break;

            default:
                break;
        }
    }


    @Override
    protected void onStop() {
        super.onStop();
    }

    /**
     * 初始化view
     */
    @Override
    public void initViews() {
        // Every other view is looked up in the inflated header, not in the activity layout, so
        // they exist only once the header has been inflated here.
        listView = (XListView) findViewById(R.id.lv_secdetail_info);

        RelativeLayout headView = (RelativeLayout) View.inflate(this, R.layout.view_expect_info, null);
        bonusLabel = (TextView) headView.findViewById(R.id.tv_patern_bouns);
        expectDesc = (TextView) headView.findViewById(R.id.tv_expect_desc);
        stageNumber = (TextView) headView.findViewById(R.id.tv_stage_number);
        lotteryType = (TextView) headView.findViewById(R.id.tv_lottery_type);
        drawingTime = (TextView) headView.findViewById(R.id.tv_drawing_time);
        failTip = (TextView) headView.findViewById(R.id.tv_fail_tip);
        goodTip = (TextView) headView.findViewById(R.id.tv_good_tip);
        numberContainer = (LinearLayout) headView.findViewById(R.id.ll_show_num);
        failLayout = (RelativeLayout) headView.findViewById(R.id.rl_middle_fail);
        resultImage = (RotateImageView) headView.findViewById(R.id.rotate_view);
        shareButton = (Button) headView.findViewById(R.id.btn_share);
        enterButton = (Button) headView.findViewById(R.id.btn_enter_extra);
        startLayout = (RelativeLayout) headView.findViewById(R.id.rl_start);
        endLayout = (RelativeLayout) headView.findViewById(R.id.rl_end);

        // The result panel scrolls together with the participant list because it is a list header.
        listView.addHeaderView(headView);
    }

    @Override
    public void initData() {
        setTitleBar(giftDetail.getTitle(), View.GONE, View.GONE);
        listView.setBackgroundResource(giftDetail.getBgRes());

        pageName = getString(R.string.expect_info_result);
        setupListView();

        // The adapter starts empty. Data arrives later through update in dealData.
        adapter = new ExpectDetailAdapter(this, null, null);
        listView.setAdapter(adapter);
    }

    @Override
    public void initListeners() {
        // Only the two header buttons and the list are registered here.
        enterButton.setOnClickListener(this);
        shareButton.setOnClickListener(this);

        listView.setXListViewListener(this);
    }

    /**
     * Clearing the list and then notifying the adapter lets the list view drop its rows before the
     * references are set to null.
     */
    private void releaseResources() {
        if (dataList != null) {
            dataList.clear();
        }
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
        dataList = null;
        if (numberContainer != null) {
            numberContainer.removeAllViews();
        }
        numberContainer = null;
        adapter = null;
    }

    @Override
    protected void onDestroy() {
        releaseResources();
        // Closes a progress dialog that is still open when the screen goes away, for example while
        // a request is pending.
        CustomProgressDialog.hideProgressDialog();
        System.gc();
        super.onDestroy();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // Back always returns to the hall screen and consumes the key by returning true; every
            // other key gets the default handling.
            openActivityBundleFlags(HallSecKillInitActivity.class, null, false, true, true);
        } else {
            return super.onKeyDown(keyCode, event);
        }
        return true;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        super.onActivityResult(requestCode, resultCode, data);

        // The share SDK's SSO handler must receive the sign-in result for a share login to finish;
        // a null handler means the request code is not one of its own.
        UMSsoHandler ssoHandler = UMServiceFactory.getUMSocialService("com.umeng.share", RequestType.SOCIAL).getConfig().getSsoHandler(requestCode);
        if (ssoHandler != null) {
            ssoHandler.authorizeCallBack(requestCode, resultCode, data);
        }
    }

}
