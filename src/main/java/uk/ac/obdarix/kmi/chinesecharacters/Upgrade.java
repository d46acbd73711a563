/*
 * Shows the upgrade screen and, when the upgrade button is pressed, calls PlayStore.purchase for
 * the product named by UPGRADE_PRODUCT. A true result records the upgraded flag and closes the
 * screen; a false one keeps the screen open with a not-purchased message.
 */
package uk.ac.obdarix.kmi.chinesecharacters;

import android.app.Activity;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.android.vending.billing.PlayStore;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

/**
 * Sells the upgrade that unlocks lesson 6 and on. A bought upgrade is stored as the upgraded flag
 * in the preferences file that LessonList and LessonArrayAdapter read.
 */
public class Upgrade extends Activity implements View.OnClickListener {

	// The store's name of the upgrade
	private static final String UPGRADE_PRODUCT = "upgrade";

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.upgrade);
		findViewById(R.id.b_upgrade).setOnClickListener(this);
	}

	// Google Analytics START SESSION
	@Override
	protected void onStart() {
		super.onStart();
		// Get tracker.
		Tracker t = ((ChineseCharacters) getApplication()).getTracker(ChineseCharacters.TrackerName.APP_TRACKER);
		t.setScreenName("Upgrade");
		// send a screenview
		t.send(new HitBuilders.AppViewBuilder().build());
	}

	@Override
	public void onClick(View v) {
		if (PlayStore.purchase(this, UPGRADE_PRODUCT)) {
			// The flag goes into the file named by R.string.preferences, not the default store
			// that Settings reads. commit writes synchronously before finish, so the flag is
			// stored once this screen closes.
			SharedPreferences.Editor editor = getSharedPreferences(getString(R.string.preferences), MODE_PRIVATE).edit();
			editor.putBoolean(getString(R.string.upgraded), true);
			editor.commit();
			finish();
		} else {
			((TextView) findViewById(R.id.upgrade_text)).setText(R.string.upgrade_not_purchased);
		}
	}

}
