/*
 * Runs a message center with two tabs, public messages and the player's own messages, each shown
 * in its own pull-to-refresh XListView. loadPage fetches one page from the endpoint held in url
 * and adds it to dataList or ownMessages, depending on the tab that was active when the request
 * was sent. It records every fetched message in the local "message" table and saves the page's
 * highest message id in UserPrefs. A red dot on each tab shows while the stored "maxPre…" id is
 * below the matching "max…" id. Row clicks, gift claims and tab switches set rows to status "Y"
 * and bring the "maxPre…" id up to date. Handlers set the shared url, tabType and page fields
 * before calling loadPage, and the response reads them.
 */
package com.zendevo.myplay.ui;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.google.gson.GsonBuilder;
import com.zendevo.myplay.DeviceInfo;
import com.zendevo.myplay.PokerApplication;
import com.zendevo.myplay.R;
import com.zendevo.myplay.adapter.BaseListAdapter;
import com.zendevo.myplay.api.ApiClient;
import com.zendevo.myplay.api.ErrorStringRequest;
import com.zendevo.myplay.api.ToastErrorListener;
import com.zendevo.myplay.bean.ActivityExit;
import com.zendevo.myplay.bean.MessageInfos;
import com.zendevo.myplay.bean.MessageInfos.MessageInfo;
import com.zendevo.myplay.util.AppUiHelper;
import com.zendevo.myplay.util.LogUtil;
import com.zendevo.myplay.util.MessageDataManager;
import com.zendevo.myplay.util.UserPrefs;
import com.zendevo.myplay.view.CustomProgressDialog;
import com.zendevo.myplay.wxapi.WXEntryActivity;

import java.util.ArrayList;
import java.util.List;

import me.maxwin.view.XListView;

import org.json.JSONObject;

public class MessageActivity extends PullRefreshListActivity<MessageInfo> {

    private RelativeLayout publicTab;
    private TextView publicTabText;
    private ImageView publicCircle;
    private RelativeLayout ownTab;
    private TextView ownTabText;
    private ImageView ownCircle;

    private RelativeLayout publicListLayout;
    private RelativeLayout ownListLayout;

    private XListView ownListView;

    private TextView publicRecordText;
    private TextView ownRecordText;

    /**
     * Either "public" or "own". The response handler uses it to pick which list to fill, and
     * getView uses it to pick which database type to check.
     */
    private String tabType = "public";

    private MessageAdapter publicAdapter;
    private MessageAdapter ownAdapter;

    /**
     * Backing list for ownAdapter. It stays null until the first response that contains items, so
     * the own-row click handler and the empty-text check depend on that response having arrived.
     */
    private List<MessageInfo> ownMessages;

    private View tabLine;

    /**
     * Tracks which tab currently holds tabLine. Switching to the other tab marks the tab being
     * left as read only when this flag changes, so clicking the tab that is already active does
     * nothing extra.
     */
    private boolean publicSelected = true;

    /**
     * Stores one row per fetched message with msgId, status and a type of "commonMsg" or "ownMsg".
     * Unread dots and read state are derived from this table.
     */
    private MessageDataManager database;

    private final static int FIRST_PAGE = 1;

    /**
     * Makes sure the own tab fetches its list only once from a tab click. Later pages come from
     * pull refresh and load more on ownListView.
     */
    private boolean ownLoaded;

    /**
     * Page counter for the own list only. The public list uses the inherited pageIndex through the
     * activity's own XListView listener.
     */
    private int page = 1;

    /**
     * Endpoint that loadPage calls. handleClick switches it between the public gift-message method
     * and the account-role message method, and loadPage clears the token whenever it equals the
     * public endpoint.
     */
    private String url = "https://api.example/I/?method=wl.gift.message";

    /**
     * Creates the local message store before setupActivity, because initData and the listeners use
     * database. Then it shows the progress dialog and loads the first public page. The response
     * handler hides the dialog again.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.act_message);

        database = new MessageDataManager(this);

        setupActivity();
        CustomProgressDialog.showProgressDialog(this);
        loadPage(pageIndex);
    }

    @Override
    public void initViews() {
        publicTab = (RelativeLayout) findViewById(R.id.rl_public);
        ownTab = (RelativeLayout) findViewById(R.id.rl_own);

        publicListLayout = (RelativeLayout) findViewById(R.id.rl_public_list);
        ownListLayout = (RelativeLayout) findViewById(R.id.rl_own_list);

        listView = (XListView) findViewById(R.id.lv_public);
        ownListView = (XListView) findViewById(R.id.lv_own);

        publicRecordText = (TextView) findViewById(R.id.tv_public_jilu);
        ownRecordText = (TextView) findViewById(R.id.tv_own_jilu);

        publicTabText = (TextView) findViewById(R.id.tv_public);
        ownTabText = (TextView) findViewById(R.id.tv_own);
        tabLine = findViewById(R.id.v_tab_line);
        publicCircle = (ImageView) findViewById(R.id.circle_public);
        ownCircle = (ImageView) findViewById(R.id.circle_own);
    }

    /**
     * Sets up both lists and their adapters. It also shows each tab's red dot when the last
     * acknowledged message id is below the newest saved id. For example, maxPreCommonMsgId 5 and
     * maxCommonMsgId 8 show the public dot, while 8 and 8 hide it.
     */
    @Override
    public void initData() {
        // title bar
        setTitleBar(getResources().getString(R.string.msg_title), View.GONE, View.GONE);
        setupListView();
        configureListView(ownListView);
        pageName = getResources().getString(R.string.msg_title);


        int preCommonMsgId = UserPrefs.getInt(getApplicationContext(), "maxPreCommonMsgId", 0);
        if (preCommonMsgId < UserPrefs.getInt(getApplicationContext(), "maxCommonMsgId", 0)) {
            publicCircle.setVisibility(View.VISIBLE);
        } else {
            publicCircle.setVisibility(View.GONE);
        }

        int preOwnMsgId = UserPrefs.getInt(getApplicationContext(), "maxPreOwnMsgId", 0);
        if (preOwnMsgId < UserPrefs.getInt(getApplicationContext(), "maxOwnMsgId", 0)) {
            ownCircle.setVisibility(View.VISIBLE);
        } else {
            ownCircle.setVisibility(View.GONE);
        }

        // Both adapters are MessageAdapter instances. They share the single tabType field when
        // drawing rows.
        publicAdapter = new MessageAdapter(this);
        listView.setAdapter(publicAdapter);

        ownAdapter = new MessageAdapter(this);
        ownListView.setAdapter(ownAdapter);

    }

    /**
     * The public list reports refresh and load more to the activity itself, while the own list
     * uses the anonymous listener below, which keeps its own page counter.
     */
    @Override
    public void initListeners() {
        publicTab.setOnClickListener(this);
        ownTab.setOnClickListener(this);

        listView.setXListViewListener(this);

        ownListView.setXListViewListener(new XListView.IXListViewListener() {

            @Override
            public void onRefresh() {
                // Load more is turned off during a refresh. The response turns it back on only
                // when a full page of PAGE_SIZE items comes back.
                ownListView.setPullLoadEnable(false);
                page = FIRST_PAGE;
                loadPage(page);
            }

            @Override
            public void onLoadMore() {
                page++;
                loadPage(page);
            }
        });

        // Clicking a public row marks that message read in the store and recomputes the public tab
        // dot. If the message is of type "news", the row also opens its url in WaperHelpActivity.
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                ViewHolder holder = (ViewHolder) view.getTag();
                holder.circle.setVisibility(View.GONE);
                // The position is one higher than the item's index in dataList: position 1 maps to
                // index 0.
                MessageInfo item = dataList.get(position - 1);
                ContentValues values = new ContentValues();
                values.put("status", "Y");
                // Only the clicked message's row of type "commonMsg" is set to "Y". The query
                // below then looks for remaining rows with status "W" of the same type.
                database.update("message", values, "msgId = ? AND type = ?", new String[]{Integer.toString(item.id), "commonMsg"});
                // When the query reports nothing left unread, the dot is hidden and
                // maxPreCommonMsgId is raised to maxCommonMsgId, so initData will also hide the
                // dot on the next launch.
                boolean isNotAllReaded = database.existsWithFlag("select * from message where status = ? and type = ?", new String[]{"W", "commonMsg"});
                if (!isNotAllReaded) {
                    publicCircle.setVisibility(View.GONE);
                    UserPrefs.putInt(getApplicationContext(), "maxPreCommonMsgId", UserPrefs.getInt(getApplicationContext(), "maxCommonMsgId", 0));
                } else {
                    publicCircle.setVisibility(View.VISIBLE);
                }

                if ("news".equals(item.type)) {
                    Bundle bundle = new Bundle();
                    bundle.putString("url", item.url);
                    bundle.putString("title", getString(R.string.message_center_title));
                    bundle.putInt("colorid", getResources().getColor(R.color.hall_mid));
                    openActivityWithBundleExit(WaperHelpActivity.class, bundle, true, ActivityExit.DisFinishNotClearTop);

                }
            }
        });

        // Clicking an own row acts on every type except "gift". Gift rows are handled only by
        // their button through bindGiftButton.
        ownListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Same one-based position mapping as the public list, applied to ownMessages.
                MessageInfo item = ownMessages.get(position - 1);
                if (!"gift".equals(item.type)) {
                    //1)点击消息item，设置消息为已读状态
                    //2)及时更新上一页消息提示图标
                    ContentValues values = new ContentValues();
                    values.put("status", "Y");
                    ViewHolder holder = (ViewHolder) view.getTag();
                    holder.circle.setVisibility(View.GONE);
                    // Marks only this message read, scoped to type "ownMsg". The same msgId under
                    // "commonMsg" is left unchanged.
                    database.update("message", values, "msgId = ? AND type = ?", new String[]{Integer.toString(item.id), "ownMsg"});
                    boolean isNotAllReaded = database.existsWithFlag("select * from message where status = ? and type = ?", new String[]{"W", "ownMsg"});
                    if (!isNotAllReaded) {
                        ownCircle.setVisibility(View.GONE);
                        UserPrefs.putInt(getApplicationContext(), "maxPreOwnMsgId", UserPrefs.getInt(getApplicationContext(), "maxOwnMsgId", 0));
                    } else {
                        ownCircle.setVisibility(View.VISIBLE);
                    }

                    if ("news".equals(item.type)) {
                        Bundle bundle = new Bundle();
                        bundle.putString("url", item.url);
                        bundle.putString("title", getString(R.string.message_center_title));
                        bundle.putInt("colorid", getResources().getColor(R.color.hall_mid));
                        openActivityWithBundleExit(WaperHelpActivity.class, bundle, true, ActivityExit.DisFinishNotClearTop);

                    } else if ("prize".equals(item.type)) {
                        // A prize row opens its exchange detail, keyed by prize_id as a string,
                        // only when a token is present. Otherwise it opens WXEntryActivity with
                        // typeWaper 0.
                        if (!TextUtils.isEmpty(wxToken)) {
                            Bundle bundle = new Bundle();
                            String exchangeId = Integer.toString(item.prize_id);
                            bundle.putString("exchange.detail.id", exchangeId);
                            openActivityWithBundleExit(ExchangeDetailActivity.class, bundle, true, ActivityExit.DisFinishAndClearTop);
                        } else {
                            Bundle bundle = new Bundle();
                            bundle.putInt("typeWaper", 0);
                            openActivityWithBundleExit(WXEntryActivity.class, bundle, true, ActivityExit.DisFinishNotClearTop);
                        }
                    } else if ("coupon".equals(item.type)) {
                        Bundle bundle = new Bundle();
                        // Loads the token before the coupon page opens, although the coupon url
                        // below is built only from the item url and the app_id parameter.
                        loadWxToken();
                        // Appends app_id with a leading "&", so the item url must already have a
                        // query string for the result to stay well formed.
                        StringBuilder builder = new StringBuilder();
                        builder.append(item.url);
                        builder.append("&app_id=" + "YOUR_APP_ID");
                        bundle.putString(ShoppingWebActivity.TITLE_EXTRA_KEY, getString(R.string.exchange_title));
                        bundle.putString(ShoppingWebActivity.URL_EXTRA_KEY, builder.toString());
                        openActivityWithBundleExit(ShoppingWebActivity.class, bundle, true, ActivityExit.DisFinishNotClearTop);
                    }
                }
            }
        });

    }

    /**
     * Each tab click swaps list visibility and tab text colors and points url at that tab's
     * endpoint. The mark-all-read work and the tabLine move run only on a real tab change, as
     * tracked by publicSelected.
     */
    @Override
    protected void handleClick(View v) {
        switch (v.getId()) {

            case R.id.rl_public:
                url = "https://api.example/I/?method=wl.gift.message";
                publicListLayout.setVisibility(View.VISIBLE);
                ownListLayout.setVisibility(View.GONE);
                publicTabText.setTextColor(getResources().getColor(R.color.tab_line_selected));
                ownTabText.setTextColor(getResources().getColor(R.color.tab_line));
                tabType = "public";
                // Leaving the own tab marks every "ownMsg" row read and clears the own dot. This
                // happens only when the device is online and a token exists. Otherwise the rows
                // keep their state.
                if (!publicSelected) {
                    loadWxToken();
                    boolean connected = DeviceInfo.isNetworkConnected(getApplicationContext());
                    if (connected && !TextUtils.isEmpty(wxToken)) {
                        ContentValues values = new ContentValues();
                        values.put("status", "Y");
                        database.update("message", values, "type = ?", new String[]{"ownMsg"});
                        ownAdapter.notifyDataSetChanged();
                        //更新个人消息已读状态id
                        UserPrefs.putInt(getApplicationContext(), "maxPreOwnMsgId", UserPrefs.getInt(getApplicationContext(), "maxOwnMsgId", 0));
                        ownCircle.setVisibility(View.GONE);
                    }
                    // tabLine is removed from its current parent before it is added under the
                    // newly selected tab. Adding it without removing it first would fail, because
                    // a View can only have one parent.
                    publicSelected = true;
                    ((ViewGroup) tabLine.getParent()).removeView(tabLine);
                    publicTab.addView(tabLine);
                }
                break;
            case R.id.rl_own:
                loadWxToken();
                url = "https://api.example/I/?method=wl.account.role.message";
                publicListLayout.setVisibility(View.GONE);
                ownListLayout.setVisibility(View.VISIBLE);
                publicTabText.setTextColor(getResources().getColor(R.color.tab_line));
                ownTabText.setTextColor(getResources().getColor(R.color.tab_line_selected));
                // Leaving the public tab marks all "commonMsg" rows read only when online. The
                // public dot is hidden in either case.
                if (publicSelected) {
                    //更新公共消息已读状态
                    boolean connected = DeviceInfo.isNetworkConnected(getApplicationContext());
                    if (connected) {
                        ContentValues values = new ContentValues();
                        values.put("status", "Y");
                        database.update("message", values, "type = ?", new String[]{"commonMsg"});
                        publicAdapter.notifyDataSetChanged();
                        //更新公共消息已读状态id
                        UserPrefs.putInt(getApplicationContext(), "maxPreCommonMsgId", UserPrefs.getInt(getApplicationContext(), "maxCommonMsgId", 0));
                    }
                    publicCircle.setVisibility(View.GONE);
                    publicSelected = false;
                    ((ViewGroup) tabLine.getParent()).removeView(tabLine);
                    ownTab.addView(tabLine);
                }

                // Without a token the login screen opens and the method returns before tabType
                // becomes "own" and before any load. The own list layout is already visible and
                // publicSelected is already false at that point.
                if (TextUtils.isEmpty(wxToken)) {
                    openActivityWithBundleExitFlag(WXEntryActivity.class, null, true, ActivityExit.DisFinishNotClearTop, true);
                    return;
                }

                // tabType must be "own" before loadPage so that the response handler captures it
                // and fills ownMessages.
                tabType = "own";

                // Only the first successful switch to the own tab fetches data, using the current
                // page value. Later switches reuse what is already loaded.
                if (!ownLoaded) {
                    loadPage(page);
                }

                ownLoaded = true;
                break;

            default:
                break;
        }
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    /**
     * Builds a paged request for the current url and queues it under pageTag. The listener parses
     * the reply into MessageInfos and updates only the list named by the tab captured at request
     * time.
     */
    @Override
    protected void loadPage(final int pageIndex) {
        loadWxToken();


        // Public message requests are sent with wxToken set to an empty string. This overwrites
        // the shared field for any later reads until loadWxToken runs again.
        if ("https://api.example/I/?method=wl.gift.message".equals(url)) {
            wxToken = "";
        }

        // pageIndex here is the parameter, which hides the inherited field of the same name, so
        // every caller chooses the page explicitly.
        String path = ApiClient.getInstance().getPageSizeUrl(getApplicationContext(), wxToken, Integer.toString(pageIndex), Integer.toString(PAGE_SIZE), url);
        // Captured now so that a tab switch before the reply arrives does not send the data to the
        // wrong list.
        final String requestTab = tabType;
        ErrorStringRequest request = new ErrorStringRequest(path,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        int maxSize;
                        try {
                            if (!TextUtils.isEmpty(response)) {
                                LogUtil.log(pageTag, response, "");
                                // The date format applies to any Date fields in MessageInfos. A
                                // parse failure throws and is caught below, which shows the
                                // connection error toast.
                                MessageInfos allInfos = new GsonBuilder().setDateFormat("yyyy-MM-dd HH:mm:ss").create().fromJson(response, MessageInfos.class);
                                if (allInfos != null) {
                                    LogUtil.log("ccc", allInfos.toString(), "");
                                    // A code of 0 means success. Any other code shows the server's
                                    // msg, and the codes -100 and -200 also clear the stored user
                                    // data.
                                    if (allInfos.code == 0) {

                                        List<MessageInfo> list = allInfos.list;

                                        // An empty or missing list changes neither list nor the
                                        // pull-load state. Only the empty-record labels below are
                                        // recomputed.
                                        if (list != null && list.size() > 0) {

                                            if (dataList == null) {
                                                dataList = new ArrayList<MessageInfo>();
                                            }

                                            if (ownMessages == null) {
                                                ownMessages = new ArrayList<MessageInfo>();
                                            }

                                            // A full page suggests more data exists, so load more
                                            // is enabled on both lists. A shorter page, for
                                            // example 7 items when PAGE_SIZE is 10, turns it off
                                            // on both.
                                            if (list.size() == PAGE_SIZE) {
                                                listView.setPullLoadEnable(true);
                                                ownListView.setPullLoadEnable(true);
                                            } else {
                                                listView.setPullLoadEnable(false);
                                                ownListView.setPullLoadEnable(false);
                                            }

                                            int maxCommonMsgId = 0;
                                            int maxOwnMsgId = 0;


                                            if ("public".equals(requestTab)) {
                                                // Page 1 replaces the list, which covers both the
                                                // first load and a pull refresh. Later pages append
                                                // to it.
                                                if (pageIndex == 1) {
                                                    dataList.clear();
                                                }
                                                dataList.addAll(list);

                                                // Only the first PAGE_SIZE entries of the
                                                // accumulated list are scanned. For example, with
                                                // PAGE_SIZE 10 and 25 items loaded, indices 0 to 9
                                                // decide maxCommonMsgId, whatever page just arrived.
                                                maxSize = dataList.size() <= PAGE_SIZE ? dataList.size() : PAGE_SIZE;

                                                for (int i = 0; i < maxSize; i++) {
                                                    maxCommonMsgId = (maxCommonMsgId < dataList.get(i).id) ? dataList.get(i).id : maxCommonMsgId;
                                                }

                                                // Every item in the new page is stored with the
                                                // status the server sent, so a server "W" is the
                                                // unread state that the query below looks for.
                                                for (int i = 0; i < list.size(); i++) {
                                                    ContentValues values = new ContentValues();
                                                    values.put("msgId", list.get(i).id);
                                                    values.put("status", list.get(i).status);
                                                    values.put("type", "commonMsg");
                                                    database.insert("message", values);
                                                }

                                                // If no "W" rows of type "commonMsg" are found, the
                                                // dot is hidden and maxPreCommonMsgId is set to this
                                                // response's maximum. Otherwise the dot stays
                                                // visible and the pre id is not changed.
                                                boolean isNotAllReaded = database.existsWithFlag("select * from message where status = ? and type = ?", new String[]{"W", "commonMsg"});
                                                if (!isNotAllReaded) {
                                                    publicCircle.setVisibility(View.GONE);
                                                    UserPrefs.putInt(getApplicationContext(), "maxPreCommonMsgId", maxCommonMsgId);
                                                } else {
                                                    publicCircle.setVisibility(View.VISIBLE);
                                                }
                                                // 保存当前公共消息中最大的消息id
                                                UserPrefs.putInt(getApplicationContext(), "maxCommonMsgId", maxCommonMsgId);
                                                LogUtil.log("ccc", dataList.toString(), "publicMessageAdapter:");
                                                // The adapter receives dataList itself, so later
                                                // clears and appends change what it displays.
                                                publicAdapter.setItems(dataList);

                                            } else if ("own".equals(requestTab)) {
                                                // Same replace-or-append rule as the public branch,
                                                // with page 1 clearing ownMessages.
                                                if (pageIndex == 1) {
                                                    ownMessages.clear();
                                                }
                                                ownMessages.addAll(list);
                                                LogUtil.log("ccc", ownMessages.toString(), "ownMessageAdapter:");

                                                // As for the public list, maxOwnMsgId comes only
                                                // from the first PAGE_SIZE entries of ownMessages,
                                                // not from the whole accumulated list.
                                                maxSize = ownMessages.size() <= PAGE_SIZE ? ownMessages.size() : PAGE_SIZE;

                                                for (int i = 0; i < maxSize; i++) {
                                                    maxOwnMsgId = maxOwnMsgId < ownMessages.get(i).id ? ownMessages.get(i).id : maxOwnMsgId;
                                                }
                                                LogUtil.log("ccc", "maxOwnSize : " + maxOwnMsgId + "; size = " + maxSize, "");


                                                // Own messages are stored under type "ownMsg" so
                                                // that their read state is kept apart from public
                                                // messages that share the same msgId.
                                                for (int i = 0; i < list.size(); i++) {
                                                    ContentValues values = new ContentValues();
                                                    values.put("msgId", list.get(i).id);
                                                    values.put("status", list.get(i).status);
                                                    values.put("type", "ownMsg");
                                                    database.insert("message", values);
                                                }

                                                boolean isNotAllReaded = database.existsWithFlag("select * from message where status = ? and type = ?", new String[]{"W", "ownMsg"});
                                                LogUtil.log("ccc", "isNotAllReaded : " + isNotAllReaded, "");
                                                if (!isNotAllReaded) {
                                                    ownCircle.setVisibility(View.GONE);
                                                    UserPrefs.putInt(getApplicationContext(), "maxPreOwnMsgId", maxOwnMsgId);
                                                } else {
                                                    ownCircle.setVisibility(View.VISIBLE);
                                                }
                                                // maxOwnMsgId is saved after the check, so the dot
                                                // comparison in initData sees this response's
                                                // maximum.
                                                UserPrefs.putInt(getApplicationContext(), "maxOwnMsgId", maxOwnMsgId);
                                                ownAdapter.setItems(ownMessages);
                                            }

                                        }

                                        // 如果需要，显示无记录的文本
                                        if (dataList == null || dataList.size() == 0) {
                                            // Both empty-record labels are updated after every
                                            // code-0 reply, whichever tab made the request. A list
                                            // that was never loaded counts as empty.
                                            publicRecordText.setVisibility(View.VISIBLE);
                                        } else {
                                            publicRecordText.setVisibility(View.GONE);
                                        }
                                        if (ownMessages == null || ownMessages.size() == 0) {
                                            ownRecordText.setVisibility(View.VISIBLE);
                                        } else {
                                            ownRecordText.setVisibility(View.GONE);
                                        }

                                    } else {
                                        Toast.makeText(getApplicationContext(), allInfos.msg, Toast.LENGTH_LONG).show();
                                        if (allInfos.code == -100 || allInfos.code == -200) {
                                            AppUiHelper.clearUserData(MessageActivity.this);
                                        }
                                    }

                                }
                            } else {
                                // An empty response body shows a server-error toast, but the lists
                                // are still stopped and the dialog hidden below.
                                Toast.makeText(getApplicationContext(), "服务器异常", Toast.LENGTH_LONG).show();
                            }

                            // Both lists are stopped whichever tab made the request, since only
                            // one layout is visible at a time.
                            listView.stopRefreshAndLoadMore(true);
                            ownListView.stopRefreshAndLoadMore(true);
                            CustomProgressDialog.hideProgressDialog();

                        } catch (Exception e) {
                            // Any exception in parsing or updating ends here, where the dialog is
                            // hidden and a connection error toast is shown.
                            Toast.makeText(getApplicationContext(), R.string.wifi_connect_error, Toast.LENGTH_SHORT).show();
                            CustomProgressDialog.hideProgressDialog();
                        }
                    }
                }, new ToastErrorListener(this) {

            // Runs the base error toast first, then stops both lists with false.
            @Override
            public void onErrorResponse(VolleyError error) {
                super.onErrorResponse(error);
                listView.stopRefreshAndLoadMore(false);
                ownListView.stopRefreshAndLoadMore(false);
            }

        });
        PokerApplication.getInstance().addToRequestQueue(request, pageTag);

    }

    /**
     * Attaches a claim handler to a gift row's button. The handler sends the open-gift request
     * with the row's gift_id and the current token. On code 0 it marks the row read and, when the
     * returned status is "Y", switches the button to its claimed, greyed-out look.
     */
    private void bindGiftButton(final ViewHolder holder, final MessageInfo info) {

        holder.button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                loadWxToken();

                // loadWxToken runs first, so a token obtained after the row was drawn is used when
                // the button is clicked.
                String path = ApiClient.getInstance().getIdTagUrl(MessageActivity.this, "https://api.example/I/?method=wl.account.role.opengift", wxToken, Integer.toString(info.gift_id));
                ErrorStringRequest myRequest = new ErrorStringRequest(path, new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        try {
                            // The reply must contain code, msg and status. A missing key throws
                            // inside the try and shows the receive-failure toast.
                            JSONObject obj = new JSONObject(response);
                            int code = obj.getInt("code");
                            String msg = obj.getString("msg");
                            String status = obj.getString("status");

                            // The row is marked read for any code of 0, even when the returned
                            // status is not "Y" and the failure toast is shown.
                            if (code == 0) {
                                //1)设置为已读
                                ContentValues values = new ContentValues();
                                values.put("status", "Y");
                                holder.circle.setVisibility(View.GONE);
                                database.update("message", values, "msgId = ? AND type = ?", new String[]{Integer.toString(info.id), "ownMsg"});
                                boolean isNotAllReaded = database.existsWithFlag("select * from message where status = ? and type = ?", new String[]{"W", "ownMsg"});
                                if (!isNotAllReaded) {
                                    ownCircle.setVisibility(View.GONE);
                                    UserPrefs.putInt(getApplicationContext(), "maxPreOwnMsgId", UserPrefs.getInt(getApplicationContext(), "maxOwnMsgId", 0));
                                } else {
                                    ownCircle.setVisibility(View.VISIBLE);
                                }
                                //2)取消“领取”按钮，变为不可点击
                                if ("Y".equals(status)) {
                                    // The button is disabled and restyled in place through the
                                    // holder. The MessageInfo object keeps its old status, so a
                                    // later rebind of this row follows info.status.
                                    holder.button.setClickable(false);
                                    holder.button.setText("已赠送");
                                    holder.button.setTextColor(getResources().getColor(R.color.message_btn_down));
                                    holder.button.setBackgroundResource(R.drawable.btn_auto_gray_bg);
                                    Toast.makeText(getApplicationContext(), getString(R.string.msg_receive_succ), Toast.LENGTH_SHORT).show();
                                } else {
                                    Toast.makeText(getApplicationContext(), getString(R.string.msg_receive_fail), Toast.LENGTH_SHORT).show();
                                }
                            } else {
                                // Non-zero codes show the server message. Codes -100 and -200 also
                                // clear the user data, in the same way loadPage does.
                                Toast.makeText(getApplicationContext(), msg, Toast.LENGTH_SHORT).show();
                                if (code == -100 || code == -200) {
                                    AppUiHelper.clearUserData(MessageActivity.this);
                                }

                            }
                        } catch (Exception e) {
                            Toast.makeText(getApplicationContext(), getString(R.string.msg_receive_fail), Toast.LENGTH_SHORT).show();
                        }

                    }
                }, new ToastErrorListener(MessageActivity.this));
                PokerApplication.getInstance().addToRequestQueue(myRequest, pageTag);
            }
        });
    }

    /**
     * Renders rows for both tabs from the same item layout. The gift button, the arrow and the
     * unread dot depend on the item's type and status and on the database state.
     */
    class MessageAdapter extends BaseListAdapter<MessageInfos.MessageInfo> {

        public MessageAdapter(Context context) {
            super(context);
        }

        /**
         * Reuses convertView through its ViewHolder tag. Because holders are recycled, each view
         * state that varies by row has to be set again on every bind.
         */
        @Override

        public View getView(final int position, View convertView, ViewGroup parent) {
            LogUtil.log("ccc", "pos = " + position, "");
            ViewHolder holder;
            if (convertView == null) {
                convertView = View.inflate(MessageActivity.this, R.layout.item_msg, null);
                holder = new ViewHolder(convertView);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            //此处一定要reset
            holder.button.setClickable(false);
            MessageInfo info = items.get(position);
            // Only gift rows with status "W" get a new click handler. Rows with "Y" show the grey,
            // non-clickable button with the text from statusCn.
            if ("gift".equals(info.type)) {
                holder.button.setVisibility(View.VISIBLE);
                holder.prizeArrow.setVisibility(View.GONE);
                holder.button.setText(info.statusCn);
                if ("Y".equals(info.status)) {
                    holder.button.setTextColor(getResources().getColor(R.color.message_btn_down));
                    holder.button.setClickable(false);
                    holder.button.setBackgroundResource(R.drawable.btn_auto_gray_bg);
                } else if ("W".equals(info.status)) {
                    holder.button.setTextColor(Color.WHITE);
                    holder.button.setClickable(true);
                    holder.button.setBackgroundResource(R.drawable.btn_auto_green_style);
                    bindGiftButton(holder, info);
                }
            } else if ("prize".equals(info.type) || "news".equals(info.type) || "coupon".equals(info.type)) {
                // These three types navigate on row click, so they show the arrow instead of a
                // button.
                holder.button.setVisibility(View.GONE);
                holder.prizeArrow.setVisibility(View.VISIBLE);
            } else if ("notice".equals(info.type)) {
                // Types other than the five named keep whatever button and arrow visibility the
                // recycled view last had.
                holder.button.setVisibility(View.GONE);
                holder.prizeArrow.setVisibility(View.GONE);
            }
            // This status-based dot is only a first setting. The database check below decides the
            // final visibility.
            if ("W".equals(info.status)) {
                holder.circle.setVisibility(View.VISIBLE);
            } else if ("Y".equals(info.status)) {
                holder.circle.setVisibility(View.GONE);
            }

            // The row's msgId is looked up under the type chosen by the current tabType, not by
            // which adapter is drawing the row. The dot shows when that lookup returns true.
            if ("public".equals(tabType)) {
                boolean isNotClicked = database.existsWithFlag("select * from message where msgId = ? and type = ?", new String[]{Integer.toString(info.id), "commonMsg"});
                if (!isNotClicked) {
                    holder.circle.setVisibility(View.GONE);
                } else {
                    holder.circle.setVisibility(View.VISIBLE);
                }
            } else if ("own".equals(tabType)) {
                boolean isNotClicked = database.existsWithFlag("select * from message where msgId = ? and type = ?", new String[]{Integer.toString(info.id), "ownMsg"});
                if (!isNotClicked) {
                    holder.circle.setVisibility(View.GONE);
                } else {
                    holder.circle.setVisibility(View.VISIBLE);
                }
            }

            // Title, description and time are set for every row type without any checks.
            holder.title.setText(info.title);
            holder.content.setText(info.desc);
            holder.time.setText(info.time);

            return convertView;
        }

    }

    /**
     * Caches the item layout's child views so that getView and the click handlers can update a row
     * without calling findViewById again.
     */
    class ViewHolder {

        TextView title, content, time;

        ImageView circle, prizeArrow;

        Button button;

        public ViewHolder(View view) {
            title = (TextView) view.findViewById(R.id.tv_msg_title);
            content = (TextView) view.findViewById(R.id.tv_msg_content);
            time = (TextView) view.findViewById(R.id.tv_msg_time);
            circle = (ImageView) view.findViewById(R.id.iv_circle);
            button = (Button) view.findViewById(R.id.btn_status);
            prizeArrow = (ImageView) view.findViewById(R.id.iv_prize_arraw);
        }
    }

    /**
     * A result code of 300 switches the activity to the own tab state and reloads its first page
     * with a progress dialog. It also sets ownLoaded, so a later tab click does not fetch the list
     * again.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);

        // Only tabType changes here. url keeps whatever value handleClick last set, which is the
        // own endpoint when the login screen was opened from the own tab.
        if (resultCode == 300) {
            tabType = "own";
            CustomProgressDialog.showProgressDialog(this);
            loadPage(1);
            ownLoaded = true;
        }
    }


}
