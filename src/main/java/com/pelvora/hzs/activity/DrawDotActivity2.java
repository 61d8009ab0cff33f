/*
 * Side-view point-marking screen: the user taps five points on the photo layout, and a hint image
 * shows which point comes next. The save button turns those points into posture angles. Saving
 * takes a screenshot to right1.jpg, merges the new angles with three angles passed in the intent
 * extra "angleList", and uploads front1.jpg and the screenshot as a multipart POST. Only after
 * that request succeeds is the angle map posted as JSON. A successful angle upload finishes every
 * running activity except MainActivity instances and opens the result screen. angleMap is filled
 * by getParameter and read by saveAngleNet, so it must be computed before the uploads start.
 */
package com.pelvora.hzs.activity;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.util.Pair;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.lidroid.xutils.http.client.HttpRequest;
import com.lidroid.xutils.http.client.multipart.MultipartEntity;
import com.lidroid.xutils.http.client.multipart.content.FileBody;
import com.lidroid.xutils.http.client.multipart.content.StringBody;
import com.pelvora.hzs.MApplication;
import com.pelvora.hzs.MyLog;
import com.pelvora.hzs.R;
import com.pelvora.hzs.base.BaseFragmentActivity;
import com.pelvora.hzs.bean.AngleBean;
import com.pelvora.hzs.config.Constants;
import com.pelvora.hzs.http.HttpConfig;
import com.pelvora.hzs.thread.HttpHelperThread;
import com.pelvora.hzs.tools.PublicUtil;
import com.pelvora.hzs.tools.SPUtil;
import com.pelvora.hzs.tools.ScreenUtils;
import com.pelvora.hzs.tools.ToastUtil;
import com.pelvora.hzs.tools.alertDialog.LoadingDialog;
import com.pelvora.hzs.view.DrawDotFrameLayout2;
import com.pelvora.hzs.view.PointView;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import org.apache.http.HttpEntity;
import org.apache.http.entity.StringEntity;
import org.json.JSONObject;

public class DrawDotActivity2 extends BaseFragmentActivity implements View.OnClickListener{
	private DrawDotFrameLayout2 drawDotFrameLayout2;
	LinearLayout llBack;
	TextView topTitleView;
	TextView tv_revoke,tv_top_save;
	private ImageView changeImgView1;
	private ImageView changeImgView2;
	/**
	 * Hint images decoded from the images array in initData; index n is shown while n points have
	 * been placed, and onDestroy recycles them.
	 */
	private List<Bitmap> tipBitmapList;
	/** 角度数组 */
	List<Double> angleList = new ArrayList<Double>();
	/** 用来存储真实角度 */
	Map<Integer, Double> angleMap ;
	private boolean isTranslate = false;
	
	/**
	 * Recycles each hint bitmap after the base teardown; an error from one recycle is ignored so
	 * the remaining bitmaps are still recycled and the list cleared.
	 */
	@Override
	protected void onDestroy() {
		super.onDestroy();
		for (Bitmap bmp : tipBitmapList) {
			try{
				bmp.recycle();
			}catch(Throwable t){}
		}
		tipBitmapList.clear();
	}
	
	/**
	 * Five hint drawables, one per point; indexes 0 to 4 match the point counts 0 to 4 reported by
	 * the size listener.
	 */
	private static final int[] images = new int[]{R.drawable.r1,R.drawable.r2,R.drawable.r3,R.drawable.r4,R.drawable.r5}; 
	@Override
	protected void initView(Bundle savedInstanceState) {
		super.initView(savedInstanceState);
		setContentView(R.layout.activity_draw_dot2);
		drawDotFrameLayout2 = (DrawDotFrameLayout2) findViewById(R.id.drawDotFrameLayout2);
		changeImgView1 = (ImageView) findViewById(R.id.changeImgView);
		changeImgView2= (ImageView) findViewById(R.id.changeImgView2);
		llBack= (LinearLayout) findViewById(R.id.llBack);
		topTitleView= (TextView) findViewById(R.id.tv_top_title);
		tv_revoke = (TextView) findViewById(R.id.tv_revoke);
		tv_top_save= (TextView) findViewById(R.id.tv_top_save);
		tv_revoke.setVisibility(View.VISIBLE);
		findViewById(R.id.id_help).setOnClickListener(this);
	}
	
	@Override
	protected void initData() {
		super.initData();
		tv_top_save.setText("下一步");
		topTitleView.setText("描点");
		
		tipBitmapList = new ArrayList<Bitmap>();
		for (int i : images) {
			tipBitmapList.add(BitmapFactory.decodeResource(getResources(), i));
		}
		// Chooses which hint view shows the image for the next point: counts 0 to 3 use
		// changeImgView1, count 4 uses changeImgView2, and 5 or more hides both. For example, size
		// 2 shows the third hint image in the first view.
		drawDotFrameLayout2.setOnPointListSizeChangeListener(new DrawDotFrameLayout2.OnPointListSizeChangeListener() {
			@Override
			public void onPointListSizeChange(int size) {
				if (size<4) {
					changeImgView1.setVisibility(View.VISIBLE);
					changeImgView2.setVisibility(View.INVISIBLE);
					changeImgView1.setImageBitmap(tipBitmapList.get(size));
					
				} 
				if(size==4) {
					
					changeImgView1.setVisibility(View.INVISIBLE);
					changeImgView2.setVisibility(View.VISIBLE);
					changeImgView2.setImageBitmap(tipBitmapList.get(size));
				}
				if(size>4) {
					changeImgView1.setVisibility(View.INVISIBLE);
					changeImgView2.setVisibility(View.INVISIBLE);
				}
				
			}
		});
	}
	
	@Override
	protected void setListener() {
		super.setListener();
		tv_top_save.setOnClickListener(this);
		llBack.setOnClickListener(this);
		tv_revoke.setOnClickListener(this);
		
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.llBack:
			finish();
			break;
		case R.id.tv_top_save:
			// All five points are needed because getParameter reads pointList indexes 0 to 4.
			if (drawDotFrameLayout2.pointList.size() < 5) {
				ToastUtil.showShort(mContext, "为了准确评估,请按需求描完所有点");
			}else{
				String frontFilePath = Constants.IMGS + "front1.jpg";
				String rightFilePath = Constants.IMGS + "right1.jpg";
				// The screenshot must be written before saveDotPicNet checks that right1.jpg
				// exists and is non-empty; front1.jpg is not written here, only checked.
				ScreenUtils.shoot(DrawDotActivity2.this, Constants.IMGS,"right1.jpg");
				// Angles are computed before the upload so angleMap is ready when the picture
				// request succeeds and saveAngleNet sends it.
				getParameter();
				saveDotPicNet(frontFilePath, rightFilePath);
			}
			break;
		case R.id.tv_revoke:
			drawDotFrameLayout2.removeLastView();
			break;
		case R.id.id_help:
			// Shows the five side-view instruction images in a paging dialog.
			DrawDotTipDialg dlg = new DrawDotTipDialg(this,new int[]{R.drawable.right_intr1,
					R.drawable.right_intr2,R.drawable.right_intr3,R.drawable.right_intr4,R.drawable.right_intr5});
			dlg.show();
			break;
		default:
			break;
		}
	}
	
	/**
	 * 将5个点的坐标真实角度
	 */
	private void getParameter() {
		// The extra must hold at least three values, used for keys 2, 3 and 9 below; some branches
		// also append to this list, but angleList is not part of what saveAngleNet sends.
		angleList = (List<Double>) this.getIntent().getSerializableExtra("angleList");
		angleMap = new HashMap<Integer, Double>(); 
		
		// Keys 1 to 17 start at 0.0 so each of them is present in the JSON even if no branch sets
		// it; keys 31 and 32 are added outside this range.
		for (int i = 1; i < 18; i++) {
			angleMap.put(i, 0.0);
		}
		// 放入已经计算好的角度值
		angleMap.put(2, angleList.get(0));
		angleMap.put(3, angleList.get(1));
		angleMap.put(9, angleList.get(2));
		// 头部弯腰
		PointView pointA = drawDotFrameLayout2.pointList.get(0);
		PointView pointB = drawDotFrameLayout2.pointList.get(1);
		// 判断弯腰或者后仰 因为是右侧所以A的X坐标大，弯腰，否则后仰
		if (pointA.getCenterPoint().x > pointB.getCenterPoint().x) {
			// The head angle from points 0 and 1 goes to key 1 in both branches; the formula
			// depends on whether point 0 lies right of point 1 on screen.
			Double headForward = 90 - DrawDotActivity1.getAngle(pointA, pointB);
			angleMap.put(1, headForward);
		} else {
			Double headBack = DrawDotActivity1.getAngle(pointA, pointB)-90;
			angleMap.put(1, headBack);

		}
		
		// 膝盖前仰后仰，即拿2-3点和3-4点计算
		pointA = drawDotFrameLayout2.pointList.get(2);
		// The knee angle sums the local getAngle of segments 2-3 and 3-4, each 0 to 90, so the
		// total is 0 to 180. Example: points (200,100), (150,200), (200,300) give about 26.6 per
		// segment, about 53.1 in total, and go to key 12 because point 3 lies left of both
		// neighbours.
		pointB = drawDotFrameLayout2.pointList.get(3);
		PointView pointC = drawDotFrameLayout2.pointList.get(4);
		// 后仰角度最大值为180度
		if (pointB.getCenterPoint().x < pointA.getCenterPoint().x
				&& pointB.getCenterPoint().x < pointC.getCenterPoint().x) {
		    double angle1 = getAngle(pointA, pointB,"");
		    double angle2 = getAngle(pointB, pointC,"");
		    Double kneeBack = angle1+angle2;
			angleMap.put(12, kneeBack);
		} else {
			double angle1 = getAngle(pointA, pointB,"");
			double angle2 = getAngle(pointB, pointC,"");
			Double kneeFront = angle1+angle2;
			angleList.add(kneeFront);
			// When point 3 is not left of both neighbours, the knee value goes to key 13 and is
			// also appended to angleList.
			angleMap.put(13, kneeFront);
		}
		
		// 躯干前后弯曲
		pointA = drawDotFrameLayout2.pointList.get(1);
		pointB = drawDotFrameLayout2.pointList.get(4);
		// The trunk angle from points 1 and 4 is 90 minus DrawDotActivity1.getAngle; it goes to
		// key 31 when point 1 is right of point 4, otherwise to key 32 and onto angleList.
		if (pointA.getCenterPoint().x > pointB.getCenterPoint().x) {
			Double BodyFront = 90 - DrawDotActivity1.getAngle(pointA, pointB);
			angleMap.put(31, BodyFront);
		} else {
			double Bodyback = 90 - DrawDotActivity1.getAngle(pointA, pointB);
			angleList.add(Bodyback);
			angleMap.put(32, Bodyback);
		}
		MyLog.LOGD("angeleMap: "+angleMap.toString());

	}
	
	/**
	 * 保存正面和侧面的照片到网络
	 */
	private void saveDotPicNet(String frontFilePath,String rightFilePath) {

		// 用网络的evaluateId上传评估图片
		String pid = SPUtil.getString(mContext, "evaluateId", null);
		// Without a stored evaluateId, nothing is uploaded and no message is shown.
		if (pid != null) {
			LoadingDialog.showProgress(mContext);
			
			File faceFile = new File(frontFilePath);
			File rightFile = new File(rightFilePath);
			
			// Both the front photo and the screenshot must exist with non-zero length; otherwise
			// the progress dialog is dismissed without a request.
			if (faceFile.exists() && rightFile.exists() && faceFile.length() > 0
					&& rightFile.length() > 0) {
				MultipartEntity entity = new MultipartEntity();
				entity.addPart("frontal_picture", new FileBody(faceFile));
				entity.addPart("side_picture", new FileBody(rightFile));
				try {
					entity.addPart("pid", new StringBody(pid));
				} catch (UnsupportedEncodingException e) {
				}

				String urlString = HttpConfig.EVALUATE_PERSONAL_PIC;
				LoadingDialog.showProgress(mContext);
				HttpHelperThread.doHttp(urlString, entity,
						HttpRequest.HttpMethod.POST, new HttpHelperThread.ProcessData() {
							@Override
							public void processResultData(int code, String result) {
								// A 500 whose JSON message says the pictures were already uploaded
								// is treated as 200, so a repeated save still moves on to the
								// angle upload; an unparsable body leaves the code at 500.
								if (500 == code) {
									// 兼容：图片已上传过时视为成功
									try {
										JSONObject obj = new JSONObject(result);
										String msg = obj.optString("message");
										if ("图片数据已经上传过".equals(msg)) {
											code = 200;
										}
									} catch (Exception e) {
									}
								}

								// 201 is also accepted here, unlike the angle request, which only
								// accepts 200.
								if (code == 200
										|| code == 201) {
									// 存储图片成功后存储角度值
									saveAngleNet();
								} else {
									HttpHelperThread.showError(result);
								}
								LoadingDialog.dismissProgress();
							}
						});
			} else {
				LoadingDialog.dismissProgress();// 截图或正面照缺失
			}
		}
	}
	
	/**
	 * 保存angle的数据到网络
	 */
	private void saveAngleNet() {
		String url = HttpConfig.EVALUATE_PERSONAL_ANGLE;
		LoadingDialog.showProgress(mContext);
		// 收集数据 转为json字符串
		Gson gson = new Gson();
		AngleBean angleBean = new AngleBean();
		String tempEvaluateId = SPUtil.getString(mContext, "evaluateId", "");
		// An empty stored evaluateId leaves pid unset on the bean.
		if (!"".equals(tempEvaluateId)) {
			angleBean.setPid(tempEvaluateId);
		}
		// 直接从angleMap中传出
		angleBean.setAngle(angleMap);
		
		String jsonString = gson.toJson(angleBean);

		HttpEntity entity;
		try {
			entity = new StringEntity(jsonString, "UTF-8");
			LoadingDialog.showProgress(mContext);
			// The JSON content type is passed to doHttp as a header pair.
			List<Pair<String, String>> headers = new LinkedList<Pair<String, String>>();
			Pair<String, String> header = new Pair<String, String>(
					"content-type", "application/json");
			headers.add(header);

			HttpHelperThread.doHttp(url, entity, HttpRequest.HttpMethod.POST,
					new HttpHelperThread.ProcessData() {
						@Override
						public void processResultData(int code, String result) {
							if (code == 200) {

								// 关闭除主界面外的界面，跳到评测结果界面
								PublicUtil.runInMain(new Runnable() {
									@Override
									public void run() {
										// Runs on the main thread because it finishes activities
										// and starts a new one; removing through the iterator
										// keeps the loop valid while entries are dropped.
										Iterator<Activity> iter = MApplication.runingActivities.iterator();
										while(iter.hasNext()) {
											Activity act = iter.next();
											if (!(act instanceof MainActivity)) {
												act.finish();
												iter.remove();
											}
										}
										skip(PingceResultActivity.class, true);
									}
								});
							} else {
								HttpHelperThread.showError(result);
							}
							LoadingDialog.dismissProgress();
						}
					}, headers);

		} catch (Exception e) {
			// StringEntity with an explicit charset declares UnsupportedEncodingException; any
			// exception here is only printed, and no request is made.
			e.printStackTrace();
		}

	}
	
	/**
	 * 计算角度，绘图是从屏幕左上角0，0开始，所以y，是正数
	 * @param pointA
	 * @param pointB
	 * @param temp 未使用
	 * @return
	 */
	public double getAngle(PointView pointA, PointView pointB,String temp) {
		// Uses absolute differences, so the result is the segment's angle from vertical, 0 to 90,
		// regardless of point order. For example, A(100,100) and B(150,200) give dx 50 and dy 100,
		// atan2 about 63.4 degrees, returned as about 26.6. A vertical segment returns 0, a
		// horizontal one 90, and two identical points also 90 because atan2(0,0) is 0.
		double y = Math.abs(pointA.getCenterPoint().y - pointB.getCenterPoint().y);
		double x = Math.abs(pointA.getCenterPoint().x - pointB.getCenterPoint().x );
		double angle = Math.toDegrees(Math.atan2(y, x));
		// 返回余角

		return 90 - angle;
	}
}
