/*
 * Robolectric tests that change values on the Settings preference screen and check where they take
 * effect. Timer and difficulty change the wording of the lesson 1 Listening intro and the extras
 * of the ListeningTest intent that its Start button sends. The tolerance row's seek bar writes
 * straight through to Settings.getToleranceSetting. Stored preferences last for the whole test, so
 * a value set on one activity is read by activities built later in that test.
 */
package uk.ac.obdarix.kmi.chinesecharacters;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.preference.CheckBoxPreference;
import android.preference.ListPreference;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SeekBar;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class SettingsTest {

	/**
	 * The static Settings getters read this application context, which is the same store the
	 * Settings screen writes to.
	 */
	private final Context context = RuntimeEnvironment.getApplication();

	private Settings openSettings() {
		return Robolectric.buildActivity(Settings.class).setup().get();
	}

	/** Builds the Listening intro for lesson 1, presses Start and returns the intent it started. */
	private Intent startListening(String expectedText) {
		Intent lesson = new Intent(context, Listening.class).putExtra("lesson", 1);
		Listening intro = Robolectric.buildActivity(Listening.class, lesson).setup().get();
		String text = ((TextView) intro.findViewById(R.id.listening_text)).getText().toString();
		// The actual intro text is the failure message, so a wording mismatch shows what the
		// screen really said.
		assertTrue(text, text.contains(expectedText));
		intro.findViewById(R.id.b_start).performClick();
		// Only the newest started intent is taken, so each call must follow exactly one click.
		Intent test = shadowOf(intro).getNextStartedActivity();
		assertEquals(ListeningTest.class.getName(), test.getComponent().getClassName());
		assertEquals(1, test.getIntExtra("lesson", 0));
		return test;
	}

	@Test
	public void timerAndDifficultySetOnTheScreenShapeTheListeningTest() {
		Settings settings = openSettings();
		((CheckBoxPreference) settings.findPreference("timer")).setChecked(true);
		((ListPreference) settings.findPreference("difficulty"))
				.setValue(context.getString(R.string.difficulty_hard_value));

		// Hard difficulty should make the intro quote the difficulty name and promise 20 seconds,
		// joined from the listening_2b and listening_2c pieces.
		Intent timed = startListening("'" + context.getString(R.string.difficulty_hard_string) + "'"
				+ context.getString(R.string.listening_2b) + 20 + context.getString(R.string.listening_2c));
		// The duration extra is in milliseconds: 20 seconds gives 20000.
		assertEquals(20000, timed.getIntExtra("duration", 0));
		assertTrue(timed.getBooleanExtra("timer", false));

		((CheckBoxPreference) settings.findPreference("timer")).setChecked(false);
		// With the timer unticked, the intro should use the listening_2timer wording.
		Intent untimed = startListening(context.getString(R.string.listening_2timer));
		// The default is true, so this check also fails if the extra is missing.
		assertEquals(false, untimed.getBooleanExtra("timer", true));
	}

	@Test
	public void seekBarStoresToleranceClampedAtFour() {
		// Defaults are read before any screen opens and are joined into one string: timer true,
		// difficulty easy, tolerance 25, sound true.
		String defaults = "" + Settings.getTimerSetting(context) + Settings.getDifficultySetting(context)
				+ Settings.getToleranceSetting(context) + Settings.getSoundSetting(context);
		assertEquals("trueeasy25true", defaults);

		Settings settings = openSettings();
		// Passing a null convertView makes the preference inflate a fresh row. Only that row's
		// direct children are searched, so a SeekBar nested deeper would leave bar null.
		ViewGroup row = (ViewGroup) settings.findPreference("tolerance").getView(null, settings.getListView());
		SeekBar bar = null;
		for (int i = 0; i < row.getChildCount(); i++) {
			View child = row.getChildAt(i);
			if (child instanceof SeekBar) bar = (SeekBar) child;
		}
		assertEquals(25, bar.getProgress());

		// No save step is needed: moving the bar stores the value at once.
		bar.setProgress(37);
		assertEquals(37, Settings.getToleranceSetting(context));
		// A progress of 2 is below the floor and is stored as 4.
		bar.setProgress(2);
		assertEquals(4, Settings.getToleranceSetting(context));
	}
}
