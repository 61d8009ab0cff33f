/*
 * Shows a modal dialog from a fixed layout with an optional title, an optional message and up to
 * two buttons, put together through the nested Builder. The Builder only stores strings and
 * listeners. create() builds a dialog with the one-argument constructor, which inflates the layout
 * and stores its views in static fields, then fills or hides each view from what was stored.
 * Because those view fields are static, create() writes into the views of whichever dialog was
 * constructed most recently, so construction and filling must follow each other as they do in
 * create().
 */
package com.pelvora.hzs.tools.alertDialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.pelvora.hzs.R;

public class CustomDialog extends Dialog {
	
	private static final int CUSTOM_DIALOG_VIEW = R.layout.custom_dialog_view;
	/**
	 * The field is static, so every instance shares it, and each one-argument construction
	 * overwrites it with the views it has just inflated.
	 */
	private static TextView cTitle = null;
	private static TextView cMsg = null;
	private static Button cPositive = null;
	private static Button cNegative = null;
	private static ImageView cIcon = null;
	
	/**
	 * Only this constructor inflates the layout and looks up the views; the other two constructors
	 * leave the static view fields untouched.
	 */
	public CustomDialog(Context context) {
		this(context, R.style.CustomDialog);
		setContentView(CUSTOM_DIALOG_VIEW);
		
		cTitle = (TextView) findViewById(R.id.tv_dialog_title);
		cMsg = (TextView) findViewById(R.id.tv_dialog_msg);
		cPositive = (Button) findViewById(R.id.btn_dialog_p);
		cNegative = (Button) findViewById(R.id.btn_dialog_n);
	}

	public CustomDialog(Context context, boolean cancelable, OnCancelListener cancelListener) {
		super(context, cancelable, cancelListener);
	}

	public CustomDialog(Context context, int theme) {
		super(context, theme);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}
	
	public static class Builder {
		
		private Context context;
		private String title;
		private String message;
		private String positiveButtonText;
		private String negativeButtonText;
		OnClickListener positiveButtonClickListener;
		OnClickListener negativeButtonClickListener;
		
		public Builder(Context context) {
			this.context = context;
		}
		
		public Builder setTitle(int titleId) {
			// getText returns a CharSequence, which is cast to String here so it can be stored in
			// the same field as the String overload uses.
			title = (String) context.getText(titleId);
			return this;
		}

		public Builder setTitle(String title) {
			this.title = title;
			return this;
		}
		
		public Builder setCustomTitle(View customTitleView) {
			return this;
		}
		
		public Builder setMessage(int messageId) {
			message = (String) context.getText(messageId);
			return this;
		}
		
		public Builder setMessage(String message) {
			this.message = message;
			return this;
		}

		public Builder setIcon(int iconId) {
			return this;
		}
		
		public Builder setIcon(Drawable icon) {
			return this;
		}
		
		public Builder setPositiveButton(int textId, OnClickListener listener) {
			positiveButtonText = (String) context.getText(textId);
			positiveButtonClickListener = listener;
			return this;
		}

		public Builder setPositiveButton(String text, OnClickListener listener) {
			positiveButtonText = text;
			positiveButtonClickListener = listener;
			return this;
		}
		
		public Builder setNegativeButton(int textId, OnClickListener listener) {
			negativeButtonText = (String) context.getText(textId);
			negativeButtonClickListener = listener;
			return this;
		}

		public Builder setNegativeButton(String text, OnClickListener listener) {
			negativeButtonText = text;
			negativeButtonClickListener = listener;
			return this;
		}
		
		public CustomDialog create() {
			final CustomDialog dialog = new CustomDialog(context);
			// The back key cannot close this dialog, so one of its buttons or the caller has to
			// dismiss it.
			dialog.setCancelable(false);
			
			// An empty or null title hides the title view, so a dialog built with only a message
			// shows no blank header.
			if(!TextUtils.isEmpty(title)) {
				cTitle.setVisibility(View.VISIBLE);
				cTitle.setText(title);
			} else
				cTitle.setVisibility(View.GONE);
				
			if(!TextUtils.isEmpty(message)) {
				cMsg.setVisibility(View.VISIBLE);
				cMsg.setText(message);
			} else
				cMsg.setVisibility(View.GONE);
			
			// Visibility depends on the listener, not the text. A listener with null text still
			// shows the button, and text with no listener leaves it hidden.
			if(positiveButtonClickListener == null)
				cPositive.setVisibility(View.GONE);
			else {
				cPositive.setVisibility(View.VISIBLE);
				
				cPositive.setText(positiveButtonText);
				cPositive.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// The dialog is not dismissed after the positive listener runs, so that
						// listener decides whether the dialog closes.
						positiveButtonClickListener.onClick(dialog, DialogInterface.BUTTON_POSITIVE);
					}
				});
			}
			
			if(negativeButtonClickListener == null)
				cNegative.setVisibility(View.GONE);
			else {
				cNegative.setVisibility(View.VISIBLE);
				
				cNegative.setText(negativeButtonText);
				cNegative.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						negativeButtonClickListener.onClick(dialog, DialogInterface.BUTTON_NEGATIVE);
						// The negative button closes the dialog each time, after its listener
						// returns.
						dialog.dismiss();
					}
				});
			}
			
			return dialog;
		}
		
		public CustomDialog show() {
			CustomDialog dialog = create();
			dialog.show();
			return dialog;
		}
	}
}
