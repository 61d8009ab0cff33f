/*
 * A fragment that hosts three tabbed pages. initView inflates the layout with the tab strip and
 * the pager. initData builds one page object per tab, wraps their root views in a ViewPageAdapter
 * that takes titles from the titles array, and then binds the tab strip to the pager.
 */
package com.pelvora.hzs.fragment;

import android.support.v4.view.ViewPager;
import android.view.View;

import com.pelvora.hzs.R;
import com.pelvora.hzs.adapter.ViewPageAdapter;
import com.pelvora.hzs.base.BaseFragment;
import com.pelvora.hzs.pager.HealthPage;
import com.pelvora.hzs.pager.PosturePage;
import com.pelvora.hzs.pager.SportPage;
import com.pelvora.hzs.ui.widget.PagerTab;

import java.util.ArrayList;

/**
 * 百科: 健康、正骨、运动三个页面
 */
public class BaiKeFragment extends BaseFragment {

	private PagerTab pagertab;
	private ViewPager vp_baike;
	/**
	 * The order must match the views added in initData, because getPageTitle indexes this array by
	 * page position.
	 */
	private String[] titles = { "健康", "正骨", "运动" };

	@Override
	public View initView() {
		view = View.inflate(mContext, R.layout.frag_baike, null);
		pagertab = (PagerTab) view.findViewById(R.id.pagertab);
		vp_baike = (ViewPager) view.findViewById(R.id.vp_baike);
		return view;
	}

	@Override
	public void initData() {
		ArrayList<View> views = new ArrayList<View>();
		views.add(new HealthPage(mContext).getRootView());
		views.add(new PosturePage(mContext).getRootView());
		views.add(new SportPage(mContext).getRootView());
		vp_baike.setAdapter(new ViewPageAdapter(views) {
			@Override
			public CharSequence getPageTitle(int position) {
				return titles[position];// tab标签栏里面显示的标题
			}
		});
		// Must come after setAdapter, because PagerTab reads the adapter's count and titles at the
		// moment it is bound.
		pagertab.setViewPager(vp_baike);
	}
}
