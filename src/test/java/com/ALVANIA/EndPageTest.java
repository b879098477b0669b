/*
 * Opens MemberGuestEndPage and MemberDetail by explicit intent, with member 1 and a member or
 * guest status. It taps each button and checks which page the tap starts and that memberID 1 is
 * carried along. setUp sets the static ConstantValue fields that the pages read, and binds
 * ConnectingService through Host, so a page's bindService call gets the service.
 */
package com.ALVANIA;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The end page (member and guest) and member detail, which open by explicit intent only. */
@RunWith(RobolectricTestRunner.class)
public class EndPageTest {

	@Before
	public void setUp() throws Exception {
		// Static fields set before each test, since an earlier test may have left them changed.
		// BtconnectLost starts false so the workout button leads on normally.
		ConstantValue.inAPP = true;
		ConstantValue.langauge = 1;
		ConstantValue.style = 1;
		ConstantValue.Identity = 1;
		ConstantValue.BtconnectLost = false;
		Host.newProcess();
		Host.bindConnectingService();
	}

	private static <T extends Activity> T open(Class<T> type, int status) {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), type);
		// The status picks which set of buttons the end page uses, memberend ids or guestend ids.
		intent.putExtra("memberID", 1).putExtra(MemberGuestEndPage.STATUS, status);
		return Robolectric.buildActivity(type, intent).setup().get();
	}

	/**
	 * Returns the started page's class name and asserts that memberID 1 went along with the start.
	 */
	private static String tap(Activity page, int button) {
		page.findViewById(button).performClick();
		Intent next = shadowOf(page).getNextStartedActivity();
		assertEquals(1, next.getIntExtra("memberID", 0));
		return next.getComponent().getClassName();
	}

	@Test
	public void endPagesAndMemberDetailLeadWhereTheirButtonsSay() {
		int member = MemberGuestEndPage.MemberUser, guest = MemberGuestEndPage.GuestUser;
		// Each tap gets a new page, since tap takes the recorded start from that page.
		assertEquals(MemberGuestMain.class.getName(), tap(open(MemberGuestEndPage.class, member), R.id.memberendhome));
		MemberGuestEndPage end = open(MemberGuestEndPage.class, member);
		assertEquals(Workout.class.getName(), tap(end, R.id.memberendworkout));
		end.findViewById(R.id.memberendworkout).performClick(); // a second tap before the page is gone
		// The second tap must start nothing more.
		assertNull(shadowOf(end).getNextStartedActivity());
		assertEquals(Recovery.class.getName(), tap(open(MemberGuestEndPage.class, member), R.id.memberendrecovery));
		assertEquals(MemberRank.class.getName(), tap(open(MemberGuestEndPage.class, member), R.id.memberendrank));
		assertEquals(MemberGuestMain.class.getName(), tap(open(MemberGuestEndPage.class, guest), R.id.guestendhome));
		assertEquals(Workout.class.getName(), tap(open(MemberGuestEndPage.class, guest), R.id.guestendworkout));
		assertEquals(Recovery.class.getName(), tap(open(MemberGuestEndPage.class, guest), R.id.guestendrecovery));
		assertEquals(MemberRank.class.getName(), tap(open(MemberDetail.class, member), R.id.detail));
	}

	@Test
	public void workoutAfterALostConnectionGoesToMainAndLaterPagesLeadOnAgain() {
		// After a lost link, the member's workout button leads to Main instead of Workout.
		ConstantValue.BtconnectLost = true;
		MemberGuestEndPage end = open(MemberGuestEndPage.class, MemberGuestEndPage.MemberUser);
		end.findViewById(R.id.memberendworkout).performClick();
		assertEquals(Main.class.getName(), shadowOf(end).getNextStartedActivity().getComponent().getClassName());
		// A new end page's home button still leads to MemberGuestMain with memberID 1.
		assertEquals(MemberGuestMain.class.getName(), tap(open(MemberGuestEndPage.class, MemberGuestEndPage.MemberUser), R.id.memberendhome));
	}
}
