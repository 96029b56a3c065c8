/*
 * Screen with two tabs, a web page of task instructions and a paged list of other apps, plus a
 * button that opens a partner offer wall. Intent extras set partner and adType, which choose the
 * page URL, the user key and which wall opens. A tab click switches the visible panel, recolours
 * the labels and moves the single tabLine view into the chosen tab. The app list loads through
 * loadAppList on the first visit to the second tab, again from page 1 on pull-to-refresh, and one
 * page further on each load-more. The shared page counter goes back one step when a load-more
 * fails.
 */
package com.zendevo.myplay.ui;

import android.annotation.SuppressLint;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.dm.android.DMOfferWall;
import cn.waps.AppConnect;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.zendevo.myplay.PokerApplication;
import com.zendevo.myplay.R;
import com.zendevo.myplay.api.ApiClient;
import com.zendevo.myplay.api.ErrorStringRequest;
import com.zendevo.myplay.api.ToastErrorListener;
import com.zendevo.myplay.bean.DownLoadApps;
import com.zendevo.myplay.util.AppUiHelper;
import com.zendevo.myplay.util.LogUtil;
import com.zendevo.myplay.util.UserPrefs;
import com.qq.e.appwall.GdtAppwall;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.List;

import me.maxwin.view.XListView;

import y.u.w.os.Ywbj;

/**
 * 下载任务界面：任务介绍和其他软件列表
 */
public class AdsDownloadActivity extends BaseAdActivity {
    private RelativeLayout taskIntroTab;//任务介绍按钮
    private RelativeLayout otherTab;//其他软件按钮
    private LinearLayout otherContainer;//其他软件容器
    private WebView webView;//显示任务介绍内容
    private XListView appListView;//显示软件列表
    private TextView hintView;
    private TextView taskTabText;//任务介绍字
    private TextView otherTabText;//其他软件字
    private Button commitButton;//打开积分墙的按钮
    private View tabLine;//跟随选中标签的指示线

    /**
     * Tracks which tab container holds tabLine; onClick moves the line only when this flag
     * changes.
     */
    private boolean taskTabSelected = true;//任务介绍是否被选中，默认为true
    /**
     * Set after the first visit to the other tab so later visits do not fetch again; only
     * pull-to-refresh reloads after that.
     */
    private boolean otherLoaded;
    /**
     * Page number counted from 1 and sent with every list request. Refresh resets it to 1, and
     * load-more raises it by one before the request.
     */
    private int page = 1;//其他软件列表的页码
    /**
     * Backs AppListAdapter: a page 1 result replaces its contents and later pages append to it.
     */
    private List<DownLoadApps.DownLoadAppInfo> appList = new ArrayList<>();
    /**
     * An intent bundle without "partner" sets this to null, which openOfferWall treats as no
     * match.
     */
    private String partner = "";
    /**
     * A response with exactly this many rows turns load-more on; fewer rows turn it off.
     */
    private static final int PAGE_SIZE = 10;
    private AppListAdapter adapter;
    private int adType = 1;//取值1或2，决定任务页地址和用户标识

    private long lastGdtTime;//上次广点通的时间戳


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_ads_download);

        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            partner = bundle.getString("partner");
            // getInt returns 0 when the bundle has no "type". Neither URL branch nor user-key
            // branch then matches, so both stay empty.
            adType = bundle.getInt("type");
        }
        setupActivity();
    }

    @Override
    public void initViews() {
        webView = (WebView) findViewById(R.id.webview);
        taskIntroTab = (RelativeLayout) findViewById(R.id.rl_task_intro);
        otherTab = (RelativeLayout) findViewById(R.id.rl_other);
        otherContainer = (LinearLayout) findViewById(R.id.ll_other);
        appListView = (XListView) findViewById(R.id.lv_app_download);
        hintView = (TextView) findViewById(R.id.tv_app_hint);
        taskTabText = (TextView) findViewById(R.id.tv_task_tp);
        otherTabText = (TextView) findViewById(R.id.tv_other);
        commitButton = (Button) findViewById(R.id.btn_commit);
        tabLine = findViewById(R.id.v_tab_line);
    }

    @SuppressLint("SetJavaScriptEnabled")
    @Override
    public void initData() {
        setTitleBar("下载任务", View.GONE, View.GONE);
        // Load-more starts off and is turned on only after a full page arrives.
        setupListView(appListView);
        webView.getSettings().setJavaScriptEnabled(true);
        // Stays empty when adType is neither 1 nor 2, for example 0 from a missing extra.
        String url = "";
        if (adType == 1) {
            url = "http://m.site.example/client/agency_task.html";
        } else if (adType == 2) {
            url = "http://m.site.example/client/task.html";
        }
        webView.loadUrl(url);
        // A transparent background lets the layout background show through the page.
        webView.setBackgroundColor(Color.TRANSPARENT);
        // Created empty here. The empty-page branch of loadAppList calls notifyDataSetChanged on
        // it without a null check, so it must exist before any load.
        adapter = new AppListAdapter();
        appListView.setAdapter(adapter);
    }

    /**
     * 设置下拉刷新和上提加载
     */
    private void setupListView(XListView listView) {
        listView.setVerticalScrollBarEnabled(false);
        listView.setPullRefreshEnable(true);
        listView.setPullLoadEnable(false);
    }

    @Override
    public void initListeners() {
        commitButton.setOnClickListener(this);
        taskIntroTab.setOnClickListener(this);
        otherTab.setOnClickListener(this);
        appListView.setXListViewListener(new XListView.IXListViewListener() {
            @Override
            public void onRefresh() {
                // Load-more stays off until the new first page shows whether it was full.
                appListView.setPullLoadEnable(false);
                page = 1;
                loadAppList();
            }

            @Override
            public void onLoadMore() {
                // The page number is advanced before the request is sent; a load that fails
                // steps it back.
                page++;
                loadAppList();
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_commit:
                openOfferWall();
                break;
            case R.id.rl_task_intro:
                otherContainer.setVisibility(View.GONE);
                webView.setVisibility(View.VISIBLE);
                taskTabText.setTextColor(getResources()
                        .getColor(R.color.tab_line_selected));
                otherTabText.setTextColor(getResources().getColor(
                        R.color.tab_line));
                // The line moves only on a real tab change. A view must be removed from its old
                // parent before addView, which otherwise throws IllegalStateException.
                if (!taskTabSelected) {
                    taskTabSelected = true;
                    ((ViewGroup) tabLine.getParent()).removeView(tabLine);
                    taskIntroTab.addView(tabLine);
                }
                break;
            case R.id.rl_other:
                otherContainer.setVisibility(View.VISIBLE);
                webView.setVisibility(View.GONE);
                otherTabText.setTextColor(getResources().getColor(
                        R.color.tab_line_selected));
                taskTabText.setTextColor(getResources().getColor(
                        R.color.tab_line));
                if (taskTabSelected) {
                    taskTabSelected = false;
                    ((ViewGroup) tabLine.getParent()).removeView(tabLine);
                    otherTab.addView(tabLine);
                }
                // Fetches only on the first visit. The flag is set afterwards whether or not that
                // fetch succeeds, so a failed first load is retried only by pull-to-refresh.
                if (!otherLoaded) {
                    loadAppList();
                }
                otherLoaded = true;
                break;
            case R.id.btn_back_mo:
                goBack();
                break;
            default:
                break;
        }
    }

    /**
     * 其他软件下载列表
     */
    private void loadAppList() {
        // Called before wxToken is read into the URL on the next line.
        loadWxToken();
        // page and PAGE_SIZE go into the URL as strings; for example, the third load-more after a
        // refresh sends "4" and "10".
        String url = ApiClient.getInstance().getPartnerPageUrl(this, partner, Integer.toString(page), Integer.toString(PAGE_SIZE), wxToken, "https://api.site.example/I/?method=wl.task.pat.mytask");
        ErrorStringRequest request = new ErrorStringRequest(url, new Response.Listener<String>() {
            @Override
            public void onResponse(String s) {
                // True only when the server answered code 0; the page rollback below depends on
                // it.
                boolean loaded = false;
                if (!TextUtils.isEmpty(s)) {
                    try {
                        Gson parser = new Gson();
                        DownLoadApps downLoadApps = parser.fromJson(s, DownLoadApps.class);
                        if (downLoadApps != null) {
                            if (downLoadApps.code == 0) {
                                loaded = true;
                                List<DownLoadApps.DownLoadAppInfo> apps = downLoadApps.record;
                                // An empty or missing record list leaves the load-more state
                                // unchanged; on page 1 it empties the list, on later pages the
                                // rows stay.
                                if (apps != null && apps.size() > 0) {
                                    // For example, 10 rows turn load-more on, and 7 rows turn it
                                    // off.
                                    if (apps.size() == PAGE_SIZE) {
                                        appListView.setPullLoadEnable(true);
                                    } else {
                                        appListView.setPullLoadEnable(false);
                                    }
                                    // Page 1 replaces the old rows, so a refresh does not add the
                                    // same rows twice.
                                    if (page == 1) {
                                        appList.clear();
                                    }
                                    appList.addAll(apps);
                                    // The adapter is normally already set by initData; this branch
                                    // creates one only if it is missing.
                                    if (adapter == null) {
                                        adapter = new AppListAdapter();
                                        appListView.setAdapter(adapter);
                                    } else {
                                        adapter.notifyDataSetChanged();
                                    }
                                } else if (page == 1) {
                                    appList.clear();
                                    adapter.notifyDataSetChanged();
                                }
                            } else {
                                // String concatenation turns a null msg into the text "null"
                                // rather than failing.
                                Toast.makeText(getApplicationContext(),
                                        "" + downLoadApps.msg, Toast.LENGTH_SHORT)
                                        .show();
                                // These two codes also clear the stored user data through
                                // AppUiHelper, after the toast.
                                if (downLoadApps.code == -100 || downLoadApps.code == -200) {
                                    AppUiHelper.clearUserData(AdsDownloadActivity.this);
                                }
                            }
                        }
                        // The hint shows whenever the list ends up empty after the response is
                        // handled. This includes an error code on page 1 when no rows were loaded
                        // before.
                        if (appList.size() == 0) {
                            hintView.setVisibility(View.VISIBLE);
                        } else {
                            hintView.setVisibility(View.GONE);
                        }
                    } catch (Exception e) {
                        // A parse failure is only printed. loaded stays false, so a load-more page
                        // is stepped back, and the hint visibility stays as it was.
                        e.printStackTrace();
                    }
                } else {
                    // An empty body counts as not loaded, like a parse failure.
                    Toast.makeText(getApplicationContext(), "服务器异常",
                            Toast.LENGTH_SHORT).show();
                }
                // A load-more that brought no usable page asks for the same page again next time.
                if (!loaded && page > 1) {
                    page--;
                }
                // Every success-listener outcome ends here with true, including parse failures;
                // the error listener passes false.
                appListView.stopRefreshAndLoadMore(true);
            }
        }, new ToastErrorListener(this) {
            @Override
            public void onErrorResponse(VolleyError error) {
                super.onErrorResponse(error);
                // For example, a failed load-more from page 2 to 3 puts page back at 2. Page 1 is
                // never lowered.
                if (page > 1) {
                    page--;
                }
                appListView.stopRefreshAndLoadMore(false);
            }
        });
        // Queued under pageTag, the same tag activateGdt uses.
        PokerApplication.getInstance().addToRequestQueue(request, pageTag);
    }

    /**
     * 按合作方打开对应的积分墙
     */
    private void openOfferWall() {
        // adType picks the key: getChangeKey for 1, getUserKey for 2, and empty for anything else.
        String userAd = "";
        if (adType == 1) {
            userAd = AppUiHelper.getChangeKey(this);
        } else if (adType == 2) {
            userAd = AppUiHelper.getUserKey(this);
        }
        LogUtil.d("ccc", "userAd = " + userAd, "");
        // An unknown or null partner does nothing. "zendevo" only sets a preference flag and opens
        // no wall.
        if ("waps".equals(partner)) {
            AppConnect.getInstance(this).showOffers(this, userAd);
        } else if ("zendevo".equals(partner)) {
            UserPrefs.putBoolean(getApplicationContext(), "zendevoADMode", true);
        } else if ("gdt".equals(partner)) {
            UserPrefs.putBoolean(getApplicationContext(), "gdtMode", true);
            GdtAppwall appwall = new GdtAppwall(AdsDownloadActivity.this, "YOUR_GDT_APP_ID", "YOUR_GDT_POS_ID", false);
            appwall.doShowAppWall();
            // Activation is sent on the first opening, and after that only when more than 15000 ms
            // have passed since the previous opening. lastGdtTime updates on every opening, so two
            // openings 10 s apart send one activation. The click id is "gdt" plus the previous
            // timestamp, so "gdt0" the first time.
            if (lastGdtTime == 0 || (lastGdtTime + 15000) < System.currentTimeMillis()) {
                activateGdt("gdt" + lastGdtTime);
            }
            lastGdtTime = System.currentTimeMillis();
        } else if ("dianle".equals(partner)) {
            com.dlnetwork.a_2.a(this);
            com.dlnetwork.a_2.a(this, userAd);
        } else if ("youmi".equals(partner)) {
            Ywbj.getInstance(this).ufj(userAd);
            Ywbj.getInstance(this);
            Ywbj.ufs(true);
            Ywbj.getInstance(this).uft();
        } else if ("domob".equals(partner)) {
            DMOfferWall.getInstance(this).setUserId(userAd);
            DMOfferWall.getInstance(this).showOfferWall(this);
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        goBack();
    }

    /**
     * 广点通激活
     */
    private void activateGdt(String clickid) {
        // Falls back to an empty string when no user id is stored.
        String userId = UserPrefs.getString(getApplicationContext(), "userid", "");
        ErrorStringRequest request = new ErrorStringRequest(ApiClient.getInstance().getAdUrl(getApplicationContext(), wxToken, clickid, userId, "https://api.site.example/I/?method=wl.partner.activate.gdt"), new Response.Listener<String>() {
            @Override
            public void onResponse(String s) {
                // The activation reply is only logged; the screen does not change whatever the
                // server returns.
                LogUtil.d(pageTag, s, "accessGDT");
                LogUtil.d(pageTag, "礼包获取成功", "");
            }
        }, new ToastErrorListener(this));
        PokerApplication.getInstance().addToRequestQueue(request, pageTag);
    }


    /**
     * 其他软件适配器
     */
    class AppListAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            // The row count follows appList directly, so every change to the list must be followed
            // by notifyDataSetChanged.
            return appList == null ? 0 : appList.size();
        }

        @Override
        public Object getItem(int position) {
            return null;
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(int position, View view, ViewGroup parent) {
            ViewHolder vh;
            // Inflates and looks up the child views only when no recycled row is given. A recycled
            // row reuses the holder stored as its tag.
            if (view == null) {
                view = View.inflate(getApplicationContext(), R.layout.item_app_download, null);
                vh = new ViewHolder();
                vh.nameView = (TextView) view.findViewById(R.id.tv_app_name);
                vh.taskDescView = (TextView) view.findViewById(R.id.tv_task_desc);
                vh.gainView = (TextView) view.findViewById(R.id.tv_gain);
                vh.gainCountView = (TextView) view.findViewById(R.id.tv_gain_count);
                vh.typeView = (TextView) view.findViewById(R.id.tv_type_name);
                view.setTag(vh);
            } else {
                vh = (ViewHolder) view.getTag();
            }

            // Fields are bound as written: type to the task description view, desc to the gain
            // view, power to the count view and unit to the type view.
            DownLoadApps.DownLoadAppInfo info = appList.get(position);
            vh.nameView.setText(info.name);
            vh.taskDescView.setText(info.type);
            vh.gainView.setText(info.desc);
            vh.gainCountView.setText(info.power);
            vh.typeView.setText(info.unit);
            return view;
        }
    }

    /**
     * Holds one row's child views as the row's tag, so findViewById runs only once for each
     * inflated row.
     */
    class ViewHolder {
        public TextView nameView;
        public TextView taskDescView;
        public TextView gainView;
        public TextView gainCountView;
        public TextView typeView;
    }
}
