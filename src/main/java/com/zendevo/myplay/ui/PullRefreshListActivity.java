package com.zendevo.myplay.ui;

import android.text.TextUtils;
import android.view.View;

import com.zendevo.myplay.R;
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
		handleClick(v);
	}

}
