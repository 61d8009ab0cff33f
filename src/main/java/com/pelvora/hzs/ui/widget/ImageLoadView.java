/*
 * An ImageView that stretches its picture to fill its bounds and loads pictures by URL through the
 * shared image loader singleton.
 */
package com.pelvora.hzs.ui.widget;

import android.content.Context;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.ImageLoader;

/**
 * 加载网络图片的ImageView
 */
public class ImageLoadView extends ImageView {

	public ImageLoadView(Context context) {
		super(context);
		setScaleType(ScaleType.FIT_XY);
	}

	public void setImageUrl(String url) {
		ImageLoader.getInstance().displayImage(url, this);
	}
}
