/*
 * Lets the user mark pain points on a front and a side body figure, each tap cycling a point
 * through four levels, and uploads the levels to the server. initView binds the point views,
 * onClick advances a level in frontArray and redraws it through changeViewColor, and save turns
 * frontArray into painMap before saveNetPain posts it. Each side point shares a slot with one
 * front point, so tapping either moves both figures to the same level. A successful upload stores
 * a practice-day counter and shows a dialog that either opens the exercise screen or closes this
 * one.
 */
package com.pelvora.hzs.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.util.Pair;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.lidroid.xutils.http.client.HttpRequest;
import com.lidroid.xutils.util.LogUtils;
import com.pelvora.hzs.MApplication;
import com.pelvora.hzs.R;
import com.pelvora.hzs.base.BaseFragmentActivity;
import com.pelvora.hzs.bean.PainBean;
import com.pelvora.hzs.http.HttpConfig;
import com.pelvora.hzs.thread.HttpHelperThread;
import com.pelvora.hzs.tools.LogUtil;
import com.pelvora.hzs.tools.PublicUtil;
import com.pelvora.hzs.tools.SPUtil;
import com.pelvora.hzs.tools.ToastUtil;
import com.pelvora.hzs.tools.alertDialog.LoadingDialog;
import com.pelvora.hzs.tools.alertDialog.ShowDialog;

import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import org.apache.http.entity.StringEntity;
import org.json.JSONArray;

/**
 * 症状标注界面
 */
public class SymptomPainsActivity extends BaseFragmentActivity implements
		View.OnClickListener {

	TextView tv_top_title;
	/**
	 * Top-bar button whose label is set in initData; setListener routes its click to save.
	 */
	TextView tv_top_save;
	// 记录13个点的颜色 含义:0为无图案 1为淡色 2为颜色较深 3为颜色最深
	// 数组下标0~12对应 front_1~13, 侧面点与对应的正面点共用同一下标
	private int[] frontArray = new int[13];

	// 正面图层
	private ImageView[] frontViews;
	// 侧面图层
	private ImageView[] leftViews;

	// 正面图层图案
	// front1~13
	private  int[][] frontDraws = new int[][] {
			new int[] { R.drawable.front_l_1, R.drawable.front_l_2,
					R.drawable.front_l_3, R.drawable.front_l_4,
					R.drawable.front_l_5, R.drawable.front_l_6,
					R.drawable.front_l_7, R.drawable.front_l_8,
					R.drawable.front_l_9, R.drawable.front_l_10,
					R.drawable.front_l_11, R.drawable.front_l_12,
					R.drawable.front_l_13 },
			new int[] { R.drawable.front_z_1, R.drawable.front_z_2,
					R.drawable.front_z_3, R.drawable.front_z_4,
					R.drawable.front_z_5, R.drawable.front_z_6,
					R.drawable.front_z_7, R.drawable.front_z_8,
					R.drawable.front_z_9, R.drawable.front_z_10,
					R.drawable.front_z_11, R.drawable.front_z_12,
					R.drawable.front_z_13 },
			new int[] { R.drawable.front_h_1, R.drawable.front_h_2,
					R.drawable.front_h_3, R.drawable.front_h_4,
					R.drawable.front_h_5, R.drawable.front_h_6,
					R.drawable.front_h_7, R.drawable.front_h_8,
					R.drawable.front_h_9, R.drawable.front_h_10,
					R.drawable.front_h_11, R.drawable.front_h_12,
					R.drawable.front_h_13 } };

	// 侧面图层图案
	// left1~7
	private int[][] leftDraws = new int[][] {
			new int[] { R.drawable.left_l_1, R.drawable.left_l_2,
					R.drawable.left_l_3, R.drawable.left_l_4,
					R.drawable.left_l_5, R.drawable.left_l_6,
					R.drawable.left_l_7 },
			new int[] { R.drawable.left_z_1, R.drawable.left_z_2,
					R.drawable.left_z_3, R.drawable.left_z_4,
					R.drawable.left_z_5, R.drawable.left_z_6,
					R.drawable.left_z_7 },
			new int[] { R.drawable.left_h_1, R.drawable.left_h_2,
					R.drawable.left_h_3, R.drawable.left_h_4,
					R.drawable.left_h_5, R.drawable.left_h_6,
					R.drawable.left_h_7 } };

	/**
	 * Binds the 13 front and 7 side point views in the order of frontIds and leftIds, so array
	 * index i matches view id front_(i+1) or left_(i+1).
	 */
	@Override
	protected void initView(Bundle savedInstanceState) {
		// The layout must be set before any findViewById call below, otherwise every lookup
		// returns null.
		setContentView(R.layout.symptom_pains);
		tv_top_title = (TextView) findViewById(R.id.tv_top_title);
		tv_top_save = (TextView) findViewById(R.id.tv_top_save);
		int[] frontIds = new int[] { R.id.front_1, R.id.front_2, R.id.front_3,
				R.id.front_4, R.id.front_5, R.id.front_6, R.id.front_7,
				R.id.front_8, R.id.front_9, R.id.front_10, R.id.front_11,
				R.id.front_12, R.id.front_13 };
		int[] leftIds = new int[] { R.id.left_1, R.id.left_2, R.id.left_3,
				R.id.left_4, R.id.left_5, R.id.left_6, R.id.left_7 };
		frontViews = new ImageView[frontIds.length];
		leftViews = new ImageView[leftIds.length];
		// Every point starts at level 0 with no image, so the figure and frontArray agree before
		// the first tap.
		for (int i = 0; i < frontIds.length; i++) {
			frontArray[i] = 0;
			frontViews[i] = (ImageView) findViewById(frontIds[i]);
			frontViews[i].setImageBitmap(null);
			frontViews[i].setOnClickListener(this);
		}
		// Side views need no level reset because their level lives in the shared frontArray slot
		// of their front partner.
		for (int i = 0; i < leftIds.length; i++) {
			leftViews[i] = (ImageView) findViewById(leftIds[i]);
			leftViews[i].setImageBitmap(null);
			leftViews[i].setOnClickListener(this);
		}
	}

	@Override
	protected void initData() {
		super.initData();
		tv_top_title.setText("痛点标注");
		tv_top_save.setText("提交");
	}

	/**
	 * Point view listeners were already attached in initView, so only the submit button is added
	 * here.
	 */
	@Override
	protected void setListener() {
		super.setListener();
		tv_top_save.setOnClickListener(this);
	}

	/**
	 * Every point case advances a level by one rule: 3 wraps to 0, anything lower rises by one, so
	 * four taps return a point to blank; e.g. level 2 becomes 3, then 0.
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.llBack:
			finish();
			break;
		// 保存
		case R.id.tv_top_save:
			save();
			break;
		// A side id and its front partner share one case: the level lives at the front index (0
		// here) and both views are redrawn, the side one at its own column in leftDraws (also 0).
		case R.id.left_1:
		case R.id.front_1:
			frontArray[0] = (frontArray[0] == 3) ? 0 : frontArray[0] + 1;
			// Views are fetched by id rather than taken from v, because the tapped view may be
			// either member of the pair.
			changeViewColor((ImageView) findViewById(R.id.front_1), true, 0,
					frontArray[0]);
			changeViewColor((ImageView) findViewById(R.id.left_1), false, 0,
					frontArray[0]);
			break;
		// left_2 pairs with front_4, using level slot 3 and side column 1; the later pairs follow
		// the same pattern, e.g. left_3 with front_7 (slot 6, column 2).
		case R.id.left_2:
		case R.id.front_4:
			frontArray[3] = (frontArray[3] == 3) ? 0 : frontArray[3] + 1;
			changeViewColor((ImageView) findViewById(R.id.front_4), true, 3,
					frontArray[3]);
			changeViewColor((ImageView) findViewById(R.id.left_2), false, 1,
					frontArray[3]);
			break;
		case R.id.left_3:
		case R.id.front_7:
			frontArray[6] = (frontArray[6] == 3) ? 0 : frontArray[6] + 1;
			changeViewColor((ImageView) findViewById(R.id.front_7), true, 6,
					frontArray[6]);
			changeViewColor((ImageView) findViewById(R.id.left_3), false, 2,
					frontArray[6]);
			break;
		case R.id.left_4:
		case R.id.front_6:
			frontArray[5] = (frontArray[5] == 3) ? 0 : frontArray[5] + 1;
			changeViewColor((ImageView) findViewById(R.id.front_6), true, 5,
					frontArray[5]);
			changeViewColor((ImageView) findViewById(R.id.left_4), false, 3,
					frontArray[5]);
			break;
		case R.id.left_5:
		case R.id.front_9:
			frontArray[8] = (frontArray[8] == 3) ? 0 : frontArray[8] + 1;
			changeViewColor((ImageView) findViewById(R.id.front_9), true, 8,
					frontArray[8]);
			changeViewColor((ImageView) findViewById(R.id.left_5), false, 4,
					frontArray[8]);
			break;
		case R.id.left_6:
		case R.id.front_11:
			frontArray[10] = (frontArray[10] == 3) ? 0 : frontArray[10] + 1;
			changeViewColor((ImageView) findViewById(R.id.front_11), true, 10,
					frontArray[10]);
			changeViewColor((ImageView) findViewById(R.id.left_6), false, 5,
					frontArray[10]);
			break;
		case R.id.left_7:
		case R.id.front_13:
			frontArray[12] = (frontArray[12] == 3) ? 0 : frontArray[12] + 1;
			changeViewColor((ImageView) findViewById(R.id.front_13), true, 12,
					frontArray[12]);
			changeViewColor((ImageView) findViewById(R.id.left_7), false, 6,
					frontArray[12]);
			break;
		// Front points without a side partner redraw only the tapped view v.
		case R.id.front_2:
			frontArray[1] = (frontArray[1] == 3) ? 0 : frontArray[1] + 1;
			changeViewColor((ImageView) v, true, 1, frontArray[1]);
			break;
		case R.id.front_3:
			frontArray[2] = (frontArray[2] == 3) ? 0 : frontArray[2] + 1;
			changeViewColor((ImageView) v, true, 2, frontArray[2]);
			break;
		case R.id.front_5:
			frontArray[4] = (frontArray[4] == 3) ? 0 : frontArray[4] + 1;
			changeViewColor((ImageView) v, true, 4, frontArray[4]);
			break;
		case R.id.front_8:
			frontArray[7] = (frontArray[7] == 3) ? 0 : frontArray[7] + 1;
			changeViewColor((ImageView) v, true, 7, frontArray[7]);
			break;
		case R.id.front_10:
			frontArray[9] = (frontArray[9] == 3) ? 0 : frontArray[9] + 1;
			changeViewColor((ImageView) v, true, 9, frontArray[9]);
			break;
		case R.id.front_12:
			frontArray[11] = (frontArray[11] == 3) ? 0 : frontArray[11] + 1;
			changeViewColor((ImageView) v, true, 11, frontArray[11]);
			break;
		default:
			break;
		}
	}

	// 根据点的深度,改变点的颜色
	private void changeViewColor(ImageView view, boolean front, int pos,
			int deep) {
		// Level 0 clears the image with resource id 0; levels 1 to 3 select row deep-1 and column
		// pos, e.g. deep 2 at front pos 3 gives front_z_4.
		if (deep == 0) {
			view.setImageResource(0);
		} else {
			// pos must fit the chosen table, 0 to 12 for front and 0 to 6 for side, which is why
			// callers pass the side view's own index.
			view.setImageResource(front ? frontDraws[deep - 1][pos]
					: leftDraws[deep - 1][pos]);
		}
	}
	/**
	 * Built afresh by getParameter on each save and read by saveNetPain.
	 */
	private Map painMap;

	public void save() {
		// getParameter must run before saveNetPain because the upload reads painMap.
		if (MApplication.getInstance().isNetworkAvailable()) {
			getParameter();
			saveNetPain();
		} else {
			// Without a network only a toast appears; painMap is not rebuilt and nothing is sent.
			ToastUtil.showShort(mContext, "请先链接网络");
		}
	}

	/**
	 * Keys are the point index plus 18, so the 13 points fill keys 18 to 30, and values are the
	 * level as a string; e.g. frontArray[4] = 2 gives key 22 mapped to "2".
	 */
	private void getParameter() {
		painMap = new HashMap();
		for (int i = 0; i < frontArray.length; i++) {
			painMap.put(i + 18, frontArray[i] + "");
		}
	}

	// 上传痛点数据,成功后弹出练习方案提示
	private void saveNetPain() {
		String url = HttpConfig.PAIN;
		LogUtils.e("上传痛点接口" + url);
		LoadingDialog.showProgress(mContext);
		Gson gson = new Gson();
		PainBean painBean = new PainBean();
		// pid is set only when a non-empty evaluateId has been stored; otherwise the bean is sent
		// without it.
		String tempEvaluateId = SPUtil.getString(mContext, "evaluateId", "");
		if (!"".equals(tempEvaluateId)) {
			painBean.setPid(tempEvaluateId);// 评估id
		}
		painBean.setPain(painMap);
		String jsonString = gson.toJson(painBean);
		LogUtil.e(jsonString);
		try {
			LoadingDialog.showProgress(mContext);
			List<Pair<String, String>> hs = new LinkedList<Pair<String, String>>();
			// Declares the JSON body type; this list is passed as the last doHttp argument.
			hs.add(new Pair<String, String>("content-type", "application/json"));
			// StringEntity can throw UnsupportedEncodingException, which the catch below only
			// prints.
			StringEntity entity = new StringEntity(jsonString);
			HttpHelperThread.doHttp(url, entity, HttpRequest.HttpMethod.POST,
					new HttpHelperThread.ProcessData() {
						@Override
						public void processResultData(int code, String result) {
							// Only HTTP 200 counts as success; any other code goes to showError
							// with the raw body.
							if (code == 200) {
								try {
									// The response is read as a JSON array whose length becomes
									// the second half of exe_day, e.g. 5 elements store "0/5".
									JSONArray jarr = new JSONArray(result);
									SPUtil.saveString(mContext, "exe_day", "0/"
											+ jarr.length());
								} catch (Exception e) {
									// If the body is not a JSON array, the stored counter falls
									// back to "0/7".
									SPUtil.saveString(mContext, "exe_day",
											"0/7");
								}
								// Dialog creation is posted to the main thread through runInMain,
								// as dialogs must be built there.
								PublicUtil.runInMain(new Runnable() {
									@Override
									public void run() {
										ShowDialog.createCustomDialog(
												mContext,
												"练习方案制定完成\ufe0f",
												"我们一直在努力，从不敢松懈", "姿势练习",
												new DialogInterface.OnClickListener() {
													@Override
													public void onClick(
															DialogInterface dialog,
															int arg1) {
														// The first button opens ExerciseActivity and
														// finishes this screen, so back does not return to
														// the marking figure.
														dialog.dismiss();
														Intent i = new Intent();
														i.setClass(
																SymptomPainsActivity.this,
																ExerciseActivity.class);
														startActivity(i);
														SymptomPainsActivity.this
																.finish();// 跳转活动关闭当前活动
													}
												},
												new DialogInterface.OnClickListener() {
													@Override
													public void onClick(
															final DialogInterface dialog,
															int arg1) {
														// The second button closes this screen without
														// opening the exercise screen.
														dialog.dismiss();
														SymptomPainsActivity.this
																.finish();// 跳转活动关闭当前活动
													}
												});
									}
								});
							} else {
								HttpHelperThread.showError(result);
							}
							// Runs after both the success and the error branch, so the loading
							// dialog closes once any response is handled.
							LoadingDialog.dismissProgress();
						}
					}, hs);
		} catch (UnsupportedEncodingException e1) {
			e1.printStackTrace();
		}
	}
}
