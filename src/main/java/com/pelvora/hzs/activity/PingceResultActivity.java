/*
 * Loads one posture-evaluation result and shows it across two panels: a result panel with score,
 * title, description and front/side result images, and a skeleton panel with front/side skeleton
 * images. initView binds the views and hides the detail links, and initData checks connectivity,
 * fetches the result for the evaluation id kept in shared preferences, wires the panel switch and
 * picks the bottom action button from the stored "complete" value. The HTTP callback parses the
 * response into four bean fields and then posts every view update to the main thread. The detail
 * links, segment listeners and description code all read those bean fields after the load has
 * filled them.
 */
package com.pelvora.hzs.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lidroid.xutils.http.client.HttpRequest;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.pelvora.hzs.R;
import com.pelvora.hzs.base.BaseFragmentActivity;
import com.pelvora.hzs.bean.EvaluateBean;
import com.pelvora.hzs.bean.SkeletonBean;
import com.pelvora.hzs.http.HttpConfig;
import com.pelvora.hzs.tools.SysUtil;
import com.pelvora.hzs.thread.HttpHelperThread;
import com.pelvora.hzs.tools.ActivityUtils;
import com.pelvora.hzs.tools.JSONUtils;
import com.pelvora.hzs.tools.PublicUtil;
import com.pelvora.hzs.tools.SPUtil;
import com.pelvora.hzs.tools.ToastUtil;
import com.pelvora.hzs.tools.alertDialog.LoadingDialog;
import com.pelvora.hzs.view.SegmentView2;
import com.pelvora.hzs.view.SegmentView3;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpEntity;

public class PingceResultActivity extends BaseFragmentActivity implements View.OnClickListener{
    TextView topTitleView ;
    TextView btn_share ;

    LinearLayout ll_evaluateResult ;
    LinearLayout ll_skeleton ;

    SegmentView2 segmentView2 ;
    SegmentView3 segmentView3_1 ;
    SegmentView3 segmentView3_2 ;

    Button tv_btn_reEvaluate ;
    Button btn_result_markPain ;
    Button btn_exercise ;

    //segmentView2 评测结果
    TextView tv_state ; //状况
    TextView tv_score ; //得分
    TextView tv_describe ; //描述
    ImageView iv_ResultFront ; //评测结果
    ImageView iv_ResultRight ; //评测结果-右
    ImageView iv_skeletonFront ;// 骨骼图片-前边
    ImageView iv_skeletonRight ;// 骨骼图片-右边

    private View tv_detail_front ;//详情
    private View tv_detail_right ;//详情
    /**
     * One option set for every displayImage call here, caching each loaded picture both in memory
     * and on disc.
     */
    DisplayImageOptions options = new DisplayImageOptions.Builder()
            .cacheInMemory(true).cacheOnDisc(true).build();

    /**
     * Filled from index 0 of the response's "skeleton" array. Its pictures are shown on load and
     * again when a skeleton segment is at position 1.
     */
    SkeletonBean skeletonBeanCurrent ; //现在
    /**
     * Filled from index 1 of the "skeleton" array and shown only when a skeleton segment is at
     * position 2.
     */
    SkeletonBean skeletonBeanTrend ;//趋势
    @Override
    protected void initView(Bundle savedInstanceState) {
        super.initView(savedInstanceState);
        setContentView(R.layout.activity_evaluate_result);
        topTitleView = (TextView) findViewById(R.id.tv_top_title);
        btn_share = (TextView) findViewById(R.id.btn_share);
        btn_share.setVisibility(View.GONE);

        ll_evaluateResult = (LinearLayout) findViewById(R.id.ll_evaluateResult);
        ll_skeleton= (LinearLayout) findViewById(R.id.ll_skeleton);
        segmentView2 = (SegmentView2) findViewById(R.id.segmentView2);
        segmentView3_1 = (SegmentView3) findViewById(R.id.segmentView3_1);
        segmentView3_2 = (SegmentView3) findViewById(R.id.segmentView3_2);
        tv_btn_reEvaluate = (Button) findViewById(R.id.tv_btn_reEvaluate);
        btn_result_markPain = (Button) findViewById(R.id.btn_result_markPain);
        btn_exercise = (Button) findViewById(R.id.btn_exercise);

        tv_state = (TextView) findViewById(R.id.tv_state); //状态
        tv_score  = (TextView) findViewById(R.id.tv_score); //得分
        tv_describe  = (TextView) findViewById(R.id.tv_describe); //描述文字
        iv_ResultFront = (ImageView) findViewById(R.id.iv_ResultFront); //正面结果
        iv_ResultRight  = (ImageView) findViewById(R.id.iv_ResultRight); //右面结果
        iv_skeletonFront = (ImageView) findViewById(R.id.iv_skeletonFront) ; //骨骼图片-前
        iv_skeletonRight = (ImageView) findViewById(R.id.iv_skeletonRight) ; //骨骼图片-右

        tv_detail_front = findViewById(R.id.tv_detail_front);//详情 前
        tv_detail_front.setOnClickListener(this);
        // Both detail links stay hidden until the result has loaded, so doDetail never runs before
        // the evaluation beans are set.
        tv_detail_front.setVisibility(View.GONE);

        tv_detail_right = findViewById(R.id.tv_detail_right);//详情 右
        tv_detail_right.setOnClickListener(this);
        tv_detail_right.setVisibility(View.GONE);
    }

    @Override
    protected void initData() {
        super.initData();

        // Without a connection, nothing is requested and no listeners or buttons are set up. Only
        // a toast is shown.
        if (SysUtil.hasInternet(mContext)) {
            // The evaluation id comes from shared preferences under "evaluateId" and is appended
            // to the result URL.
            getEvaluateData(SPUtil.getString(mContext, "evaluateId", null)) ;
            topTitleView.setText("评测结果");
            btn_share.setVisibility(View.GONE);
            //segmentView2 切换事件
            segmentView2.setOnSegmentViewClickListener(new SegmentView2.onSegmentViewClickListener() {
                @Override
                public void onSegmentViewClick(View v, int position) {

                    // Position 0 shows the result panel and position 1 shows the skeleton panel.
                    // Any other position changes nothing.
                    if (position == 0) {
                        ll_evaluateResult.setVisibility(View.VISIBLE);
                        ll_skeleton.setVisibility(View.GONE);
                    }
                    if (position == 1) {
                        ll_evaluateResult.setVisibility(View.GONE);
                        ll_skeleton.setVisibility(View.VISIBLE);
                    }

                }
            });

            // The stored "complete" value picks the bottom button. 0 or 1 shows the mark-pain
            // button, and 2 shows the exercise button. Any other number leaves both buttons as the
            // layout set them.
            String complete = SPUtil.getString(mContext, "complete", null) ;
            int completeTemp  = Integer.parseInt(complete) ;
            switch (completeTemp){
                case 0:
                case 1:
                    btn_result_markPain.setVisibility(View.VISIBLE);
                    btn_exercise.setVisibility(View.GONE);
                    break;
                case 2:
                    btn_result_markPain.setVisibility(View.GONE);
                    btn_exercise.setVisibility(View.VISIBLE);
                    break;
                default:
                    break;
            }
        }else {
            ToastUtil.showLong(mContext,"请检查网络");
        }


    }

    /**
     * Issues a GET with no body. On code 200 it parses the JSON into the bean fields, then posts
     * the UI update. Otherwise it passes the raw result to HttpHelperThread.showError.
     */
    private void getEvaluateData(String evaluateId) {
        LoadingDialog.showProgress(mContext);
        String url = HttpConfig.EVALUATE_RESULT + evaluateId ;
        HttpEntity entity = null ;
        LoadingDialog.showProgress(mContext);

        HttpHelperThread.doHttp(url, entity, HttpRequest.HttpMethod.GET, new HttpHelperThread.ProcessData() {
            @Override
            public void processResultData(int code, String result) {
                // Only a 200 response is parsed. Every other code counts as an error, whatever its
                // body holds.
                if(code == 200){
                    String jsonString  = result ;
                    String score = JSONUtils.getNoteJson(jsonString,"score");
                    String title = JSONUtils.getNoteJson(jsonString,"title");
                    String describe = JSONUtils.getNoteJson(jsonString,"describe");
                    // The "evaluating" array is read by position: element 0 is the front view and
                    // element 1 is the side view.
                    List<EvaluateBean> listEvaluateBeans = new ArrayList<EvaluateBean>();
                    listEvaluateBeans = JSONUtils.parserArray(jsonString
                            , "evaluating"
                            , EvaluateBean.class);
                    // These fields are assigned before the Runnable is posted, so the posted code
                    // and the later click handlers read the parsed beans.
                    evaluateBeanFront = listEvaluateBeans.get(0) ;
                    evaluateBeanSide = listEvaluateBeans.get(1) ;
                    List<SkeletonBean> listSkeletonBeans= new ArrayList<SkeletonBean>();
                    listSkeletonBeans = JSONUtils.parserArray(jsonString
                            , "skeleton"
                            , SkeletonBean.class);
                    // The "skeleton" array is also read by position: element 0 is the current
                    // state and element 1 is the trend.
                    skeletonBeanCurrent = listSkeletonBeans.get(0); //现在
                    skeletonBeanTrend = listSkeletonBeans.get(1); //趋势

                    PublicUtil.runInMain(new Runnable() {
                        @Override
                        public void run() {
                            // Front description first, then side. Each call writes into its own
                            // TextView.
                            showDescription(true);
                            showDescription(false);

                            // The detail links become clickable only here, after both evaluation
                            // beans exist.
                            tv_detail_front.setVisibility(View.VISIBLE);
                            tv_detail_right.setVisibility(View.VISIBLE);
                            //骨骼图
                            imageLoader.displayImage(skeletonBeanCurrent.getFrontal_picture(), iv_skeletonFront, options);
                            imageLoader.displayImage(skeletonBeanCurrent.getSide_picture(), iv_skeletonRight, options);
                            //测评结果
                            imageLoader.displayImage(evaluateBeanFront.picture, iv_ResultFront, options);
                            imageLoader.displayImage(evaluateBeanSide.picture, iv_ResultRight, options);
                            //分段点击事件
                            //segmentV3 --骨骼
                            segmentView3_1.setOnSegmentViewClickListener(new SegmentView3.onSegmentViewClickListener3() {
                                @Override
                                public void onSegmentViewClick3(View v, int position) {
                                    if (position == 0) {
                                        // Position 0 shows the bundled front skeleton drawable
                                        // rather than a downloaded picture.
                                        iv_skeletonFront.setImageResource(R.drawable.skeleton_front);
                                    }
                                    if (position == 1) {
                                        imageLoader.displayImage(skeletonBeanCurrent.getFrontal_picture(), iv_skeletonFront, options);
                                    }
                                    if (position == 2) {
                                        imageLoader.displayImage(skeletonBeanTrend.getFrontal_picture(), iv_skeletonFront, options);
                                    }
                                }
                            });
                            segmentView3_2.setOnSegmentViewClickListener(new SegmentView3.onSegmentViewClickListener3() {
                                @Override
                                public void onSegmentViewClick3(View v, int position) {
                                    if (position == 0) {
                                        // The side segment mirrors the front one: 0 is the bundled
                                        // side drawable, 1 is the current side picture and 2 is
                                        // the trend side picture.
                                        iv_skeletonRight.setImageResource(R.drawable.skeleton_side);
                                    }
                                    if (position == 1) {
                                        imageLoader.displayImage(skeletonBeanCurrent.getSide_picture(), iv_skeletonRight, options);
                                    }
                                    if (position == 2) {
                                        imageLoader.displayImage(skeletonBeanTrend.getSide_picture(), iv_skeletonRight, options);
                                    }
                                }
                            });

                            // The top-level "title", "score" and "describe" fields of the response
                            // fill the summary text views. They are separate from the per-view
                            // descriptions that showDescription sets.
                            tv_state.setText(title);
                            tv_score.setText(score);
                            tv_describe.setText(describe);
                        }
                    });
                }else {
                    HttpHelperThread.showError(result);
                }
                // Reached on both the success and error paths, so the loading dialog is dismissed
                // whatever the response code.
                LoadingDialog.dismissProgress();
            }
        });
    }

    @Override
    protected void setListener() {
        super.setListener();
        findViewById(R.id.llBack).setOnClickListener(this);
        btn_share.setOnClickListener(this);
        tv_btn_reEvaluate.setOnClickListener(this);
        btn_result_markPain.setOnClickListener(this);
        btn_exercise.setOnClickListener(this);
    }

    /**
     * Front and side evaluation beans, null until a load succeeds. They are read by
     * showDescription and doDetail.
     */
    private EvaluateBean evaluateBeanFront = null ;
    private EvaluateBean evaluateBeanSide = null ;

    /**
     * Picks the front or side bean, then lists the titles of its wiki entries in a dialog. Tapping
     * an entry opens its encyclopedia detail page.
     */
    private void doDetail(boolean front/*正反面*/) {
        EvaluateBean b ;
        if (front){//评测结果-详情-正
            b = evaluateBeanFront ;
        }else {
            b = evaluateBeanSide ;
        }

        final List<EvaluateBean.Wiki> list =  b.wiki_id ;
        // An empty or missing wiki list gives a short toast and no dialog.
        if (list == null || list.size() == 0) {
            ToastUtil.showShort(PingceResultActivity.this , "没有详细信息") ;
            return;
        }

        AlertDialog.Builder builder = new AlertDialog.Builder(this) ;
        // The dialog's item index maps straight into the list, because the titles are built in the
        // same order. For example, with three entries, tapping the second gives which = 1 and
        // opens BaiKeDetailActivity with list.get(1).id.
        DialogInterface.OnClickListener click = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                //打开百科详情
                dialog.dismiss();
                Intent intent = new Intent(mContext, BaiKeDetailActivity.class);
                intent.putExtra("id", list.get(which).id);
                mContext.startActivity(intent);
            }
        };
        String[] strs = new String[list.size()] ;
        for (int i = 0; i < list.size(); i++) {
            strs[i] = list.get(i).title ;
        }
        builder.setTitle(null).setItems(strs,click).show() ;
    }

    /**
     * Writes the chosen bean's description into the front or side description view.
     */
    private void showDescription(boolean front /*正反面*/) {
        String desp ;
        if (front){
            desp = evaluateBeanFront.describe ;
        }else {
            desp = evaluateBeanSide.describe ;
        }
        try {
            // The server sends line breaks as the two characters backslash and n. Replacing them
            // turns "a\\nb" into two lines, "a" and "b".
            desp = desp.replace("\\n","\n");//还原转义的换行符
            TextView tv = (TextView) findViewById(front ?R.id.tv_desp_front:R.id.tv_desp_right) ;
            tv.setText(desp);
        }catch (Exception e){
            return;
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId() ;
        switch (id){
            case R.id.llBack://返回
                finish();
                break;

            case R.id.tv_detail_front://正-详情
            case R.id.tv_detail_right://右-详情
                // Both detail links share one case. The clicked view's id decides whether the
                // front or side bean is used.
                doDetail(id == R.id.tv_detail_front);
                break;

            case R.id.tv_btn_reEvaluate:
                // Each navigation button starts its next screen and then finishes this one, so
                // back does not return to this result page.
                ActivityUtils.startActivityNotFinish(mContext, PingCeTipActivity.class);
                finish() ;
                break;
            case R.id.btn_result_markPain:
                ActivityUtils.startActivityNotFinish(mContext, SymptomPainsActivity.class);
                finish();
                break;
            case R.id.btn_exercise:
                ActivityUtils.startActivityNotFinish(mContext, ExerciseActivity.class);
                finish() ;
                break;
            default:
                break;
        }
    }
}
