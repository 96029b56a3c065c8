/*
 * Base for paged pull-to-refresh lists: a refresh reloads page 1, load-more asks for the next
 * page, and subclasses pass each reply to showPage, which merges the rows and decides whether more
 * pages can be loaded.
 */
package com.zendevo.myplay.ui;

import android.text.TextUtils;
import android.view.View;
import android.widget.BaseAdapter;

import com.zendevo.myplay.R;
import com.zendevo.myplay.util.AppUiHelper;
import com.umeng.analytics.MobclickAgent;

import java.util.List;

import me.maxwin.view.XListView;
import me.maxwin.view.XListView.IXListViewListener;

public abstract class PullRefreshListActivity<T> extends BaseActivity implements IXListViewListener {
	/** 每页加载数据大小 */
	protected static final int PAGE_SIZE = 15;
	/** 下拉刷新List列表 */
	protected XListView listView;
	/** 当前页码 */
	protected int pageIndex = 1;
	/** 数据列表 */
	protected List<T> dataList;
	/** 加载新一页的数据 */
	protected abstract void loadPage(int pageIndex);
	/** 页面统计名称 */
	protected String pageName="";
	@Override
	public void onRefresh() {
		// Load-more stays off until a reply shows that a full page came back.
		listView.setPullLoadEnable(false);
		pageIndex = 1;
		loadPage(pageIndex);
	}

	@Override
	public void onLoadMore() {
		pageIndex++;
		loadPage(pageIndex);
	}

	/**
	 * 配置下拉刷新列表
	 */
	protected void setupListView() {
		configureListView(listView);
	}

	protected abstract void handleClick(View v);

	/**
	 * 一页数据到达：code 为 0 时放入列表(第一页替换旧数据)，否则提示 msg，登录失效时清除用户信息
	 */
	protected void showPage(int page, int code, String msg, List<T> rows, BaseAdapter adapter) {
		if (code == 0) {
			if (page == 1) {
				dataList.clear();
			}
			dataList.addAll(rows);
			// Load-more stays on only after a full page: 15 rows allow another page, while 9 rows
			// mean the end has been reached.
			listView.setPullLoadEnable(rows.size() == PAGE_SIZE);
			adapter.notifyDataSetChanged();
		} else {
			// These two codes also clear the stored user data before the message is shown.
			if (code == -100 || code == -200) {
				AppUiHelper.clearUserData(this);
			}
			AppUiHelper.showToast(getApplicationContext(), msg);
		}
	}

	protected void configureListView(XListView mListView) {
		if (mListView != null) {
			// 消除滚动条
			mListView.setVerticalScrollBarEnabled(false);
			// 支持下拉刷新
			mListView.setPullRefreshEnable(true);
			// 不支持加载更多
			mListView.setPullLoadEnable(false);
		}
	}
	@Override
	public void onResume() {
		super.onResume();
		if(!TextUtils.isEmpty(pageName))
		{
			MobclickAgent.onPageStart(pageName); 
		}
	}
	@Override
	public void onPause() {
		super.onPause();
		if(!TextUtils.isEmpty(pageName))
		{
			MobclickAgent.onPageEnd(pageName); 
		}
	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_back_mo:
			goBack();
			break;

		default:
			break;
		}
		// Runs for every click, including the back button after goBack has already run.
		handleClick(v);
	}

}
