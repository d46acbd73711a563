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
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

	@Test
	public void splashLeadsToTheLessonListAfterThreeSeconds() throws Exception {
		ActivityController<SplashScreen> controller = Robolectric.buildActivity(SplashScreen.class).setup();
		SplashScreen splash = controller.get();
		Thread.sleep(1500);
		assertEquals(null, shadowOf(splash).getNextStartedActivity());
		Thread.sleep(2500);
		shadowOf(Looper.getMainLooper()).idle();

		Intent next = shadowOf(splash).getNextStartedActivity();
		assertEquals("uk.ac.obdarix.kmi.chinesecharacters.LessonList", next.getAction());
		assertTrue(splash.isFinishing());
		ResolveInfo target = splash.getPackageManager().resolveActivity(next, 0);
		assertEquals(LessonList.class.getName(), target.activityInfo.name);

		LessonList list = Robolectric.buildActivity(LessonList.class, next).setup().get();
		assertEquals(7, ((android.widget.ListView) list.findViewById(R.id.list)).getCount());
	}
}
