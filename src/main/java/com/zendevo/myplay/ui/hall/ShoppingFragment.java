/*
 * Shows a paged list of goods the user can exchange for score points, fetched as JSON through the
 * app's Volley queue, with the user's score in a header and a toggle that sorts rows by price.
 * Pull-to-refresh resets page to 1 while load-more keeps it, so each response either replaces or
 * extends the adapter's list, and the list is then re-sorted by the current orderType. Tapping a
 * row opens a web page for coupons or a detail page otherwise. Navigation and title-bar calls cast
 * the host to HallSecKillInitActivity, so only that activity can host this fragment.
 */
package com.zendevo.myplay.ui.hall;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageRequest;
import com.zendevo.myplay.PokerApplication;
import com.zendevo.myplay.R;
import com.zendevo.myplay.adapter.BaseListAdapter;
import com.zendevo.myplay.api.ApiClient;
import com.zendevo.myplay.api.ApiErrors;
import com.zendevo.myplay.api.ErrorStringRequest;
import com.zendevo.myplay.bean.ActivityExit;
import com.zendevo.myplay.bean.ShoppingModel;
import com.zendevo.myplay.bean.WXUserinfo;
import com.zendevo.myplay.ui.ExchangeActivity;
import com.zendevo.myplay.ui.HallSecKillInitActivity;
import com.zendevo.myplay.ui.PaPaKillActivity;
import com.zendevo.myplay.ui.ShoppingDetailActivity;
import com.zendevo.myplay.ui.ShoppingWebActivity;
import com.zendevo.myplay.util.LogUtil;
import com.zendevo.myplay.util.BitmapUtils;
import com.zendevo.myplay.util.UserPrefs;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import me.maxwin.view.XListView;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ShoppingFragment extends BaseFragment
{
    private Button exchangeButton;
    private TextView scoreView;
    private RelativeLayout orderLayout;
    private TextView orderTextView;
    private ImageView orderUpIcon;
    private ImageView orderDownIcon;

    private TextView emptyView;

    /**
     * Owns the row list; the load callbacks replace its items and the sort toggle reorders them in
     * place.
     */
    private ShoppingAdapter adapter;

    /**
     * Current price order, one of the ShoppingAdapter ORDER_ constants; only updateOrderIndicator
     * changes it, and every fresh response is re-sorted with it.
     */
    private int orderType = ShoppingAdapter.ORDER_DEFAULT;
    /**
     * Parsed from the stored user info on each resume, or 0 when none is stored.
     */
    private int score;

    /**
     * Tag under which list requests join the shared request queue.
     */
    private final String requestTag = "tag.request.exchange.list";
    /**
     * Page size sent to the server and also the threshold for deciding whether another page may
     * exist.
     */
    private final int pageSize = 50;
    /**
     * Next page to request, 1-based; it only advances after a full page arrives.
     */
    private int page = 1;

    @SuppressLint("InflateParams")
    @Override
    protected View createView(LayoutInflater inflater, ViewGroup parent)
    {
        // Inflated without a parent, so the root's layout parameters are not resolved against the
        // container.
        return inflater.inflate(R.layout.fragment_shopping, null);
    }

    @Override
    protected void initViews(View rootView)
    {
        scoreView = (TextView) rootView.findViewById(R.id.tvScore);
        exchangeButton = (Button) rootView.findViewById(R.id.btnGetScore);
        emptyView = (TextView) rootView.findViewById(R.id.tvNoData);
        orderLayout = (RelativeLayout) rootView.findViewById(R.id.rlScoreOrder);
        orderTextView = (TextView) rootView.findViewById(R.id.tvScoreOrder);
        orderUpIcon = (ImageView) rootView.findViewById(R.id.ivScoreOrderUp);
        orderDownIcon = (ImageView) rootView.findViewById(R.id.ivScoreOrderDown);
        listView = (XListView) rootView.findViewById(R.id.xlvScore);

        listView.setXListViewListener(this);
        listView.setPullRefreshEnable(true);
        // Load-more stays off until a response returns a full page of pageSize items.
        listView.setPullLoadEnable(false);

        adapter = new ShoppingAdapter(activity);
        listView.setAdapter(adapter);
    }

    @Override
    protected void setupData()
    {
        ((HallSecKillInitActivity) activity).applyTitleBar(getResources().getString(R.string.shopping_title), View.GONE,
                View.GONE, View.GONE, View.GONE, View.GONE, false);
        ((HallSecKillInitActivity) activity).setBlueBarVisibility(View.GONE);
        // First load runs here with page at its initial value of 1, so the response replaces the
        // empty list.
        loadExchangeList();
    }

    @Override
    protected void setupListeners()
    {
        exchangeButton.setOnClickListener(this);
        orderLayout.setOnClickListener(this);

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener()
        {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id)
            {
                // XListView puts its pull-refresh header at position 0, so the item index is one
                // less than the row position.
                ShoppingModel item = adapter.getItems().get(position - 1);

                Bundle bundle = new Bundle();
                // Matched case-sensitively against the lowercase type, while parsing reads the url
                // with a case-insensitive check.
                if ("coupon".equals(item.getType()))
                {
                    bundle.putString(ShoppingWebActivity.TITLE_EXTRA_KEY, getString(R.string.shopping_detail_title));
                    bundle.putString(ShoppingWebActivity.URL_EXTRA_KEY, item.getUrl());
                    ((HallSecKillInitActivity) activity).openActivityWithBundleExitFlag(ShoppingWebActivity.class, bundle, true,
                            ActivityExit.DisFinishAndClearTop, true);
                }
                else
                {
                    // The whole model travels to the detail screen as a Serializable extra under
                    // this key.
                    bundle.putSerializable("shopping.goods.key.model", item);
                    ((HallSecKillInitActivity) activity).openActivityWithBundleExitFlag(ShoppingDetailActivity.class, bundle,
                            true, ActivityExit.DisFinishAndClearTop, true);
                }
            }

        });
    }

    @Override
    public void onResume()
    {
        super.onResume();
        // Reads the user object saved in preferences; its score is a string and must hold a
        // decimal integer, or parseInt throws.
        WXUserinfo userinfo = (WXUserinfo) UserPrefs.getObject(activity, "wxUserinfos");
        if (userinfo != null)
        {
            score = Integer.parseInt(userinfo.getScore());
            scoreView.setText(score + "积分");
        }
        else
        {
            score = 0;
            scoreView.setText("");
        }
    }

    @Override
    public void onRefresh()
    {
        super.onRefresh();
        // Resetting to page 1 makes the response handler discard the current items instead of
        // appending to them.
        page = 1;
        loadExchangeList();
    }

    @Override
    public void onLoadMore()
    {
        super.onLoadMore();
        // Keeps page as advanced by the last full response, so this request fetches the following
        // page and its rows are appended.
        loadExchangeList();
    }

    @Override
    public void onClick(View v)
    {
        switch (v.getId())
        {
        case R.id.rlScoreOrder:
            // Toggles between ascending and descending; from the default order the first tap gives
            // ascending, and from then on each tap flips the direction.
            if (orderType == ShoppingAdapter.ORDER_ASC)
            {
                updateOrderIndicator(ShoppingAdapter.ORDER_DESC);
                adapter.sortByPrice(ShoppingAdapter.ORDER_DESC);
            }
            else
            {
                updateOrderIndicator(ShoppingAdapter.ORDER_ASC);
                adapter.sortByPrice(ShoppingAdapter.ORDER_ASC);
            }
            break;
        case R.id.btnGetScore:
            MobclickAgent.onEvent(activity, "mall_getHP");
            ((HallSecKillInitActivity) activity).openActivityWithBundleExit(PaPaKillActivity.class, null, true,
                    ActivityExit.DisFinishAndClearTop);
            break;
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        LogUtil.log("ccc", "onActivityResult requestCode = " + requestCode + ", resultCode = " + resultCode, "");
        // Any successful result opens the exchange screen, whatever the request code was.
        if (resultCode == Activity.RESULT_OK)
        {
            ((HallSecKillInitActivity) activity).openActivityWithBundleExit(ExchangeActivity.class, null, true,
                    ActivityExit.DisFinishAndClearTop);
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    private void loadExchangeList()
    {
        // 显示加载进度
        List<ShoppingModel> dataItem = adapter.getItems();
        // While nothing is listed yet, the empty view shows a loading message; once rows exist it
        // stays hidden during later loads.
        if (dataItem == null || dataItem.size() == 0)
        {
            emptyView.setVisibility(View.VISIBLE);
            emptyView.setText(R.string.shopping_loadingData);
        }
        else
        {
            emptyView.setVisibility(View.GONE);
        }

        ErrorStringRequest request = new ErrorStringRequest(Request.Method.GET, ApiClient.getInstance().getPageTagUrl(activity,
                "https://api.shop.example/I/?method=wl.goods.exchangelist", String.valueOf(page), String.valueOf(pageSize)),
                new Response.Listener<String>()
                {

                    @Override
                    public void onResponse(String response)
                    {
                        LogUtil.log("tag", "with exchange list resonse = " + response, "");
                        // Stops the refresh and load-more indicators before parsing, so they end
                        // even when the body fails to parse.
                        listView.stopRefreshAndLoadMore(true);
                        try
                        {
                            JSONObject json = new JSONObject(response);
                            int errorCode = json.getInt("code");
                            // A code of 0 marks success; any other code shows the server's msg
                            // text and leaves the list untouched.
                            if (errorCode == 0)
                            {
                                List<ShoppingModel> dataList = new ArrayList<ShoppingModel>();

                                // Pages after the first start from the current items, so new rows
                                // are appended; page 1 starts from an empty list and replaces
                                // everything.
                                if (page > 1)
                                {
                                    dataList.addAll(adapter.getItems());
                                }

                                JSONArray dataJsons = json.getJSONArray("info");
                                JSONObject dataObj = null;
                                for (int i = 0; i < dataJsons.length(); ++i)
                                {
                                    dataObj = dataJsons.getJSONObject(i);
                                    ShoppingModel data = new ShoppingModel();
                                    // getString throws when a key is missing, so one malformed
                                    // entry aborts the whole page and the adapter keeps its old
                                    // items.
                                    data.setId(dataObj.getString("id"));
                                    data.setType(dataObj.getString("type"));
                                    data.setSubType(dataObj.getString("sub_type"));
                                    data.setImageUrl(dataObj.getString("img"));
                                    data.setTitle(dataObj.getString("name"));
                                    data.setContent(dataObj.getString("desc"));
                                    data.setPrice(dataObj.getString("score"));
                                    data.setPriceCn(dataObj.getString("scoreCn"));
                                    data.setCount(dataObj.getString("min"));

                                    // Only coupon entries carry a url, which the row click later
                                    // opens in the web screen.
                                    if ("coupon".equalsIgnoreCase(data.getType()))
                                    {
                                        data.setUrl(dataObj.getString("url"));
                                    }

                                    dataList.add(data);
                                }
                                adapter.setItems(dataList);
                                // Re-applies the current order to the merged list, so appended
                                // rows are placed into sorted position rather than left at the
                                // end.
                                updateOrderIndicator(orderType);
                                adapter.sortByPrice(orderType);

                                if (dataList == null || dataList.size() == 0)
                                {
                                    emptyView.setVisibility(View.VISIBLE);
                                    emptyView.setText(R.string.shopping_noData);
                                }
                                else
                                {
                                    emptyView.setVisibility(View.GONE);
                                }
                                // 自动设置下一次加载
                                if (dataJsons.length() < pageSize)
                                {
                                    listView.setPullLoadEnable(false);
                                }
                                else
                                {
                                    ++page;
                                    listView.setPullLoadEnable(true);
                                }
                            }
                            else
                            {
                                String errorMsg = json.getString("msg");
                                Toast.makeText(activity, errorMsg, Toast.LENGTH_SHORT).show();
                            }
                        }
                        catch (JSONException e)
                        {
                            // Parse failures, including a missing field, are reported with the
                            // connection-error message.
                            Toast.makeText(activity, R.string.wifi_connect_error, Toast.LENGTH_SHORT).show();
                            e.printStackTrace();
                        }
                    }
                }, new Response.ErrorListener()
                {

                    @Override
                    public void onErrorResponse(VolleyError error)
                    {
                        listView.stopRefreshAndLoadMore(false);

                        // On a network error the rows already shown are kept; "no data" appears
                        // only when the list is empty.
                        List<ShoppingModel> dataItem = adapter.getItems();
                        if (dataItem == null || dataItem.size() == 0)
                        {
                            emptyView.setVisibility(View.VISIBLE);
                            emptyView.setText(R.string.shopping_noData);
                        }
                        else
                        {
                            emptyView.setVisibility(View.GONE);
                        }
                        Toast.makeText(activity, ApiErrors.getErrorMessage(error, activity), Toast.LENGTH_SHORT).show();
                    }
                });
        // Nothing runs until the queue delivers the response to one of the two listeners above.
        PokerApplication.getInstance().addToRequestQueue(request, requestTag);
    }

    private void updateOrderIndicator(int order)
    {
        // When the fragment is detached the method returns before assigning orderType, so the
        // stored order stays as it was.
        if (!isAdded())
        {
            return;
        }
        orderType = order;
        switch (order)
        {
        case ShoppingAdapter.ORDER_DEFAULT: // 无排序
            orderTextView.setTextColor(getResources().getColor(R.color.shopping_score_order_default));
            orderUpIcon.setImageResource(R.drawable.shopping_scoreorderup_default);
            orderDownIcon.setImageResource(R.drawable.shopping_scoreorderdown_default);
            break;
        case ShoppingAdapter.ORDER_ASC: // 升序
            orderTextView.setTextColor(getResources().getColor(R.color.shopping_score_order_selected));
            orderUpIcon.setImageResource(R.drawable.shopping_scoreorderup_selected);
            orderDownIcon.setImageResource(R.drawable.shopping_scoreorderdown_default);
            break;
        case ShoppingAdapter.ORDER_DESC: // 降序
            orderTextView.setTextColor(getResources().getColor(R.color.shopping_score_order_selected));
            orderUpIcon.setImageResource(R.drawable.shopping_scoreorderup_default);
            orderDownIcon.setImageResource(R.drawable.shopping_scoreorderdown_selected);
            break;
        }
    }

    /**
     * Renders each exchange item as a row with a circular icon loaded over the network, and sorts
     * its items by integer price.
     */
    private static class ShoppingAdapter extends BaseListAdapter<ShoppingModel>
    {
        /**
         * Each icon request is tagged with this prefix plus the row position.
         */
        private String imageTagPrefix = "tag.request.image.";

        /**
         * Default order keeps the items as they arrived, because the comparator reports every pair
         * as equal and the sort keeps equal items in place.
         */
        public static final int ORDER_DEFAULT = 0;
        public static final int ORDER_ASC = 1;
        public static final int ORDER_DESC = 2;

        public ShoppingAdapter(Context context)
        {
            super(context);
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent)
        {
            // Reads the adapter's items list directly, so position must be a valid index into it.
            final ShoppingModel item = items.get(position);

            ViewHolder holder = null;
            // A new row view is inflated only when no recycled one is offered; recycled rows reuse
            // the holder stored in their tag.
            if (convertView == null)
            {
                convertView = View.inflate(getContext(), R.layout.item_shopping, null);

                holder = new ViewHolder();
                holder.iconView = (ImageView) convertView.findViewById(R.id.iv_icon);
                holder.titleView = (TextView) convertView.findViewById(R.id.tv_title);
                holder.priceView = (TextView) convertView.findViewById(R.id.tv_price);
                holder.countView = (TextView) convertView.findViewById(R.id.tv_count);

                convertView.setTag(holder);
            }
            else
            {
                holder = (ViewHolder) convertView.getTag();
            }

            // 需要使用final局部变量
            final ViewHolder finalHolder = holder;

            // The placeholder is set first so a recycled row never shows the previous item's icon
            // while the new one loads.
            holder.iconView.setImageResource(R.drawable.shopping_item_icon);
            final String imageUrl = item.getImageUrl();
            // The view's tag records which URL the row currently expects, and the listener
            // compares against it when the bitmap returns.
            holder.iconView.setTag(imageUrl);
            ImageRequest imageRequest = new ImageRequest(imageUrl, new Response.Listener<Bitmap>()
            {
                @Override
                public void onResponse(Bitmap response)
                {
                    // The holder is captured, not the position. If the row was recycled for
                    // another item before the bitmap returns, the late image is dropped.
                    if (TextUtils.equals(imageUrl, (String) finalHolder.iconView.getTag()))
                    {
                        finalHolder.iconView.setImageBitmap(BitmapUtils.toCircular(response));
                    }
                }
            }, 0, 0, null, null);
            PokerApplication.getInstance().addToRequestQueue(imageRequest, imageTagPrefix + Integer.toString(position), true);
            // Title and description share one text view, separated by a space.
            holder.titleView.setText(item.getTitle() + " " + item.getContent());
            // Shows the price string as supplied by the server, not the integer used for sorting.
            holder.priceView.setText(item.getPriceCn());
            holder.countView.setText(item.getCount() + "个起兑换");

            return convertView;
        }

        public void sortByPrice(int orderType)
        {
            // An empty or null list is left alone and no change notification is sent.
            if (items != null && items.size() > 0)
            {
                Collections.sort(items, new Comparator()
                {
                    @Override
                    public int compare(Object lhs, Object rhs)
                    {
                        return compareByPrice((ShoppingModel) lhs, (ShoppingModel) rhs);
                    }

                    public int compareByPrice(ShoppingModel lhs, ShoppingModel rhs)
                    {
                        int price1 = 0, price2 = 0;
                        if (lhs != null)
                        {
                            // Prices must be integer strings or parseInt throws during the sort; a
                            // null item counts as price 0.
                            price1 = Integer.parseInt(lhs.getPrice());
                        }
                        if (rhs != null)
                        {
                            price2 = Integer.parseInt(rhs.getPrice());
                        }

                        // For prices 300, 100 and 200, ascending returns the positive or negative
                        // difference and yields 100, 200, 300, while descending negates it and
                        // yields 300, 200, 100.
                        int diff = price1 - price2;
                        if (orderType == ORDER_ASC)
                        {
                            return diff;
                        }
                        else if (orderType == ORDER_DESC)
                        {
                            return -diff;
                        }
                        else if (orderType == ORDER_DEFAULT)
                        {
                            return 0;
                        }
                        return 0;
                    }
                });

                // Tells the list view to redraw after the in-place reorder.
                notifyDataSetChanged();
            }
        }

        /**
         * Caches a row's child views so recycled rows skip repeated findViewById lookups.
         */
        private final static class ViewHolder
        {
            ImageView iconView;
            TextView titleView;
            TextView priceView;
            TextView countView;
        }
    }
}
