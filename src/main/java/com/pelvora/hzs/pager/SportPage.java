/*
 * Shows a sport page made of a rotating picture header above a pull-to-refresh list of entries
 * loaded from the server. initView builds the header widget and the list, and initData starts both
 * requests, attaches the header and adapter, and wires pull-down to reload page one and pull-up to
 * fetch the next page. The request callbacks parse JSON into RotatePicItem and BaikeItem objects,
 * keep paging counts in Meta objects and refresh the adapter. Row views and row clicks read the
 * shared BaikeItems list, while nextPage and baikeMeta decide whether pull-up has anything left to
 * fetch. Tapping a header picture or a row opens a detail screen.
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

//运动
public class SportPage extends BasePager {

    private ResolutionUtil resolution;
    private HealthPageGroupWidget layout_roll_view;
    private PullToRefreshListView mPullRefreshListView;
    private RelativeLayout refreshView;
    private MAdapter mAdapter;
    
    /**
     * Paging counts from the last list response, replaced whole by getListData and loadMoreData.
     * loadMoreData compares nextPage against its page count.
     */
    private Meta baikeMeta=new Meta();
    /**
     * Paging counts from the picture response. They are stored here and nothing in this class
     * reads them back.
     */
    private Meta rotateDiagramMeta=new Meta();
    /**
     * Holds the entries that getView and the row click handler index into. getListData replaces it
     * with a new list, and loadMoreData appends to it.
     */
    private ArrayList<BaikeItem> BaikeItems;
    private ArrayList<RotatePicItem> rotatePicItems;
    private BitmapUtils bitmapUtils;
    /**
     * Next page number for pull-up. It is reset to 2 whenever page one reloads and goes up by one
     * after each successful extra page. With pageCount 3 the pages fetched are 2, then 3, and at 4
     * pull-up reports that nothing is left.
     */
    private int nextPage=2;
	@ViewInject(R.id.top_news_title)
	private TextView top_news_title;
	@ViewInject(R.id.dots_ll)
	private LinearLayout dots_ll;
	@ViewInject(R.id.top_news_viewpager)
	private LinearLayout top_news_viewpager;
	private List<String> titleList = new ArrayList<String>();
	private List<String> imgUrlList = new ArrayList<String>();
	private List<View> viewList = new ArrayList<View>();

    public SportPage(Context mContext) {
        super(mContext);
    }
    @Override
    public View initView() {
        resolution = new ResolutionUtil(mContext);
        // The header widget reports taps with the bean it was fed. getRotatePic only passes
        // RotatePicItems to it, so the cast below holds.
        layout_roll_view = new HealthPageGroupWidget(mContext, new PageGroupWidget.PageGroupWidgetListener() {
            @Override
            public void onImageClick(BaseBean bean) {
                RotatePicItem item= (RotatePicItem) bean;
               goToDetailPage(item.getData_type(),item.getData());
            }
        });
        
        // The widget is added as a ListView header, so it takes AbsListView layout params. Its
        // height is scaled from 295 by ResolutionUtil.
        AbsListView.LayoutParams layout_roll_viewParams = new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT,
                resolution.px2dp2pxHeight(295)
        );
        layout_roll_view.setLayoutParams(layout_roll_viewParams);

        refreshView = (RelativeLayout) UIUtils.inflate(R.layout.activity_refresh_list_view);
        mPullRefreshListView = (PullToRefreshListView) refreshView.findViewById(R.id.pull_refresh_list);
        // BOTH enables pull-down and pull-up, which map to onPullDownToRefresh and
        // onPullUpToRefresh in initData.
        mPullRefreshListView.setMode(PullToRefreshBase.Mode.BOTH);
        ILoadingLayout startLabels = mPullRefreshListView
                .getLoadingLayoutProxy();
        startLabels.setPullLabel("你可劲拉，拉...");// 刚下拉时，显示的提示
        startLabels.setRefreshingLabel("好嘞，正在刷新...");// 刷新时
        startLabels.setReleaseLabel("你敢放，我就敢刷新...");// 下来达到一定距离时，显示的提示
        mPullRefreshListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long l) {
                Intent intent = new Intent(mContext, BaiKeDetailActivity.class);
                // Positions count the header rows placed ahead of the entries, including
                // layout_roll_view added in initData. Subtracting 2 turns the first entry's row
                // position into index 0 of BaikeItems.
                intent.putExtra("id",BaikeItems.get(position-2).getId());
                mContext.startActivity(intent);
            }
        });
        return refreshView;
    }

    @Override
    public void initData() {
        // Both requests only start here, and their callbacks run later on the UI thread. By then
        // the header and mAdapter below are in place, and the list callback depends on mAdapter.
        getRotatePic();
        getListData();
        // The header is added before setAdapter because older ListView versions only accept
        // headers added before an adapter is set.
        mPullRefreshListView.getRefreshableView().addHeaderView(layout_roll_view);
        mAdapter = new MAdapter(mContext, BaikeItems);
        mPullRefreshListView.getRefreshableView().setAdapter(mAdapter);
        mPullRefreshListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
            // 这里写下拉刷新的任务
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                // The time of this pull becomes the last-updated label shown in the pull-down
                // header.
                String label = DateUtils.formatDateTime(MApplication.context, System.currentTimeMillis(), DateUtils.FORMAT_SHOW_TIME
                        | DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);
                // 更新显示的label
                refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(label);
                Log.e("TAG", "onPullDownToRefresh");
                // Pull-down reloads only page one of the list. The header pictures are not
                // requested again.
                getListData();
            }

            // 这里写上拉加载更多的任务
            @Override
            public void onPullUpToRefresh(
                    PullToRefreshBase<ListView> refreshView) {
                Log.e("TAG", "onPullUpToRefresh");
                loadMoreData();
            }
        });

    }

    private void getRotatePic() {
        // Requests the header pictures for the category passed as the trailing query value.
        String url = HttpConfig.BAI_KE_TOP_PIC + "3";
        LogUtils.e(url);

        requestData(HttpRequest.HttpMethod.GET, url, null, new RequestCallBack<String>() {
            @Override
            public void onSuccess(ResponseInfo<String> arg0) {
                String json = arg0.result;//收到的结果
                try {
                    // The picture list is rebuilt on each response, but titleList and imgUrlList
                    // below are appended to without being cleared.
                    rotatePicItems=new ArrayList<RotatePicItem>();

					List<String> data = new ArrayList<String>();
					
                    JSONObject jsonObject = new JSONObject(json);
                    JSONArray itemsJs = jsonObject.getJSONArray("items");
                    for (int i = 0; i < itemsJs.length(); i++) {
                        RotatePicItem rotatePicItem=new RotatePicItem();
                        // getString throws JSONException when a key is missing. One incomplete
                        // item abandons the whole parse before the widget is updated.
                        JSONObject itemJs=itemsJs.getJSONObject(i);
                        
                        String _data=itemJs.getString("data");//链接地址
                        String data_type=itemJs.getString("data_type");//跳转 1：网页跳转，2：详情跳转
                        
                        String id=itemJs.getString("id");
						String image = itemJs.getString("image");// 图片地址
                        String orderby=itemJs.getString("orderby");
                        String title=itemJs.getString("title");
                        String type=itemJs.getString("type");
                        rotatePicItem.setData(_data);
                        rotatePicItem.setData_type(data_type);
                        rotatePicItem.setId(id);
						rotatePicItem.setImage(image);
						rotatePicItem.setOrderby(orderby);
						rotatePicItem.setTitle(title);
						rotatePicItem.setType(type);
                        rotatePicItems.add(rotatePicItem);
						titleList.add(title);
						imgUrlList.add(image);
                    }
                    // An empty items array leaves the widget showing whatever it had before.
                    if(rotatePicItems.size()>0){
                        layout_roll_view.setSourceData(rotatePicItems);
                    }
                    rotateDiagramMeta=new Meta();
                    // A missing _meta object throws, but each missing count inside it falls back
                    // to 0.
                    JSONObject metaJs = jsonObject.getJSONObject("_meta");
                    int currentPage = metaJs.optInt("currentPage", 0);
                    int pageCount = metaJs.optInt("pageCount", 0);
                    int perPage = metaJs.optInt("perPage", 0);
                    int totalCount = metaJs.optInt("totalCount", 0);

                    rotateDiagramMeta.setCurrentPage(currentPage);
                    rotateDiagramMeta.setPageCount(pageCount);
                    rotateDiagramMeta.setPerPage(perPage);
                    rotateDiagramMeta.setTotalCount(totalCount);
                    // Success, parse error and network failure each dismiss the progress dialog,
                    // so no path leaves it showing.
                    LoadingDialog.dismissProgress();
                } catch (JSONException e) {
                    Log.e("", "e = " + e.getMessage());
                    LoadingDialog.dismissProgress();
                }

            }


            @Override
            public void onFailure(HttpException e, String s) {
                ToastUtil.showLong(mContext, "请求轮播图数据失败");
                LoadingDialog.dismissProgress();
            }
        });
    }

    private void getListData() {
        String url = HttpConfig.BAI_KE_ITEM + "3";
        requestData(HttpRequest.HttpMethod.GET, url, null, new RequestCallBack<String>() {
            @Override
            public void onSuccess(ResponseInfo<String> arg0) {
                String json = arg0.result;//收到的结果
                try {
                    // Page one replaces the shared list rather than adding to it, so a pull-down
                    // refresh drops every page loaded before.
                    BaikeItems=new ArrayList<BaikeItem>();
                    JSONObject jsonObject = new JSONObject(json);
                    JSONArray itemsJs = jsonObject.getJSONArray("items");
                    for (int i = 0; i < itemsJs.length(); i++) {
                        JSONObject itemjs=itemsJs.getJSONObject(i);
                        String id=itemjs.getString("id");
                        String created_at=itemjs.getString("created_at");
                        String image=itemjs.getString("image");
                        String introduction=itemjs.getString("introduction");
                        String title=itemjs.getString("title");
                        String type=itemjs.getString("type");
                        BaikeItem baikeItem=new BaikeItem();
                        baikeItem.setId(id);
                        baikeItem.setCreated_at(created_at);
                        baikeItem.setImage(image);
                        baikeItem.setIntroduction(introduction);
                        baikeItem.setTitle(title);
                        baikeItem.setType(type);
                        BaikeItems.add(baikeItem);
                    }
                    baikeMeta=new Meta();
                    JSONObject metaJs = jsonObject.getJSONObject("_meta");
                    int currentPage = metaJs.optInt("currentPage", 0);
                    int pageCount = metaJs.optInt("pageCount", 0);
                    int perPage = metaJs.optInt("perPage", 0);
                    int totalCount = metaJs.optInt("totalCount", 0);

                    baikeMeta.setCurrentPage(currentPage);
                    baikeMeta.setPageCount(pageCount);
                    baikeMeta.setPerPage(perPage);
                    baikeMeta.setTotalCount(totalCount);

                    // The adapter is given the same list object that getView reads, and paging
                    // restarts from page 2.
                    mAdapter.setDatas(BaikeItems);
                    nextPage = 2;// 重新加载了第一页
                    mAdapter.notifyDataSetChanged();
                    // onRefreshComplete runs on success, parse error and failure alike, so the
                    // pull-down header never stays stuck in its refreshing state.
                    mPullRefreshListView.onRefreshComplete();
                } catch (JSONException e) {
                    e.printStackTrace();
                    mPullRefreshListView.onRefreshComplete();
                }

            }

            @Override
            public void onFailure(HttpException e, String s) {
                ToastUtil.showLong(mContext, "请求健康列表数据失败");
                mPullRefreshListView.onRefreshComplete();
            }
        });
    }

    private void loadMoreData() {
        // With pageCount defaulting to 0 when the server omits it, nextPage 2 exceeds it and
        // pull-up only shows the "no more" message.
        if(baikeMeta == null || nextPage>baikeMeta.getPageCount()){// 第一页尚未加载成功时同样没有更多
            // Completion is posted to run after the pull-up callback returns, so it reaches the
            // list once the library has entered its refreshing state.
            mPullRefreshListView.post(new Runnable() {
                @Override
                public void run() {
                    mPullRefreshListView.onRefreshComplete();
                    ToastUtil.showShort(mContext,"没有更多数据");
                }
            });
        }
        else {
            // Same list request as getListData, with the page number appended as a page query
            // value.
            String url = HttpConfig.BAI_KE_ITEM + "3&page="+nextPage;
            requestData(HttpRequest.HttpMethod.GET, url, null, new RequestCallBack<String>() {
                @Override
                public void onSuccess(ResponseInfo<String> arg0) {
                    String json = arg0.result;//收到的结果
                    try {
                        // Each parsed entry goes straight into the shared BaikeItems list that
                        // getView reads.
                        ArrayList<BaikeItem> baikeItems=new ArrayList<BaikeItem>();
                        JSONObject jsonObject = new JSONObject(json);
                        JSONArray itemsJs = jsonObject.getJSONArray("items");
                        for (int i = 0; i < itemsJs.length(); i++) {
                            JSONObject itemjs=itemsJs.getJSONObject(i);
                            String id=itemjs.getString("id");
                            String created_at=itemjs.getString("created_at");
                            String image=itemjs.getString("image");
                            String introduction=itemjs.getString("introduction");
                            String title=itemjs.getString("title");
                            String type=itemjs.getString("type");
                            BaikeItem baikeItem=new BaikeItem();
                            baikeItem.setId(id);
                            baikeItem.setCreated_at(created_at);
                            baikeItem.setImage(image);
                            baikeItem.setIntroduction(introduction);
                            baikeItem.setTitle(title);
                            baikeItem.setType(type);
                            BaikeItems.add(baikeItem);
                        }
                        // The new counts replace the old ones, so a later pageCount from the
                        // server changes where pull-up stops.
                        baikeMeta=new Meta();
                        JSONObject metaJs = jsonObject.getJSONObject("_meta");
                        int currentPage = metaJs.optInt("currentPage", 0);
                        int pageCount = metaJs.optInt("pageCount", 0);
                        int perPage = metaJs.optInt("perPage", 0);
                        int totalCount = metaJs.optInt("totalCount", 0);

                        baikeMeta.setCurrentPage(currentPage);
                        baikeMeta.setPageCount(pageCount);
                        baikeMeta.setPerPage(perPage);
                        baikeMeta.setTotalCount(totalCount);

                        mAdapter.addDatas(baikeItems);
                        mAdapter.notifyDataSetChanged();
                        mPullRefreshListView.onRefreshComplete();
                        // The page counter advances only after a page parsed fully. After an error
                        // or failure, the next pull-up asks for the same page again.
                        nextPage++;
                    } catch (JSONException e) {
                        e.printStackTrace();
                        // An error partway through still leaves the entries parsed before it in
                        // BaikeItems, so the list is refreshed to show them.
                        mAdapter.notifyDataSetChanged();// 已解析的几条已加入列表
                        mPullRefreshListView.onRefreshComplete();
                    }

                }

                @Override
                public void onFailure(HttpException e, String s) {
                    ToastUtil.showLong(mContext, "请求健康列表数据失败");
                    mPullRefreshListView.onRefreshComplete();
                }
            });
        }

    }


    /**
     * Builds list rows by reusing recycled row views through Holder. Row content comes from
     * BaikeItems by position.
     */
    class MAdapter extends HZSBaseAdapter<BaikeItem> {

        public MAdapter(Context mContext, ArrayList<BaikeItem> items) {
            super(mContext, items);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            // A new row view is inflated only when none is recycled. Its child views are looked up
            // once and kept in the tag, so later reuse skips findViewById.
            Holder holder = null;
            if(convertView==null){
                holder = new Holder();

                convertView = View.inflate(mContext, R.layout.list_information_item, null);
                //分别找孩子得饿引用
                holder.iv_photo = (ImageView) convertView.findViewById(R.id.iv_photo);
                //和属性关联
                holder.tv_title = (TextView) convertView.findViewById(R.id.tv_title);
                holder.tv_content = (TextView) convertView.findViewById(R.id.tv_content);
                //打标记
                convertView.setTag(holder);
            }else{
                holder = (Holder) convertView.getTag();
            }
            bitmapUtils = new BitmapUtils(UIUtils.getContext());
            // Loads the image URL into the row's ImageView asynchronously.
            bitmapUtils.display(holder.iv_photo, BaikeItems.get(position).getImage());
            holder.tv_title.setText(BaikeItems.get(position).getTitle());
            holder.tv_content.setText(BaikeItems.get(position).getIntroduction());

            return convertView;
        }
    }
    /**
     * Caches a row's picture, title and introduction views so recycled rows can be refilled
     * directly.
     */
    class Holder{
        private ImageView iv_photo;
        private TextView tv_title;
        private TextView tv_content;
    }
    /**点图片填充点**/
	private void initDot() {
		dots_ll.removeAllViews();
		viewList.clear();
		for (int i = 0; i < imgUrlList.size(); i++) {
			View view = new View(mContext);
			if (i == 0) {
				view.setBackgroundResource(R.drawable.dot_focus);
			} else {
				view.setBackgroundResource(R.drawable.dot_normal);
			}
			LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(20, 20);
			layoutParams.setMargins(0, 0, 6, 0);
			dots_ll.addView(view, layoutParams);
			viewList.add(view);
		}
	}
    /**
     * data_type "1" treats data as a web address and opens BaiKeWebDetailActivity with it as
     * "url". data_type "2" treats data as an entry id and opens BaiKeDetailActivity with it as
     * "id". Any other value opens nothing.
     */
    private void goToDetailPage(String data_type,String data){
        if(data_type.equals("1")){
            Intent intent=new Intent(mContext, BaiKeWebDetailActivity.class);
            intent.putExtra("url",data);
            mContext.startActivity(intent);
        }
        if(data_type.equals("2")){
            Intent intent=new Intent(mContext, BaiKeDetailActivity.class);
            intent.putExtra("id",data);
            mContext.startActivity(intent);
        }
    }
}
