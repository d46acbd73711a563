package uk.ac.obdarix.kmi.chinesecharacters;

import android.app.Application;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.Tracker;

import java.util.HashMap;

public class ChineseCharacters extends Application {
	// ACCESSING THE TRACKER
	// The following line should be changed to include the correct property id.
	private static final String PROPERTY_ID = "UX-XXXXXXXX-X";

	// Logging TAG
	@SuppressWarnings("unused")
	private static final String TAG = "ChineseCharacters";

	public static int GENERAL_TRACKER=0;

	public enum TrackerName {
		APP_TRACKER, GLOBAL_TRACKER, ECOMMERCE_TRACKER, // Tracker used only for ecommerce events.
	}

	HashMap<TrackerName, Tracker> mTrackers = new HashMap<TrackerName, Tracker>();

	/**
	 * Creates each tracker on first request and reuses it afterwards. Synchronized so two threads
	 * cannot each create a tracker for the same name.
	 */
	public synchronized Tracker getTracker(TrackerName trackerId) {
		if (!mTrackers.containsKey(trackerId)) {

			GoogleAnalytics analytics = GoogleAnalytics.getInstance(this);
			// Only APP_TRACKER is configured from XML. The other names use PROPERTY_ID but still
			// get separate tracker instances.
			Tracker t = (trackerId == TrackerName.APP_TRACKER) ? analytics.newTracker(R.xml.app_tracker) : analytics
					.newTracker(PROPERTY_ID);
			mTrackers.put(trackerId, t);

		}
		return mTrackers.get(trackerId);
	}
}
