/*
 * Tests for Main's settings, knowledge, help and exit buttons. Each test starts from Main, clicks
 * a button and follows the started intent with open(). open() ends the previous page if it is
 * finishing, builds the next started page, and keeps its controller in last so a test can move
 * that page through its lifecycle. The client and meter ids, language and unit are checked by
 * reading the SystemDbAdapter row the settings page writes. setUp turns the two debug flags off,
 * since tests switch them on and the static values would carry over.
 */
package com.ALVANIA;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Color;
import android.os.Process;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.ALVANIA.sqlite.SystemDbAdapter;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowProcess;

/** Settings, knowledge, help and exit, each from Main. */
@RunWith(RobolectricTestRunner.class)
public class SettingsTest {
	/**
	 * Controller of the page open() built most recently; tests use it to pause or cycle that page.
	 */
	private ActivityController<?> last;

	@Before
	public void setUp() throws Exception {
		Host.newProcess();
		ConstantValue.bluetoothTestVer = false;
		ConstantValue.debugMode = false;
	}

	@Test
	@Config(qualifiers = "w1920dp-h1200dp")
	public void settingsAreStoredWhenLeavingAndMainShowsTheNewLanguage() {
		Main main = Robolectric.buildActivity(Main.class).setup().get();
		main.findViewById(R.id.main_system).performClick();
		SystemSet set = open(SystemSet.class);
		TextView clientText = set.findViewById(R.id.client_text);
		// Before editing, the client id reads "3" and its text colour has alpha 50.
		assertEquals("3", clientText.getText().toString());
		assertEquals(50, Color.alpha(clientText.getCurrentTextColor()));

		set.findViewById(R.id.ClientEdit).performClick();
		EditText client = set.findViewById(R.id.client);
		assertEquals(View.GONE, clientText.getVisibility());
		assertEquals(View.VISIBLE, client.getVisibility());
		client.setText("9");
		set.findViewById(R.id.MeterEdit).performClick();
		EditText meter = set.findViewById(R.id.meter);
		meter.setText("");
		// With the meter field emptied, back starts no page, so the settings page stays open.
		set.findViewById(R.id.systemback).performClick();
		assertNull(shadowOf(set).getNextStartedActivity());

		meter.setText("5");
		// The language arrows are found by tag inside systempage.
		set.findViewById(R.id.systempage).findViewWithTag("langright").performClick();
		set.findViewById(R.id.systempage).findViewWithTag("langleft").performClick();
		set.findViewById(R.id.systempage).findViewWithTag("langleft").performClick();
		set.findViewById(R.id.unitleft).performClick();
		set.findViewById(R.id.unitright).performClick();
		set.findViewById(R.id.unitright).performClick();
		set.findViewById(R.id.BluetoothTest).performClick();
		set.findViewById(R.id.DebugMode).performClick();
		assertTrue(ConstantValue.bluetoothTestVer && ConstantValue.debugMode);
		set.findViewById(R.id.systemback).performClick();

		// Leaving through back is what writes the row, so it is read back only after Main is open
		// again. Columns 1 to 4 hold the language, unit, client and meter. Main's connect image
		// then comes from the new language's drawable.
		Main next = open(Main.class);
		SystemDbAdapter db = new SystemDbAdapter(next).open();
		Cursor row = db.query();
		row.moveToFirst();
		assertEquals("2 02 0a 06", row.getInt(1) + " " + row.getString(2) + " " + row.getString(3) + " " + row.getString(4));
		row.close();
		db.close();
		ImageView connect = next.findViewById(R.id.main_connect);
		assertEquals(R.drawable.main_connect_ch, shadowOf(connect.getDrawable()).getCreatedFromResId());
	}

	@Test
	public void anEmptiedIdKeepsItsStoredValueWhenThePagePauses() {
		Robolectric.buildActivity(Main.class).setup().get().findViewById(R.id.main_system).performClick();
		SystemSet set = open(SystemSet.class);
		set.findViewById(R.id.ClientEdit).performClick();
		((EditText) set.findViewById(R.id.client)).setText("");
		set.findViewById(R.id.unitright).performClick();
		// Pausing alone writes the row. The emptied client field leaves its stored value in place,
		// while the unit change made before the pause is saved.
		last.pause();
		SystemDbAdapter db = new SystemDbAdapter(set).open();
		Cursor row = db.query();
		row.moveToFirst();
		assertEquals("02 04 01", row.getString(2) + " " + row.getString(3) + " " + row.getString(4));
		row.close();
		db.close();
	}

	@Test
	@Config(qualifiers = "w1920dp-h1200dp")
	public void knowledgeOpensItsSixLinksAndGoesBack() {
		Main main = Robolectric.buildActivity(Main.class).setup().get();
		main.findViewById(R.id.main_knowledge).performClick();
		Knowledge knowledge = open(Knowledge.class);
		int[] icons = {R.id.iconone, R.id.icontwo, R.id.iconthree, R.id.iconfour, R.id.iconfive, R.id.iconsix};
		for (int i = 0; i < icons.length; i++) {
			knowledge.findViewById(icons[i]).performClick();
			Intent link = shadowOf(knowledge).getNextStartedActivity();
			assertEquals(Intent.ACTION_VIEW, link.getAction());
			// Each icon i starts an ACTION_VIEW intent whose data is websiteaddress[i].
			assertEquals(knowledge.websiteaddress[i], link.getDataString());
		}
		// A full stop-and-restart round trip must leave the black view GONE.
		last.pause().stop().restart().start().resume();
		assertEquals(View.GONE, knowledge.findViewById(R.id.black).getVisibility());
		knowledge.findViewById(R.id.knowledgeback).performClick();
		open(Main.class);
	}

	@Test
	public void helpLinksTogglesAndBack() {
		Main main = Robolectric.buildActivity(Main.class).setup().get();
		main.findViewById(R.id.main_help).performClick();
		Intent video = shadowOf(main).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, video.getAction());
		assertTrue(video.getDataString().startsWith("http://www.youtube.com/watch"));

		// Help is built here from its own intent. Main's help button queues the video link, and
		// open(Main.class) later finds Main next.
		Help help = Robolectric.buildActivity(Help.class, new Intent(main, Help.class)).setup().get();
		help.findViewById(R.id.BluetoothTest).performClick();
		help.findViewById(R.id.DebugMode).performClick();
		assertTrue(ConstantValue.bluetoothTestVer && ConstantValue.debugMode);
		help.findViewById(R.id.iconone).performClick();
		// Each link click queues one intent, and the check takes it off the queue before the next
		// click.
		assertEquals(help.websiteaddress[0], shadowOf(help).getNextStartedActivity().getDataString());
		help.findViewById(R.id.icontwo).performClick();
		assertEquals(help.websiteaddress[1], shadowOf(help).getNextStartedActivity().getDataString());
		help.findViewById(R.id.helpback).performClick();
		assertTrue(help.isFinishing());
		open(Main.class);
	}

	@Test
	public void exitEndsTheApp() {
		Main main = Robolectric.buildActivity(Main.class).setup().get();
		main.findViewById(R.id.main_exit).performClick();
		assertTrue(main.isFinishing());
		// ShadowProcess records the kill, so the test checks that Main ended its own process.
		assertTrue(ShadowProcess.wasKilled(Process.myPid()));
	}

	/** Opens the page the app started last, after ending the page that finished (as Android does). */
	private <T extends Activity> T open(Class<T> page) {
		// A page that called finish() is destroyed first, as Android would do, before the next
		// page is built.
		if (last != null && last.get().isFinishing())
			last.pause().stop().destroy();
		Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		// Fails if the app started any page other than the one expected, or none at all.
		assertEquals(page.getName(), intent.getComponent().getClassName());
		ActivityController<T> controller = Robolectric.buildActivity(page, intent).setup();
		last = controller;
		return controller.get();
	}
}
