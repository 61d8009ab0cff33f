/*
 * Collects the user's sex, height, weight, job and birth year, plus a front and a right-side body
 * photo, then uploads the personal data to start an evaluation. initView binds the views, initData
 * fills them from the User singleton, and onClick routes taps to the popup pickers, the photo
 * chooser or the submit check. Photos come either from TakePhotoActivity or from the gallery, and
 * onActivityResult decodes them from front.jpg and right.jpg under Constants.IMGS into the two
 * ImageViews. Submitting checks the fields and both photo files, builds infoMap via
 * getInformationParamter, and posts it in saveInformation, which moves on to DrawDotActivity1 on
 * success.
 */
package com.pelvora.hzs.activity;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.lidroid.xutils.http.client.HttpRequest;
import com.lidroid.xutils.util.LogUtils;
import com.pelvora.hzs.MApplication;
import com.pelvora.hzs.R;
import com.pelvora.hzs.base.BaseFragmentActivity;
import com.pelvora.hzs.bean.JobItem;
import com.pelvora.hzs.bean.User;
import com.pelvora.hzs.config.Constants;
import com.pelvora.hzs.http.HttpConfig;
import com.pelvora.hzs.popupwindow.SelectJobPopupWindow;
import com.pelvora.hzs.popupwindow.SelectSexPopupWindow;
import com.pelvora.hzs.popupwindow.SelectYearPopupWindow;
import com.pelvora.hzs.thread.HttpHelperThread;
import com.pelvora.hzs.tools.FileUtil;
import com.pelvora.hzs.tools.ImageUtils;
import com.pelvora.hzs.tools.JSONUtils;
import com.pelvora.hzs.tools.SPUtil;
import com.pelvora.hzs.tools.ToastUtil;
import com.pelvora.hzs.tools.alertDialog.LoadingDialog;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

/**
 * 评测----开始----拍照
 *
 */

public class PingceTakePhotoActivity extends BaseFragmentActivity implements View.OnClickListener {

	/**
	 * Intent extra key telling TakePhotoActivity which side to shoot; the two flag values also
	 * serve as the camera request codes read back in onActivityResult.
	 */
	public static final String PIC_POSITION = "PIC_POSITION";
	public static final int FRONT_PIC_FLAG = 0;
	public static final int RIGHT_PIC_FLAG = 1;
	/**
	 * Request codes for gallery picks, distinct from the camera codes 0 and 1, so onActivityResult
	 * can tell both the source and the side apart.
	 */
	private static final int sPicReqFront = 1122;
	private static final int sPicReqRight = 1123;

	Button btn_front_tip, btn_right_tip;
	ImageView iv_take_phote_front, iv_take_phote_right;
	TextView topTitleView , tv_top_save ;

	@SuppressWarnings("deprecation")
	@Override
	protected void initView(Bundle savedInstanceState) {
		super.initView(savedInstanceState) ;
		setContentView(R.layout.activity_pingce_paizhao);
		topTitleView = (TextView) findViewById(R.id.tv_top_title);
		tv_top_save = (TextView) findViewById(R.id.tv_top_save);
		ll_sex = (LinearLayout) findViewById(R.id.ll_sex) ;
		tv_geren_sex = (TextView) findViewById(R.id.tv_geren_sex);
		et_geren_height = (EditText) findViewById(R.id.et_geren_height) ;
		et_geren_weight = (EditText) findViewById(R.id.et_geren_weight) ;
		tv_geren_job = (TextView) findViewById(R.id.tv_geren_job) ;
		tv_geren_year = (TextView) findViewById(R.id.tv_geren_year) ;
		iv_take_phote_front = (ImageView) findViewById(R.id.iv_take_phote_front);
		iv_take_phote_right = (ImageView) findViewById(R.id.iv_take_phote_right);
		btn_front_tip = (Button) findViewById(R.id.btn_front_tip);
		btn_right_tip = (Button) findViewById(R.id.btn_right_tip);
	}

	@Override
	protected void initData() {
		super.initData();
		getInformation();
		topTitleView.setText("开始评测");
		tv_top_save.setText("下一步");
	}

	@Override
	protected void setListener() {
		super.setListener(); ;
		findViewById(R.id.llBack).setOnClickListener(this);
		btn_front_tip.setOnClickListener(this);
		btn_right_tip.setOnClickListener(this);
		tv_top_save.setOnClickListener(this);
		ll_sex.setOnClickListener(this);
		findViewById(R.id.et_geren_weight).setOnClickListener(this);
		findViewById(R.id.ll_job).setOnClickListener(this);
		findViewById(R.id.ll_year).setOnClickListener(this);
	}

	/**
	 * Offers camera or gallery for the side given by the tapped button id; the btn_front_tip id
	 * selects the front photo and any other id selects the right one.
	 */
	private void doTakePhoto(int id) {
		final boolean front = (id == R.id.btn_front_tip);

		DialogInterface.OnClickListener click = new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				// Item 0 is the camera entry, and the camera only starts when checkSoftStage finds
				// a storage card.
				if (0 == which) {
					if (checkSoftStage()) {
						Intent intent = new Intent(PingceTakePhotoActivity.this, TakePhotoActivity.class);
						if (front) {
							intent.putExtra(PIC_POSITION, FRONT_PIC_FLAG);
							startActivityForResult(intent, FRONT_PIC_FLAG);
						}
						else {
							intent.putExtra(PIC_POSITION, RIGHT_PIC_FLAG);
							startActivityForResult(intent, RIGHT_PIC_FLAG);
						}
					}
				}
				else {
					// Any other item opens the system image picker; onActivityResult copies its
					// result to the fixed file for that side.
					Intent intent = new Intent(Intent.ACTION_PICK, null);
					intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
					startActivityForResult(intent, front ? sPicReqFront : sPicReqRight);
				}
			}
		};

		new AlertDialog.Builder(this).setTitle(null).setItems(new String[] { "拍照", "从图库中选择" }, click).show();
	}
	SelectSexPopupWindow sexWindow ;
	SelectJobPopupWindow jobWindow ;
	SelectYearPopupWindow yearWindow ;
	private LinearLayout ll_sex ;
	// 我的值
	TextView tv_geren_sex, tv_geren_job, tv_geren_year;
	EditText et_geren_height, et_geren_weight;
	String[] jobArray = null;
	String[] cityPosArray = null;
	/**
	 * Holds the list reference current when the activity is built; if that list is still empty
	 * when the job row is tapped, the picker is not shown.
	 */
	List<JobItem> jobItems = MApplication.jobItems;
	@Override
	public void onClick(View v) {
		int id = v.getId();
		switch (id) {
		case R.id.ll_sex:
			sexWindow = new SelectSexPopupWindow(PingceTakePhotoActivity.this, sexItemsOnClick); // 打开修改的弹出层。
			sexWindow.showAtLocation((View) findViewById(R.id.ll_take_photo), Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
		
			break;
		case R.id.ll_job :
			if (jobItems.size() == 0) {
				LogUtils.e("jobItems为空");
				ToastUtil.showShort(mContext, "获取职业列表中,稍后再试.");
				return ;
			}
			// Job names are copied in list order, so the index the popup returns maps straight
			// back into jobArray.
			jobArray = new String[jobItems.size()];
			for (int i = 0; i < jobItems.size(); i++) {
				jobArray[i] = jobItems.get(i).name;
				LogUtils.e(jobItems.get(i).name);
			}
			 jobWindow = new SelectJobPopupWindow(PingceTakePhotoActivity.this,jobArray, jobItemsOnClick); // 打开修改的弹出层。
			jobWindow.showAtLocation((View) findViewById(R.id.ll_take_photo), Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
			break;
		case R.id.ll_year :
			yearWindow = new SelectYearPopupWindow(PingceTakePhotoActivity.this,  yearItemsOnClick); // 打开修改的弹出层。
			yearWindow.showAtLocation((View) findViewById(R.id.ll_take_photo), Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
			break ;
		case R.id.btn_front_tip:
		case R.id.btn_right_tip:
			doTakePhoto(id);
			break;
		case R.id.llBack:
			this.finish();
			break;
		case R.id.tv_top_save :
			// 性别 身高 体重 职业
			String sex = tv_geren_sex.getText().toString() ;
			String height = et_geren_height.getText().toString() ;
			String weight = et_geren_weight.getText().toString() ;
			String job = tv_geren_job.getText().toString() ;
			if (TextUtils.isEmpty(sex)) {
				ToastUtil.showShort(mContext, "性别不能为空");
				return ;
			} 
			if (TextUtils.isEmpty(height)) {
				ToastUtil.showShort(mContext, "身高不能为空");
				return ;
			}
			// Height must be exactly three characters and must not start with "0": "170" passes,
			// while "95" and "070" are rejected.
			if (height.length() != 3) {
				ToastUtil.showShort(mContext, "身高不正确,请检查");
				return ;
			}
			if ((new StringBuilder().append(height.charAt(0))).toString().equals("0")) {
				ToastUtil.showShort(mContext, "身高不正确,请检查");
				return ;
			}
			if (TextUtils.isEmpty(weight)) {
				ToastUtil.showShort(mContext, "体重不能为空");
				return ;
			}
			if (TextUtils.isEmpty(job)) {
				ToastUtil.showShort(mContext, "职业不能为空");
				return ;
			}
			// A photo counts only if its ImageView is visible, has a drawable and its fixed file
			// exists on disk, so a shown image whose file was removed still blocks submit.
			front = new File(Constants.IMGS + "front.jpg");
			if (iv_take_phote_front.getVisibility() == View.VISIBLE 
					&& iv_take_phote_front.getDrawable() != null
					&& front.exists()
					) {
				;
			} else {
				Toast.makeText(mContext, "正面照有问题，请重新拍摄！", Toast.LENGTH_SHORT).show();
				return ;
			}
			right = new File(Constants.IMGS + "right.jpg");
			if (iv_take_phote_right.getVisibility() == View.VISIBLE 
					&& iv_take_phote_right.getDrawable() != null
					&& right.exists()) {
				;
			} else {
				Toast.makeText(mContext, "右侧照有问题，请重新拍摄！", Toast.LENGTH_SHORT).show();
				return ;
			}
			if (User.getInstance().valid()) {
				if (MApplication.getInstance().isNetworkAvailable()) {
					// getInformationParamter rebuilds infoMap and sets it to null when the birth
					// year is empty, which skips the upload here.
					getInformationParamter() ;
					if (infoMap != null) {
						saveInformation(infoMap);
					}
				} else {
					ToastUtil.showShort(mContext, "请先链接网络");
				}
			} else {
				ToastUtil.showShort(mContext, "请先登录");
			}
			break ;
		}
	}

	/**
	 * Writes the chosen sex as text; getInformationParamter later turns "男" into "1" and "女" into
	 * "0".
	 */
	private View.OnClickListener sexItemsOnClick = new View.OnClickListener() {
		public void onClick(View v) {
			sexWindow.dismiss();

			switch (v.getId()) {
			case R.id.btn_male:
				tv_geren_sex.setText("男");
				break;
			case R.id.btn_female:
				tv_geren_sex.setText("女");
				break;
			default:
				break;
			}
		}
	};
	/**
	 * Holds the popup's zero-based job index as a string; empty means no job was picked on this
	 * screen.
	 */
	private String jobKey = "" ;
	private View.OnClickListener jobItemsOnClick = new View.OnClickListener() {
		public void onClick(View v) {
			jobWindow.dismiss();

			switch (v.getId()) {
			case R.id.btn_ok:
				jobKey = jobWindow.getPos();
				LogUtils.e("个人资料得到的下标:" + jobKey);
				// Example: getPos returning "2" shows jobArray[2], and the upload later sends "3".
				int jobIndex = Integer.parseInt(jobKey);
				tv_geren_job.setText(jobArray[jobIndex]);
				LogUtils.e("个人资料通过下标得到的职业:" + jobArray[jobIndex]);
				break;
			default:
				break;
			}
		}
	};
	private String popup_year ;
	private View.OnClickListener yearItemsOnClick = new View.OnClickListener() {
		public void onClick(View v) {
			yearWindow.dismiss();

			switch (v.getId()) {
			case R.id.btn_ok:
				popup_year = yearWindow.getYear(); 
				tv_geren_year.setText(popup_year);
				LogUtils.e("个人资料得到生日:" + popup_year);
				break;
			default:
				break;
			}
		}
	};

	@SuppressLint("NewApi")
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Cancelled or failed results return here, leaving any earlier photo in place.
		if (resultCode != RESULT_OK) {
			return;
		}

		switch (requestCode) {
		case sPicReqFront:// 前面从图库
		case sPicReqRight:// 右侧从图库
			Uri imageUri = data.getData();
			if (imageUri != null) {
				// Gallery picks are copied byte for byte to front.jpg or right.jpg, so the submit
				// check and later steps find the same file as for camera shots.
				boolean front = (sPicReqFront == requestCode) ? true : false;
				try {
					String path = ImageUtils.getRealPathFromURI(imageUri);
					String dst_path;
					if (front)
						dst_path = Constants.IMGS + "front.jpg";
					else
						dst_path = Constants.IMGS + "right.jpg";

					FileUtil.mkdirs(Constants.IMGS);
					File dst = new File(dst_path);
					// An existing target is removed and recreated before the copy; if it is
					// missing, FileOutputStream creates it.
					if (dst.exists()) {
						dst.delete();
						dst.createNewFile();
					}

					// Copies in 8 KiB chunks (8 << 10 = 8192 bytes) until read returns no more
					// data.
					byte[] buf = new byte[8 << 10];
					FileInputStream fin = new FileInputStream(new File(path));
					FileOutputStream fout = new FileOutputStream(dst);
					for (int l; (l = fin.read(buf)) > 0;) {
						fout.write(buf, 0, l);
					}
					fin.close();
					fout.close();

					BitmapFactory.Options options = new BitmapFactory.Options();
					// The first pass reads only the image dimensions, not the pixels, to size the
					// real decode.
					options.inJustDecodeBounds = true;
					BitmapFactory.decodeFile(dst_path, options);

					// The sample size keeps the decoded width near 300 pixels: a 1200-pixel-wide
					// image gives 4 and decodes at 300 wide; widths under 600 give 0 or 1, which
					// BitmapFactory treats as no downsampling.
					options.inJustDecodeBounds = false;
					// 给获得的图片设置合适的大小
					options.inSampleSize = (options.outWidth / 300);
					Bitmap bmp = BitmapFactory.decodeFile(dst_path, options);
				

					// Showing the bitmap also clears that side's button hint and placeholder
					// background.
					if (front) {
						iv_take_phote_front.setImageBitmap(bmp);
						btn_front_tip.setText("");
						iv_take_phote_front.setBackgroundDrawable(null);
					} else {
						iv_take_phote_right.setImageBitmap(bmp);
						btn_right_tip.setText("");
						iv_take_phote_right.setBackgroundDrawable(null);
					}
				} catch (Exception e) {
					// Any failure in the path lookup, copy or decode shows an error toast and
					// closes the whole screen.
					ToastUtil.showShort(this, "出现错误！");
					finish();
				}
			}
			break;
		// Camera results carry no data; the image is decoded from the fixed front.jpg path, so the
		// file must already be there when this result arrives.
		case FRONT_PIC_FLAG:
			String dst_path = Constants.IMGS + "front.jpg";
			BitmapFactory.Options options = new BitmapFactory.Options();
			options.inJustDecodeBounds = true;
			BitmapFactory.decodeFile(dst_path, options);

			options.inJustDecodeBounds = false;
			// 给获得的图片设置合适的大小
			options.inSampleSize = (options.outWidth / 300);
			Bitmap bmp = BitmapFactory.decodeFile(dst_path, options);
			iv_take_phote_front.setImageBitmap(bmp);
			btn_front_tip.setText("");
			iv_take_phote_front.setBackgroundDrawable(null);
			break;
		// Same decode as the front case for right.jpg, reusing the variables declared there.
		case RIGHT_PIC_FLAG:
			dst_path = Constants.IMGS + "right.jpg";
			options = new BitmapFactory.Options();
			options.inJustDecodeBounds = true;
			BitmapFactory.decodeFile(dst_path, options);

			options.inJustDecodeBounds = false;
			// 给获得的图片设置合适的大小
			options.inSampleSize = (options.outWidth / 300);
			
			bmp = BitmapFactory.decodeFile(dst_path, options);
			iv_take_phote_right.setImageBitmap(bmp);
			btn_right_tip.setText("");
			iv_take_phote_right.setBackgroundDrawable(null);
			break;
		}
	}

	/**
	 * 拍照前检测存储卡状态
	 * 
	 * @return true = 没有导致异常的硬件问题 false = 满足异常条件
	 */
	private boolean checkSoftStage() {
		// Without a storage card, a dialog is shown whose OK button closes this screen, and
		// returning false keeps the camera from starting.
		if (!FileUtil.isSDCardExist()) {
			new AlertDialog.Builder(this).setMessage("检测到手机无存储卡！请插卡后再拍照").setPositiveButton("确定", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					PingceTakePhotoActivity.this.finish();
				}
			}).show();
			return false;
		}
		return true;
	}

	/**
	 * 第一步 
	 * 获取个人信息 
	 */
	private void getInformation() {
		// Pre-fills the form from the User singleton's saved profile values.
		User user = User.getInstance();
		if (user != null) {
			tv_geren_sex.setText(user.getGender());
			et_geren_height.setText(user.getHeight());
			et_geren_weight.setText(user.getWeight());
			tv_geren_job.setText(user.getJob());
			tv_geren_year.setText(user.getYear());
		} 
	}
	/**
	 * Reads the form into infoMap under the keys gender, height, weight, job and year; only an
	 * empty year sets infoMap to null, while the other empty-field checks here just show a toast.
	 */
	private void getInformationParamter() {
		String sex = tv_geren_sex.getText().toString() ;
		String weight = et_geren_weight.getText().toString() ;
		String height = et_geren_height.getText().toString() ;
		popup_year = tv_geren_year.getText().toString() ;
		String job ;
		// A job picked on this screen is sent as its index plus one and stored under "jobKey" with
		// SPUtil; otherwise the stored value is reused, defaulting to "1".
		if (!"".equals(jobKey)) {
			job = (Integer.parseInt(jobKey)+1)+"" ;
			SPUtil.saveString(mContext, "jobKey", job);
			LogUtils.e("上传的下标:"+ job);
		} else {
			job = SPUtil.getString(mContext, "jobKey", "1") ;
			LogUtils.e("上传的下标:"+ job);
		}
		if (sex.equals("男"))
			sex = "1" ;
		if (sex.equals("女"))
			sex = "0" ;
		infoMap = new HashMap<String, String>();
		infoMap.put("gender", sex);
		infoMap.put("height", height);
		infoMap.put("weight", weight);
		infoMap.put("job", job);
		infoMap.put("year", popup_year);
		if (TextUtils.isEmpty(sex)) {
			ToastUtil.showShort(mContext, "性别不能为空");
		} else {
			if (TextUtils.isEmpty(popup_year)) {
				ToastUtil.showShort(mContext, "年龄不能为空");
				infoMap = null;
			}
			if (TextUtils.isEmpty(height)) {
				ToastUtil.showShort(mContext, "身高不能为空");
			} else if (TextUtils.isEmpty(weight)) {
				ToastUtil.showShort(mContext, "体重不能为空");
			} else {
				if (sex.equals("男"))
					sex = "1" ;
				if (sex.equals("女"))
					sex = "0" ;
			}
		}
	}

	/**
	 * Built by getInformationParamter and read by onClick and saveInformation; null means the
	 * upload is skipped.
	 */
	Map<String, String> infoMap;

	/**
	 * 第一步 
	 * 保存个人信息
	 * @param infoMap 初始化给的参数
	 */
	private void saveInformation(Map<String, String> infoMap) {
		// Sends every map entry as a form field in a POST to EVALUATE_PERSONAL_DATA.
		LoadingDialog.showProgress(mContext);
		String url = HttpConfig.EVALUATE_PERSONAL_DATA;
		List<NameValuePair> list = new ArrayList<NameValuePair>();
		Set<Map.Entry<String, String>> entrySet = infoMap.entrySet();
		for (Map.Entry<String, String> entry : entrySet) {
			list.add(new BasicNameValuePair(entry.getKey(), entry.getValue()));
		}
		LoadingDialog.showProgress(mContext);
		HttpHelperThread.doHttp(url, list, HttpRequest.HttpMethod.POST, new HttpHelperThread.ProcessData() {

			@Override
			public void processResultData(int code, String data) {
				// Both 200 and 201 count as success; the returned id and complete values are saved
				// under "evaluateId" and "complete" before moving on to DrawDotActivity1.
				if (code == 200 || code == 201) {
					String evaluateId = JSONUtils.getNoteJson(data, "id") ;
					String complete = JSONUtils.getNoteJson(data, "complete") ;
					LogUtils.e("评测id" + evaluateId);
					LogUtils.e("完成情况" + complete);
					SPUtil.saveString(mContext, "evaluateId", evaluateId);
					SPUtil.saveString(mContext, "complete", complete);
					skip(DrawDotActivity1.class, true);// 保存成功后进入描点
				} else {
					HttpHelperThread.showError(data);
				}
				// The progress dialog is dismissed after both success and error.
				LoadingDialog.dismissProgress();
			}
		});
	}

	/**
	 * Set only during submit, pointing at the same fixed front.jpg and right.jpg paths that the
	 * photo results are read from.
	 */
	private File front;
	private File right;

}
