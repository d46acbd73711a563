/*
 * Shows the credits layout and, when the app's own package info can be read, fills the version
 * line with a prefix string followed by the installed version name. On start it reports a
 * "Credits" screen view through the shared app tracker.
 */
package uk.ac.obdarix.kmi.chinesecharacters;

import android.app.Activity;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.widget.TextView;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

public class Credits extends Activity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.credits);

		// Any failure here leaves the version view as the layout defines it.
		try {
			PackageManager manager = this.getPackageManager();
			PackageInfo info = manager.getPackageInfo(
					this.getPackageName(), 0);
			final TextView tv = (TextView) findViewById(R.id.version_text);
			String version = getString(R.string.credits_version);
			tv.setText(version + info.versionName + " ");
		} catch (Exception ex) {
		}
	}

	// Google Analytics START SESSION
	@Override
	protected void onStart() {
		super.onStart();
		// Get tracker.
		Tracker t = ((ChineseCharacters) getApplication()).getTracker(ChineseCharacters.TrackerName.APP_TRACKER);
		t.setScreenName("Credits");
		// send a screenview
		t.send(new HitBuilders.AppViewBuilder().build());
	}

}
