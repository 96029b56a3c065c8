/*
 * Paged list of the user's game-round records. loadPage fetches one page through the
 * token-and-paging URL, parses it with Gson, and passes the rows to the base's showPage along with
 * the adapter, which renders the shared dataList. A tapped row is copied into a Detail and sent to
 * the result-detail screen.
 */
package com.zendevo.myplay.ui;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.google.gson.Gson;
import com.zendevo.myplay.PokerApplication;
import com.zendevo.myplay.R;
import com.zendevo.myplay.adapter.BaseListAdapter;
import com.zendevo.myplay.api.ApiClient;
import com.zendevo.myplay.api.ErrorStringRequest;
import com.zendevo.myplay.api.ToastErrorListener;
import com.zendevo.myplay.bean.Detail;
import com.zendevo.myplay.bean.PowerRecords;
import com.zendevo.myplay.util.LogUtil;

import java.util.ArrayList;

import me.maxwin.view.XListView;

/**
 * 参与记录: the rounds of the timed games (秒杀/点杀/摇杀) the user joined, newest first; a round opens its
 * own result detail (OwnDetailResultActivity).
 */
public class JoinResultActivity extends PullRefreshListActivity<PowerRecords.PowerRecord> implements AdapterView.OnItemClickListener {
	private RecordAdapter adapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_physical_list);
		setupActivity();
		// Loads the base's current pageIndex first; later refreshes and pages arrive through the
		// XListView listener registered in initListeners.
		loadPage(pageIndex);
	}

	@Override
	public void initViews() {
		listView = (XListView) findViewById(R.id.lv);
	}

	@Override
	public void initData() {
		setTitleBar("参与记录", View.GONE, View.GONE);
		pageName = "参与记录";
		setupListView();
		// dataList must exist before the adapter, because RecordAdapter's constructor passes it to
		// setItems.
		dataList = new ArrayList<PowerRecords.PowerRecord>();
		adapter = new RecordAdapter();
		listView.setAdapter(adapter);
	}

	@Override
	public void initListeners() {
		listView.setXListViewListener(this);
		listView.setOnItemClickListener(this);
	}

	@Override
	protected void handleClick(View v) {
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// getItemAtPosition is used rather than indexing dataList, so the list view's own position
		// mapping, including any header it adds, is respected.
		PowerRecords.PowerRecord record = (PowerRecords.PowerRecord) parent.getItemAtPosition(position);
		Detail detail = new Detail();
		detail.setGiftId(record.giftID);
		// The game type is carried in the Detail's url field, and the int prize is turned into
		// text, so 50 becomes "50".
		detail.setUrl(record.type);
		detail.setUpdate(record.update);
		detail.setGiftResult(record.giftResult);
		detail.setPrize(Integer.toString(record.prize));
		Bundle bundle = new Bundle();
		bundle.putSerializable("detail", detail);
		openActivityBundleFlags(OwnDetailResultActivity.class, bundle, true, false, false);
	}

	@Override
	protected void loadPage(final int page) {
		String url = ApiClient.getInstance().getTokenPageSizeUrl(this, wxToken, Integer.toString(page), Integer.toString(PAGE_SIZE),
				"https://app.example/I/?method=wl.account.role.powerrecord");
		ErrorStringRequest request = new ErrorStringRequest(url, new Response.Listener<String>() {
			@Override
			public void onResponse(String json) {
				LogUtil.log(pageTag, json, "powerrecord:");
				try {
					PowerRecords records = new Gson().fromJson(json, PowerRecords.class);
					// The rows arrive in the receive field and are passed with code and msg to
					// showPage, which decides what to display.
					showPage(page, records.code, records.msg, records.receive, adapter);
				} catch (Exception e) {
					e.printStackTrace();
					// A malformed body shows the network-failure toast instead of crashing.
					Toast.makeText(getApplicationContext(), R.string.network_fail, Toast.LENGTH_LONG).show();
				}
				// Runs after every response, parsed or not; the error listener stops the
				// indicators with false after its own toast.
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

	class RecordAdapter extends BaseListAdapter<PowerRecords.PowerRecord> {
		RecordAdapter() {
			super(JoinResultActivity.this);
			setItems(dataList);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Rows are recycled: a layout is inflated only when no convertView is offered, and
			// every text is then overwritten.
			if (convertView == null) {
				convertView = View.inflate(JoinResultActivity.this, R.layout.item_exchange, null);
			}
			// Title plus round number, so title Fruit with lotteryNo 12 gives "Fruit 第12期"; the
			// time and status text are shown as the server sent them.
			PowerRecords.PowerRecord record = items.get(position);
			((TextView) convertView.findViewById(R.id.tv_name)).setText(record.title + " 第" + record.lotteryNo + "期");
			((TextView) convertView.findViewById(R.id.tv_createTime)).setText(record.craeteTime);
			((TextView) convertView.findViewById(R.id.tv_statusCn)).setText(record.statusCn);
			return convertView;
		}
	}
}
