/*
 * Lets the user pick a target pulse and a workout length on two scrolling galleries, storing the
 * picks in ConstantValue.setBpm and ConstantValue.setTime. onCreate picks a layout by screen
 * width, alternates the background variant on each visit, sets language-specific images and
 * labels, fills both galleries, registers a receiver for the "connection_lost" broadcast and
 * creates the shared B7Reciver. Leaving through start or back forwards the extras this page was
 * started with. Leaving through the connection-lost dialog returns to Main and stops
 * ConnectingService. Each of these three exits tears down the B7Reciver and finishes the page.
 */
package com.ALVANIA;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AbsoluteLayout;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;

import com.ALVANIA.customgallery.CustomGallery;
import com.ALVANIA.customgallery.University;
import com.ALVANIA.customgallery.UniversityAdapter;
import com.ALVANIA.turn.B7Reciver;

import java.util.ArrayList;

public class CardioPage extends ImageActivity {
	AbsoluteLayout AL;
	ImageView logo;
	MyApp app;

	/**
	 * Each gallery position maps to a value through its list's descending order, which the
	 * selection listeners invert.
	 */
	private CustomGallery bpm_customgallery, time_customgallery;
	private ArrayList<University> timeList = new ArrayList<University>();
	private ArrayList<University> bpmList = new ArrayList<University>();

	// member & guest
	public static final String STATUS = "status";
	public static final int MemberUser = 1;
	public static final int GuestUser = 2;
	/**
	 * Extras of the intent that started this page, passed on unchanged to whichever page comes
	 * next.
	 */
	private Bundle DeliverData;
	/**
	 * Page-local handle on the B7Reciver created here, so onDestroy tears down this page's own
	 * instance even if ConstantValue.b7 has since been reassigned.
	 */
	private B7Reciver b7;

	private static final String TAG = "CardioPage";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Screens exactly 1920 wide get their own layout, and every other width uses the default
		// one.
		if (ConstantValue.screen_width == 1920) {
			setContentView(R.layout.cardiopage_1920);
		} else {
			setContentView(R.layout.cardiopage);
		}

		app = (MyApp) getApplication();
		AL = (AbsoluteLayout) findViewById(R.id.cardiopage);

		// Flips between 0 and 1 on every creation, so successive visits alternate between
		// setBackground and setBackground_b. For example, 0 becomes 1 on this visit and 0 again on
		// the next. A style outside 1 to 3 leaves the background as the layout defines it.
		ConstantValue.background_change = 1 - ConstantValue.background_change;

		if (ConstantValue.background_change == 0) {
			switch (ConstantValue.style) {
			case 1:
				app.setBackground(AL, R.drawable.bg);
				break;
			case 2:
				app.setBackground(AL, R.drawable.bg_green);
				break;
			case 3:
				app.setBackground(AL, R.drawable.bg_red);
				break;
			}
		} else {
			switch (ConstantValue.style) {
			case 1:
				app.setBackground_b(AL, R.drawable.bg);
				break;
			case 2:
				app.setBackground_b(AL, R.drawable.bg_green);
				break;
			case 3:
				app.setBackground_b(AL, R.drawable.bg_red);
				break;
			}
		}

		logo = (ImageView) findViewById(R.id.cardiologo);
		// Only language 1 sets the cardio_text image and the English unit labels. Language 2 uses
		// the _ch resources, and any other value keeps the layout's defaults.
		switch (ConstantValue.langauge) {
		case 1:
			ImageView Image = (ImageView) findViewById(R.id.cardio_text);
			app.setTextImage(Image, R.drawable.cardio_setting_text);
			((ImageView) findViewById(R.id.cardio_back))
					.setImageResource(R.drawable.button_back);
			((ImageView) findViewById(R.id.cardio_start))
					.setImageResource(R.drawable.button_start);
			app.setImage(logo, R.drawable.logo_cardio);
			((TextView) findViewById(R.id.pulseunit)).setText("BPM");
			((TextView) findViewById(R.id.timeunit)).setText("MIN");
			break;
		case 2:
			((ImageView) findViewById(R.id.cardio_back))
					.setImageResource(R.drawable.button_back_ch);
			((ImageView) findViewById(R.id.cardio_start))
					.setImageResource(R.drawable.button_start_ch);
			app.setImage(logo, R.drawable.logo_cardio_ch);
			((TextView) findViewById(R.id.pulseunit)).setText("\ufffd\u07f8\ufffd\ufffd\ufffd");
			((TextView) findViewById(R.id.timeunit)).setText("\ufffd\ufffd");
			break;
		}

		// These defaults match the initial gallery selections: bpm position 130 shows 230 - 130 =
		// 100, and time position 99 shows 99 - 99 = 0.
		ConstantValue.setTime = 0;
		ConstantValue.setBpm = 100;
		initCustomgallery();

		Intent intent = getIntent();
		DeliverData = intent.getExtras();

		// connection lost receiver
		lost_receiver = new ConnectLostReceiver();
		// A "connection_lost" broadcast opens the dialog in ConnectLostReceiver, and onDestroy
		// unregisters this receiver.
		IntentFilter lost_filter = new IntentFilter();
		lost_filter.addAction("connection_lost");
		registerReceiver(lost_receiver, lost_filter);
		
		// Shared through ConstantValue. Every exit path (start, back, BackPage1) calls DestoryB7
		// on it before leaving, and onDestroy on this page's own one (when the system ends it).
		ConstantValue.b7 = new B7Reciver(this, AL,DeliverData);
		ConstantValue.b7.initialB7();
		b7 = ConstantValue.b7;

	}
	
	@Override
	protected void onStart() {
		super.onStart();
		// ConnectActivity.sendCommand drops commands while this flag is false, which it becomes in
		// onPause until onResume.
		ConstantValue.inAPP = true;
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		ConstantValue.inAPP = true;
	}
	
	@Override
	protected void onPause() {
	    super.onPause();
	    ConstantValue.inAPP = false;
	}
	
	@Override
	protected void onStop(){
		super.onStop();
	}

	private void initCustomgallery() {
		bpm_customgallery = (CustomGallery) findViewById(R.id.cardio_bpmgallery);
		time_customgallery = (CustomGallery) findViewById(R.id.cardio_timegallery);

		// bpm item
		bpm_pAdapter = new UniversityAdapter(this, bpmList);
		// Builds 201 entries from 230 down to 30, so position p shows 230 - p. Each name carries a
		// leading space.
		for (int i = 230; i > 29; i--) {
			University u = new University();
			u.setName(" " + String.valueOf(i));
			bpmList.add(u);
		}
		bpm_customgallery.setAdapter(bpm_pAdapter);
		bpm_customgallery.setSelection(130);
		bpm_customgallery
				.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
					@Override
					public void onItemSelected(AdapterView<?> parent, View view,
							int position, long id) {
						bpm_pAdapter.notifyDataSetChanged(position);
						// Inverts the list order: position 0 gives 230 and position 200 gives 30.
						ConstantValue.setBpm = 230 - position;
						Log.d(TAG, ConstantValue.setBpm + "");
					}

					@Override
					public void onNothingSelected(AdapterView<?> arg0) {

					}
				});

		// time item
		time_pAdapter = new UniversityAdapter(this, timeList);
		// Builds 100 entries from 99 down to 0, so position p shows 99 - p.
		for (int i = 99; i >= 0; i--) {
			University u = new University();
			u.setName(" " + String.valueOf(i));
			timeList.add(u);
		}
		time_customgallery.setAdapter(time_pAdapter);
		// Position 99 is the last entry, which shows 0 minutes.
		time_customgallery.setSelection(99);
		time_customgallery
				.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
					@Override
					public void onItemSelected(AdapterView<?> parent, View view,
							int position, long id) {
						time_pAdapter.notifyDataSetChanged(position);
						// For example, position 69 gives 99 - 69 = 30 minutes.
						ConstantValue.setTime = 99 - position;
					}

					@Override
					public void onNothingSelected(AdapterView<?> arg0) {

					}
				});
	}

	public void start(View view) {
		// The receiver is torn down before the next page starts. finish removes this page, so the
		// back stack does not return to it.
		ConstantValue.b7.DestoryB7();
		Log.d(TAG, "start");
		Log.d("ConstantValue.setTime", ConstantValue.setTime + "");

		Intent intent = new Intent(CardioPage.this, SportAB.class);
		intent.putExtras(DeliverData);
		startActivity(intent);
		finish();
	}

	/**
	 * Mirrors start but goes to MemberGuestMain, forwarding the same extras.
	 */
	public void back(View view) {
		ConstantValue.b7.DestoryB7();
		Log.d(TAG, "back");
		Intent intent = new Intent(CardioPage.this, MemberGuestMain.class);
		intent.putExtras(DeliverData);
		startActivity(intent);
		finish();
	}

	// connection lost
	private CardioPage.ConnectLostReceiver lost_receiver;

	/**
	 * Shows a dialog that cannot be cancelled. Its key listener returns false, so it consumes no
	 * keys, and the positive button is the only way out: it runs BackPage1 and then finishes the
	 * page.
	 */
	public class ConnectLostReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context arg0, Intent arg1) {
			Log.d("connection lost", "-- CONNECTION LOST DIALOG --");
			AlertDialog.Builder connect_lost_builder = new AlertDialog.Builder(
					CardioPage.this);
			connect_lost_builder.setCancelable(false);
			connect_lost_builder.setOnKeyListener(new DialogInterface.OnKeyListener() {
				@Override
				public boolean onKey(DialogInterface dialog, int keyCode,
						KeyEvent event) {
					return false;
				}
			});

			// Language 1 gets the English text and button, and every other value gets the second
			// set of strings.
			if (ConstantValue.langauge == 1) {
				connect_lost_builder.setMessage("Bluetooth connection is lost");
				connect_lost_builder.setPositiveButton("Ok",
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								BackPage1();
								finish();
							}
						});
			} else {
				connect_lost_builder.setMessage("\ufffd\u016a\u07a4w\ufffd_\ufffdu");
				connect_lost_builder.setPositiveButton("\ufffdT\ufffdw",
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								BackPage1();
								finish();
							}
						});
			}

			AlertDialog lost_dialog = connect_lost_builder.create();
			lost_dialog.show();
		}
	}

	/**
	 * Starts Main before stopping ConnectingService, so the connection is dropped once the user is
	 * back on the first page. The caller then finishes this page.
	 */
	private void BackPage1() {
		ConstantValue.b7.DestoryB7();
		Intent i = new Intent(this, Main.class);
		startActivity(i);
		Intent serviceIntent = new Intent();
		serviceIntent.setClass(CardioPage.this, ConnectingService.class);
		CardioPage.this.stopService(serviceIntent);
	}

	/**
	 * Releases the lists, views and adapters. It unregisters the receiver that onCreate
	 * registered, then tears down the B7Reciver this page created.
	 */
	@Override
	protected void onDestroy() {
		super.onDestroy();
		timeList.clear();
		timeList = null;
		bpmList.clear();
		bpmList = null;
		app = null;
		AL = null;
		logo = null;
		bpm_customgallery = null;
		time_customgallery = null;
		time_pAdapter = null;
		bpm_pAdapter = null;
		unregisterReceiver(lost_receiver);
		b7.DestoryB7();
	}

	/**
	 * Assigned in initCustomgallery before the galleries get them, and used by the selection
	 * listeners.
	 */
	private UniversityAdapter time_pAdapter;
	private UniversityAdapter bpm_pAdapter;
}
