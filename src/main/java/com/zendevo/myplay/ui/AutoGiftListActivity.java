/*
 * Shows the user's gift packs as a pull-to-refresh list and lets them sign in, download, or open a
 * pack from each row. loadGiftList fetches the list from the server, tags each item with a type
 * string, and rebuilds giftItems. GiftAdapter then picks each row's button text, style and click
 * action from the item's status and type. The sign-in and open actions each send their own
 * request. Their responses either reload the whole list or change the tapped row's button in
 * place. The button stays unclickable while a request is pending, and the error paths make it
 * clickable again.
 */
package com.zendevo.myplay.ui;

import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.zendevo.myplay.PokerApplication;
import com.zendevo.myplay.R;
import com.zendevo.myplay.api.ApiClient;
import com.zendevo.myplay.api.ApiErrors;
import com.zendevo.myplay.api.ErrorStringRequest;
import com.zendevo.myplay.api.ToastErrorListener;
import com.zendevo.myplay.bean.ActivityExit;
import com.zendevo.myplay.bean.AutoGiftListInfo;
import com.zendevo.myplay.util.AppUiHelper;
import com.zendevo.myplay.util.DeviceUtil;
import com.zendevo.myplay.util.LogUtil;
import com.zendevo.myplay.util.UserPrefs;
import com.zendevo.myplay.view.CustomProgressDialog;
import com.umeng.analytics.MobclickAgent;
import com.google.gson.Gson;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import me.maxwin.view.XListView;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 自动礼包界面
 */
public class AutoGiftListActivity extends BaseAdActivity implements XListView.IXListViewListener{

    /**
     * Pull-to-refresh list view; it calls back into onRefresh through the listener set in
     * initData.
     */
    private XListView listView;
    private GiftAdapter giftAdapter;
    /**
     * Holds the rows the adapter reads. Each successful list response replaces it with a new list,
     * and the adapter reads it only through this field.
     */
    private ArrayList<AutoGiftListInfo.GiftItem> giftItems;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_autogift_list);
        setupActivity();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reloads on every resume, not just on create, so the rows follow the server state each
        // time the activity comes back to the foreground.
        loadGiftList();
    }

    @Override
    public void initViews() {
        // Assigns the inherited handler that onRefresh uses to stop the refresh animation after a
        // delay.
        handler = new Handler();
       listView = (XListView)findViewById(R.id.lv_auto_gift);
    }

    @Override
    public void initData() {
        setTitleBar("打开礼包",View.GONE, R.drawable.help_im);
        listView.setVerticalScrollBarEnabled(false);
        // Only pull-to-refresh is used. Load-more stays off, which matches the empty onLoadMore.
        listView.setPullRefreshEnable(true);
        listView.setPullLoadEnable(false);
        listView.setXListViewListener(this);
        // Sets the "last refreshed" label the header shows, using a Chinese date pattern.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy年MM月dd日 HH:mm", Locale.CHINA);
        listView.setRefreshTime(sdf.format(new Date()));

    }

    @Override
    public void initListeners() {

    }

    @Override
    public void onClick(View v) {
        // Handles the header picture, which opens a help web page with a custom background, and
        // the back button.
        switch (v.getId()){
            case R.id.iv_user_pic:
                Bundle bundle = new Bundle();
                bundle.putString("url","http://m.example/client/agency.html");
                bundle.putInt("bg_resid",R.drawable.auto_bg);
                openActivityBundleFlags(WaperHelpActivity.class, bundle, true, false, false);
                break;
            case R.id.btn_back_mo:
                goBack();
                break;
        }
    }

    private void loadGiftList() {
        // The list request URL is built from the inherited wxToken and the list method.
        String url = ApiClient.getInstance().getTypeUrl(this, wxToken, "https://api.example/I/?method=wl.task.agency.list");
        ErrorStringRequest request = new ErrorStringRequest(url, new Response.Listener<String>() {
            public void onResponse(String response) {
                // An empty body is ignored, so the list on screen keeps its previous contents.
                if(TextUtils.isEmpty(response))
                    return;
                LogUtil.log(pageTag, response, "accessGiftListInfo:");
                try {
                    Gson jsonParser = new Gson();
                    AutoGiftListInfo giftList = jsonParser.fromJson(response, AutoGiftListInfo.class);
                    if (giftList != null) {
                        LogUtil.log(pageTag, giftList.toString(), "accessGiftListInfo:");
                        // Only code 0 rebuilds the list. Any other code shows the server message
                        // as a toast.
                        if (giftList.code == 0) {
                            // A new list is built instead of clearing the old one. The adapter
                            // still reads the field, so notifyDataSetChanged below sees the new
                            // contents.
                            giftItems = new ArrayList<AutoGiftListInfo.GiftItem>();
                            AutoGiftListInfo.GiftItem itemActive = giftList.active;
                            if (null != itemActive) {
                                // The type tag set here, like the "zendevo" and "down" tags below,
                                // decides in getView which button and icon a row gets.
                                itemActive.type = "active";
                                giftItems.add(itemActive);
                            }

                            // The zendevo and down groups are added only when the stored "switch"
                            // preference is true. Otherwise the list holds at most the single
                            // active item.
                            if(UserPrefs.getBoolean(getApplicationContext(),"switch",false)){
                                List<AutoGiftListInfo.GiftItem> zendevo = giftList.zendevo;
                                if (null != zendevo) {
                                    for (int i = 0; i < zendevo.size(); i++) {
                                        AutoGiftListInfo.GiftItem giftItem = zendevo.get(i);
                                        giftItem.type = "zendevo";
                                        giftItems.add(giftItem);
                                    }
                                }
                                List<AutoGiftListInfo.GiftItem> down = giftList.down;
                                if (null != down) {
                                    for (int i = 0; i < down.size(); i++) {
                                        AutoGiftListInfo.GiftItem giftItem = down.get(i);
                                        giftItem.type = "down";
                                        giftItems.add(giftItem);
                                    }
                                }

                                // A stable partition moves opened download items (type down,
                                // status F) to the end and keeps the relative order of everything
                                // else. For example, active(W), down(F), zendevo(W), down(W)
                                // becomes active(W), zendevo(W), down(W), down(F).
                                if(giftItems != null && giftItems.size() > 0){
                                    List<AutoGiftListInfo.GiftItem> giftDown = new ArrayList<>();
                                    List<AutoGiftListInfo.GiftItem> gift = new ArrayList<>();
                                    for (int i = 0; i < giftItems.size(); i++) {
                                        AutoGiftListInfo.GiftItem item = giftItems.get(i);
                                        if ("down".equals(item.type) && "F".equals(item.status)) {
                                            giftDown.add(item);
                                        }else{
                                            gift.add(item);
                                        }
                                    }
                                    giftItems.clear();
                                    giftItems.addAll(gift);
                                    giftItems.addAll(giftDown);
                                    gift.clear();
                                    giftDown.clear();
                                    LogUtil.log("kkk","add:"+giftItems.toString(),"");
                                }

                            }

                            // The adapter is created only on the first successful response. As a
                            // result, getCount never runs while giftItems is still null, and later
                            // responses only notify.
                            if (giftAdapter == null) {
                                giftAdapter = new GiftAdapter();
                                listView.setAdapter(giftAdapter);
                            } else {
                                giftAdapter.notifyDataSetChanged();
                            }
                        } else {
                            Toast.makeText(getApplicationContext(), giftList.msg, Toast.LENGTH_LONG).show();
                            // Codes -100 and -200 also clear the stored user data through
                            // AppUiHelper, after the toast.
                            if (giftList.code == -100 || giftList.code == -200) {
                                AppUiHelper.clearUserData(AutoGiftListActivity.this);
                            }
                        }
                    }
                } catch (Exception e) {
                    // Parse failures are only printed, and the list stays as it was.
                    e.printStackTrace();//Handle Json error
                }
            }
        }, new ToastErrorListener(this));
        // The request is queued under pageTag, the same tag every request in this activity uses.
        PokerApplication.getInstance().addToRequestQueue(request, pageTag);
    }

    @Override
    public void onRefresh() {
        loadGiftList();
        // The refresh animation stops after 500 ms whether or not the list response has arrived.
        handler.postDelayed(new Runnable() {
            public void run() {
                stopRefreshing();
            }
        }, 500);
    }

    private void stopRefreshing(){
        listView.stopRefresh();
        listView.stopLoadMore();
    }

    @Override
    public void onLoadMore() {

    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        goBack();
    }

    /**
     * Caches the row's child views so a recycled row skips its findViewById calls.
     */
    class GiftViewHolder {
        public ImageView icon;
        public TextView titleText;
        public TextView descText;
        public Button actionButton;
        public LinearLayout leftLayout;
    }

    /**
     * Binds giftItems to rows. Items are addressed by position, which also serves as the item id.
     */
    class GiftAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return giftItems.size();
        }

        @Override
        public Object getItem(int i) {
            return giftItems.get(i);
        }

        @Override
        public long getItemId(int i) {
            return i;
        }

        @Override
        public View getView(int i, View view, ViewGroup viewGroup) {
            GiftViewHolder holder = null;
            // A row is inflated only when there is no view to recycle. A recycled row gets its
            // holder back from the view tag.
            if (view == null) {
                view = View.inflate(AutoGiftListActivity.this, R.layout.item_auto_gift, null);
                holder = new GiftViewHolder();
                holder.icon = (ImageView) view.findViewById(R.id.iv_gift);
                holder.titleText = (TextView) view.findViewById(R.id.auto_title_desc);
                holder.descText = (TextView) view.findViewById(R.id.tv_gift_desc);
                holder.actionButton = (Button) view.findViewById(R.id.btn_auto_gift);
                holder.leftLayout = (LinearLayout) view.findViewById(R.id.ll_left);
                view.setTag(holder);
            } else {
                holder = (GiftViewHolder) view.getTag();
            }
            AutoGiftListInfo.GiftItem item = giftItems.get(i);
            // Maps the type tag to an icon kind: active gives 0 (sign icon and progress text),
            // down gives 1, zendevo gives 2. An unknown type stays at 0.
            int iconKind=0;
            if ("active".equals(item.type)) {
                iconKind = 0;
            }else if ("down".equals(item.type)) {
                iconKind = 1;
            }else if ("zendevo".equals(item.type)) {
                iconKind = 2;
            }
            // Tapping the left part of the row only writes a log entry.
            holder.leftLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    LogUtil.log(pageTag, "llLeft点击了", "");
                }
            });
            // A recycled row keeps no click action of the item it showed before.
            holder.actionButton.setOnClickListener(null);
            // Status W is pending, Y is done, and F is already opened. Only W (active or down) and
            // Y (with a full cycle) attach a click action.
            if ("W".equals(item.status)) {
                //待完成
                if ("active".equals(item.type)) {
                    bindItem(holder, item, "签到",R.drawable.btn_auto_green_style,0);
                    bindSignClick(holder, item);
                }else if ("down".equals(item.type)) {
                    bindItem(holder, item, "下载",R.drawable.btn_auto_blue_style,1);
                    bindDownloadClick(holder, item, i);
                } else if ("zendevo".equals(item.type)){
                    bindItem(holder, item, "等待",R.drawable.btn_auto_gray_bg,iconKind);
                }
            } else if ("Y".equals(item.status)) {
                // A Y item can be opened only when step has reached cycle. For example, step 7 of
                // cycle 7 shows "打开礼包". Step 3 of cycle 7 shows "已签到" with the sign icon and
                // progress text.
                if(item.cycle == item.step){
                    //可打开
                    bindItem(holder, item, "打开礼包",R.drawable.btn_auto_green_style,iconKind);
                    bindOpenClick(holder, item);
                }else{
                    //不可打开
                    bindItem(holder, item, "已签到",R.drawable.btn_auto_gray_bg,0);
                }
            } else if ("F".equals(item.status)) {
                //打开过了
                bindItem(holder, item, "已打开",R.drawable.btn_auto_gray_bg,iconKind);
            }

            return view;
        }

        /**
         * Tapping download logs an analytics event and opens the download screen for this item's
         * partner.
         */
        protected void bindDownloadClick(final GiftViewHolder holder, final AutoGiftListInfo.GiftItem item, final int i) {
            holder.actionButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    MobclickAgent.onEvent(AutoGiftListActivity.this, "auto_gift_download");
                    Bundle bundle = new Bundle();
                    bundle.putString("partner", item.partner);
                    bundle.putInt("type",1);
                    // type 1 and the DisFinishNotClearTop exit mode are passed to the download
                    // screen as they are.
                    openActivityWithBundleExit(AdsDownloadActivity.class, bundle, true, ActivityExit.DisFinishNotClearTop);
                }
            });
        }

        /**
         * Used after a successful sign-in to update the row in place without reloading. It shows
         * step+1 because the local item still holds the step from before the sign-in. For example,
         * step 2 of cycle 7 shows "(3/7)".
         */
        private void bindButtonStyle(GiftViewHolder holder, AutoGiftListInfo.GiftItem item, String title, int bgResId) {
            if("已签到".equals(title)){
                holder.actionButton.setClickable(false);
            }else{
                holder.actionButton.setClickable(true);
            }
            holder.actionButton.setText(title);
            holder.actionButton.setBackgroundResource(bgResId);

            StringBuilder desc = new StringBuilder();
            desc.append(item.desc).append("\t(")
                    .append(item.step+1).append("/").append(item.cycle).append(")");
            holder.descText.setText(desc.toString());
        }

        /**
         * Sets the button text, background and title for a row. The "已签到" and "已打开" labels also
         * make the button unclickable, and every other label makes it clickable again on recycled
         * rows.
         */
        private void bindItem(GiftViewHolder holder, AutoGiftListInfo.GiftItem item, String title, int bgResId, int iconKind) {
            if ("已签到".equals(title) || "已打开".equals(title)) {
                holder.actionButton.setClickable(false);
            } else {
                holder.actionButton.setClickable(true);
            }
            holder.actionButton.setText(title);
            holder.actionButton.setBackgroundResource(bgResId);
            holder.titleText.setText(item.prizeDesc);
            // Icon kind 0 adds step/cycle progress to the description. For example, step 2 of
            // cycle 7 reads "desc (2/7)". Other kinds show the plain description with a download
            // or work icon.
            if(iconKind==0){
                StringBuilder desc = new StringBuilder();
                desc.append(item.desc).append(" (")
                        .append(item.step).append("/").append(item.cycle).append(")");
                holder.descText.setText(desc.toString());
                holder.icon.setImageResource(R.drawable.sign_gift);
            }else{
                holder.descText.setText(item.desc);
                if (iconKind==1) {
                    holder.icon.setImageResource(R.drawable.download_gift);
                }else if (iconKind==2) {
                    holder.icon.setImageResource(R.drawable.work_gift);
                }
            }
        }

        /**
         *
         * @param holder 当前行布局
         * @param item 礼包数据
         */
        private void bindSignClick(final GiftViewHolder holder, final AutoGiftListInfo.GiftItem item) {
            // Tapping sign-in sends the active request. The result either reloads the list or
            // marks only this row as signed.
            holder.actionButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Disabled right away so repeated taps can't send duplicate sign-in requests.
                    // Every failure path below makes it clickable again.
                    holder.actionButton.setClickable(false);//不可点击
                    LogUtil.log(pageTag, "已签到", "");
                    // loadWxToken runs before wxToken is put into the URL.
                    loadWxToken();
                    String url = ApiClient.getInstance().getAccessUrl(AutoGiftListActivity.this,
                            wxToken, "https://api.example/I/?method=wl.task.agency.active");
                    ErrorStringRequest request = new ErrorStringRequest(url,
                            new Response.Listener<String>() {
                                @Override
                                public void onResponse(String json) {
                                    if (TextUtils.isEmpty(json))
                                        return;
                                    LogUtil.log(pageTag, json, "setWWBtnListener:");
                                    try {
                                        JSONObject object = new JSONObject(json);
                                        int code = object.getInt("code");
                                        if (code == 0) {
                                            String status = object.getString("status");
                                            if ("Y".equals(status)) {
                                                // When this sign-in fills the cycle (step 6 of cycle
                                                // 7), the list is reloaded so the row comes back as
                                                // openable from server data. Otherwise only this row
                                                // switches to "已签到".
                                                if(item.cycle == item.step+1){
                                                    loadGiftList();
                                                }else{
                                                    MobclickAgent.onEvent(AutoGiftListActivity.this, "auto_gift_sign");
                                                    bindButtonStyle(holder, item,"已签到",R.drawable.btn_auto_gray_bg);
                                                }
                                            } else {
                                                AppUiHelper.showSimpleDialog(AutoGiftListActivity.this, "签到失败");
                                            }
                                        } else {
                                            // Codes -100 and -200 also clear the stored user data
                                            // before the message is shown.
                                            if (code == -100 || code == -200) {
                                                AppUiHelper.clearUserData(AutoGiftListActivity.this);
                                            }
                                            holder.actionButton.setClickable(true);//可点击
                                            AppUiHelper.showToast(getApplicationContext(), object.getString("msg"));
                                        }
                                    } catch (JSONException e) {
                                        holder.actionButton.setClickable(true);//可点击
                                        e.printStackTrace();
                                    }
                                }
                            }, new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError volleyError) {
                            holder.actionButton.setClickable(true);//可点击
                            // Hides any progress dialog on network failure. The success path does
                            // not hide one.
                            CustomProgressDialog.hideProgressDialog();
                            Toast.makeText(AutoGiftListActivity.this, ApiErrors.getErrorMessage(volleyError, AutoGiftListActivity.this), Toast.LENGTH_SHORT).show();
                        }
                    });
                    PokerApplication.getInstance().addToRequestQueue(request, pageTag);
                }

            });
        }

        /**
         * Tapping open asks for confirmation first. Confirming sends the open request for this
         * item's type and id.
         */
        private void bindOpenClick(final GiftViewHolder holder, final AutoGiftListInfo.GiftItem item) {
            holder.actionButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The button stays disabled while the dialog is up. The cancel listener
                    // re-enables it.
                    holder.actionButton.setClickable(false);//不可点击
                    AppUiHelper.showTwoButtonDialog(AutoGiftListActivity.this, "提示",
                            "确定打开礼包并自动参与吗？", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialogInterface, int i) {
                                    if (dialogInterface != null) {
                                        dialogInterface.dismiss();
                                    }
                                    LogUtil.log(pageTag, "已打开", "");
                                    loadWxToken();
                                    // The open URL carries the item's type tag and numeric id,
                                    // along with wxToken.
                                    String url = ApiClient.getInstance().getIdTypeUrl(AutoGiftListActivity.this,
                                            wxToken,item.type,Integer.toString(item.id), "https://api.example/I/?method=wl.task.agency.open");
                                    ErrorStringRequest request = new ErrorStringRequest(url,
                                            new Response.Listener<String>() {
                                                @Override
                                                public void onResponse(String json) {
                                                    if (TextUtils.isEmpty(json))
                                                        return;
                                                    LogUtil.log(pageTag, json, "setYYBtnListener:");
                                                    try {
                                                        JSONObject object = new JSONObject(json);
                                                        int code = object.getInt("code");
                                                        if (code == 0) {
                                                            String status = object.getString("status");
                                                            if ("Y".equals(status)) {
                                                                MobclickAgent.onEvent(AutoGiftListActivity.this, "auto_gift_open");
                                                                boolean minuMode = UserPrefs.getBoolean(getApplicationContext(), "minu_mode", false);

                                                                // After a successful open, startNormalMode runs on
                                                                // MIUI devices or when the "minu_mode" preference is
                                                                // set. Any other device gets startGiftMode.
                                                                if(DeviceUtil.isMiui() || minuMode){
                                                                    startNormalMode();
                                                                }else{
                                                                    startGiftMode();
                                                                }

                                                                // Marks the row as opened in place, then leaves the
                                                                // screen through goBack.
                                                                holder.actionButton.setText("已打开");
                                                                holder.actionButton.setBackgroundResource(R.drawable.btn_auto_gray_bg);
                                                                holder.actionButton.setClickable(false);//不可点击
                                                                goBack();

                                                            } else {
                                                                AppUiHelper.showSimpleDialog(AutoGiftListActivity.this, "使用失败");
                                                                holder.actionButton.setClickable(true);//可点击
                                                            }
                                                        } else {
                                                            if (code == -100 || code == -200) {
                                                                AppUiHelper.clearUserData(AutoGiftListActivity.this);
                                                            }
                                                            AppUiHelper.showToast(getApplicationContext(), object.getString("msg"));
                                                            holder.actionButton.setClickable(true);//可点击
                                                        }
                                                    } catch (JSONException e) {
                                                        e.printStackTrace();
                                                        holder.actionButton.setClickable(true);//可点击
                                                    }
                                                }
                                            }, new Response.ErrorListener() {
                                        @Override
                                        public void onErrorResponse(VolleyError volleyError) {
                                            holder.actionButton.setClickable(true);//可点击
                                            CustomProgressDialog.hideProgressDialog();
                                            Toast.makeText(AutoGiftListActivity.this, ApiErrors.getErrorMessage(volleyError, AutoGiftListActivity.this), Toast.LENGTH_SHORT).show();
                                        }
                                    });
                                    PokerApplication.getInstance().addToRequestQueue(request, pageTag);
                                }
                            }, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialogInterface, int i) {
                                    if (dialogInterface != null) {
                                        dialogInterface.dismiss();
                                    }
                                    holder.actionButton.setClickable(true);//可点击
                                }
                            }, true, true);

                }

            });
        }
    }
}
