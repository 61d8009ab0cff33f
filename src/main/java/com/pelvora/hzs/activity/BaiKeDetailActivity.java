/*
 * Shows one encyclopedia article. initView binds the views, and initData fetches the article by
 * its id extra and fills in title, source and time. A worker thread then turns the HTML body into
 * styled text, downloading each embedded image, and hands the result to MyHandler, which sets the
 * content view and closes the loading dialog. The fields url, stream, decodeStream and drawable
 * are scratch storage that each image overwrites.
 */
package com.pelvora.hzs.activity;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.text.method.ScrollingMovementMethod;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.pelvora.hzs.R;
import com.pelvora.hzs.base.BaseFragmentActivity;
import com.pelvora.hzs.bean.Xiangqing;
import com.pelvora.hzs.http.HttpConfig;
import com.pelvora.hzs.tools.JSONUtils;
import com.pelvora.hzs.tools.LogUtil;
import com.pelvora.hzs.tools.alertDialog.LoadingDialog;

import java.io.IOException;
import java.io.InputStream;
import java.lang.ref.WeakReference;
import java.net.MalformedURLException;
import java.net.URL;

public class BaiKeDetailActivity extends BaseFragmentActivity implements View.OnClickListener {
    private LinearLayout llBack;//返回
    private TextView tv_top_title;
    private TextView tv_top_save;
    Button btn_share;
    private Bitmap decodeStream;
    private String shujuString;//更新布局的内容string
    private Thread t;
    private TextView article_title;//控件标题
    private TextView article_source;//控件来源
    private TextView article_time;//控件时间
    private TextView article_content;//控件内容
    URL url = null;
    InputStream stream = null;
    Drawable drawable=null;
    /**
     * Created in onSuccess and used by the worker thread to deliver the parsed text.
     */
    private MyHandler myHandler;

    //第一步加载布局文件
    @Override
    protected void initView(Bundle savedInstanceState) {
        super.initView(savedInstanceState);
        // Must come before setContentView, because Android rejects window feature requests once
        // content has been added.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.act_baike_detail);

        llBack = (LinearLayout) findViewById(R.id.llBack);//控件赋初值
        tv_top_title = (TextView) findViewById(R.id.tv_top_title);//控件赋初值
        tv_top_save = (TextView) findViewById(R.id.tv_top_save);
        btn_share = (Button) findViewById(R.id.btn_share);
        article_title = (TextView) findViewById(R.id.article_title);//控件赋初值
        article_source = (TextView) findViewById(R.id.article_source);//控件赋初值
        article_time = (TextView) findViewById(R.id.article_time);//控件赋初值
        article_content = (TextView) findViewById(R.id.article_content) ;//控件赋初值

    }

    //第二步加载数据
    @Override
    protected void initData() {
        super.initData();
        tv_top_title.setText("百科");//控件标题赋值
        String id = getIntent().getStringExtra("id");
        // The intent's id is appended directly to the detail URL; a missing extra appends the text
        // "null".
        String urlString = HttpConfig.BAI_KE_ITEM_DETAIL + id;
        //加载进度条
        LoadingDialog.showProgress(mContext);
        // The loading dialog stays up until MyHandler shows the content, the worker thread catches
        // an error, or the request fails.
        requestData(HttpRequest.HttpMethod.GET, urlString, null, new RequestCallBack<String>() {
            @SuppressWarnings("deprecation")
			@Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                String json = responseInfo.result;
                // Maps the response JSON onto Xiangqing. The plain fields are shown at once, while
                // the HTML body is kept in shujuString for the worker thread.
                Xiangqing xiangqing = JSONUtils.jsonString2Bean(json, Xiangqing.class);
                article_title.setText(xiangqing.getTitle());
                article_source.setText(xiangqing.getSource());
                article_time.setText(xiangqing.getCreated_at());
                shujuString = xiangqing.getContent();

                // A Handler binds to the Looper of the thread that constructs it; handleMessage
                // touches views, so it relies on this callback running on the UI thread.
                myHandler = new MyHandler(BaiKeDetailActivity.this);

                // Html.fromHtml calls the ImageGetter synchronously for each img tag while it
                // parses. The image downloads therefore run on this worker thread, not on the UI
                // thread, where Android refuses network access.
                t = new Thread(new Runnable() {
                    //开启线程获取html内容
                    Message msg = Message.obtain();
                    //下载html中的网络图片
                    Html.ImageGetter imageGetter = new Html.ImageGetter() {
                        @Override
                        public Drawable getDrawable(String source) {
                            // Screen metrics are read again for each image, and only the width is
                            // used for sizing.
                            DisplayMetrics dm = new DisplayMetrics();
                            BaiKeDetailActivity.this.getWindowManager().getDefaultDisplay().getMetrics(dm);
                            int i = (int) dm.density;//像素获得
                            int nowWidth = dm.widthPixels;//屏幕宽度获得
                            int heightPixels = dm.heightPixels;//屏幕高度
                            BaiKeDetailActivity.this.drawable = null;// 下载失败时不沿用上一张图
                            try {
                                BaiKeDetailActivity.this.url = new URL(source);
                                //打开图片流
                                BaiKeDetailActivity.this.stream = url.openStream();
                                //通过Options设置对应的属性（防止出现OOM异常）
                                BitmapFactory.Options opt = new BitmapFactory.Options();

                                opt.inJustDecodeBounds = true;
                                opt.inSampleSize = 3;//获取稍小一点的bitmap,防止OOM异常
                                opt.inPreferredConfig = Bitmap.Config.RGB_565;//色彩偏好存储
                                opt.inPurgeable = true;
                                opt.inInputShareable = true;
                                opt.inJustDecodeBounds = false;
                                // Decodes straight from the network stream using the options set
                                // above.
                                BaiKeDetailActivity.this.decodeStream = BitmapFactory.decodeStream(stream, null, opt);
                                stream.close();

                                //按屏幕宽度（两侧各留5%）等比缩放图片
                                BaiKeDetailActivity.this.drawable = new BitmapDrawable(decodeStream);
                                // The target width is 90% of the screen and the height keeps the
                                // aspect ratio. On a 1080-pixel screen, a 600x400 image gets width
                                // 1080 - 108 = 972 and height 400 * 972 / 600 = 648.
                                double bl=0.05;
                                int pich = (int) (drawable.getIntrinsicHeight() * ((nowWidth - (nowWidth * 2) * bl) / drawable.getIntrinsicWidth()));
                                BaiKeDetailActivity.this.drawable.setBounds(0, 0, (int) (nowWidth - (nowWidth * 2) *bl), pich);
                            } catch (MalformedURLException e) {
                                LogUtil.e(e + "出现bug了");
                            } catch (IOException e) {
                                LogUtil.e(e + "出现bug了");
                            } catch (Exception e) {
                                System.out.println(e + ".....");
                            }

                            return BaiKeDetailActivity.this.drawable;
                        }
                    };

                    @Override
                    public void run() {
                        try {
                            //首先调用Html.fromHtml(引入ImageGetter)
                            CharSequence test = Html.fromHtml(shujuString, imageGetter, null);
                            // 257 is the only what value MyHandler acts on. The Message is
                            // obtained once for this Runnable and sent once.
                            msg.what = 257;
                            msg.obj = test;
                            myHandler.sendMessage(msg);
                        } catch (Exception e) {
                            LogUtil.e(e + "出现bug了");
                            // If parsing throws, nothing is posted, so the dialog is dismissed
                            // here instead.
                            LoadingDialog.dismissProgress();
                        }

                    }
                });

                t.start();

            }
            @Override
            public void onFailure(HttpException error, String msg) {
                LoadingDialog.dismissProgress();
            }
        });

    }

    //第三步setOnClickListener
    @Override
    protected void setListener() {
        super.setListener();
        llBack.setOnClickListener(this);
        tv_top_save.setOnClickListener(this);
        btn_share.setOnClickListener(this);
    }

    //第四步onClick 事件
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.llBack:
                finish();
                break;
            case R.id.tv_top_save:
                // Opens RegisterActivity through the base class's skip helper.
                skip(RegisterActivity.class, false);
                break;
            default:
                break;
        }
    }

    /**
     * A non-static inner class, so handleMessage updates article_content through the enclosing
     * activity instance.
     */
    class MyHandler extends Handler {
        WeakReference<BaiKeDetailActivity> mActivity;

        public MyHandler(BaiKeDetailActivity activity) {
            mActivity = new WeakReference<>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            //获取其引用
            BaiKeDetailActivity activity = mActivity.get();
            if(msg.what==257) {
                article_content.setText((CharSequence) msg.obj);
                // The scrolling movement method lets the TextView scroll long article text inside
                // itself.
                article_content.setMovementMethod(ScrollingMovementMethod.getInstance());
                LoadingDialog.dismissProgress();
            }
            super.handleMessage(msg);
        }
    }
}
