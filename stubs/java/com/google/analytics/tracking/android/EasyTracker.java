/*
 * Stand-in for Google Analytics' EasyTracker (Google Analytics SDK v2 for Android), which the
 * app's base activities call on start and stop. The real service reports screen views; this
 * stand-in keeps the calls and sends nothing.
 */
package com.google.analytics.tracking.android;

import android.app.Activity;

public class EasyTracker {

	private static final EasyTracker INSTANCE = new EasyTracker();

	private EasyTracker() {
	}

	public static EasyTracker getInstance() {
		return INSTANCE;
	}

	/** Sends nothing. */
	public void activityStart(Activity activity) {
	}

	/** Sends nothing. */
	public void activityStop(Activity activity) {
	}

}
