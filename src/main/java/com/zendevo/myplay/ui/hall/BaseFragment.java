/*
 * Base for the hall fragments. onCreate caches the host as a Context, the simple class name as a
 * tag and the stored wxtoken. onCreateView then runs the subclass hooks createView, initViews,
 * setupData and setupListeners in that order, so each hook can rely on the ones before it. The
 * list listener callbacks are empty here, and cancelTimer stops the shared Timer.
 */
package com.zendevo.myplay.ui.hall;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.zendevo.myplay.util.UserPrefs;

import java.util.Timer;

import me.maxwin.view.XListView;

public abstract class BaseFragment extends Fragment implements View.OnClickListener,
		XListView.IXListViewListener {
	protected String tag;
	protected Context activity;
	protected String wxToken;
	protected XListView listView;
	protected Handler handler;

	protected Timer timer;
	protected View rootView;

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
		rootView = createView(inflater, container);
		initViews(rootView);
		setupData();
		setupListeners();
		return rootView;
	}
	public View getRootView(){
		return rootView;
	}

	protected abstract View createView(LayoutInflater inflater, ViewGroup container);

	protected abstract void initViews(View rootView);

	protected abstract void setupData();

	protected abstract void setupListeners();

	@Override
	public void onRefresh() {
	}

	@Override
	public void onLoadMore() {
	}

	protected void loadToken() {
		wxToken = UserPrefs.getString(activity,
				"wxtoken", "");
	}
	
	/**
	 * Cancels and drops the timer so a second call does nothing, then asks the VM for a garbage
	 * collection.
	 */
	public void cancelTimer(){
		if(timer!=null){
			timer.cancel();
			timer=null;
		}
		System.gc();
	}
}
