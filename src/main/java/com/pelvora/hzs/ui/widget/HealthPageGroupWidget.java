/*
 * Shows a list of RotatePicItem images as a carousel that advances itself and wraps endlessly.
 * setSourceData builds one page per item, and for two or more items adds a copy of the last item
 * in front and a copy of the first item at the end. The page-change listener maps pager positions
 * back to item indexes for the FocusPointLayout dots, jumps from a copy to its real page once
 * scrolling stops, and re-arms a 5-second Handler timer. Each timer tick advances the ViewPager by
 * one page, and dragging or flinging cancels it. Touch dispatch keeps the parent from taking
 * horizontal drags, and taps on an image are passed to the listener given to the constructor.
 */
package com.pelvora.hzs.ui.widget;

import android.annotation.SuppressLint;
import android.content.Context;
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

import com.pelvora.hzs.R;
import com.pelvora.hzs.adapter.ViewPageAdapter;
import com.pelvora.hzs.bean.RotatePicItem;
import com.pelvora.hzs.tools.ResolutionUtil;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

/**
 * 首页轮播显示
 * 
 */
@SuppressLint({ "HandlerLeak", "ClickableViewAccessibility" })
public class HealthPageGroupWidget extends RelativeLayout implements View.OnClickListener {

	// viewPager
	private ViewPager group_view_pager;

	// 焦点
	private FocusPointLayout focus_point;

	// 添加显示布局
	private RelativeLayout group_view_whole;

	private ViewPageAdapter pageAdapter;
	private ResolutionUtil resolution;

	// Minimum horizontal travel in pixels, from the start of a gesture to its end, for onFling to
	// count it as a swipe.
	private static final int HORIZONTALMINDISTANCE = 20;

	// With 0 as the limit, any non-zero horizontal fling velocity is enough.
	private static final int VERTICALMINVELOCITY = 0;

	// Message code for the auto-advance tick handled by mHandler.
	private static final int FINISH = 99;

	// Delay in milliseconds between automatic page turns.
	private static final int CHANGE_TIME = 5000;

	// Set only by the constructor that takes a listener. With the XML constructors it stays null,
	// and onClick then does nothing.
	private PageGroupWidget.PageGroupWidgetListener pageGroupListener;

	// Pager pages in order. For n items with n at least 2 the order is [copy of last, item 0 ..
	// item n-1, copy of first], so size is n+2.
	private ArrayList<View> viewList;

	// Scratch holder for the page the timer moves to next.
	private int item;

	// 数据源
	private List<RotatePicItem> mDataSource;

	@SuppressWarnings("deprecation")
	@SuppressLint("ResourceAsColor")
	public void setSourceData(List<RotatePicItem> list) {
		// A null or empty list changes nothing: the old pages stay and no timer is started.
		if (list == null || list.size() < 1) {
			return;
		}

		// Pending ticks from the previous data are dropped, so only one timer runs after the reset
		// below.
		mHandler.removeCallbacksAndMessages(null);
		this.mDataSource = list;
		viewList = new ArrayList<View>();

		focus_point.setSource(list.size());

		// 添加其余几张图片
		for (int i = 0; i < list.size(); i++) {

			RelativeLayout rootView = drawWidget(list, i);

			viewList.add(rootView);
		}

		// Example with 3 items a, b, c: the pages become [c, a, b, c, a]. The duplicates at each
		// end let the pager keep scrolling forward or backward until the listener swaps in the
		// real page.
		if (list != null && list.size() > 1) {

			viewList.add(0, drawWidget(list, list.size() - 1));

			viewList.add(drawWidget(list, 0));
		}

		// 初始化适配器
		if (pageAdapter != null) {
			// The adapter built in initView is already attached to the pager, so its list is
			// swapped in place instead of a new adapter being set.
			pageAdapter.clearAllData();
			pageAdapter.changeList(viewList);
			pageAdapter.notifyDataSetChanged();
		} else {
			pageAdapter = new ViewPageAdapter(viewList);
		}

		focus_point.setSource(list.size());
		// Position 1 is the first real item when copies exist. With a single item there is no page
		// 1, and the pager keeps its one page.
		group_view_pager.setCurrentItem(1);
		focus_point.setSelctPos(0);

		// 重新开始轮播
		mHandler.sendEmptyMessageDelayed(FINISH, CHANGE_TIME);
	}

	// Builds one page for item i. The image is tagged with its RotatePicItem so onClick can find
	// the item again, and this widget is its click listener.
	private RelativeLayout drawWidget(List<RotatePicItem> list, int i) {
		RelativeLayout rootView = new RelativeLayout(getContext());
		ImageLoadView imgLoad = new ImageLoadView(getContext());
		imgLoad.setImageUrl(list.get(i).getImage());
		imgLoad.setTag(list.get(i));
		imgLoad.setOnClickListener(this);
		rootView.addView(imgLoad);
		// addView without params gives the image RelativeLayout default params, so the cast holds.
		// Stretching them afterwards makes the image fill the page on the next layout.
		LayoutParams imgLoadParam = (LayoutParams) imgLoad.getLayoutParams();
		imgLoadParam.width = LayoutParams.MATCH_PARENT;
		imgLoadParam.height = LayoutParams.MATCH_PARENT;
		return rootView;
	}

	public HealthPageGroupWidget(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}

	public HealthPageGroupWidget(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	// The only constructor that receives a click listener, for creation from code.
	public HealthPageGroupWidget(Context context, PageGroupWidget.PageGroupWidgetListener pageGroupWidgetListener) {
		super(context);
		this.pageGroupListener = pageGroupWidgetListener;
		init();
	}

	// Inflates the shared widget_page_group layout and wires its parts. Every constructor runs
	// this, so the views exist before setSourceData is called.
	private void init() {
		View view = ((LayoutInflater) (getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE)))
				.inflate(R.layout.widget_page_group, null);
		addView(view);
		initView(view);
	}

	private void initView(View view) {
		resolution = new ResolutionUtil(getContext());
		group_view_pager = (ViewPager) view.findViewById(R.id.group_view_pager);
		focus_point = (FocusPointLayout) view.findViewById(R.id.focus_point);
		// Centres the dot row inside the bottom bar.
		LayoutParams focus_pointParams = (LayoutParams) focus_point.getLayoutParams();
		focus_pointParams.addRule(RelativeLayout.CENTER_IN_PARENT);

		group_view_whole = (RelativeLayout) view.findViewById(R.id.group_view_whole);
		LayoutParams group_view_wholeParams = (LayoutParams) group_view_whole.getLayoutParams();
		// The bottom bar holding the dots gets a height from ResolutionUtil.px2dp2pxHeight(40) and
		// is pinned to the bottom edge.
		group_view_wholeParams.height = resolution.px2dp2pxHeight(40);
		group_view_wholeParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);

		// An empty adapter is attached at once, so the pager is valid before any data arrives and
		// later data only refills it.
		pageAdapter = new ViewPageAdapter(new ArrayList<View>());
		group_view_pager.setAdapter(pageAdapter);

		// 手势
		mGesture = new GestureDetector(getContext(), mOnGesture);

		// Swaps in the fixed-duration scroller before the listeners are set, so every page change,
		// including timer ticks, animates in 400 ms.
		changeViewPageScroller();

		setListener();
	}

	private void setListener() {
		group_view_pager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

			@Override
			public void onPageSelected(int arg0) {
				// 设置焦点
				int pos = 0;
				// Maps a pager position to an item index. Example with 3 items (5 pages):
				// positions 1..3 give 0..2, position 0 (the copy of c) gives 2, and position 4
				// (the copy of a) gives 0.
				if (arg0 > 0 && arg0 < viewList.size() - 1) {
					pos = arg0 - 1;
				} else if (arg0 == 0) {
					// Page 0 shows the copy of the last item, so the last dot is highlighted.
					pos = mDataSource.size() - 1;
				} else if (arg0 == viewList.size() - 1) {
					pos = 0;
				}
				focus_point.setSelctPos(pos);
				// 重新开始轮播
				mHandler.sendEmptyMessageDelayed(FINISH, CHANGE_TIME);
			}

			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {

			}

			@Override
			public void onPageScrollStateChanged(int arg0) {
				if (arg0 == ViewPager.SCROLL_STATE_IDLE) {

					// Once scrolling has stopped on a copy, the pager jumps without animation to
					// the matching real page. Example with 5 pages: position 0 jumps to 3 and
					// position 4 jumps to 1, which keeps the user away from the ends.
					int currentIndex = group_view_pager.getCurrentItem();
					if (currentIndex == 0) {
						group_view_pager.setCurrentItem(viewList.size() - 2, false);
						focus_point.setSelctPos(mDataSource.size() - 1);
					} else if (currentIndex == (viewList.size() - 1)) {
						group_view_pager.setCurrentItem(1, false);
						focus_point.setSelctPos(0);
					}
					mHandler.removeMessages(FINISH);// 拖动后停回原页时也继续轮播
					mHandler.sendEmptyMessageDelayed(FINISH, CHANGE_TIME);
				}

				switch (arg0) {
				case ViewPager.SCROLL_STATE_DRAGGING:
					// While the user drags, the pending tick is removed so the page does not move
					// under the finger. The idle branch above starts the timer again.
					if (mHandler.hasMessages(FINISH)) {
						mHandler.removeMessages(FINISH);
					}
					break;

				default:
					break;
				}
			}
		});
	}

	@Override
	public void onClick(View v) {
		// The tag set in drawWidget supplies the tapped item.
		RotatePicItem item = (RotatePicItem) v.getTag();
		if (pageGroupListener != null) {
			pageGroupListener.onImageClick(item);
		}
	}

	// Runs on the thread that created the widget, which is the UI thread when it is built from
	// layout or an activity. Each tick asks for the next page with animation, and the resulting
	// onPageSelected posts the following tick.
	private Handler mHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case FINISH:
				item = group_view_pager.getCurrentItem();
				// Moving past the last page lands on the end copy, and the idle handler then wraps
				// to page 1.
				item++;

				// Ticks already queued are removed before the page turns, so they do not add up
				// into several quick jumps.
				mHandler.removeMessages(FINISH);
				group_view_pager.setCurrentItem(item);
				break;

			default:
				break;
			}
		}
	};

	private GestureDetector mGesture;

	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		// The timer is restarted only if data has been set. Without pages, advancing would do
		// nothing.
		if (mDataSource != null) {
			mHandler.sendEmptyMessageDelayed(FINISH, CHANGE_TIME);// 回到窗口时继续轮播
		}
	}

	@Override
	protected void onDetachedFromWindow() {
		// Removes every queued tick, so a detached widget does not keep turning pages.
		mHandler.removeCallbacksAndMessages(null);// 离开窗口时停止轮播
		super.onDetachedFromWindow();
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Touches that reach this layout itself go to the gesture detector, which turns flings
		// into page changes.
		return mGesture.onTouchEvent(event);
	}

	private GestureDetector.OnGestureListener mOnGesture = new GestureDetector.SimpleOnGestureListener() {

		@Override
		public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {

			// A leftward fling of more than 20 px goes to the next page and a rightward one to the
			// previous page. The pending tick is removed, and the next onPageSelected starts the
			// timer again.
			if (e1.getX() - e2.getX() > HORIZONTALMINDISTANCE && Math.abs(velocityX) > VERTICALMINVELOCITY) {
				// 向左滑动
				group_view_pager.setCurrentItem(group_view_pager.getCurrentItem() + 1);
				mHandler.removeMessages(FINISH);
			} else if (e2.getX() - e1.getX() > HORIZONTALMINDISTANCE && Math.abs(velocityX) > VERTICALMINVELOCITY) {
				// 向右滑动
				group_view_pager.setCurrentItem(group_view_pager.getCurrentItem() - 1);
				mHandler.removeMessages(FINISH);
			}
			// Returning true consumes every fling, even one too short to change the page.
			return true;
		}
	};

	private float mLastMotionX;
	private float mLastMotionY;

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		float x = ev.getX();
		float y = ev.getY();

		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN: {
			// 按下时，请求父控件不要拦截
			getParent().requestDisallowInterceptTouchEvent(true);
			// The press point is kept so that later moves can be measured from it.
			mLastMotionX = x;
			mLastMotionY = y;
			break;
		}
		case MotionEvent.ACTION_MOVE:
			// Direction is judged from the total distance moved since the press. When vertical
			// travel is larger, the parent may take the gesture, for example to scroll vertically.
			// Otherwise the horizontal swipe stays with the pager.
			if (Math.abs(x - mLastMotionX) < Math.abs(y - mLastMotionY)) {
				getParent().requestDisallowInterceptTouchEvent(false);
			} else {
				getParent().requestDisallowInterceptTouchEvent(true);
			}
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			// When the gesture ends, the parent may intercept again.
			getParent().requestDisallowInterceptTouchEvent(false);
			break;
		default:
			break;
		}
		return super.dispatchTouchEvent(ev);
	}

	/* 设置viewpager手动滑动的变量，改变ViewPager的滑动效果 */
	private void changeViewPageScroller() {
		try {
			// ViewPager keeps its Scroller in a private field, so it is replaced by reflection. If
			// that fails, the exception is only printed and the pager keeps its default animation
			// speed.
			Field mField = ViewPager.class.getDeclaredField("mScroller");
			mField.setAccessible(true);

			FixedSpeedScroller mScroller = new FixedSpeedScroller(getContext(),
					new AccelerateDecelerateInterpolator());
			mField.set(group_view_pager, mScroller);

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	// A Scroller that ignores the duration it is asked for and always animates for mDuration
	// milliseconds (400 by default).
	class FixedSpeedScroller extends Scroller {

		private int mDuration = 400;

		public FixedSpeedScroller(Context context) {
			super(context);
		}

		public FixedSpeedScroller(Context context, Interpolator interpolator) {
			super(context, interpolator);
		}

		@Override
		public void startScroll(int startX, int startY, int dx, int dy, int duration) {
			// The duration passed in by the caller is replaced with mDuration, so swipes, flings
			// and timer ticks all take the same time.
			super.startScroll(startX, startY, dx, dy, mDuration);
		}

		@Override
		public void startScroll(int startX, int startY, int dx, int dy) {
			super.startScroll(startX, startY, dx, dy, mDuration);
		}

		public void setmDuration(int time) {
			mDuration = time;
		}

		public int getmDuration() {
			return mDuration;
		}
	}
}
