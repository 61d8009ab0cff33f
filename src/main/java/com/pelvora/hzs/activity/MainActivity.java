/*
 * Hosts the app's three bottom tabs, keeping one fragment per tab in the content container and
 * switching by hiding all and showing or adding the chosen one in a single transaction. initView
 * must run before initData, because initData reads the starting "position" extra and calls
 * setTabSelection, which uses the views and the fragment manager. On creation it silently checks
 * the server version and records the login state. A "sUserLogin" broadcast that flips that state
 * finishes and relaunches the activity. Back needs two presses within 2000 ms to exit.
 */
package com.pelvora.hzs.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lidroid.xutils.http.client.HttpRequest;
import com.pelvora.hzs.MApplication;
import com.pelvora.hzs.MyLog;
import com.pelvora.hzs.R;
import com.pelvora.hzs.base.BaseFragmentActivity;
import com.pelvora.hzs.bean.User;
import com.pelvora.hzs.bean.VersionDetialInfo;
import com.pelvora.hzs.fragment.BaiKeFragment;
import com.pelvora.hzs.fragment.HomeFragment;
import com.pelvora.hzs.fragment.PersonalFragment;
import com.pelvora.hzs.http.HttpConfig;
import com.pelvora.hzs.thread.HttpHelperThread;
import com.pelvora.hzs.tools.JSONUtils;
import com.pelvora.hzs.tools.PublicUtil;
import com.pelvora.hzs.tools.SysUtil;
import com.pelvora.hzs.tools.ToastUtil;
import com.pelvora.hzs.tools.alertDialog.LoadingDialog;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;

public class MainActivity extends BaseFragmentActivity implements View.OnClickListener {

    private FragmentManager fragmentManager;
    RelativeLayout content;
    private HomeFragment mainFragment;
    private BaiKeFragment baiKeFragment;
    private PersonalFragment personalFragement;

    public LinearLayout linear1, linear2, linear3;
    public TextView text1, text2, text3;
    public ImageView iv_home, iv_baike, iv_personal;

    /**
     * Starting tab index from the "position" intent extra, kept within 0..2 by initData.
     */
    private int pos = 0;
    /**
     * -1 means no tab is shown yet, so the first setTabSelection call never matches it and always
     * builds a transaction.
     */
    private int curTab = -1;

    @Override
    protected void initView(Bundle savedInstanceState) {
        super.initView(savedInstanceState);
        setContentView(R.layout.activity_main);

        content = (RelativeLayout) findViewById(R.id.content);
        linear1 = (LinearLayout) findViewById(R.id.linear1);
        linear2 = (LinearLayout) findViewById(R.id.linear2);
        linear3 = (LinearLayout) findViewById(R.id.linear3);
        text1 = (TextView) findViewById(R.id.text1);
        text2 = (TextView) findViewById(R.id.text2);
        text3 = (TextView) findViewById(R.id.text3);
        iv_home = (ImageView) findViewById(R.id.iv_home);
        iv_baike = (ImageView) findViewById(R.id.iv_baike);
        iv_personal = (ImageView) findViewById(R.id.iv_personal);
    }

    @Override
    protected void initData() {
        super.initData();
        fragmentManager = getSupportFragmentManager();

        // A missing extra gives 0; an out-of-range value such as 5 or -1 is also reset to 0, the
        // home tab.
        pos = getIntent().getIntExtra("position", 0);
        if (pos < 0 || pos >= 3) {
            pos = 0;
        }
        setTabSelection(pos);
    }

    @Override
    protected void setListener() {
        super.setListener();

        linear1.setOnClickListener(this);
        linear2.setOnClickListener(this);
        linear3.setOnClickListener(this);

    }

    // 检查版本信息
    public static void checkVersion(final boolean tip, final Context mContext) {
        // Static so any context can run it: shows the loading dialog, sends a GET with no form
        // parameters, and on 200 reads "message", "url" and "version" from the JSON into a
        // VersionDetialInfo. tip only decides whether an up-to-date result shows a toast; onCreate
        // passes false, so nothing appears when versions match.
        final String url = HttpConfig.UPDATA;
        List<NameValuePair> formParams = new ArrayList<NameValuePair>();

        LoadingDialog.showProgress(mContext);
        HttpHelperThread.doHttp(url, formParams, HttpRequest.HttpMethod.GET, new HttpHelperThread.ProcessData() {

            @Override
            public void processResultData(int code, String result) {
                if (code == 200) {
                    String message = JSONUtils.getNoteJson(result, "message");
                    String url = JSONUtils.getNoteJson(result, "url");
                    String version = JSONUtils.getNoteJson(result, "version");

                    final VersionDetialInfo detailInfo = new VersionDetialInfo();
                    detailInfo.setMsg(message);
                    detailInfo.setUrl(url);
                    detailInfo.setVersion(version);

                    final String currentVersion = SysUtil.getVersion(mContext);

                    PublicUtil.runInMain(new Runnable() {

                        @Override
                        public void run() {
                            // Plain string inequality, not an ordering: any server version that
                            // differs from the installed one, higher or lower, takes the update
                            // path.
                            if (!currentVersion.equals(detailInfo.getVersion())) {
                                PublicUtil.checkVersionSuccess(detailInfo, mContext);
                            } else if (tip) {
                                ToastUtil.showShort(mContext, "当前已是最新版本");
                            }
                        }
                    });
                } else {
                    HttpHelperThread.showError(result);
                }

                // Reached on both the 200 and the error branch, so the dialog always closes,
                // possibly before the posted Runnable has run.
                LoadingDialog.dismissProgress();
            }
        });
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // 检查更新
        checkVersion(false, this);

        // Login state snapshot taken at creation; onReceive compares later broadcasts against it.
        logined = User.getInstance().valid();
        MyLog.LOGD("main create");
    }

    public void onDestory() {
        super.onDestroy();

    }

    @Override
    protected String[] getActions() {
        // The single action name returned here is the one onReceive checks for.
        return new String[] { "sUserLogin" };
    }

    private boolean logined;

    @Override
    protected void onReceive(Context context, Intent intent) {
        String act = intent.getAction();
        if ("sUserLogin".equals(act)) {
            boolean islogin = User.getInstance().valid();
            // Restarts only when the login state actually changed, so repeated broadcasts with the
            // same state do nothing.
            if (islogin != logined) {
                MyLog.LOGD("restart for login");
                // The relaunch is posted to the application's main handler and started from the
                // application context, which Android only allows with FLAG_ACTIVITY_NEW_TASK. The
                // new instance has no "position" extra, so it opens on tab 0 and takes a fresh
                // login snapshot.
                finish();
                MApplication.mainThreadHandler.post(new Runnable() {

                    @Override
                    public void run() {
                        Intent i = new Intent();
                        i.setClass(MApplication.mApplication, MainActivity.class);
                        i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        MApplication.mApplication.startActivity(i);
                    }

                });
            }
        }
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);

        switch (v.getId()) {
        case R.id.linear1:
            setTabSelection(0);
            break;
        case R.id.linear2:
            setTabSelection(1);
            break;
        case R.id.linear3:
            setTabSelection(2);
            break;
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Refreshes the home data with the true flag only while home is the visible tab and its
        // fragment exists.
        if (curTab == 0 && mainFragment != null) {
            mainFragment.getEvaluateData(true);
        }
    }

    /**
     * 根据传入的index 参数来设置选中的Tab页
     * 
     * @param index
     */
    private void setTabSelection(int index) {
        // Selecting the tab already shown does nothing: no icon reset, no transaction, no data
        // refresh.
        if (curTab != index) {
            // 每次选中一个Tab之前，先清楚所有的选中状态
            clearSelection();
            FragmentTransaction transaction = fragmentManager.beginTransaction();
            // Every existing fragment is hidden first, so after commit only the chosen one is
            // visible.
            hideFragments(transaction);
            switch (index) {
            case 0:
                // 切换按钮的图标，当前选中Tab改成pressed图标
                iv_home.setImageResource(R.drawable.btn_home_pressed);
                // 修改按钮的颜色
                text1.setTextColor(Color.rgb(75, 193, 210));

                if (mainFragment == null) {
                    // 如果mainFragment为null，则创建一个并添加到界面上
                    mainFragment = new HomeFragment();
                    transaction.add(R.id.content, mainFragment);
                } else {
                    // 显示mainFragment
                    transaction.show(mainFragment);
                }

                // getEvaluateData(false) is deferred through the main handler instead of being
                // called inline; onResume uses true for the same call.
                MApplication.mainThreadHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        mainFragment.getEvaluateData(false);
                    }
                });
                break;
            case 1:
                iv_baike.setImageResource(R.drawable.btn_baike_pressed);
                text2.setTextColor(Color.rgb(75, 193, 210));
                if (baiKeFragment == null) {
                    // 如果baiKeFragment为null，则创建一个并添加到界面上
                    baiKeFragment = new BaiKeFragment();
                    transaction.add(R.id.content, baiKeFragment);
                } else {
                    // 显示baiKeFragment
                    transaction.show(baiKeFragment);
                }
                break;
            // Covers index 2 and any other value; callers here pass only 0..2.
            default:
                // 如果personalFragement为null，则创建一个并添加到界面上
                iv_personal.setImageResource(R.drawable.btn_personal_pressed);
                text3.setTextColor(Color.rgb(75, 193, 210));

                if (personalFragement == null) {
                    personalFragement = new PersonalFragment();
                    transaction.add(R.id.content, personalFragement);
                } else {
                    transaction.show(personalFragement);
                }
                break;
            }
            transaction.commit();
            // Stored only after commit, so the next call with this index is skipped by the check
            // at the top.
            curTab = index;
        }
    }

    /**
     * 清楚掉所有的选中状态。
     */
    private void clearSelection() {

        // Selected tabs use rgb(75,193,210) and the pressed icon; this resets all three to the
        // normal icon and grey rgb(60,60,60).
        iv_home.setImageResource(R.drawable.btn_home_normal);
        text1.setTextColor(Color.rgb(60, 60, 60));

        iv_baike.setImageResource(R.drawable.btn_baike_normal);
        text2.setTextColor(Color.rgb(60, 60, 60));

        iv_personal.setImageResource(R.drawable.btn_personal_normal);
        text3.setTextColor(Color.rgb(60, 60, 60));
    }

    private void hideFragments(FragmentTransaction transaction) {
        if (mainFragment != null) {
            transaction.hide(mainFragment);
        }
        if (baiKeFragment != null) {
            transaction.hide(baiKeFragment);
        }
        if (personalFragement != null) {
            transaction.hide(personalFragement);
        }
    }

    /**
     * Time of the last back press in milliseconds; it starts at 0, so the first press always gets
     * the toast.
     */
    private long time;

    // 监听返回事件，双击退出应用程序
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean handle = true;

        // Only the first down event of a back press counts; held-key repeats and other keys take
        // the else branch.
        if (event.getKeyCode() == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
            // Example: a press at 10,000 ms followed by one at 11,500 gives 1500 < 2000 and exits;
            // a second press at 12,500 would show the toast instead.
            if ((System.currentTimeMillis() - time) < 2000) {
                MApplication.getInstance().onTerminate();
                MApplication.exitAllActivity();
            } else {
                ToastUtil.showShort(MainActivity.this, "再次点击退出");
            }
            // Updated on every counted press, so the 2000 ms window is measured from the most
            // recent press.
            time = System.currentTimeMillis();
        } else {
            // Any other key first closes the loading dialog and then gets the default handling.
            LoadingDialog.dismissProgress();
            handle = super.onKeyDown(keyCode, event);
        }

        return handle;
    }

}
