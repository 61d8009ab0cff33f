/*
 * The user places ten landmark points on a DrawDotFrameLayout, guided by a picture for the next
 * point that changes as the point count changes. Pressing "next" with exactly ten points saves a
 * screenshot of the screen. It then turns the point pairs 0–1, 2–3, 4–5, 6–7 and 8–9 into five
 * angles from the horizontal. The list goes to DrawDotActivity2 as "angleList" and this screen
 * closes. The guide bitmaps are decoded in initData and recycled in onDestroy.
 */
package com.pelvora.hzs.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.pelvora.hzs.MyLog;
import com.pelvora.hzs.R;
import com.pelvora.hzs.base.BaseFragmentActivity;
import com.pelvora.hzs.config.Constants;
import com.pelvora.hzs.tools.ScreenUtils;
import com.pelvora.hzs.tools.ToastUtil;
import com.pelvora.hzs.view.DrawDotFrameLayout;
import com.pelvora.hzs.view.PointView;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * 点的角度计算辅助
 */
public class DrawDotActivity1 extends BaseFragmentActivity implements View.OnClickListener {
    /**
     * Its public pointList is read directly, holding the points in the order the user placed them.
     */
    private DrawDotFrameLayout drawDotFrameLayout1;
    LinearLayout llBack;
    TextView tv_revoke;
    TextView tv_top_save;
    private ImageView changeImgView1;
    private ImageView changeImgView2;
    private List<Bitmap> tipBitmapList;
    private boolean isTranslate;

    /**
     * Ten guide pictures, indexed by the current point count: index n shows where point n+1 goes.
     */
    private static final int[] images = new int[]{
            R.drawable.a1,
            R.drawable.a2,
            R.drawable.b1,
            R.drawable.b2,
            R.drawable.c1,
            R.drawable.c2,
            R.drawable.d1,
            R.drawable.d2,
            R.drawable.e1,
            R.drawable.e2,};

    TextView topTitleView;//标题

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // tipBitmapList is created in initData, so this relies on initData having run; a failure
        // to recycle a bitmap is ignored so the others are still recycled.
        for (Bitmap bmp : tipBitmapList) {
            try {
                bmp.recycle();
            } catch (Throwable e) {
            }
        }
        tipBitmapList.clear();
    }

    @Override
    protected void initView(Bundle savedInstanceState) {
        super.initView(savedInstanceState);
        setContentView(R.layout.activity_draw_dot);

        drawDotFrameLayout1 = (DrawDotFrameLayout) findViewById(R.id.drawDotFrameLayout1);
        changeImgView1 = (ImageView) findViewById(R.id.changeImgView);
        changeImgView2 = (ImageView) findViewById(R.id.changeImgView2);
        llBack = (LinearLayout) findViewById(R.id.llBack);
        topTitleView = (TextView) findViewById(R.id.tv_top_title);
        tv_revoke = (TextView) findViewById(R.id.tv_revoke);
        tv_top_save = (TextView) findViewById(R.id.tv_top_save);
        tv_revoke.setVisibility(View.VISIBLE);
        findViewById(R.id.id_help).setOnClickListener(this);
    }

    @Override
    protected void initData() {

        super.initData();
        tv_top_save.setText("下一步");
        topTitleView.setText("描点");
        tipBitmapList = new ArrayList<>();
        // Each guide picture is decoded once here and reused for every point change.
        for (int i : images) tipBitmapList.add(BitmapFactory.decodeResource(getResources(), i));
        drawDotFrameLayout1.setOnPointListSizeChangeListener(new DrawDotFrameLayout.OnPointListSizeChangeListener() {
            @Override
            public void onPointListSizeChange(int size) {
                // With 3 points, images[3] shows in the first view. With 8 or 9 points, images[8]
                // or images[9] shows in the second view. With 10 or more points both views are
                // hidden.
                if (size < 8) {
                    changeImgView1.setVisibility(View.VISIBLE);
                    changeImgView2.setVisibility(View.INVISIBLE);
                    changeImgView1.setImageBitmap(tipBitmapList.get(size));
                }
                if (size == 8) {
                    changeImgView1.setVisibility(View.INVISIBLE);
                    changeImgView2.setVisibility(View.VISIBLE);
                    changeImgView2.setImageBitmap(tipBitmapList.get(size));
                }
                if (size == 9) {
                    changeImgView1.setVisibility(View.INVISIBLE);
                    changeImgView2.setVisibility(View.VISIBLE);
                    changeImgView2.setImageBitmap(tipBitmapList.get(size));
                }
                if (size > 9) {
                    changeImgView1.setVisibility(View.INVISIBLE);
                    changeImgView2.setVisibility(View.INVISIBLE);
                }
            }

        });
    }

    @Override
    protected void setListener() {
        super.setListener();
        tv_top_save.setOnClickListener(this);
        llBack.setOnClickListener(this);
        tv_revoke.setOnClickListener(this);

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.id_help:
                // A help dialog that pages through five front-view introduction pictures.
                DrawDotTipDialg dlg = new DrawDotTipDialg(this, new int[]{
                        R.drawable.front_intr1,
                        R.drawable.front_intr2,
                        R.drawable.front_intr3,
                        R.drawable.front_intr4,
                        R.drawable.front_intr5,
                });
                dlg.show();
                break;
            case R.id.llBack:
                finish();
                break;
            case R.id.tv_revoke:
                // Removes the most recently placed point, which lets the user undo one step at a
                // time.
                drawDotFrameLayout1.removeLastView();
                break;
            case R.id.tv_top_save:
                // Exactly ten points are required, because the angle code below reads indices 0
                // through 9.
                if (drawDotFrameLayout1.pointList.size() != 10) {
                    ToastUtil.showShort(mContext, "为了准确评估,请按需求描完所有点");
                    return;
                }
                // The screenshot is taken before leaving, while the points are still drawn on
                // screen.
                ScreenUtils.shoot(this, Constants.IMGS, "front1.jpg");

                //点的集合(正面点只需要计算10个)  angle 1-5
                // 1.头部中线角 2.肩膀角 3.骨盆旋转角 4.膝盖角 5.脚踝角
                List<Double> angle_1_List = new ArrayList<>();
                PointView pointView_1 = drawDotFrameLayout1.pointList.get(0);
                PointView pointView_2 = drawDotFrameLayout1.pointList.get(1);


                //正面前2个点是头中线角
                double angle1 = getAngle(pointView_1, pointView_2);
                // The list order (indices 0–4) is the order DrawDotActivity2 receives the angles
                // in.
                angle_1_List.add(angle1);

                PointView pointView_1_2 = drawDotFrameLayout1.pointList.get(2);
                PointView pointView_2_2 = drawDotFrameLayout1.pointList.get(3);
                double angle2 = getAngle(pointView_1_2, pointView_2_2);
                angle_1_List.add(angle2);


                PointView pointView_1_3 = drawDotFrameLayout1.pointList.get(4);
                PointView pointView_2_3 = drawDotFrameLayout1.pointList.get(5);
                double angle3 = getAngle(pointView_1_3, pointView_2_3);
                angle_1_List.add(angle3);

                PointView pointView_1_5 = drawDotFrameLayout1.pointList.get(6);
                PointView pointView_2_5 = drawDotFrameLayout1.pointList.get(7);
                double angle5 = getAngle(pointView_1_5, pointView_2_5);
                angle_1_List.add(angle5);


                PointView pointView_1_6 = drawDotFrameLayout1.pointList.get(8);
                PointView pointView_2_6 = drawDotFrameLayout1.pointList.get(9);
                double angle6 = getAngle(pointView_1_6, pointView_2_6);
                angle_1_List.add(angle6);
                MyLog.LOGD("angleList dot1: " + angle_1_List.toString());
                //获取到角度值后 继续进行第二步描点操作
                Intent intent = new Intent(this, DrawDotActivity2.class);
                // The cast works because ArrayList implements Serializable.
                intent.putExtra("angleList", (Serializable) angle_1_List);
                startActivity(intent);
                // Closing here means going back from the second step does not return to this
                // screen.
                finish();
                break;
        }
    }

    /**
     * Uses the absolute vertical and horizontal gaps, so the result is 0–90 degrees whatever the
     * order of the points. For example, (100,200) and (140,230) give dy 30 and dx 40, so
     * atan2(30,40) ≈ 36.87°. A vertical pair gives 90, and two identical points give 0.
     */
    public static double getAngle(PointView pointView1, PointView pointView2) {
        double m1 = Math.abs(pointView1.getCenterPoint().y - pointView2.getCenterPoint().y);
        double m2 = Math.abs(pointView1.getCenterPoint().x - pointView2.getCenterPoint().x);
        double angle = Math.toDegrees(Math.atan2(m1, m2));
        return angle;
    }

}
