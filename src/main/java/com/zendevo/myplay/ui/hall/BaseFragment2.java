/*
 * Adds paging to BaseFragment through a one-based pageIndex and a dataList shared with subclasses
 * that implement loadPage. Pull-to-refresh turns load-more off, resets to page 1, clears dataList
 * and reloads. Load-more increments the index and loads the next page.
 */
package com.zendevo.myplay.ui.hall;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.zendevo.myplay.util.UserPrefs;

import java.util.List;

import me.maxwin.view.XListView;

public abstract class BaseFragment2<T> extends BaseFragment {
	protected int pageIndex = 1;
	protected List<T> dataList;
	protected static final int PAGE_SIZE = 15;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		activity = getActivity();
		tag = getClass().getSimpleName();
		loadToken();
	}
	@Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
		// The container is passed as null, so inflating a layout against it returns the unattached
		// layout root rather than the container.
		rootView = createView(inflater, null);
		initViews(rootView);
		setupData();
		setupListeners();
		return rootView;
	}
	@Override
	protected abstract View createView(LayoutInflater inflater, ViewGroup container);
	@Override
	public View getRootView(){
		return rootView;
	}

	protected abstract void loadPage(int pageIndex);

	@Override
	protected abstract void initViews(View rootView);

	@Override
	protected abstract void setupData();

	@Override
	protected abstract void setupListeners();

	@Override
	public void onRefresh() {
		listView.setPullLoadEnable(false);
		pageIndex = 1;
		// dataList stays null until a subclass creates it, so the clear is guarded.
		if (dataList != null)
			dataList.clear();
		loadPage(pageIndex);
	}

	@Override
	public void onLoadMore() {
		pageIndex++;
		loadPage(pageIndex);
	}

	protected void initListView() {
		configureListView(listView);
	}

	/**
	 * Pull-refresh starts on and load-more off, and a null list is skipped so this can run before
	 * the views are found.
	 */
	protected void configureListView(XListView listView) {
		if (listView != null) {
			listView.setVerticalScrollBarEnabled(false);
			listView.setPullRefreshEnable(true);
			listView.setPullLoadEnable(false);
		}
	}

	@Override
	protected void loadToken() {
		wxToken = UserPrefs.getString(activity,
				"wxtoken", "");
	}
	@Override
	public void cancelTimer(){
		if(timer!=null){
			timer.cancel();
			timer=null;
		}
		System.gc();
	}
}
