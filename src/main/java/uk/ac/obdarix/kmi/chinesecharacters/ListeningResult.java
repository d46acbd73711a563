package uk.ac.obdarix.kmi.chinesecharacters;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.widget.TextView;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

/**
 * This screen tells participants how many questions were answered, how many were correct and incorrect
 * The characters answered incorrectly are also listed along with the Pinyin name, Chinese characters and English description
 * This information should help participants review their understanding
 * 
 */

public class ListeningResult extends Activity {
private int questions_right,lesson;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.listening_result);
		Intent intent = getIntent();
		lesson = intent.getExtras().getInt("lesson");

		Bundle bun = getIntent().getExtras();
		int questions_total = bun.getInt("q_total");
		// These keys must match the ones the test screen puts into the bundle.
		int questions_answered = bun.getInt("q_awnsered");
		questions_right = bun.getInt("q_right");
		// Unanswered questions are not counted as wrong. For example, 10 answered with 7 right
		// gives 3 wrong.
		int questions_wrong = questions_answered - questions_right;
		String time_left = bun.getString("t_left");
		// A missing array gives null and the loop below throws. An empty array leaves the list
		// blank.
		int[] wrong_chars = bun.getIntArray("wrong_chars");
		// Built as HTML for Html.fromHtml. Character names are inserted without escaping.
		String wrong_chars_str="";
		for (int i = 0; i < wrong_chars.length; i++) {
			wrong_chars_str+="<b><i>";
			wrong_chars_str+=Settings.getCharacterNamePinyin(lesson,wrong_chars[i]);
			wrong_chars_str+="</i></b>&nbsp;&nbsp<big>";
			wrong_chars_str+=Settings.getCharacterNameChinese(lesson,wrong_chars[i]);
			wrong_chars_str+="</big>&nbsp;&nbsp;";
			wrong_chars_str+=Settings.getCharacterNameEnglish(getBaseContext(), lesson, wrong_chars[i]);
			wrong_chars_str+="<br>";
		}

		final TextView tv = (TextView) findViewById(R.id.listening_result_text);
		tv.setText(getString(R.string.results_1)+questions_answered+getString(R.string.results_2)+questions_total+getString(R.string.results_3)+time_left+getString(R.string.results_4)+questions_right+getString(R.string.results_5)+questions_total+getString(R.string.results_6)+questions_wrong+getString(R.string.results_7)+questions_total+getString(R.string.results_8));
		final TextView tv1 = (TextView) findViewById(R.id.listening_result_wrong);
		tv1.setText(Html.fromHtml(wrong_chars_str));
	}

	// Google Analytics START SESSION
	@Override
	protected void onStart() {
		// onStart runs after onCreate, so questions_right already holds the score sent below.
		super.onStart();
		// Get tracker.
		Tracker t = ((ChineseCharacters) getApplication()).getTracker(ChineseCharacters.TrackerName.APP_TRACKER);
		t.setScreenName("Lesson " + lesson+ " - Listening Test Results");

		// send the score as an event
		t.send(new HitBuilders.EventBuilder()
				.setCategory("Test Complete")	// Event category (required)
				.setAction("Listening Test")	// Event action (required)
				.setLabel("score")				// Event label
				.setValue(questions_right)
				.build());
	}
}
