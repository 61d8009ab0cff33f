/*
 * Shows the age ranking as a vertical list. BasePager's constructor calls initView, which builds
 * the RecyclerView, and then initData, which attaches an adapter over an empty list and, when
 * online, issues a GET. A 200 response is parsed into PaiHangBean objects and handed to the
 * adapter. Each row shows avatar, name, job and score, with the rank taken from its position.
 */
package com.pelvora.hzs.pager;

import android.content.Context;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lidroid.xutils.BitmapUtils;
import com.lidroid.xutils.http.client.HttpRequest;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.pelvora.hzs.R;
import com.pelvora.hzs.bean.PaiHangBean;
import com.pelvora.hzs.http.HttpConfig;
import com.pelvora.hzs.tools.SysUtil;
import com.pelvora.hzs.thread.HttpHelperThread;
import com.pelvora.hzs.tools.JSONUtils;
import com.pelvora.hzs.tools.PublicUtil;
import com.pelvora.hzs.tools.ToastUtil;
import com.pelvora.hzs.tools.UIUtils;
import com.pelvora.hzs.tools.alertDialog.LoadingDialog;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;

/**
 * 年龄排行页
 */
public class AgePage extends BasePager {
	/**
	 * These fields are assigned inside initView and initData, which run during the super
	 * constructor before this class's field initializers. Adding an initializer such as "= null"
	 * would overwrite those values after they are set.
	 */
	private RecyclerView mRecyclerView;
	private MRecyclerViewAdapter mRecyclerViewAdapter;
	private RelativeLayout paihang;
	List<PaiHangBean> paiHangBeanList;
	/**
	 * This initializer runs only after the BasePager constructor returns, so the field is still
	 * null inside initView and initData.
	 */
	BitmapUtils bitmapUtils = new BitmapUtils(mContext);

	public AgePage(Context context) {
		super(context);
	}

	@Override
	public View initView() {
		paihang = (RelativeLayout) UIUtils.inflate(R.layout.paihang);
		// 实例化子布局的view
		mRecyclerView = (RecyclerView) paihang.findViewById(R.id.recyclerView);

		// 优化加载方式
		mRecyclerView.setHasFixedSize(true);
		// 设置布局管理
		LinearLayoutManager layoutManager = new LinearLayoutManager(mContext);
		layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
		mRecyclerView.setLayoutManager(layoutManager);
		mRecyclerView.setItemAnimator(new DefaultItemAnimator());
		return paihang;
	}

	@Override
	public void initData() {
		// Starting from an empty list makes getItemCount return 0 until the response arrives.
		paiHangBeanList = new ArrayList<PaiHangBean>();
		mRecyclerViewAdapter = new MRecyclerViewAdapter(paiHangBeanList);
		mRecyclerView.setAdapter(mRecyclerViewAdapter);
		// Offline, the page shows a toast and makes no request or retry.
		if (SysUtil.hasInternet(mContext)) {
			LoadingDialog.showProgress(mContext);
			getListData();
		} else {
			ToastUtil.showLong(mContext, "请检查网络");
		}

	}


	private void getListData() {
		String url = HttpConfig.PAI_HANG_AGE;
		List<NameValuePair> formParams = new ArrayList<NameValuePair>();
		LoadingDialog.showProgress(mContext);
		HttpHelperThread.doHttp(url, formParams, HttpRequest.HttpMethod.GET,
				new HttpHelperThread.ProcessData() {
					@Override
					public void processResultData(int result, String jsonString) {
						if (result == 200) {
							// The field is replaced by the parsed list. An empty result skips the
							// adapter update and leaves the old rows shown.
							paiHangBeanList = JSONUtils.jsonString2Beans(
									jsonString, PaiHangBean.class);
							if (paiHangBeanList.size() != 0) {
								// The adapter swap and notifyDataSetChanged are wrapped in one
								// runInMain runnable, so the adapter never holds the new list
								// without being told.
								PublicUtil.runInMain(new Runnable() {
									@Override
									public void run() {
										mRecyclerViewAdapter
												.setPaiHangBeanListData(paiHangBeanList);
										mRecyclerViewAdapter
												.notifyDataSetChanged();
									}
								});
							}
							LoadingDialog.dismissProgress();
						} else {
							HttpHelperThread.showError(jsonString);
						}
						LoadingDialog.dismissProgress();
					}
				});
	}
	// 自定义ViewHolder的继承的子类
		public class MyViewHolder extends RecyclerView.ViewHolder {
			// 所有子View的实例
			public TextView tv_name;
			public TextView tv_job;
			public TextView tv_sort_number;
			public TextView tv_score;
			public ImageView civ_touxiang;

			public MyViewHolder(View itemView) {
				super(itemView);
				// 获取子View实例
				tv_name = (TextView) itemView.findViewById(R.id.tv_name);
				tv_job = (TextView) itemView.findViewById(R.id.tv_job);
				tv_sort_number = (TextView) itemView
						.findViewById(R.id.tv_sort_number);
				tv_score = (TextView) itemView.findViewById(R.id.tv_score);
				civ_touxiang = (ImageView) itemView
						.findViewById(R.id.civ_touxiang);

			}
		}

		/**
		 * The adapter keeps its own list reference; setPaiHangBeanListData only swaps it, so
		 * callers must call notifyDataSetChanged afterwards.
		 */
		public class MRecyclerViewAdapter extends
				RecyclerView.Adapter<MyViewHolder> {
			private List<PaiHangBean> paiHangBeanList;

			public MRecyclerViewAdapter(List<PaiHangBean> paiHangBeanList) {
				this.paiHangBeanList = paiHangBeanList;
			}

			public void setPaiHangBeanListData(
					List<PaiHangBean> paiHangBeanList) {
				this.paiHangBeanList = paiHangBeanList;
			}

			@Override
			public MyViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
				// 1,加载子布局
				View item = View.inflate(viewGroup.getContext(),
						R.layout.item_pai_hang, null);
				// 2,传递给ViewHolder
				MyViewHolder myViewHolder = new MyViewHolder(item);
				// 3,返回自定义ViewHolder
				return myViewHolder;
			}

			@Override
			public void onBindViewHolder(MyViewHolder myViewHolder, int position) {
				// Row position indexes the list directly, so list order is rank order.
				PaiHangBean paiHangBean = paiHangBeanList.get(position);
				ImageLoader imageLoader = ImageLoader.getInstance();
				imageLoader.displayImage(paiHangBean.getAvatar(),
						myViewHolder.civ_touxiang);
				myViewHolder.tv_name.setText(paiHangBean.getUsername());
				myViewHolder.tv_job.setText(paiHangBean.getJob());
				// The score is shown with the unit 分 appended, e.g. 87 becomes "87分".
				myViewHolder.tv_score.setText(paiHangBean.getScore() + "分");
				// Rank is position plus one, so the first row (position 0) shows "1".
				myViewHolder.tv_sort_number.setText((position + 1) + "");
			}

			@Override
			public int getItemCount() {
				return paiHangBeanList.size();
			}

		}

}
