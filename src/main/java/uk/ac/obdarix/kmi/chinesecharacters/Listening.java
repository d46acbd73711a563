package uk.ac.obdarix.kmi.chinesecharacters;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

/**
 * This screen allows participants to choose the test language (EN or CH). The timer and difficulty are taken from the Settings screen
 * Users are then presented with an informational screen detailing the difficulty and how long the test will last.
 * They can then pick the start button at which point the ListeningTest screen appears
 * 
 */

public class Listening extends Activity implements View.OnClickListener {

	/**
	 * Stays 60 for easy or any unrecognised difficulty value. Normal sets 40 and hard sets 20.
	 */
	private int TEST_DURATION = 60; // in seconds
	private String act_language = "EN";
	private Boolean timer = true;
private int lesson;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.listening);

		Intent intent = getIntent();
		lesson = intent.getExtras().getInt("lesson");

		// makes text in the Chinese language button larger to ensure any characters are legible
		DisplayMetrics metrics = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(metrics);
		float win_density = (metrics.density);
		Button btnCh = (Button) findViewById(R.id.b_language_ch);
		// getTextSize is in pixels. Dividing by density and passing the result to setTextSize,
		// which takes sp, enlarges the text by 2. For example, 42px at density 2.0 becomes 23sp.
		float btnCh_size = btnCh.getTextSize() / win_density;
		btnCh.setTextSize(2.0F + btnCh_size);

		final TextView tv = (TextView) findViewById(R.id.listening_text);
		timer=Settings.getTimerSetting(getBaseContext());
		// With the timer off, TEST_DURATION stays 60 but is still sent; the test also receives
		// timer=false.
		if (timer==true) {
			String difficulty = Settings.getDifficultySetting(getBaseContext());
			String difficulty_str = "'"+getString(R.string.difficulty_easy_string)+"'";
			if (difficulty.equals(getString(R.string.difficulty_normal_value))) {
				TEST_DURATION = 40;
				difficulty_str = "'"+getString(R.string.difficulty_normal_string)+"'";
			} else if (difficulty.equals(getString(R.string.difficulty_hard_value))) {
				TEST_DURATION = 20;
				difficulty_str = "'"+getString(R.string.difficulty_hard_string)+"'";
			}

			tv.setText(getString(R.string.listening_1)+getString(R.string.listening_2a)+difficulty_str+getString(R.string.listening_2b)+TEST_DURATION+getString(R.string.listening_2c)+getString(R.string.listening_3)+getString(R.string.listening_3a));
		} else {
			tv.setText(getString(R.string.listening_1)+getString(R.string.listening_2timer)+getString(R.string.listening_3));
		}

		View listeningButton = findViewById(R.id.b_start);
		listeningButton.setOnClickListener(this);
		findViewById(R.id.b_language_en).setOnClickListener(this);
		findViewById(R.id.b_language_ch).setOnClickListener(this);

		/** This section highlights the EN or CH button on the Chinese Character Test screen **/
		if (act_language.equalsIgnoreCase("EN")) {
			((Button) findViewById(R.id.b_language_ch)).setBackgroundResource(R.drawable.button_right_normal);
			((Button) findViewById(R.id.b_language_en)).setBackgroundResource(R.drawable.button_left_highlighted);
		} else {
			((Button) findViewById(R.id.b_language_ch)).setBackgroundResource(R.drawable.button_right_highlighted);
			((Button) findViewById(R.id.b_language_en)).setBackgroundResource(R.drawable.button_left_normal);
		}
	}

	// Google Analytics START SESSION
	@Override
	protected void onStart() {
		super.onStart();
		// Get tracker.
		Tracker t = ((ChineseCharacters) getApplication()).getTracker(ChineseCharacters.TrackerName.APP_TRACKER);
		t.setScreenName("Lesson "+lesson+ " - Listening Test (intro)");
		// send a screenview
		t.send(new HitBuilders.AppViewBuilder().build());
	}


	public void onClick(View v) {
		switch (v.getId()) {

		case R.id.b_start:

			Intent i = new Intent(this, ListeningTest.class);
			// Converted to milliseconds, for example 40s becomes 40000.
			i.putExtra("duration", TEST_DURATION * 1000);
			i.putExtra("language", act_language);
			i.putExtra("timer",timer);
			i.putExtra("lesson",lesson);
			startActivity(i);
			// Finishing means Back from the test skips this intro screen.
			finish();
			break;

		case R.id.b_language_en:
			// Only switches when the language actually changes. act_language only ever holds "EN"
			// or "CH".
			if (act_language.equalsIgnoreCase("CH")) {
				act_language = "EN";
				((Button) findViewById(R.id.b_language_ch)).setBackgroundResource(R.drawable.button_right_normal);
				((Button) findViewById(R.id.b_language_en)).setBackgroundResource(R.drawable.button_left_highlighted);
			}
			break;

		case R.id.b_language_ch:
			if (act_language.equalsIgnoreCase("EN")) {
				act_language = "CH";
				((Button) findViewById(R.id.b_language_ch)).setBackgroundResource(R.drawable.button_right_highlighted);
				((Button) findViewById(R.id.b_language_en)).setBackgroundResource(R.drawable.button_left_normal);
			}
			break;

		default:
			break;

		}
	}
}
