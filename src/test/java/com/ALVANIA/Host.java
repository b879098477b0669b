package com.ALVANIA;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.ALVANIA.stub.Machine;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowMediaPlayer;

/**
 * The Android host's part that Robolectric leaves to a test: it runs ConnectingService for the
 * pages that bind and start it, and opens the page that the app starts.
 */
public final class Host {
	private static ServiceController<ConnectingService> service;
	private static final List<ActivityController<?>> pages = new ArrayList<>();

	private Host() {
	}

	/** Creates ConnectingService and has each bindService to it deliver the service's binder. */
	public static ConnectingService bindConnectingService() {
		Application app = RuntimeEnvironment.getApplication();
		service = Robolectric.buildService(ConnectingService.class).create();
		// Every bindService gets this one service's binder, so all pages share the instance the
		// test drives.
		shadowOf(app).setComponentNameAndServiceForBindService(
				new ComponentName(app, ConnectingService.class), service.get().onBind(new Intent()));
		return service.get();
	}

	/** Ends ConnectingService, as Android does once the app has stopped it and no page is bound to it. */
	public static void destroyService() {
		service.destroy();
	}

	/** Delivers each start of ConnectingService that the app asked for, as Android would. */
	public static void runStartedServices() {
		Intent intent;
		// Each start is taken off the queue, so a later call delivers only starts asked for since.
		while ((intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null)
			service.get().onStartCommand(intent, 0, 0);
		// Runs main-thread work posted by onStartCommand before the caller checks.
		idle();
	}

	/**
	 * Starts each test as a new app process would: one process holds one MyApp, so the
	 * backgrounds that a former test's MyApp cached in static fields are dropped.
	 */
	public static void newProcess() throws ReflectiveOperationException {
		pages.clear();
		// Static fields survive between tests in one JVM; set with a null target because they are
		// static.
		for (String name : new String[] { "bg", "bg_b" }) {
			Field field = MyApp.class.getDeclaredField(name);
			field.setAccessible(true);
			field.set(null, null);
		}
	}

	/** Lets MediaPlayer play the app's sounds: each lasts a fifth of a second. */
	public static void playSounds() {
		// MediaInfo gets a 200 ms duration and no preparation delay.
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(200, 0));
	}

	/** Runs what is due on the main thread. */
	public static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Runs the main thread until the condition holds; the app's own threads run in real time. */
	public static void waitFor(String what, int seconds, BooleanSupplier condition) throws InterruptedException {
		// Bounded by wall-clock time and polled every 20 ms: 5 seconds allows about 250 polls,
		// each one idling the main looper first.
		for (long end = System.currentTimeMillis() + seconds * 1000L; System.currentTimeMillis() < end; Thread.sleep(20)) {
			idle();
			if (condition.getAsBoolean())
				return;
		}
		// Reached only when the time ran out before the condition held.
		fail("timed out waiting for " + what);
	}

	/** A finger drawn across the view from x to x. */
	public static void swipe(View v, float from, float to) {
		long t = SystemClock.uptimeMillis();
		// Only a down and an up event, 50 ms apart and at y = 10, with no moves between them.
		v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, from, 10, 0));
		v.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, to, 10, 0));
	}

	/** The text that a page's text view shows. */
	public static String text(Activity page, int id) {
		return ((TextView) page.findViewById(id)).getText().toString();
	}

	/**
	 * Turns the stand-in machine on and runs ConnectingService, with the app in the foreground and
	 * the link's flags as a new start leaves them.
	 */
	public static void connect() {
		ConstantValue.inAPP = true;
		// These statics outlive a test; a lost-link flag left set would make Workout start Main.
		ConstantValue.inSport = false;
		ConstantValue.A9DataTime = 0;
		ConstantValue.BTreciverCounter = 0;
		ConstantValue.BtconnectLost = false;
		Machine.on();
		bindConnectingService();
	}

	/** Ends the pages still open, leaves the app and breaks the link. */
	public static void disconnect() throws InterruptedException {
		// The pages end before inAPP is cleared and the machine is turned off, so their threads
		// stop while the link still exists.
		endPages();
		ConstantValue.inAPP = false;
		Machine.off();
	}

	/**
	 * Pairs with the stand-in machine (after connect()) as the user does: Main's connect, then
	 * the machine in the device list; ConnectingService then runs the link and Userchoice is started.
	 */
	public static void pair() throws InterruptedException {
		Robolectric.buildActivity(Main.class).setup().get().findViewById(R.id.main_connect).performClick();
		Bluetoothdevice devices = next(Bluetoothdevice.class);
		idle();
		shadowOf(devices.getListView()).performItemClick(0);
		runStartedServices();
		// Peeked, not taken, so the caller can still open and check the started page.
		waitFor("pairing", 5, () -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null);
	}

	/** Opens the page that the app started last and checks its class. */
	public static <T extends Activity> T next(Class<T> page) {
		// Taken off the queue, so each call opens a newer start.
		Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(page.getName(), intent.getComponent().getClassName());
		return open(page, intent).get();
	}

	/** Opens a page with the intent, as Android does; endPages ends it. */
	public static <T extends Activity> ActivityController<T> open(Class<T> page, Intent intent) {
		ActivityController<T> controller = Robolectric.buildActivity(page, intent).setup();
		pages.add(controller);
		return controller;
	}

	/**
	 * Ends the pages still open, as Android does when the app goes, and waits until their threads
	 * stop sending to the machine.
	 */
	public static void endPages() throws InterruptedException {
		for (ActivityController<?> page : pages) {
			// Skips pages the test has already destroyed.
			if (!page.get().isDestroyed())
				page.pause().stop().destroy();
			if (page.get() instanceof ConnectActivity && ((ConnectActivity) page.get()).thread != null)
				((ConnectActivity) page.get()).thread.join(3000);
		}
		pages.clear();
	}
}
