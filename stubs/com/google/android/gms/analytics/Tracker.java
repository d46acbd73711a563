// Stand-in for Google Analytics' Tracker: logs each hit with android.util.Log instead of sending it.
package com.google.android.gms.analytics;

import android.util.Log;

import java.util.Map;
import java.util.TreeMap;

public class Tracker {

	public static final String TAG = "Analytics";

	private final String trackingId;
	private String screenName;

	Tracker(String trackingId) {
		this.trackingId = trackingId;
	}

	public void setScreenName(String screenName) {
		this.screenName = screenName;
	}

	public void send(Map<String, String> hit) {
		Log.i(TAG, trackingId + " screen=" + screenName + " " + new TreeMap<String, String>(hit));
	}
}
