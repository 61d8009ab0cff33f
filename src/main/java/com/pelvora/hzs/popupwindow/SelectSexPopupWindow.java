/*
 * A bottom popup with two gender buttons. The constructor inflates the layout, sends both buttons
 * to the caller's click listener, sizes the window to full width and content height, and makes it
 * focusable with an animation and a background. Releasing a touch above the inner panel closes it.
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
import android.widget.PopupWindow;

import com.pelvora.hzs.R;

public class SelectSexPopupWindow extends PopupWindow {

	private View sexView;
	private Button btn_male, btn_female;

	public SelectSexPopupWindow(Activity context, OnClickListener sexItemsOnClick) {
		super(context);

		LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// 引入窗口配置文件
		sexView = inflater.inflate(R.layout.sex_dialog, null);
		// 找到布局控件
		btn_male = (Button) sexView.findViewById(R.id.btn_male);
		btn_female = (Button) sexView.findViewById(R.id.btn_female);
		// 设置按钮监听
		btn_male.setOnClickListener(sexItemsOnClick);
		btn_female.setOnClickListener(sexItemsOnClick);
		// 设置窗口布局
		this.setContentView(sexView);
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
		sexView.setOnTouchListener(new OnTouchListener() {
			@Override public boolean onTouch(View v, MotionEvent event) {
				// 获取弹出面板的顶部位置
				int height = sexView.findViewById(R.id.pop_layout).getTop();
				// 获取y坐标
				int y = (int) event.getY();
				// Only the finger-up event is checked. Both y and the panel's top are measured
				// from the root view's top, so any release above the panel dismisses the popup.
				if(event.getAction() == MotionEvent.ACTION_UP){
					if(y<height){
						dismiss();
					}
				}
				// Consumes every touch that reaches the root view's listener.
				return true;
			}
		});
	}
}
