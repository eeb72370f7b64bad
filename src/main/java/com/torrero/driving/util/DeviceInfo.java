package com.torrero.driving.util;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.telephony.TelephonyManager;

/**
 * Device values sent with a login. Newer Android versions refuse the device id and the phone
 * number to ordinary apps; then an empty string is sent.
 */
public class DeviceInfo {

	public static int getSDKInt() {
		return Build.VERSION.SDK_INT;
	}

	public static int getClientVersionCode(Context context) {
		try {
			return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
		} catch (PackageManager.NameNotFoundException e) {
			return 0;
		}
	}

	public static String getPhoneModel() {
		return Build.MODEL;
	}

	@SuppressWarnings("deprecation")
	public static String getIMEI(Context context) {
		try {
			return orEmpty(telephony(context).getDeviceId());
		} catch (RuntimeException e) {
			return "";
		}
	}

	public static String getPhoneNumber(Context context) {
		try {
			return orEmpty(telephony(context).getLine1Number());
		} catch (RuntimeException e) {
			return "";
		}
	}

	private static TelephonyManager telephony(Context context) {
		return (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
	}

	private static String orEmpty(String value) {
		return value == null ? "" : value;
	}
}
