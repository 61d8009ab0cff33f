/*
 * Shows a tip rendered from HTML and two clickable text buttons, later and now, whose click
 * handling the caller supplies through the two setters.
 */
package com.pelvora.hzs.tools.alertDialog;

import android.content.Context;
import android.text.Html;
import android.view.View;
import android.widget.TextView;

import com.pelvora.hzs.R;
import com.pelvora.hzs.base.MotieBaseDialog;

/**
 * 版本提醒更新对话框
 */
public class VersionUpdateDialog extends MotieBaseDialog {
	
	private TextView update_tip_content,updateLater,updateNow;
	
	
	public VersionUpdateDialog(Context context) {
		super(context, R.layout.update_version_dialog);
	}
	
	@Override
	protected void initView() {
		// The setters below use these fields, so they work only after initView has run.
		update_tip_content = (TextView) findViewById(R.id.update_tip_content);
		updateLater = (TextView) findViewById(R.id.update_btnUpdateLater);
		updateNow = (TextView) findViewById(R.id.update_btnUpdateNow);
	}
	
	@Override
	protected void initData() {
		
	}
	
	public void setTipContent(String tipStr){
		
		// Html.fromHtml renders the tags in tipStr, so markup such as <br> becomes a line break
		// instead of appearing as text.
		update_tip_content.setText(Html.fromHtml(tipStr));
	}
	
	@Override
	protected void setListener() {
		
	}
	
	public void setUpdateLaterListener(View.OnClickListener l){
		updateLater.setOnClickListener(l);
	}
	
	public void setUpdateNowListener(View.OnClickListener l){
		updateNow.setOnClickListener(l);
	}
}
