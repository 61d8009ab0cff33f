/*
 * Auto-advancing image carousel. The caller passes dot views and a click listener, then sets image
 * URLs, titles with a title view, and a flat type/data list through the init methods before
 * calling startRoll. startRoll sets a RollAdapter on first use and posts a task that moves to the
 * next page after 3000 ms, wrapping to the first, and schedules itself again. Any page change
 * updates the title and highlights the matching dot. Leaving the window drops pending tasks.
 */
package com.pelvora.hzs.pager;

import android.content.Context;
import android.os.Handler;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.pelvora.hzs.R;

import java.util.List;

/**
 * 自动轮播的ViewPager(标题、小圆点、点击)
 */
public class RollViewPager extends ViewPager {

	private Context mContext;
	private List<View> dotViews;		// 小圆点
	private OnViewClickListener onViewClickListener;
	private List<String> titleList;		// 标题
	private TextView titleView;
	private List<String> imgUrlList;	// 图片地址
	/**
	 * Two entries per image: index position*2 holds the type and position*2+1 holds the data.
	 */
	private List<String> imgDataList;	// 详情的类型和data [type0,data0,type1,data1...]
	/**
	 * Shared by the page listener and the timer, so after a manual swipe the next tick continues
	 * from the swiped page.
	 */
	private int currentItem = 0;
	private Handler handler = new Handler();

	public interface OnViewClickListener {
		void viewClickListener(String data_type, String data);
	}

	public RollViewPager(Context context, List<View> dotViews, OnViewClickListener onViewClickListener) {
		super(context);
		mContext = context;
		this.dotViews = dotViews;
		this.onViewClickListener = onViewClickListener;
		setOnPageChangeListener(new SimpleOnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				currentItem = position;
				// initTitle must have run before the first page change reaches this line.
				titleView.setText(titleList.get(position));
				// 切换小圆点
				for (int i = 0; i < RollViewPager.this.dotViews.size(); i++) {
					RollViewPager.this.dotViews.get(i).setBackgroundResource(
							i == position ? R.drawable.dot_focus : R.drawable.dot_normal);
				}
			}
		});
	}

	public void initTitle(List<String> titleList, TextView titleView) {
		this.titleList = titleList;
		this.titleView = titleView;
		if (titleList.size() > 0) {
			titleView.setText(titleList.get(0));
		}
	}

	public void initImgUrl(List<String> imgUrlList) {
		this.imgUrlList = imgUrlList;
	}

	public void initImgData(List<String> imgDataList) {
		this.imgDataList = imgDataList;
	}

	/** 开始轮播 */
	public void startRoll() {
		if (getAdapter() == null) {
			setAdapter(new RollAdapter());
		}
		// Each call posts one more task. That task calls startRoll again, which keeps the cycle
		// going.
		handler.postDelayed(new RunnableTask(), 3000);
	}

	/** 轮播到下一页 */
	class RunnableTask implements Runnable {
		@Override
		public void run() {
			// With 3 images the index goes 0 to 1, 1 to 2, then 2 back to 0.
			currentItem = (currentItem + 1) % imgUrlList.size();
			setCurrentItem(currentItem);
			startRoll();
		}
	}

	@Override
	protected void onDetachedFromWindow() {
		// A null token removes every pending task, which stops the rolling once the view leaves
		// the window.
		handler.removeCallbacksAndMessages(null);
		super.onDetachedFromWindow();
	}

	class RollAdapter extends PagerAdapter {

		@Override
		public int getCount() {
			// The page count comes from imgUrlList, so initImgUrl must run before startRoll sets
			// this adapter.
			return imgUrlList.size();
		}

		@Override
		public boolean isViewFromObject(View arg0, Object arg1) {
			return arg0 == arg1;
		}

		@Override
		public Object instantiateItem(ViewGroup container, final int position) {
			ImageView imageView = new ImageView(mContext);
			imageView.setScaleType(ImageView.ScaleType.FIT_XY);
			ImageLoader.getInstance().displayImage(imgUrlList.get(position), imageView);
			// 点击跳转详情
			imageView.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					onViewClickListener.viewClickListener(imgDataList.get(position * 2),
							imgDataList.get(position * 2 + 1));
				}
			});
			container.addView(imageView);
			return imageView;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			container.removeView((View) object);
		}
	}
}
