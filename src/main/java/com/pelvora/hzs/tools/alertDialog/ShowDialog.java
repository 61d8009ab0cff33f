/*
 * Static helpers that build a dialog and show it straight away, either a platform AlertDialog or a
 * CustomDialog, from a title, a message and listeners, plus a two-button confirm dialog. Each call
 * creates a new builder and stores it in a static field that the next call replaces.
 */
package com.pelvora.hzs.tools.alertDialog;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.text.TextUtils;

public class ShowDialog {

	public ShowDialog() {
	}

	private static AlertDialog.Builder alertBuilder = null;
	private static CustomDialog.Builder customBuilder = null;

	public static void createDialog(Context context, String title,
			String msg, String pText,
			DialogInterface.OnClickListener pListener,
			DialogInterface.OnClickListener nListener) {
		alertBuilder = new AlertDialog.Builder(context);
		
		if (!TextUtils.isEmpty(title))
			alertBuilder.setTitle(title);

		if (!TextUtils.isEmpty(msg))
			alertBuilder.setMessage(msg);

		// A positive button appears only when a listener is given, and empty text falls back to
		// the built-in label. For example, pText "" with a listener gives a button with the
		// default label.
		if (!TextUtils.isEmpty(pText) && pListener != null)
			alertBuilder.setPositiveButton(pText, pListener);
		else if (TextUtils.isEmpty(pText) && pListener != null)
			alertBuilder.setPositiveButton("确定", pListener);

		// The negative button always uses the fixed label and appears only when nListener is set.
		if (nListener != null)
			alertBuilder.setNegativeButton("取消", nListener);

		alertBuilder.show();
	}
	
	public static void createCustomDialog(Context context, String title,
			String msg, String pText,
			DialogInterface.OnClickListener pListener,
			DialogInterface.OnClickListener nListener) {
			customBuilder = new CustomDialog.Builder(context);
		
		if (!TextUtils.isEmpty(title))
			customBuilder.setTitle(title);

		if (!TextUtils.isEmpty(msg))
			customBuilder.setMessage(msg);

		if (!TextUtils.isEmpty(pText) && pListener != null)
			customBuilder.setPositiveButton(pText, pListener);
		else if (TextUtils.isEmpty(pText) && pListener != null)
			customBuilder.setPositiveButton("确定", pListener);

		if (nListener != null)
			customBuilder.setNegativeButton("取消", nListener);

		// CustomDialog.Builder turns off back-key cancelling, so this dialog closes only through
		// its buttons or its own code.
		customBuilder.show();
	}
	
	public static void Confirm(Context ctx, CharSequence title, CharSequence message, CharSequence okText, DialogInterface.OnClickListener oklistener, CharSequence cancelText, DialogInterface.OnClickListener cancellistener) {
		AlertDialog.Builder builder = createDialog(ctx, title, message);
		builder.setPositiveButton(okText, oklistener);
		builder.setNegativeButton(cancelText, cancellistener);

		AlertDialog alertDialog = builder.create();
		alertDialog.show();
	}

	/**
	 * The message is set even when it is null. Only the title is skipped when it is null.
	 */
	private static AlertDialog.Builder createDialog(Context ctx, CharSequence title, CharSequence message) {
		AlertDialog.Builder builder = new AlertDialog.Builder(ctx);
		builder.setMessage(message);

		if (title != null)
			builder.setTitle(title);

		return builder;
	}
}
