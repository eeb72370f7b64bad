package com.umeng.update;

import android.content.Context;

/** Stand-in for Umeng's UmengUpdateAgent (stubs/, not the real SDK): there is no update service here, so it does nothing. */
public class UmengUpdateAgent {

	public static void update(Context context) {
	}
}
