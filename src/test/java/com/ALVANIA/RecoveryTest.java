package com.ALVANIA;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import java.lang.reflect.Field;
import java.time.Duration;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

/** The recovery test: pulses from the stand-in machine, the 60 second count and the rating. */
@RunWith(RobolectricTestRunner.class)
public class RecoveryTest {
	private Application app;
	private ActivityController<Recovery> shown;

	@Before
	public void setUp() throws Exception {
		ConstantValue.inAPP = true;
		ConstantValue.langauge = 1;
		ConstantValue.style = 1;
		ConstantValue.screen_width = 1280;
		ConstantValue.Identity = 1;
		ConstantValue.MemberRankonStart = false;
		ConstantValue.WorkoutonStart = false;
		// One app process holds one MyApp: drop the cached backgrounds a former test's MyApp left.
		for (String name : new String[] { "bg", "bg_b" }) {
			Field f = MyApp.class.getDeclaredField(name);
			f.setAccessible(true);
			f.set(null, null);
		}
		app = RuntimeEnvironment.getApplication();
		Host.bindConnectingService();
		// the app's test mode: BTSimulation answers each frame the pages send
		app.startService(new Intent(app, ConnectingService.class).putExtra("TestVersion", true));
		Host.runStartedServices();
	}

	private Recovery page() {
		Intent intent = new Intent(app, Recovery.class).putExtra("memberID", 1);
		shown = Robolectric.buildActivity(Recovery.class, intent).setup();
		Recovery page = shown.get();
		// the host shows the page's window (Robolectric leaves it GONE), so its Chronometer runs
		page.getWindow().getDecorView().dispatchWindowVisibilityChanged(View.VISIBLE);
		Host.idle();
		return page;
	}

	/** The keep-control poll: an A2 frame, which the stand-in machine answers with its B2 data. */
	private static void poll(Recovery page) {
		page.sendCommand(page.computeChecksum("F0A2" + ConstantValue.ClientID + ConstantValue.MeterID));
		Host.idle();
	}

	/** The machine's B2 frame with a chosen pulse, as ConnectingService passes it on. */
	private void machineReports(Recovery page, int pulse) {
		String frame = page.computeChecksum("F0B2" + ConstantValue.ClientID + ConstantValue.MeterID + "0101010101"
				+ "01" + page.fromDecimal(pulse / 100 + 1) + page.fromDecimal(pulse % 100 + 1) + "0103020202");
		app.sendBroadcast(new Intent("android.intent.action.acceptMessage").putExtra("CommandType", 2)
				.putExtra("acceptMessage", frame));
		Host.idle();
	}

	private static void aMinutePasses() {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(61));
	}

	private static int rating(Recovery page) {
		ImageView show = page.findViewById(R.id.recoveryshow);
		if (show.getDrawable() == null)
			return 0;
		return shadowOf(((BitmapDrawable) show.getDrawable()).getBitmap()).getCreatedFromResId();
	}

	private static String started(Recovery page) {
		return shadowOf(page).getNextStartedActivity().getComponent().getClassName();
	}

	@Test
	public void countsAMinuteFromTheFirstPulseThenRatesAndLeadsOn() {
		Recovery page = page();
		poll(page);
		assertEquals("95", ((TextView) page.findViewById(R.id.recoverypulse)).getText().toString());
		aMinutePasses();
		assertEquals("00", ((TextView) page.findViewById(R.id.recoverysec)).getText().toString());
		poll(page);
		// the stand-in machine keeps reporting 95: no fall, the poorest rating
		assertEquals(R.drawable.recovery_poor, rating(page));

		int[] buttons = { R.id.recoveryhome, R.id.recoveryrank, R.id.recoveryworkout };
		Class<?>[] targets = { MemberGuestMain.class, MemberRank.class, Workout.class };
		for (int i = 0; i < buttons.length; i++) {
			Recovery again = page();
			again.findViewById(buttons[i]).performClick();
			assertEquals(targets[i].getName(), started(again));
		}
	}

	@Test
	public void zeroPulseShowsNeedHeartDialogWhoseButtonGoesToWorkout() {
		Recovery page = page();
		machineReports(page, 0);
		Dialog needheart = ShadowDialog.getLatestDialog();
		assertTrue(needheart.isShowing());
		needheart.findViewById(R.id.button1).performClick();
		assertFalse(needheart.isShowing());
		assertEquals(Workout.class.getName(), started(page));
	}

	@Test
	public void eachWholeBeatFallGetsItsBand() {
		int[] falls = { 9, 19, 29, 39, 49, 59, 60 };
		int[] bands = { R.drawable.recovery_poor, R.drawable.recovery_below_average,
				R.drawable.recovery_satisfactory, R.drawable.recovery_good, R.drawable.recovery_very_good,
				R.drawable.recovery_excellent, R.drawable.recovery_excellent };
		for (int i = 0; i < falls.length; i++) {
			Recovery page = page();
			machineReports(page, 150);
			aMinutePasses();
			machineReports(page, 150 - falls[i]);
			assertEquals("fall " + falls[i], bands[i], rating(page));
			shown.pause().stop().destroy();
		}
	}
}
