/*
 * Each constructor uses reflection to set ViewPager's private offscreen page limit to 0, below the
 * minimum of 1 that the public setter enforces, so only the current page is built.
 */
package com.zendevo.myplay.pager;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;

import java.lang.reflect.Field;

/**
 * ViewPager 基类 (support-v4)，CustomViewPager 在其上控制是否可滑动；
 * 只创建当前页，不预加载相邻页 (ViewPager 的 setOffscreenPageLimit 最少为 1)
 */
public class LazyViewPager extends ViewPager {

	public LazyViewPager(Context context) {
		super(context);
		loadCurrentPageOnly();
	}

	public LazyViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
		loadCurrentPageOnly();
	}

	private void loadCurrentPageOnly() {
		try {
			// The name must match the support library's private field; if the field is absent the
			// lookup throws and construction fails with IllegalStateException.
			Field limit = ViewPager.class.getDeclaredField("mOffscreenPageLimit");
			limit.setAccessible(true);
			limit.setInt(this, 0);
		} catch (ReflectiveOperationException e) {
			throw new IllegalStateException(e);
		}
	}
}
