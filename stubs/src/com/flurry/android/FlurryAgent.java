/*
 * Stand-in for the Flurry analytics service, which cannot be had here. It sends nothing: it only
 * notes in the log when a session opens and closes, so that the app's activities run as they
 * would with it.
 */
package com.flurry.android;

import android.content.Context;
import android.util.Log;

public final class FlurryAgent {

	private static final String TAG = "FlurryAgent";

	private FlurryAgent() {
	}

	public static void enableAppCircle() {
	}

	public static void onStartSession(Context context, String apiKey) {
		// apiKey is ignored; Flurry itself files the session under that key.
		Log.d(TAG, "session opened by " + context.getClass().getName());
	}

	public static void onEndSession(Context context) {
		Log.d(TAG, "session closed by " + context.getClass().getName());
	}
}
