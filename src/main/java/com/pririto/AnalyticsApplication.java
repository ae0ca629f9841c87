package com.pririto;

import android.app.Application;
import android.util.Log;

/**
 * Stand-in for the app's analytics service, which can't be had here: each event is written to the
 * Android log instead of being sent anywhere.
 */
public class AnalyticsApplication extends Application {

	public void sendAnalyticsEvent(String category, String action, String label) {
		Log.i("Analytics", category + " / " + action + " / " + label);
	}
}
