/*
 * Lists the ways to earn strength, with one button per entry that opens the partner's task screen
 * unless the entry is finished. loadPage shows a progress dialog and requests the whole list, and
 * dealData replaces dataList with the response before notifying the adapter. The request carries
 * no paging parameters, so every load replaces the entire list.
 */
package com.zendevo.myplay.ui;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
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
import com.zendevo.myplay.bean.ActivityExit;
import com.zendevo.myplay.bean.StrengthList;
import com.zendevo.myplay.util.AppUiHelper;
import com.zendevo.myplay.view.CustomProgressDialog;

import java.util.ArrayList;

import me.maxwin.view.XListView;

/**
 * 体力: 获取体力的途径(下载应用、合作任务), 点击打开对应合作方的任务
 */
public class PhysicalStrengthActivity extends PullRefreshListActivity<StrengthList.Strength> {
	private StrengthAdapter adapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_physical_list);
		setupActivity();
		// 返回时刷新体力
		setResult(Activity.RESULT_OK);
		loadPage(pageIndex);
	}

	@Override
	protected void loadPage(int pageIndex) {
		// This dialog is hidden at the end of dealData.
		CustomProgressDialog.showProgressDialog(this, "正在加载...");
		ErrorStringRequest request = new ErrorStringRequest(ApiClient.getInstance().getAccessUrl(this, wxToken,
				"https://app.example/I/?method=wl.task.power.list"), new Response.Listener<String>() {
			@Override
			public void onResponse(String response) {
				dealData(response);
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

	private void dealData(String response) {
		try {
			StrengthList strengthList = new Gson().fromJson(response, StrengthList.class);
			// Code 0 means success; the list is cleared before adding so a reload never duplicates
			// rows.
			if (strengthList.code == 0) {
				dataList.clear();
				dataList.addAll(strengthList.list);
				adapter.notifyDataSetChanged();
			} else {
				Toast.makeText(getApplicationContext(), strengthList.msg, Toast.LENGTH_SHORT).show();
				// Codes -100 and -200 also clear the stored user data after the server's message
				// is shown; other non-zero codes only show it.
				if (strengthList.code == -100 || strengthList.code == -200) {
					AppUiHelper.clearUserData(this);
				}
			}
		} catch (Exception e) {
			// A body that fails to parse, or a success with a null list (addAll then throws), ends
			// here with a generic server-error toast.
			Toast.makeText(getApplicationContext(), "服务器异常", Toast.LENGTH_LONG).show();
		}
		// Reached on every outcome, since the catch does not return, so the dialog opened in
		// loadPage always closes when a response arrives.
		CustomProgressDialog.hideProgressDialog();
	}

	@Override
	public void initViews() {
		listView = (XListView) findViewById(R.id.lv);
	}

	@Override
	public void initData() {
		setTitleBar("获取体力", View.GONE, View.GONE);
		setupListView();
		dataList = new ArrayList<StrengthList.Strength>();
		adapter = new StrengthAdapter();
		listView.setAdapter(adapter);
	}

	@Override
	public void initListeners() {
		listView.setXListViewListener(this);
	}

	@Override
	protected void handleClick(View v) {
	}

	private class StrengthAdapter extends BaseListAdapter<StrengthList.Strength> {
		StrengthAdapter() {
			super(PhysicalStrengthActivity.this);
			setItems(dataList);
		}

		@Override
		public View getView(int position, View view, ViewGroup parent) {
			// Rows are recycled: a layout is inflated only when no view is offered for reuse.
			if (view == null) {
				view = View.inflate(PhysicalStrengthActivity.this, R.layout.item_physical_strength, null);
			}
			final StrengthList.Strength item = items.get(position);
			((TextView) view.findViewById(R.id.tv_title)).setText(item.title);
			((TextView) view.findViewById(R.id.tv_desc)).setText(item.desc);
			// Both branches set the background and the listener because rows are reused; the
			// finished branch clears any listener an earlier entry left on this button.
			Button statusButton = (Button) view.findViewById(R.id.btn_status);
			statusButton.setText(item.statusCn);
			// 已完成(F)的不再打开
			if ("F".equals(item.status)) {
				statusButton.setBackgroundResource(R.drawable.btn_auto_gray_bg);
				statusButton.setOnClickListener(null);
			} else {
				statusButton.setBackgroundResource(R.drawable.btn_auto_green_style);
				statusButton.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// Opens the download screen with the entry's partner and type 2; item is
						// the entry bound in this getView call, so a reused row opens its current
						// entry.
						Bundle bundle = new Bundle();
						bundle.putString("partner", item.partner);
						bundle.putInt("type", 2);
						openActivityWithBundleExit(AdsDownloadActivity.class, bundle, true, ActivityExit.DisFinishNotClearTop);
					}
				});
			}
			return view;
		}
	}
}
