/*
 * Left-side chat row for a text message: it inflates its layout into itself, keeps the time,
 * avatar and text views, and setData fills them for one message.
 */
package com.pelvora.hzs.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.pelvora.hzs.R;

/**
 *文本类型  左视图
 */
public class LeftTextMsgView extends LinearLayout {
	
	private Context mContext;
	private TextView mChatContentView;
	private TextView mSendTimeView;
	private CircleImageView mUserHeadView;
	
	public LeftTextMsgView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mContext = context;
		init();
		
	}

	public LeftTextMsgView(Context context) {
	
		super(context);
		mContext = context;
		init();
	}
	
	private void init(){
		  // Passing this as the root attaches the inflated children to this view, so the
		  // findViewById calls below find them.
		  View.inflate(mContext, R.layout.view_left_item_msg, this);
		  mSendTimeView = (TextView)findViewById(R.id.tv_sendtime);
		  mUserHeadView = (CircleImageView)findViewById(R.id.iv_userhead);
		  mChatContentView = (TextView)findViewById(R.id.tv_chatcontent);
		  // Default avatar, kept when setData receives a null bitmap.
		  mUserHeadView.setImageResource(R.drawable.usercentericon);
	}
	
	
	/**
	 * 填充对话视图
	 * @param sendTime
	 * @param msg
	 * @param faceIcon
	 */
	public void setData(String sendTime,String msg,Bitmap faceIcon){
		
		mSendTimeView.setText(sendTime);
		try {
    		mChatContentView.setText(msg);
		} catch (Exception e) {
			
			e.printStackTrace();
			mChatContentView.setText(msg);
		}
		if(faceIcon!=null)
		mUserHeadView.setImageBitmap(faceIcon);
	
	}

	

}
