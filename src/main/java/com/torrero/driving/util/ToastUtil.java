/*
 * Shows long toasts through one Toast created from AppContext on first use; later calls of either
 * overload change its text and re-show it, so messages replace each other instead of queuing.
 */
package com.torrero.driving.util;

import android.widget.Toast;

public class ToastUtil {
	
	private static Toast mToast;
	
	 
	public static void show(String message){
		if (mToast == null) {
			mToast = Toast.makeText(AppContext.getContext(), message, Toast.LENGTH_LONG);
		} else {
			mToast.setText(message);
			mToast.setDuration(Toast.LENGTH_LONG);
		}
		mToast.show();
	}

	public static void show(int resId){
		if (mToast == null) {
			mToast = Toast.makeText(AppContext.getContext(), resId, Toast.LENGTH_LONG);
		} else {
			mToast.setText(resId);
			mToast.setDuration(Toast.LENGTH_LONG);
		}
		mToast.show();
	}
}
