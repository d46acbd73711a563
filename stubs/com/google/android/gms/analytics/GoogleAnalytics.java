// Stand-in for Google Analytics, which can't be had here: hands out trackers that log their hits.
package com.google.android.gms.analytics;

import android.content.Context;

public class GoogleAnalytics {

	private static GoogleAnalytics instance;

	public static synchronized GoogleAnalytics getInstance(Context context) {
		if (instance == null) {
			instance = new GoogleAnalytics();
		}
		return instance;
	}

	/** A tracker configured by an XML resource; the stand-in names it after that resource. */
	public Tracker newTracker(int configResId) {
		// Unlike the library, this never reads the XML resource's settings.
		return new Tracker("xml:" + configResId);
	}

	public Tracker newTracker(String trackingId) {
		return new Tracker(trackingId);
	}
}
