/*
 * A pager adapter over a caller-owned list of prebuilt views. Each page is the view itself: it is
 * added to the container when shown and removed when destroyed.
 */
package com.pelvora.hzs.adapter;

import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;

/**
 * 以View为页面的ViewPager适配器
 */
public class ViewPageAdapter extends PagerAdapter {
	private ArrayList<View> list;

	public ViewPageAdapter(ArrayList<View> list) {
		this.list = list;
	}

	public void clearAllData() {
		// Clears the shared list in place, which also empties the caller's list. The pager only
		// notices after notifyDataSetChanged.
		list.clear();
	}

	public void changeList(ArrayList<View> list) {
		this.list = list;
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		return view == object;
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		View view = list.get(position);
		container.addView(view);
		return view;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		container.removeView((View) object);
	}

	@Override
	public int getItemPosition(Object object) {
		// POSITION_NONE makes the pager drop and rebuild every page on notifyDataSetChanged, so
		// calling changeList and then notifying shows the new views.
		return POSITION_NONE;
	}
}
