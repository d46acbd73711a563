package uk.ac.obdarix.kmi.chinesecharacters;

import android.app.Activity;
import android.os.Bundle;
import android.text.util.Linkify;
import android.widget.TextView;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Provides information about the application
 * 
 * 
 */
public class About extends Activity {
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.about);
		final TextView tv = (TextView) findViewById(R.id.about_main_text);
		// turns off automatic linking so only the course url pattern is linked
		tv.setAutoLinkMask(0);
		// required to filter the unwanted text
		Linkify.TransformFilter mentionFilter = new Linkify.TransformFilter() {
			// Returning an empty string makes each link point at the course URL alone, with
			// nothing from the matched text added after it.
			public final String transformUrl(final Matcher match,
											 String url) {
				return "";
			}
		};
		// The course URL text is compiled as a regular expression, so any regex metacharacters in
		// that string act as pattern syntax.
		Pattern pattern = Pattern.compile(getString(R.string.course_url_text));
		String scheme = Settings.getCourseUrl();
		// makes the course url into a link
		Linkify.addLinks(tv, pattern, scheme, null, mentionFilter);
	}

	// Google Analytics START SESSION
	@Override
	protected void onStart() {
		super.onStart();
		// Get tracker.
		Tracker t = ((ChineseCharacters) getApplication()).getTracker(ChineseCharacters.TrackerName.APP_TRACKER);
		t.setScreenName("Information");
		// send a screenview
		t.send(new HitBuilders.AppViewBuilder().build());
	}

}
