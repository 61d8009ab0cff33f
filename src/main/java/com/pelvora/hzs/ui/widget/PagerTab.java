/*
 * A horizontal strip of title tabs bound to a ViewPager. setViewPager builds one equal-width text
 * tab per adapter page from the page titles, and tapping a tab moves the pager to that page. A
 * page-change listener keeps the highlight in step with swipes, and the current page is
 * highlighted right after binding.
 */
package com.pelvora.hzs.ui.widget;

import android.content.Context;
import android.graphics.Color;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * ViewPager的标题指示器
 */
public class PagerTab extends LinearLayout {

	private ViewPager mViewPager;

	public PagerTab(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(HORIZONTAL);
	}

	/** 按adapter的标题生成tab，点击切换页面 */
	public void setViewPager(ViewPager viewPager) {
		mViewPager = viewPager;
		// Clears any tabs from an earlier binding before rebuilding them.
		removeAllViews();
		// The pager must already have an adapter. Its count and titles are read only once, here.
		PagerAdapter adapter = viewPager.getAdapter();
		for (int i = 0; i < adapter.getCount(); i++) {
			final int position = i;
			TextView tv = new TextView(getContext());
			tv.setText(adapter.getPageTitle(i));
			tv.setGravity(Gravity.CENTER);
			tv.setPadding(0, 20, 0, 20);
			tv.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					mViewPager.setCurrentItem(position);
					select(position);
				}
			});
			addView(tv, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
		}
		viewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				select(position);
			}
		});
		select(viewPager.getCurrentItem());
	}

	/** 高亮当前页的标题 */
	private void select(int position) {
		// Casts every child to TextView, which works because setViewPager adds only TextViews.
		for (int i = 0; i < getChildCount(); i++) {
			((TextView) getChildAt(i)).setTextColor(i == position ? 0xff2bb3a4 : Color.GRAY);
		}
	}
}
