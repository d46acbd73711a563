/*
 * Checks the screens around the lessons: the lesson list and its locked lesson, the five menu
 * screens with one analytics screen view each, the About and Credits text, and the lesson screen
 * that passes its lesson number to the four exercises. Started intents are read from Robolectric's
 * shadow rather than launched, and each target is built on its own where its behaviour matters.
 */
package uk.ac.obdarix.kmi.chinesecharacters;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.text.Spanned;
import android.text.style.URLSpan;
import android.view.Menu;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowLog;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ScreensTest {

	static LessonList openLessonList() {
		return Robolectric.buildActivity(LessonList.class,
				new Intent("uk.ac.obdarix.kmi.chinesecharacters.LessonList")).setup().get();
	}

	/** Clicks the row of a 1-based lesson (the header is position 0) and returns what it started. */
	static Intent clickLesson(LessonList list, int lesson) {
		// The position equals the lesson number because row 0 is the header; the same number is
		// passed as both position and id.
		ListView listView = (ListView) list.findViewById(R.id.list);
		listView.performItemClick(listView.getAdapter().getView(lesson, null, listView), lesson, lesson);
		return shadowOf(list).getNextStartedActivity();
	}

	static void assertLinksCourse(TextView tv) {
		// The text must hold exactly one link, and it must be the course address from Settings.
		URLSpan[] links = ((Spanned) tv.getText()).getSpans(0, tv.length(), URLSpan.class);
		assertEquals(1, links.length);
		assertEquals(Settings.getCourseUrl(), links[0].getURL());
	}

	@Test
	public void lessonListShowsSixLessonsAndOpensThem() {
		LessonList list = openLessonList();
		ListView listView = (ListView) list.findViewById(R.id.list);
		// One header row plus six lessons.
		assertEquals(1 + 6, listView.getAdapter().getCount());
		assertLinksCourse((TextView) list.findViewById(R.id.main_text));

		Intent lesson2 = clickLesson(list, 2);
		assertEquals("uk.ac.obdarix.kmi.chinesecharacters.ChineseCharacters", lesson2.getAction());
		assertEquals(2, lesson2.getIntExtra("lesson", 0));
		// The action intent resolves to LessonType through the manifest, not to a class named
		// after the action.
		assertEquals(LessonType.class.getName(),
				list.getPackageManager().resolveActivity(lesson2, 0).activityInfo.name);

		// Lesson 6 is locked: grey with its note, and it opens Upgrade
		TextView note = (TextView) listView.getAdapter().getView(6, null, listView).findViewById(R.id.list_subtext);
		// Fresh preferences carry no upgraded flag, so lesson 6 shows its note and opens Upgrade.
		assertEquals(android.view.View.VISIBLE, note.getVisibility());
		assertEquals(Upgrade.class.getName(), clickLesson(list, 6).getComponent().getClassName());
	}

	@Test
	public void menuOpensEachScreenAndEachSendsAScreenView() {
		Class<?>[] screens = { About.class, References.class, Credits.class, Settings.class, Upgrade.class };
		// The menu items and the expected screens are index-aligned.
		int[] items = { R.id.show_info, R.id.show_references, R.id.show_credits, R.id.settings, R.id.upgrade };
		LessonList list = openLessonList();
		Menu menu = new RoboMenu(list);
		assertTrue(list.onCreateOptionsMenu(menu));
		for (int i = 0; i < items.length; i++) {
			assertTrue(list.onOptionsItemSelected(menu.findItem(items[i])));
			Intent started = shadowOf(list).getNextStartedActivity();
			assertEquals(screens[i].getName(), started.getComponent().getClassName());
			// Clearing the log first means the single hit counted belongs to the screen just
			// built, sent from its onStart.
			ShadowLog.clear();
			Robolectric.buildActivity((Class<? extends Activity>) screens[i], started).setup();
			List<ShadowLog.LogItem> hits = ShadowLog.getLogsForTag("Analytics");
			assertEquals(1, hits.size());
			assertTrue(hits.get(0).msg.contains("type=screenview"));
		}
	}

	@Test
	public void aboutLinksTheCourseAndCreditsShowTheVersion() {
		About about = Robolectric.buildActivity(About.class).setup().get();
		assertLinksCourse((TextView) about.findViewById(R.id.about_main_text));

		Credits credits = Robolectric.buildActivity(Credits.class).setup().get();
		// The Credits text keeps a trailing space after the version.
		assertEquals("Version 1.0 ", ((TextView) credits.findViewById(R.id.version_text)).getText().toString());
	}

	@Test
	public void lessonScreenPassesItsLessonToEachExercise() {
		Intent intent = new Intent("uk.ac.obdarix.kmi.chinesecharacters.ChineseCharacters").putExtra("lesson", 3);
		LessonType lesson = Robolectric.buildActivity(LessonType.class, intent).setup().get();
		assertEquals("Lesson 3", ((TextView) lesson.findViewById(R.id.title_bar_text)).getText().toString());

		int[] buttons = { R.id.b_writing, R.id.b_listening, R.id.b_reading, R.id.b_wordsearch };
		Class<?>[] exercises = { Writing.class, Listening.class, Reading.class, Wordsearch.class };
		for (int i = 0; i < buttons.length; i++) {
			lesson.findViewById(buttons[i]).performClick();
			Intent started = shadowOf(lesson).getNextStartedActivity();
			assertEquals(exercises[i].getName(), started.getComponent().getClassName());
			// Every exercise receives the same lesson extra the lesson screen was opened with.
			assertEquals(3, started.getIntExtra("lesson", 0));
		}
	}
}
