/*
 * Drives the app's Bluetooth pages through Robolectric against the Machine shadow. Each test
 * starts from a fresh process state, turns the machine on and runs ConnectingService through Host.
 * It then taps through Main, Bluetoothdevice and Userchoice and polls in real time while the
 * service's threads and the machine exchange frames. Pages are opened through the open helper,
 * which keeps their controllers so later opens and tearDown can end them. The tests check toasts,
 * alert dialogs, started and stopped services, and the speed and level values that ConstantValue
 * ends up holding.
 */
package com.ALVANIA;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.app.Service;
import android.bluetooth.BluetoothAdapter;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.ALVANIA.stub.Machine;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowBluetoothAdapter;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Set;

/** Connecting to the machine (the stand-in in stubs/), the app's test mode and Userchoice. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {Machine.class, Machine.Radio.class})
public class ConnectTest {
	// Controllers of the pages opened by open. A page that has finished is destroyed on the next
	// open; the rest are destroyed in tearDown.
	private final List<ActivityController<?>> pages = new ArrayList<>();
	// The threads alive before the test, so the service test can pick out the threads that this
	// test added.
	private Set<Thread> before;

	@Before
	public void setUp() throws Exception {
		// Taken first, before newProcess and connect, so no thread started by this test is counted
		// as already there.
		before = Thread.getAllStackTraces().keySet();
		Host.newProcess();
		// ConstantValue's fields are static and outlive a test in the same JVM. The zeros make the
		// later waits for 15 and 8 see only values written during this test.
		ConstantValue.bluetoothTestVer = false;
		ConstantValue.SpeedValue = 0;
		ConstantValue.LevelValue = 0;
		// Binds a newly created ConnectingService, so each test talks to its own service instance.
		Host.connect();
	}

	@After
	public void tearDown() throws InterruptedException {
		// Runs before this test's own pages are destroyed, so Host's pages end, the app is left
		// and the machine is off first.
		Host.disconnect();
		for (ActivityController<?> page : pages)
			page.pause().stop().destroy();
	}

	@Test
	public void connectPairsOpensUserchoiceAndKeepsControl() throws Exception {
		// pair waits only until some activity start is recorded; the toast and the frames are
		// checked after that.
		pair();
		assertEquals("Paired", ShadowToast.getTextOfLatestToast());
		// The first frame the machine heard must begin with f0a0 followed by the client and meter
		// IDs from ConstantValue.
		assertTrue(Machine.heard.get(0).startsWith("f0a0" + ConstantValue.ClientID + ConstantValue.MeterID));
		// An f0a2 frame arriving within 5 s shows that the link keeps sending after Userchoice has
		// been started.
		Host.waitFor("the machine", 5, () -> Machine.heard.stream().anyMatch(f -> f.startsWith("f0a2")));
	}

	@Test
	public void refusedPairingLeadsBackToMain() throws Exception {
		Bluetoothdevice devices = devices();
		Machine.silence();
		shadowOf(devices.getListView()).performItemClick(0);
		Host.runStartedServices();
		// Waits for the app's first frame, so the BD frame sent next answers it and does not
		// arrive before the app asks.
		Host.waitFor("the machine", 5, () -> !Machine.heard.isEmpty());
		Machine.sendBD(0x11);
		// The device page finishing is the sign that the answer was handled; the toast is read
		// only after that.
		Host.waitFor("the machine", 5, () -> devices.isFinishing());
		assertEquals("Can not pair", ShadowToast.getTextOfLatestToast());
		// open asserts that Main is the page the app started after the device page finished.
		open(Main.class);
	}

	@Test
	public void testModeAnswersFromTheApp() throws Exception {
		// Test mode is reached as the user reaches it: Main's system button, then SystemSet's
		// Bluetooth test switch and its back button.
		Main main = Robolectric.buildActivity(Main.class).setup().get();
		main.findViewById(R.id.main_system).performClick();
		SystemSet set = open(SystemSet.class);
		set.findViewById(R.id.BluetoothTest).performClick();
		set.findViewById(R.id.systemback).performClick();
		// This open also destroys SystemSet, which finished when its back button was tapped.
		open(Main.class).findViewById(R.id.main_connect).performClick();
		View test = open(Bluetoothdevice.class).findViewById(R.id.testversion);
		// The test version entry shows only because test mode was switched on above.
		assertEquals(View.VISIBLE, test.getVisibility());
		test.performClick();
		Host.runStartedServices();
		open(Userchoice.class);
		// With test mode on, the speed and level still reach 15 and 8 after Userchoice opens.
		Host.waitFor("the machine", 5, () -> ConstantValue.SpeedValue == 15 && ConstantValue.LevelValue == 8);
	}

	@Test
	public void lostLinkShowsDialogAndOkReturnsToMain() throws Exception {
		pair();
		Userchoice user = open(Userchoice.class);
		Machine.silence();
		// Allows 15 s rather than 5 for the app to see the silent link as lost and show its
		// dialog.
		Host.waitFor("the machine", 15, () -> dialog("Bluetooth connection is lost"));
		// The link must be closed by the app before OK is tapped, not as a result of the tap.
		Host.waitFor("the app to close the link", 5, () -> !Machine.connected());
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		Host.idle();
		assertTrue(user.isFinishing());
		// OK must both finish Userchoice and stop ConnectingService.
		assertEquals(ConnectingService.class.getName(), app().getNextStoppedService().getComponent().getClassName());
		open(Main.class);
	}

	@Test
	public void machineErrorShowsItsDialogUntilOk() throws Exception {
		pair();
		open(Userchoice.class);
		Machine.sendBD(0x07);
		// The machine's 0x07 answer must bring up a dialog with exactly this message.
		Host.waitFor("the machine", 5, () -> dialog("E07 Error Message"));
		AlertDialog error = ShadowAlertDialog.getLatestAlertDialog();
		error.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		Host.idle();
		assertFalse(error.isShowing());
		// After OK the dialog is gone and ErrorMSG holds 1.
		assertEquals(1, ConstantValue.ErrorMSG);
	}

	@Test
	@Config(qualifiers = "w1920dp-h1200dp")
	public void userchoiceStoresMaximaAndBackStopsTheService() throws Exception {
		pair();
		Userchoice user = open(Userchoice.class);
		Host.waitFor("the machine", 5, () -> ConstantValue.SpeedValue == 15 && ConstantValue.LevelValue == 8);
		user.findViewById(R.id.userchoicepage_back).performClick();
		assertEquals(ConnectingService.class.getName(), app().getNextStoppedService().getComponent().getClassName());
		open(Main.class);
		// Destroys the service as Android would once it is stopped and no page is bound to it.
		Host.destroyService();
		// Counts only threads started during the test; none of them may still be running
		// ConnectingService code after 5 s.
		Host.waitFor("the service's threads to end", 5, () -> Thread.getAllStackTraces().keySet().stream()
				.filter(t -> !before.contains(t)).noneMatch(ConnectTest::runsTheService));
	}

	@Test
	public void bluetoothTurnedOnWhenAskedFindsTheMachineOnce() throws Exception {
		// With Bluetooth off, the connect button makes the device page ask for Bluetooth to be
		// enabled.
		shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(false);
		Robolectric.buildActivity(Main.class).setup().get().findViewById(R.id.main_connect).performClick();
		Bluetoothdevice devices = open(Bluetoothdevice.class);
		Intent ask = app().getNextStartedActivity();
		assertEquals(BluetoothAdapter.ACTION_REQUEST_ENABLE, ask.getAction());
		shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
		// Bluetooth is switched on before the OK result is delivered, so the page's search on
		// RESULT_OK can find the machine.
		shadowOf(devices).receiveResult(ask, Activity.RESULT_OK, null);
		Host.idle();
		// Exactly one row: the machine must not be listed twice when the search runs after
		// Bluetooth is turned on.
		assertEquals(1, devices.getListView().getAdapter().getCount());
	}

	@Test
	public void phoneWithoutBluetoothOnlyWarns() throws Exception {
		// No Bluetooth at all: the device page only shows this toast.
		ShadowBluetoothAdapter.setIsBluetoothSupported(false);
		Robolectric.buildActivity(Main.class).setup().get().findViewById(R.id.main_connect).performClick();
		open(Bluetoothdevice.class);
		assertEquals("Bluetooth is not available", ShadowToast.getTextOfLatestToast());
	}

	/** After killing the app, Android starts the sticky service again without an intent. */
	@Test
	public void serviceRestartedWithoutIntentKeepsRunning() {
		ServiceController<ConnectingService> restarted = Robolectric.buildService(ConnectingService.class).create();
		// The start request id of 1 stands for a later start; with a null intent the service must
		// still ask to be kept sticky.
		assertEquals(Service.START_STICKY, restarted.get().onStartCommand(null, 0, 1));
		restarted.destroy();
	}

	/** Main's connect button: the search finds the machine. */
	private Bluetoothdevice devices() {
		Main main = Robolectric.buildActivity(Main.class).setup().get();
		main.findViewById(R.id.main_connect).performClick();
		// The device page is opened from the intent that Main's connect tap started.
		Bluetoothdevice devices = open(Bluetoothdevice.class);
		Host.idle();
		Dialog search = ShadowDialog.getLatestDialog();
		// The search's progress dialog must already have been dismissed once the main thread is
		// idle.
		assertTrue(search instanceof ProgressDialog && !search.isShowing());
		ListView list = devices.getListView();
		// Row 0 shows the machine's address and name on two lines.
		assertEquals(Machine.ADDRESS + "\n" + Machine.NAME,
				((TextView) list.getAdapter().getView(0, null, list)).getText().toString());
		return devices;
	}

	/** Taps the machine and waits until the page opens Userchoice. */
	private void pair() throws Exception {
		Bluetoothdevice devices = devices();
		shadowOf(devices.getListView()).performItemClick(0);
		// The tap must start ConnectingService with the machine's address in the BLUETOOTH_ADDRESS
		// extra.
		assertEquals(Machine.ADDRESS, app().peekNextStartedService().getStringExtra("BLUETOOTH_ADDRESS"));
		// Delivers that start to the bound service, which then opens the link.
		Host.runStartedServices();
		Host.waitFor("the machine", 5, () -> app().peekNextStartedActivity() != null);
	}

	/** Opens the page the app started last, after ending the pages that finished (as Android does). */
	private <T extends Activity> T open(Class<T> page) {
		// Iterates over a copy because finished controllers are removed from pages inside the
		// loop.
		for (ActivityController<?> done : new ArrayList<>(pages))
			if (done.get().isFinishing() && pages.remove(done))
				done.pause().stop().destroy();
		// Takes, and removes, the latest activity start recorded by the application.
		Intent intent = app().getNextStartedActivity();
		assertEquals(page.getName(), intent.getComponent().getClassName());
		// Built with the app's own intent, so the page receives the same extras it was started
		// with.
		ActivityController<T> controller = Robolectric.buildActivity(page, intent).setup();
		pages.add(controller);
		return controller.get();
	}

	/** Whether ConnectingService started the thread: its handler, control or reading thread. */
	private static boolean runsTheService(Thread t) {
		// A thread counts as the service's when it bears the service's handler thread name, or
		// when any stack frame is in ConnectingService or a class nested in it, since the prefix
		// also matches names with a dollar suffix.
		return t.getName().equals("ServiceStartArguments") || Arrays.stream(t.getStackTrace())
				.anyMatch(f -> f.getClassName().startsWith(ConnectingService.class.getName()));
	}

	private static boolean dialog(String message) {
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		// True only for a showing alert whose message equals the given text exactly; a dismissed
		// or different dialog keeps waitFor polling.
		return dialog != null && dialog.isShowing() && message.equals(shadowOf(dialog).getMessage().toString());
	}

	private static ShadowApplication app() {
		return shadowOf(RuntimeEnvironment.getApplication());
	}
}
