/*
 * Shows the same exercise video screen as DetailVedioActivity, but plays through the platform
 * android.widget.VideoView and MediaController. It registers no completion listener, so finishing
 * a video does not change the stored progress. The video path, name and HTML description come from
 * the ExerciseBean passed in the intent under "exerciseBean".
 */
package com.pelvora.hzs.activity;

import android.os.Bundle;
import android.text.Html;
import android.text.Spanned;
import android.view.View;
import android.widget.Button;
import android.widget.MediaController;
import android.widget.TextView;
import android.widget.VideoView;

import com.pelvora.hzs.R;
import com.pelvora.hzs.base.BaseFragmentActivity;
import com.pelvora.hzs.bean.ExerciseBean;
import com.pelvora.hzs.tools.LogUtil;

import io.vov.vitamio.LibsChecker;

public class DetailVedioActivity2 extends BaseFragmentActivity implements View.OnClickListener {
    VideoView vitamio_veido;
    Button btn_vedio_back;
    TextView tv_intro;
    TextView tv_description;



    @Override
    protected void initView(Bundle savedInstanceState) {
        super.initView(savedInstanceState);
        // If the Vitamio check fails, initView returns before the layout is set, so the view
        // fields stay null.
        if (!LibsChecker.checkVitamioLibs(this))
            return;
        setContentView(R.layout.aty_detail_vedio);
        btn_vedio_back = (Button) findViewById(R.id.btn_vedio_back);
        tv_intro = (TextView) findViewById(R.id.tv_intro);
        tv_description = (TextView) findViewById(R.id.tv_description);

    }

    @Override
    protected void initData() {
        super.initData();
        ExerciseBean exerciseBean = (ExerciseBean) getIntent().getSerializableExtra("exerciseBean");
        vitamio_veido = (VideoView) findViewById(R.id.vitamio_veido);
        vitamio_veido.setVideoPath(exerciseBean.getVideo());

        vitamio_veido.start();
        // Attached after start(), so playback begins before the controls are wired.
        vitamio_veido.setMediaController(new MediaController(this));

        tv_intro.setText(exerciseBean.getName());
        // 设置内容格式html
        try {
            // Null image getter and tag handler; any exception is logged and the description is
            // left empty.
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

}
