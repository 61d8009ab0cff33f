/*
 * Plays the exercise video from the ExerciseBean passed under "exerciseBean" in a Vitamio
 * VideoView, and shows the exercise name and its HTML description. When playback completes, it
 * advances a "done/total" day counter kept in preferences under "exe_day". setListener uses the
 * video view bound in initData, so it needs to run after initData.
 */
package com.pelvora.hzs.activity;

import android.os.Bundle;
import android.text.Html;
import android.text.Spanned;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.pelvora.hzs.R;
import com.pelvora.hzs.base.BaseFragmentActivity;
import com.pelvora.hzs.bean.ExerciseBean;
import com.pelvora.hzs.tools.LogUtil;
import com.pelvora.hzs.tools.SPUtil;
import com.pelvora.hzs.tools.ToastUtil;

import io.vov.vitamio.LibsChecker;
import io.vov.vitamio.MediaPlayer;
import io.vov.vitamio.widget.MediaController;
import io.vov.vitamio.widget.VideoView;

public class DetailVedioActivity extends BaseFragmentActivity implements View.OnClickListener, MediaPlayer.OnCompletionListener {
    VideoView vitamio_veido;
    Button btn_vedio_back;
    TextView tv_intro;
    TextView tv_description;



    @Override
    protected void initView(Bundle savedInstanceState) {
        super.initView(savedInstanceState);
        setContentView(R.layout.aty_detail_vedio);
        btn_vedio_back = (Button) findViewById(R.id.btn_vedio_back);
        tv_intro = (TextView) findViewById(R.id.tv_intro);
        tv_description = (TextView) findViewById(R.id.tv_description);
        // The check runs after the layout and views are bound, so a failed check only ends
        // initView; it does not leave the fields unset.
        if (!LibsChecker.checkVitamioLibs(this))
            return;
    }

    @Override
    protected void initData() {
        super.initData();
        ExerciseBean exerciseBean = (ExerciseBean) getIntent().getSerializableExtra("exerciseBean");
        vitamio_veido = (VideoView) findViewById(R.id.vitamio_veido);
        // The extra must be present, because getVideo is called on it without a null check.
        vitamio_veido.setVideoPath(exerciseBean.getVideo());

        vitamio_veido.start();
        vitamio_veido.setMediaController(new MediaController(this));
        vitamio_veido.setOnCompletionListener(this);
        tv_intro.setText(exerciseBean.getName());
        // 设置内容格式html
        try {
            // Passing null for the image getter and the tag handler means images and unknown tags
            // are not rendered; any exception is logged and the description stays empty.
            Spanned test = Html.fromHtml(exerciseBean.getDescription(), null, null);
            tv_description.setText(test);
        } catch (Exception e) {
            LogUtil.e(e+"出现bug了");
        }
    }

    @Override
    protected void setListener() {
        super.setListener();
        vitamio_veido.setOnClickListener(this);
        btn_vedio_back.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.llBack:
                finish();
            case R.id.btn_vedio_back:
                this.finish();
                break;
        }
    }

    @Override
    public void onCompletion(MediaPlayer mp) {
        // Given "3/21", a completed video saves "4/21"; at "21/21" the value is left as it is. A
        // missing value returns before the toast, while a malformed value is swallowed by the
        // catch and the toast still shows.
        try {
            // 完成一次训练视频
            String exe = SPUtil.getString(this, "exe_day", null);
            if (TextUtils.isEmpty(exe)) {
                return;
            }
            String[] str = exe.split("/");
            int exe_day = Integer.parseInt(str[0]);
            int all_day = Integer.parseInt(str[1]);
            if (exe_day < all_day) {
                exe_day++;
                SPUtil.saveString(this, "exe_day", exe_day + "/" + all_day);
            }
        } catch (Exception e) {

        }
        ToastUtil.showShort(this,"恭喜您完成今天练习！");
    }

}
