/*
 * Runs the iRoute pages on a landscape 1280 by 800 dp screen against the Machine shadow. Each test
 * first pairs through Host, so ConnectingService holds a live link, and consumes the Userchoice
 * start. It then drives the country, route, detail and ride pages. Rides run in real time:
 * Machine.ride makes the machine count seconds at 200 s a km, and the page's map thread moves the
 * rider. The test pauses, stops and answers the save dialog. It then reads the stored point back
 * from IrouteDbAdapter and the workout row from RankDbAdapter.
 */
package com.ALVANIA;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.database.Cursor;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

import com.ALVANIA.sqlite.IrouteDbAdapter;
import com.ALVANIA.sqlite.RankDbAdapter;
import com.ALVANIA.stub.Machine;
import com.ALVANIA.view.mView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.Arrays;
import java.util.Locale;

/** iRoute: countries, routes and their detail, and rides over the Bluetooth link with the stand-in machine. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w1280dp-h800dp-land", shadows = {Machine.class, Machine.Radio.class})
public class IrouteTest {
	// Sent as memberID and used as the member key in both databases.
	private static final int MEMBER = 1;
	// The section extra and route key for the UK route. Two points are 1.872 km, which shows as
	// 1.87 km.
	private static final int UK_1 = 15; // 4.68 km over five map points: 0.936 km a point
	private Application app;

	@Before
	public void setUp() throws Exception {
		app = RuntimeEnvironment.getApplication();
		ConstantValue.langauge = 1;
		ConstantValue.Unit = "01";
		ConstantValue.screen_width = 1280;
		ConstantValue.style = 1;
		// Statics reset for each test, since the earlier tests in the JVM may have changed them.
		ConstantValue.LevelValue = 16;
		ConstantValue.ErrorMSG = 0;
		ConstantValue.b7_msg = false;
		ConstantValue.debugMode = false;
		Host.newProcess();
		// Sound playback gets a 200 ms length, so the ride page's sounds can play under
		// Robolectric.
		Host.playSounds();
		Host.connect();
		Host.pair();
		// Takes the Userchoice start, so the later getNextStartedActivity calls see only iRoute
		// pages.
		assertEquals(Userchoice.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
	}

	@After
	public void tearDown() throws InterruptedException {
		// Ends the pages that Host opened, waits for their sending threads and turns the machine
		// off.
		Host.disconnect();
	}

	/** The intent with which the mode menu opens iRoute for member 1. */
	private IrouteSettingPage countries() {
		// The same extras the mode menu sends: member 1, member status and the iRoute mode.
		Intent menu = new Intent(app, IrouteSettingPage.class).putExtra("memberID", MEMBER)
				.putExtra("status", IrouteSettingPage.MemberUser).putExtra("mode", MemberGuestMain.iroute_mode);
		return Robolectric.buildActivity(IrouteSettingPage.class, menu).setup().get();
	}

	private IrouteAllViewPage ukRoutes() {
		countries().findViewById(R.id.uk).performClick();
		return Host.next(IrouteAllViewPage.class);
	}

	private static Dialog dialogWith(int id) {
		Dialog d = ShadowDialog.getLatestDialog();
		// Returns the latest dialog only if it is showing and holds the given view, which tells
		// the pause dialog from the save dialog.
		return d != null && d.isShowing() && d.findViewById(id) != null ? d : null;
	}

	/**
	 * Rides on until the machine has counted the given seconds more (at 18 km/h, 200 s a km) and the
	 * rider reaches the point, then pauses and waits for the pause dialog.
	 */
	private Dialog rideAndPause(IrouteABPage ride, int seconds, int point) throws InterruptedException {
		// Ready means the countdown overlay is gone, pause can be tapped, and the seconds field
		// has left 00, so machine data has arrived.
		Host.waitFor("countdown and first data", 20, () -> ride.findViewById(R.id.black).getVisibility() == View.GONE
				&& ride.findViewById(R.id.iroutea_pause).isClickable()
				&& !Host.text(ride, R.id.iroutebtimesec).equals("00"));
		Machine.ride(seconds);
		ViewGroup map = ride.findViewById(R.id.iroute_a);
		View rider = map.getChildAt(map.getChildCount() - 1); // the map thread moves it to the point reached
		// Waits until the rider's centre is at x = 240 + 200 × point; point 2 is 640.
		Host.waitFor("point " + point, 20, () -> rider.getX() + rider.getWidth() / 2 == 240 + 200 * point);
		ride.findViewById(R.id.iroutea_pause).performClick();
		Host.waitFor("pause dialog", 20, () -> dialogWith(R.id.pausestop) != null);
		return dialogWith(R.id.pausestop);
	}

	// Stop opens the save dialog. Either answer must then start Workout, and the intent is
	// returned for its extras.
	private Intent stopAndAnswer(Dialog pause, int answer) throws InterruptedException {
		pause.findViewById(R.id.pausestop).performClick();
		Host.waitFor("save dialog", 20, () -> dialogWith(answer) != null);
		dialogWith(answer).findViewById(answer).performClick();
		Intent workout = shadowOf(app).getNextStartedActivity();
		assertEquals(Workout.class.getName(), workout.getComponent().getClassName());
		return workout;
	}

	private static int storedPoint(int route) {
		IrouteDbAdapter db = new IrouteDbAdapter(RuntimeEnvironment.getApplication()).open();
		Cursor c = db.QueryData(MEMBER, route);
		// Column 3 holds the stored point; -1 means no row was saved for the member and route.
		int point = c.moveToFirst() ? c.getInt(3) : -1;
		c.close();
		db.close();
		return point;
	}

	@Test
	public void countryPageBindsNineCountriesAndGoesBack() {
		IrouteSettingPage page = countries();
		int[] ids = { R.id.germany, R.id.france, R.id.usa, R.id.italy, R.id.australia, R.id.belgium,
				R.id.russia, R.id.spain, R.id.uk };
		// The buttons in this order must send map 1 to 9, so uk is map 9.
		for (int i = 0; i < ids.length; i++) {
			page.findViewById(ids[i]).performClick();
			Intent next = shadowOf(app).getNextStartedActivity();
			assertEquals(IrouteAllViewPage.class.getName(), next.getComponent().getClassName());
			assertEquals(i + 1, next.getIntExtra("map", 0));
			assertEquals(MEMBER, next.getIntExtra("memberID", 0));
		}
		page.findViewById(R.id.iroute_back).performClick();
		assertEquals(MemberGuestMain.class.getName(),
				shadowOf(app).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void routePageShowsTheRouteAndOpensItsDetail() throws InterruptedException {
		// France is map 2, and its route page shows PointC, which the UK page hides.
		countries().findViewById(R.id.france).performClick();
		IrouteAllViewPage routes = Host.next(IrouteAllViewPage.class);
		assertEquals(View.VISIBLE, routes.findViewById(R.id.PointC).getVisibility());
		routes.findViewById(R.id.irouteallviewnext).performClick(); // no route chosen: stays
		assertNull(shadowOf(app).getNextStartedActivity());
		Machine.sendBD(0x07); // and still shows the machine's errors
		Host.waitFor("the error dialog", 5, () -> ShadowAlertDialog.getLatestAlertDialog() != null
				&& shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString().equals("E07 Error Message"));

		routes.findViewById(R.id.PointC).performClick();
		// PointC is France's route with section 6, 5.6 km long and with no progress stored.
		assertEquals("Les Quais", Host.text(routes, R.id.info_fromto));
		assertEquals("Route length 5.6 km", Host.text(routes, R.id.info_routelenght));
		assertEquals("Last distance 0 km", Host.text(routes, R.id.info_last));
		routes.findViewById(R.id.irouteallviewnext).performClick();
		assertEquals(6, Host.next(IrouteDetailPage.class).getIntent().getIntExtra("section", -1));

		routes.findViewById(R.id.irouteallviewback).performClick();
		// Back returns to the country page with the same map.
		assertEquals(2, Host.next(IrouteSettingPage.class).getIntent().getIntExtra("map", 0));
	}

	/** Pages ended by the system, not by their own buttons, take their machine error alert along. */
	@Test
	public void pagesEndedWithoutTheirButtonsTakeTheirErrorAlertAlong() {
		// One intent with every extra that any of the three pages reads, copied and aimed at each
		// page in turn.
		Intent intent = new Intent().putExtra("memberID", MEMBER).putExtra("status", IrouteSettingPage.MemberUser)
				.putExtra("mode", MemberGuestMain.iroute_mode).putExtra("map", 9).putExtra("section", UK_1);
		for (Class<? extends Activity> page : Arrays.asList(IrouteSettingPage.class, IrouteAllViewPage.class,
				IrouteDetailPage.class))
			Robolectric.buildActivity(page, new Intent(intent).setClass(app, page)).setup().pause().stop().destroy();
		// No receiver for B7Error may remain once the three pages are destroyed.
		assertEquals(0, shadowOf(app).getReceiversForIntent(new Intent("B7Error")).size());
	}

	@Test
	public void commaLocaleShowsMilesAndResumesTheRide() {
		Locale locale = Locale.getDefault();
		// A comma-decimal default locale, restored in finally, so later tests keep the original
		// one.
		Locale.setDefault(Locale.GERMANY);
		try {
			ConstantValue.Unit = "02";
			IrouteDbAdapter db = new IrouteDbAdapter(app).open();
			// Stores point 2 for the route, which is 1.872 km.
			db.InsertData(MEMBER, UK_1, 2, 8);
			db.close();
			IrouteAllViewPage routes = ukRoutes();
			routes.findViewById(R.id.PointA).performClick();
			// 1.872 km in miles is about 1.163, shown as 1.16 with a dot despite the German
			// locale.
			assertEquals("Last distance 1.16 ml", Host.text(routes, R.id.info_last)); // 1.87 km
			routes.findViewById(R.id.irouteallviewnext).performClick();
			Host.next(IrouteDetailPage.class).findViewById(R.id.iroutedetail_continue).performClick();
			// The resumed ride starts its distance display at the same 1.16.
			assertEquals("1.16", Host.text(Host.next(IrouteABPage.class), R.id.iroutebdist));
		} finally {
			Locale.setDefault(locale);
		}
	}

	@Test
	public void detailPageOffersOnlyANewStartWithoutProgress() {
		IrouteAllViewPage routes = ukRoutes();
		// The UK route page hides PointC.
		assertEquals(View.INVISIBLE, routes.findViewById(R.id.PointC).getVisibility());
		routes.findViewById(R.id.PointA).performClick();
		routes.findViewById(R.id.irouteallviewnext).performClick();
		IrouteDetailPage detail = Host.next(IrouteDetailPage.class);
		assertEquals("City", Host.text(detail, R.id.infofromto));
		assertEquals("Last distance 0 km", Host.text(detail, R.id.infolast));
		// Without stored progress, continue is hidden and only a new start is offered.
		assertEquals(View.GONE, detail.findViewById(R.id.iroutedetail_continue).getVisibility());

		detail.findViewById(R.id.iroutedetail_newstart).performClick();
		Intent ride = shadowOf(app).getNextStartedActivity();
		assertEquals(IrouteABPage.class.getName(), ride.getComponent().getClassName());
		// A new start is flagged in the intent with isNewStart.
		assertTrue(ride.getBooleanExtra("isNewStart", false));
		detail.findViewById(R.id.iroutedetail_back).performClick();
		// Back returns to the route page for the same section.
		assertEquals(UK_1, Host.next(IrouteAllViewPage.class).getIntent().getIntExtra("section", -1));
	}

	@Test
	public void rideSavedShowsItsProgressAsLastDistance() throws InterruptedException {
		IrouteAllViewPage routes = ukRoutes();
		routes.findViewById(R.id.PointA).performClick();
		routes.findViewById(R.id.irouteallviewnext).performClick();
		Host.next(IrouteDetailPage.class).findViewById(R.id.iroutedetail_newstart).performClick();
		IrouteABPage ride = Host.next(IrouteABPage.class);
		// the profile page, a swipe away, shows its marker on the route's first profile point
		Host.waitFor("countdown", 20, () -> ride.findViewById(R.id.iroutea_pause).isClickable());
		// A swipe from x 200 to x 100 moves the slider to the profile page; the 100 ms of idling
		// lets the move finish.
		Host.swipe(ride.findViewById(R.id.slider_a), 200, 100);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
		View tag = ride.findViewById(R.id.podoTag);
		// The marker sits on the route's first profile point, offset by 380 in x and 55 in y.
		assertEquals(app.getResources().getIntArray(R.array.iroute_uk_1_PX)[0] + 380, tag.getX(), 0);
		assertEquals(app.getResources().getIntArray(R.array.iroute_uk_1_PY)[0] + 55, tag.getY(), 0);

		// 400 s at 200 s a km is 2.0 km, and 2.0 / 0.936 ≈ 2.14, so the rider stops on point 2 at
		// x 640.
		Dialog pause = rideAndPause(ride, 400, 2);
		ViewGroup map = ride.findViewById(R.id.iroute_a); // the path, then the rider's tag
		// The route path is drawn as an mView just below the rider's tag.
		assertTrue(map.getChildAt(map.getChildCount() - 2) instanceof mView);
		assertTrue(tag.getX() > app.getResources().getIntArray(R.array.iroute_uk_1_PX)[0] + 380); // the marker moved on
		Intent workout = stopAndAnswer(pause, R.id.saveyes);
		assertEquals(UK_1, workout.getIntExtra("section", -1));
		// The saved progress is the point reached, 2, not the distance.
		assertEquals(2, storedPoint(UK_1)); // 2.0x km / 0.936 km
		// the rank row holds what the machine counted
		RankDbAdapter rank = new RankDbAdapter(app).open();
		Cursor row = rank.queryRank(MEMBER);
		assertEquals(1, row.getCount());
		row.moveToFirst();
		// seconds / 2 / 100 is seconds / 200, the km ridden at 18 km/h; 400 s gives 2.0 km.
		assertEquals(Machine.seconds() / 2 / 100f, row.getFloat(row.getColumnIndex(RankDbAdapter.TOTAL_DISTANCE)), 0.001f);
		// Stored as mm:ss of the machine's seconds; 400 s is 06:40.
		assertEquals(String.format("%02d:%02d", Machine.seconds() / 60, Machine.seconds() % 60),
				row.getString(row.getColumnIndex(RankDbAdapter.TOTAL_MOVEMENTTIME)));
		row.close();
		rank.close();

		routes = ukRoutes();
		routes.findViewById(R.id.PointA).performClick();
		// Stored point 2 × 0.936 km = 1.872 km, shown as 1.87 km on the route page and on the
		// detail page.
		assertEquals("Last distance 1.87 km", Host.text(routes, R.id.info_last));
		routes.findViewById(R.id.irouteallviewnext).performClick();
		IrouteDetailPage detail = Host.next(IrouteDetailPage.class);
		assertEquals("Last distance 1.87 km", Host.text(detail, R.id.infolast));
		// Now that progress is stored, continue is offered.
		assertEquals(View.VISIBLE, detail.findViewById(R.id.iroutedetail_continue).getVisibility());
	}

	@Test
	public void continuedRideCountsOnFromTheStoredPointAndSavesTheNewOne() throws InterruptedException {
		IrouteDbAdapter db = new IrouteDbAdapter(app).open();
		db.InsertData(MEMBER, UK_1, 2, 8);
		db.close();
		IrouteAllViewPage routes = ukRoutes();
		routes.findViewById(R.id.PointA).performClick();
		routes.findViewById(R.id.irouteallviewnext).performClick();
		Host.next(IrouteDetailPage.class).findViewById(R.id.iroutedetail_continue).performClick();
		IrouteABPage ride = Host.next(IrouteABPage.class);
		// A continued ride starts from the stored distance, not from 0.
		assertEquals("1.87", Host.text(ride, R.id.iroutebdist));

		// the AC frame hands the machine the distance to resume from: 1.87 km and 1.00 km more
		Dialog pause = rideAndPause(ride, 200, 3);
		// On failure the message shows the distance text that was found.
		assertTrue(Host.text(ride, R.id.iroutebdist), Float.parseFloat(Host.text(ride, R.id.iroutebdist)) >= 2.87f);
		pause.findViewById(R.id.pausestart).performClick(); // continue riding
		// the machine's second start answer, then riding data (received frames show on the debug view)
		Host.waitFor("ride again", 20, () -> Host.text(ride, R.id.iroutemo).split("F0B5010102", -1).length == 3
				&& Host.text(ride, R.id.iroutemo).startsWith("F0B2"));
		ride.findViewById(R.id.iroutea_pause).performClick();
		Host.waitFor("pause dialog", 20, () -> dialogWith(R.id.pausestop) != null);
		stopAndAnswer(dialogWith(R.id.pausestop), R.id.saveyes);
		// The new save replaces the stored point 2 with point 3.
		assertEquals(3, storedPoint(UK_1));
	}

	@Test
	public void pauseHomeLeavesForTheModeMenuWithoutSaving() throws InterruptedException {
		IrouteAllViewPage routes = ukRoutes();
		routes.findViewById(R.id.PointA).performClick();
		routes.findViewById(R.id.irouteallviewnext).performClick();
		Host.next(IrouteDetailPage.class).findViewById(R.id.iroutedetail_newstart).performClick();
		IrouteABPage ride = Host.next(IrouteABPage.class);

		// 200 s is 1 km, point 1; home is tapped on the pause dialog instead of stop.
		rideAndPause(ride, 200, 1).findViewById(R.id.pausehome).performClick();
		// Polls until an activity start is recorded.
		Host.waitFor("the mode menu", 20, () -> shadowOf(app).peekNextStartedActivity() != null);
		assertEquals(MemberGuestMain.class.getName(),
				shadowOf(app).getNextStartedActivity().getComponent().getClassName());
		// -1: leaving through home saved no progress for the route.
		assertEquals(-1, storedPoint(UK_1));
	}
}
