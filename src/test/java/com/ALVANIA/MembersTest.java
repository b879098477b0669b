/*
 * Robolectric tests for the member pages: the avatar ring picker (MemberActivity), creating and
 * editing a member (NewEdit), the delete dialog, and the mode menu (MemberGuestMain). Helpers
 * write and read member rows straight through UserDbAdapter, so each test can arrange stored data
 * and then check what the pages saved. The main looper is paused under Robolectric, so every click
 * or swipe that starts a layout, gallery selection or ring turn is followed by pass(). Started
 * intents come off one shared queue in the order they were started, and started() takes one per
 * call. Pages read global ConstantValue statics, so these are reset before each test.
 */
package com.ALVANIA;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.Gallery;
import android.widget.ImageView;
import android.widget.TextView;

import com.ALVANIA.sqlite.IrouteDbAdapter;
import com.ALVANIA.sqlite.RankDbAdapter;
import com.ALVANIA.sqlite.UserDbAdapter;

import java.time.Duration;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

/** Members: the picker, a new member, editing, deleting and the mode menu. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w1280dp-h800dp-land-mdpi")
public class MembersTest {

	@Before
	public void setUp() throws Exception {
		// These fields are static and outlive a test, so each test starts from the same language,
		// unit "01" and a 1280-wide, size-10 screen before Host.newProcess runs.
		ConstantValue.langauge = 1;
		ConstantValue.Unit = "01";
		ConstantValue.screen_width = 1280;
		ConstantValue.screen_size = 10;
		Host.newProcess();
	}

	/**
	 * Each call opens a new adapter, and the caller must close it.
	 */
	private static UserDbAdapter users() {
		return new UserDbAdapter(RuntimeEnvironment.getApplication()).open();
	}

	private static void store(int id, String name, int pic, int style) {
		UserDbAdapter db = users();
		// Gender comes from the picture number: 1 to 5 gives 'M', anything higher gives 'F'. So
		// pic 7 stores 'F' and pic 3 stores 'M', which row() reads back as 1 and 0. Age 40, height
		// 180 and weight 90 are the same for every member stored here.
		db.updateMember(id, name, pic <= 5 ? 'M' : 'F', pic, 40, 180, 90, style);
		db.close();
	}

	/** The member's row: name, gender, headpic, age, height, weight, style. */
	private static String row(int id) {
		UserDbAdapter db = users();
		// The cursor is moved to its first row without a check, so this expects the row to exist.
		Cursor c = db.queryMember(id);
		c.moveToFirst();
		String row = c.getString(1);
		for (int i = 2; i <= 7; i++)
			row += "," + c.getInt(i);
		c.close();
		db.close();
		return row;
	}

	/** MemberActivity as Userchoice's member button opens it, with memberId in front. */
	private static MemberActivity picker(int memberId) {
		// commit() writes at once, so the preference is in place before the activity reads it
		// during setup.
		RuntimeEnvironment.getApplication().getSharedPreferences("MyPrefsFile", Context.MODE_PRIVATE)
				.edit().putInt("MemberId", memberId).commit();
		ConstantValue.Identity = Userchoice.MemberUser;
		ConstantValue.style = 1;
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), MemberActivity.class);
		intent.putExtra(Userchoice.STATUS, Userchoice.MemberUser);
		MemberActivity page = Robolectric.buildActivity(MemberActivity.class, intent).setup().get();
		// Lets the first layout place the ring before the test looks up the front slot.
		pass(100);
		return page;
	}

	/** The avatar in the ring's front slot. */
	private static ImageView front(MemberActivity page) {
		for (int i = 0; i < page.al.getChildCount(); i++) {
			View v = page.al.getChildAt(i);
			// A view counts as the front avatar only if it sits at slot 0's coordinates and has a
			// click listener; a view at the same spot that takes no clicks is skipped.
			if (v.getX() == page.m.viewX[0] && v.getY() == page.m.viewY[0] && v.hasOnClickListeners())
				return (ImageView) v;
		}
		throw new AssertionError("no front avatar");
	}

	/** The view of the page that shows the drawable res (as image or background). */
	private static View shows(ViewGroup group, int res) {
		for (int i = 0; i < group.getChildCount(); i++) {
			View v = group.getChildAt(i);
			// && binds tighter than ||, so the ImageView drawable check is a complete alternative
			// to the background check.
			if (v.getBackground() != null && shadowOf(v.getBackground()).getCreatedFromResId() == res
					|| v instanceof ImageView && ((ImageView) v).getDrawable() != null
					&& shadowOf(((ImageView) v).getDrawable()).getCreatedFromResId() == res)
				return v;
		}
		throw new AssertionError("nothing shows " + res);
	}

	private static int pictureOf(ImageView v) {
		return shadowOf(v.getDrawable()).getCreatedFromResId();
	}

	private static void swipe(MemberActivity page, float fromX, float toX) {
		// The up event comes 100 ms after the down, at the same y of 20. Equal fromX and toX give
		// a tap. The 400 ms pass lets a turn finish before the test asserts.
		long t = SystemClock.uptimeMillis();
		page.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, fromX, 20, 0));
		page.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, toX, 20, 0));
		pass(400);
	}

	/** Runs the main thread for ms: layouts, picker selections, the ring's turns. */
	private static void pass(int ms) {
		// idleFor moves the paused looper's clock forward and runs every message that falls due in
		// that time.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
	}

	private static void select(NewEdit page, int gallery, int position) {
		((Gallery) page.findViewById(gallery)).setSelection(position);
		pass(100);
	}

	private static Intent started() {
		// Returns null once the queue is empty, which the empty-name test relies on.
		return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
	}

	@Test
	public void pickerShowsTheRingFromThePreferenceTurnsWithTheStyleAndGoesBack() {
		store(2, "Ann", 7, 2);
		store(3, "Bob", 3, 3);
		MemberActivity page = picker(2);

		// dataIndex is the member id minus one, so picker(2) puts index 1 in front.
		assertEquals(1, page.m.dataIndex);
		assertEquals(R.drawable.wonmanuser02a, pictureOf(front(page)));
		assertEquals(View.VISIBLE, page.m.edit.getVisibility());
		assertEquals(2, page.STYLE);
		// STYLE follows the front member's stored style, so Ann's 2 shows here.
		swipe(page, 300, 300); // a tap in place turns neither way
		assertEquals(1, page.m.dataIndex);
		assertEquals(2, page.STYLE);

		// Dragging from 100 to 600 turns to the next id, Bob (3), and STYLE becomes his stored 3.
		// Dragging back from 600 to 100 returns to Ann.
		swipe(page, 100, 600);
		assertEquals(2, page.m.dataIndex);
		assertEquals(3, page.STYLE);
		swipe(page, 600, 100);
		assertEquals(2, page.STYLE);
		// A second leftward drag reaches index 0. Member 1 was never stored here, so the
		// placeholder shows and the edit button is hidden.
		swipe(page, 600, 100);
		assertEquals(0, page.m.dataIndex);
		assertEquals(R.drawable.useradd, pictureOf(front(page)));
		assertEquals(View.INVISIBLE, page.m.edit.getVisibility());

		shows(page.al, R.drawable.button_back).performClick();
		assertTrue(page.isFinishing());
		assertEquals(Userchoice.class.getName(), started().getComponent().getClassName());
	}

	@Test
	public void frontPlaceholderOpensNewEditAndFilledMemberOpensTheModeMenuInItsStyle() {
		// Member 4 is never stored, so its front avatar is the placeholder. Clicking it starts
		// NewEdit with memberID 4 and the member status.
		MemberActivity page = picker(4);
		front(page).performClick();
		Intent intent = started();
		assertEquals(NewEdit.class.getName(), intent.getComponent().getClassName());
		assertEquals(4, intent.getIntExtra("memberID", 0));
		assertEquals(Userchoice.MemberUser, intent.getIntExtra(Userchoice.STATUS, 0));

		// Once Cid is stored with style 3, the click opens the mode menu and sets the global style
		// from the row. This replaces the 1 that picker() wrote.
		store(5, "Cid", 2, 3);
		page = picker(5);
		front(page).performClick();
		intent = started();
		assertEquals(MemberGuestMain.class.getName(), intent.getComponent().getClassName());
		assertEquals(5, intent.getIntExtra("memberID", 0));
		assertEquals(3, ConstantValue.style);
	}

	@Test
	public void newMemberIsStoredInMetricFromImperialPickersAndOpensTheModeMenu() {
		// Unit "02" switches the NewEdit pickers to imperial, and the height label then reads
		// "inch".
		ConstantValue.Unit = "02";
		front(picker(6)).performClick();
		NewEdit page = Host.next(NewEdit.class);
		pass(100);
		assertEquals("inch", ((TextView) page.findViewById(R.id.height)).getText().toString());

		((EditText) page.findViewById(R.id.Name)).setText("Dee");
		page.findViewById(R.id.Right).performClick();
		assertEquals(R.drawable.wonmanuser05a, pictureOf((ImageView) page.findViewById(R.id.EditGender)));
		// Positions are written as top of range minus the wanted value: 99 - 33 = 66 for age 33,
		// 80 - 65 = 15 for 65 in, 350 - 132 = 218 for 132 lb. The stored row confirms age 33.
		select(page, R.id.ageGallery, 99 - 33);
		select(page, R.id.heightGallery, 80 - 65);
		select(page, R.id.weightGallery, 350 - 132);
		page.findViewById(R.id.style_two).performClick();
		page.findViewById(R.id.neweditnext).performClick();

		// 65 in = 165 cm, 132 lb = 60 kg; gender 1 is female
		assertEquals("Dee,1,10,33,165,60,2", row(6));
		assertEquals(2, ConstantValue.style);
		// Host.next takes the next started intent, so this also shows that NewEdit started the
		// menu for member 6.
		assertEquals(6, Host.next(MemberGuestMain.class).getIntent().getIntExtra("memberID", 0));
	}

	@Test
	public void emptyNameStoresNothingAndCancelGoesBackToThePicker() {
		front(picker(7)).performClick();
		NewEdit page = Host.next(NewEdit.class);
		assertEquals("", ((EditText) page.findViewById(R.id.Name)).getText().toString());
		page.findViewById(R.id.style_three).performClick();
		// With an empty name, "next" starts no page and keeps NewEdit open. The row keeps its
		// defaults, with style 1 and not the chosen 3.
		page.findViewById(R.id.neweditnext).performClick();
		assertNull(started());
		assertFalse(page.isFinishing());
		assertEquals("@name,0,0,25,170,80,1", row(7));

		page.findViewById(R.id.neweditcancel).performClick();
		// Cancel returns to the picker with member 7 in front (index 6).
		assertEquals(7, Host.next(MemberActivity.class).m.dataIndex + 1);
	}

	@Test
	public void editKeepsTheStoredStyleOfTheFrontMember() {
		store(3, "Eve", 4, 3);
		MemberActivity picker = picker(3);
		// Before this click, picker() set the global style to 1. After saving, it is 3, so the
		// save took Eve's stored style and not the global one.
		shows(picker.al, R.drawable.member_edit).performClick();
		NewEdit page = Host.next(NewEdit.class);
		pass(100);
		assertEquals("Eve", ((EditText) page.findViewById(R.id.Name)).getText().toString());
		assertEquals(R.drawable.manuser04a, pictureOf((ImageView) page.findViewById(R.id.EditGender)));

		page.findViewById(R.id.neweditnext).performClick();
		// Saving without changes writes the row back unchanged: pic 4 is male, so gender reads 0.
		assertEquals("Eve,0,4,40,180,90,3", row(3));
		assertEquals(3, ConstantValue.style);
	}

	@Test
	public void deleteAsksThenResetsTheMemberAndDropsItsRankAndRouteRows() {
		store(8, "Fay", 9, 2);
		RankDbAdapter ranks = new RankDbAdapter(RuntimeEnvironment.getApplication()).open();
		// writerank returns the new row's id, which is kept to query the rank after the delete.
		long rank = ranks.writerank(8, "2026/12/12", 1, "10:00", 50, 90, 10, 80, "", "", "");
		ranks.close();
		IrouteDbAdapter routes = new IrouteDbAdapter(RuntimeEnvironment.getApplication()).open();
		routes.InsertData(8, IrouteDbAdapter.italyRR, 3, 4);
		routes.close();
		MemberActivity page = picker(8);

		shows(page.al, R.drawable.member_delete).performClick();
		Dialog dialog = ShadowDialog.getLatestDialog();
		// "No" closes the dialog and leaves Fay's row as stored.
		dialog.findViewById(R.id.deletedialogno).performClick();
		assertFalse(dialog.isShowing());
		assertEquals("Fay,1,9,40,180,90,2", row(8));

		shows(page.al, R.drawable.member_delete).performClick();
		dialog = ShadowDialog.getLatestDialog();
		dialog.findViewById(R.id.deletedialogyes).performClick();
		assertFalse(dialog.isShowing());
		// "Yes" resets the row to 160 cm and 50 kg. This differs from the 170 and 80 of a member
		// never saved.
		assertEquals("@name,0,0,25,160,50,1", row(8));
		assertEquals(R.drawable.useradd, pictureOf(front(page)));
		assertEquals(View.INVISIBLE, page.m.delete.getVisibility());
		// Both adapters were closed after setup, so they are reopened before querying.
		ranks.open();
		assertEquals(0, ranks.queryRank((int) rank).getCount());
		ranks.close();
		routes.open();
		assertEquals(0, routes.QueryData(8, IrouteDbAdapter.italyRR).getCount());
		routes.close();
	}

	private static MemberGuestMain menu(int identity) {
		ConstantValue.Identity = identity;
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), MemberGuestMain.class);
		intent.putExtra(Userchoice.STATUS, identity);
		// Only the member identity gets memberID 2; the guest menu is built without one.
		if (identity == Userchoice.MemberUser)
			intent.putExtra("memberID", 2);
		return Robolectric.buildActivity(MemberGuestMain.class, intent).setup().get();
	}

	private static void opens(MemberGuestMain page, int button, Class<?> target, int mode) {
		page.findViewById(button).performClick();
		Intent intent = started();
		assertEquals(target.getName(), intent.getComponent().getClassName());
		// The mode travels twice, as an intent extra and as the global ConstantValue.Mode, and the
		// two must agree.
		assertEquals(mode, intent.getIntExtra("mode", 0));
		assertEquals(mode, ConstantValue.Mode);
		assertEquals(ConstantValue.Identity, intent.getIntExtra(Userchoice.STATUS, 0));
	}

	@Test
	public void modeMenuOpensEachModeAndGoesBackForMemberAndGuest() {
		// The style is set before the menu is built.
		ConstantValue.style = 3;
		MemberGuestMain page = menu(Userchoice.MemberUser);
		// Members see the iroute button and guests don't; programsuggest is hidden for both.
		assertEquals(View.VISIBLE, page.findViewById(R.id.usermain_iroute).getVisibility());
		assertEquals(View.GONE, page.findViewById(R.id.usermain_programsuggest).getVisibility());
		opens(page, R.id.usermain_manual, ManualPage.class, MemberGuestMain.manual_mode);
		opens(page, R.id.usermain_iroute, IrouteSettingPage.class, MemberGuestMain.iroute_mode);
		opens(page, R.id.usermain_program, ProgramChoose.class, MemberGuestMain.program_mode);
		opens(page, R.id.usermain_watt, ProgramUserSet.class, MemberGuestMain.userprogram_mode);
		opens(page, R.id.guestmain_cardio, CardioPage.class, MemberGuestMain.cardio_mode);
		page.findViewById(R.id.usermain_back).performClick();
		Intent intent = started();
		// Back from the member menu returns to the picker with the same memberID 2.
		assertEquals(MemberActivity.class.getName(), intent.getComponent().getClassName());
		assertEquals(2, intent.getIntExtra("memberID", 0));

		page = menu(Userchoice.GuestUser);
		assertEquals(View.GONE, page.findViewById(R.id.usermain_iroute).getVisibility());
		assertEquals(View.GONE, page.findViewById(R.id.usermain_programsuggest).getVisibility());
		opens(page, R.id.usermain_manual, ManualPage.class, MemberGuestMain.manual_mode);
		opens(page, R.id.guestmain_cardio, CardioPage.class, MemberGuestMain.cardio_mode);
		page.findViewById(R.id.usermain_back).performClick();
		assertEquals(Userchoice.class.getName(), started().getComponent().getClassName());
	}
}
