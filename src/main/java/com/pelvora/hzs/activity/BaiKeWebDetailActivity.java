/*
 * Shows a web page in a WebView. The url extra is loaded with JavaScript enabled, and a loading
 * dialog stays up until the chrome client sees progress reach 100. Load errors show their numeric
 * code in a toast, and the back row finishes the activity.
 */
package com.pelvora.hzs.activity;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.pelvora.hzs.R;
import com.pelvora.hzs.base.BaseFragmentActivity;
import com.pelvora.hzs.tools.ToastUtil;
import com.pelvora.hzs.tools.alertDialog.LoadingDialogNew;

public class BaiKeWebDetailActivity extends BaseFragmentActivity implements View.OnClickListener {
    private LinearLayout llBack;//返回
    private WebView webview;
    private LoadingDialogNew loadingDialogNew;
    private TextView tv_top_title;

    @Override
    protected void initView(Bundle savedInstanceState) {
        super.initView(savedInstanceState);
        setContentView(R.layout.act_baike_web_detail);

        llBack = (LinearLayout) findViewById(R.id.llBack);//返回
        tv_top_title = (TextView) findViewById(R.id.tv_top_title);
        // Created once here so that both the chrome client and initData can check isShowing before
        // changing it.
        loadingDialogNew = new LoadingDialogNew(this);
        webview = (WebView) findViewById(R.id.news_detail_wv);
        //设置WebView属性，能够执行Javascript脚本
        webview.getSettings().setJavaScriptEnabled(true);
        webview.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
        webview.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);// 滚动条
        webview.getSettings().setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);// 适应内容大小

        webview.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                // Dismissal is guarded, so a repeated report of 100 or an already closed dialog is
                // left alone.
                if (100 == newProgress) {
                    if (loadingDialogNew != null && loadingDialogNew.isShowing()) {
                        loadingDialogNew.dismiss();
                    }
                }
            }
        });

    }

    @Override
    protected void initData() {
        super.initData();
        tv_top_title.setText("好姿势");
        String url = getIntent().getStringExtra("url");
        // This plain client is replaced a few lines down by the client that reports errors.
        webview.setWebViewClient(new WebViewClient());
        webview.loadUrl(url);
        // Shown after loadUrl starts the load; only the progress callback above closes it.
        if (loadingDialogNew != null && !loadingDialogNew.isShowing()) {
            loadingDialogNew.show();
        }
        webview.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
            }

            //加载出错时提示错误码
            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {

                // Concatenating with an empty string turns the int code into text, so a code of -2
                // is shown as "-2".
                ToastUtil.showLong(mContext, "" + errorCode);

            }

            @Override
            public void onPageFinished(WebView view, String url) {
            }
        });

    }

    //第三步setOnClickListener
    @Override
    protected void setListener() {
        super.setListener();
        // Only the back row gets a listener; onClick finishes the activity for it.
        llBack.setOnClickListener(this);
    }

    //第四步onClick 事件
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.llBack:
                finish();
                break;
            default:
                break;
        }
    }
}
