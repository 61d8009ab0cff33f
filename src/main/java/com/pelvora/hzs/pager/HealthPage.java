/*
 * Builds the health tab: a pull-to-refresh list of baike items with an image carousel as its first
 * header, both filled by GET requests. initView builds the views, and initData starts one request
 * for carousel pictures and one for page 1 of the list, then attaches the header and the adapter.
 * Pulling down reloads page 1 and resets nextPage to 2. Pulling up fetches nextPage and appends
 * it, until nextPage passes the page count stored in baikeMeta. Taps on the carousel open a web or
 * baike detail page, and taps on list rows open the baike detail page.
 */
package com.pelvora.hzs.pager;

import android.content.Context;
import android.content.Intent;
import android.text.format.DateUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.ILoadingLayout;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.lidroid.xutils.BitmapUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.lidroid.xutils.util.LogUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.pelvora.hzs.MApplication;
import com.pelvora.hzs.MyLog;
import com.pelvora.hzs.R;
import com.pelvora.hzs.activity.BaiKeDetailActivity;
import com.pelvora.hzs.activity.BaiKeWebDetailActivity;
import com.pelvora.hzs.base.HZSBaseAdapter;
import com.pelvora.hzs.bean.BaikeItem;
import com.pelvora.hzs.bean.BaseBean;
import com.pelvora.hzs.bean.Meta;
import com.pelvora.hzs.bean.RotatePicItem;
import com.pelvora.hzs.http.HttpConfig;
import com.pelvora.hzs.tools.ResolutionUtil;
import com.pelvora.hzs.tools.ToastUtil;
import com.pelvora.hzs.tools.UIUtils;
import com.pelvora.hzs.tools.alertDialog.LoadingDialog;
import com.pelvora.hzs.ui.widget.HealthPageGroupWidget;
import com.pelvora.hzs.ui.widget.PageGroupWidget;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 健康
 *
 */
public class HealthPage extends BasePager {
	@ViewInject(R.id.top_news_viewpager)
	private LinearLayout top_news_viewpager;
	@ViewInject(R.id.top_news_title)
	private TextView top_news_title;
	/**
	 * Holds the carousel dot views; initDot empties it and refills it with one dot per image URL.
	 */
	@ViewInject(R.id.dots_ll)
	private LinearLayout dots_ll;

	private MAdapter mAdapter;
	private BitmapUtils bitmapUtils;
	private PullToRefreshListView mPullRefreshListView;
	private RelativeLayout refreshView;
	/**
	 * Current list rows. getListData replaces this with a fresh list on every reload, and
	 * MAdapter.getView reads rows from here by position, not from the adapter's own data.
	 */
	private ArrayList<BaikeItem> BaikeItems;
	private ArrayList<RotatePicItem> rotatePicItems;
	private HealthPageGroupWidget layout_roll_view;
	private ResolutionUtil resolution;
	/**
	 * Paging data of the last list response, which loadMoreData uses to decide whether another
	 * page exists; it starts as an object, so a pull-up before the first response still has a Meta
	 * to check.
	 */
	private Meta baikeMeta = new Meta();
	private Meta rotatePicMeta = new Meta();
	/**
	 * Next list page to request on pull-up. Page 1 comes from getListData, which resets this to 2,
	 * and each successful load-more raises it by one.
	 */
	private int nextPage = 2;
	/**
	 * Carousel titles and image URLs. Each getRotatePic response adds to these lists without
	 * clearing them first, and the size of imgUrlList sets the dot count in initDot.
	 */
	private List<String> titleList = new ArrayList<>();
	private List<String> imgUrlList = new ArrayList<>();
	/**
	 * Dot views created by initDot, kept in the same order as imgUrlList.
	 */
	private List<View> viewList = new ArrayList<>();

	public HealthPage(Context context) {
		super(context);
	}

	@Override
	public View initView() {
		resolution = new ResolutionUtil(mContext);

		// 创建轮播图布局,底部创建轮播图小圆点
		layout_roll_view = new HealthPageGroupWidget(mContext,
				new PageGroupWidget.PageGroupWidgetListener() {

					// The cast relies on the widget passing back the RotatePicItem objects it was
					// given through setSourceData in getRotatePic; the item's data_type and data
					// then pick the detail page.
					@Override
					public void onImageClick(BaseBean bean) {
						RotatePicItem item = (RotatePicItem) bean;
						// 开始跳转
						goToDetailPage(item.getData_type(), item.getData());
					}
				});
		// The carousel gets AbsListView params because initData adds it as a ListView header; its
		// height comes from ResolutionUtil scaling the value 295.
		AbsListView.LayoutParams layout_roll_viewParams = new AbsListView.LayoutParams(
				AbsListView.LayoutParams.FILL_PARENT,
				this.resolution.px2dp2pxHeight(295));
		layout_roll_view.setLayoutParams(layout_roll_viewParams);

		// 创建List view
		refreshView = (RelativeLayout) UIUtils
				.inflate(R.layout.activity_refresh_list_view);
		mPullRefreshListView = (PullToRefreshListView) refreshView
				.findViewById(R.id.pull_refresh_list);
		// BOTH turns on both gestures: a pull-down reaches onPullDownToRefresh and a pull-up
		// reaches onPullUpToRefresh, both set in initData.
		mPullRefreshListView.setMode(PullToRefreshBase.Mode.BOTH);
		// 文本提示
		ILoadingLayout startLabels = mPullRefreshListView
				.getLoadingLayoutProxy();
		startLabels.setPullLabel("你可劲拉，拉...");// 下拉刷新的文本
		startLabels.setRefreshingLabel("好嘞，正在刷新...");// 正在刷新的文本
		startLabels.setReleaseLabel("你敢放，我就敢刷新...");// 释放刷新的文本

		mPullRefreshListView
				.setOnItemClickListener(new AdapterView.OnItemClickListener() {
					@Override
					public void onItemClick(AdapterView<?> parent, View view,
													int position, long id) {
						Intent intent = new Intent(mContext,
								BaiKeDetailActivity.class);
						// The click position also counts the header rows above the data, so
						// subtracting 2 assumes exactly two header rows before the first item, one
						// of them the carousel. For example, the first item row arrives as
						// position 2 and reads BaikeItems index 0.
						intent.putExtra("id",
										BaikeItems.get(position-2).getId());
						mContext.startActivity(intent);
					}
				});

		return refreshView;
	}

	@Override
	public void initData() {

		// Both loads are asynchronous, so the header and the adapter below are attached before
		// either response arrives, and each callback fills them in later.
		getRotatePic();

		// 获取处理数据
		getListData();

		// 列表顶部添加轮播图
		mPullRefreshListView.getRefreshableView().addHeaderView(
				layout_roll_view);

		// 创建适配器
		mAdapter = new MAdapter(mContext, BaikeItems);
		// The adapter made just above starts from whatever BaikeItems holds at that moment. The
		// getListData callback calls mAdapter.setDatas, so it relies on arriving after that
		// assignment.
		mPullRefreshListView.getRefreshableView().setAdapter(mAdapter);

		mPullRefreshListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {

			@Override
			public void onPullDownToRefresh(
					PullToRefreshBase<ListView> refreshView) {
				// Stamps the pull-down header with the current date and time, in abbreviated form,
				// before the reload starts.
				String label = DateUtils.formatDateTime(MApplication.context,
						System.currentTimeMillis(),
						DateUtils.FORMAT_SHOW_TIME
								| DateUtils.FORMAT_SHOW_DATE
								| DateUtils.FORMAT_ABBREV_ALL);
				// 更新下拉时间
				refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(label);

				Log.e("TAG", "onPullDownToRefresh");

				// Reloads page 1 rather than appending to the list; the callback also resets
				// nextPage to 2 and ends the refresh animation.
				getListData();

			}

			@Override
			public void onPullUpToRefresh(
					PullToRefreshBase<ListView> refreshView) {
				Log.e("TAG", "onPullUpToRefresh");

				// loadMoreData ends the refresh on every path: directly when no page is left, or
				// inside its request callback.
				loadMoreData();
			}
		});

	}

	@SuppressWarnings("deprecation")
	private void getRotatePic() {
		// The progress dialog is closed on each of the outcomes below: success, a JSON error, or a
		// request failure.
		LoadingDialog.showProgress(mContext); // 等待框
		// 轮播图
		String baiKeUrl = HttpConfig.BAI_KE_TOP_PIC + "1";

		requestData(HttpRequest.HttpMethod.GET, baiKeUrl, null,
				new RequestCallBack<String>() {
					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						String json = responseInfo.result;
						LogUtils.e("健康焦点图" + json);
						try {
							// A fresh list is made for each response, while titleList and
							// imgUrlList keep growing in the same loop.
							rotatePicItems = new ArrayList<RotatePicItem>();
							List<String> imgDetailPageList = new ArrayList<String>(); // 图片跳转类型及数据

							JSONObject jsonObject = new JSONObject(json);
							JSONArray itemsJs = jsonObject.getJSONArray("items");

							for (int i = 0; i < itemsJs.length(); i++) {
								RotatePicItem rotatePicItem = new RotatePicItem();
								JSONObject itemJs = itemsJs.getJSONObject(i);
								// getString throws JSONException for any missing key. That stops
								// the loop and skips both the carousel update and the meta parsing
								// for the whole response.
								String data = itemJs.getString("data");
								String data_type = itemJs.getString("data_type");
								String id = itemJs.getString("id");
								String image = itemJs.getString("image");
								String orderby = itemJs.getString("orderby");
								String title = itemJs.getString("title");
								String type = itemJs.getString("type");

								rotatePicItem.setData(data);
								rotatePicItem.setData_type(data_type);
								rotatePicItem.setId(id);
								rotatePicItem.setImage(image);
								rotatePicItem.setOrderby(orderby);
								rotatePicItem.setTitle(title);
								rotatePicItem.setType(type);

								rotatePicItems.add(rotatePicItem);

								titleList.add(title);
								imgUrlList.add(image);
								imgDetailPageList.add(data_type);
								imgDetailPageList.add(data);
							}

							// If the items array is empty, the widget keeps whatever it showed
							// before.
							if (rotatePicItems.size() > 0) {
								layout_roll_view
										.setSourceData(rotatePicItems);
							}

							// 获取rotatePicMeta元数据
							rotatePicMeta = new Meta();
							// getJSONObject fails when _meta is absent, but by then the carousel
							// has already been given its items; optInt falls back to 0 for fields
							// that are missing or not numeric.
							JSONObject metaJs = jsonObject
									.getJSONObject("_meta");
							int currentPage = metaJs.optInt("currentPage", 0);
							int pageCount = metaJs.optInt("pageCount", 0);
							int perPage = metaJs.optInt("perPage", 0);
							int totalCount = metaJs.optInt("totalCount", 0);
							rotatePicMeta.setCurrentPage(currentPage);
							rotatePicMeta.setPageCount(pageCount);
							rotatePicMeta.setPerPage(perPage);
							rotatePicMeta.setTotalCount(totalCount);

							LoadingDialog.dismissProgress(); // 等待框
						} catch (JSONException e) {
							LoadingDialog.dismissProgress(); // 等待框
							LogUtils.e(e.getMessage());
							Log.e("", "e = " + e.getMessage());
						}
					}

					@Override
					public void onFailure(HttpException exception, String msg) {
						LogUtils.e("请求轮播图数据失败");
						LoadingDialog.dismissProgress(); // 等待框
					}
				});
	}

	private void getListData() {
		// 健康列表
		String healthUrl = HttpConfig.BAI_KE_ITEM + "1";

		LoadingDialog.showProgress(mContext); // 等待框

		requestData(HttpRequest.HttpMethod.GET, healthUrl, null,
				new RequestCallBack<String>() {
					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						String json = responseInfo.result;
						try {
							// Replaced on every response, so a reload drops the appended pages
							// instead of adding to them.
							BaikeItems = new ArrayList<>();
							JSONObject jsonObject = new JSONObject(json);
							JSONArray itemsJs = jsonObject.getJSONArray("items");

							for (int i = 0; i < itemsJs.length(); i++) {
								JSONObject itemjs = itemsJs.getJSONObject(i);
								String id = itemjs.getString("id");
								String created_at = itemjs
										.getString("created_at");
								String image = itemjs.getString("image");
								String introduction = itemjs
										.getString("introduction");
								String title = itemjs.getString("title");
								String type = itemjs.getString("type");

								BaikeItem item = new BaikeItem();
								item.setId(id);
								item.setCreated_at(created_at);
								item.setImage(image);
								item.setIntroduction(introduction);
								item.setTitle(title);
								item.setType(type);

								BaikeItems.add(item);
							}

							// 获取baikeMeta元数据
							baikeMeta = new Meta();
							// The pageCount saved here bounds loadMoreData. For example, a
							// pageCount of 3 allows pull-up loads of pages 2 and 3 only.
							JSONObject metaJs = jsonObject
									.getJSONObject("_meta");
							int currentPage = metaJs.optInt("currentPage", 0);
							int pageCount = metaJs.optInt("pageCount", 0);
							int perPage = metaJs.optInt("perPage", 0);
							int totalCount = metaJs.optInt("totalCount", 0);
							baikeMeta.setCurrentPage(currentPage);
							baikeMeta.setPageCount(pageCount);
							baikeMeta.setPerPage(perPage);
							baikeMeta.setTotalCount(totalCount);

							// The adapter gets the new list, nextPage goes back to 2, and
							// onRefreshComplete stops the pull-down indicator.
							mAdapter.setDatas(BaikeItems);
							nextPage = 2;// 重新加载了第一页
							mAdapter.notifyDataSetChanged();

							mPullRefreshListView.onRefreshComplete();

							LoadingDialog.dismissProgress(); // 等待框

						} catch (JSONException e) {
							// On malformed JSON the adapter is not given new data, but the dialog
							// and the refresh are still ended so the list can be pulled again.
							e.printStackTrace();
							LoadingDialog.dismissProgress(); // 等待框
							mPullRefreshListView.onRefreshComplete();
						}
					}

					@Override
					public void onFailure(HttpException exception, String msg) {
						// On a request failure the user sees a toast, and the dialog and the
						// refresh indicator are closed as on the other paths.
						ToastUtil.showLong(mContext, "请求健康列表数据失败");
						LoadingDialog.dismissProgress(); // 等待框
						mPullRefreshListView.onRefreshComplete();
						LogUtils.e("请求健康列表数据失败");
					}
				});
	}

	private void loadMoreData() {

		// Example: with a pageCount of 3, pages 2 and 3 are fetched; then nextPage becomes 4,
		// which exceeds 3, and the no-more toast shows.
		if (baikeMeta == null || nextPage > baikeMeta.getPageCount()) {// 第一页尚未加载成功时同样没有更多
			// Posting defers onRefreshComplete to a later pass of the UI thread, after the pull-up
			// listener that called this method has returned.
			mPullRefreshListView.post(new Runnable() {
				@Override
				public void run() {
					mPullRefreshListView.onRefreshComplete();
					ToastUtil.showShort(mContext, "没有更多数据");
				}
			});
		} else {
			// Appends &page=N to the same query used for page 1. The url is final so the callback
			// can put it in its log line.
			final String url = HttpConfig.BAI_KE_ITEM + "1&page="
					+ nextPage;

			requestData(HttpRequest.HttpMethod.GET, url, null,
					new RequestCallBack<String>() {
						@Override
						public void onSuccess(ResponseInfo<String> responseInfo) {
							String json = responseInfo.result;
							MyLog.LOGD("[http]" + url + " -> " + json);
							try {
								ArrayList<BaikeItem> items_more = new ArrayList<>();
								JSONObject jsonObject = new JSONObject(json);
								JSONArray itemsJs = jsonObject
										.getJSONArray("items");

								for (int i = 0; i < itemsJs.length(); i++) {
									JSONObject itemjs = itemsJs
											.getJSONObject(i);
									String id = itemjs.getString("id");
									String created_at = itemjs
											.getString("created_at");
									String image = itemjs.getString("image");
									String introduction = itemjs
											.getString("introduction");
									String title = itemjs.getString("title");
									String type = itemjs.getString("type");

									BaikeItem item = new BaikeItem();
									item.setId(id);
									item.setCreated_at(created_at);
									item.setImage(image);
									item.setIntroduction(introduction);
									item.setTitle(title);
									item.setType(type);

									items_more.add(item);
								}

								// 获取baikeMeta元数据
								baikeMeta = new Meta();
								// Meta is replaced with the latest page's values, so if the
								// server's pageCount changes, the stopping point moves with it.
								JSONObject metaJs = jsonObject
										.getJSONObject("_meta");
								int currentPage = metaJs.optInt("currentPage",
										0);
								int pageCount = metaJs.optInt("pageCount", 0);
								int perPage = metaJs.optInt("perPage", 0);
								int totalCount = metaJs.optInt("totalCount", 0);
								baikeMeta.setCurrentPage(currentPage);
								baikeMeta.setPageCount(pageCount);
								baikeMeta.setPerPage(perPage);
								baikeMeta.setTotalCount(totalCount);

								// New rows are appended through the adapter. nextPage goes up only
								// after a successful parse, so a page that fails or is malformed
								// is requested again on the next pull-up.
								mAdapter.addDatas(items_more);
								mAdapter.notifyDataSetChanged();

								mPullRefreshListView.onRefreshComplete();
								nextPage++;
							} catch (JSONException e) {
								e.printStackTrace();
								mPullRefreshListView.onRefreshComplete();
							}
						}

						@Override
						public void onFailure(HttpException exception,
													  String msg) {
							LogUtils.e("加载更多失败了");
							ToastUtil.showShort(mContext, "加载更多失败了");
							mPullRefreshListView.onRefreshComplete();
						}
					});
		}
	}

	/**
	 * Rebuilds the carousel dots from scratch: one 20 by 20 pixel dot per image URL, with a 6
	 * pixel gap on the right and the first dot focused. For example, three URLs give one dot_focus
	 * view and two dot_normal views.
	 */
	private void initDot() {
		// 清空小圆点
		dots_ll.removeAllViews();
		viewList.clear();

		for (int i = 0; i < imgUrlList.size(); i++) {
			// 底部创建小圆点
			View view = new View(mContext);
			// 第一个小圆点设为选中状态
			if (i == 0) {
				view.setBackgroundResource(R.drawable.dot_focus);
			} else {// 其他的设为普通状态
				view.setBackgroundResource(R.drawable.dot_normal);
			}

			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(20,
					20);
			params.setMargins(0, 0, 6, 0);
			dots_ll.addView(view, params);

			viewList.add(view);
		}
	}


	// 跳转到详情页
	private void goToDetailPage(String data_type, String data) {
		// data_type = 1 web页，2 baike页
		// data = url | baike id
		if (data_type.equals("1")) {
			// A data_type of "1" opens a web page with data as its url, "2" opens a baike detail
			// page with data as its id, and any other value opens nothing.
			Intent intent = new Intent(mContext, BaiKeWebDetailActivity.class);
			intent.putExtra("url", data);
			mContext.startActivity(intent);
		}

		if (data_type.equals("2")) {
			Intent intent = new Intent(mContext, BaiKeDetailActivity.class);
			intent.putExtra("id", data);
			mContext.startActivity(intent);
		}
	}

	// 内部类
	class Holder {
		/**
		 * View holder stored in each row's tag, so recycled rows skip the findViewById lookups.
		 */
		private ImageView iv_photo;
		private TextView tv_title;
		private TextView tv_content;
	}

	/**
	 * Binds list_information_item rows. A recycled convertView reuses the Holder stored in its
	 * tag.
	 */
	class MAdapter extends HZSBaseAdapter<BaikeItem> {

		public MAdapter(Context mContext, ArrayList<BaikeItem> items) {
			super(mContext, items);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {

			Holder holder;
			if (convertView == null) {
				holder = new Holder();
				convertView = View.inflate(mContext,
						R.layout.list_information_item, null);

				holder.iv_photo = (ImageView) convertView
						.findViewById(R.id.iv_photo);
				holder.tv_title = (TextView) convertView
						.findViewById(R.id.tv_title);
				holder.tv_content = (TextView) convertView
						.findViewById(R.id.tv_content);
				convertView.setTag(holder);
			} else {
				holder = (Holder) convertView.getTag();
			}
			// The row content comes from the page's BaikeItems field at the same position, not
			// from the list given to the adapter. BitmapUtils loads the item's image URL into
			// iv_photo.
			bitmapUtils = new BitmapUtils(UIUtils.getContext());
			bitmapUtils.display(holder.iv_photo, BaikeItems.get(position)
					.getImage());

			holder.tv_title.setText(BaikeItems.get(position).getTitle());
			holder.tv_content.setText(BaikeItems.get(position)
					.getIntroduction());

			return convertView;
		}
	}
}
