/*
 * Full-screen translucent dialog that pages through the drawable resources it is given, one image
 * per page, using a ViewPager whose adapter hands out ImageViews built once in the constructor.
 */
package com.pelvora.hzs.activity;

import android.app.Dialog;
import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.pelvora.hzs.R;

public class DrawDotTipDialg extends Dialog {
	
	ViewPager viewPager ;
	
	public DrawDotTipDialg(Context ctx,final int[] res) {
		super(ctx,android.R.style.Theme_Translucent_NoTitleBar);
		setContentView(R.layout.draw_intro_dialog);
		viewPager = (ViewPager) findViewById(R.id.viewPager);
		
		// One ImageView per resource, created up front and reused whenever a page is instantiated
		// again.
		final ImageView[] ivs = new ImageView[res.length];
		for(int i = 0;i < res.length; i++) {
			ivs[i] = new ImageView(ctx);
			ivs[i].setScaleType(ImageView.ScaleType.FIT_CENTER);
			ivs[i].setImageResource(res[i]);
		}
		
		viewPager.setAdapter(new PagerAdapter() {
			
			@Override
			public int getCount() {
				return ivs.length;
			}

			@Override
			public Object instantiateItem(ViewGroup container, int position) {
				ImageView iv = ivs[position];
				container.addView(iv);
				return iv;
			}

			@Override
			public boolean isViewFromObject(View view, Object object) {
				return view == object;
			}
			
			@Override
			public void destroyItem(ViewGroup container, int position,
					Object object) {
				// Removal is required because instantiateItem re-adds the same ImageView, and a
				// view that still has a parent cannot be added again.
				container.removeView((View) object);
			}
		});
	}
}
