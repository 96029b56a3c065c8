/*
 * Hall screen: a radio group of four tabs drives a CustomViewPager that holds four fragments.
 * TAB_IDS and the fragments array share one order, so index i in one matches page i in the other.
 * Results from activities opened here are forwarded to the fragment on the current page.
 */
package com.zendevo.myplay.ui;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.view.View;
import android.widget.RadioGroup;

import com.zendevo.myplay.R;
import com.zendevo.myplay.pager.CustomViewPager;
import com.zendevo.myplay.ui.hall.EntertainmentFragment;
import com.zendevo.myplay.ui.hall.HallEarnFragment;
import com.zendevo.myplay.ui.hall.ShoppingFragment;
import com.zendevo.myplay.ui.hall.UserCenterFragment;

/**
 * 大厅: 赚取、娱乐、商城、我的 四个标签页
 */
public class HallSecKillInitActivity extends BaseAdActivity {
	/**
	 * The order must match the fragments array built in initData; adding a tab means adding to
	 * both at the same index.
	 */
	private static final int[] TAB_IDS = { R.id.rb_earn, R.id.rb_entertainment, R.id.rb_shop, R.id.rb_user_center };
	private CustomViewPager viewPager;
	private RadioGroup mainRadio;
	private Fragment[] fragments;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_hall);
		setupActivity();
	}

	@Override
	public void initViews() {
		viewPager = (CustomViewPager) findViewById(R.id.viewpager);
		mainRadio = (RadioGroup) findViewById(R.id.main_radio);
	}

	@Override
	public void initData() {
		// Fragments are created once and kept here; getItem returns these same instances rather
		// than building new ones.
		fragments = new Fragment[] { new HallEarnFragment(), new EntertainmentFragment(), new ShoppingFragment(), new UserCenterFragment() };
		final FragmentPagerAdapter adapter = new FragmentPagerAdapter(getSupportFragmentManager()) {
			@Override
			public Fragment getItem(int position) {
				return fragments[position];
			}

			@Override
			public int getCount() {
				return fragments.length;
			}
		};
		// 标签页在创建时设置标题栏; 放到第一次布局之后创建, 标题栏才按新内容测量 (否则页面在测量中途才创建)
		viewPager.post(new Runnable() {
			@Override
			public void run() {
				viewPager.setAdapter(adapter);
			}
		});
	}

	@Override
	public void initListeners() {
		mainRadio.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				// Linear search over the tab ids. For example, checking rb_shop finds i = 2 and
				// switches to the shop page without a scroll animation.
				for (int i = 0; i < TAB_IDS.length; i++) {
					if (TAB_IDS[i] == checkedId)
						viewPager.setCurrentItem(i, false);
				}
			}
		});
	}

	@Override
	public void onClick(View v) {
	}

	/** 由本页打开的页面返回时交给当前标签页 (商城兑换成功后打开兑换记录) */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only the fragment on the visible page gets the result; the other pages never see it.
		fragments[viewPager.getCurrentItem()].onActivityResult(requestCode, resultCode, data);
	}
}
