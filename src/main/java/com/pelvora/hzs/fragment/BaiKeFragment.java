package com.pelvora.hzs.fragment;

import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;

import com.pelvora.hzs.R;
import com.pelvora.hzs.base.BaseFragment;
import com.pelvora.hzs.pager.BasePager;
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
	private ArrayList<BasePager> pages = null;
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
		pages = new ArrayList<BasePager>();
		pages.add(new HealthPage(mContext));
		pages.add(new PosturePage(mContext));
		pages.add(new SportPage(mContext));

		vp_baike.setAdapter(new BaiKePagerAdapter());
		pagertab.setViewPager(vp_baike);
	}

	class BaiKePagerAdapter extends PagerAdapter {

		@Override
		public int getCount() {
			return titles.length;
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			View view = pages.get(position).getRootView();
			container.addView(view);// 把对应的条目的布局添加到viewpager里面
			return view;
		}

		@Override
		public boolean isViewFromObject(View arg0, Object arg1) {
			return arg0 == arg1;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			container.removeView((View) object);
		}

		@Override
		public CharSequence getPageTitle(int position) {
			return titles[position];// tab标签栏里面显示的标题
		}
	}
}
