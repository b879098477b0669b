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
 * The recovery test over the Bluetooth link: the page and ConnectingService's poll ask the stand-in
 * machine for its data, and the pulse it reads reaches the page; the 60 second count and the rating.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {Machine.class, Machine.Radio.class})
public class RecoveryTest {
	private Application app;
	// Kept so a test can destroy the page it opened last.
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
		// Pairing starts Userchoice. Reading it here also removes it from the queue, so later
		// started() calls only see launches made by the pages.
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

	/** Waits (the page asks each second, the service every 3 s) until the page shows the pulse that the machine reads. */
	private static void pulseShown(Recovery page, int pulse) throws InterruptedException {
		Host.waitFor("pulse " + pulse, 8, () -> Host.text(page, R.id.recoverypulse).equals(String.valueOf(pulse)));
	}

	private static void aMinutePasses() {
		// 61 s is one more than the page's 60 second count, so the count has surely ended. Only
		// the main looper runs here, so the machine's replies are still awaited in rating().
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(61));
	}

	/** The rating that the page shows once the machine's next data has come after the minute. */
	private static int rating(Recovery page) throws InterruptedException {
		ImageView show = page.findViewById(R.id.recoveryshow);
		Host.waitFor("the rating", 8, () -> show.getDrawable() != null);
		// The rating is shown as a BitmapDrawable, so the resource id is read from its bitmap.
		return shadowOf(((BitmapDrawable) show.getDrawable()).getBitmap()).getCreatedFromResId();
	}

	private String started() {
		return shadowOf(app).getNextStartedActivity().getComponent().getClassName();
	}

	/** Whether the machine has heard a frame of the page's: code (a3, a5, ...), ids, then data. */
	private static boolean heard(String code, String data) {
		// A frame starts with "f0", then the code, ClientID, MeterID and the data. Empty data
		// matches any frame with that code.
		String start = "f0" + code + ConstantValue.ClientID + ConstantValue.MeterID + data;
		// The machine's thread adds to this list, so the stream reads it under the list's lock.
		synchronized (Machine.heard) {
			return Machine.heard.stream().anyMatch(f -> f.startsWith(start));
		}
	}

	/** The home button's stop reaches the machine. */
	private static void homeStopsTheMachine(Recovery page) throws InterruptedException {
		page.findViewById(R.id.recoveryhome).performClick();
		Host.waitFor("the stop", 5, () -> heard("a5", "03"));
	}

	@Test
	public void countsAMinuteFromTheFirstPulseThenRatesAndLeadsOn() throws InterruptedException {
		Machine.pulse = 152;
		Recovery page = page();
		pulseShown(page, 152);
		// The count starts from the first pulse (152). The pulse after the minute, 117, is a fall
		// of 35, which lies in the 30 to 39 band that rates good.
		Machine.pulse = 117;
		aMinutePasses();
		assertEquals("00", Host.text(page, R.id.recoverysec));
		// a fall of 35 beats: (60 - 35) / 10 = 2.5
		assertEquals(R.drawable.recovery_good, rating(page));
		assertEquals("117", Host.text(page, R.id.recoverypulse));

		int[] buttons = { R.id.recoveryhome, R.id.recoveryrank, R.id.recoveryworkout };
		Class<?>[] targets = { MemberGuestMain.class, MemberRank.class, Workout.class };
		for (int i = 0; i < buttons.length; i++) {
			// Every button leaves the page, so each one is clicked on a freshly opened page.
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
	public void setsTheMachineUpAndStopsItLaterEvenAfterAnErrorReply() throws InterruptedException {
		Recovery page = page();
		// reset, mode, set values and start reach the machine; it rides 10 s, past the page's eleventh send
		Host.waitFor("ten seconds ridden", 20, () -> Machine.seconds() >= 10);
		assertTrue(heard("a5", "04") && heard("a3", "") && heard("a4", ""));
		// the machine replies with an error (B7); the data read after it shows that it has come
		Machine.sendB7();
		Machine.pulse = 100;
		pulseShown(page, 100);
		homeStopsTheMachine(page);
	}

	@Test
	public void heartSignalBackClosesTheDialogAndTheStopStillGoesOut() throws InterruptedException {
		Machine.pulse = 0;
		Recovery page = page();
		Host.waitFor("the need heart dialog", 8, () -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
		Machine.pulse = 120;
		// When a pulse comes back, the need heart dialog closes on its own.
		pulseShown(page, 120);
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
		homeStopsTheMachine(page);
	}

	@Test
	public void eachWholeBeatFallGetsItsBand() throws InterruptedException {
		// Each fall is the top of a 10-beat band: 0 to 9 rates poor, and so on up to 59. A fall of
		// 60 still rates excellent.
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
			// Ends this round's page before the next one opens, so only one page is live at a
			// time.
			shown.pause().stop().destroy();
		}
	}
}
