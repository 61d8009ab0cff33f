/*
 * UI tests of the BaiKe tab of the main screen against the API test server. They cover the tab
 * titles, the banner with its focus dots and 5 s auto-advance, paged article lists driven by
 * pull-to-refresh gestures, the article and web detail pages, and failed list requests. Each test
 * gets its own MainActivity, which openPage creates lazily and keeps in the two fields. Helpers
 * find the page or banner image currently shown, count articles without header and footer rows,
 * and synthesize drag gestures.
 */
package com.pelvora.hzs.baike;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.ContextWrapper;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.text.Spanned;
import android.text.style.ImageSpan;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.pelvora.hzs.AppTestCase;
import com.pelvora.hzs.R;
import com.pelvora.hzs.activity.BaiKeDetailActivity;
import com.pelvora.hzs.activity.BaiKeWebDetailActivity;
import com.pelvora.hzs.activity.MainActivity;
import com.pelvora.hzs.ui.widget.FocusPointLayout;
import com.pelvora.hzs.ui.widget.PagerTab;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.concurrent.Callable;

import apiserver.ApiServer;

/** 百科：三个标签页、轮播图、文章列表（下拉刷新、上拉加载）、文章详情与网页详情 */
public class BaiKeTest extends AppTestCase {

	/**
	 * Set by the first openPage call; JUnit creates a new instance for each test method, so every
	 * test starts with null and gets its own screen.
	 */
	private ActivityController<MainActivity> mainController;
	private MainActivity main;

	@Test
	public void tabTitlesSwitchPages() throws Exception {
		ListView health = openPage(0);
		PagerTab tab = (PagerTab) main.findViewById(R.id.pagertab);
		assertEquals("健康", ((TextView) tab.getChildAt(0)).getText().toString());
		assertEquals("正骨", ((TextView) tab.getChildAt(1)).getText().toString());
		assertEquals("运动", ((TextView) tab.getChildAt(2)).getText().toString());
		assertEquals("久坐的危害", title(health, 0));
		// Each page has its own list, and each list starts with its own first title.
		assertEquals("头部前倾的矫正", title(openPage(1), 0));
		assertEquals("五分钟肩颈操", title(openPage(2), 0));
		assertEquals(2, ((ViewPager) main.findViewById(R.id.vp_baike)).getCurrentItem());
	}

	@Test
	public void eachPageLoadsBannerAndFirstArticles() throws Exception {
		ViewPager banner = null;
		FocusPointLayout dots = null;
		for (int i = 0; i < 3; i++) {
			ListView list = openPage(i);
			assertEquals(3, articles(list));
			// The first article's adapter position equals the header count; subtracting the first
			// visible position turns it into a child index.
			final View row = list.getChildAt(list.getHeaderViewsCount() - list.getFirstVisiblePosition());
			assertTrue(((TextView) row.findViewById(R.id.tv_title)).getText().length() > 0);
			assertTrue(((TextView) row.findViewById(R.id.tv_content)).getText().length() > 0);
			banner = (ViewPager) list.findViewById(R.id.group_view_pager);
			final ViewPager pics = banner;
			// Images load asynchronously, so the test waits for both the row photo and the
			// displayed banner picture.
			waitFor(new Callable<Boolean>() {
				@Override
				public Boolean call() {
					return ((ImageView) row.findViewById(R.id.iv_photo)).getDrawable() != null
							&& shownBanner(pics).getDrawable() != null;
				}
			});
			dots = (FocusPointLayout) list.findViewById(R.id.focus_point);
			assertEquals(2, dots.getChildCount());
			// Two banner pictures give two dots, and the focused dot is white.
			assertEquals(0xffffffff, ((ColorDrawable) dots.getChildAt(0).getBackground()).getColor());
		}
		// 5秒后自动翻到下一张，焦点随之移动
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
		assertEquals(2, banner.getCurrentItem());
		assertEquals(0xffffffff, ((ColorDrawable) dots.getChildAt(1).getBackground()).getColor());
		assertEquals(0xff888888, ((ColorDrawable) dots.getChildAt(0).getBackground()).getColor());
	}

	@Test
	public void pullUpAppendsUntilLastPagePullDownReloadsTapOpensArticle() throws Exception {
		final ListView list = openPage(0);
		final PullToRefreshListView ptr = ptr(list);
		// Pulling up loads page 2, adding one article after the first three.
		pull(ptr, list, true);
		assertEquals(4, articles(list));
		assertEquals("办公桌椅怎么调", title(list, 3));
		// 已到最后一页(pageCount 2)还上拉：提示没有更多数据
		pull(ptr, list, true);
		waitToast("没有更多数据");
		assertEquals(4, articles(list));
		// Pulling down reloads page 1 and replaces the list, so it drops back to 3 articles.
		pull(ptr, list, false);
		assertEquals(3, articles(list));
		// 刷新后上拉重新加载第二页
		pull(ptr, list, true);
		assertEquals(4, articles(list));

		// 列表有两个头部(刷新头、轮播图)：点第一篇文章打开的就是它
		list.setSelection(0);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
		View first = list.getChildAt(list.getHeaderViewsCount() - list.getFirstVisiblePosition());
		// getPositionForView includes the two header rows, so the click must still resolve to
		// article id 1.
		list.performItemClick(first, list.getPositionForView(first), 0);
		Intent intent = waitStarted(main);
		assertEquals(BaiKeDetailActivity.class.getName(), intent.getComponent().getClassName());
		assertEquals("1", intent.getStringExtra("id"));
	}

	@Test
	public void bannerTapOpensArticleOrWebPage() throws Exception {
		ListView list = openPage(0);
		final ViewPager banner = (ViewPager) list.findViewById(R.id.group_view_pager);
		// 第一张 data_type 2：打开百科文章
		shownBanner(banner).performClick();
		Intent intent = waitStarted(main);
		assertEquals(BaiKeDetailActivity.class.getName(), intent.getComponent().getClassName());
		assertEquals("1", intent.getStringExtra("id"));
		// 第二张 data_type 1：打开网页
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
		shownBanner(banner).performClick();
		intent = waitStarted(main);
		assertEquals(BaiKeWebDetailActivity.class.getName(), intent.getComponent().getClassName());
		// The server's base address comes from the system property hzs.api, and the expected page
		// URL is built from it.
		String url = System.getProperty("hzs.api") + "/page/office.html";
		assertEquals(url, intent.getStringExtra("url"));
		BaiKeWebDetailActivity web = open(BaiKeWebDetailActivity.class, intent);
		assertEquals(url, shadowOf((WebView) web.findViewById(R.id.news_detail_wv)).getLastLoadedUrl());
	}

	@Test
	public void articleShowsTextAndFetchedImagesBackCloses() throws Exception {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), BaiKeDetailActivity.class).putExtra("id", "1");
		BaiKeDetailActivity article = open(BaiKeDetailActivity.class, intent);
		// The latest dialog right after opening is the page's loading dialog.
		Dialog loading = ShadowDialog.getLatestDialog();
		loading.onBackPressed(); // 不想等，按返回键关掉等待框
		assertFalse(loading.isShowing());
		final TextView content = (TextView) article.findViewById(R.id.article_content);
		// The article text arrives asynchronously, so the test waits until it appears.
		waitFor(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return content.getText().length() > 0;
			}
		});
		assertEquals("久坐的危害", ((TextView) article.findViewById(R.id.article_title)).getText().toString());
		assertEquals("好姿势健康", ((TextView) article.findViewById(R.id.article_source)).getText().toString());
		assertEquals("2016-05-03 09:00:00", ((TextView) article.findViewById(R.id.article_time)).getText().toString());
		assertTrue(content.getText().toString().contains("建议每坐 45 分钟起身活动 5 分钟。"));
		Spanned text = (Spanned) content.getText();
		ImageSpan[] images = text.getSpans(0, text.length(), ImageSpan.class);
		// The one image in the article becomes one ImageSpan; its source is the server URL and its
		// drawable holds the fetched bitmap.
		assertEquals(1, images.length);
		assertEquals(System.getProperty("hzs.api") + "/files/wiki1.jpg", images[0].getSource());
		assertNotNull(((BitmapDrawable) images[0].getDrawable()).getBitmap());
		article.findViewById(R.id.llBack).performClick();
		assertTrue(article.isFinishing());
		// 再打开一篇：等待框是新页面的，不是已关掉的那个
		BaiKeDetailActivity next = open(BaiKeDetailActivity.class, intent.putExtra("id", "2"));
		Dialog again = ShadowDialog.getLatestDialog();
		// The new page must show its own dialog, created with itself as context.
		assertNotSame(loading, again);
		assertSame(next, ((ContextWrapper) again.getContext()).getBaseContext());
	}

	@Test
	public void bannerStopsWhenScreenCloses() throws Exception {
		ViewPager banner = (ViewPager) openPage(0).findViewById(R.id.group_view_pager);
		int shown = banner.getCurrentItem();
		// Destroying the main page must stop the banner timer; 6 s of looper time exceeds the 5 s
		// interval, so a timer still running would have moved the pager.
		mainController.pause().stop().destroy();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(6));
		assertEquals(shown, banner.getCurrentItem());
	}

	@Test
	public void failedListRequestsToastHideLoadingAndEndRefreshing() throws Exception {
		// Opening the tab also requests the second page's list, and that request fails here.
		ApiServer.failNext("/v2/wiki?type=2"); // 打开百科时正骨列表请求失败
		ListView list = openPage(0);
		final Dialog first = ShadowDialog.getLatestDialog();
		waitFor(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				// Once the failed request returns, the dialog is either absent or closed.
				return first == null || !first.isShowing();
			}
		});
		// 服务器对下一次健康列表请求答复500：提示，刷新结束
		ApiServer.failNext("/v2/wiki?type=1");
		// A failed refresh shows a toast and ends the refresh gesture, and the three articles
		// loaded earlier stay.
		pull(ptr(list), list, false);
		waitToast("请求健康列表数据失败");
		// 刷新时弹出了新的等待框，失败后它已关闭
		Dialog loading = ShadowDialog.getLatestDialog();
		// The refresh showed a dialog different from the first one and closed it after the
		// failure.
		assertNotSame(first, loading);
		assertFalse(loading.isShowing());
		assertEquals(3, articles(list));
		// A failed load-more for page 2 also leaves the list at 3 articles.
		ApiServer.failNext("/v2/wiki?type=1&page=2");
		pull(ptr(list), list, true);
		waitToast("加载更多失败了");
		assertEquals(3, articles(list));

		// 正骨第一页没加载成功时上拉：没有更多数据；下拉重新加载
		((PagerTab) main.findViewById(R.id.pagertab)).getChildAt(1).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		list = (ListView) shownPage((ViewPager) main.findViewById(R.id.vp_baike)).findViewById(android.R.id.list);
		// This page's first load failed, so its list is empty.
		assertEquals(0, articles(list));
		pull(ptr(list), list, true);
		waitToast("没有更多数据");
		pull(ptr(list), list, false);
		assertEquals(3, articles(list));
		// 正骨、运动：下拉、上拉失败后刷新同样结束
		for (int i = 1; i < 3; i++) {
			list = openPage(i);
			for (String uri : new String[] { "/v2/wiki?type=" + (i + 1), "/v2/wiki?type=" + (i + 1) + "&page=2" }) {
				ApiServer.failNext(uri);
				// Reset so that waitToast waits for a new toast; the previous toast has the same
				// text and would pass at once.
				ShadowToast.reset();
				pull(ptr(list), list, uri.contains("page"));
				// The assertions expect the same failure text on these pages as on the first page.
				waitToast("请求健康列表数据失败");
			}
			assertEquals(3, articles(list));
		}
	}

	private static PullToRefreshListView ptr(ListView list) {
		// The ListView sits two levels inside the PullToRefreshListView that receives the
		// gestures.
		return (PullToRefreshListView) list.getParent().getParent();
	}

	/** 打开百科标签，点第i个标题，等到该页文章列表加载完 */
	private ListView openPage(int i) throws Exception {
		// Created once per test on the first call; later calls only switch pages.
		if (main == null) {
			mainController = Robolectric.buildActivity(MainActivity.class).setup();
			main = mainController.get();
			main.findViewById(R.id.linear2).performClick();
			main.getSupportFragmentManager().executePendingTransactions();
			// idle runs posted work so the tab strip and pager views exist before they are
			// clicked.
			shadowOf(Looper.getMainLooper()).idle();
		}
		((PagerTab) main.findViewById(R.id.pagertab)).getChildAt(i).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		final ListView list = (ListView) shownPage((ViewPager) main.findViewById(R.id.vp_baike)).findViewById(
				android.R.id.list);
		waitFor(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				// Waits until the adapter holds articles and a row past the headers is laid out,
				// so row lookups do not fail.
				return articles(list) > 0 && list.getChildCount() > list.getHeaderViewsCount();
			}
		});
		return list;
	}

	private static View shownPage(ViewPager vp) {
		for (int k = 0; k < vp.getChildCount(); k++) {
			// ViewPager lays page n out at left n*width, and its child order need not match page
			// order; with width 480 and current item 2, the shown child has left 960.
			if (vp.getChildAt(k).getLeft() == vp.getCurrentItem() * vp.getWidth()) {
				return vp.getChildAt(k);
			}
		}
		// Reached when no child sits at the current page's offset.
		throw new AssertionError("no page shown");
	}

	private static ImageView shownBanner(ViewPager banner) {
		// The first child of the shown banner page is its ImageView.
		return (ImageView) ((ViewGroup) shownPage(banner)).getChildAt(0);
	}

	private static int articles(ListView list) {
		// The adapter count includes header and footer rows; two headers, no footer and a count of
		// 5 give 3 articles.
		return list.getAdapter().getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount();
	}

	private static String title(ListView list, int n) {
		// Scrolls article n into view, then lets layout run for 100 ms of looper time.
		list.setSelection(list.getHeaderViewsCount() + n);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
		// Child index equals list position minus first visible position; with two headers and n =
		// 1, position 3 with first visible 2 gives child 1.
		View row = list.getChildAt(list.getHeaderViewsCount() + n - list.getFirstVisiblePosition());
		return ((TextView) row.findViewById(R.id.tv_title)).getText().toString();
	}

	/** 滑到列表底部向上拉（或回到顶部向下拉），等刷新结束 */
	private static void pull(final PullToRefreshListView ptr, ListView list, boolean up) throws Exception {
		// Pulling up selects the last article (count minus one minus footers) and drags from y 300
		// to 20; pulling down selects the top and drags from 50 to 300.
		list.setSelection(up ? list.getCount() - 1 - list.getFooterViewsCount() : 0);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
		drag(ptr, up ? 300 : 50, up ? 20 : 300);
		// The drag must leave the list refreshing immediately; otherwise the gesture did not
		// register.
		assertTrue(ptr.isRefreshing());
		waitFor(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				// Each check advances 300 ms of looper time, so the refresh and its completion can
				// finish.
				shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
				return !ptr.isRefreshing();
			}
		});
	}

	/** 手指从y0拖到y1后松开 */
	private static void drag(View v, float y0, float y1) {
		long t = SystemClock.uptimeMillis();
		v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, y0, 0));
		for (int k = 1; k <= 10; k++) {
			// Ten MOVE events 10 ms apart step linearly from y0 to y1; from 300 to 20, k = 5 gives
			// y 160. UP follows at 120 ms, at y1.
			v.dispatchTouchEvent(MotionEvent.obtain(t, t + k * 10, MotionEvent.ACTION_MOVE, 100, y0 + (y1 - y0) * k / 10, 0));
		}
		v.dispatchTouchEvent(MotionEvent.obtain(t, t + 120, MotionEvent.ACTION_UP, 100, y1, 0));
	}
}
