/*
 * Shows a locally saved balance and a paged list of money records fetched from the server. The
 * pull-to-refresh base supplies pageIndex, PAGE_SIZE, wxToken, pageTag and showPage. loadPage
 * requests one page and hands the parsed records to showPage together with the adapter, which
 * renders the shared dataList. The response handler relies on listView and adapter being set
 * before the first loadPage.
 */
package com.zendevo.myplay.ui;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.google.gson.GsonBuilder;
import com.zendevo.myplay.PokerApplication;
import com.zendevo.myplay.R;
import com.zendevo.myplay.adapter.BaseListAdapter;
import com.zendevo.myplay.api.ApiClient;
import com.zendevo.myplay.api.ErrorStringRequest;
import com.zendevo.myplay.api.ToastErrorListener;
import com.zendevo.myplay.bean.SalaryDetailList;
import com.zendevo.myplay.util.LogUtil;
import com.zendevo.myplay.util.UserPrefs;

import java.text.SimpleDateFormat;
import java.util.ArrayList;

import me.maxwin.view.XListView;

/**
 * 我的资产: the balance and the user's money in/out records, newest first, a page at a time.
 */
public class AssetActivity extends PullRefreshListActivity<SalaryDetailList.Record> {
	private TextView moneyText;
	private AssetAdapter adapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_asset);
		setupActivity();
		loadPage(pageIndex);
	}

	@Override
	public void initViews() {
		moneyText = (TextView) findViewById(R.id.tv_cnum);
		listView = (XListView) findViewById(R.id.lv_asset);
	}

	@Override
	public void initData() {
		setTitleBar("我的资产", View.GONE, View.GONE);
		pageName = "我的资产";
		// The balance comes from a saved preference rather than this screen's request, and shows
		// 0.00 when nothing was saved.
		moneyText.setText("余额：" + UserPrefs.getString(this, "saveMoney", "0.00") + "元");
		setupListView();
		// dataList must exist before the adapter, because AssetAdapter's constructor passes it to
		// setItems.
		dataList = new ArrayList<SalaryDetailList.Record>();
		adapter = new AssetAdapter();
		listView.setAdapter(adapter);
	}

	@Override
	public void initListeners() {
		listView.setXListViewListener(this);
	}

	@Override
	protected void handleClick(View v) {
	}

	@Override
	protected void loadPage(final int page) {
		String url = ApiClient.getInstance().getTokenPageSizeUrl(this, wxToken, Integer.toString(page), Integer.toString(PAGE_SIZE),
				"https://play.example/I/?method=wl.account.user.moneyrecord");
		ErrorStringRequest request = new ErrorStringRequest(url, new Response.Listener<String>() {
			@Override
			public void onResponse(String json) {
				LogUtil.log(pageTag, json, "moneyrecord:");
				try {
					// Gson is given the server's date pattern so create_time parses to a Date; the
					// adapter then formats it again without seconds.
					SalaryDetailList list = new GsonBuilder().setDateFormat("yyyy-MM-dd HH:mm:ss").create().fromJson(json, SalaryDetailList.class);
					showPage(page, list.code, list.msg, list.record, adapter);
				} catch (Exception e) {
					e.printStackTrace();
					Toast.makeText(getApplicationContext(), R.string.network_fail, Toast.LENGTH_LONG).show();
				}
				// Runs after both a parsed and an unparsable response, so the refresh and
				// load-more indicators stop; the error listener passes false instead.
				listView.stopRefreshAndLoadMore(true);
			}
		}, new ToastErrorListener(this) {
			@Override
			public void onErrorResponse(VolleyError error) {
				super.onErrorResponse(error);
				listView.stopRefreshAndLoadMore(false);
			}
		});
		PokerApplication.getInstance().addToRequestQueue(request, pageTag);
	}

	class AssetAdapter extends BaseListAdapter<SalaryDetailList.Record> {
		/**
		 * A single formatter per adapter, used from getView, that drops the seconds from each
		 * record's time.
		 */
		private final SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm");

		AssetAdapter() {
			super(AssetActivity.this);
			setItems(dataList);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Rows are recycled: a layout is inflated only when no convertView is offered, and
			// every field is then overwritten.
			if (convertView == null) {
				convertView = View.inflate(AssetActivity.this, R.layout.item_asset, null);
			}
			// The sign depends on type: only "in" gets a plus, and anything else, including null,
			// gets a minus. For example, type in with money 5.00 shows +5.00.
			SalaryDetailList.Record record = items.get(position);
			((TextView) convertView.findViewById(R.id.tv_draw_type)).setText(record.remark);
			((TextView) convertView.findViewById(R.id.tv_waybill_number)).setText("流水号：" + record.orderid + "  余额：" + record.remain);
			((TextView) convertView.findViewById(R.id.tv_date)).setText(format.format(record.create_time));
			((TextView) convertView.findViewById(R.id.tv_galary)).setText(("in".equals(record.type) ? "+" : "-") + record.money);
			return convertView;
		}
	}
}
