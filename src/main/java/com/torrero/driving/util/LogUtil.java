/*
 * Debug logging gated by a static flag; with debug false, as set here, both methods discard their
 * messages.
 */
package com.torrero.driving.util;

import android.util.Log;

public class LogUtil {

	private static String TAG = "driving";
	private static boolean debug = false;
	public static void ShowLog(String msg) {
		if(debug)
			Log.d(TAG, msg);
	}
	
	public static void ShowLog(String tag, String msg) {
		if(debug)
			Log.d(tag, msg);
	}
}
