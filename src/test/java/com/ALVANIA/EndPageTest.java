package com.ALVANIA;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import java.lang.reflect.Field;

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
		ConstantValue.inAPP = true;
		ConstantValue.langauge = 1;
		ConstantValue.style = 1;
		ConstantValue.Identity = 1;
		ConstantValue.BtconnectLost = false;
		// One app process holds one MyApp: drop the cached backgrounds a former test's MyApp left.
		for (String name : new String[] { "bg", "bg_b" }) {
			Field f = MyApp.class.getDeclaredField(name);
			f.setAccessible(true);
			f.set(null, null);
		}
		Host.bindConnectingService();
	}

	private static <T extends Activity> String tap(Class<T> type, int status, int button) {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), type);
		intent.putExtra("memberID", 1).putExtra(MemberGuestEndPage.STATUS, status);
		T page = Robolectric.buildActivity(type, intent).setup().get();
		page.findViewById(button).performClick();
		Intent next = shadowOf(page).getNextStartedActivity();
		assertEquals(1, next.getIntExtra("memberID", 0));
		return next.getComponent().getClassName();
	}

	@Test
	public void endPagesAndMemberDetailLeadWhereTheirButtonsSay() {
		int member = MemberGuestEndPage.MemberUser, guest = MemberGuestEndPage.GuestUser;
		assertEquals(MemberGuestMain.class.getName(), tap(MemberGuestEndPage.class, member, R.id.memberendhome));
		assertEquals(Workout.class.getName(), tap(MemberGuestEndPage.class, member, R.id.memberendworkout));
		assertEquals(Recovery.class.getName(), tap(MemberGuestEndPage.class, member, R.id.memberendrecovery));
		assertEquals(MemberRank.class.getName(), tap(MemberGuestEndPage.class, member, R.id.memberendrank));
		assertEquals(MemberGuestMain.class.getName(), tap(MemberGuestEndPage.class, guest, R.id.guestendhome));
		assertEquals(Workout.class.getName(), tap(MemberGuestEndPage.class, guest, R.id.guestendworkout));
		assertEquals(Recovery.class.getName(), tap(MemberGuestEndPage.class, guest, R.id.guestendrecovery));
		assertEquals(MemberRank.class.getName(), tap(MemberDetail.class, member, R.id.detail));
	}
}
