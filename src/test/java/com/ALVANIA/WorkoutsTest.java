/*
 * Drives the workout pages on the Robolectric host against the Machine shadow, which answers the
 * app's Bluetooth frames and counts a ride in real time. Each test resets the shared ConstantValue
 * statics, connects and pairs through Host, then builds a set-up page, picks targets and follows
 * the started intents into SportAB and on to Workout. Checks read the hex frames the machine
 * heard, the figures SportAB shows, its dialogs, and the rank and user tables. SportAB's threads
 * run on the wall clock, so waits poll the main looper in real time, and Machine.ride jumps the
 * machine's count forward instead of riding it out.
 */
package com.ALVANIA;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Looper;
import android.os.PowerManager;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsoluteLayout;
import android.widget.Gallery;
import android.widget.ViewFlipper;

import com.ALVANIA.sqlite.RankDbAdapter;
import com.ALVANIA.sqlite.UserDbAdapter;
import com.ALVANIA.stub.Machine;
import com.ALVANIA.view.mView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPowerManager;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.BooleanSupplier;

/** Workouts over the Bluetooth link with the stand-in machine: the set-up pages, SportAB with its dialogs, and Workout. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w1280dp-h800dp-land", shadows = {Machine.class, Machine.Radio.class})
public class WorkoutsTest {
	// The application context; its shadow collects the intents that pages start, so waitForPage
	// and the tests read the next page from here.
	private final Application app = RuntimeEnvironment.getApplication();
	// The activity that pairing started last, taken in setUp; the quick-start test builds
	// Userchoice from it.
	private Intent userchoice;

	@Before
	public void setUp() throws Exception {
		// The pages read and write these statics, which outlive a single test, so each test starts
		// from the same guest (Identity 2), units, screen width and empty targets and chart lists.
		ConstantValue.langauge = 1;
		ConstantValue.Unit = "01";
		ConstantValue.screen_width = 1280;
		ConstantValue.style = 1;
		ConstantValue.Identity = 2;
		ConstantValue.bluetoothTestVer = false;
		ConstantValue.setTime = ConstantValue.setDist = ConstantValue.setCal = ConstantValue.setBpm = 0;
		ConstantValue.ErrorMSG = 0;
		ConstantValue.b7_msg = false;
		ConstantValue.SpeedValue = 20;
		ConstantValue.RecoveryonStart = ConstantValue.MemberRankonStart = false;
		ConstantValue.pulseList.clear();
		ConstantValue.speedList.clear();
		ConstantValue.wattList.clear();
		// Host's start-up steps run in this order before any page is built, and the intent that
		// pairing starts is taken off the queue right after.
		Host.newProcess();
		Host.playSounds();
		Host.connect();
		Host.pair();
		userchoice = shadowOf(app).getNextStartedActivity();
		// Frames from connecting and pairing are dropped, so sent() and assertSentInOrder() see
		// only what the test's own pages send.
		Machine.heard.clear();
	}

	@After
	public void stopSenders() throws InterruptedException {
		// Runs after every test, whether it passed or not, to take the link down through Host.
		Host.disconnect();
	}

	// ---------------------------------------------------------------- helpers

	/** Runs the main looper while SportAB's threads work in real time, until done or 40 s. */
	private static void runUntil(String what, BooleanSupplier done) {
		// The loop sleeps 20 ms so SportAB's threads and the machine thread can run, then idles
		// the main looper 20 ms so posted UI work lands; after 40 s the assertion fails with the
		// awaited condition named.
		long end = System.currentTimeMillis() + 40000;
		while (!done.getAsBoolean()) {
			assertTrue("waited in vain for " + what, System.currentTimeMillis() < end);
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				throw new RuntimeException(e);
			}
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
		}
	}

	private static Bundle member() {
		// Sets the shared Identity to 1 as a side effect (setUp puts it back to 2), so call this
		// before building the page that reads it; the extras name member 1.
		ConstantValue.Identity = 1;
		Bundle b = new Bundle();
		b.putInt("status", 1);
		b.putInt("memberID", 1);
		return b;
	}

	/** Waits until the countdown is over and the riding machine's B2 frames show on both pages. */
	private static void waitForFigures(SportAB s) {
		// Pulse 95 and speed 180 tenths are Machine's defaults, so 18.0 on page A shows only once
		// B2 replies flow after the start; page B must then agree, with incline 0 and the same
		// minutes.
		runUntil("live figures", () -> Host.text(s, R.id.sportapulse).equals("95") && Host.text(s, R.id.sportaspeed).equals("18.0"));
		assertEquals("18.0", Host.text(s, R.id.sportbspped));
		assertEquals("0", Host.text(s, R.id.sportbincline));
		assertEquals(Host.text(s, R.id.sportamin), Host.text(s, R.id.sportbmin));
	}

	private static Dialog dialogWith(int id) {
		// Only the newest dialog is checked; the result is null unless it is showing and holds the
		// given view, which lets runUntil wait for one particular dialog.
		Dialog d = ShadowDialog.getLatestDialog();
		return d != null && d.isShowing() && d.findViewById(id) != null ? d : null;
	}

	/** Pause button, then the machine slows down to a stop and the pause dialog opens. */
	private static Dialog pause(SportAB s, int button) {
		s.findViewById(button).performClick();
		runUntil("pause dialog", () -> dialogWith(R.id.pausestop) != null);
		// Machine reports speed 0 once an A5 frame other than 02 has stopped its count, so 0.0 on
		// page B shows that the pause reached the machine.
		assertEquals("0.0", Host.text(s, R.id.sportbspped));
		return dialogWith(R.id.pausestop);
	}

	private Intent waitForPage() {
		// peek leaves the intent on the queue, so it is still there for the caller after the wait.
		runUntil("next page", () -> shadowOf(app).peekNextStartedActivity() != null);
		return shadowOf(app).peekNextStartedActivity();
	}

	/** Index of the first frame sent that starts with the given hex. */
	private int sent(String start) {
		// Returns -1 when no frame matches; frames are compared as the hex strings that
		// Machine.heard stores.
		for (int i = 0; i < Machine.heard.size(); i++)
			if (Machine.heard.get(i).startsWith(start))
				return i;
		return -1;
	}

	/** The frames were sent in this order, each after the one before (others may come between). */
	private void assertSentInOrder(String... starts) {
		// A single cursor walks the heard list, so each start must match at or after the previous
		// match; a frame that is not found fails with its start as the message.
		int at = 0;
		for (String start : starts) {
			while (at < Machine.heard.size() && !Machine.heard.get(at).startsWith(start))
				at++;
			assertTrue(start, at < Machine.heard.size());
		}
	}

	/** SportAB's own log of the machine's replies, newest first. */
	private static String replies(SportAB s) {
		return Host.text(s, R.id.mocommand);
	}

	/** The client and meter ids that the frames carry. */
	private static String ids() {
		return ConstantValue.ClientID + ConstantValue.MeterID;
	}

	private static String shownTime(SportAB s) {
		// The result is compared as a string, which orders times correctly only while both parts
		// keep two digits.
		return Host.text(s, R.id.sportamin) + ":" + Host.text(s, R.id.sportasec);
	}

	private void pick(Gallery g, int position) {
		// Idling lets the page handle the new selection before the test reads ConstantValue.
		g.setSelection(position);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
	}

	private int ranks() {
		// Counts every stored rank row for any member, and closes the cursor and the adapter
		// before returning.
		RankDbAdapter db = new RankDbAdapter(app);
		db.open();
		Cursor c = db.queryAllRank();
		int n = c.getCount();
		c.close();
		db.close();
		return n;
	}

	/** The machine's count of a stopped ride, as mm:ss. */
	private static String ridden() {
		// Example: 1200 s formats as 20:00; it is read after a stop, when Machine's count no
		// longer moves.
		return String.format("%02d:%02d", Machine.seconds() / 60, Machine.seconds() % 60);
	}

	/** Results page: what the machine counted while it was ridden (18 km/h, 0.1 kcal a second). */
	private static void assertResults(Workout w) {
		// The ride has stopped, so the count is frozen; distance is seconds / 2 hundredths of a km
		// and calories seconds / 10, both integer divisions like the machine's, e.g. 42 s gives
		// 0.21 km and 4 kcal.
		int seconds = Machine.seconds();
		assertEquals(ridden(), Host.text(w, R.id.workout1));
		assertEquals(seconds / 2 / 100f, Float.parseFloat(Host.text(w, R.id.workout2)), 0.001f);
		assertEquals(String.valueOf(seconds / 10), Host.text(w, R.id.workout3));
		assertEquals("95", Host.text(w, R.id.workout4));
		assertEquals("0", Host.text(w, R.id.workout6));
	}

	// ---------------------------------------------------------------- jobs

	@Test
	public void manualTargetsRunToResultsWithContinueAndStop() {
		// setTime starts at 30 after setup; the gallery positions picked below give the 20 min, 5
		// km and 90 kcal targets that the assertions check.
		ConstantValue.Mode = SportAB.manual_mode;
		Bundle extras = new Bundle();
		extras.putInt("mode", SportAB.manual_mode);
		ManualPage manual = Robolectric.buildActivity(ManualPage.class,
				new Intent(app, ManualPage.class).putExtras(extras)).setup().get();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
		assertEquals(30, ConstantValue.setTime);
		pick((Gallery) manual.findViewById(R.id.timegallery), 79);
		pick((Gallery) manual.findViewById(R.id.distgallery), 94);
		pick((Gallery) manual.findViewById(R.id.calgallery), 90);
		assertEquals(20, ConstantValue.setTime);
		assertEquals(5, ConstantValue.setDist);
		assertEquals(90, ConstantValue.setCal);
		manual.findViewById(R.id.manualstart).performClick();

		SportAB s = Host.next(SportAB.class);
		waitForFigures(s);
		// reset, manual mode (01) with the guest's 80 kg, targets: time 20+1, dist 5+1, cal 0+1 / 90+1
		assertSentInOrder("f0a5" + ids() + "04", "f0a3" + ids() + "0101" + "51", "f0a4" + ids() + "15" + "06" + "01" + "01" + "5b",
				"f0a5" + ids() + "02", "f0a2" + ids());
		// the machine counts the time, distance and calories down from the targets
		Machine.ride(42);
		// ride(42) adds 42 s to the machine's count, and the clock counts down from 1200 s, so it
		// reaches at most 1158 s, which is 19:18.
		runUntil("42 s ridden", () -> shownTime(s).compareTo("19:18") <= 0);
		// Distance counts down from 500 hundredths by seconds / 2 and is shown as 5 - seconds /
		// 200 km; the 0.011 tolerance covers a second ticking between the page's update and this
		// read.
		assertEquals(5 - Machine.seconds() / 200f, Float.parseFloat(Host.text(s, R.id.sportbdist)), 0.011f);

		// the two pages flip by swiping their sliders
		ViewFlipper flipper = s.findViewById(R.id.sportabViewFlipper);
		Host.swipe(s.findViewById(R.id.slider_a), 200, 100);
		assertEquals(R.id.sportbAL, flipper.getCurrentView().getId());
		Host.swipe(s.findViewById(R.id.slider_b), 100, 200);
		assertEquals(R.id.sportaAL, flipper.getCurrentView().getId());

		// The machine shows 18.0 again only after a new start frame, so the wait proves that
		// Continue restarted it; the second pause, from page B's button, ends the ride.
		pause(s, R.id.sporting_a_pause).findViewById(R.id.pausestart).performClick();
		runUntil("running again", () -> Host.text(s, R.id.sportbspped).equals("18.0"));
		pause(s, R.id.sporting_b_pause).findViewById(R.id.pausestop).performClick();

		assertEquals(Workout.class.getName(), waitForPage().getComponent().getClassName());
		Workout w = Host.next(Workout.class);
		assertResults(w);
		// member() was not called, so this is the guest from setUp: the rank button stays hidden
		// and no rank is stored.
		assertEquals(View.INVISIBLE, w.findViewById(R.id.workoutrank).getVisibility());
		assertEquals(0, ranks());
	}

	@Test
	public void quickStartIsAGuestWithoutTimeTargetStraightToResults() {
		// After its quick-start click, Userchoice is taken through pause, stop and destroy, as the
		// system would do once SportAB covers it.
		ActivityController<Userchoice> choice = Robolectric.buildActivity(Userchoice.class, userchoice).setup();
		choice.get().findViewById(R.id.quickstart).performClick();
		choice.pause().stop().destroy();

		SportAB s = Host.next(SportAB.class);
		waitForFigures(s);
		// The A4 frame's first data byte 01 is a time target of 0, so the clock counts up from
		// 00:00.
		assertTrue(sent("f0a4" + ids() + "01") > 0);
		// without targets the machine counts up
		runUntil("two seconds ridden", () -> shownTime(s).compareTo("00:02") >= 0);
		pause(s, R.id.sporting_a_pause).findViewById(R.id.pausestop).performClick();

		assertEquals(Workout.class.getName(), waitForPage().getComponent().getClassName());
		// A guest's quick start goes straight to results without a save dialog.
		assertNull(dialogWith(R.id.saveyes));
		assertResults(Host.next(Workout.class));
	}

	@Test
	public void programFromTheRingSendsItsTablesAndEndsByItself() {
		ConstantValue.Mode = SportAB.program_mode;
		Bundle extras = member();
		extras.putInt("mode", SportAB.program_mode);
		ProgramChoose choose = Robolectric.buildActivity(ProgramChoose.class,
				new Intent(app, ProgramChoose.class).putExtras(extras)).setup().get();
		// logo, back, then the twelve programs: a swipe to the right brings program 2 to the front
		long t = SystemClock.uptimeMillis();
		// Two touch events 50 ms apart make the swipe, and the 500 ms idle lets the page react
		// before the programs are clicked.
		choose.onTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 400, 300, 0));
		choose.onTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, 700, 300, 0));
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
		// Child 2 is not the program at the front, so clicking it starts nothing; child 3 is the
		// program brought forward, and it starts SportAB with programID 1.
		choose.al.getChildAt(2).performClick();
		assertNull(shadowOf(app).peekNextStartedActivity());
		choose.al.getChildAt(3).performClick();
		assertEquals(1, shadowOf(app).peekNextStartedActivity().getIntExtra("programID", -1));

		SportAB s = Host.next(SportAB.class);
		waitForFigures(s);
		// the clock counts up; the countdown shows the seconds left in the first segment (3 minutes)
		int elapsed = Integer.parseInt(Host.text(s, R.id.sportamin)) * 60 + Integer.parseInt(Host.text(s, R.id.sportasec));
		// Example: at 0:04 elapsed, the first 180 s segment shows 176 left.
		assertEquals(String.valueOf(180 - elapsed), Host.text(s, R.id.sporta_countdown));
		// reset, mode 02, targets without a time, the speed, incline and time tables, then start
		assertSentInOrder("f0a5" + ids() + "04", "f0a3" + ids() + "02", "f0a4" + ids() + "01", "f0a6", "f0a7", "f0a8", "f0a9",
				"f0aa", "f0a5" + ids() + "02");
		// program 2 lasts 20 minutes: the machine has ridden on to 19:56
		Machine.ride(1196 - Machine.seconds());
		// Subtracting the current count puts the machine at exactly 1196 s, so the program's own
		// end, not the test, has to pause it and bring up the save dialog.
		runUntil("save dialog", () -> dialogWith(R.id.saveno) != null);
		// paused (A5 05) at 20:00
		assertTrue(sent("f0a5" + ids() + "05") > 0);
		assertTrue(replies(s).contains("F0B5010105"));
		assertTrue(ridden().compareTo("20:00") >= 0);
		// Declining the save still leads to results, and no rank is stored.
		dialogWith(R.id.saveno).findViewById(R.id.saveno).performClick();

		assertEquals(Workout.class.getName(), waitForPage().getComponent().getClassName());
		assertResults(Host.next(Workout.class));
		assertEquals(0, ranks());
	}

	@Test
	public void userProgramIsStoredForTheMemberAndSavedToTheRank() {
		ConstantValue.Mode = SportAB.userprogram_mode;
		Bundle extras = member();
		extras.putInt("mode", SportAB.userprogram_mode);
		ProgramUserSet set = Robolectric.buildActivity(ProgramUserSet.class,
				new Intent(app, ProgramUserSet.class).putExtras(extras)).setup().get();
		// The number shows the value of the touched cell: row 10 of the speed column gives 10, and
		// after switching to the time grid, row 16 gives 120 s.
		assertEquals("1", Host.text(set, R.id.number));
		touchCell(set, 0, 10); // speed 10 in the first column
		assertEquals("10", Host.text(set, R.id.number));
		set.findViewById(R.id.programtime).performClick();
		touchCell(set, 0, 16); // 4 half minutes
		assertEquals("120", Host.text(set, R.id.number));
		set.findViewById(R.id.program_user_next).performClick();

		// The member's row stores each column as a comma list: speeds start with the touched 10,
		// inclines keep their zeros, times start with 4 steps, and untouched cells keep their
		// defaults.
		UserDbAdapter users = new UserDbAdapter(app);
		users.open();
		Cursor c = users.queryMember(1);
		c.moveToFirst();
		assertEquals("10,1,1,1,1,1,1,1,1,1,1", c.getString(8));
		assertEquals("0,0,0,0,0,0,0,0,0,0,0", c.getString(10));
		assertEquals("4,1,1,1,1,1,1,1,1,1,1", c.getString(11));
		c.close();
		users.close();
		// The started intent carries program 12 and the first speed and time steps that the grid
		// set.
		Intent next = shadowOf(app).peekNextStartedActivity();
		assertEquals(12, next.getIntExtra("programID", -1));
		assertEquals(10, next.getIntArrayExtra("Program")[0]);
		assertEquals(4, next.getIntArrayExtra("Time")[0]);

		SportAB s = Host.next(SportAB.class);
		waitForFigures(s);
		assertSentInOrder("f0a5" + ids() + "04", "f0a3" + ids() + "02");
		// 120 s + ten times 30 s = 7:00: the machine has ridden on to 6:56
		Machine.ride(416 - Machine.seconds());
		runUntil("save dialog", () -> dialogWith(R.id.saveyes) != null);
		dialogWith(R.id.saveyes).findViewById(R.id.saveyes).performClick();

		assertEquals(Workout.class.getName(), waitForPage().getComponent().getClassName());
		assertTrue(sent("f0a5" + ids() + "05") > 0);
		Workout w = Host.next(Workout.class);
		assertResults(w);
		assertEquals(View.VISIBLE, w.findViewById(R.id.workoutrank).getVisibility());
		// Saving adds one rank row for member 1, with the ridden mm:ss and the average pulse of 95
		// that the machine read throughout.
		RankDbAdapter db = new RankDbAdapter(app);
		db.open();
		Cursor r = db.queryAllRank();
		assertEquals(1, r.getCount());
		r.moveToFirst();
		assertEquals(1, r.getInt(r.getColumnIndex(RankDbAdapter.FOREIGN)));
		assertEquals(ridden(), r.getString(r.getColumnIndex(RankDbAdapter.TOTAL_MOVEMENTTIME)));
		assertEquals(95, r.getInt(r.getColumnIndex(RankDbAdapter.AVG_PULSE)));
		r.close();
		db.close();
	}

	@Test
	public void userProgramInclineAtTheTopCanBeLoweredAgain() {
		// LevelValue is global, so it is saved here and put back at the end; at 20, the top row of
		// the incline grid stands for 20.
		int level = ConstantValue.LevelValue;
		ConstantValue.LevelValue = 20; // a machine whose incline goes up to 20
		Bundle extras = new Bundle();
		extras.putInt("mode", SportAB.userprogram_mode);
		ProgramUserSet set = Robolectric.buildActivity(ProgramUserSet.class,
				new Intent(app, ProgramUserSet.class).putExtras(extras)).setup().get();
		set.findViewById(R.id.programincline).performClick();
		touchCell(set, 0, 0);
		assertEquals("20", Host.text(set, R.id.number));
		// Touching row 10 of the same column lowers the value again, and the started intent's
		// first incline is 10.
		touchCell(set, 0, 10);
		set.findViewById(R.id.program_user_next).performClick();
		assertEquals(10, shadowOf(app).peekNextStartedActivity().getIntArrayExtra("Incline")[0]);
		ConstantValue.LevelValue = level;
	}

	private static void touchCell(ProgramUserSet set, int column, int row) {
		// Grid cells start at x 224, y 97 and are 77 wide by 25 high, and the touch lands 20 and 5
		// pixels inside a cell; column 0, row 10 is at (244, 352).
		float x = 224 + column * 77 + 20, y = 97 + row * 25 + 5;
		long t = SystemClock.uptimeMillis();
		set.onTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
		set.onTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
	}

	@Test
	public void cardioWarmsUpThenCountsDownItsTime() {
		ConstantValue.Mode = SportAB.cardio_mode;
		Bundle extras = new Bundle();
		extras.putInt("mode", SportAB.cardio_mode);
		CardioPage cardio = Robolectric.buildActivity(CardioPage.class,
				new Intent(app, CardioPage.class).putExtras(extras)).setup().get();
		// The picks give a target pulse of 130 and a 10 minute target, and SportAB shows the
		// target pulse before any figures arrive.
		pick((Gallery) cardio.findViewById(R.id.cardio_bpmgallery), 100);
		pick((Gallery) cardio.findViewById(R.id.cardio_timegallery), 89);
		assertEquals(130, ConstantValue.setBpm);
		assertEquals(10, ConstantValue.setTime);
		cardio.findViewById(R.id.cardio_start).performClick();

		SportAB s = Host.next(SportAB.class);
		assertEquals("130", Host.text(s, R.id.sportapulse_tar));
		waitForFigures(s);
		assertEquals("95", Host.text(s, R.id.sportapulse_hear));
		// cardio mode (03); targets: time 10+1, pulse 1+1 / 30+1
		assertSentInOrder("f0a5" + ids() + "04", "f0a3" + ids() + "03", "f0a4" + ids() + "0b" + "01" + "01" + "01" + "01" + "02" + "1f");
		// the warm-up counts down from 2:00, then the clock counts down from the 10 minutes
		String warmUp = shownTime(s);
		// The range allows up to 5 s between the start and this read of the warm-up clock.
		assertTrue(warmUp, warmUp.compareTo("01:55") >= 0 && warmUp.compareTo("02:00") <= 0);
		// With at least 125 s counted, warm-up is over and the clock shows 600 - (125 - 120) = 595
		// s, which is 09:55, so the 09: prefix catches it.
		Machine.ride(125);
		runUntil("warm-up over", () -> shownTime(s).startsWith("09:"));
		pause(s, R.id.sporting_a_pause).findViewById(R.id.pausestop).performClick();

		assertEquals(Workout.class.getName(), waitForPage().getComponent().getClassName());
		assertResults(Host.next(Workout.class));
	}

	@Test
	public void cardioPageCoveredForAMomentKeepsTheLinkAlive() throws InterruptedException {
		// pause() then resume() without stop() is the lifecycle of a page that another window
		// partly covers.
		ActivityController<CardioPage> cardio = Robolectric.buildActivity(CardioPage.class,
				new Intent(app, CardioPage.class).putExtras(new Bundle())).setup();
		// a window over part of the page pauses it and resumes it, without stopping it
		cardio.pause().resume();
		// Clearing the list first means only an A2 frame sent after the resume can satisfy the
		// wait.
		Machine.heard.clear();
		Host.waitFor("the link's keep-alive (A2)", 7, () -> sent("f0a2" + ids()) >= 0);
	}

	/** Receivers of the machine's error alert (B7Error) still registered. */
	private int errorAlerts() {
		// A page that leaves its receiver registered raises this count.
		return shadowOf(app).getReceiversForIntent(new Intent("B7Error")).size();
	}

	/** Pages ended by the system, not by their own buttons. */
	@Test
	public void pagesEndedWithoutTheirButtonsTakeTheirErrorAlertAlong() {
		// The count is cumulative, so it exceeds the number of leaking pages found so far only
		// when the page just destroyed left its receiver behind.
		List<String> kept = new ArrayList<String>();
		for (Class<? extends Activity> page : Arrays.asList(WattPage.class, ProgramSettingPage.class, ProgramSuggestPage.class,
				Workout.class, CardioPage.class, ManualPage.class, Userchoice.class)) {
			Robolectric.buildActivity(page, new Intent(app, page).putExtras(member())).setup().pause().stop().destroy();
			if (errorAlerts() > kept.size())
				kept.add(page.getSimpleName());
		}
		assertEquals("[]", kept.toString());
		// a page left with its own button goes after the next page is up, and leaves that page's alert
		ActivityController<WattPage> watt = Robolectric.buildActivity(WattPage.class,
				new Intent(app, WattPage.class).putExtras(member())).setup();
		// The back button starts MemberGuestMain first; the watt page is destroyed only
		// afterwards, and the one receiver left is the new page's.
		watt.get().findViewById(R.id.watt_back).performClick();
		Host.next(MemberGuestMain.class);
		watt.pause().stop().destroy();
		assertEquals(1, errorAlerts());
	}

	@Test
	public void wattSettingAndSuggestPagesStartSportWithTheirTargets() {
		// Each page's start is read with getNextStartedActivity, which takes the intent off the
		// queue, so the next check sees only the following page's intent.
		ConstantValue.Mode = SportAB.watt_mode;
		Bundle extras = new Bundle();
		WattPage watt = Robolectric.buildActivity(WattPage.class,
				new Intent(app, WattPage.class).putExtras(extras)).setup().get();
		pick((Gallery) watt.findViewById(R.id.watt_wattgallery), 30);
		pick((Gallery) watt.findViewById(R.id.watt_timegallery), 84);
		watt.findViewById(R.id.watt_start).performClick();
		assertEquals(200, ConstantValue.setWatt);
		assertEquals(15, ConstantValue.setTime);
		assertEquals(SportAB.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());

		ProgramSettingPage setting = Robolectric.buildActivity(ProgramSettingPage.class,
				new Intent(app, ProgramSettingPage.class).putExtras(extras)).setup().get();
		pick((Gallery) setting.findViewById(R.id.programsettingtime), 74);
		setting.findViewById(R.id.program_setting_start).performClick();
		assertEquals(25, ConstantValue.setTime);
		assertEquals(SportAB.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());

		ProgramSuggestPage suggest = Robolectric.buildActivity(ProgramSuggestPage.class,
				new Intent(app, ProgramSuggestPage.class).putExtras(member())).setup().get();
		pick((Gallery) suggest.findViewById(R.id.programsuggesttime), 59);
		suggest.findViewById(R.id.programsuggeststart).performClick();
		assertEquals(40, ConstantValue.setTime);
		Intent next = shadowOf(app).getNextStartedActivity();
		assertEquals(SportAB.class.getName(), next.getComponent().getClassName());
		// The suggest page was built with member extras and passes member 1 on to SportAB.
		assertEquals(1, next.getIntExtra("memberID", 0));
	}

	// ---------------------------------------------------------------- SportAB branches and Workout

	@Test
	public void programBarTopsOutWhenTheMachineRidesFasterThanTwenty() {
		ConstantValue.Mode = SportAB.program_mode;
		Bundle extras = new Bundle();
		extras.putInt("mode", SportAB.program_mode);
		extras.putInt(SportAB.PROGRAMID, 1);
		// Speed 250 tenths makes the machine show 25.0 km/h, above the bar's top; SportAB is
		// started from the application context, which needs FLAG_ACTIVITY_NEW_TASK.
		Machine.speed = 250;
		app.startActivity(new Intent(app, SportAB.class).putExtras(extras).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
		SportAB s = Host.next(SportAB.class);
		// the bar shows the speed of the current column up to its top of 20
		runUntil("25 km/h", () -> Host.text(s, R.id.sportaspeed).equals("25.0"));
		assertEquals("25.0", Host.text(s, R.id.sportbspped));
	}

	@Test
	public void pagesLetTheScreenDimWhileInTheBackground() {
		Bundle manual = new Bundle();
		manual.putInt("mode", SportAB.manual_mode);
		List<ActivityController<?>> pages = List.of(
				Robolectric.buildActivity(ManualPage.class, new Intent(app, ManualPage.class).putExtras(manual)),
				Robolectric.buildActivity(Workout.class, new Intent(app, Workout.class).putExtras(member())));
		for (ActivityController<?> page : pages) {
			page.setup();
			// The wait is on the latest wake lock created during setup: it must be held while the
			// page is up, released on stop and held again after restart and resume.
			PowerManager.WakeLock lock = ShadowPowerManager.getLatestWakeLock();
			assertTrue(lock.isHeld());
			page.pause().stop();
			assertFalse(lock.isHeld());
			page.restart().resume();
			assertTrue(lock.isHeld());
			page.pause().stop().destroy();
		}
	}

	@Test
	public void homeInThePauseDialogLeavesForTheMenuWithoutSaving() {
		ConstantValue.Mode = SportAB.manual_mode;
		Bundle extras = member();
		extras.putInt("mode", SportAB.manual_mode);
		app.startActivity(new Intent(app, SportAB.class).putExtras(extras).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
		SportAB s = Host.next(SportAB.class);
		waitForFigures(s);
		// Home in the pause dialog leads to MemberGuestMain and finishes SportAB, with no save
		// dialog and no rank stored for member 1.
		pause(s, R.id.sporting_a_pause).findViewById(R.id.pausehome).performClick();

		assertEquals(MemberGuestMain.class.getName(), waitForPage().getComponent().getClassName());
		assertNull(dialogWith(R.id.saveyes));
		assertTrue(s.isFinishing());
		assertEquals(0, ranks());
	}

	@Test
	public void resultsShowTotalsTogglesChartsAndLeadOn() {
		// Totals and three samples for each chart list are set directly, as a ride would leave
		// them; the page shows 56.7 kcal as 56.
		ConstantValue.TotalTime = "12:34";
		ConstantValue.TotalDistance = 1.25f;
		ConstantValue.TotalCal = 56.7f;
		ConstantValue.AvgPulse = 95;
		ConstantValue.AvgSpeed = 3.5f;
		ConstantValue.AvgWatt = 2;
		for (int i = 0; i < 3; i++) {
			ConstantValue.pulseList.add(8);
			ConstantValue.speedList.add(3.5f);
			ConstantValue.wattList.add(2f);
		}
		Intent intent = new Intent(app, Workout.class).putExtras(member());
		Workout w = Robolectric.buildActivity(Workout.class, intent).setup().get();
		assertEquals("12:34", Host.text(w, R.id.workout1));
		assertEquals("1.25", Host.text(w, R.id.workout2));
		assertEquals("56", Host.text(w, R.id.workout3));
		assertEquals("95", Host.text(w, R.id.workout4));
		assertEquals("3.5", Host.text(w, R.id.workout5));
		assertEquals("2", Host.text(w, R.id.workout6));
		// Only mView children count as chart lines, one for each list, in the order of the pulse,
		// speed and watt toggles.
		AbsoluteLayout al = w.findViewById(R.id.workoutlinear);
		List<View> lines = new ArrayList<View>();
		for (int i = 0; i < al.getChildCount(); i++)
			if (al.getChildAt(i) instanceof mView)
				lines.add(al.getChildAt(i));
		assertEquals(3, lines.size());
		int[] toggles = {R.id.workoutpulse, R.id.workoutspeed, R.id.workoutwatt};
		for (int i = 0; i < 3; i++) {
			w.findViewById(toggles[i]).performClick();
			assertEquals(View.INVISIBLE, lines.get(i).getVisibility());
		}
		w.findViewById(R.id.workoutspeed).performClick();
		assertEquals(View.VISIBLE, lines.get(1).getVisibility());

		// Rank passes member 1 on; after that, recovery on the same page starts nothing, while on
		// fresh pages built from the same intent, recovery opens Recovery, and home opens
		// MemberGuestMain and finishes the page.
		w.findViewById(R.id.workoutrank).performClick();
		Intent rank = shadowOf(app).getNextStartedActivity();
		assertEquals(MemberRank.class.getName(), rank.getComponent().getClassName());
		assertEquals(1, rank.getIntExtra("memberID", 0));
		w.findViewById(R.id.workoutrecovery).performClick();
		assertNull(shadowOf(app).getNextStartedActivity());

		Workout again = Robolectric.buildActivity(Workout.class, intent).setup().get();
		again.findViewById(R.id.workoutrecovery).performClick();
		assertEquals(Recovery.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
		Workout home = Robolectric.buildActivity(Workout.class, intent).setup().get();
		home.findViewById(R.id.workouthome).performClick();
		assertEquals(MemberGuestMain.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
		assertTrue(home.isFinishing());
	}
}
