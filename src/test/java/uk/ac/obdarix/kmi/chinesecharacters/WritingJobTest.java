/*
 * Tests the character writing lesson: intro, then WritingList, then WritingPractice. Tracing each
 * stroke in order, in dp of the centred 200×200 group, shows Next and Listen and plays the
 * character's audio. It also checks that a stroke started from the wrong end counts for nothing,
 * that Reset restarts from the first stroke, and that the stored tolerance limits how far the
 * finger may stray. The last test has PlistParser read indented XML. The MediaPlayer shadow keeps
 * the newest player in audio.
 */
package uk.ac.obdarix.kmi.chinesecharacters;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.media.MediaPlayer;
import android.preference.PreferenceManager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowMediaPlayer;

/**
 * Native graphics makes the Canvas and Bitmap drawing in trace render real pixels.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class WritingJobTest {
	// Lesson 1 lists yi1 (one stroke) and er4 (two); each stroke is {start_x, start_y, end_x, end_y}
	// in dp of the 200x200 group, from the plists.
	private static final float[] YI = { 30, 100, 170, 100 };
	private static final float[] ER1 = { 55, 65, 145, 65 };
	private static final float[] ER2 = { 30, 140, 170, 140 };

	/**
	 * Only the newest player is kept, so after Next this field holds the new character's audio.
	 */
	private MediaPlayer audio;

	@Before
	public void deviceAudio() {
		ShadowMediaPlayer.setMediaInfoProvider(ds -> new ShadowMediaPlayer.MediaInfo(1000, 0));
		ShadowMediaPlayer.setCreateListener((player, shadow) -> audio = player);
	}

	@Test
	public void tracingEveryStrokeOfTheListedCharactersLeadsThroughTheLesson() {
		Writing intro = Robolectric.buildActivity(Writing.class, new Intent().putExtra("lesson", 1)).setup().get();
		intro.findViewById(R.id.b_start).performClick();
		Intent toList = shadowOf(intro).getNextStartedActivity();
		assertEquals(WritingList.class.getName(), toList.getComponent().getClassName());
		assertTrue(intro.isFinishing());

		WritingList list = Robolectric.buildActivity(WritingList.class, toList).setup().get();
		ListView listView = list.findViewById(R.id.list);
		// Lesson 1 lists two characters.
		assertEquals(2, listView.getCount());
		View row = listView.getAdapter().getView(0, null, listView);
		assertEquals("yī", ((TextView) row.findViewById(R.id.list_maintext)).getText().toString());
		assertEquals("one", ((TextView) row.findViewById(R.id.list_subtext)).getText().toString());
		assertEquals(R.drawable.yi1,
				shadowOf(((ImageView) row.findViewById(R.id.list_image)).getDrawable()).getCreatedFromResId());
		listView.performItemClick(row, 0, 0);
		Intent toPractice = shadowOf(list).getNextStartedActivity();
		// The practice screen is started by action, and resolving it checks which activity the
		// manifest sends it to.
		assertEquals("uk.ac.obdarix.kmi.chinesecharacters.WritingPractice", toPractice.getAction());
		assertEquals(WritingPractice.class.getName(),
				list.getPackageManager().resolveActivity(toPractice, 0).activityInfo.name);

		WritingPractice practice = Robolectric.buildActivity(WritingPractice.class, toPractice).setup().get();
		TextView title = practice.findViewById(R.id.title_bar_text);
		assertEquals("yī (one)", title.getText().toString());
		// Nothing is traced yet, so Next and Listen are both hidden.
		assertDone(practice, false);
		trace(practice, along(YI));
		assertDone(practice, true);
		assertTrue(audio.isPlaying());

		// Next keeps Next and Listen shown; the next character's audio plays once it is done.
		practice.findViewById(R.id.b_next).performClick();
		assertEquals("èr (two)", title.getText().toString());
		trace(practice, along(ER1));
		// After only one of er4's two strokes, its audio has not started.
		assertFalse(audio.isPlaying());
		trace(practice, along(ER2));
		assertTrue(audio.isPlaying());
		practice.findViewById(R.id.b_next).performClick();
		// Next on the last listed character finishes the practice screen.
		assertTrue(practice.isFinishing());
	}

	@Test
	public void aWrongStartCompletesNothingAndResetMakesEveryStrokeBeTracedAgain() {
		// Index 1 is er4, the second row of lesson 1's list.
		WritingPractice practice = practice(1);
		trace(practice, along(ER1));
		// The second stroke drawn from its end: the finger lands far from the active stroke's start.
		trace(practice, along(new float[] { ER2[2], ER2[3], ER2[0], ER2[1] }));
		// ER1 was accepted, but the reversed second stroke was not, so the character is still
		// unfinished.
		assertDone(practice, false);
		trace(practice, along(ER2));
		assertDone(practice, true);

		practice.findViewById(R.id.b_reset).performClick();
		assertDone(practice, false);
		// After Reset the active stroke is the first one again, so tracing the second stroke alone
		// finishes nothing.
		trace(practice, along(ER2));
		assertDone(practice, false);
		trace(practice, along(ER1));
		trace(practice, along(ER2));
		assertDone(practice, true);
	}

	@Test
	public void aStrokeIsFollowedBesideItsMaskWithinTheStoredToleranceAndNoFurther() {
		// yi1's mask runs from x = 22 to 178 dp. With the default 25 dp the finger may end in line
		// with the bar, 8 dp past its end.
		WritingPractice practice = practice(0);
		trace(practice, new float[] { 30, 100, 70, 100, 110, 100, 140, 100, 186, 100 });
		assertDone(practice, true);

		// commit writes the tolerance synchronously under the tolerance key, before the new
		// practice screen below is built and reads it.
		PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
				.putInt("tolerance", 4).commit();
		practice = practice(0);
		// yi1's mask is a bar 16 dp thick around y = 100. The finger strays 20 dp above the line
		// (12 beyond the mask: more than 4, less than the 50 MyView once kept) and comes back.
		trace(practice, new float[] { 30, 100, 50, 100, 70, 100, 90, 80, 110, 80, 130, 100, 150, 100, 170, 100 });
		// The stray beyond the 4 dp tolerance spoils the whole trace.
		assertDone(practice, false);
		// A clean trace on the same screen still completes the stroke, so a failed attempt does
		// not block a retry.
		trace(practice, along(YI));
		assertDone(practice, true);
	}

	@Test
	public void aPlistWithLineBreaksAndIndentationIsRead() {
		// The XML uses line breaks, indentation and spaces between a key and its value.
		PlistParser plist = new PlistParser("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<plist version=\"1.0\">\n"
				+ "  <dict>\n    <key>width</key>\n    <integer>200</integer>\n    <key>height</key> <integer>180</integer>\n"
				+ "    <key>strokes</key>\n    <array>\n      <dict>\n        <key>image</key> <string>stroke01.png</string>\n"
				+ "        <key>start_x</key> <integer>30</integer>\n      </dict>\n    </array>\n  </dict>\n</plist>\n");
		assertEquals(200, plist.getWidth());
		assertEquals(180, plist.getHeight());
		assertEquals(1, plist.getStrokes().size());
		// Values come back as strings, even from integer elements.
		assertEquals("stroke01.png", plist.getStrokeData(0).get("image"));
		assertEquals("30", plist.getStrokeData(0).get("start_x"));
	}

	/**
	 * The character index follows lesson 1's list order: 0 is yi1, 1 is er4.
	 */
	private static WritingPractice practice(int character) {
		Intent intent = new Intent("uk.ac.obdarix.kmi.chinesecharacters.WritingPractice")
				.putExtra("lesson", 1).putExtra("character", character);
		return Robolectric.buildActivity(WritingPractice.class, intent).setup().get();
	}

	private static void assertDone(WritingPractice practice, boolean done) {
		// Next and Listen are checked separately, so one shown without the other fails.
		assertEquals(done, practice.findViewById(R.id.b_next).getVisibility() == View.VISIBLE);
		assertEquals(done, practice.findViewById(R.id.b_listen).getVisibility() == View.VISIBLE);
	}

	/** Eleven points from a stroke's start to its end. */
	private static float[] along(float[] s) {
		// 11 points make 22 floats. For YI the x values run 30, 44, …, 170 and y stays at 100.
		float[] xy = new float[22];
		for (int i = 0; i <= 10; i++) {
			xy[2 * i] = s[0] + (s[2] - s[0]) * i / 10;
			xy[2 * i + 1] = s[1] + (s[3] - s[1]) * i / 10;
		}
		return xy;
	}

	/**
	 * Draws MyView as the framework would (Robolectric does not draw it by itself; onDraw builds the
	 * active stroke's mask), then puts a finger down on the first point (dp in the centred group),
	 * moves it through the rest and lifts it.
	 */
	private static void trace(WritingPractice practice, float[] xy) {
		// MyView is the first child of main_view.
		View view = ((ViewGroup) practice.findViewById(R.id.main_view)).getChildAt(0);
		// The view must be laid out with a nonzero size, because createBitmap throws on a width or
		// height of 0.
		view.draw(new Canvas(Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888)));
		float d = view.getResources().getDisplayMetrics().density;
		// The 200 dp group is centred, so it is offset by half of the spare pixels. A 480 px wide
		// view at density 2 gives a 400 px group and ox = 40.
		float ox = (view.getWidth() - 200 * d) / 2, oy = (view.getHeight() - 200 * d) / 2;
		// The loop runs once more than there are points: DOWN at point 0, MOVE through the rest,
		// then UP repeating the last point, because p is clamped.
		for (int i = 0; i <= xy.length / 2; i++) {
			int p = Math.min(i, xy.length / 2 - 1);
			int action = i == 0 ? MotionEvent.ACTION_DOWN
					: i == xy.length / 2 ? MotionEvent.ACTION_UP : MotionEvent.ACTION_MOVE;
			MotionEvent event = MotionEvent.obtain(0, 0, action, ox + xy[2 * p] * d, oy + xy[2 * p + 1] * d, 0);
			view.dispatchTouchEvent(event);
			event.recycle();
		}
	}
}
