/*
 * Builds the home screen: a header with linked course text above a list of lesson names drawn by
 * the lesson adapter. Tapping a lesson row either opens the upgrade screen or starts the lesson
 * screen, passing the lesson number under the "lesson" key. The options menu opens the info,
 * references, credits, settings and upgrade screens. The adapter and the click handler gate
 * lessons on the same upgraded flag in shared preferences, and resuming redraws the rows so a
 * change to that flag shows at once.
 */
package uk.ac.obdarix.kmi.chinesecharacters;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.util.Linkify;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * The LessonList class invokes a custom listview
 * The listview interacts with the LessonArrayAdapter which holds and imports the data for the list
 * 
 */

public class LessonList extends Activity {

	private LessonArrayAdapter mAdapter;
	private SharedPreferences mSharedPreferences;

	/**
	 * Called when the activity is started.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.lesson_list);

		mSharedPreferences = getSharedPreferences(getString(R.string.preferences), MODE_PRIVATE);

		// gets string array from the Settings class
		String[] topiclist = Settings.getLessonList(getBaseContext());
 		ListView listView = (ListView) findViewById(R.id.list);

		// Because the header sits at position 0, list positions in the click handler start lesson
		// rows at 1, matching lesson numbers.
		View header = getLayoutInflater().inflate(R.layout.lesson_header, null);

		// add the header to the listview, unselectable, so no click reports it as lesson 0
		listView.addHeaderView(header, null, false);

		final TextView tv = (TextView) findViewById(R.id.main_text);

		// turns off automatic linking so only the course url pattern is linked
		tv.setAutoLinkMask(0);

		// Linkify builds each link from the scheme plus this filter's result; returning an empty
		// string makes every match of the course text pattern link to the course URL itself.
		Linkify.TransformFilter mentionFilter = new Linkify.TransformFilter() {
			public final String transformUrl(final Matcher match,
											 String url) {
				return "";
			}
		};

		Pattern pattern = Pattern.compile(getString(R.string.course_url_text));
		String scheme = Settings.getCourseUrl();
		Linkify.addLinks(tv, pattern, scheme, null, mentionFilter);

		mAdapter = new LessonArrayAdapter(this, topiclist);

		listView.setAdapter(mAdapter);

		listView.setTextFilterEnabled(true);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> a, View v, int pos, long id) {
				Bundle bun = new Bundle();
				Intent i;
				bun.putInt("lesson", pos);
				// With the header counted, pos 6 is the sixth lesson row, the same row the adapter
				// greys out as lesson 6.
				if (pos>=6 && !mSharedPreferences.getBoolean(getString(R.string.upgraded),false)) {
					i = new Intent(getBaseContext(), Upgrade.class);
					startActivity(i);
				} else {
				 	// Starts the lesson screen by action name rather than by class, with the
				 	// lesson number in the bundle.
				 	i = new Intent("uk.ac.obdarix.kmi.chinesecharacters.ChineseCharacters");
					i.putExtras(bun);
					startActivity(i);
				}
			}
		});
	}

	// Google Analytics START SESSION
	@Override
	protected void onStart() {
		super.onStart();
		// Get tracker.
		Tracker t = ((ChineseCharacters) getApplication()).getTracker(ChineseCharacters.TrackerName.APP_TRACKER);
		t.setScreenName("Main Screen");
		// send a screenview
		t.send(new HitBuilders.AppViewBuilder().build());
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Redraws rows so the upgraded flag is read again, for example after returning from the
		// upgrade screen.
		mAdapter.notifyDataSetChanged();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		super.onCreateOptionsMenu(menu);
		MenuInflater inflater = getMenuInflater();
		inflater.inflate(R.menu.menu, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		Intent i;
		boolean result = true;
		switch (item.getItemId()) {
			case R.id.show_info:
				i = new Intent(this, About.class);
				startActivity(i);
				break;
			case R.id.show_references:
				i = new Intent(this, References.class);
				startActivity(i);
				break;
			case R.id.show_credits:
				i = new Intent(this, Credits.class);
				startActivity(i);
				break;
			case R.id.settings:
				i = new Intent(this, Settings.class);
				startActivity(i);
				break;
			case R.id.upgrade:
				i = new Intent(this, Upgrade.class);
				startActivity(i);
				break;
			default:
				result = false;
				break;
		}
		return result;
	}
}
