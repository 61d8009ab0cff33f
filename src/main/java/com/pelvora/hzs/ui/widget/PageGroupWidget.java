/*
 * Shows a list of RotatePicItem images as an auto-advancing, wrap-around carousel with a title bar
 * and focus dots. When there are n > 1 items, the ViewPager holds n + 2 pages: a copy of the last
 * item comes first and a copy of the first item comes last. When scrolling settles on either copy,
 * the pager jumps without animation to the matching real page. mHandler posts a FINISH message to
 * move one page forward; page selection and the idle scroll state reschedule it, while dragging,
 * flinging, detaching and new data cancel it. Image clicks hand the tapped item to the
 * PageGroupWidgetListener.
 */
package com.pelvora.hzs.ui.widget;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.Interpolator;
import android.widget.RelativeLayout;
import android.widget.Scroller;
import android.widget.TextView;

import com.pelvora.hzs.R;
import com.pelvora.hzs.adapter.ViewPageAdapter;
import com.pelvora.hzs.bean.BaseBean;
import com.pelvora.hzs.bean.RotatePicItem;
import com.pelvora.hzs.tools.ResolutionUtil;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

/**
 * 封装视图轮播类
 */
@SuppressLint({ "HandlerLeak", "ClickableViewAccessibility" })
public class PageGroupWidget extends RelativeLayout implements View.OnClickListener {

	private PageGroupWidgetListener pageGroupListener;

	// 焦点视图
	private FocusPointLayout focus_point;
	// 标题
	private TextView titleTv;
	// 自动播放的viewPager
	private ViewPager group_view_pager;
	// Pages shown by the pager, including the two wrap-around copies, so its size is n + 2 for n >
	// 1 items and n otherwise.
	private ArrayList<View> viewList;

	// The real items without copies; page positions are mapped back to indexes into this list.
	private List<RotatePicItem> mDataSource;

	// 广告整栏
	private RelativeLayout group_view_whole;

	private ViewPageAdapter pageAdapter;
	private GestureDetector mGesture;
	private float mLastMotionX;
	private float mLastMotionY;
	private ResolutionUtil resolution;
	// Target page of the last auto-advance, written only by mHandler.
	private int item;

	public PageGroupWidget(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}

	public PageGroupWidget(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public PageGroupWidget(Context context, PageGroupWidgetListener listener) {
		super(context);
		this.pageGroupListener = listener;
		init();

	}

	// The inflated layout is added as the only child before initView runs, because initView looks
	// up its views from it.
	private void init() {
		LayoutInflater inflater = (LayoutInflater) getContext()
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View v = inflater.inflate(R.layout.widget_page_group, null);
		addView(v);

		initView(v);
	}

	/**
	 * 初始化控件
	 * 
	 * @param v
	 */
	private void initView(View v) {

		resolution = new ResolutionUtil(getContext());
		group_view_pager = (ViewPager) v.findViewById(R.id.group_view_pager);
		focus_point = (FocusPointLayout) v.findViewById(R.id.focus_point);
		RelativeLayout.LayoutParams focusLps = (RelativeLayout.LayoutParams) focus_point
				.getLayoutParams();
		focusLps.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);

		group_view_whole = (RelativeLayout) v
				.findViewById(R.id.group_view_whole);
		group_view_whole.setBackgroundResource(R.color.home_banal_bg);

		RelativeLayout.LayoutParams whole_lps = (RelativeLayout.LayoutParams) group_view_whole
				.getLayoutParams();
		// The bar height comes from the resolution helper applied to 60, so it scales with the
		// screen, and the bar is pinned to the bottom of its parent.
		whole_lps.height = resolution
				.px2dp2pxHeight(60.0f);
		whole_lps.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);

		// The title view is created in code and placed inside the bottom bar, left-aligned and
		// vertically centered.
		titleTv = new TextView(getContext());
		titleTv.setTextSize(resolution
				.px2sp2px(30.0f));
		titleTv.setTextColor(Color.WHITE);

		RelativeLayout.LayoutParams titlelps = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.WRAP_CONTENT,
				RelativeLayout.LayoutParams.WRAP_CONTENT);
		titlelps.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
		titlelps.addRule(RelativeLayout.CENTER_VERTICAL);
		titlelps.leftMargin = resolution
				.px2dp2pxWidth(25.0f);
		titleTv.setLayoutParams(titlelps);

		group_view_whole.addView(titleTv);

		// The pager starts with an empty adapter that setSourceData fills later.
		pageAdapter = new ViewPageAdapter(new ArrayList<View>());
		group_view_pager.setAdapter(pageAdapter);

		mGesture = new GestureDetector(getContext(), mOnGesture);
		// 设置Scroller
		changeViewPageScroller();
		setListener();

	}

	@SuppressLint("ResourceAsColor")
	public void setSourceData(List<RotatePicItem> source) {
		// Null or empty input returns early, leaving the current pages and the running timer
		// untouched.
		if (source == null || source.size() < 1) {
			return;
		}
		// Pending auto-advance messages are cleared so the old schedule cannot move the new pages.
		mHandler.removeCallbacksAndMessages(null);
		this.mDataSource = source;
		viewList = new ArrayList<View>();
		focus_point.setSource(source.size());
		for (int i = 0; i < source.size(); i++) {
			RelativeLayout rootView = drawWidget(source, i);
			viewList.add(rootView);
		}
		// 如果图片数量大于1 则把第一张图片和最后一张图片添加到最后于最前面 方便用户循环滑动
		if (source != null && source.size() > 1) {
			// With items A, B, C, viewList becomes C, A, B, C, A, so swiping back from the first
			// real page or forward from the last lands on a copy.
			viewList.add(0, drawWidget(source, source.size() - 1));
			viewList.add(drawWidget(source, 0));
		}

		if (pageAdapter != null) {
			pageAdapter.clearAllData();
			pageAdapter.changeList(viewList);
			pageAdapter.notifyDataSetChanged();
		} else {
			pageAdapter = new ViewPageAdapter(viewList);
		}

		focus_point.setSource(source.size());
		// The first auto-advance is scheduled CHANGE_TIME ms after the pager is placed on the
		// first real item.
		group_view_pager.setCurrentItem(1); // 第0页是追加的最后一张，所以起始页设置为1，也就是第一张
		focus_point.setSelctPos(0);
		mHandler.sendEmptyMessageDelayed(FINISH, CHANGE_TIME);
	}

	// Wraps one item's ImageLoadView in a RelativeLayout page; the item is stored as the image's
	// tag so onClick can recover it.
	private RelativeLayout drawWidget(List<RotatePicItem> source, int i) {
		RelativeLayout rootView = new RelativeLayout(getContext());
		ImageLoadView imgLoad = new ImageLoadView(getContext());
		imgLoad.setImageUrl(source.get(i).getImage());
		imgLoad.setTag(source.get(i));
		imgLoad.setOnClickListener(this);
		rootView.addView(imgLoad);

		// The params are read after addView because that call gives the child default
		// RelativeLayout params, which are then widened to fill the page.
		RelativeLayout.LayoutParams setImgLoadLps = (RelativeLayout.LayoutParams) imgLoad
				.getLayoutParams();
		setImgLoadLps.width = LayoutParams.MATCH_PARENT;
		setImgLoadLps.height = LayoutParams.MATCH_PARENT;
		return rootView;
	}

	/**
	 * 滚动屏切换监听
	 */
	private void setListener() {
		group_view_pager
				.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
					@Override
					public void onPageSelected(int position) {

						// Maps a pager position to a real item index; with three items (five
						// pages), position 0 gives 2, positions 1 to 3 give 0 to 2, and position 4
						// gives 0.
						int pos = 0;
						if(position > 0 && position < viewList.size() - 1){
							pos = position - 1;
						}else if(position == 0){
							pos = mDataSource.size() - 1;
						}else if(position == viewList.size() - 1){
							pos = 0;
						}
						titleTv.setText(mDataSource.get(pos).getTitle());
						
						focus_point.setSelctPos(pos);
						// Queues the next auto-advance for every selected page, whether the timer
						// or the user reached it.
						mHandler.sendEmptyMessageDelayed(FINISH, CHANGE_TIME);
					}

					@Override
					public void onPageScrolled(int arg0, float arg1, int arg2) {

					}

					@Override
					public void onPageScrollStateChanged(int arg0) {
						if (arg0 == ViewPager.SCROLL_STATE_IDLE) { // 当滚动停止
							int currentIndex = group_view_pager
									.getCurrentItem();
							// Settling on the leading copy jumps to viewList.size() - 2, the real
							// last item (page 3 of 5 for three items), and settling on the
							// trailing copy jumps to page 1; passing false makes the jump instant
							// so no movement is seen.
							if (currentIndex == 0) {
								group_view_pager.setCurrentItem(
										viewList.size() - 2, false);
								focus_point.setSelctPos(mDataSource.size() - 1);
							} else if (currentIndex == viewList.size() - 1) {
								group_view_pager.setCurrentItem(1, false);
								focus_point.setSelctPos(0);
							}
							// Removing first leaves a single pending FINISH before the new one is
							// queued.
							mHandler.removeMessages(FINISH);// 拖动后停回原页时也继续轮播
							mHandler.sendEmptyMessageDelayed(FINISH, CHANGE_TIME);
						}
						switch (arg0) {
						case ViewPager.SCROLL_STATE_DRAGGING:// 手势滑动
							// Auto-advance stops while the user drags and resumes once scrolling
							// goes idle.
							mHandler.removeMessages(FINISH);
							break;
						}
					}
				});
	}

	// A Scroller that ignores the duration it is asked for and runs every scroll for mDuration ms
	// (400 by default), so page changes take the same time whatever the distance.
	class FixedSpeedScroller extends Scroller {

		private int mDuration = 400;

		

		public FixedSpeedScroller(Context context) {
			super(context);
		}

		public FixedSpeedScroller(Context context, Interpolator interpolator) {
			super(context, interpolator);
		}

		@Override
		public void startScroll(int startX, int startY, int dx, int dy,
				int duration) {
			// Ignore received duration, use fixed one instead
			super.startScroll(startX, startY, dx, dy, mDuration);
		}

		@Override
		public void startScroll(int startX, int startY, int dx, int dy) {
			// Ignore received duration, use fixed one instead
			super.startScroll(startX, startY, dx, dy, mDuration);
		}

		public void setmDuration(int time) {
			mDuration = time;
		}

		public int getmDuration() {
			return mDuration;
		}
	}

	@Override
	public void onClick(View v) {

		// The tag was set in drawWidget, so it is the RotatePicItem of the tapped page.
		RotatePicItem item = (RotatePicItem) v.getTag();
		if (pageGroupListener != null) {
			pageGroupListener.onImageClick(item);
		}

	}

	/**
	 * 切换界面监听
	 */
	private Handler mHandler = new Handler() {

		// On FINISH, moves one page forward with animation; from the last real page this lands on
		// the trailing copy, and the idle handler then jumps to page 1.
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case FINISH:
				int pagePos = group_view_pager.getCurrentItem();
				item = pagePos + 1;
				mHandler.removeMessages(FINISH);
				group_view_pager.setCurrentItem(item);// 切换当前显示的图片
				break;
			}
		}

	};

	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		// Auto-advance resumes only if data has been set.
		if (mDataSource != null) {
			mHandler.sendEmptyMessageDelayed(FINISH, CHANGE_TIME);// 回到窗口时继续轮播
		}
	}

	@Override
	protected void onDetachedFromWindow() {
		// Clears every pending message so the handler stops advancing a detached view.
		mHandler.removeCallbacksAndMessages(null);// 离开窗口时停止轮播
		super.onDetachedFromWindow();
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		return mGesture.onTouchEvent(event);
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		final float moveX = ev.getX();
		final float moveY = ev.getY();

		switch (ev.getAction()) {
		// On down, the parent is told not to intercept, so a horizontal swipe reaches the pager.
		case MotionEvent.ACTION_DOWN:
			getParent().requestDisallowInterceptTouchEvent(true);
			this.mLastMotionX = moveX;
			this.mLastMotionY = moveY;
			break;
		case MotionEvent.ACTION_MOVE:
			final float xDif = Math.abs(moveX - this.mLastMotionX);
			final float yDif = Math.abs(moveY - this.mLastMotionY);
			// If the finger has moved more vertically than horizontally since down, the parent may
			// intercept so a vertical scroll in the container still works; otherwise the pager
			// keeps the gesture.
			if (xDif < yDif) {
				getParent().requestDisallowInterceptTouchEvent(false);
			} else {
				getParent().requestDisallowInterceptTouchEvent(true);
			}
			break;
		case MotionEvent.ACTION_CANCEL:
		case MotionEvent.ACTION_UP:
			// Interception is handed back to the parent when the gesture ends.
			getParent().requestDisallowInterceptTouchEvent(false);
			break;
		}
		return super.dispatchTouchEvent(ev);
	}

	// A fling of more than HORIZONTALMINDISTANCE px to the left (start x minus end x) moves one
	// page forward, one to the right moves one page back, and either cancels the pending
	// auto-advance. Because the velocity threshold is 0, any nonzero horizontal speed passes.
	private GestureDetector.OnGestureListener mOnGesture = new GestureDetector.SimpleOnGestureListener() {
		@Override
		public boolean onFling(MotionEvent e1, MotionEvent e2,
				float velocityX, float velocityY) {
			// 水平滑动距离超过阈值时，视为手势左右滚动
			if ((e1.getX() - e2.getX() > HORIZONTALMINDISTANCE)
					&& Math.abs(velocityX) > VERTICALMINVELOCITY) {
				group_view_pager.setCurrentItem(group_view_pager
						.getCurrentItem() + 1);
				mHandler.removeMessages(FINISH);

			} else if ((e2.getX() - e1.getX() > HORIZONTALMINDISTANCE)
					&& Math.abs(velocityX) > VERTICALMINVELOCITY) {
				group_view_pager.setCurrentItem(group_view_pager
						.getCurrentItem() - 1);
				mHandler.removeMessages(FINISH);
			}
			return true;
		}
	};

	private static final int VERTICALMINVELOCITY = 0;
	private static final int HORIZONTALMINDISTANCE = 20;
	// FINISH is the message code mHandler acts on; CHANGE_TIME is the auto-advance delay in ms.
	private static final int FINISH = 99;
	private static final int CHANGE_TIME = 5000;

	/**
	 * 外部回调接口
	 */
	public interface PageGroupWidgetListener {

		/**
		 * Receives the RotatePicItem of the tapped image.
		 */
		void onImageClick(BaseBean t);
	}

	/**
	 * 改变界面切换的速度
	 */
	private void changeViewPageScroller() {
		// Replaces the ViewPager's private mScroller field by reflection with a
		// FixedSpeedScroller; if the field cannot be found or set, the stack trace is printed and
		// the pager keeps its own scroller.
		Field mField;
		try {
			mField = ViewPager.class.getDeclaredField("mScroller");
			mField.setAccessible(true);
			FixedSpeedScroller mScroller = new FixedSpeedScroller(getContext(),
					new AccelerateDecelerateInterpolator());
			mField.set(group_view_pager, mScroller);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
