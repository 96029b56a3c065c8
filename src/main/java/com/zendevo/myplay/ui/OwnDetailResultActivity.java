/*
 * Shows the outcome of one gift, either a lottery wager or a power reward, as a list header above
 * a per-user list, reading it from the local lottery table or from the server. loadPage picks the
 * source. For a non-hall gift that has a cached row and an update flag of "N", it shows the cached
 * JSON, first rewriting the prize and each user's share status if the row is not yet marked
 * updated. Otherwise it sends a network request. Every path ends in showResult, which parses the
 * JSON with Gson, fills the header views and the adapter, and writes network results back on a
 * background thread. cachedLottery, set in loadPage, tells that write whether to update or insert.
 */
package com.zendevo.myplay.ui;

import android.content.ContentValues;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.google.gson.GsonBuilder;
import com.zendevo.myplay.PokerApplication;
import com.zendevo.myplay.R;
import com.zendevo.myplay.adapter.ExpectDetailAdapter;
import com.zendevo.myplay.api.ApiClient;
import com.zendevo.myplay.api.ErrorStringRequest;
import com.zendevo.myplay.api.ToastErrorListener;
import com.zendevo.myplay.bean.Detail;
import com.zendevo.myplay.bean.Lottery;
import com.zendevo.myplay.bean.LotteryExpectDetail;
import com.zendevo.myplay.util.LogUtil;
import com.zendevo.myplay.util.AppUiHelper;
import com.zendevo.myplay.util.DbHelper;
import com.zendevo.myplay.util.DensityUtil;
import com.zendevo.myplay.util.UserPrefs;
import com.zendevo.myplay.view.CustomProgressDialog;
import com.umeng.socialize.bean.RequestType;
import com.umeng.socialize.controller.UMServiceFactory;
import com.umeng.socialize.sso.UMSsoHandler;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import me.maxwin.view.XListView;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 类描述：中奖详细信息界面
 */
public class OwnDetailResultActivity extends PullRefreshListActivity<LotteryExpectDetail.ExpectDetail> {
    /**
     * Header section for "lottery" gifts. After a successful showResult of that type it is visible
     * and endLayout is gone; for "power" gifts the two swap.
     */
    private LinearLayout startLayout;
    private RelativeLayout endLayout;

    private LinearLayout succBallLayout;
    private LinearLayout showNumLayout;
    private TextView stageNumberText;
    private TextView awardStatusText;
    private TextView awardMoneyText;
    private TextView lotteryTypeText;
    private TextView drawingTimeText;
    private TextView patternBonusText;
    private TextView gainedPowerText;//获得体力
    /**
     * Type of the last successfully parsed response. It stays "" until one arrives and is passed
     * to the share call in onClick.
     */
    private String giftType = "";
    private ExpectDetailAdapter adapter;
    /**
     * Chinese lottery name from the response. It chooses both the placeholder result pattern in
     * showResult and the help page opened in onClick.
     */
    private String lotteryTypeName;
    /**
     * Gift passed in the intent extras under "detail". Its id keys both the lottery table row and
     * the network request.
     */
    private Detail giftDetail;
    /**
     * Row from the lottery table for this gift, queried only on the non-hall path of loadPage.
     * When non-null, the background save in showResult updates that row instead of inserting a new
     * one.
     */
    private Lottery cachedLottery;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_own_detail_info);
        // The title is replaced by a tag chosen from the gift's url value, using stored strings
        // with built-in defaults. Any other url value gives an empty title. initData reads this
        // title, so it has to be set before setupActivity.
        giftDetail = (Detail) getIntent().getExtras().getSerializable("detail");
        if(giftDetail!=null){
            String tag = "";
            if("second".equals(giftDetail.getUrl())){
                tag = UserPrefs.getString(getApplicationContext(),"secondTag","秒杀");
            }else if("click".equals(giftDetail.getUrl())){
                tag = UserPrefs.getString(getApplicationContext(),"clickTag","点杀");
            }else if("shake".equals(giftDetail.getUrl())){
                tag = UserPrefs.getString(getApplicationContext(),"shakeTag","摇杀");
            }
            giftDetail.setTitle(tag);
        }
        setupActivity();
        // The page index is not read by loadPage; every load fetches the whole result.
        loadPage(0);
    }

    @Override
    protected void loadPage(int index) {
        CustomProgressDialog.showProgressDialog(this, "正在加载...");
        // Hall gifts skip the cache entirely and always go to the network.
        if(giftDetail!=null&&!giftDetail.isHall()) {
            DbHelper helper = new DbHelper(this);
            cachedLottery = helper.query("select response, isUpdated from lottery where giftId = ?",
                    new String[]{giftDetail.getGiftId()},Lottery.class);
            LogUtil.log("sql", cachedLottery == null ? "null" : cachedLottery.toString(), "accessData:");
            LogUtil.log("sql", giftDetail.getUpdate(), "accessData:");
            // The cache is used only when a row exists and the gift's update flag is exactly "N".
            // Every other case falls through to the network request below.
            if(cachedLottery!=null&&"N".equals(giftDetail.getUpdate())){
                String result = giftDetail.getGiftResult();
                float prize = Float.parseFloat(giftDetail.getPrize());
                // A row already rewritten (isUpdated 1) is shown as stored and is not saved again.
                if(cachedLottery.isUpdated()){//isUpdated =1
                    showResult(cachedLottery.getResponse(), false);
                    return;
                }else{
                    // A non-negative prize means the result is settled, so the cached JSON is
                    // patched with it. A negative prize shows the cached JSON untouched.
                    if(prize>=0){
                        LogUtil.log("sql", "needUpdate", "");
                        try {
                            JSONObject response = new JSONObject(cachedLottery.getResponse());
                            response.put("giftResult", result);
                            // "#.00" always prints two decimals but no forced integer digit:
                            // 1234.5 gives "1234.50", and 0.5 gives ".50".
                            DecimalFormat f = new DecimalFormat("#.00");
                            if(prize>0){
                                response.put("giftStatus","共中奖"+f.format(prize)+"元");
                            }else{
                                response.put("giftStatus","未中奖");
                            }
                            // The "detail" field is a JSON array: it is read through its text,
                            // edited, and put back as an array for showResult's parse.
                            JSONArray array = new JSONArray(response.getString("detail"));
                            for(int i = 0;i<array.length();i++){
                                JSONObject entry = array.getJSONObject(i);
                                if(prize>0){
                                    // rate is a percentage share of the prize. For example, rate
                                    // "25" with prize 200 gives 0.25 × 200 = 50, shown as
                                    // "分奖50.00元".
                                    int rate = Integer.parseInt(entry.getString("rate"));
                                    float each = rate/100f*prize;
                                    entry.put("status","分奖"+f.format(each)+"元");
                                }else{
                                    entry.put("status","未中奖");
                                }
                            }
                            response.put("detail",array);
                            final String responseJson = response.toString();
                            // The rewrite is stored off the main thread with isUpdated 1, so the
                            // next open of this gift takes the branch above and shows it directly.
                            new Thread(new Runnable() {
                                @Override
                                public void run() {
                                    ContentValues values = new ContentValues();
                                    values.put("response", responseJson);
                                    values.put("isUpdated", 1);
                                    DbHelper helper = new DbHelper(OwnDetailResultActivity.this);
                                    helper.update("lottery", values, "giftId = ?", new String[]{giftDetail.getGiftId()});
                                }
                            }).start();
                            LogUtil.log("sql", responseJson, "");
                            showResult(responseJson, false);
                            return;
                        } catch (JSONException e) {
                            // A JSON failure does not return, so control falls through to the
                            // network load.
                            e.printStackTrace();
                        }
                    }else{
                        showResult(cachedLottery.getResponse(), false);
                        return;
                    }
                }
            }
        }
        LogUtil.log("sql","网络获取数据","");
        // Hall results are shown without saving; all other network results are saved to the
        // lottery table by showResult.
        ErrorStringRequest gsr = new ErrorStringRequest(ApiClient.getInstance()
                .getGiftUseUrl(this, wxToken ,giftDetail.getGiftId(),"https://app.example/I/?method=wl.account.role.powerdetail"), new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                if(giftDetail.isHall()){
                    showResult(response,false);
                }else{
                    showResult(response, true);
                }
                // The flag passed to the list view tells it whether the refresh succeeded; the
                // error listener below passes false after its own handling.
                listView.stopRefreshAndLoadMore(true);
            }
        }, new ToastErrorListener(this){
            @Override
            public void onErrorResponse(VolleyError error) {
                super.onErrorResponse(error);
                listView.stopRefreshAndLoadMore(false);
            }
        });
        // The request is tagged with pageTag so the request queue can identify, and cancel, this
        // page's requests by that tag.
        PokerApplication.getInstance().addToRequestQueue(gsr, pageTag);
    }

    /**
     * Parses a detail response, fills the header and list, and when save is true stores the response
     * in the lottery table. The progress dialog is hidden at the end on every path, including
     * parse failures.
     */
    private void showResult(final String response, boolean save) {
        LogUtil.log(pageTag, "null:" + response, "dealData:");
        if (!TextUtils.isEmpty(response)) {
            LogUtil.log(pageTag, response, "dealData:");
            try {
                // Date fields in the bean are parsed with the pattern "MM-dd HH:mm:ss".
                final LotteryExpectDetail  detail = new GsonBuilder().setDateFormat("MM-dd HH:mm:ss").create().fromJson(response, LotteryExpectDetail.class);
                if (detail != null) {
                    if (detail.code == 0) {//获取数据成功
                        giftType = detail.giftType;
                        String giftResult = detail.giftResult;
                        lotteryTypeName = detail.lotteryTypeCn;
                        if ("lottery".equals(giftType)) {//中奖
                            patternBonusText.setText(getResources().getString(R.string.txt_parnet_bonus));
                            startLayout.setVisibility(View.VISIBLE);
                            endLayout.setVisibility(View.GONE);

                            stageNumberText.setText(detail.lotteryNo + "期");
                            lotteryTypeText.setText(lotteryTypeName);
                            // This compares against the literal text "null" that the response
                            // carries when there is no draw result yet.
                            if (!"null".equals(giftResult)) {
                                awardMoneyText.setText(detail.giftStatus);
                                awardStatusText.setText("开奖号码");
                            } else {
                                awardStatusText.setText(detail.giftStatus);
                                // With no draw yet, a placeholder in the same red|blue shape is
                                // built for the known lottery names. Its "?" marks match no wager
                                // number, and the save step below checks for them.
                                if ("双色球".equals(lotteryTypeName)) {
                                    giftResult = "?,?,?,?,?,?|?";
                                } else if ("大乐透".equals(lotteryTypeName)) {
                                    giftResult = "?,?,?,?,?|?,?";
                                } else if ("七星彩".equals(lotteryTypeName)) {
                                    giftResult = "?,?,?,?,?,?,?";
                                }
                            }
                            // The wager row is drawn outlined and filled only where a number was
                            // hit; the result row is always drawn filled.
                            showLotteryBalls(detail.wagerStore, giftResult, showNumLayout, 1);
                            showPowerBalls(giftResult, succBallLayout, 2);
                        } else if ("power".equals(giftType)) {//体力
                            gainedPowerText.setText(detail.title);
                            patternBonusText.setText(getResources().getString(R.string.txt_parnet_tili));
                            endLayout.setVisibility(View.VISIBLE);
                            startLayout.setVisibility(View.GONE);
                        }
                        if(save){//保存数据
                            ContentValues values = new ContentValues();
                            values.put("giftId", giftDetail.getGiftId());
                            values.put("response", response);
                            // The stored time is the text before the first space in the first
                            // entry's create_time, or "" when the list is empty.
                            values.put("time", detail.detail.size()>0?detail.detail.get(0).create_time.split(" ")[0]:"");
                            LogUtil.log("sql","giftResult = " + detail.giftResult, "");
                            // A result still holding "?" (the placeholder built above for a draw
                            // with no result yet) leaves isUpdated unset, and the row is rewritten
                            // later through the cache path in loadPage.
                            if(!giftResult.contains("?")){
                                values.put("isUpdated",1);
                            }
                            new Thread(new Runnable() {
                                @Override
                                public void run() {
                                    // giftId is taken out of the values for an update because it
                                    // is already the where-clause key.
                                    if(cachedLottery!=null){
                                        values.remove("giftId");
                                        DbHelper helper = new DbHelper(OwnDetailResultActivity.this);
                                        helper.update("lottery",values,"giftId = ?",new String[]{giftDetail.getGiftId()});
                                    }else{
                                        DbHelper helper = new DbHelper(OwnDetailResultActivity.this);
                                        helper.insert("lottery", values);
                                    }
                                }
                            }).start();
                        }
                        // dataList can be null here, for example after releaseResources, so it is
                        // recreated before being refilled.
                        if(dataList==null){
                            dataList = new ArrayList<LotteryExpectDetail.ExpectDetail>();
                        }
                        dataList.clear();
                        dataList.addAll(detail.detail);
                        // The current user's entry is moved to the top before the adapter sees the
                        // list.
                        sortUserFirst();
                        // If this already runs on the UI thread, runOnUiThread runs the update at
                        // once.
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                adapter.update(dataList,detail.type);
                            }
                        });
                    }else{
                        Toast.makeText(getApplicationContext(), detail.msg, Toast.LENGTH_SHORT).show();
                        // Codes -100 and -200 additionally clear the stored user data after the
                        // message is shown.
                        if (detail.code == -100 || detail.code == -200) {
                            AppUiHelper.clearUserData(this);
                        }
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            // An empty or null response only shows an error toast; the dialog is still hidden
            // below.
            Toast.makeText(getApplicationContext(), "服务器异常", Toast.LENGTH_LONG).show();
            LogUtil.log(pageTag, "dealData:服务器异常", "dealData:");
        }
        CustomProgressDialog.hideProgressDialog();
    }

    /**
     * Draws the user's wager and marks the hits. A "red|blue" wager is compared group by group,
     * with membership in the matching drawn group. A single-group wager is compared position by
     * position.
     */
    private void showLotteryBalls(String wagerStore, String giftResult, LinearLayout layout, int type) {
        layout.removeAllViews();
        // The pipe is escaped because split takes a regex, where a bare "|" would be an
        // alternation.
        String[] wagerGroups = wagerStore.split("\\|");
        String[] wagerReds = wagerGroups[0].split(",");
        String[] resultGroups = giftResult.split("\\|");
        String[] resultReds = resultGroups[0].split(",");
        List<String> drawnReds = Arrays.asList(resultReds);
        // Example: wager "01,05,12,20,22,30|07" against result "05,12,13,20,25,33|07" fills 05, 12
        // and 20 in red and 07 in blue.
        if (wagerGroups.length > 1) {
            String[] wagerBlues = wagerGroups[1].split(",");
            String[] resultBlues = resultGroups[1].split(",");
            List<String> drawnBlues = Arrays.asList(resultBlues);
            addMarkedBallViews(wagerReds, Color.RED, layout, type, drawnReds);
            addMarkedBallViews(wagerBlues, Color.BLUE, layout, type, drawnBlues);
        } else {
            // Example: wager "1,2,3,4,5,6,7" against "1,9,3,0,0,0,0" fills only positions 0 and 2.
            addComparedBallViews(wagerReds, Color.RED, layout, type, resultReds);
        }
    }

    /**
     * Draws the drawn numbers, split into a red group and an optional blue group after "|".
     * Callers pass type 2, so all balls come out filled.
     */
    private void showPowerBalls(String giftResult, LinearLayout layout, int type) {
        layout.removeAllViews();
        String[] groups = giftResult.split("\\|");
        System.out.println(groups[0]);
        String[] redStore = groups[0].split(",");
        // With no "|" in the result the blue array stays empty and no blue balls are added.
        String[] blueStore = new String[]{};
        if (groups.length > 1) {
            blueStore = groups[1].split(",");
        }
        addBallViews(redStore, Color.RED, layout, type);
        addBallViews(blueStore, Color.BLUE, layout, type);
    }

    /**
     * Adds one 32dp round TextView per number. Type 1 gives an outlined ball with text in the
     * group colour; any other type gives a filled ball with white text.
     */
    private void addBallViews(String[] ballStore, int color, LinearLayout layout, int type) {
        for (int itemNum = 0; itemNum < ballStore.length; itemNum++) {
            TextView ball = new TextView(getApplicationContext());
            ball.setText(ballStore[itemNum]);
            ball.setTextColor(color);
            ball.setGravity(Gravity.CENTER);
            // Any colour other than Color.RED takes the blue backgrounds.
            if (color == Color.RED) {
                if (1 == type) {
                    ball.setBackgroundResource(R.drawable.redball);
                } else {
                    ball.setBackgroundResource(R.drawable.redball2);
                    ball.setTextColor(Color.WHITE);
                }
            } else {
                if (1 == type) {
                    ball.setBackgroundResource(R.drawable.blueball);
                } else {
                    ball.setBackgroundResource(R.drawable.blueball2);
                    ball.setTextColor(Color.WHITE);
                }
            }
            // Sizes are converted from dp to pixels, so balls keep the same physical size across
            // screen densities.
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(DensityUtil.dip2px(getApplicationContext(), 32), DensityUtil.dip2px(getApplicationContext(), 32));
            params.setMargins(DensityUtil.dip2px(getApplicationContext(), 5), 0, DensityUtil.dip2px(getApplicationContext(), 5), 0);
            ball.setLayoutParams(params);
            layout.addView(ball);
        }
    }

    /**
     * A ball is filled when type is 2 or its number appears anywhere in drawn, regardless of
     * position.
     */
    private void addMarkedBallViews(String[] ballStore, int color, LinearLayout layout, int type, List<String> drawn) {
        for (int itemNum = 0; itemNum < ballStore.length; itemNum++) {
            TextView ball = new TextView(getApplicationContext());
            ball.setText(ballStore[itemNum]);
            ball.setTextColor(color);
            ball.setGravity(Gravity.CENTER);
            if (2 == type||(drawn!=null&&drawn.contains(ballStore[itemNum]))) {
                ball.setTextColor(Color.WHITE);
                if (color == Color.RED) {
                    ball.setBackgroundResource(R.drawable.redball2);
                } else {
                    ball.setBackgroundResource(R.drawable.blueball2);
                }
            } else {
                if (color == Color.RED) {
                    ball.setBackgroundResource(R.drawable.redball);
                } else {
                    ball.setBackgroundResource(R.drawable.blueball);
                }
            }
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(DensityUtil.dip2px(getApplicationContext(), 32), DensityUtil.dip2px(getApplicationContext(), 32));
            params.setMargins(DensityUtil.dip2px(getApplicationContext(), 5), 0, DensityUtil.dip2px(getApplicationContext(), 5), 0);
            ball.setLayoutParams(params);
            layout.addView(ball);
        }
    }

    /**
     * Position-by-position match for single-group games; drawn must be at least as long as
     * ballStore or indexing fails. Only red backgrounds are used here.
     */
    private void addComparedBallViews(String[] ballStore, int color, LinearLayout layout, int type, String[] drawn) {
        for (int k = 0; k < ballStore.length; k++) {
            TextView ball = new TextView(getApplicationContext());
            ball.setText(ballStore[k]);
            ball.setTextColor(color);
            ball.setGravity(Gravity.CENTER);
            // A "?" placeholder in drawn never equals a wager number, so an undrawn result marks
            // nothing.
            if (ballStore[k].equals(drawn[k])) {
                ball.setBackgroundResource(R.drawable.redball2);
                ball.setTextColor(Color.WHITE);
            } else {
                ball.setBackgroundResource(R.drawable.redball);
            }
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(DensityUtil.dip2px(getApplicationContext(), 32), DensityUtil.dip2px(getApplicationContext(), 32));
            params.setMargins(DensityUtil.dip2px(getApplicationContext(), 5), 0, DensityUtil.dip2px(getApplicationContext(), 5), 0);
            ball.setLayoutParams(params);
            layout.addView(ball);
        }
    }

    /**
     * Moves the first entry whose user_id equals the stored "userid" to index 0. For example, [a,
     * b, me, c] becomes [me, a, b, c]; without a match the order is unchanged.
     */
    public void sortUserFirst(){//自己排首位
        String userId = UserPrefs.getString(getApplicationContext(),"userid","");
        for(int i = 0;i<dataList.size();i++){
            LotteryExpectDetail.ExpectDetail detail = dataList.get(i);
            if(userId.equals(detail.user_id)){
                dataList.remove(i);
                dataList.add(0, detail);
                // The loop stops at the first match, because after the move the later items have
                // shifted and continuing would revisit them.
                break;
            }
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_user_pic:
                // Shares with the gift type from the last successful response.
                AppUiHelper.shareToPlatforms(this,"",giftType);
                break;
            case R.id.tv_drawing_time:
                // The help page is a bundled HTML asset chosen by lottery name. For any other name
                // no url is put in the bundle.
                Bundle bundle = new Bundle();
                if ("双色球".equals(lotteryTypeName)) {
                    bundle.putString("url", "file:///android_asset/ssq.html");
                } else if ("大乐透".equals(lotteryTypeName)) {
                    bundle.putString("url", "file:///android_asset/daletou.html");
                } else if ("七星彩".equals(lotteryTypeName)) {
                    bundle.putString("url", "file:///android_asset/qxc.html");
                }
                bundle.putInt("colorid", R.color.hall_mid);
                openActivityBundleFlags(WaperHelpActivity.class, bundle, true, false, false);
                break;
            case R.id.btn_back_mo:
                goBack();//返回
                break;
            default:
                break;
        }
    }

    /**
     * Clears the list and notifies the adapter so the attached list view reflects the empty data
     * before the references are dropped. System.gc only requests a collection.
     */
    private void releaseResources(){
        if(dataList!=null){
            dataList.clear();
        }
        if(adapter!=null){
            adapter.notifyDataSetChanged();
        }
        dataList = null;
        adapter = null;
        giftDetail = null;
        System.gc();
    }

    @Override
    protected void onDestroy() {
        releaseResources();
        // Hides the progress dialog in case a load is still pending, so it does not outlive the
        // activity.
        CustomProgressDialog.hideProgressDialog();
        super.onDestroy();
    }

    @Override
    public void initViews() {
        // Header views are looked up in the inflated header layout, not in the activity layout,
        // and are then attached to the list as its header.
        listView = (XListView) findViewById(R.id.lv_secdetail_info);
        LinearLayout view = (LinearLayout) View.inflate(this, R.layout.view_own_detail_info, null);
        patternBonusText = (TextView) view.findViewById(R.id.tv_patern_bouns);
        endLayout = (RelativeLayout) view.findViewById(R.id.rl_end);
        startLayout = (LinearLayout) view.findViewById(R.id.ll_start);
        stageNumberText = (TextView) view.findViewById(R.id.tv_stage_number);
        awardStatusText = (TextView) view.findViewById(R.id.tv_award_status);
        awardMoneyText = (TextView) view.findViewById(R.id.tv_award_money);
        lotteryTypeText = (TextView) view.findViewById(R.id.tv_lottery_type);
        drawingTimeText = (TextView) view.findViewById(R.id.tv_drawing_time);
        showNumLayout = (LinearLayout) view.findViewById(R.id.ll_show_num);
        succBallLayout = (LinearLayout) view.findViewById(R.id.ll_succ_ball);
        gainedPowerText = (TextView) view.findViewById(R.id.tv_get_tili);
        // addHeaderView runs here, ahead of the setAdapter call in initData. On older Android
        // versions ListView throws if a header is added after an adapter is set.
        listView.addHeaderView(view);
    }

    @Override
    public void initData() {
        // Uses the title that onCreate built from the gift's url value.
        setTitleBar(giftDetail.getTitle(), View.GONE,R.drawable.fenxiang);//设置标题
        setupListView();
        pageName = getResources().getString(R.string.detail_title);
        // The adapter starts empty; showResult fills it through update with the parsed list and
        // type.
        adapter = new ExpectDetailAdapter(this,null,null);
        listView.setAdapter(adapter);
    }

    @Override
    public void initListeners() {
        // This activity receives the list's refresh and load-more callbacks, and the drawing time
        // label opens the help page through onClick.
        listView.setXListViewListener(this);
        drawingTimeText.setOnClickListener(this);
    }

    @Override
    protected void handleClick(View v) {

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Passes the result to the Umeng SSO handler registered for this request code so a
        // share-login authorization can finish; with no handler for the code, nothing is
        // forwarded.
        UMSsoHandler ssoHandler = UMServiceFactory.getUMSocialService("com.umeng.share", RequestType.SOCIAL).getConfig().getSsoHandler(requestCode) ;
        if(ssoHandler != null){
            ssoHandler.authorizeCallBack(requestCode, resultCode, data);
        }
    }
}
