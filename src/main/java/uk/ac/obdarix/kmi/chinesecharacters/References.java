/*
 * Shows the references layout and, each time the activity starts or comes back to the foreground,
 * names the screen "References" on the application's app tracker and sends one screen-view hit; it
 * keeps and reads no other state.
 */
package uk.ac.obdarix.kmi.chinesecharacters;

import android.app.Activity;
import android.os.Bundle;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

/**
 * Lists the references the lessons draw on
 */
public class References extends Activity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.references);
	}

	// Google Analytics START SESSION
	@Override
	protected void onStart() {
		super.onStart();
		// Get tracker.
		Tracker t = ((ChineseCharacters) getApplication()).getTracker(ChineseCharacters.TrackerName.APP_TRACKER);
		t.setScreenName("References");
		// send a screenview
		t.send(new HitBuilders.AppViewBuilder().build());
	}

}
