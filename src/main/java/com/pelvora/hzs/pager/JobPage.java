/*
 * Shows a job ranking list in a vertical RecyclerView, loaded by a single GET request. initView
 * builds the list. initData gives it an adapter over an empty list, then starts getListData if a
 * network connection is available, or shows a toast if not. The response is parsed into
 * PaiHangBean objects; when it holds any, they are swapped into the adapter and redrawn inside
 * PublicUtil.runInMain. A non-200 result goes to HttpHelperThread.showError. Each row shows a
 * rank, avatar, name, job and score.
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
 * 职业排行
 *
 */
public class JobPage extends BasePager {
    private RecyclerView mRecyclerView;
    private RelativeLayout item_paihang;
    /**
     * The page's copy of the ranking list, replaced by each parsed response; the adapter keeps its
     * own reference, set through setPaiHangBeanListData.
     */
    List<PaiHangBean> paiHangBeanList;
    private MRecyclerViewAdapter mRecyclerViewAdapter;

    public JobPage(Context context) {
        super(context);
    }

    @Override
    public View initView() {

        item_paihang = (RelativeLayout) UIUtils.inflate(R.layout.paihang);
        mRecyclerView = (RecyclerView) item_paihang
                .findViewById(R.id.recyclerView);
        // Item changes do not alter the RecyclerView's own size here, so it can skip measuring
        // itself again on updates.
        mRecyclerView.setHasFixedSize(true);
        LinearLayoutManager layoutManager = new LinearLayoutManager(mContext);
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        mRecyclerView.setLayoutManager(layoutManager);
        mRecyclerView.setItemAnimator(new DefaultItemAnimator());
        return item_paihang;

    }

    @Override
    public void initData() {
        // The adapter starts with an empty, non-null list, so getItemCount works before any data
        // arrives.
        paiHangBeanList = new ArrayList<>();
        mRecyclerViewAdapter = new MRecyclerViewAdapter(paiHangBeanList);
        mRecyclerView.setAdapter(mRecyclerViewAdapter);
        if (SysUtil.hasInternet(mContext)) {// 检查网络
            // getListData shows the dialog again itself, and its callback dismisses it.
            LoadingDialog.showProgress(mContext);
            getListData();
        } else {
            ToastUtil.showLong(mContext, "请检查网络");
        }

    }

    private void getListData() {
        // No query parameters are sent; the request goes to HttpConfig.PAI_HANG_JOB as a GET.
        List<NameValuePair> params = new ArrayList<NameValuePair>();
        LoadingDialog.showProgress(mContext); // 等待框
        String url = HttpConfig.PAI_HANG_JOB;

        HttpHelperThread.doHttp(url, params, HttpRequest.HttpMethod.GET,
                new HttpHelperThread.ProcessData() {

                    @Override
                    public void processResultData(int resultCode,
                                                  final String jsonString) {
                        if (resultCode == 200) {

                            paiHangBeanList = JSONUtils.jsonString2Beans(
                                    jsonString, PaiHangBean.class);

                            // An empty list leaves the adapter on its previous data. The adapter
                            // swap and notify run inside PublicUtil.runInMain, while the dismissal
                            // below runs on whatever thread delivers this callback.
                            if (paiHangBeanList.size() != 0) {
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
                        } else {

                            // On a non-200 code the response body goes to showError and the list
                            // stays unchanged.
                            HttpHelperThread.showError(jsonString);
                        }
                        LoadingDialog.dismissProgress(); // 等待框
                    }
                });

    }

    /**
     * Holds its own list reference. setPaiHangBeanListData replaces it without notifying, so
     * callers must call notifyDataSetChanged afterwards, as getListData does.
     */
    public class MRecyclerViewAdapter extends
            RecyclerView.Adapter<MyViewHolder> {
        private List<PaiHangBean> paiHangBeanList;

        public MRecyclerViewAdapter(List<PaiHangBean> paiHangBean) {
            this.paiHangBeanList = paiHangBean;
        }

        // 修改传递过来的数据
        public void setPaiHangBeanListData(List<PaiHangBean> paiHangBean) {
            this.paiHangBeanList = paiHangBean;
        }

        @Override
        public MyViewHolder onCreateViewHolder(ViewGroup viewGroup, int arg1) {
            // Inflating with no parent drops the layout_ attributes on the row's root, so the
            // layout manager supplies default layout params instead.
            View v = View.inflate(viewGroup.getContext(),
                    R.layout.item_pai_hang, null);
            MyViewHolder holder = new MyViewHolder(v);
            return holder;
        }

        @Override
        public void onBindViewHolder(MyViewHolder myViewHolder, int i) {
            ImageLoader imageLoader = ImageLoader.getInstance();

            PaiHangBean b = paiHangBeanList.get(i);
            imageLoader.displayImage(b.getAvatar(), myViewHolder.civ_touxiang);
            myViewHolder.tv_name.setText(b.getUsername());
            myViewHolder.tv_job.setText(b.getJob());
            myViewHolder.tv_score.setText(b.getScore() + "分");
            // The rank is the 1-based position, so position 0 shows "1". The score gets the 分
            // suffix, so a score of 85 shows as 85分.
            myViewHolder.tv_sort_number.setText(i + 1 + "");

        }

        @Override
        public int getItemCount() {
            // Counts the current list, which must not be null; initData ensures this by starting
            // with an empty list.
            return paiHangBeanList.size();
        }
    }

    /**
     * Looks up the row's views once per created holder, so binding skips findViewById.
     */
    public class MyViewHolder extends RecyclerView.ViewHolder {
        public TextView tv_name, tv_job, tv_sort_number, tv_score;
        public ImageView civ_touxiang;

        public MyViewHolder(View view) {
            super(view);
            tv_name = (TextView) view.findViewById(R.id.tv_name);
            tv_job = (TextView) view.findViewById(R.id.tv_job);
            tv_sort_number = (TextView) view.findViewById(R.id.tv_sort_number);
            tv_score = (TextView) view.findViewById(R.id.tv_score);
            civ_touxiang = (ImageView) view.findViewById(R.id.civ_touxiang);

        }
    }

}
