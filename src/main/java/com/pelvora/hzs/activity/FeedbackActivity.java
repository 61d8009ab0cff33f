/*
 * Lets a logged-in user type up to 200 characters of feedback and send it to the server as a POST
 * with a single content field. initData and setListener use views that initView looks up, so
 * initView has to run before them. A TextWatcher keeps the remaining-count label current and trims
 * any text past the limit, whether it was typed or pasted. The send button checks login first and
 * then the network before calling saveInformation. saveInformation shows a loading dialog that
 * both callbacks dismiss, and it closes the screen on success.
 */
package com.pelvora.hzs.activity;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.lidroid.xutils.util.LogUtils;
import com.pelvora.hzs.MApplication;
import com.pelvora.hzs.R;
import com.pelvora.hzs.base.BaseFragmentActivity;
import com.pelvora.hzs.bean.User;
import com.pelvora.hzs.http.HttpConfig;
import com.pelvora.hzs.tools.JSONUtils;
import com.pelvora.hzs.tools.ToastUtil;
import com.pelvora.hzs.tools.alertDialog.LoadingDialog;

/**
 * 意见反馈
 */
public class FeedbackActivity extends BaseFragmentActivity implements View.OnClickListener {

    TextView topTitleView;
    TextView tv_top_save;
    TextView tvCount;
    EditText etSuggestion;
    /**
     * Used by the watcher both for the remaining-count label and as the point past which typed or
     * pasted text is deleted.
     */
    private int maxCharacter = 200;// 最多输入的字数

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    protected void initView(Bundle savedInstanceState) {
        setContentView(R.layout.activity_yijian_fankui);

        topTitleView = (TextView) findViewById(R.id.tv_top_title);
        tv_top_save = (TextView) findViewById(R.id.tv_top_save);
        tvCount = (TextView) findViewById(R.id.tvCount);//计数
        etSuggestion = (EditText) findViewById(R.id.etSuggestion);
    }


    @Override
    protected void initData() {
        super.initData();
        topTitleView.setText("意见反馈");
        tv_top_save.setText("发送");
    }

    @Override
    protected void setListener() {
        findViewById(R.id.llBack).setOnClickListener(this);
        findViewById(R.id.tv_top_save).setOnClickListener(this);

        // 编辑框添加监听事件
        etSuggestion.addTextChangedListener(mTextWatcher);

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.llBack:
                finish();
                break;
            case R.id.tv_top_save:// 提交反馈信息
                // Login is checked before the network, so a logged-out user who is also offline
                // only sees the login prompt.
                if (User.getInstance().valid()) {
                    if(MApplication.getInstance().isNetworkAvailable()){
                        // The current text is sent as it is; the watcher has already kept it
                        // within maxCharacter.
                        saveInformation(etSuggestion.getText().toString());
                    }else{
                        ToastUtil.showShort(mContext,"请先链接网络");
                    }

                } else {
                    ToastUtil.showShort(mContext, "请先登录");
                }
                break;
        }

    }


    TextWatcher mTextWatcher = new TextWatcher() {
        // Holds the full new text, set in onTextChanged so that afterTextChanged can measure it.
        private CharSequence temp;// 监视的字数
        private int editStart;// 光标开始位置
        private int editEnd;// 光标结束位置

        @Override
        public void onTextChanged(CharSequence s, int start, int before,
                                  int count) {
            // afterTextChanged reads temp.length() rather than s.length(). TextWatcher calls
            // onTextChanged before afterTextChanged, so temp is already current there.
            temp = s;
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count,
                                      int after) {
            tvCount.setText(s);
        }

        @Override
        public void afterTextChanged(Editable s) {

            // The selection is read after the edit, so editStart is the caret just past the
            // inserted text.
            editStart = etSuggestion.getSelectionStart();
            editEnd = etSuggestion.getSelectionEnd();
            // 显示剩余字数
            tvCount.setText("还可以输入"
                    + (maxCharacter - temp.length()) + "个字");
            if (temp.length() > maxCharacter) {
                Toast.makeText(FeedbackActivity.this,
                        "你输入的字数已经超过了限制！", Toast.LENGTH_SHORT).show();
                // Example: 15 characters pasted at the end of 195 put the caret at 210. 210 - (210
                // - 200) = 200, so the delete removes 200..210, which is the overflow just before
                // the caret.
                int tempSelection = editStart - (temp.length() - maxCharacter);// 一次删去超出的字（粘贴时可能多于一个）
                s.delete(tempSelection, editEnd);
                // setText fires the watcher again, but the length is now 200, so this branch is
                // not taken a second time. setSelection then puts the caret back at the cut point.
                etSuggestion.setText(s);
                etSuggestion.setSelection(tempSelection);
            }
        }
    };

    /**
     * 反馈信息
     */
    private void saveInformation(String content) {
        // Both callbacks below dismiss this dialog, so it is cleared whether the request succeeds
        // or fails.
        LoadingDialog.showProgress(mContext);
        String url = HttpConfig.FEEDBACK;
        RequestParams params = new RequestParams();
        params.addBodyParameter("content",content);
        requestData(HttpRequest.HttpMethod.POST, url, params, new RequestCallBack<String>() {

            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                String result = responseInfo.result;
                // The body is only logged; any successful response counts as sent, and the screen
                // closes.
                LogUtils.e(result);

                ToastUtil.showShort(mContext, "反馈成功,非常感谢您的反馈");
                LoadingDialog.dismissProgress();
                finish();

            }

            @Override
            public void onFailure(HttpException error, String msg) {
                LoadingDialog.dismissProgress();
                // The failure text is parsed as JSON and its message field is shown to the user.
                String message  =  JSONUtils.getNoteJson(new String(msg),"message");
                ToastUtil.showShort(mContext, message);
            }
        });
    }


}
