// Stand-in for the Chartboost ad SDK, which is not served as a jar. Nothing is fetched or shown; the
// calls are logged, so a run can see the session and the "more apps" page being asked for.
package com.chartboost.sdk;

import android.app.Activity;
import android.util.Log;

public class Chartboost {

	private static final String TAG = "Chartboost";
	private static Chartboost sharedChartboost;

	public static synchronized Chartboost sharedChartboost() {
		if (sharedChartboost == null) sharedChartboost = new Chartboost();
		return sharedChartboost;
	}

	public void onCreate(Activity activity, String appId, String appSignature, Object delegate) {
		Log.d(TAG, "onCreate: app " + appId);
	}

	public void onStart(Activity activity) {
	}

	public void startSession() {
		Log.d(TAG, "startSession");
	}

	public void onStop(Activity activity) {
	}

	public void onDestroy(Activity activity) {
	}

	public void showMoreApps() {
		Log.d(TAG, "showMoreApps: stand-in, no page is shown");
	}
}
