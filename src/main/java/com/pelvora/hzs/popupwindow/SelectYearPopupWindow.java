/*
 * Shows a full-width popup where the user picks a whole number from 1915 to 2055 with a
 * NumberPicker, then taps a button that runs the caller's click listener. A value-change listener
 * stores each new pick as text in year, and the caller reads it through getYear. Releasing a touch
 * above the panel dismisses the window.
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

public class SelectYearPopupWindow extends PopupWindow {

	private View yearView;
	private NumberPicker np_year;
	private Button btn_ok;

	public SelectYearPopupWindow(Activity context, OnClickListener yearItemsOnClick) {
		super(context);

		LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// 引入窗口配置文件
		yearView = inflater.inflate(R.layout.year_dialog, null);
		// 找到布局控件
		np_year = (NumberPicker) yearView.findViewById(R.id.np_year);
		btn_ok = (Button) yearView.findViewById(R.id.btn_ok);
		// 设置np属性
		np_year.setDescendantFocusability(NumberPicker.FOCUS_BLOCK_DESCENDANTS);
		// Both limits are inclusive, so the picker offers 141 values.
		np_year.setMinValue(1915);
		np_year.setMaxValue(2055);
		// 初始显示与getYear的默认值一致
		np_year.setValue(1988);
		// 设置按钮监听
		btn_ok.setOnClickListener(yearItemsOnClick);
		// 设置窗口布局
		this.setContentView(yearView);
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
		yearView.setOnTouchListener(new OnTouchListener() {
			// Acts only when the finger lifts: a release whose y lies above the top of pop_layout
			// in yearView's coordinates dismisses the window. Returning true consumes every touch
			// on the root view.
			@Override public boolean onTouch(View v, MotionEvent event) {
				// 获取弹出面板的顶部位置
				int height = yearView.findViewById(R.id.pop_layout).getTop();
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
		np_year.setOnValueChangedListener(new OnValueChangeListener() {  
            @Override  
            public void onValueChange(NumberPicker picker, int oldVal, int newVal) {  
            	// Stores the picked value as text; for example, scrolling to 2001 stores "2001".
            	year =newVal+"";
            	LogUtils.e("当前选中的年份"+newVal);
            }  
        }); 
	}
	String year = "";
	public String getYear() {
		// An empty year means the picker was never moved, because setValue(1988) does not fire the
		// listener, so "1988" is returned to match what is shown.
		if("".equals(year)){year="1988";}
		return year;
	}
}
