/*
 * Turns touch paging on and off. While scrollable is false, both touch hooks return false without
 * calling the superclass, so swipes neither change the page nor get taken away from child views.
 */
package com.zendevo.myplay.pager;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

public class CustomViewPager extends LazyViewPager {
	
	/**
	 * Starts false, so touch paging stays off until setScrollable(true) is called.
	 */
	private boolean scrollable;

	public CustomViewPager(Context context) {
		super(context);
	}

	public CustomViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		return scrollable ? super.onTouchEvent(ev) : false;
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		return scrollable ? super.onInterceptTouchEvent(ev) : false;
	}

	/**
	 * 是否可以滑动
	 */
	public boolean isScrollable() {
		return scrollable;
	}

	/**
	 * 设置是否可以滑动
	 */
	public void setScrollable(boolean scrollable) {
		this.scrollable = scrollable;
	}
}
