package uk.ac.obdarix.kmi.chinesecharacters;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

/**
 * List of writing activities for the selected topic.
 */

public class WritingList extends Activity {
	private int lesson;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
	    super.onCreate(savedInstanceState);
	
	    // set up view	    
	    setContentView(R.layout.writing_list);

        // Get the lesson number
        Intent intent = this.getIntent();
        Bundle source = intent.getExtras();	        
        // Callers must start this with extras holding "lesson". getInt gives 0 if the key is
        // absent.
        lesson = source.getInt("lesson");

        // Get the list of pinyin names
        String[] topiclist = Settings.getCharacterNamesPinyinList(lesson);
        
        // Get the list of English meanings
        String[] subtopiclist = Settings.getCharacterNamesEnglishList(getBaseContext(), lesson);	
	    
	    // Get the list of icons
	    int [] iconlist = Settings.getCharacterIconResourcesList(lesson);
	    
	    // Bind list of characters to the view
	    ListView listView = (ListView) findViewById(R.id.list);
	    // The three arrays are matched by position, so Settings must return them in the same order
	    // and with the same length.
	    listView.setAdapter(new MyArrayAdapter(this, topiclist, subtopiclist, iconlist));
	    listView.setTextFilterEnabled(true);
	    
	    // allocate function to item clicks    
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
             @Override
             public void onItemClick(AdapterView<?> parent, View v, int pos, long id) {
                 // Set up a Bundle to pass information to the activity
                 Bundle bun = new Bundle();
                 bun.putInt("character", pos);
                 bun.putInt("lesson", lesson);
                 // Load the activity
                 Intent intent = new Intent("uk.ac.obdarix.kmi.chinesecharacters.WritingPractice");  
                 intent.putExtras(bun);
                 startActivity(intent);
             }
        });		
	    
	}
    
	@Override
	protected void onStart() {
		// Sent on every onStart, so returning from practice counts as another view of the list.
		super.onStart();
		// Get tracker.
		Tracker t = ((ChineseCharacters) this.getApplication()).getTracker(
				ChineseCharacters.TrackerName.APP_TRACKER);
		// Set screen name.
		t.setScreenName("Lesson " + lesson + " - Writing Character List");
		// Send a screen view.
		t.send(new HitBuilders.AppViewBuilder().build());
	}

}
