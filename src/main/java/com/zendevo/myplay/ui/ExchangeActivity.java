/*
 * Shows the user's exchange records as a paged list, with pull-to-refresh and load-more through
 * XListView. loadRecords builds a page request from pageIndex and pageSize. Its reply replaces the
 * adapter's list for page 1 or appends to it for later pages, and it advances pageIndex only when
 * a full page arrives. Rows of type "agency" that have a next step show a button. The button sends
 * an open request for its record and, on success, marks the record opened in place and starts
 * AutoGiftActivity. Tapping other rows that have a next step opens a web page for coupons or
 * ExchangeDetailActivity otherwise. In every request path, server codes -100 and -200 clear the
 * stored user data.
 */
package com.zendevo.myplay.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.zendevo.myplay.PokerApplication;
import com.zendevo.myplay.R;
import com.zendevo.myplay.adapter.BaseListAdapter;
import com.zendevo.myplay.api.ApiClient;
import com.zendevo.myplay.api.ApiErrors;
import com.zendevo.myplay.api.ErrorStringRequest;
import com.zendevo.myplay.bean.ActivityExit;
import com.zendevo.myplay.bean.ExchangeModel;
import com.zendevo.myplay.util.AppUiHelper;
import com.zendevo.myplay.util.LogUtil;
import com.zendevo.myplay.util.UserPrefs;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

import me.maxwin.view.XListView;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Description:兑换列表页
 *
 */
public class ExchangeActivity extends BaseAdActivity implements
        XListView.IXListViewListener {

    /**
     * Builds each ExchangeModel row and owns the click handling that sends the open request for
     * agency rows.
     */
    private static final class ExchangeAdapter extends
            BaseListAdapter<ExchangeModel> {

        /**
         * Prefix for the open requests; the record id is appended, so each record's request is
         * queued under its own tag.
         */
        private final String requestTag = "exchange.inner.model.reqeust";

        /**
         * Replaces the list reference without notifying the list view; callers that need a redraw
         * call notifyDataSetChanged themselves, as loadRecords does.
         */
        @Override
        public void setItems(List<ExchangeModel> items) {
            this.items = items;
        }

        public ExchangeAdapter(final Context context) {
            super(context);
        }

        @Override
        public View getView(final int position, View convertView,
                            final ViewGroup parent) {
            ViewHolder holder = null;
            // position indexes items directly; the header-row offset is only subtracted in the
            // activity's onItemClick.
            final ExchangeModel model = items.get(position);

            // A ViewHolder is made once per inflated row and reused afterwards, so every branch
            // below must set every visibility it relies on, because a recycled row keeps the
            // previous row's state.
            if (convertView == null) {
                convertView = View.inflate(getContext(), R.layout.item_exchange,
                        null);
                holder = new ViewHolder();
                holder.nameView = (TextView) convertView
                        .findViewById(R.id.tv_name);
                holder.timeView = (TextView) convertView
                        .findViewById(R.id.tv_createTime);
                holder.statusCnView = (TextView) convertView
                        .findViewById(R.id.tv_statusCn);
                holder.statusIcon = (ImageView) convertView
                        .findViewById(R.id.iv_status);
                holder.actionButton = (Button) convertView
                        .findViewById(R.id.btn_status);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            holder.nameView.setText(model.getName());
            holder.timeView.setText(model.getCreateTime());
            holder.statusCnView.setText(model.getStatusCn());
            // The button remembers the record its row shows, for the open reply below.
            holder.actionButton.setTag(model);

            // Four display cases are chosen from hasNext and type. An agency row with a next step
            // gets an enabled button labelled with statusCn, and any other row with a next step
            // shows status text and icon. An agency row without one gets a disabled button, and
            // the rest show status text only. Example: type "agency" with hasNext true takes this
            // first branch.
            if (model.hasNext() && "agency".equals(model.getType())) {
                holder.statusCnView.setVisibility(View.GONE);
                holder.statusIcon.setVisibility(View.GONE);
                holder.actionButton.setVisibility(View.VISIBLE);

                holder.actionButton.setText(model.getStatusCn());
                holder.actionButton.setEnabled(true);
                // The listener runs later, when the holder may show another record, which is why
                // the reply compares the button's tag with model before touching it.
                final ViewHolder finalHolder = holder;
                holder.actionButton.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {

                        // The token is read at click time and is an empty string when none is
                        // stored.
                        String wxtoken = UserPrefs.getString(getContext(),
                                "wxtoken", "");
                        ErrorStringRequest request = new ErrorStringRequest(
                                ApiClient.getInstance().getIdTypeUrl(getContext(),
                                        wxtoken, "agency", model.getId(),
                                        "https://api.example/I/?method=wl.task.agency.open"),
                                new Response.Listener<String>() {

                                    @Override
                                    public void onResponse(String response) {
                                        LogUtil.log("tag", "gift open resonse = "
                                                + response, "");
                                        try {
                                            JSONObject jo = new JSONObject(
                                                    response);
                                            // A code of 0 means the server accepted the call; the
                                            // status "Y" then means the record was opened.
                                            int code = jo.getInt("code");
                                            if (code == 0) {
                                                String status = jo
                                                        .getString("status");
                                                if ("Y".equals(status)) {
                                                    MobclickAgent.onEvent(
                                                            getContext(),
                                                            "auto_gift_open");
                                                    // The record is changed in place, so it keeps its
                                                    // row wherever a refresh has put it. It is marked
                                                    // "F" with the label "已打开".
                                                    List<ExchangeModel> temps = getItems();
                                                    model.setStatus("F");
                                                    model.setStatusCn("已打开");
                                                    setItems(temps);
                                                    // The button is updated directly because setItems
                                                    // does not refresh the list, and only while the
                                                    // row still shows this record.
                                                    if (finalHolder.actionButton.getTag() == model) {
                                                        finalHolder.actionButton.setEnabled(false);
                                                        finalHolder.actionButton.setText(model.getStatusCn());
                                                    }
                                                    getContext().startActivity(new Intent(getContext(), AutoGiftActivity.class));
                                                } else {
                                                    Toast.makeText(
                                                            getContext(),
                                                            "使用失败",
                                                            Toast.LENGTH_SHORT)
                                                            .show();
                                                }
                                            } else {
                                                String msg = jo
                                                        .getString("msg");
                                                Toast.makeText(getContext(),
                                                        msg, Toast.LENGTH_SHORT)
                                                        .show();

                                                // Codes -100 and -200 also clear the stored user
                                                // data after the message is shown. The cast holds
                                                // because the activity passes itself as the
                                                // adapter's context.
                                                if (code == -100
                                                        || code == -200) {
                                                    AppUiHelper
                                                            .clearUserData((Activity) getContext());
                                                }
                                            }
                                        } catch (Exception e) {
                                            // This catch also covers missing keys and bad JSON in
                                            // the reply, so any failure while handling it ends in
                                            // the same short failure toast.
                                            Toast.makeText(
                                                    getContext(), "使用失败",
                                                    Toast.LENGTH_SHORT).show();
                                        }
                                    }
                                },

                                new Response.ErrorListener() {
                                    @Override
                                    public void onErrorResponse(VolleyError error) {
                                        Toast.makeText(getContext(),
                                                ApiErrors.getErrorMessage(error, getContext()),
                                                Toast.LENGTH_SHORT).show();
                                    }
                                });

                        // Example tag: for record id "42" the request is queued as
                        // "exchange.inner.model.reqeust42".
                        PokerApplication.getInstance().addToRequestQueue(
                                request, requestTag + model.getId());

                    }
                });

            } else if (model.hasNext()) {
                // With a next step but not agency, the row shows status text and icon; tapping it
                // is handled by onItemClick.
                holder.statusCnView.setVisibility(View.VISIBLE);
                holder.statusIcon.setVisibility(View.VISIBLE);
                holder.actionButton.setVisibility(View.GONE);
            } else if ("agency".equals(model.getType())) {
                // Agency without a next step: the button stays visible but disabled, so the record
                // cannot be opened again.
                holder.statusCnView.setVisibility(View.GONE);
                holder.statusIcon.setVisibility(View.GONE);
                holder.actionButton.setVisibility(View.VISIBLE);
                holder.actionButton.setText(model.getStatusCn());
                holder.actionButton.setEnabled(false);
            } else {
                // No next step and not agency: only the status text is shown.
                holder.statusCnView.setVisibility(View.VISIBLE);
                holder.statusIcon.setVisibility(View.GONE);
                holder.actionButton.setVisibility(View.GONE);
            }

            return convertView;
        }

        /**
         * Caches the row's views so findViewById runs only when a row is first inflated.
         */
        private static final class ViewHolder {
            TextView nameView;
            TextView timeView;
            TextView statusCnView;
            ImageView statusIcon;
            Button actionButton;
        }
    }

    /**
     * Used both as the requested page size and as the full-page test that decides whether more
     * pages exist.
     */
    private final int pageSize = 10;
    /**
     * The next page to request: it starts at 1, is reset by onRefresh, and is incremented only
     * after a full page.
     */
    private int pageIndex = 1;
    /**
     * Every list request shares this tag, so onRefresh can cancel a pending one by tag.
     */
    private final String requestTag = "tag.request.shopping.record.list";

    private XListView listView;
    private ExchangeAdapter adapter;
    private TextView emptyView;
    private Button headerBackButton;


    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        // requestWindowFeature has to run before any content is set, so it comes before
        // setContentView.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_exchange);
        headerBackButton = (Button) findViewById(R.id.btnBack);
        // The activity is the click listener; onClick dispatches on the view id.
        headerBackButton.setOnClickListener(this);

        emptyView = (TextView) findViewById(R.id.tvNoData);

        listView = (XListView) findViewById(R.id.xlvData);

        listView.setXListViewListener(this);

        listView.setPullRefreshEnable(true);
        // Load-more stays off until a reply brings a full page.
        listView.setPullLoadEnable(false);
        adapter = new ExchangeAdapter(this);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position,
                                    long id) {

                // position counts the list's header row, so the adapter index is one less.
                ExchangeModel model = adapter.getItems().get(position - 1);
                // Agency rows act through their button, so a tap only navigates for non-agency
                // rows that have a next step.
                if (model.hasNext() && !"agency".equals(model.getType())) {
                    Bundle b = new Bundle();
                    if ("coupon".equals(model.getType())) {
                        // Coupon records open their url in ShoppingWebActivity with the detail
                        // title.
                        b.putString(ShoppingWebActivity.TITLE_EXTRA_KEY,
                                getString(R.string.shopping_detail_title));
                        b.putString(ShoppingWebActivity.URL_EXTRA_KEY,
                                model.getUrl());
                        openActivityWithBundleExitFlag(ShoppingWebActivity.class,
                                b, true, ActivityExit.DisFinishAndClearTop, true);
                    } else {
                        // Other records open ExchangeDetailActivity, passing only the record id.
                        b.putString(ExchangeDetailActivity.EXTRA_EXCHANGE_ID,
                                model.getId());
                        openActivityWithBundleExit(ExchangeDetailActivity.class,
                                b, true, ActivityExit.DisFinishAndClearTop);
                    }

                }
            }
        });

        // first load
        loadRecords();
    }

    @Override
    public void initViews() {
    }

    @Override
    public void initData() {
    }

    @Override
    public void initListeners() {
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btnBack:
                // goBack comes from the base activity.
                goBack();
                break;
            default:
                break;
        }
    }

    @Override
    public void onRefresh() {
        // do pull refresh
        // A load-more still under way is dropped, so its late reply can't replace or follow this one.
        PokerApplication.getInstance().cancelRequests(requestTag);
        // The next reply is then treated as page 1 and replaces the list instead of appending to
        // it.
        pageIndex = 1;
        loadRecords();
    }

    @Override
    public void onLoadMore() {
        // do load more
        loadRecords();
    }

    private void loadRecords() {
        // The loading text appears only when nothing is shown yet, so existing rows stay visible
        // while a refresh runs.
        List<ExchangeModel> temps = adapter.getItems();
        if (temps == null || temps.size() == 0) {
            emptyView.setVisibility(View.VISIBLE);
            emptyView.setText(R.string.shopping_loadingData);
        } else {
            emptyView.setVisibility(View.GONE);
        }

        String wxtoken = UserPrefs.getString(this, "wxtoken",
                "");

        ErrorStringRequest request = new ErrorStringRequest(ApiClient.getInstance()
                .getPageSizeUrl(this, wxtoken, Integer.toString(pageIndex),
                        Integer.toString(pageSize), "https://api.example/I/?method=wl.account.role.exchangerecord"),
                new Response.Listener<String>() {

                    @Override
                    public void onResponse(String response) {
                        LogUtil.log("tag", "exchange resonse = " + response, "");
                        // The pull indicators are stopped first, so they stop even if parsing
                        // fails below.
                        listView.stopRefreshAndLoadMore(true);
                        try {
                            JSONObject jo = new JSONObject(response);
                            int code = jo.getInt("code");
                            if (code == 0) {
                                List<ExchangeModel> temps = new ArrayList<ExchangeModel>();
                                // Page 1 replaces the list and later pages append to it. Example:
                                // after two full pages pageIndex is 3, and the new list is the 20
                                // existing records followed by the new ones.
                                if (pageIndex > 1) {
                                    temps.addAll(adapter.getItems());
                                }
                                JSONArray ja = jo.getJSONArray("record");
                                for (int i = 0; i < ja.length(); i++) {
                                    JSONObject tempJo = ja.getJSONObject(i);
                                    ExchangeModel model = new ExchangeModel();
                                    model.setId(tempJo.getString("id"));
                                    model.setType(tempJo.getString("type"));
                                    model.setName(tempJo.getString("name"));
                                    model.setDesc(tempJo.getString("desc"));
                                    model.setStatus(tempJo.getString("status"));
                                    model.setStatusCn(tempJo
                                            .getString("statusCn"));
                                    model.setCreateTime(tempJo
                                            .getString("create_time"));
                                    // url is read only for coupon rows, the only case in which
                                    // onItemClick uses it.
                                    if ("coupon".equalsIgnoreCase(model
                                            .getType())) {
                                        model.setUrl(tempJo.getString("url"));
                                    }
                                    temps.add(model);
                                }

                                adapter.setItems(temps);
                                adapter.notifyDataSetChanged();

                                // The no-data text is shown when the merged list is empty.
                                if (temps == null || temps.size() == 0) {
                                    emptyView.setVisibility(View.VISIBLE);
                                    emptyView.setText(R.string.shopping_noData);
                                } else {
                                    emptyView.setVisibility(View.GONE);
                                }

                                if (temps != null && temps.size() > 0) {
                                    emptyView.setVisibility(View.GONE);
                                } else {
                                    emptyView.setVisibility(View.VISIBLE);
                                }

                                // A short page ends paging and a full page advances pageIndex.
                                // Example: 10 records on page 1 set pageIndex to 2 and enable
                                // load-more, while 7 records leave it at 1 and disable load-more.
                                if (ja.length() < pageSize) {
                                    listView.setPullLoadEnable(false);
                                } else {
                                    pageIndex++;
                                    listView.setPullLoadEnable(true);
                                }
                            } else {
                                // For a non-zero code the server's msg is shown and the list is
                                // left unchanged.
                                String msg = jo.getString("msg");
                                Toast.makeText(ExchangeActivity.this, msg,
                                        Toast.LENGTH_SHORT).show();

                                if (code == -100
                                        || code == -200) {
                                    AppUiHelper.clearUserData(ExchangeActivity.this);
                                }
                            }
                        } catch (JSONException e) {
                            // A reply that cannot be parsed shows the connection error string;
                            // rows already shown are kept.
                            Toast.makeText(ExchangeActivity.this,
                                    R.string.wifi_connect_error,
                                    Toast.LENGTH_SHORT).show();
                            e.printStackTrace();
                        }
                    }
                },

                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // On a network error the indicators stop, and the no-data text appears
                        // only if nothing was loaded before.
                        listView.stopRefreshAndLoadMore(false);
                        List<ExchangeModel> temps = adapter.getItems();
                        if (temps == null || temps.size() == 0) {
                            emptyView.setVisibility(View.VISIBLE);
                            emptyView.setText(R.string.shopping_noData);
                        } else {
                            emptyView.setVisibility(View.GONE);
                        }
                        Toast.makeText(ExchangeActivity.this,
                                ApiErrors.getErrorMessage(error, ExchangeActivity.this),
                                Toast.LENGTH_SHORT).show();
                    }
                });

        // Queued under the shared list tag that onRefresh cancels by.
        PokerApplication.getInstance().addToRequestQueue(request,
                requestTag);
    }

}
