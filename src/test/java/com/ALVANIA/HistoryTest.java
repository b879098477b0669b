/*
 * Covers the history pages. save writes workouts through the app's RankDbAdapter the way SportAB
 * does, and rows reads back whether a saved row still exists. The tests then open MemberRank or
 * RankDetail by explicit intent and check the text cells, the chart line views and where each
 * button leads. setUp fixes the static unit, language, style and screen width, and binds
 * ConnectingService through Host, so the pages' bindService calls get the service.
 */
package com.ALVANIA;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.view.View;
import android.widget.AbsoluteLayout;

import com.ALVANIA.sqlite.RankDbAdapter;
import com.ALVANIA.view.mView;


import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

/** History: the rank list (MemberRank) and the workout detail (RankDetail). */
@RunWith(RobolectricTestRunner.class)
public class HistoryTest {

	@Before
	public void setUp() throws Exception {
		ConstantValue.inAPP = true;
		ConstantValue.langauge = 1;
		// Unit 01 shows distances as km; the detail test switches to 02 for miles.
		ConstantValue.Unit = "01";
		ConstantValue.style = 1;
		ConstantValue.screen_width = 1280;
		ConstantValue.RecoveryonStart = false;
		ConstantValue.WorkoutonStart = false;
		Host.bindConnectingService();
		Host.newProcess();
	}

	/** Saves a workout as SportAB does, through the app's RankDbAdapter; returns its row id. */
	private static int save(int member, String date, float dist, String time, float cal, int pulse, float speed) {
		RankDbAdapter db = new RankDbAdapter(RuntimeEnvironment.getApplication());
		db.open();
		// The first seven arguments come from the caller. The rest are the same for every row, and
		// each of the three strings holds three comma-separated values for the charts.
		long id = db.writerank(member, date, dist, time, cal, pulse, speed, 7.6f, "0,95,97", "0.0,3.5,4.0", "0.0,2,3");
		db.close();
		// The long row id is cast to int because the pages take it as an int extra.
		return (int) id;
	}

	/**
	 * Used with a saved row's id: a count of 0 for oldest and 1 for second is how the test sees
	 * that only the oldest row went.
	 */
	private static int rows(int id) {
		RankDbAdapter db = new RankDbAdapter(RuntimeEnvironment.getApplication());
		db.open();
		Cursor cursor = db.queryRank(id);
		int n = cursor.getCount();
		cursor.close();
		db.close();
		return n;
	}

	private static MemberRank rankPage() {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), MemberRank.class);
		intent.putExtra("memberID", 1);
		return Robolectric.buildActivity(MemberRank.class, intent).setup().get();
	}

	private static String started(Activity page) {
		return shadowOf(page).getNextStartedActivity().getComponent().getClassName();
	}

	@Test
	public void rankListsNewestTenOpensTheirDetailAndLeadsOn() {
		int oldest = save(1, "2026/12/01  09:00 ", 1f, "00:10:00", 10, 90, 6f);
		int second = save(1, "2026/12/02  09:00 ", 2f, "00:20:00", 20, 90, 6f);
		for (int d = 3; d <= 10; d++)
			save(1, "2026/12/" + (d < 10 ? "0" : "") + d + "  09:00 ", d, "00:30:00", 30, 90, 6f);
		// Member 2's row comes between them and must not count toward member 1's ten.
		save(2, "2026/12/11  09:00 ", 9f, "00:40:00", 40, 90, 6f);
		// The eleventh row of member 1, with distance 5 and speed 12.5 chosen to differ.
		int newest = save(1, "2026/12/12  09:00 ", 5f, "00:25:00", 123, 95, 12.5f);

		MemberRank page = rankPage();
		// Row 1 holds the newest workout, row 10 the second oldest, so the list is ordered newest
		// first.
		assertEquals("2026/12/12  09:00 ", Host.text(page, R.id.ranldate1));
		assertEquals("00:25:00", Host.text(page, R.id.ranltime1));
		// 5 km under unit 01 shows with one decimal and the km suffix.
		assertEquals("5.0 km", Host.text(page, R.id.ranldist1));
		assertEquals("123", Host.text(page, R.id.ranlcal1));
		assertEquals("2026/12/02  09:00 ", Host.text(page, R.id.ranldate10));
		// an eleventh workout of the member is dropped, so at most ten are kept
		assertEquals(0, rows(oldest));
		assertEquals(1, rows(second));

		// A tap on any cell of row 1 opens RankDetail for that row.
		page.findViewById(R.id.ranlcal1).performClick();
		RankDetail detail = Host.next(RankDetail.class);
		// RankDate carries the row id that save returned for the newest workout.
		assertEquals(newest, detail.getIntent().getIntExtra("RankDate", 0));

		int[] buttons = { R.id.rankhome, R.id.rankworkout, R.id.rankrecovery };
		Class<?>[] targets = { MemberGuestMain.class, Workout.class, Recovery.class };
		for (int i = 0; i < buttons.length; i++) {
			// A new page for each button, since a tap leads away and the start is read from that
			// page.
			MemberRank again = rankPage();
			again.findViewById(buttons[i]).performClick();
			assertEquals(targets[i].getName(), started(again));
		}
	}

	@Test
	public void tapOnEmptyRowDoesNothingAndPageStillLeads() {
		save(1, "2026/12/12  09:00 ", 5f, "00:25:00", 123, 95, 12.5f);
		MemberRank page = rankPage();
		// row 2 is empty: its emptiness is read from its own date cell, not from row 1's time
		page.findViewById(R.id.ranltime2).performClick();
		// No start means the empty row was ignored.
		assertNull(shadowOf(page).getNextStartedActivity());
		// the B7 receiver is still there and the buttons still work
		page.sendBroadcast(new Intent("B7Error").putExtra("B7ErrorValue", "E02"));
		Host.idle();
		assertNotNull(ShadowAlertDialog.getLatestAlertDialog());
		page.findViewById(R.id.rankhome).performClick();
		assertEquals(MemberGuestMain.class.getName(), started(page));
	}

	private static RankDetail detailPage(int rankId) {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), RankDetail.class);
		intent.putExtra("memberID", 1).putExtra("RankDate", rankId);
		return Robolectric.buildActivity(RankDetail.class, intent).setup().get();
	}

	@Test
	public void detailShowsFiguresAndChartsWithTogglesAndGoesBack() {
		// Unit 02: the 10 km saved below shows as 6.2 with the unit ml.
		ConstantValue.Unit = "02";
		int id = save(1, "2026/12/12  09:00 ", 10f, "00:25:00", 123, 95, 12.5f);
		RankDetail page = detailPage(id);
		assertEquals("00:25:00", Host.text(page, R.id.rankdetailtime));
		assertEquals("6.2", Host.text(page, R.id.rankdetaildist));
		assertEquals("ml", Host.text(page, R.id.distunit));
		assertEquals("123", Host.text(page, R.id.rankdetailcal));
		assertEquals("95", Host.text(page, R.id.detailpulse));
		assertEquals("7", Host.text(page, R.id.detailincline));

		// The chart lines are mView children of the page's AbsoluteLayout, and the first one found
		// is the pulse line.
		AbsoluteLayout root = page.findViewById(R.id.rankdetail);
		int lines = 0;
		mView pulseLine = null;
		for (int i = 0; i < root.getChildCount(); i++)
			if (root.getChildAt(i) instanceof mView) {
				if (lines++ == 0)
					pulseLine = (mView) root.getChildAt(i);
			}
		// Exactly three chart lines are drawn.
		assertEquals(3, lines);
		View toggle = page.findViewById(R.id.rankdetailpulse);
		// The toggle hides the pulse line and swaps its own background to pulse_chart_0; a second
		// tap shows the line again.
		toggle.performClick();
		assertEquals(View.INVISIBLE, pulseLine.getVisibility());
		assertEquals(R.drawable.pulse_chart_0, shadowOf(toggle.getBackground()).getCreatedFromResId());
		toggle.performClick();
		assertEquals(View.VISIBLE, pulseLine.getVisibility());

		page.findViewById(R.id.rankdetailback).performClick();
		// Back must reopen MemberRank for the same member.
		MemberRank rank = Host.next(MemberRank.class);
		assertEquals(1, rank.getIntent().getIntExtra("memberID", 0));
	}

	@Test
	public void detailSpeedIsTheAverageSpeedNotTheDistance() {
		// Distance 5 and speed 12.5 differ, so the cell would show 5.0 if it read the distance.
		RankDetail page = detailPage(save(1, "2026/12/12  09:00 ", 5f, "00:25:00", 123, 95, 12.5f));
		assertEquals("12.5", Host.text(page, R.id.detailspeed));
	}
}
