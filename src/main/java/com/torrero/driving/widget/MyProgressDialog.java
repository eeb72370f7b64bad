/*
 * A progress dialog preset with the shared waiting message, shown while network requests run.
 */
package com.torrero.driving.widget;

import android.app.ProgressDialog;
import android.content.Context;

/**
 * 网络请求等待对话框
 */
public class MyProgressDialog extends ProgressDialog {

	public MyProgressDialog(Context context) {
		super(context);
		setMessage("请稍候...");
	}
}
