package com.ALVANIA;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;

import java.time.Duration;

import com.ALVANIA.stub.Machine;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

/**
 * The recovery test over the Bluetooth link: ConnectingService's own poll asks the stand-in machine
 * for its data, and the pulse it reads reaches the page; the 60 second count and the rating.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {Machine.class, Machine.Radio.class})
public class RecoveryTest {
	private Application app;
	private ActivityController<Recovery> shown;

	@Before
	public void setUp() throws Exception {
		ConstantValue.langauge = 1;
		ConstantValue.style = 1;
		ConstantValue.screen_width = 1280;
		ConstantValue.Identity = 1;
		ConstantValue.MemberRankonStart = false;
		ConstantValue.WorkoutonStart = false;
		Host.newProcess();
		app = RuntimeEnvironment.getApplication();
		Host.connect();
		Host.pair();
		assertEquals(Userchoice.class.getName(), started());
	}

	@After
	public void tearDown() throws InterruptedException {
		Host.disconnect();
	}

	private Recovery page() {
		Intent intent = new Intent(app, Recovery.class).putExtra("memberID", 1);
		shown = Host.open(Recovery.class, intent);
		Recovery page = shown.get();
		// the host shows the page's window (Robolectric leaves it GONE), so its Chronometer runs
		page.getWindow().getDecorView().dispatchWindowVisibilityChanged(View.VISIBLE);
		Host.idle();
		return page;
	}

	/** Waits (the service polls every 3 s) until the page shows the pulse that the machine reads. */
	private static void pulseShown(Recovery page, int pulse) throws InterruptedException {
		Host.waitFor("pulse " + pulse, 8, () -> Host.text(page, R.id.recoverypulse).equals(String.valueOf(pulse)));
	}

	private static void aMinutePasses() {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(61));
	}

	/** The rating that the page shows once the machine's next data has come after the minute. */
	private static int rating(Recovery page) throws InterruptedException {
		ImageView show = page.findViewById(R.id.recoveryshow);
		Host.waitFor("the rating", 8, () -> show.getDrawable() != null);
		return shadowOf(((BitmapDrawable) show.getDrawable()).getBitmap()).getCreatedFromResId();
	}

	private String started() {
		return shadowOf(app).getNextStartedActivity().getComponent().getClassName();
	}

	@Test
	public void countsAMinuteFromTheFirstPulseThenRatesAndLeadsOn() throws InterruptedException {
		Machine.pulse = 152;
		Recovery page = page();
		pulseShown(page, 152);
		Machine.pulse = 117;
		aMinutePasses();
		assertEquals("00", Host.text(page, R.id.recoverysec));
		// a fall of 35 beats: (60 - 35) / 10 = 2.5
		assertEquals(R.drawable.recovery_good, rating(page));
		assertEquals("117", Host.text(page, R.id.recoverypulse));

		int[] buttons = { R.id.recoveryhome, R.id.recoveryrank, R.id.recoveryworkout };
		Class<?>[] targets = { MemberGuestMain.class, MemberRank.class, Workout.class };
		for (int i = 0; i < buttons.length; i++) {
			Recovery again = page();
			again.findViewById(buttons[i]).performClick();
			assertEquals(targets[i].getName(), started());
		}
	}

	@Test
	public void zeroPulseShowsNeedHeartDialogWhoseButtonGoesToWorkout() throws InterruptedException {
		Machine.pulse = 0;
		Recovery page = page();
		Host.waitFor("the need heart dialog", 8, () -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
		Dialog needheart = ShadowDialog.getLatestDialog();
		needheart.findViewById(R.id.button1).performClick();
		assertFalse(needheart.isShowing());
		assertEquals(Workout.class.getName(), started());
	}

	@Test
	public void eachWholeBeatFallGetsItsBand() throws InterruptedException {
		int[] falls = { 9, 19, 29, 39, 49, 59, 60 };
		int[] bands = { R.drawable.recovery_poor, R.drawable.recovery_below_average,
				R.drawable.recovery_satisfactory, R.drawable.recovery_good, R.drawable.recovery_very_good,
				R.drawable.recovery_excellent, R.drawable.recovery_excellent };
		for (int i = 0; i < falls.length; i++) {
			Machine.pulse = 150;
			Recovery page = page();
			pulseShown(page, 150);
			Machine.pulse = 150 - falls[i];
			aMinutePasses();
			assertEquals("fall " + falls[i], bands[i], rating(page));
			shown.pause().stop().destroy();
		}
	}
}
