package uk.ac.obdarix.kmi.chinesecharacters;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

/**
 * Intro page for wordsearch function
 */

public class Wordsearch extends Activity implements View.OnClickListener {
	private int lesson;

    /** Called when the activity is first created. */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        //Load the screen layout from an XML file
        setContentView(R.layout.wordsearch);
        
        // Get the lesson number
        Intent intent = this.getIntent();
        Bundle source = intent.getExtras();
        // Callers must start this with extras holding "lesson". getInt gives 0 if the key is
        // absent.
        lesson = source.getInt("lesson");
		
        View wordsearchButton = findViewById(R.id.b_start);	
		wordsearchButton.setOnClickListener(this);

    }
    
	@Override
	protected void onStart() {
		// Sent on every onStart, so coming back to this screen counts as another view.
		super.onStart();
		// Get tracker.
		Tracker t = ((ChineseCharacters) this.getApplication()).getTracker(
				ChineseCharacters.TrackerName.APP_TRACKER);
		// Set screen name.
		t.setScreenName("Lesson " + lesson + " - Word Search (intro)");
		// Send a screen view.
		t.send(new HitBuilders.AppViewBuilder().build());
	}

    @Override
    public void onClick(View v) {
    	
    	switch (v.getId()) {
    	
			// The lesson is passed on. The intro then finishes so that Back from the test skips
			// it.
			case R.id.b_start:
	    		// Go to the wordsearch test for this lesson
				Intent i = new Intent(this, WordsearchTest.class);
				Bundle bun = new Bundle();
				bun.putInt("lesson", lesson);
				i.putExtras(bun);
				startActivity(i);
		        // Close this version of the activity
		        this.finish();
		        
				break;

    	}

    }

}
