/*
 * Exercise screen for the current evaluation: it fetches the exercise list by the stored
 * evaluateId, shows total video minutes and group counts, and lists the exercises as horizontally
 * scrolling video cards. Tapping a card opens DetailVedioActivity with that ExerciseBean. Training
 * progress is kept in the "exe_day" preference as "done/total". The first successful load seeds it
 * to "0/count", and updateDay turns it into a percentage on each resume. The fetched list replaces
 * both the activity field and the adapter's list, so item clicks and binding read the same data.
 */
package com.pelvora.hzs.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.lidroid.xutils.http.client.HttpRequest;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.pelvora.hzs.MyLog;
import com.pelvora.hzs.R;
import com.pelvora.hzs.adapter.MyItemClickListener;
import com.pelvora.hzs.base.BaseFragmentActivity;
import com.pelvora.hzs.bean.ExerciseBean;
import com.pelvora.hzs.http.HttpConfig;
import com.pelvora.hzs.tools.SysUtil;
import com.pelvora.hzs.thread.HttpHelperThread;
import com.pelvora.hzs.tools.JSONUtils;
import com.pelvora.hzs.tools.PublicUtil;
import com.pelvora.hzs.tools.SPUtil;
import com.pelvora.hzs.tools.ToastUtil;
import com.pelvora.hzs.tools.alertDialog.LoadingDialog;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpEntity;

/**
 * 姿势练习界面
 * 
 *
 */
public class ExerciseActivity extends BaseFragmentActivity implements
		View.OnClickListener, MyItemClickListener {

	LinearLayout llBack;
	TextView tv_timeSum, tv_exerciseCount, tv_exerciseComplete, tv_progress;
	TextView tv_day;
	TextView tv_top_title;
	private ProgressBar progressBar1;
	private RecyclerView mRecyclerView;
	private MRecyclerViewAdapter mRecyclerViewAdapter;
	// 存放exerciseBean的数组
	List<ExerciseBean> exerciseBeanList;
	/**
	 * Options that cache video thumbnails in memory and on disc, used when binding each card.
	 */
	DisplayImageOptions options = new DisplayImageOptions.Builder()
			.cacheInMemory(true).cacheOnDisc(true)
			.build();

	@Override
	protected void initView(Bundle savedInstanceState) {
		super.initView(savedInstanceState);
		setContentView(R.layout.activity_exercise);
		tv_top_title = (TextView) findViewById(R.id.tv_top_title);
		llBack = (LinearLayout) findViewById(R.id.llBack);

		tv_timeSum = (TextView) findViewById(R.id.tv_timeSum);
		tv_exerciseCount = (TextView) findViewById(R.id.tv_exerciseCount);
		tv_exerciseComplete = (TextView) findViewById(R.id.tv_exerciseComplete);
		progressBar1 = (ProgressBar) findViewById(R.id.progressBar1);
		tv_progress = (TextView) findViewById(R.id.tv_progress);
		tv_day = (TextView) findViewById(R.id.tv_day);

		mRecyclerView = (RecyclerView) findViewById(R.id.recyclerView);
		mRecyclerView.setHasFixedSize(true);
		LinearLayoutManager layoutManager = new LinearLayoutManager(this);
		// Horizontal layout so the exercise cards scroll sideways.
		layoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
		mRecyclerView.setLayoutManager(layoutManager);
		mRecyclerView.setItemAnimator(new DefaultItemAnimator());
	}

	/** 更新进度 */
	private void updateDay() {
		// A missing or empty preference leaves the progress views untouched.
		String exe = SPUtil.getString(this, "exe_day", null);
		if (!TextUtils.isEmpty(exe)) {

			try {
				String[] days = exe.split("/");
				int exe_day = Integer.parseInt(days[0]);

				int all_day = Integer.parseInt(days[1]);
				// Integer percentage: "3/12" gives 3*100/12 = 25, shown as 25% and 3/12天. A
				// malformed value, or a total of 0 as in a "0/0" seed, throws inside the try and
				// is only logged.
				int progress = exe_day * 100 / all_day;
				progressBar1.setProgress(progress);
				tv_progress.setText(progress + "%");
				tv_day.setText(exe + "天");

			} catch (Exception e) {
				MyLog.LOGE(e);
			}
		}
	}
	
	@Override
	public void onResume() {
		super.onResume();
		updateDay();
	}

	@Override
	protected void initData() {
		super.initData();
		exerciseBeanList = new ArrayList<ExerciseBean>();

		// The adapter starts on an empty list so the RecyclerView can be laid out before the
		// request returns; it must also exist before setListener registers the click listener.
		mRecyclerViewAdapter = new MRecyclerViewAdapter(exerciseBeanList);
		mRecyclerView.setAdapter(mRecyclerViewAdapter);

		// Without a network connection, only a toast is shown; the title is set only when online,
		// and nothing is fetched if no evaluateId is stored.
		if (!SysUtil.hasInternet(mContext)) {
			ToastUtil.showLong(mContext, "请检查网络");
		} else {
			if (SPUtil.getString(mContext, "evaluateId", null) != null) {
				getExerciseData(SPUtil.getString(mContext, "evaluateId", null));
			}
			tv_top_title.setText("姿势练习");
		}
	}

	@Override
	protected void setListener() {
		super.setListener();
		llBack.setOnClickListener(this);
		mRecyclerViewAdapter.setOnItemClickListener(this);

	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.llBack:
			finish();
			break;
		default:
			break;
		}
	}

	@Override
	public void onItemClick(View view, int postion) {
		// Indexes the activity's list, which getExerciseData sets to the same list the adapter
		// displays, so the position matches the tapped card.
		ExerciseBean exerciseBean = exerciseBeanList.get(postion);
		Intent intent = new Intent();
		intent.setClass(ExerciseActivity.this, DetailVedioActivity.class);
		Bundle bundle = new Bundle();
		bundle.putSerializable("exerciseBean", exerciseBean);
		intent.putExtras(bundle);
		startActivity(intent);

	}

	public class MyViewHolder extends RecyclerView.ViewHolder implements
			View.OnClickListener {
		public TextView tv_vedio_name;
		public ImageView iv_vedio_pic;
		public TextView tv_vedio_second;

		private MyItemClickListener mListener;

		/**
		 * The listener is captured when the holder is created; holders made before
		 * setOnItemClickListener keep a null listener, and their clicks are ignored.
		 */
		public MyViewHolder(View view, MyItemClickListener listener) {
			// 创建 MyViewHolder时需要传入存储有Item布局的View对象
			super(view);
			tv_vedio_name = (TextView) view.findViewById(R.id.tv_vedio_name);
			iv_vedio_pic = (ImageView) view.findViewById(R.id.iv_vedio_pic);
			tv_vedio_second = (TextView) view.findViewById(R.id.tv_vedio_second);
			mListener = listener;
			view.setOnClickListener(this);
		}

		@Override
		public void onClick(View view) {
			if (mListener != null) {
				mListener.onItemClick(view, getPosition());
			}
		}
	}

	public class MRecyclerViewAdapter extends
			RecyclerView.Adapter<MyViewHolder> {

		private List<ExerciseBean> exerciseBeanList;
		private MyItemClickListener mItemClickListener;

		public MRecyclerViewAdapter(List<ExerciseBean> exerciseBeanList) {
			this.exerciseBeanList = exerciseBeanList;
		}

		/**
		 * Only swaps the reference; the caller must call notifyDataSetChanged for the RecyclerView
		 * to redraw.
		 */
		public void setExerciseBeanListData(List<ExerciseBean> mexerciseBeanList) {
			this.exerciseBeanList = mexerciseBeanList;
		}

		@Override
		public MyViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
			// 创建一个View 指定我们自定 Item布局
			View itemView = View.inflate(viewGroup.getContext(),
					R.layout.item_recycler_vedio, null);
			MyViewHolder holder = new MyViewHolder(itemView, mItemClickListener);
			return holder;
		}

		@Override
		public void onBindViewHolder(MyViewHolder myViewHolder, int i) {
			// 从 List 中 取出字符串 通过 findViewById 绑定到 Item 布局
			// 使用ImageLoader加载网络视频截图
			imageLoader.displayImage(exerciseBeanList.get(i).getVideo_picture(), myViewHolder.iv_vedio_pic,
					options);
			myViewHolder.tv_vedio_name.setText(exerciseBeanList.get(i).getName());
			myViewHolder.tv_vedio_second.setText(exerciseBeanList.get(i).getVideo_time());

		}

		@Override
		public int getItemCount() {
			return exerciseBeanList.size();
		} 

		/**
		 * 方便在其他类中写
		 * 
		 * @param listener
		 */
		public void setOnItemClickListener(MyItemClickListener listener) {

			this.mItemClickListener = listener;
		}
	}

	/**
	 * 根据评估Id获取练习数据
	 * 
	 * @param evaluateId
	 */
	private void getExerciseData(String evaluateId) {
		// Shows the progress dialog and GETs the exercise list for the evaluation. On 200 it
		// parses the list, computes totals on the callback's thread and posts the view updates to
		// the main thread. The dialog is dismissed after either outcome.
		LoadingDialog.showProgress(mContext);
		String url = HttpConfig.EXERCISE + evaluateId;
		LoadingDialog.showProgress(mContext);

		HttpHelperThread.doHttp(url, (HttpEntity) null, HttpRequest.HttpMethod.GET,
				new HttpHelperThread.ProcessData() {
					@Override
					public void processResultData(int code, String result) {

						if (code == 200) {
							// 获取数据成功，解析返回数据的json字符串
							exerciseBeanList = JSONUtils.jsonString2Beans(result,ExerciseBean.class);

							int videoTimeTotal = 0;
							// A null parse result counts as zero exercises.
							int exerciseCount = exerciseBeanList == null ? 0: exerciseBeanList.size();
							for (int i = 0; i < exerciseCount; i++) {
								// Each video_time must be an integer string; the sum is shown in
								// minutes, so times 5 and 8 give 13分钟.
								videoTimeTotal+=Integer.parseInt(exerciseBeanList.get(i).getVideo_time());
							}
							String exe = SPUtil.getString(ExerciseActivity.this,"exe_day", null);
							boolean hasExe = true;
							if(TextUtils.isEmpty(exe)){
								hasExe = false;
								// Progress is seeded only when none is stored, so a later fetch
								// never resets days already counted.
								SPUtil.saveString(ExerciseActivity.this, "exe_day", "0/"+exerciseCount);
							}
							// Final copies let the anonymous Runnable capture these values.
							final int videoTimeSum = videoTimeTotal;
							final int exerciseCountCopy = exerciseCount;
							final boolean hasDay = hasExe;
							Runnable task = new Runnable() {
								
								@Override
								public void run() {
									tv_timeSum.setText(videoTimeSum+"分钟");
									tv_exerciseCount.setText(exerciseCountCopy + "组");
									tv_exerciseComplete.setText(exerciseCountCopy + "组");
									// 更新recyclerView
									mRecyclerViewAdapter.setExerciseBeanListData(exerciseBeanList);
									mRecyclerViewAdapter.notifyDataSetChanged();
									// When progress was just seeded, the day views are refreshed
									// now instead of waiting for the next onResume.
									if(!hasDay){
										updateDay();
									}
								}
							};
							PublicUtil.runInMain(task);
						} else {
							
							HttpHelperThread.showError(result);
						}
						LoadingDialog.dismissProgress();
					}
				});
	}
}
