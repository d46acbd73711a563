package uk.ac.obdarix.kmi.chinesecharacters;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

/**
 * This screen presents the 4 different activity screens (Writing, Listening, Reading and Wordsearch) of a lesson
 * 
 */

public class LessonType extends Activity implements View.OnClickListener {
	int lesson;

	/** Called when the activity is first created. */

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.main);

		Intent intent = getIntent();
		// The starting intent must carry extras or this throws. A missing "lesson" key gives 0.
		lesson = intent.getExtras().getInt("lesson");

		// sets the title bar text to display the lesson number
		TextView titleBar = (TextView) findViewById(R.id.title_bar_text);
		titleBar.setText("Lesson " + lesson);

		View wordsearchButton = findViewById(R.id.b_wordsearch);
		wordsearchButton.setOnClickListener(this);
		View listeningButton = findViewById(R.id.b_listening);
		listeningButton.setOnClickListener(this);
		View readingButton = findViewById(R.id.b_reading);
		readingButton.setOnClickListener(this);
		View writingButton = findViewById(R.id.b_writing);
		writingButton.setOnClickListener(this);

	}

	// Google Analytics START SESSION
	@Override
	protected void onStart() {
		super.onStart();
		// Get tracker.
		Tracker t = ((ChineseCharacters) getApplication()).getTracker(ChineseCharacters.TrackerName.APP_TRACKER);
		// onStart runs after onCreate, so lesson is already set here.
		t.setScreenName("Lesson " + lesson);
		// send a screenview
		t.send(new HitBuilders.AppViewBuilder().build());
	}
	public void onClick(View v) {
		Intent i = null;
		Bundle bun = new Bundle();
		// Passes the lesson number on to whichever test screen is started.
		bun.putInt("lesson", lesson);
		switch (v.getId()) {
		case R.id.b_writing:
			i = new Intent(this, Writing.class);
			break;
		case R.id.b_listening:
			i = new Intent(this, Listening.class);
			break;
		case R.id.b_reading:
			i = new Intent(this, Reading.class);
			break;
		case R.id.b_wordsearch:
			i = new Intent(this, Wordsearch.class);
			break;
		default:
			// do nothing
			break;
		}
		// i stays null on the default branch. Only the four buttons registered in onCreate use
		// this listener.
		i.putExtras(bun);
		startActivity(i);
	}
}
