/*
 * Loading spinner dialog that uses the loading layout. The two-argument constructor also centers
 * the window, starts the frame animation and shows the dialog at once. The one-argument
 * constructor only applies the default theme and the layout.
 */
package com.pelvora.hzs.tools.alertDialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.view.Gravity;
import android.widget.ImageView;

import com.pelvora.hzs.R;

/**
 * 加载框
 */
public class LoadingDialogNew extends Dialog {

    /**
     * No init() call here, so the caller must show this dialog and start its animation itself.
     */
    public LoadingDialogNew(Context context){
        super(context, R.style.LoadingProgressDialog);
        setContentView(R.layout.loading_layout);

    }
    public LoadingDialogNew(Context context, int theme){
        super(context, theme);
        setContentView(R.layout.loading_layout);
        init();
    }

    private void init() {
        //初始化布局
        getWindow().getAttributes().gravity = Gravity.CENTER;
        ImageView imageframe1 = (ImageView) findViewById(R.id.loading_img);
        AnimationDrawable animationDrawable = (AnimationDrawable) imageframe1.getBackground();
        animationDrawable.start();
        show();
    }

}
