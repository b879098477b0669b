/*
 * Walks the launch path on the Robolectric host: the launcher activity hands straight on to Main,
 * Main shows the connect image from its drawable resource, and a click on its system button starts
 * SystemSet.
 */
package com.ALVANIA;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.ImageView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

	@Test
	public void launcherLeadsToMainWhichOpensSystemSettings() {
		IFIA2000Activity launcher = Robolectric.buildActivity(IFIA2000Activity.class).setup().get();
		// getNextStartedActivity takes the launcher's intent off the queue, and Main is then built
		// from that same intent, extras included.
		Intent next = shadowOf(launcher).getNextStartedActivity();
		assertEquals(Main.class.getName(), next.getComponent().getClassName());

		Main main = Robolectric.buildActivity(Main.class, next).setup().get();
		ImageView connect = main.findViewById(R.id.main_connect);
		assertEquals(R.drawable.main_connect, shadowOf(connect.getDrawable()).getCreatedFromResId());

		main.findViewById(R.id.main_system).performClick();
		assertEquals(SystemSet.class.getName(),
				shadowOf(main).getNextStartedActivity().getComponent().getClassName());
	}
}
