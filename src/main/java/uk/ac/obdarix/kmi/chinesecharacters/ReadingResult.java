/*
 * Shows the score screen after a reading test. It reads from the intent extras the total, answered
 * and correct counts, the time-left text, and the ids of characters answered wrongly. It writes a
 * summary sentence and an HTML list of the missed characters in Chinese, pinyin and English. In
 * onStart it sends an analytics event whose value is the number of correct answers.
 */
package uk.ac.obdarix.kmi.chinesecharacters;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.widget.TextView;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

public class ReadingResult extends Activity {
	
	/**
	 * Kept as fields because onStart needs them for the analytics screen name and event value.
	 */
	private int questions_right, lesson;
	
	public void onCreate(Bundle savedInstanceState){
        super.onCreate(savedInstanceState);
        setContentView(R.layout.reading_result);
        
	    // Collect data from the intent and use the information
	    Intent intent = getIntent();
	    lesson = intent.getExtras().getInt("lesson");
        
	    Bundle bun = getIntent().getExtras();
	    int questions_total = bun.getInt("q_total");
	    // The key must match, letter for letter, the one ReadingTest puts.
	    int questions_answered = bun.getInt("q_awnsered");
	    questions_right = bun.getInt("q_right"); // how many questions where answered correct?
	    // Unanswered questions are not counted as wrong: 8 answered with 6 right gives 2 wrong,
	    // even out of 10.
	    int questions_wrong = questions_answered - questions_right;
	    String time_left = bun.getString("t_left");
	    // The sender always includes this array, possibly empty, so an empty array leaves the list
	    // blank.
	    int[] wrong_chars = bun.getIntArray("wrong_chars"); // array of characters that where asked when user made a mistake
	    
	    String wrong_chars_str = ""; // will be displayed in textview
	    // Each entry is the big bold Chinese name, three non-breaking spaces, the italic pinyin,
	    // three more spaces, the English name, and then a line break.
	    for (int i = 0 ; i < wrong_chars.length ; i++) {
	    	wrong_chars_str += "<big><b>";
	    	wrong_chars_str += Settings.getCharacterNameChinese(lesson, wrong_chars[i]);
	    	wrong_chars_str += "</b></big>&nbsp;&nbsp;&nbsp;<i>";
	    	wrong_chars_str += Settings.getCharacterNamePinyin(lesson, wrong_chars[i]);
	    	wrong_chars_str += "</i>&nbsp;&nbsp;&nbsp;";
	    	wrong_chars_str += Settings.getCharacterNameEnglish(getBaseContext(), lesson, wrong_chars[i]);
	    	wrong_chars_str += "<br>";
	    }
	    
	    // Set results
        TextView tv = (TextView) findViewById(R.id.reading_result_text);
        tv.setText(this.getString(R.string.results_1) + questions_answered + this.getString(R.string.results_2) + questions_total + this.getString(R.string.results_3) + time_left + this.getString(R.string.results_4) + questions_right + this.getString(R.string.results_5) + questions_total + this.getString(R.string.results_6) + questions_wrong + this.getString(R.string.results_7) + questions_total + this.getString(R.string.results_8a));
        
        // Set wrong answers
        TextView tv1 = (TextView) findViewById(R.id.reading_result_wrong);
        // Html.fromHtml turns the tags and entities into styled text.
        tv1.setText(Html.fromHtml(wrong_chars_str));
	}

	@Override
	protected void onStart() {
		super.onStart();
		
		ChineseCharacters application = (ChineseCharacters) getApplication();
		Tracker t = application.getTracker(ChineseCharacters.TrackerName.APP_TRACKER);
		t.setScreenName("Lesson " + lesson + " - Reading Test Results");
		// The event value is the raw score, for example 7 when 7 of 10 were right.
		t.send(new HitBuilders.EventBuilder()
		    .setCategory("Test Complete")
		    .setAction("Reading Test")
		    .setLabel("score")
		    .setValue(questions_right)
		    .build());
	}
}
