/*
 * Runs the reading exercise for lesson 3 the same way ListeningJobTest runs listening, but
 * identifies each question by the image shown rather than the audio played.
 */
package uk.ac.obdarix.kmi.chinesecharacters;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;
import static uk.ac.obdarix.kmi.chinesecharacters.ListeningJobTest.*;

import android.content.Intent;
import android.widget.ImageView;

import java.util.*;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** Shares the small helpers of ListeningJobTest (option labels, background colour, result wait, analytics). */
@RunWith(RobolectricTestRunner.class)
public class ReadingJobTest {

	@Test
	public void introStartsATestThatShowsEachCharacterScoresTenAnswersAndListsTheMissedOnes() throws Exception {
		Reading intro = Robolectric.buildActivity(Reading.class, new Intent().putExtra("lesson", LESSON)).setup().get();
		// PIN selects pinyin labels, so the answers below are looked up by pinyin.
		intro.findViewById(R.id.b_language_pin).performClick();
		intro.findViewById(R.id.b_start).performClick();
		Intent start = shadowOf(intro).getNextStartedActivity();
		assertEquals(ReadingTest.class.getName(), start.getComponent().getClassName());
		assertEquals(60000, start.getIntExtra("duration", 0));
		assertEquals("PIN", start.getStringExtra("language"));
		assertTrue(start.getBooleanExtra("timer", false));
		assertTrue(intro.isFinishing());

		ReadingTest test = Robolectric.buildActivity(ReadingTest.class, start).setup().get();
		// PIN from the intro shows pinyin; EN relabels the same characters in English, PIN back
		String[] pinyin = optionTexts(test);
		test.findViewById(R.id.b_language_en).performClick();
		String[] english = optionTexts(test);
		test.findViewById(R.id.b_language_pin).performClick();
		assertArrayEquals(pinyin, optionTexts(test));
		List<String> names = new ArrayList<>();
		for (int c = 0; c < 10; c++) names.add(Settings.getCharacterNamePinyin(LESSON, c));
		// Maps each pinyin label back to its character and expects that character's English name
		// on the same button.
		for (int b = 0; b < 4; b++)
			assertEquals(Settings.getCharacterNameEnglish(test, LESSON, names.indexOf(pinyin[b])), english[b]);

		ImageView image = test.findViewById(R.id.reading_image);
		awaitFirstTick(test, R.id.reading_test_time);
		Set<Integer> asked = new HashSet<>();
		List<Integer> missed = new ArrayList<>();
		for (int q = 0; q < 10; q++) {
			// The shown image's resource id, matched against the IMAGES row to find the asked
			// character.
			int shown = shadowOf(image.getDrawable()).getCreatedFromResId();
			int c = 0;
			while (Settings.getCharacterImgRes(LESSON, c) != shown) c++;
			assertTrue("asked twice", asked.add(c));
			int right = option(test, Settings.getCharacterNamePinyin(LESSON, c));
			// The first and last questions are missed by pressing the previous button round, so a
			// right answer on button 0 becomes a press of button 3.
			boolean miss = q == 0 || q == 9;
			if (miss) missed.add(c);
			test.findViewById(OPTIONS[miss ? (right + 3) % 4 : right]).performClick();
			assertEquals((q + 1) + "/10", text(test, R.id.reading_test_points));
			// Question 1 is wrong and question 2 right, the reverse of the listening test, so both
			// colour paths are still covered.
			if (q <= 1) checkBackground(test, R.id.reading_layout, miss);
		}
		assertFalse(text(test, R.id.reading_test_time).equals("60.0"));

		Intent result = awaitResult(test);
		assertEquals("uk.ac.obdarix.kmi.chinesecharacters.ReadingResult", result.getAction());
		assertEquals(ReadingResult.class.getName(), test.getPackageManager().resolveActivity(result, 0).activityInfo.name);
		assertTrue(test.isFinishing());
		assertEquals(LESSON, result.getIntExtra("lesson", 0));
		ReadingResult res = Robolectric.buildActivity(ReadingResult.class, result).setup().get();
		assertTrue(text(res, R.id.reading_result_text).startsWith("You answered 10 of 10 questions with "
				+ result.getStringExtra("t_left") + " seconds left.\n\nRight: 8 of 10\nWrong: 2 of 10\n\n"));
		String expected = "";
		// Wrong answers list the Chinese first and use three spaces, unlike the listening result,
		// which puts pinyin first and uses two.
		for (int c : missed)
			expected += Settings.getCharacterNameChinese(LESSON, c) + "   " + Settings.getCharacterNamePinyin(LESSON, c)
					+ "   " + Settings.getCharacterNameEnglish(res, LESSON, c) + "\n";
		assertEquals(expected.trim(), text(res, R.id.reading_result_wrong).replace('\u00a0', ' ').trim());
		// value=8 is the right-answer count, reported as the event's value.
		assertLastHit("screen=Lesson 3 - Reading Test Results {action=Reading Test, category=Test Complete, label=score, type=event, value=8}");
	}
}
