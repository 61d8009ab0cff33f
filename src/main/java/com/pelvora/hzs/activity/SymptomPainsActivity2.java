/*
 * Lets the user mark pain points on a front and a side figure by tapping them, each tap cycling a
 * point's background through four colours, and uploads per-region levels to the server.
 * setListener wires every point, onClick advances the tapped point's level in frontArray or
 * rightArray and recolours it, and save calls getParameter to fold the 21 point levels into 13
 * region keys before saveNetPain posts them. A successful upload stores the raw response and shows
 * a dialog whose buttons move on through skip.
 */
package com.pelvora.hzs.activity;

import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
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
import java.util.Map;

import org.apache.http.entity.StringEntity;

/**
 * 症状标注活动2
 */
public class SymptomPainsActivity2 extends BaseFragmentActivity implements
		View.OnClickListener {

	TextView tv_top_title;
	TextView tv_top_save;

	// 记录21个点的颜色 含义:0为color0 1为color1 2为color2 3为color3
	// 数组下标0~12对应 front_1~13
	public int[] frontArray = new int[13];
	// 数组下标0~7对应 left_1~8
	private int[] rightArray = new int[8];

	/**
	 * Order matters: position i here is the view whose level is kept in frontArray[i].
	 */
	private int[] frontViewIds = { R.id.front_1, R.id.front_2, R.id.front_3,
			R.id.front_4, R.id.front_5, R.id.front_6, R.id.front_7,
			R.id.front_8, R.id.front_9, R.id.front_10, R.id.front_11,
			R.id.front_12, R.id.front_13 };
	/**
	 * Position i here is the side view whose level is kept in rightArray[i]; there are 8 side
	 * points.
	 */
	private int[] leftViewIds = { R.id.left_1, R.id.left_2, R.id.left_3,
			R.id.left_4, R.id.left_5, R.id.left_6, R.id.left_7, R.id.left_8 };

	/**
	 * Only the top-bar views are looked up here; the point listeners are attached in setListener.
	 */
	@Override
	protected void initView(Bundle savedInstanceState) {
		setContentView(R.layout.symptom_pains2);
		tv_top_title = (TextView) findViewById(R.id.tv_top_title);
		tv_top_save = (TextView) findViewById(R.id.tv_top_save);
	}

	@Override
	protected void initData() {
		super.initData();
		tv_top_title.setText("痛点标注");
		tv_top_save.setText("提交");
	}

	@Override
	protected void setListener() {
		super.setListener();
		tv_top_save.setOnClickListener(this);
		// Registered here so the llBack case in onClick can finish the screen.
		findViewById(R.id.llBack).setOnClickListener(this);
		// Every id in both arrays must exist in symptom_pains2, since the result of findViewById
		// is used directly.
		for (int id : frontViewIds) {
			findViewById(id).setOnClickListener(this);
		}
		for (int id : leftViewIds) {
			findViewById(id).setOnClickListener(this);
		}
	}

	/**
	 * Same cycle for every point: level 3 wraps to 0, otherwise it rises by one, then v is
	 * recoloured; e.g. three taps on a blank point give level 3 and a fourth returns it to 0.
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
		case R.id.front_1:
			frontArray[0] = (frontArray[0] == 3) ? 0 : frontArray[0] + 1;
			changeViewColor(v, frontArray[0]);
			break;
		case R.id.front_2:
			frontArray[1] = (frontArray[1] == 3) ? 0 : frontArray[1] + 1;
			changeViewColor(v, frontArray[1]);
			break;
		case R.id.front_3:
			frontArray[2] = (frontArray[2] == 3) ? 0 : frontArray[2] + 1;
			changeViewColor(v, frontArray[2]);
			break;
		case R.id.front_4:
			frontArray[3] = (frontArray[3] == 3) ? 0 : frontArray[3] + 1;
			changeViewColor(v, frontArray[3]);
			break;
		case R.id.front_5:
			frontArray[4] = (frontArray[4] == 3) ? 0 : frontArray[4] + 1;
			changeViewColor(v, frontArray[4]);
			break;
		case R.id.front_6:
			frontArray[5] = (frontArray[5] == 3) ? 0 : frontArray[5] + 1;
			changeViewColor(v, frontArray[5]);
			break;
		case R.id.front_7:
			frontArray[6] = (frontArray[6] == 3) ? 0 : frontArray[6] + 1;
			changeViewColor(v, frontArray[6]);
			break;
		case R.id.front_8:
			frontArray[7] = (frontArray[7] == 3) ? 0 : frontArray[7] + 1;
			changeViewColor(v, frontArray[7]);
			break;
		case R.id.front_9:
			frontArray[8] = (frontArray[8] == 3) ? 0 : frontArray[8] + 1;
			changeViewColor(v, frontArray[8]);
			break;
		case R.id.front_10:
			frontArray[9] = (frontArray[9] == 3) ? 0 : frontArray[9] + 1;
			changeViewColor(v, frontArray[9]);
			break;
		case R.id.front_11:
			frontArray[10] = (frontArray[10] == 3) ? 0 : frontArray[10] + 1;
			changeViewColor(v, frontArray[10]);
			break;
		case R.id.front_12:
			frontArray[11] = (frontArray[11] == 3) ? 0 : frontArray[11] + 1;
			changeViewColor(v, frontArray[11]);
			break;
		case R.id.front_13:
			frontArray[12] = (frontArray[12] == 3) ? 0 : frontArray[12] + 1;
			changeViewColor(v, frontArray[12]);
			break;
		// Side points keep their own levels in rightArray, independent of the front points.
		case R.id.left_1:
			rightArray[0] = (rightArray[0] == 3) ? 0 : rightArray[0] + 1;
			changeViewColor(v, rightArray[0]);
			break;
		case R.id.left_2:
			rightArray[1] = (rightArray[1] == 3) ? 0 : rightArray[1] + 1;
			changeViewColor(v, rightArray[1]);
			break;
		case R.id.left_3:
			rightArray[2] = (rightArray[2] == 3) ? 0 : rightArray[2] + 1;
			changeViewColor(v, rightArray[2]);
			break;
		case R.id.left_4:
			rightArray[3] = (rightArray[3] == 3) ? 0 : rightArray[3] + 1;
			changeViewColor(v, rightArray[3]);
			break;
		case R.id.left_5:
			rightArray[4] = (rightArray[4] == 3) ? 0 : rightArray[4] + 1;
			changeViewColor(v, rightArray[4]);
			break;
		case R.id.left_6:
			rightArray[5] = (rightArray[5] == 3) ? 0 : rightArray[5] + 1;
			changeViewColor(v, rightArray[5]);
			break;
		case R.id.left_7:
			rightArray[6] = (rightArray[6] == 3) ? 0 : rightArray[6] + 1;
			changeViewColor(v, rightArray[6]);
			break;
		case R.id.left_8:
			rightArray[7] = (rightArray[7] == 3) ? 0 : rightArray[7] + 1;
			changeViewColor(v, rightArray[7]);
			break;
		default:
			break;
		}
	}

	/**
	 * Maps levels 0 to 3 to backgrounds color0 to color3; any other value leaves the background
	 * unchanged.
	 */
	private void changeViewColor(View view, int deep) {
		switch (deep) {
		case 0:
			view.setBackgroundResource(R.color.color0);
			break;
		case 1:
			view.setBackgroundResource(R.color.color1);
			break;
		case 2:
			view.setBackgroundResource(R.color.color2);
			break;
		case 3:
			view.setBackgroundResource(R.color.color3);
			break;
		}
	}

	/** save pain data */
	public void save() {
		// getParameter must run first, since saveNetPain sends whatever painMap holds.
		if (MApplication.getInstance().isNetworkAvailable()) {
			getParameter();
			saveNetPain();
		} else {
			// Without a network only a toast appears and nothing is sent.
			ToastUtil.showShort(mContext, "请先链接网络");
		}
	}
	
	/**
	 * Rebuilt from scratch on every save by getParameter and read by saveNetPain.
	 */
	private Map painMap;
	/**
	 * Each loop below tests levels 3, 2 and 1 in turn and stops at the first one any linked point
	 * holds, so a key gets the highest linked level; e.g. frontArray[1] = 1 and frontArray[2] = 3
	 * make key 20 equal 3.
	 */
	private void getParameter() {
		// 18颈部，19右肩外侧，20斜方肌，21肩胛提肌，22岗上肌，23冈下肌，24小圆肌，25大圆肌，26肩峰前束，27肱二头肌，28胸小肌，29桡侧腕屈肌、桡侧腕长短伸、尺侧腕屈、尺侧腕伸、掌长肌，30指伸肌总腱
		painMap = new HashMap();
		// 初始化
		for (int i = 18; i < 31; i++) {
			// Keys left at this default keep the String "0", while keys set below hold an Integer,
			// so the JSON carries "0" for untouched regions and plain numbers otherwise.
			painMap.put(i, "0");
		}

		// 每个部位取相关点中的最大程度
		for (int i = 3; i > 0; i--) {
			// A loop that finds no level from 3 down to 1 leaves the default, so regions with no
			// marked point report "0".
			if (frontArray[0] == i || rightArray[0] == i) {
				painMap.put(18, i);
				break;
			}
		}
		for (int i = 3; i > 0; i--) {
			if (rightArray[1] == i) {
				painMap.put(19, i);
				break;
			}
		}
		for (int i = 3; i > 0; i--) {
			if (frontArray[1] == i || frontArray[2] == i || rightArray[2] == i) {
				painMap.put(20, i);
				break;
			}
		}
		for (int i = 3; i > 0; i--) {
			if (frontArray[4] == i || frontArray[5] == i || rightArray[3] == i) {
				painMap.put(21, i);
				break;
			}
		}
		// Keys 22 and 23 test the same three points, so they always receive the same level.
		for (int i = 3; i > 0; i--) {
			if (frontArray[6] == i || frontArray[8] == i || rightArray[5] == i) {
				painMap.put(22, i);
				break;
			}
		}
		for (int i = 3; i > 0; i--) {
			if (frontArray[6] == i || frontArray[8] == i || rightArray[5] == i) {
				painMap.put(23, i);
				break;
			}
		}
		for (int i = 3; i > 0; i--) {
			if (frontArray[3] == i) {
				painMap.put(24, i);
				break;
			}
		}
		for (int i = 3; i > 0; i--) {
			if (frontArray[7] == i) {
				painMap.put(25, i);
				break;
			}
		}
		for (int i = 3; i > 0; i--) {
			if (rightArray[4] == i) {
				painMap.put(26, i);
				break;
			}
		}
		// rightArray[6] feeds both key 27 and key 28; key 28 depends on it alone.
		for (int i = 3; i > 0; i--) {
			if (frontArray[9] == i || frontArray[10] == i || rightArray[6] == i) {
				painMap.put(27, i);
				break;
			}
		}
		for (int i = 3; i > 0; i--) {
			if (rightArray[6] == i) {
				painMap.put(28, i);
				break;
			}
		}
		// Keys 29 and 30 likewise share one set of points and so always match.
		for (int i = 3; i > 0; i--) {
			if (frontArray[11] == i || frontArray[12] == i || rightArray[7] == i) {
				painMap.put(29, i);
				break;
			}
		}
		for (int i = 3; i > 0; i--) {
			if (frontArray[11] == i || frontArray[12] == i || rightArray[7] == i) {
				painMap.put(30, i);
				break;
			}
		}
	}
	
	/**
	 * Posts painMap with the pid set only when a non-empty evaluateId is stored.
	 */
	private void saveNetPain() {
		String url = HttpConfig.PAIN;
		LogUtils.e("上传痛点接口" + url);
		LoadingDialog.showProgress(mContext);
		Gson gson = new Gson();
		PainBean painBean = new PainBean();
		String tempEvaluateId = SPUtil.getString(mContext, "evaluateId", "");
		if (!"".equals(tempEvaluateId)) {
			painBean.setPid(tempEvaluateId);//评估id
		}
		painBean.setPain(painMap);
		String jsonString = gson.toJson(painBean);
		LogUtil.e(jsonString);
		try {
			// This doHttp call passes no header list.
			HttpHelperThread.doHttp(url, new StringEntity(jsonString),
					HttpRequest.HttpMethod.POST, new HttpHelperThread.ProcessData() {
						@Override
						public void processResultData(int code,
								String result) {
							if (code == 200) {
								String jsonString = result;
								// On HTTP 200 the raw response body is stored under PainJsonString
								// before the dialog appears.
								SPUtil.saveString(mContext, "PainJsonString",
										jsonString);
								// 对话框须在主线程创建
								PublicUtil.runInMain(new Runnable() {
									@Override
									public void run() {
								ShowDialog.createCustomDialog(mContext,
										"练习方案制定完成","我们一直在努力，从不敢松懈",
										"姿势练习",
										new DialogInterface.OnClickListener() {
											@Override
											public void onClick(
													DialogInterface dialog,
													int arg1) {
												// Both buttons call skip with "position", 0 and
												// MainActivity; only this one then also calls skip
												// with ExerciseActivity.
												skip("position", 0, MainActivity.class,
														true);
												skip(ExerciseActivity.class, true);
												dialog.dismiss();
											}
										},
										new DialogInterface.OnClickListener() {
											@Override
											public void onClick(
													DialogInterface dialog,
													int arg1) {
												skip("position", 0, MainActivity.class,
														true);
												// This button also dismisses the loading dialog and
												// finishes this screen itself.
												LoadingDialog
														.dismissProgress();
												finish();
												dialog.dismiss();
											}
										});
									}
								});
							} else {
								// Any other status code shows the raw body through showError and
								// no dialog.
								HttpHelperThread.showError(result);
							}
							// Reached on both branches, so the loading dialog closes once any
							// response is handled.
							LoadingDialog.dismissProgress();
						}
					});
		} catch (UnsupportedEncodingException e1) {
			// Only the encoding failure of StringEntity lands here; it is printed and doHttp is
			// never called.
			e1.printStackTrace();
		}
	}

}
