/*
 * Tests the Upgrade screen that clicking lesson six in the lesson list opens; the PlayStore stub's
 * answer decides whether the purchase succeeds. If unpaid, Upgrade stays open with a message, no
 * upgraded flag is saved and lesson six still leads to Upgrade. If paid, Upgrade finishes, the
 * flag is saved, lesson six's subtext is hidden and a click opens ChineseCharacters for lesson 6.
 * Also checks the References screen text.
 */
package uk.ac.obdarix.kmi.chinesecharacters;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static uk.ac.obdarix.kmi.chinesecharacters.ScreensTest.clickLesson;
import static uk.ac.obdarix.kmi.chinesecharacters.ScreensTest.openLessonList;

import android.content.Intent;
import android.content.SharedPreferences;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.android.vending.billing.PlayStore;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class UpgradeTest {

	/**
	 * The purchase answer is a static field that outlives a test, so it is reset here to keep a
	 * paid answer from reaching the next test.
	 */
	@After
	public void storeAnswersUnpaidAgain() {
		PlayStore.setPurchased(false);
	}

	private static boolean upgraded(LessonList list) {
		// The file name and key both come from string resources. Mode 0 is MODE_PRIVATE, and a
		// flag that was never written reads as false.
		SharedPreferences prefs = list.getSharedPreferences(list.getString(R.string.preferences), 0);
		return prefs.getBoolean(list.getString(R.string.upgraded), false);
	}

	@Test
	public void unpaidUpgradeSaysSoAndLeavesLessonSixLocked() {
		LessonList list = openLessonList();
		// clickLesson returns the intent the row click started, and Upgrade is built from it.
		Upgrade upgrade = Robolectric.buildActivity(Upgrade.class, clickLesson(list, 6)).setup().get();
		upgrade.findViewById(R.id.b_upgrade).performClick();

		assertEquals(upgrade.getString(R.string.upgrade_not_purchased),
				((TextView) upgrade.findViewById(R.id.upgrade_text)).getText().toString());
		assertFalse(upgrade.isFinishing());
		assertFalse(upgraded(list));
		// A second click still routes to Upgrade, so the failed purchase left lesson six locked.
		assertEquals(Upgrade.class.getName(), clickLesson(list, 6).getComponent().getClassName());
	}

	@Test
	public void paidUpgradeUnlocksLessonSix() {
		// This must be set before the Upgrade button is pressed, since the stub answers with
		// whatever was set last.
		PlayStore.setPurchased(true);
		ActivityController<LessonList> controller = Robolectric.buildActivity(LessonList.class,
				new Intent("uk.ac.obdarix.kmi.chinesecharacters.LessonList")).setup();
		LessonList list = controller.get();
		Upgrade upgrade = Robolectric.buildActivity(Upgrade.class, clickLesson(list, 6)).setup().get();
		// The list is paused while Upgrade is in front and resumed afterwards, like on a device.
		// The row and click checks come after the resume.
		controller.pause();
		upgrade.findViewById(R.id.b_upgrade).performClick();
		assertTrue(upgrade.isFinishing());
		assertTrue(upgraded(list));

		controller.resume();
		ListView listView = (ListView) list.findViewById(R.id.list);
		// Row 6 is built fresh from the adapter, so its subtext reflects the saved flag and not a
		// cached view.
		View row = listView.getAdapter().getView(6, null, listView);
		assertEquals(View.GONE, row.findViewById(R.id.list_subtext).getVisibility());
		Intent lesson6 = clickLesson(list, 6);
		assertEquals("uk.ac.obdarix.kmi.chinesecharacters.ChineseCharacters", lesson6.getAction());
		assertEquals(6, lesson6.getIntExtra("lesson", 0));
	}

	@Test
	public void referencesShowTheirText() {
		References references = Robolectric.buildActivity(References.class).setup().get();
		TextView text = (TextView) references.findViewById(R.id.references_text);
		assertEquals(references.getString(R.string.references_text), text.getText().toString());
	}
}
