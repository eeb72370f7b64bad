/*
 * A process-wide singleton registry of live activities: activities add and remove themselves, and
 * exit() finishes every registered one. All three methods lock the same instance, so calls from
 * different threads do not interleave.
 */
package com.torrero.driving.util;

import android.app.Activity;

import java.util.ArrayList;
import java.util.List;

/**
 * Keeps every live activity, so that exit() can finish them all.
 */
public class ExitAppUtils {

	private static final ExitAppUtils instance = new ExitAppUtils();

	private final List<Activity> mActivityList = new ArrayList<Activity>();

	private ExitAppUtils() {
	}

	public static ExitAppUtils getInstance() {
		return instance;
	}

	public synchronized void addActivity(Activity activity) {
		mActivityList.add(activity);
	}

	public synchronized void delActivity(Activity activity) {
		mActivityList.remove(activity);
	}

	/**
	 * 结束所有Activity
	 */
	public synchronized void exit() {
		// Loops over a copy, so a change to the list during the loop cannot raise
		// ConcurrentModificationException.
		for (Activity activity : new ArrayList<Activity>(mActivityList)) {
			activity.finish();
		}
		mActivityList.clear();
	}
}
