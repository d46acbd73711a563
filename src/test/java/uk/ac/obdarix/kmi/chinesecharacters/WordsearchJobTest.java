/*
 * Drives the lesson 2 word search from its intro into WordsearchTest by sending synthetic drags to
 * the CharacterGridView. Setup gives every MediaPlayer a 1000 ms clip and records each one created
 * in played, so tests can count the clips and match their order. The first test finds every puzzle
 * 1 answer in order and checks the pager, the revealed page, the audio, the analytics log, the
 * replay dialog and the flip to puzzle 2. The second test checks that drags that stray or end in
 * the wrong cell change nothing. drag and touch turn cell coordinates into motion events; pageOf
 * finds a page by its English text.
 */
package uk.ac.obdarix.kmi.chinesecharacters;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;
import android.widget.ViewFlipper;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowMediaPlayer;

import uk.ac.obdarix.kmi.chinesecharacters.view.CharacterGridView;

@RunWith(RobolectricTestRunner.class)
public class WordsearchJobTest {
	/**
	 * Settings.getWordsearchAnswers(LESSON) is indexed as [puzzle][answer]: [0] is the front of
	 * the flipper and [1] is the back.
	 */
	private static final int LESSON = 2;
	/**
	 * Players are added in creation order, so played.get(i) belongs to the i-th answer found, as
	 * long as nothing else created a player first.
	 */
	private final List<ShadowMediaPlayer> played = new ArrayList<>();
	private WordsearchTest test;

	@Before
	public void startTestFromIntro() {
		// MediaInfo(1000, 0) gives each clip a 1000 ms duration and no preparation delay.
		ShadowMediaPlayer.setMediaInfoProvider(ds -> new ShadowMediaPlayer.MediaInfo(1000, 0));
		ShadowMediaPlayer.setCreateListener((player, shadow) -> played.add(shadow));
		Intent start = new Intent().putExtra("lesson", LESSON);
		// The explicit class name makes the intent start Wordsearch itself.
		start.setClassName("uk.ac.obdarix.kmi.chinesecharacters", Wordsearch.class.getName());
		Wordsearch intro = Robolectric.buildActivity(Wordsearch.class, start).setup().get();
		intro.findViewById(R.id.b_start).performClick();
		Intent next = shadowOf(intro).getNextStartedActivity();
		assertTrue(intro.isFinishing());
		// Resolving through the package manager checks where the intent really goes, whether it
		// names a component or only an action.
		assertEquals(WordsearchTest.class.getName(),
				intro.getPackageManager().resolveActivity(next, 0).activityInfo.name);
		test = Robolectric.buildActivity(WordsearchTest.class, next).setup().get();
		// Runs anything posted to the main thread during setup, so later checks see its effects.
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void findingEveryAnswerRevealsPagesOffersReplayAndFlipShowsPuzzle2() {
		WordsearchAnswer[][] answers = Settings.getWordsearchAnswers(LESSON);
		assertEquals(test.getString(R.string.wordsearch_puzzle_1), title());
		View side = flipper().getCurrentView();
		// Puzzle 1 is the flipper's first child.
		assertEquals(flipper().getChildAt(0), side);
		// The square grid fits the height left under the pager, down to its last row.
		View grid = side.findViewById(R.id.characterGridView);
		assertEquals(grid.getWidth(), grid.getHeight());
		assertTrue(grid.getBottom() <= side.getHeight());
		ViewPager pager = side.findViewById(R.id.pager);
		for (int i = 0; i < answers[0].length; i++) {
			WordsearchAnswer a = answers[0][i];
			drag(side, a.startCol, a.startRow, a.endCol, a.endRow);
			// The pager moves to item i as answer i is found, so the answers must be dragged in
			// array order.
			assertEquals(i, pager.getCurrentItem());
			View page = pageOf(pager, a);
			assertEquals(View.VISIBLE, page.findViewById(R.id.answer_pinyin).getVisibility());
			assertEquals(View.VISIBLE, page.findViewById(R.id.answer_chinese).getVisibility());
			assertEquals(a.answerAudioResId, played.get(i).getSourceResId());
			// The next answer's page is still hidden, so only the dragged answer was revealed.
			if (i + 1 < answers[0].length) {
				assertEquals(View.GONE, pageOf(pager, answers[0][i + 1])
						.findViewById(R.id.answer_pinyin).getVisibility());
			}
		}
		assertEquals(answers[0].length, played.size());
		// The Tracker stub logs each hit under the Analytics tag with its fields in key order, so
		// the event's action appears as action=Word Search.
		assertTrue(ShadowLog.getLogsForTag("Analytics").stream()
				.anyMatch(l -> l.msg.contains("action=Word Search")));

		// Moves the main looper's clock on by three seconds, so the delayed replay dialog gets
		// posted.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
		AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
		assertNotNull(dialog);
		assertTrue(dialog.isShowing());
		// The positive button starts another round, which hides every revealed page again.
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		for (WordsearchAnswer a : answers[0]) {
			assertEquals(View.GONE, pageOf(pager, a).findViewById(R.id.answer_pinyin).getVisibility());
		}
		// After Play again the answers can be found (and heard) again.
		WordsearchAnswer last = answers[0][answers[0].length - 1];
		drag(side, last.startCol, last.startRow, last.endCol, last.endRow);
		assertEquals(View.VISIBLE, pageOf(pager, last).findViewById(R.id.answer_pinyin).getVisibility());
		// Finding an answer a second time creates one more player.
		assertEquals(answers[0].length + 1, played.size());

		test.findViewById(R.id.flipButton).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(test.getString(R.string.wordsearch_puzzle_2), title());
		View back = flipper().getCurrentView();
		assertEquals(flipper().getChildAt(1), back);
		ViewPager backPager = back.findViewById(R.id.pager);
		// Answer 1 is found before answer 0, so the pager jumps to item 1 while answer 0 stays
		// hidden.
		WordsearchAnswer b = answers[1][1];
		drag(back, b.startCol, b.startRow, b.endCol, b.endRow);
		assertEquals(1, backPager.getCurrentItem());
		View page = pageOf(backPager, b);
		assertEquals(View.VISIBLE, page.findViewById(R.id.answer_pinyin).getVisibility());
		assertEquals(View.VISIBLE, page.findViewById(R.id.answer_chinese).getVisibility());
		assertEquals(View.GONE, pageOf(backPager, answers[1][0])
				.findViewById(R.id.answer_pinyin).getVisibility());
		// The newest player must be playing this answer's clip.
		assertEquals(b.answerAudioResId, played.get(played.size() - 1).getSourceResId());
	}

	@Test
	public void dragsThatLeaveTheRowOrEndInTheWrongCellFindNothing() {
		View side = flipper().getCurrentView();
		ViewPager pager = side.findViewById(R.id.pager);
		WordsearchAnswer a = Settings.getWordsearchAnswers(LESSON)[0][0];
		// The first answer lies in a single row, which the detour below relies on.
		assertEquals(a.startRow, a.endRow);
		CharacterGridView grid = side.findViewById(R.id.characterGridView);
		// The grid is split into four cells across; drag uses the same split.
		float cell = grid.getWidth() / 4f;
		long t = SystemClock.uptimeMillis();
		// The centre of the answer's row: for row 1 that is 1.5 cells down.
		float y = (a.startRow + 0.5f) * cell;
		// Right start and end cells, but the drag dips into the next row on the way.
		touch(grid, t, MotionEvent.ACTION_DOWN, (a.startCol + 0.5f) * cell, y);
		// 0.6 of a cell below the centre reaches the next row: for row 1, 1.5 + 0.6 = 2.1 falls in
		// row 2.
		touch(grid, t, MotionEvent.ACTION_MOVE, (a.endCol + 0.5f) * cell, y + cell * 0.6f);
		touch(grid, t, MotionEvent.ACTION_MOVE, (a.endCol + 0.5f) * cell, y);
		touch(grid, t, MotionEvent.ACTION_UP, (a.endCol + 0.5f) * cell, y);
		// Right start cell, wrong end cell (one past the answer's end).
		drag(side, a.startCol, a.startRow, a.endCol + 1, a.endRow);
		shadowOf(Looper.getMainLooper()).idle();

		// Neither drag played a clip, moved the pager or revealed a page.
		assertEquals(0, played.size());
		assertEquals(0, pager.getCurrentItem());
		for (int i = 0; i < pager.getChildCount(); i++) {
			assertEquals(View.GONE, pager.getChildAt(i).findViewById(R.id.answer_pinyin).getVisibility());
			assertEquals(View.GONE, pager.getChildAt(i).findViewById(R.id.answer_chinese).getVisibility());
		}
	}

	private ViewFlipper flipper() {
		return test.findViewById(R.id.viewFlipper);
	}

	private String title() {
		return ((TextView) test.findViewById(R.id.title_bar_text)).getText().toString();
	}

	/** The page showing this answer's English, found by content rather than by child index. */
	private static View pageOf(ViewPager pager, WordsearchAnswer a) {
		// Every child is scanned and the last match wins, because a page's child index need not
		// match its pager item. No match fails the test.
		View found = null;
		for (int i = 0; i < pager.getChildCount(); i++) {
			View page = pager.getChildAt(i);
			if (a.answerEnglish.equals(((TextView) page.findViewById(R.id.answer_english)).getText().toString())) {
				found = page;
			}
		}
		assertNotNull("no page for " + a.answerEnglish, found);
		return found;
	}

	/** Drags cell by cell along a row or column, from the start cell's centre to the end cell's. */
	private static void drag(View side, int col0, int row0, int col1, int row1) {
		CharacterGridView grid = side.findViewById(R.id.characterGridView);
		float cell = grid.getWidth() / 4f;
		// An unlaid-out grid has width 0, so every point would collapse onto 0.
		assertTrue("grid not laid out", cell > 0);
		long t = SystemClock.uptimeMillis();
		touch(grid, t, MotionEvent.ACTION_DOWN, (col0 + 0.5f) * cell, (row0 + 0.5f) * cell);
		// There is one MOVE per cell along the longer axis. From (0,1) to (3,1) steps is 3, giving
		// MOVEs at columns 1, 2 and 3.
		int steps = Math.max(Math.abs(col1 - col0), Math.abs(row1 - row0));
		for (int s = 1; s <= steps; s++) {
			float c = col0 + (col1 - col0) * s / (float) steps, r = row0 + (row1 - row0) * s / (float) steps;
			touch(grid, t, MotionEvent.ACTION_MOVE, (c + 0.5f) * cell, (r + 0.5f) * cell);
		}
		// UP lands on the end cell's centre, the same as the last MOVE.
		touch(grid, t, MotionEvent.ACTION_UP, (col1 + 0.5f) * cell, (row1 + 0.5f) * cell);
	}

	private static void touch(View grid, long downTime, int action, float x, float y) {
		// Every event in a drag shares one down time, and the event time is the current uptime.
		// The event is recycled once dispatched.
		MotionEvent e = MotionEvent.obtain(downTime, SystemClock.uptimeMillis(), action, x, y, 0);
		grid.dispatchTouchEvent(e);
		e.recycle();
	}
}
