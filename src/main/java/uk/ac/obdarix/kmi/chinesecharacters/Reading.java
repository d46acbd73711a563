/*
 * Shows the intro screen for a reading test. It reads the lesson from the launching intent and the
 * timer and difficulty choices from the user settings, then builds the instruction text from them.
 * The user can choose EN or PIN as the answer language. The start button hands the duration in
 * milliseconds, the language, the timer flag and the lesson to ReadingTest and closes this screen.
 * A single onClick handler serves the start button and both language buttons.
 */
package uk.ac.obdarix.kmi.chinesecharacters;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

public class Reading extends Activity implements View.OnClickListener {
	
	private int lesson;
	/**
	 * Test length in seconds: 60 for easy or any unknown difficulty, 40 for normal, 20 for hard.
	 * onClick multiplies it by 1000 before passing it on.
	 */
	private int TEST_DURATION = 60;
	/**
	 * Holds either "EN" or "PIN" and is compared ignoring case. Each new instance starts on "EN".
	 */
	private String act_language = "EN";
	private Boolean timer = true;
	
	public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.reading);
        
        Intent intent = getIntent();
	    // The intent must carry extras; a missing "lesson" key gives Bundle's default of 0.
	    lesson = intent.getExtras().getInt("lesson");
        
        TextView tv = (TextView) findViewById(R.id.reading_text);
        
        // Check if timer is on/off from user settings
        timer = Settings.getTimerSetting(getBaseContext());
        if (timer) { // with timer:
        	// Set test duration from user settings
            String difficulty = Settings.getDifficultySetting(getBaseContext());
            // Starts as the easy label, which stays in place when the setting matches neither the
            // normal value nor the hard value.
            String difficulty_str = "'" + this.getString(R.string.difficulty_easy_string) + "'";
            if (difficulty.equals(this.getString(R.string.difficulty_normal_value))) {
            	TEST_DURATION = 40;
            	difficulty_str = "'" + this.getString(R.string.difficulty_normal_string) + "'";
            } else if (difficulty.equals(this.getString(R.string.difficulty_hard_value))) {
            	TEST_DURATION = 20;
            	difficulty_str = "'" + this.getString(R.string.difficulty_hard_string) + "'";
            }
            // With hard selected, the text shows the hard label in single quotes and the number 20
            // between reading_2b and reading_2c.
            tv.setText(this.getString(R.string.reading_1) + this.getString(R.string.reading_2a) + difficulty_str + this.getString(R.string.reading_2b) + TEST_DURATION + this.getString(R.string.reading_2c) + this.getString(R.string.reading_3) + this.getString(R.string.reading_3a)); 
        } else { // without timer
        	tv.setText(this.getString(R.string.reading_1) + this.getString(R.string.reading_2timer) + this.getString(R.string.reading_3));
        }
        
        // Enable OnClickListener for the start button
        View readingButton = findViewById(R.id.b_start);
        // The activity is itself the listener, and onClick tells the buttons apart by view id.
        readingButton.setOnClickListener(this);
        
    	// Enable OnClickListeners for the language buttons
        (findViewById(R.id.b_language_en)).setOnClickListener(this);
        (findViewById(R.id.b_language_pin)).setOnClickListener(this);
        
        // Show correct highlighted language button, default is EN
    	if (act_language.equalsIgnoreCase("EN")) {
    		((Button)findViewById(R.id.b_language_pin)).setBackgroundResource(R.drawable.button_right_normal);
    		((Button)findViewById(R.id.b_language_en)).setBackgroundResource(R.drawable.button_left_highlighted);
    	} else {            	
    		((Button)findViewById(R.id.b_language_pin)).setBackgroundResource(R.drawable.button_right_highlighted);
    		((Button)findViewById(R.id.b_language_en)).setBackgroundResource(R.drawable.button_left_normal);
    	}
	}

	@Override
	protected void onStart() {
		super.onStart();
		
		ChineseCharacters application = (ChineseCharacters) getApplication();
		Tracker t = application.getTracker(ChineseCharacters.TrackerName.APP_TRACKER);
		// onStart runs after onCreate, so lesson is already set when the screen name is built.
		t.setScreenName("Lesson " + lesson + " - Reading Test (intro)");
		t.send(new HitBuilders.AppViewBuilder().build());
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			// Start button is clicked
			case R.id.b_start: {
				Intent i = new Intent(this, ReadingTest.class);
                // Passed in milliseconds, so normal gives 40000; ReadingTest divides it by 1000
                // again for display.
                i.putExtra("duration", TEST_DURATION*1000);
                i.putExtra("language", act_language);
                i.putExtra("timer", timer);
                i.putExtra("lesson", lesson);
                startActivity(i);
                // Closes the intro once the test has been launched.
                finish();
                break;
			} case R.id.b_language_en: {
            	// Acts only when switching away from PIN; tapping the button that is already
            	// selected changes nothing.
            	if (act_language.equalsIgnoreCase("PIN")) {
            		
            		// Set language
            		act_language = "EN";
            		
            		// Change background of 'PINYIN' button
            		((Button)findViewById(R.id.b_language_pin)).setBackgroundResource(R.drawable.button_right_normal);
            		// Change background of 'EN' button
            		((Button)findViewById(R.id.b_language_en)).setBackgroundResource(R.drawable.button_left_highlighted);
            	}
            	break;
			} case R.id.b_language_pin: {
				if (act_language.equalsIgnoreCase("EN")) {
					
					// Set language
					act_language = "PIN";
					
					// Change background of 'PINYIN' button
					((Button)findViewById(R.id.b_language_pin)).setBackgroundResource(R.drawable.button_right_highlighted);
					// Change background of 'EN' button
					((Button)findViewById(R.id.b_language_en)).setBackgroundResource(R.drawable.button_left_normal);
				}
				break;
			}
		}
	}
}
