/*
 * Drives the listening exercise end to end under Robolectric for lesson 3: intro, timed test,
 * result screen and analytics hit. MediaPlayer creation is intercepted so each question's audio
 * can be matched back to a character through the AUDIO table. Answers are picked by finding the
 * right label among the four option buttons. Because the timer runs on its own thread, the helpers
 * poll the main looper with short sleeps until ticks, colour resets or results appear.
 */
package uk.ac.obdarix.kmi.chinesecharacters;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.media.MediaPlayer;
import android.os.Looper;
import android.widget.TextView;

import java.time.Duration;
import java.util.*;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowMediaPlayer;

@RunWith(RobolectricTestRunner.class)
public class ListeningJobTest {
	static final int LESSON = 3;
	static final int[] OPTIONS = { R.id.b_option1, R.id.b_option2, R.id.b_option3, R.id.b_option4 };
	/**
	 * Every MediaPlayer the code under test creates, in creation order; there is one per question,
	 * so question q plays players.get(q).
	 */
	private final List<MediaPlayer> players = new ArrayList<>();

	@Before
	public void playTheDevicesPart() {
		// Each source reports 1000 ms of audio and no preparation delay, so a question's sound
		// ends after one second of looper time.
		ShadowMediaPlayer.setMediaInfoProvider(ds -> new ShadowMediaPlayer.MediaInfo(1000, 0));
		ShadowMediaPlayer.setCreateListener((mp, shadow) -> players.add(mp));
	}

	@Test
	public void introStartsATestThatPlaysEachCharacterScoresTenAnswersAndListsTheMissedOnes() throws Exception {
		Listening intro = Robolectric.buildActivity(Listening.class, new Intent().putExtra("lesson", LESSON)).setup().get();
		intro.findViewById(R.id.b_language_ch).performClick();
		intro.findViewById(R.id.b_start).performClick();
		Intent start = shadowOf(intro).getNextStartedActivity();
		assertEquals(ListeningTest.class.getName(), start.getComponent().getClassName());
		// The intro hands over 60000 ms, which is why the helpers treat a time label of 60.0 as
		// not yet ticked.
		assertEquals(60000, start.getIntExtra("duration", 0));
		assertEquals("CH", start.getStringExtra("language"));
		assertTrue(start.getBooleanExtra("timer", false));
		assertTrue(intro.isFinishing());

		ActivityController<ListeningTest> screen = Robolectric.buildActivity(ListeningTest.class, start).setup();
		ListeningTest test = screen.get();
		// CH from the intro shows Chinese names; EN relabels the same characters in English, CH back
		String[] chinese = optionTexts(test);
		test.findViewById(R.id.b_language_en).performClick();
		String[] english = optionTexts(test);
		test.findViewById(R.id.b_language_ch).performClick();
		assertArrayEquals(chinese, optionTexts(test));
		List<String> names = new ArrayList<>();
		for (int c = 0; c < 10; c++) names.add(Settings.getCharacterNameChinese(LESSON, c));
		// Maps each Chinese label back to its character index and expects that character's English
		// name on the same button, proving that the switch relabels in place.
		for (int b = 0; b < 4; b++)
			assertEquals(Settings.getCharacterNameEnglish(test, LESSON, names.indexOf(chinese[b])), english[b]);

		// b_repeat replays the finished audio
		MediaPlayer first = players.get(0);
		// Two seconds outlast the one-second clip, so the first player has stopped before b_repeat
		// is pressed.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		assertFalse(first.isPlaying());
		test.findViewById(R.id.b_repeat).performClick();
		assertTrue(first.isPlaying());

		awaitFirstTick(test, R.id.listening_test_time);
		Set<Integer> asked = new HashSet<>();
		List<Integer> missed = new ArrayList<>();
		for (int q = 0; q < 10; q++) {
			// The repeat reused the first player, so the count stays at the question number plus
			// one.
			assertEquals(q + 1, players.size());
			// The last question's player is released once the next one is asked.
			if (q > 0) assertEquals(ShadowMediaPlayer.State.END, shadowOf(players.get(q - 1)).getState());
			MediaPlayer mp = players.get(q);
			assertTrue(mp.isPlaying());
			// Finds the asked character by its audio id; if none matches, c runs past 9 and the
			// lookup throws, which fails the test.
			int c = 0;
			while (Settings.getCharacterAudioRes(LESSON, c) != shadowOf(mp).getSourceResId()) c++;
			assertTrue("asked twice", asked.add(c));
			int right = option(test, Settings.getCharacterNameChinese(LESSON, c));
			// Questions 2 and 7 are missed by pressing the next button round, so a right answer on
			// button 3 becomes a press of button 0.
			boolean miss = q == 1 || q == 6;
			if (miss) missed.add(c);
			test.findViewById(OPTIONS[miss ? (right + 1) % 4 : right]).performClick();
			// The points label counts answered questions, not right ones, so it reads 2/10 after
			// the missed second question.
			assertEquals((q + 1) + "/10", text(test, R.id.listening_test_points));
			// Only the first two questions check colours, one right and one wrong, since each
			// check can wait up to three seconds.
			if (q <= 1) checkBackground(test, R.id.listening_layout, miss);
		}
		assertFalse(text(test, R.id.listening_test_time).equals("60.0"));

		Intent result = awaitResult(test);
		assertEquals("uk.ac.obdarix.kmi.chinesecharacters.ListeningResult", result.getAction());
		assertEquals(ListeningResult.class.getName(), test.getPackageManager().resolveActivity(result, 0).activityInfo.name);
		assertTrue(test.isFinishing());
		// Destroying the screen releases the tenth player, the only one never followed by another
		// question.
		screen.pause().stop().destroy();
		assertEquals(ShadowMediaPlayer.State.END, shadowOf(players.get(9)).getState());
		assertEquals(LESSON, result.getIntExtra("lesson", 0));
		ListeningResult res = Robolectric.buildActivity(ListeningResult.class, result).setup().get();
		// The 8 right comes from ten answers with two deliberate misses.
		assertTrue(text(res, R.id.listening_result_text).startsWith("You answered 10 of 10 questions with "
				+ result.getStringExtra("t_left") + " seconds left.\n\nRight: 8 of 10\nWrong: 2 of 10\n\n"));
		String expected = "";
		for (int c : missed)
			expected += Settings.getCharacterNamePinyin(LESSON, c) + "  " + Settings.getCharacterNameChinese(LESSON, c)
					+ "  " + Settings.getCharacterNameEnglish(res, LESSON, c) + "\n";
		// Non-breaking spaces in the list are turned into plain ones before comparing with the
		// expected two-space layout.
		assertEquals(expected.trim(), text(res, R.id.listening_result_wrong).replace('\u00a0', ' ').trim());
		assertLastHit("screen=Lesson 3 - Listening Test Results {action=Listening Test, category=Test Complete, label=score, type=event, value=8}");
	}

	@Test
	public void timeOutReportsOnlyTheAnsweredQuestions() throws Exception {
		// An explicit intent with a two-second limit, so the timer runs out after only two
		// answers.
		Intent start = new Intent().setClassName("uk.ac.obdarix.kmi.chinesecharacters", ListeningTest.class.getName())
				.putExtra("duration", 2000).putExtra("language", "EN").putExtra("timer", true).putExtra("lesson", LESSON);
		ListeningTest test = Robolectric.buildActivity(ListeningTest.class, start).setup().get();
		// Question 1 is answered right (offset 0) and question 2 wrong (offset 1), giving 1 right
		// and 1 wrong of the 2 answered.
		for (int q = 0; q < 2; q++) {
			int c = 0;
			while (Settings.getCharacterAudioRes(LESSON, c) != shadowOf(players.get(q)).getSourceResId()) c++;
			int right = option(test, Settings.getCharacterNameEnglish(test, LESSON, c));
			test.findViewById(OPTIONS[(right + q) % 4]).performClick();
		}
		Intent result = awaitResult(test);
		assertEquals("0.0", text(test, R.id.listening_test_time));
		ListeningResult res = Robolectric.buildActivity(ListeningResult.class, result).setup().get();
		assertTrue(text(res, R.id.listening_result_text).startsWith(
				"You answered 2 of 10 questions with 0.0 seconds left.\n\nRight: 1 of 10\nWrong: 1 of 10\n\n"));
	}

	static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	static String[] optionTexts(Activity a) {
		String[] texts = new String[4];
		for (int b = 0; b < 4; b++) texts[b] = text(a, OPTIONS[b]);
		return texts;
	}

	static int option(Activity a, String label) {
		int b = Arrays.asList(optionTexts(a)).indexOf(label);
		assertTrue(label + " not offered", b >= 0);
		return b;
	}

	/** Red right after a wrong answer, white again after the timer's next ticks; a right answer leaves it white. */
	static void checkBackground(Activity a, int layout, boolean wrong) throws InterruptedException {
		int white = a.getColor(R.color.white);
		assertEquals(wrong ? a.getColor(R.color.red) : white, background(a, layout));
		// Polls up to 60 times at 50 ms, about three seconds, idling the main looper so the
		// updates posted by the timer thread run.
		for (int i = 0; i < 60 && background(a, layout) != white; i++) {
			Thread.sleep(50);
			shadowOf(Looper.getMainLooper()).idle();
		}
		assertEquals(white, background(a, layout));
	}

	private static int background(Activity a, int layout) {
		// Assumes the layout's background is a ColorDrawable; any other drawable fails the cast.
		return ((ColorDrawable) a.findViewById(layout).getBackground()).getColor();
	}

	/** Waits for the timer's first tick: no person answers sooner, and the colour reset counts from it. */
	static void awaitFirstTick(Activity test, int timeLabel) throws InterruptedException {
		// Up to 200 polls of 20 ms, about four seconds; if no tick comes it returns without
		// failing and leaves later asserts to catch it.
		for (int i = 0; i < 200 && text(test, timeLabel).equals("60.0"); i++) {
			Thread.sleep(20);
			shadowOf(Looper.getMainLooper()).idle();
		}
	}

	/** The timer thread starts the results, then finishes the test: waits for both. */
	static Intent awaitResult(Activity test) throws InterruptedException {
		Intent next = null;
		// Keeps polling for up to about ten seconds until a started activity has been seen and the
		// test is finishing; the first started intent is kept once found.
		for (int i = 0; i < 200 && (next == null || !test.isFinishing()); i++) {
			if (next == null) next = shadowOf(test).getNextStartedActivity();
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(50);
		}
		assertNotNull("no result screen started", next);
		return next;
	}

	static void assertLastHit(String expected) {
		// Hits are read from the Analytics log tag; an empty log makes get(-1) throw.
		List<ShadowLog.LogItem> hits = ShadowLog.getLogsForTag("Analytics");
		assertTrue(hits.get(hits.size() - 1).msg.endsWith(expected));
	}
}
