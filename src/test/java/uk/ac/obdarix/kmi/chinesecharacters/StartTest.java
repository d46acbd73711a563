/*
 * Checks the launch path. SplashScreen waits at least three seconds, starts the lesson list by
 * action alone and then finishes. The intent must resolve through the manifest to LessonList,
 * which shows seven rows.
 */
package uk.ac.obdarix.kmi.chinesecharacters;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

	@Test
	public void splashLeadsToTheLessonListAfterThreeSeconds() throws Exception {
		long start = System.nanoTime();
		SplashScreen splash = Robolectric.buildActivity(SplashScreen.class).setup().get();
		Intent next = null;
		// The splash thread starts the list, then finishes: wait for both.
		for (int i = 0; i < 200 && (next == null || !splash.isFinishing()); i++) {
			// Real sleeps are needed because the splash waits on its own thread. Idling the main
			// looper runs whatever that thread posted. The loop gives up after 200 × 50 ms, which
			// is 10 s.
			Thread.sleep(50);
			shadowOf(Looper.getMainLooper()).idle();
			if (next == null) next = shadowOf(splash).getNextStartedActivity();
		}
		// Elapsed nanoseconds divided by 1,000,000 give milliseconds, which must be at least 3000.
		assertTrue((System.nanoTime() - start) / 1000000 >= 3000);
		assertEquals("uk.ac.obdarix.kmi.chinesecharacters.LessonList", next.getAction());
		assertTrue(splash.isFinishing());
		// The intent names no component, so this resolution shows which activity the action really
		// reaches.
		ResolveInfo target = splash.getPackageManager().resolveActivity(next, 0);
		assertEquals(LessonList.class.getName(), target.activityInfo.name);

		LessonList list = Robolectric.buildActivity(LessonList.class, next).setup().get();
		assertEquals(7, ((android.widget.ListView) list.findViewById(R.id.list)).getCount());
	}
}
