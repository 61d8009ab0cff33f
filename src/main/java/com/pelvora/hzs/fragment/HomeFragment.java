/*
 * Home-screen fragment that assembles three sections: a top image carousel loaded from a list
 * endpoint, a panel showing the signed-in user's latest evaluation score and rank, and an
 * auto-advancing pager of ranking rows. initView inflates the layouts and wires the click targets;
 * initData attaches the ranking adapter and, only when online, fires the carousel, evaluation and
 * ranking requests. The network callbacks fill shared fields (score, rankScale, complete,
 * listViews), which onClick and onHiddenChanged read later. The ranking pager is driven by a
 * Handler loop that repeats every three seconds until onDestroyView clears that handler.
 */
package com.pelvora.hzs.fragment;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.lidroid.xutils.util.LogUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.pelvora.hzs.R;
import com.pelvora.hzs.activity.BaiKeDetailActivity;
import com.pelvora.hzs.activity.BaiKeWebDetailActivity;
import com.pelvora.hzs.activity.ExerciseActivity;
import com.pelvora.hzs.activity.LoginActivity;
import com.pelvora.hzs.activity.PingCeTipActivity;
import com.pelvora.hzs.activity.PingceResultActivity;
import com.pelvora.hzs.activity.SortActivity;
import com.pelvora.hzs.base.BaseFragment;
import com.pelvora.hzs.bean.Meta;
import com.pelvora.hzs.bean.PaiHangBean;
import com.pelvora.hzs.bean.RotatePicItem;
import com.pelvora.hzs.bean.User;
import com.pelvora.hzs.http.HttpConfig;
import com.pelvora.hzs.tools.SysUtil;
import com.pelvora.hzs.pager.RollViewPager;
import com.pelvora.hzs.thread.HttpHelperThread;
import com.pelvora.hzs.tools.ActivityUtils;
import com.pelvora.hzs.tools.JSONUtils;
import com.pelvora.hzs.tools.PublicUtil;
import com.pelvora.hzs.tools.SPUtil;
import com.pelvora.hzs.tools.ToastUtil;
import com.pelvora.hzs.tools.alertDialog.LoadingDialog;
import com.pelvora.hzs.view.ScoreView;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class HomeFragment extends BaseFragment implements View.OnClickListener{
	ScoreView mScoreView;
	private ViewPager vp_botom;
	private ImageView iv_paihang;
	/**
	 * Evaluation panels that are normally shown one at a time by the value of complete: 0 shows
	 * ll1, 1 shows ll2 and 2 shows ll3. A missing login shows ll3 without hiding the others.
	 */
	LinearLayout ll1,ll2,ll3;
	TextView tv_score,tv_personPercent;
	List<PaiHangBean> paiHangBeanList;
	private TextView tv_person_number;
	VPBotomAdapter vPBotomAdapter;
	private List<Bitmap> bitmapList = new ArrayList<Bitmap>();
    private List<View> listViews = null; // Tab页面列表
    private int currentPosition = 0;// 当前页面
	/**
	 * Raw strings from the evaluation response, kept so that onClick can forward them to
	 * SortActivity and onHiddenChanged can redraw the score. Both stay null until the first
	 * successful response.
	 */
	String score,rankScale;
	/**
	 * Message code that resets the score panel to zero and shows ll1 when the evaluation response
	 * body is empty.
	 */
	public final static int EMPTYWHAT = 500;
	/**
	 * Completion state parsed from the evaluation response. While it is 0, the ranking icon asks
	 * the user to evaluate instead of opening the ranking.
	 */
	int complete = 0;
	private ArrayList<RotatePicItem> rotatePicItems;
	@ViewInject(R.id.top_news_viewpager)
	private LinearLayout top_news_viewpager;	// 顶部轮播图
	private View layout_roll_view;	//顶部轮播图的布局
	@ViewInject(R.id.top_news_title)
	private TextView top_news_title;	// 顶部新闻的标题
	@ViewInject(R.id.dots_ll)
	private LinearLayout dots_ll;		// 顶部新闻的小圆点
	LinearLayout ll_conntentLayout;		// 主页面布局
	private Meta rotatePicMeta;		// 请求返回数据的其他信息
	private List<String> titleList = new ArrayList<String>();	// 顶部新闻的标题的显示结合
	private List<String> imgUrlList = new ArrayList<String>();	// 顶部新闻的图片的显示集合
	private List<View> viewList = new ArrayList<View>();		// 顶部新闻小圆点的显示集合
	/**
	 * 显示空闲页面
	 */
	private Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case EMPTYWHAT:
				mScoreView.setScore(0f);
				tv_score.setText("0");
				tv_personPercent.setText("尚未评测");
				ll1.setVisibility(View.VISIBLE);
				ll2.setVisibility(View.GONE);
				ll3.setVisibility(View.GONE);
				break;
			}
		}
	};
	@Override
	public View initView() {
		// The carousel layout is inflated separately and injected on its own, so the @ViewInject
		// fields resolve inside it and not inside frag_home. initData inserts it into the content
		// layout later.
		layout_roll_view = View.inflate(mContext, R.layout.layout_roll_view, null);
		ViewUtils.inject(this, layout_roll_view);
		view = View.inflate(mContext, R.layout.frag_home, null);
		vp_botom = (ViewPager) view.findViewById(R.id.vp_botom);
		ll_conntentLayout = (LinearLayout) view.findViewById(R.id.ll_conntent);
		ll1   = (LinearLayout) view.findViewById(R.id.ll1);
		ll2   = (LinearLayout) view.findViewById(R.id.ll2);
		ll3   = (LinearLayout) view.findViewById(R.id.ll3);
		tv_score = (TextView) view.findViewById(R.id.tv_score);
		tv_personPercent = (TextView) view.findViewById(R.id.tv_personPercent);
		iv_paihang = (ImageView) view.findViewById(R.id.iv_paihang);
		tv_person_number  = (TextView) view.findViewById(R.id.tv_person_number);
		view.findViewById(R.id.tv_startEvaluate1).setOnClickListener(this);
		view.findViewById(R.id.tv_startEvaluate2).setOnClickListener(this);
		view.findViewById(R.id.tv_result1).setOnClickListener(this);
		view.findViewById(R.id.tv_result2).setOnClickListener(this);
		view.findViewById(R.id.tv_exercise).setOnClickListener(this);
		iv_paihang.setOnClickListener(this);
		mScoreView = (ScoreView) view.findViewById(R.id.sv_score_view);
		return view;
	}
	@Override
	public void initData() {
		// The adapter keeps this same list object, so rows that getPaiHangData appends become
		// pages after notifyDataSetChanged.
		listViews = new ArrayList<View>();
		vPBotomAdapter = new VPBotomAdapter(listViews);
		vp_botom.setAdapter(vPBotomAdapter);
		// When offline, none of the three requests is sent, but the carousel layout is still
		// added, empty.
		if (SysUtil.hasInternet(mContext)) {
			getRotatePic();		//	 	请求轮播图的接口
			getEvaluateData(false);
			getPaiHangData();
		} else {
			ToastUtil.showLong(mContext, "请检查网络");
		}
		// Index 0 places the carousel above everything already in the content layout.
		ll_conntentLayout.addView(layout_roll_view, 0);	// 在0的地方添加顶部的轮播图
	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_paihang:
			// Opening the ranking needs a logged-in user; otherwise the login screen opens and
			// nothing else happens.
			if(!User.getInstance().valid()){
				ActivityUtils.startActivityNotFinish(mContext, LoginActivity.class);
				return;
			}
			// complete of 0 means no finished evaluation. A single listener serves both dialog
			// buttons, and only the positive button opens the evaluation guide.
			if(complete==0){
				//显示消息提示框
				AlertDialog.Builder b = new AlertDialog.Builder(getActivity());
				b.setTitle("温馨提示");
				b.setMessage("您尚未进行评测。是否立即评测?");
				DialogInterface.OnClickListener click = new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface arg0, int arg1) {
						arg0.dismiss();
						if(DialogInterface.BUTTON_POSITIVE==arg1){
							//跳转到评测指引
							ActivityUtils.startActivityNotFinish(mContext,PingCeTipActivity.class);
						}
					}
				};
				b.setNegativeButton(android.R.string.cancel, click)
				.setPositiveButton(android.R.string.ok, click);
				b.show();
				// Each branch ends with its own break so the case cannot fall through into the
				// start-evaluation case.
				break;
			}else{
				// Order matters to the receiver: score goes at index 0 and rankScale at index 1 of
				// "infoList".
				ArrayList<String> info = new ArrayList<String>();
				info.add(score);
				info.add(rankScale);
				Intent intent = new Intent(mContext,SortActivity.class);
				intent.putStringArrayListExtra("infoList", info);
				startActivity(intent);
				
				break;
			}
		// Starting an evaluation is not gated on login here, unlike the result and exercise
		// buttons.
		case R.id.tv_startEvaluate1:
		case R.id.tv_startEvaluate2:
			ActivityUtils.startActivityNotFinish(mContext,PingCeTipActivity.class);
			break;
		case R.id.tv_result1:
		case R.id.tv_result2:
			//查看上次评测结果
			if(!User.getInstance().valid()){
				ActivityUtils.startActivityNotFinish(mContext, LoginActivity.class);
				return;
			}
			ActivityUtils.startActivityNotFinish(mContext,PingceResultActivity.class);
			break;
		case R.id.tv_exercise:
			if(!User.getInstance().valid()){
				ActivityUtils.startActivityNotFinish(mContext, LoginActivity.class);
				return;
			}
			ActivityUtils.startActivityNotFinish(mContext,ExerciseActivity.class);
			break;
		}
	}
	//----------------评测-开始----------------------------
	private GetDataStatus getDataStatus = GetDataStatus.no_data;
	/**
	 * Loads the user's latest evaluation. force=true refetches after a successful load but is
	 * still ignored while a request is in flight. A non-empty body triggers the participant-count
	 * request before the fields are parsed, and the view updates are then posted to the main
	 * thread.
	 */
	public void getEvaluateData(boolean force){
		// With no user, ll3 is shown and the status is left unchanged, so a call after login can
		// still fetch.
		if(!User.getInstance().valid()){
			ll3.setVisibility(View.VISIBLE);
			return;
		}
		if(getDataStatus==GetDataStatus.getting_data||(!force&&getDataStatus==GetDataStatus.data_ok)){
			return;
		}
		LoadingDialog.showProgress(mContext);
		String url = HttpConfig.EVALUATE_NEWDATA;
		List<NameValuePair> formParams = new ArrayList<NameValuePair>();

		// Set before the request starts, so a second call made meanwhile returns at the guard
		// above.
		getDataStatus = GetDataStatus.getting_data;
		HttpHelperThread.doHttp(url, formParams, HttpRequest.HttpMethod.GET, new HttpHelperThread.ProcessData() {
			// Participant count from the nested request. It stays -1 when that request fails or
			// lacks "total", and the UI then clears the count text.
			private int cnt = -1;
			@Override
			public void processResultData(int code, String responseBody) {
				if(code==200){
					if(TextUtils.isEmpty(responseBody)){
						getDataStatus = GetDataStatus.data_ok;
						mHandler.sendEmptyMessage(EMPTYWHAT);
					}else{
						// This count request is made through doHttpSync before the evaluation
						// fields are parsed. Its result reaches the UI only through cnt.
						HttpHelperThread.doHttpSync(HttpConfig.EVALUATE_COUNT, null, HttpRequest.HttpMethod.GET, new HttpHelperThread.ProcessData() {

							@Override
							public void processResultData(int code, String json) {
								if(200==code){
									try{
										JSONObject j = new JSONObject(json);
										cnt = j.optInt("total",-1);
									}catch(Exception e){

									}
									
								}
							}
						});
						String evaluateId = JSONUtils.getNoteJson(responseBody, "id");
						SPUtil.saveString(mContext, "evaluateId", evaluateId);
						score = JSONUtils.getNoteJson(responseBody, "score");
						// complete is also persisted as a string next to evaluateId, so other
						// screens can read it from SPUtil.
						complete = Integer.valueOf(JSONUtils.getNoteJson(responseBody,"complete"));
						SPUtil.saveString(mContext, "complete", complete+"");
						rankScale = JSONUtils.getNoteJson(responseBody, "rankScale");
						// A null score shows as 0. rankScale is a fraction scaled to a percentage:
						// "0.856" becomes 85.6 and is shown with one decimal place. A result of
						// exactly 0 shows the not-yet-evaluated text instead.
						final float scoreTemp = score == null ? 0f : Float.parseFloat(score);
						final float rankScaleTemp = rankScale == null ? 0f : Float
								.parseFloat(rankScale) * 100f;
						// Marked loaded before the UI runnable runs, so a non-forced call made in
						// between is skipped.
						getDataStatus = GetDataStatus.data_ok;
						PublicUtil.runInMain(new Runnable() {

							@Override
							public void run() {
								if(cnt>0){
									tv_person_number.setText("已有"+cnt+"人参加评测");
								}else{
									tv_person_number.setText(null);
								}
								mScoreView.setScore(scoreTemp);
								tv_score.setText(score);
								tv_personPercent.setText(rankScaleTemp == 0f ? "尚未评测"
										: String.format("击败%.1f%%的人", rankScaleTemp));
								// A complete value other than 0, 1 or 2 leaves the panel
								// visibility as it was.
								switch (complete) {
								case 0:
									ll1.setVisibility(View.VISIBLE);
									ll2.setVisibility(View.GONE);
									ll3.setVisibility(View.GONE);
									break;
								case 1:
									ll1.setVisibility(View.GONE);
									ll2.setVisibility(View.VISIBLE);
									ll3.setVisibility(View.GONE);
									break;
								case 2:
									ll1.setVisibility(View.GONE);
									ll2.setVisibility(View.GONE);
									ll3.setVisibility(View.VISIBLE);
									break;
								}
							}
						});
					}
				}else{
					// Resetting to no_data lets the next call retry. The UI falls back to the ll1
					// panel.
					getDataStatus = GetDataStatus.no_data;
					// 请求失败提示
					HttpHelperThread.showError(responseBody);
					PublicUtil.runInMain(new Runnable() {

						@Override
						public void run() {
							ll1.setVisibility(View.VISIBLE);
							ll2.setVisibility(View.GONE);
							ll3.setVisibility(View.GONE);
						}
					});
				}
				// Reached for both the 200 and the non-200 paths of this callback.
				LoadingDialog.dismissProgress();
			}

			@Override
			public void onException(Exception e) {
				// Only resets the status so that a later call can retry the request.
				getDataStatus = GetDataStatus.no_data;
			}
		});
	}
	@Override
	public void onHiddenChanged(boolean hidden) {
		super.onHiddenChanged(hidden);
		if(score!=null){
			final float scoreTemp = Float.parseFloat(score);
			mScoreView.setScore(scoreTemp);
		}
	}
	/**
	 * Load state of the evaluation request, read and written only through getDataStatus.
	 */
	private enum GetDataStatus {
		no_data, getting_data, data_ok;
	}
	//----------------评测-结束----------------------------
	// 获取轮播图的方法
	private void getRotatePic() {
		// Both callbacks dismiss this progress dialog, including the JSON error path.
		LoadingDialog.showProgress(mContext);
		String baiKeUrl = HttpConfig.BAI_KE_TOP_PIC + "0";
		requestData(HttpRequest.HttpMethod.GET, baiKeUrl, null, new RequestCallBack<String>() {
			@Override
			public void onSuccess(ResponseInfo<String> arg0) {
				String json = arg0.result;
				// 返回的数据格式再次处理---开始
				try {
					// rotatePicItems is rebuilt per response, but titleList and imgUrlList are
					// only appended to and never cleared here.
					rotatePicItems = new ArrayList<RotatePicItem>();
					// Holds pairs that alternate between type and data, so item i has its type at
					// index 2i and its data at 2i+1.
					ArrayList<String> imgDetailPageList = new ArrayList<String>();	//轮播图的详情的显示(类型和data)
					JSONObject jsonObject = new JSONObject(json);
					JSONArray itemsJs = jsonObject.getJSONArray("items");	// items
					for (int i = 0; i < itemsJs.length(); i++) {
						RotatePicItem rotatePicItem = new RotatePicItem();
						JSONObject itemJs = itemsJs.getJSONObject(i);			// item
						// 获取item中各个字段的值
						String data = itemJs.getString("data"); 
						String data_type = itemJs.getString("data_type");
						String id = itemJs.getString("id");
						String image = itemJs.getString("image");
						String orderby = itemJs.getString("orderby");
						String title = itemJs.getString("title");
						String type = itemJs.getString("type");
						// 设置到实体类中
						rotatePicItem.setData(data);
						rotatePicItem.setData_type(data_type);
						rotatePicItem.setId(id);
						rotatePicItem.setImage(image);
						rotatePicItem.setOrderby(orderby);
						rotatePicItem.setTitle(title);
						rotatePicItem.setType(type);
						// 放到集合中
						rotatePicItems.add(rotatePicItem);
						// 放到titleList集合中
						titleList.add(title);
						// 放到imgUrlList集合中
						imgUrlList.add(image);
						// 放到imgDetailPageList集合中 --> 轮播图的详情的显示(类型和data)
						imgDetailPageList.add(data_type);
						imgDetailPageList.add(data);
					// This block sits inside the item loop: after each item, the dots and a new
					// RollViewPager are rebuilt from the lists so far and replace the previous
					// pager. The last pass leaves a carousel holding every item.
					if ((rotatePicItems.size()) > 0) {
							// initDot has to fill viewList before the pager constructor receives
							// it.
							initDot();
							RollViewPager rollViewPager = new RollViewPager(mContext, viewList, new RollViewPager.OnViewClickListener() {
								
								@Override
								public void viewClickListener(String data_type, String data) {
									// 点击跳转到相应的页面
									goToDetailPage(data_type, data);
								}
							});
							rollViewPager.initTitle(titleList, top_news_title);		// 2.设置新闻的标题 
							rollViewPager.initImgUrl(imgUrlList);					// 1.设置新闻的图片 
							rollViewPager.initImgData(imgDetailPageList);			// 3.设置详情的类型和id
							rollViewPager.startRoll();
							// Clearing the container first keeps a single carousel pager in it.
							top_news_viewpager.removeAllViews();
							top_news_viewpager.addView(rollViewPager);
						}
				}
				// items数据获取完毕--接下来——获取其他数据
					
					rotatePicMeta = new Meta();
					// A missing "_meta" throws JSONException into the catch below; the carousel
					// already built from the items stays on screen.
					JSONObject metaJs = jsonObject.getJSONObject("_meta");	// _meta
					
					int currentPage = metaJs.optInt("currentPage", 0);
					int pageCount = metaJs.optInt("pageCount", 0);
					int perPage = metaJs.optInt("perPage", 0);
					int totalCount = metaJs.optInt("totalCount", 0);
					// 设置值
					rotatePicMeta.setCurrentPage(currentPage);
					rotatePicMeta.setPageCount(pageCount);
					rotatePicMeta.setPerPage(perPage);
					rotatePicMeta.setTotalCount(totalCount);
					//其他数据获取完毕
					// 返回的数据格式再次处理---结束
					LoadingDialog.dismissProgress();
				} catch (JSONException e) {
					LoadingDialog.dismissProgress();
					LogUtils.e(e.getMessage());
					Log.e("", "e = " + e.getMessage());
				}
			}
			@Override
			public void onFailure(HttpException arg0, String arg1) {
				LogUtils.e("请求轮播图数据失败");
				LoadingDialog.dismissProgress();
			}
		});

	}
	
	/**
	 * 初始化顶部轮播图的小圆点
	 */
	private void initDot() {
		// Rebuilds one 20x20 dot per image URL with a 6-unit right margin, and only the first dot
		// is focused. Clearing viewList keeps dots and images one to one.
		dots_ll.removeAllViews();
		viewList.clear();
		for (int i = 0; i < imgUrlList.size(); i++) {
			View view = new View(mContext);
			if (i == 0) {
				view.setBackgroundResource(R.drawable.dot_focus);
			}else {
				view.setBackgroundResource(R.drawable.dot_normal);
			}
			LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(20, 20);
			layoutParams.setMargins(0, 0, 6, 0);
			dots_ll.addView(view, layoutParams);		// 添加到相应的布局多
			viewList.add(view);							// 小圆点添加到集合中
		}
	}
	/**
	 * 跳转到具体的页面
	 */
	private void goToDetailPage(String data_type, String data) {
		// 判断类型进行跳转到不同的页面中。(type=1 网址, type=2 百科文章)
		if (data_type.equals("1")) {	// 1 表示链接
			Intent intent = new Intent(mContext, BaiKeWebDetailActivity.class);
			intent.putExtra("url", data);
			startActivity(intent);
		}
		if (data_type.equals("2")) {	//2 表示文档
			skip("id", data, BaiKeDetailActivity.class, false);
		}
	}
	
	//-----------------------------------------获取主页排行的方法------------------------------------------------
		private void getPaiHangData(){
			//请求url
			String url = HttpConfig.HOME_PAI_HANG;
			//发送get请求
			requestData(HttpRequest.HttpMethod.GET, url, null, new RequestCallBack<String>() {

				@Override
				public void onFailure(HttpException error, String msg) {
					// An empty message gets a generic network toast. Otherwise the "message" field
					// of the returned body is shown.
					if("".equals(msg)){
						ToastUtil.showShort(mContext,"网络异常,请稍后在试");
					}else{
						String jsonString2 = new String(msg);
						String message = JSONUtils.getNoteJson(jsonString2, "message");
						ToastUtil.showShort(mContext, message);
						LoadingDialog.dismissProgress();
					}
				}

				@Override
				public void onSuccess(ResponseInfo<String> arg0) {
					// 请求成功
					LogUtils.e("获取主页排行成功");
					String jsonString = arg0.result;
					// Each ranking entry becomes an inflated row view appended to listViews, which
					// is the same list the adapter pages from.
					paiHangBeanList = JSONUtils.jsonString2Beans(jsonString, PaiHangBean.class);
					LoadingDialog.dismissProgress();
					for (int i = 0; i < paiHangBeanList.size(); i++) {
						View view = LayoutInflater.from(mContext).inflate(R.layout.item_home_pai_hang, null);
						ImageView civ_touxiang = (ImageView) view.findViewById(R.id.civ_touxiang);
						TextView tv_name = (TextView) view.findViewById(R.id.tv_name);
						TextView tv_job = (TextView) view.findViewById(R.id.tv_job);
						TextView tv_score = (TextView) view.findViewById(R.id.tv_score);
						ImageLoader imageLoader = ImageLoader.getInstance();
						imageLoader.displayImage(paiHangBeanList.get(i).getAvatar(), civ_touxiang);
						tv_name.setText(paiHangBeanList.get(i).getUsername());
						tv_job.setText(paiHangBeanList.get(i).getJob());
						tv_score.setText(paiHangBeanList.get(i).getScore()+"分");
						listViews.add(view);
					}
					//判断是否有必要更新适配器.
					if(listViews.size()!=0){
						vPBotomAdapter.setPaiHangBeanListData(listViews);	//再此设置适配器数据
						vPBotomAdapter.notifyDataSetChanged();
					}
					// Starts the auto-advance loop even when there are no rows. RunnableTask then
					// keeps the position unchanged.
					startRoll();
				}
			});
		}
		/**
		 * Refreshes or creates the ranking adapter, then schedules RunnableTask after 3000 ms.
		 * handler's handleMessage calls startRoll again, so the cycle repeats every three seconds
		 * until onDestroyView removes the pending callbacks.
		 */
		public void startRoll(){
			if(vPBotomAdapter==null){
				vPBotomAdapter = new VPBotomAdapter(listViews);
				vp_botom.setAdapter(vPBotomAdapter);
			}else{
				vPBotomAdapter.notifyDataSetChanged();
			}
	        handler.postDelayed(new RunnableTask(), 3000);
		}
		
		/**
	     * 实现轮播效果的任务
	     *
	     */
	    class RunnableTask implements Runnable {
	    	@Override
	    	public void run() {
	    		// 排行为空时不切换页面
	    		if (!listViews.isEmpty()) {
	    			// Wraps around the row count; with 3 rows the position goes 0, 1, 2, 0.
	    			currentPosition = (currentPosition + 1) %listViews.size();
	    		}
	        	// Hands the page change to handler, which moves the pager and schedules the next
	        	// step.
	        	handler.obtainMessage().sendToTarget();
	    	}
	    }
	    
	    private Handler handler = new Handler(){
	    	@Override
	    	public void handleMessage(Message msg) {
	    		vp_botom.setCurrentItem(currentPosition);
	    		startRoll();
	    	}
	    };

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		handler.removeCallbacksAndMessages(null);// 视图销毁时停止排行轮播，重建视图时 initData 会重新开始
	}
	    /**
	     * 轮播图滑动页面
	     *
	     */
		public class VPBotomAdapter extends PagerAdapter {
			private List<View> list;
			public VPBotomAdapter(List<View> list2) {
				list = list2;
			}
			public void setPaiHangBeanListData(List<View> listViews) {
				list = listViews;
			}
			@Override
			public int getCount() {
				// A null or empty list reports zero pages.
				return list != null && list.size() > 0 ? list.size() : 0;
			}
			@Override
			public boolean isViewFromObject(View arg0, Object arg1) {
				return arg0 == arg1;
			}
			@Override
			public void destroyItem(ViewGroup container, int position,
					Object object) {
				container.removeView((View) object);
			}
			@Override
			public Object instantiateItem(ViewGroup container, int position) {
				container.addView(list.get(position));
				return list.get(position);
			}
			@Override
			public int getItemPosition(Object object) {
				// Returning POSITION_NONE makes the pager drop and recreate every page on
				// notifyDataSetChanged, so newly appended rows appear.
				return POSITION_NONE;
			}
		}
		
		//顶部轮播图的适配器
		class HomeTopPagerAdapter extends PagerAdapter{
	
			@Override
			public int getCount() {
				return Integer.MAX_VALUE;
			}
	
			@Override
			public boolean isViewFromObject(View arg0, Object arg1) {
				return arg0 == arg1;
			}
	
			@Override
			public void destroyItem(ViewGroup container, int position,
					Object object) {
				container.removeView((View) object);
			}
	
			@Override
			public Object instantiateItem(ViewGroup container, int position) {
				ImageView imageView = new ImageView(mContext);
				Bitmap bitmap = bitmapList.get(position % bitmapList.size());
				imageView.setImageBitmap(bitmap);
				container.addView(imageView);
				return imageView;
			}
			
		}
}
