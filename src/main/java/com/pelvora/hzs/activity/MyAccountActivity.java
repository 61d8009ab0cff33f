/*
 * Lets the signed-in user view and edit a profile and replace the head image. initView binds the
 * widgets, initData fills them from the User singleton, and onClick routes each tap. Three popup
 * pickers write the sex, job and year labels, and the photo popup hands off to HeadUtil, whose
 * results come back through onActivityResult as a cropped file path kept in roundHeadImagepath.
 * Saving runs collectParamter, which leaves infoMap null when any check fails, then
 * saveNetInfomation sends a PUT, copies the reply into User, starts the avatar upload if a crop
 * exists and closes the screen. onDestroy deletes the cropped file, so the upload has to start
 * before the activity goes away.
 */
package com.pelvora.hzs.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.NumberPicker;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lidroid.xutils.http.client.HttpRequest.HttpMethod;
import com.lidroid.xutils.http.client.multipart.MultipartEntity;
import com.lidroid.xutils.http.client.multipart.content.FileBody;
import com.lidroid.xutils.util.LogUtils;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;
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
import com.pelvora.hzs.tools.HeadUtil;
import com.pelvora.hzs.tools.JSONUtils;
import com.pelvora.hzs.tools.LogUtil;
import com.pelvora.hzs.tools.SPUtil;
import com.pelvora.hzs.tools.ToastUtil;
import com.pelvora.hzs.tools.ValidateUtil;
import com.pelvora.hzs.tools.alertDialog.LoadingDialog;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.lang.ref.WeakReference;
import java.net.HttpURLConnection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Set;

import org.apache.http.NameValuePair;
import org.apache.http.client.utils.URLEncodedUtils;
import org.apache.http.entity.StringEntity;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 个人中心
 */
public class MyAccountActivity extends BaseFragmentActivity implements OnClickListener {
    private TextView tv_top_title, tv_top_save;
    private ImageView touxiang_img, iv_top_backView;
    private TextView tv_phone, tv_geren_email, tv_geren_sex, tv_geren_job, tv_geren_year;
    private EditText et_nickname, et_realname, et_email, et_geren_weight, et_geren_height;
    private LinearLayout ll_nickname, ll_realname, ll_email, ll_sex, ll_height, ll_tizhong, ll_job, ll_zhiye, ll_year;

    /**
     * Each picker popup is created anew on every tap and kept in a field so its listener below can
     * dismiss it and read the choice.
     */
    SelectSexPopupWindow sexWindow;
    SelectJobPopupWindow jobWindow;
    SelectYearPopupWindow yearWindow;
    private NumberPicker np_year;
    /**
     * Holds the application-wide job list reference taken when the activity is built; it may still
     * be empty when the job row is tapped, which onClick checks before building jobArray.
     */
    List<JobItem> jobItems = MApplication.jobItems;
    /**
     * Index chosen in the job popup during this visit, as a decimal string; empty means no choice
     * yet, and collectParamter then falls back to the job code kept in SPUtil.
     */
    private String jobKey = "";
    private String popup_year;
    /**
     * Rebuilt from jobItems on every job tap so that the index the popup returns lines up with the
     * names it showed.
     */
    String[] jobArray;
    HeadUtil headUtil;

    private View touXiangPopupView = null;
    private PopupWindow popupWindow = null;

    /**
     * Crop destination set by getSaveUri; onActivityResult falls back to it when the crop result
     * carries no output extra.
     */
    Uri imageUrl;
    Map<String, String> infoMap;
    String roundHeadImagepath = "";
    private TextView tv_paizhao, tv_choicepicture, tv_canclepicture;
    public RelativeLayout replace_img;
    private String TAG = "MyAccountActivity";

    /**
     * Crop output read from the result intent in onActivityResult; reset to null on each crop
     * result before it is read.
     */
    private Uri imageUri;

    /**
     * init View 控件初始化
     */
    @Override
    protected void initView(Bundle savedInstanceState) {
        super.initView(savedInstanceState);
        mContext = this;
        setContentView(R.layout.activity_geren_ziliao);
        tv_top_title = (TextView) findViewById(R.id.tv_top_title);
        tv_top_save = (TextView) findViewById(R.id.tv_top_save);
        touxiang_img = (ImageView) findViewById(R.id.touxiang_img);
        tv_phone = (TextView) findViewById(R.id.tv_phone);
        et_nickname = (EditText) findViewById(R.id.et_nickname);
        et_realname = (EditText) findViewById(R.id.et_realname);
        tv_geren_sex = (TextView) findViewById(R.id.tv_geren_sex);
        et_geren_weight = (EditText) findViewById(R.id.et_geren_weight);
        et_geren_height = (EditText) findViewById(R.id.et_geren_height);
        tv_geren_job = (TextView) findViewById(R.id.tv_geren_job);
        tv_geren_year = (TextView) findViewById(R.id.tv_geren_year);
        et_email = (EditText) findViewById(R.id.et_email);
        // Only the sex row is kept as a field; the other rows are looked up again by id in
        // setListener.
        ll_sex = (LinearLayout) findViewById(R.id.ll_sex);
    }

    /**
     * init Data 数据初始化
     */
    @Override
    protected void initData() {
        super.initData();
        User u = User.getInstance();
        headUtil = new HeadUtil(this);

        tv_top_title.setText("个人资料");
        tv_top_save.setText("保存");

        // 设置个人资料
        getInformation();

        // getInformation has already filled these fields; this branch refills them only for a
        // valid user and adds the phone number, which comes from SPUtil rather than User, with
        // null when none is stored.
        if (u.valid()) {
            tv_phone.setText(SPUtil.getString(mContext, "phone", null));
            et_nickname.setText(u.getNickName());
            et_realname.setText(u.getRealName());
            et_email.setText(u.getEmail());
            tv_geren_sex.setText(u.getGender());
            tv_geren_job.setText(u.getJob());
            tv_geren_year.setText(u.getYear());
            et_geren_weight.setText(u.getWeight());
            et_geren_height.setText(u.getHeight());

            // The head image is fetched over the network, so offline the view keeps its layout
            // default and only a toast is shown.
            if (MApplication.getInstance().isNetworkAvailable()) {
                showHeadImage(User.getInstance().getHeadImage(), touxiang_img);
            } else {
                ToastUtil.showShort(mContext, "请先链接网络");
            }

        } else {
            ToastUtil.showShort(mContext, "请先登录");
        }

    }

    @Override
    protected void setListener() {
        super.setListener();
        tv_top_save.setOnClickListener(this);
        findViewById(R.id.llBack).setOnClickListener(this);
        findViewById(R.id.replace_img).setOnClickListener(this);
        // Clicks on the edit fields and the email view reach onClick but match no case there, so
        // they trigger nothing extra.
        findViewById(R.id.et_nickname).setOnClickListener(this);
        findViewById(R.id.et_realname).setOnClickListener(this);
        findViewById(R.id.et_geren_weight).setOnClickListener(this);
        findViewById(R.id.ll_job).setOnClickListener(this);
        findViewById(R.id.tv_geren_email).setOnClickListener(this);
        findViewById(R.id.ll_year).setOnClickListener(this);
        ll_sex.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // One handler serves the page, the three picker rows and the photo popup's buttons; those
        // buttons exist only after showPop has run.
        switch (v.getId()) {
            case R.id.replace_img:
                getPopupWindow();
                break;
            case R.id.ll_sex:
                sexWindow = new SelectSexPopupWindow(this, sexItemsOnClick);
                sexWindow.showAtLocation((View) findViewById(R.id.ll_geren_ziliao), Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
                break;
            case R.id.ll_job:
                // An empty list means the shared job list has not been loaded yet, so the picker
                // is not opened.
                if (jobItems.size() == 0) {
                    LogUtils.e("jobItems为空");
                    ToastUtil.showShort(mContext, "获取职业列表中,稍后再试.");
                } else {
                    jobArray = new String[jobItems.size()];
                    for (int i = 0; i < jobItems.size(); i++) {
                        jobArray[i] = jobItems.get(i).name;
                        LogUtils.e(jobItems.get(i).name);
                    }
                    jobWindow = new SelectJobPopupWindow(this, jobArray, jobItemsOnClick);
                    jobWindow.showAtLocation((View) findViewById(R.id.ll_geren_ziliao), Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
                }
                break;
            case R.id.ll_year:
                yearWindow = new SelectYearPopupWindow(this, yearItemsOnClick);
                yearWindow.showAtLocation((View) findViewById(R.id.ll_geren_ziliao), Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
                break;
            // Each photo choice closes the popup first; HeadUtil then starts the camera or the
            // gallery, and the result comes back through onActivityResult.
            case R.id.tv_paizhao:
                popupWindow.dismiss();
                headUtil.takePhoto();
                break;
            case R.id.tv_choicepicture:
                popupWindow.dismiss();
                headUtil.pickFromGallery();
                break;
            case R.id.tv_canclepicture:
                popupWindow.dismiss();
                break;
            case R.id.llBack:
                finish();
                break;
            case R.id.tv_top_save:
                // Saving requires a valid user and a network; collectParamter shows its own toast
                // and leaves infoMap null when a check fails, so the request is only sent for
                // complete input.
                if (User.getInstance().valid()) {
                    if (MApplication.getInstance().isNetworkAvailable()) {
                        collectParamter();
                        if (infoMap != null) {
                            saveNetInfomation(infoMap);
                        }
                    } else {
                        ToastUtil.showShort(mContext, "请先链接网络");
                    }
                } else {
                    ToastUtil.showShort(mContext, "请先登录");
                }
                break;
        }
    }

    // 设置个人资料
    private void getInformation() {
        // Fills the form from the User singleton without checking valid, so an unfilled user shows
        // whatever its getters return.
        User user = User.getInstance();
        if (user != null) {
            et_nickname.setText(user.getNickName());
            et_realname.setText(user.getRealName());
            tv_geren_sex.setText(user.getGender());
            et_geren_weight.setText(user.getWeight());
            et_geren_height.setText(user.getHeight());
            tv_geren_job.setText(user.getJob());
            tv_geren_year.setText(user.getYear());
            et_email.setText(user.getEmail());
        }

    }

    // 显示或关闭选择头像的弹窗
    public void getPopupWindow() {
        // Acts as a toggle: a second call while the popup is showing closes it instead of opening
        // another.
        if (null != popupWindow && popupWindow.isShowing()) {
            popupWindow.dismiss();
            return;
        } else {
            showPop();
        }
    }

    @SuppressWarnings("deprecation")
	private void showPop() {
        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);

        touXiangPopupView = getLayoutInflater().inflate(R.layout.choice_picturepop, null, false);
        // FILL_PARENT in both directions makes the popup cover the window, so the inflated layout
        // also serves as a backdrop for touches outside its buttons.
        popupWindow = new PopupWindow(touXiangPopupView, ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT, true);
        popupWindow.setFocusable(true);
        popupWindow.setOutsideTouchable(true);
        popupWindow.setTouchable(true);
        popupWindow.setBackgroundDrawable(null);
        popupWindow.showAtLocation((View) findViewById(R.id.replace_img), Gravity.BOTTOM, 0, 0);
        popupWindow.update();

        // The buttons live in the freshly inflated popup view, so they are looked up and wired to
        // this activity's onClick on every show.
        tv_paizhao = (TextView) touXiangPopupView.findViewById(R.id.tv_paizhao);
        tv_choicepicture = (TextView) touXiangPopupView.findViewById(R.id.tv_choicepicture);
        tv_canclepicture = (TextView) touXiangPopupView.findViewById(R.id.tv_canclepicture);
        tv_paizhao.setOnClickListener(this);
        tv_choicepicture.setOnClickListener(this);
        tv_canclepicture.setOnClickListener(this);

        // A touch that reaches the backdrop view closes the popup and clears the field, so
        // getPopupWindow builds a fresh one next time; returning false leaves the event
        // unconsumed.
        touXiangPopupView.setOnTouchListener(new OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (popupWindow != null && popupWindow.isShowing()) {
                    popupWindow.dismiss();
                    popupWindow = null;
                }

                return false;
            }

        });
    }

    /**
     * Closes the sex popup first, then writes the Chinese label for male or female;
     * collectParamter later turns those labels into the codes 1 and 0.
     */
    private OnClickListener sexItemsOnClick = new OnClickListener() {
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
     * Only the OK button changes anything: a position string such as "2" is parsed, jobArray[2]
     * becomes the label, and jobKey keeps "2" for the upload.
     */
    private OnClickListener jobItemsOnClick = new OnClickListener() {
        public void onClick(View v) {
            jobWindow.dismiss();
            switch (v.getId()) {
                case R.id.btn_ok:
                    jobKey = jobWindow.getPos();
                    LogUtils.e("个人资料得到的下标:" + jobKey);

                    int jobIndex = Integer.parseInt(jobKey);// 通过下标寻找职业名称
                    tv_geren_job.setText(jobArray[jobIndex]);

                    LogUtils.e("个人资料通过下标得到的职业:" + jobArray[jobIndex]);
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * Only the OK button changes anything; the chosen year is shown in the label, which
     * collectParamter reads back into popup_year.
     */
    private OnClickListener yearItemsOnClick = new OnClickListener() {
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

    // 收集个人资料中的参数
    private void collectParamter() {
        // onClick sends only when this is non-null after the method returns.
        infoMap = null;// 不沿用上次的资料
        String nickname = et_nickname.getText().toString();
        String realname = et_realname.getText().toString();
        String sex = tv_geren_sex.getText().toString();
        String weight = et_geren_weight.getText().toString();
        String height = et_geren_height.getText().toString();
        popup_year = tv_geren_year.getText().toString();

        // job
        String job = null;
        // The server job code is the popup index plus one, so index "2" is sent as "3"; that code
        // is also stored so a later save without a new pick resends it, with "1" when nothing was
        // ever stored.
        if (!"".equals(jobKey)) {
            job = Integer.parseInt(jobKey) + 1 + "";
            SPUtil.saveString(mContext, "jobKey", job);
            LogUtils.e("上传的下标:" + job);
        } else {
            job = SPUtil.getString(mContext, "jobKey", "1");
            LogUtils.e("上传的下标:" + job);
        }

        String email = et_email.getText().toString();

        // Checks run in a fixed order and stop at the first failure with one toast: email format,
        // then name, sex, year, height and weight; the nickname is sent as typed, even when empty.
        if (!ValidateUtil.isEmail(email)) {
            ToastUtil.showShort(mContext, "请检查邮箱格式");
        } else {
            // Labels are mapped to codes before the empty check, so any other non-empty label text
            // passes through unchanged.
            if (sex.equals("男")) {
                sex = "1";
            }
            if (sex.equals("女")) {
                sex = "0";
            }

            if (TextUtils.isEmpty(realname)) {
                ToastUtil.showShort(mContext, "姓名不能为空");
            } else {
                if (TextUtils.isEmpty(sex)) {
                    ToastUtil.showShort(mContext, "性别不能为空");
                } else {
                    if (TextUtils.isEmpty(popup_year)) {
                        ToastUtil.showShort(mContext, "年龄不能为空");
                    } else if (TextUtils.isEmpty(height)) {
                        ToastUtil.showShort(mContext, "身高不能为空");
                    } else {
                        if (TextUtils.isEmpty(weight)) {
                            ToastUtil.showShort(mContext, "体重不能为空");
                        } else {
                            // Built only when every check passes; the keys are the field names the
                            // save request sends.
                            infoMap = new HashMap<String, String>();
                            infoMap.put("email", email);
                            infoMap.put("username", nickname);
                            infoMap.put("name", realname);
                            infoMap.put("gender", sex);
                            infoMap.put("job", job);
                            infoMap.put("height", height);
                            infoMap.put("weight", weight);
                            infoMap.put("year", popup_year);
                        }
                    }
                }
            }
        }

    }

    // 保存个人资料
    private void saveNetInfomation(Map<String, String> infoMap) {
        User u = User.getInstance();
        // The user's id is appended to the profile endpoint to address this user's record.
        String url = HttpConfig.SAVE_PERSONAL_DATA + u.getUid();

        // Each map entry becomes one name/value pair; a HashMap gives no iteration order, so the
        // field order in the body may differ between saves, which form encoding allows.
        List<NameValuePair> list = new LinkedList<NameValuePair>();
        Set<Entry<String, String>> entrySet = infoMap.entrySet();

        for (Iterator<Entry<String, String>> iterator = entrySet.iterator(); iterator.hasNext(); ) {
            Entry<String, String> entry = iterator.next();
            list.add(new BasicNameValuePair(entry.getKey(), entry.getValue()));
        }

        String param = URLEncodedUtils.format(list, "UTF-8");
        StringEntity se;
        try {
            // StringEntity carries the already encoded text; the progress dialog appears only once
            // the body is built and is dismissed at the end of the callback on both outcomes.
            se = new StringEntity(param);
            LoadingDialog.showProgress(mContext);
            HttpHelperThread.doHttp(url, se, HttpMethod.PUT, new HttpHelperThread.ProcessData() {

                @Override
                public void processResultData(int code, String result) {
                    // Only 200 counts as success here; the reply carries the account fields at the
                    // top level and the profile fields inside a nested userInfo object.
                    if (code == 200) {
                        ToastUtil.showShort(mContext, "保存成功");
                        String jsonString = result;
                        String uid = JSONUtils.getNoteJson(jsonString, "id");
                        String nickName = JSONUtils.getNoteJson(jsonString, "username");
                        String phone = JSONUtils.getNoteJson(jsonString, "phone");
                        String email = JSONUtils.getNoteJson(jsonString, "email");
                        String created_at = JSONUtils.getNoteJson(jsonString, "created_at");
                        String updated_at = JSONUtils.getNoteJson(jsonString, "updated_at");
                        String headImage = JSONUtils.getNoteJson(jsonString, "avatar");

                        String userInfo = JSONUtils.getNoteJson(jsonString, "userInfo");
                        String realName = JSONUtils.getNoteJson(userInfo, "name");
                        String gender = JSONUtils.getNoteJson(userInfo, "gender");
                        // Gender comes back as a code and is turned back into the label the form
                        // shows, the reverse of collectParamter.
                        if ("1".equals(gender)) {
                            gender = "男";
                        }
                        if ("0".equals(gender)) {
                            gender = "女";
                        }

                        String job = JSONUtils.getNoteJson(userInfo, "job");
                        String height = JSONUtils.getNoteJson(userInfo, "height");
                        String weight = JSONUtils.getNoteJson(userInfo, "weight");
                        String year = JSONUtils.getNoteJson(userInfo, "year");

                        // Every parsed field overwrites the shared User before save persists it,
                        // so a field absent from the reply replaces the old value with whatever
                        // JSONUtils yields for a missing key.
                        User user = User.getInstance();
                        user.setUid(uid);
                        user.setRealName(realName);
                        user.setNickName(nickName);
                        user.setGender(gender);
                        user.setJob(job);
                        user.setHeight(height);
                        user.setWeight(weight);
                        user.setYear(year);
                        user.setPhone(phone);
                        user.setEmail(email);
                        user.setCreated_at(created_at);
                        user.setUpdated_at(updated_at);
                        user.setHeadImage(headImage);

                        user.save();

                        // The avatar upload starts only after the profile save succeeds and before
                        // finish, because onDestroy deletes the cropped file at this path.
                        if (!"".equals(roundHeadImagepath)) {
                            saveNetHeadImage(roundHeadImagepath);
                        }
                        finish();
                    } else {
                        HttpHelperThread.showError(result);
                    }
                    LoadingDialog.dismissProgress();
                }
            });
        } catch (Exception e1) {

        }

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Removes the cropped image so no file is left behind after the screen closes; nothing is
        // deleted when no crop happened.
        if (!TextUtils.isEmpty(roundHeadImagepath)) {
            File f = new File(roundHeadImagepath);
            if (f.exists()) {
                f.delete();
            }
        }

    }

    /**
     * 处理拍照后的图片
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // A cancelled camera, gallery or crop returns here without touching the current image.
        if (resultCode == RESULT_CANCELED)
            return;
        // The camera result is read from the fixed file under Constants.IMGS rather than from the
        // intent, then handed to the cropper with the destination from getSaveUri.
        if (requestCode == 1) {// 拍照后处理查找文件
            File file = new File(Constants.IMGS + "personimage" + Constants.imgTag + ".jpg");
            this.headUtil.clip(Uri.fromFile(file), this.getSaveUri());
        } else if (requestCode == 2) {// 从图库选择后返回
            // The gallery URI comes from the intent; a missing intent is only logged and no crop
            // starts.
            if (data == null) {
                LogUtil.e("==============", "图库得到头像没有返回值");
            } else {
                Uri originalUri = data.getData();
                LogUtil.i("originalUri===" + originalUri);
                try {
                    this.headUtil.clip(originalUri, this.getSaveUri());
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }
        } else if (requestCode == 3) {// 裁剪后处理
            // The crop destination is taken from the output extra when present, else from
            // imageUrl; if both are null, roundHeadImagepath keeps its earlier value, possibly
            // empty.
            imageUri = null;
            if (null != data) {
                imageUri = data.getParcelableExtra("output");
            }
            LogUtil.i("this.imageUri===" + imageUri + ";imageUri==" + imageUrl + ";data===" + data);
            if (null != imageUri) {
                roundHeadImagepath = imageUri.toString();
            } else {
                if (null != imageUrl) {
                    imageUri = imageUrl;
                    roundHeadImagepath = imageUri.toString();
                }
            }
            if (!TextUtils.isEmpty(roundHeadImagepath)) {
                roundHeadImagepath = roundHeadImagepath.replace("file://", "");
                Bitmap head = convertToBitmap(roundHeadImagepath, 100, 100);
                if (head != null) {// 裁剪结果不存在或无法解码时不更换头像
                    // The 100 by 100 bitmap is rounded with radius 90.9 for the on-screen preview
                    // only; the full cropped file is what gets uploaded.
                    Bitmap bitmap = HeadUtil.getRoundedCornerBitmap(head, 90.9f);
                    touxiang_img.setImageBitmap(bitmap);
                }
            }

        }
    }

    /**
     * 获取裁剪后头像的保存地址
     */
    public Uri getSaveUri() {
        // The directory is created on demand, and the file name is built from a fixed prefix and
        // Constants.imgTag, so each new crop overwrites the previous one.
        File tempDir = new File(FileUtil.getImageCachePath() + "/temp/");
        if (!tempDir.exists()) {
            tempDir.mkdirs();
        }

        File targetTempFile = new File(tempDir.getAbsolutePath(), "personimage" + Constants.imgTag + ".jpg");

        String cutImgPath = "file://" + targetTempFile.getAbsolutePath();

        // Stored as well as returned so the crop result handler can fall back to it.
        imageUrl = Uri.parse(cutImgPath);
        return imageUrl;
    }

    /**
     * 保存头像到服务端
     * 头像裁剪后的文件路径
     */
    public void saveNetHeadImage(String path) {
        File file = new File(path);
        // Nothing is sent for a missing or empty file; the image goes in a multipart part named
        // avatar.
        if (file != null && file.exists() && file.length() > 0) {
            LoadingDialog.showProgress(this.mContext);
            String url = HttpConfig.UPLOAD_AVATAR;
            MultipartEntity entity = new MultipartEntity();
            entity.addPart("avatar", new FileBody(file));
            HttpHelperThread.doHttpSync(url, entity, HttpMethod.POST, new HttpHelperThread.ProcessData() {

                @Override
                public void processResultData(int code, String result) {
                    // Both 200 and 201 count as success; the new image URL is read from
                    // _links.headImage.href and stored both in User and in SPUtil under headImage.
                    if (code != 200 && code != 201) {
                        HttpHelperThread.showError(result);
                    } else {
                        User user = User.getInstance();
                        try {
                            JSONObject jsonObj = new JSONObject(result);
                            JSONObject linkObj = jsonObj.getJSONObject("_links");
                            JSONObject headImageObj = linkObj.getJSONObject("headImage");
                            String href_headImage = headImageObj.getString("href");
                            user.setHeadImage(href_headImage);
                            SPUtil.saveString(mContext, "headImage", href_headImage);
                        } catch (JSONException e) {
                            LoadingDialog.dismissProgress();
                            e.printStackTrace();
                        }
                    }
                }
            });
        }
    }

    private void printResult(HttpURLConnection conn) throws IOException, UnsupportedEncodingException {
        // Reads the whole body line by line and joins the lines without breaks, then pulls the
        // same _links.headImage.href as the upload callback; unlike that callback it updates only
        // User, and a parse failure is only logged.
        StringBuilder result = new StringBuilder();
        InputStream input = conn.getInputStream();
        InputStreamReader isr = new InputStreamReader(input, "UTF-8");
        BufferedReader bufr = new BufferedReader(isr);
        while (true) {
            String line = bufr.readLine();
            if (line == null)
                break;
            result.append(line);
            Log.e(TAG, "打印conn:line = " + line);
        }
        try {
            JSONObject jsonObj = new JSONObject(result.toString());
            JSONObject linkObj = jsonObj.getJSONObject("_links");
            JSONObject headImageObj = linkObj.getJSONObject("headImage");
            String href_headImage = headImageObj.getString("href");
            User u = User.getInstance();
            u.setHeadImage(href_headImage);
        } catch (JSONException e) {
            Log.e(TAG, "打印conn:JSONException = " + e.toString());
        }
        Log.e(TAG, "打印conn:result : " + result);
    }

    private void showHeadImage(String imgUrl, ImageView iv) {
        // Caches in memory and on disk, and the RoundedBitmapDisplayer radius of 360 rounds the
        // corners; the URL shown is the user's current head image, the same value initData passes
        // in.
        DisplayImageOptions options = new DisplayImageOptions.Builder().cacheInMemory(true)
                .cacheOnDisc(true)
                .displayer((new RoundedBitmapDisplayer(360)))
                .build();
        imageLoader.displayImage(User.getInstance().getHeadImage(), iv, options);
    }

    public Bitmap convertToBitmap(String path, int w, int h) {
        // A first decode with inJustDecodeBounds only reads the size; a second decode uses an
        // inSampleSize taken from the larger of the two size ratios.
        BitmapFactory.Options opts = new BitmapFactory.Options();
        // 设置为true,decodeFile先不创建内存，只获取一些解码图片的边界信息
        opts.inJustDecodeBounds = true;
        opts.inPreferredConfig = Bitmap.Config.ARGB_8888;
        Matrix matrix = new Matrix();
        BitmapFactory.decodeFile(path, opts);
        int width = opts.outWidth;
        int height = opts.outHeight;
        float scaleWidth = 0f, scaleHeight = 0f;
        // The ratios stay 0 when the image already fits, and BitmapFactory treats an inSampleSize
        // below 1 as 1. Example: 400 by 300 into 100 by 100 gives ratios 4 and 3, scale 4 and a
        // 100 by 75 decode.
        if (width > w || height > h) {
            // 缩放
            scaleWidth = ((float) width) / w;
            scaleHeight = ((float) height) / h;
        }
        opts.inJustDecodeBounds = false;
        float scale = Math.max(scaleWidth, scaleHeight);
        // The cast truncates, so a ratio of 2.5 samples by 2; BitmapFactory may also round a
        // sample size down to a power of two.
        opts.inSampleSize = (int) scale;
        matrix.postScale(scale, scale);
        WeakReference<Bitmap> weak = new WeakReference<Bitmap>(BitmapFactory.decodeFile(path, opts));
        // A file that is missing or cannot be decoded yields null, which the crop handler uses to
        // keep the current picture.
        if (weak.get() == null) {
            return null;
        }
        // The result is stretched to exactly w by h, so the 100 by 75 decode above becomes 100 by
        // 100 and the aspect ratio is not kept.
        Bitmap bmp = Bitmap.createScaledBitmap(weak.get(), w, h, true);
        return bmp;
    }

}
