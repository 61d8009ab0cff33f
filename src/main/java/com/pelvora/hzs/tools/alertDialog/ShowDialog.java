package com.pelvora.hzs.tools.alertDialog;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.text.TextUtils;

public class ShowDialog {

	public ShowDialog() {
	}

	private static AlertDialog.Builder dialog = null;
	private static CustomDialog.Builder dialog1 = null;

	public static void createDialog(Context context, String title,
			String msg, String pText,
			DialogInterface.OnClickListener pListener,
			DialogInterface.OnClickListener nListener) {
		dialog = new AlertDialog.Builder(context);
		
		if (!TextUtils.isEmpty(title))
			dialog.setTitle(title);

		if (!TextUtils.isEmpty(msg))
			dialog.setMessage(msg);

		if (!TextUtils.isEmpty(pText) && pListener != null)
			dialog.setPositiveButton(pText, pListener);
		else if (TextUtils.isEmpty(pText) && pListener != null)
			dialog.setPositiveButton("确定", pListener);

		if (nListener != null)
			dialog.setNegativeButton("取消", nListener);

		dialog.show();
	}
	
	public static void createCustomDialog(Context context, String title,
			String msg, String pText,
			DialogInterface.OnClickListener pListener,
			DialogInterface.OnClickListener nListener) {
			dialog1 = new CustomDialog.Builder(context);
		
		if (!TextUtils.isEmpty(title))
			dialog1.setTitle(title);

		if (!TextUtils.isEmpty(msg))
			dialog1.setMessage(msg);

		if (!TextUtils.isEmpty(pText) && pListener != null)
			dialog1.setPositiveButton(pText, pListener);
		else if (TextUtils.isEmpty(pText) && pListener != null)
			dialog1.setPositiveButton("确定", pListener);

		if (nListener != null)
			dialog1.setNegativeButton("取消", nListener);

		dialog1.show();
	}
	
	public static void Confirm(Context ctx, CharSequence title, CharSequence message, CharSequence okText, DialogInterface.OnClickListener oklistener, CharSequence cancelText, DialogInterface.OnClickListener cancellistener) {
		AlertDialog.Builder builder = createDialog(ctx, title, message);
		builder.setPositiveButton(okText, oklistener);
		builder.setNegativeButton(cancelText, cancellistener);

		AlertDialog alertDialog = builder.create();
		alertDialog.show();
	}

	private static AlertDialog.Builder createDialog(Context ctx, CharSequence title, CharSequence message) {
		AlertDialog.Builder builder = new AlertDialog.Builder(ctx);
		builder.setMessage(message);

		if (title != null)
			builder.setTitle(title);

		return builder;
	}
}
