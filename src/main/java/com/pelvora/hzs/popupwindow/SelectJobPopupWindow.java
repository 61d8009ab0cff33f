/*
 * Shows a full-width popup where the user picks one entry from a caller-supplied string array with
 * a NumberPicker, then taps a button that runs the caller's click listener. The picker's values 0
 * to length-1 are indices into the array, and a value-change listener stores the chosen index as
 * text in pos. The caller reads that index through getPos. Releasing a touch above the panel
 * dismisses the window.
 */
package com.pelvora.hzs.popupwindow;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup.LayoutParams;
import android.widget.Button;
import android.widget.NumberPicker;
import android.widget.NumberPicker.OnValueChangeListener;
import android.widget.PopupWindow;

import com.lidroid.xutils.util.LogUtils;
import com.pelvora.hzs.R;

public class SelectJobPopupWindow extends PopupWindow {

	private View jobView;
	private NumberPicker np_job;
	private Button btn_ok;
	String[] jobArray = new String[] {};

	public SelectJobPopupWindow(Activity context, String[] jobs, OnClickListener jobItemsOnClick) {
		super(context);
		jobArray = jobs;
		LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// 引入窗口配置文件
		jobView = inflater.inflate(R.layout.job_dialog, null);
		// 找到布局控件
		np_job = (NumberPicker) jobView.findViewById(R.id.np_job);
		btn_ok = (Button) jobView.findViewById(R.id.btn_ok);
		// 设置np属性
		np_job.setDescendantFocusability(NumberPicker.FOCUS_BLOCK_DESCENDANTS);
		// Displayed values replace the numeric labels, so each picker value is an index into
		// jobArray.
		np_job.setDisplayedValues(jobArray);
		// 将值赋给最小值和最大值的显示，以防第一次弹出为空
		// 因为使用的是string类型的数组
		// 所以最小值设置0，最大值是长度-1
		np_job.setMinValue(0);// 0
		np_job.setMaxValue(jobArray.length - 1);// jobArray.length-1
		// The picker starts at index 0, which is also what getPos reports until the user moves the
		// picker, because setValue does not fire the value-change listener.
		np_job.setValue(0);
		// 设置按钮监听
		btn_ok.setOnClickListener(jobItemsOnClick);
		// 设置窗口布局
		this.setContentView(jobView);
		// 设置窗口宽高
		this.setWidth(LayoutParams.FILL_PARENT);
		this.setHeight(LayoutParams.WRAP_CONTENT);
		// 设置窗口可获取焦点
		this.setFocusable(true);
		// 设置窗口动画效果
		this.setAnimationStyle(R.style.AnimBottom);
		// 实例化一个背景
		ColorDrawable dw = new ColorDrawable(0xb0000000);
		// 设置窗口背景
		this.setBackgroundDrawable(dw);
		// 选择面板之外的部分点触事件处理
		jobView.setOnTouchListener(new OnTouchListener() {
			// Acts only when the finger lifts: a release whose y lies above the top of pop_layout
			// in jobView's coordinates dismisses the window. Returning true consumes every touch
			// on the root view.
			@Override public boolean onTouch(View v, MotionEvent event) {
				// 获取弹出面板的顶部位置
				int height = jobView.findViewById(R.id.pop_layout).getTop();
				// 获取y坐标
				int y = (int) event.getY();
				if(event.getAction() == MotionEvent.ACTION_UP){
					if(y<height){
						dismiss();
					}
				}
				return true;
			}
		});
		np_job.setOnValueChangedListener(new OnValueChangeListener() {  
            @Override  
            public void onValueChange(NumberPicker picker, int oldVal, int newVal) {  
            	LogUtils.e("popup里的选择下标"+newVal+"***********************");
            	// Stores the index as a decimal string; for example, picking the third entry
            	// stores "2".
            	pos =newVal+"";
            }  
        }); 
	}
	String pos = "";
	public String getPos() {
		// An empty pos means the picker was never moved, so "0" is returned to match the initial
		// value.
		if("".equals(pos)){pos="0";}
		return pos;
	}
}
