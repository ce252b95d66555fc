/*
 * Process-wide singleton holding the application context, so it never keeps an activity alive.
 * setCount remembers the last value it accepted and broadcasts only when the value changes. Both
 * entry points are synchronized on the class or the instance, so concurrent callers cannot send
 * duplicates.
 */
package com.eltero.eltero.util;

import android.content.Context;
import android.content.Intent;

/**
 * The number shown on the launcher icon. Launchers that show badges listen for the
 * BADGE_COUNT_UPDATE broadcast with the package and launcher activity; others ignore it.
 */
public final class BadgeCounter {
	private static BadgeCounter instance;
	private final Context context;
	/**
	 * -1 means nothing has been sent yet. The first setCount(-1) therefore matches and is dropped,
	 * while any first count of zero or more is sent.
	 */
	private int count = -1;

	private BadgeCounter(Context context) {
		this.context = context;
	}

	public static synchronized BadgeCounter getInstance(Context context) {
		if (instance == null) {
			// Only the first caller's context is used, and it is reduced to the application
			// context.
			instance = new BadgeCounter(context.getApplicationContext());
		}
		return instance;
	}

	/**
	 * Sends the count only when it changed since the last call.
	 */
	public synchronized void setCount(int count) {
		if (count == this.count) {
			return;
		}
		// The count is stored before the broadcast, so if sending throws, a repeat call with the
		// same value is skipped, not retried.
		this.count = count;
		try {
			Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
			Intent intent = new Intent("android.intent.action.BADGE_COUNT_UPDATE");
			intent.putExtra("badge_count", count);
			intent.putExtra("badge_count_package_name", context.getPackageName());
			// With no launch intent or component, the broadcast still goes out carrying only the
			// count and the package name.
			if (launch != null && launch.getComponent() != null) {
				intent.putExtra("badge_count_class_name", launch.getComponent().getClassName());
			}
			context.sendBroadcast(intent);
		} catch (Exception e) {
			String message = "setCount Exception: " + e.getMessage();
			DebugLog.logError();
		}
	}
}
