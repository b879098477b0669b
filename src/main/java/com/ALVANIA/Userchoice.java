/*
 * Runs the page where the user picks member, guest or quick start, with images drawn for the
 * language in ConstantValue.langauge. It builds two checksummed command strings from ClientID and
 * MeterID. It also builds a thread whose loop sends one of them every 500 ms until terminate is
 * set. MyReceiver parses "acceptMessage" broadcasts; a frame whose second byte is B1 stores speed
 * and level and sets terminate. ConnectLostReceiver shows a dialog that returns to Main. Each
 * button tears down ConstantValue.b7, records identity and mode in ConstantValue and DeliverData,
 * starts the next activity and finishes.
 */
package com.ALVANIA;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Debug;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsoluteLayout;
import android.widget.ImageView;

import com.ALVANIA.turn.B7Reciver;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;
import java.util.Queue;

public class Userchoice extends ConnectActivity {

	/**
	 * Bundle key for the user identity; MODE below is the key for the mode value.
	 */
	public final static String STATUS = "status";

	public Debug debug;

	AbsoluteLayout AL;
	private static final String TAG = "UserChoicePage";
	private MyApp app;
	private Context mContext;
	public String MODE = "mode";

	/**
	 * Identity codes, stored both in ConstantValue.Identity and under STATUS.
	 */
	public final static int GuestUser = 2;
	public final static int MemberUser = 1;
	
	/**
	 * Mode codes; this page sets only manual_mode.
	 */
	public final static int watt_mode = 1;
	public final static int manual_mode = 2;
	public final static int program_mode = 3;
	public final static int cardio_mode = 4;
	public final static int program_suggest_mode = 5;

	/**
	 * commandQueue holds indices into commandList, and the loop reads the command at its head.
	 */
	private Queue<Integer> commandQueue = new LinkedList<Integer>();
	private List<String> commandList = new ArrayList<String>();
	private Bundle DeliverData;
	private MyReceiver receiver = null;
	public final static int ACCEPT_MSG = 1;
	/**
	 * volatile because the sending loop reads it on its own thread, while MyReceiver and onDestroy
	 * set it on the main thread.
	 */
	private volatile boolean terminate = false;
	
	//for connection lost
	private ConnectLostReceiver lost_receiver = null;
	private B7Reciver b7;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		/*--------LAYOUT---------------------------------------------------------------*/
		if(ConstantValue.screen_width == 1920)
			setContentView(R.layout.userchoicepage_1920);
		else
			setContentView(R.layout.userchoicepage);
		/*--------DISPLAY BACKGROUND--------------------------------------------------*/
		app = (MyApp) getApplication();
		AL = (AbsoluteLayout) findViewById(R.id.userchoice);
		ConstantValue.background_change = 1 - ConstantValue.background_change;
		if (ConstantValue.background_change == 0) {
			app.setBackground(AL, R.drawable.userchoice_bg);
		} else {
			app.setBackground_b(AL, R.drawable.userchoice_bg);
		}
		/*--------DISPLAY TEXT--------------------------------------------------------*/
		switch (ConstantValue.langauge) {
		case 1:
			((ImageView) findViewById(R.id.user))
					.setImageResource(R.drawable.userchoice_user);
			((ImageView) findViewById(R.id.userchoicepage_guest))
					.setImageResource(R.drawable.userchoice_guest);
			((ImageView) findViewById(R.id.quickstart))
					.setImageResource(R.drawable.userchoice_quickstart);
			((ImageView) findViewById(R.id.userchoicepage_back))
					.setImageResource(R.drawable.button_back);
			break;
		case 2:
			((ImageView) findViewById(R.id.user))
					.setImageResource(R.drawable.userchoice_user_ch);
			((ImageView) findViewById(R.id.userchoicepage_guest))
					.setImageResource(R.drawable.userchoice_quest_ch);
			((ImageView) findViewById(R.id.quickstart))
					.setImageResource(R.drawable.userchoice_quickstart_ch);
			((ImageView) findViewById(R.id.userchoicepage_back))
					.setImageResource(R.drawable.button_back_ch);
			break;
		}
		/*--------INIT----------------------------------------------------------------*/
		ConstantValue.style = 1;
		// The loop reads commandList.get(1), so both commands must be added before it runs.
		initCommandList();
		initCommandQueue();
		threadconnect();
		isHaveThread = true;
		DeliverData = new Bundle();
		Log.d("Userchoice--", "onCreate");

		// Registers both receivers; releaseReceiver in onDestroy unregisters them.
		newReceiver();

		// onDestroy tears down this page's own B7Reciver (when the system ends it)
		ConstantValue.b7 = new B7Reciver(this, AL, DeliverData);
		ConstantValue.b7.initialB7();
		b7 = ConstantValue.b7;

	}

	@Override
	protected void onPause() {
		super.onPause();
		Log.d("Userchoice--", "onPause");
		// inAPP is false while paused and set true again in onStart and onResume.
		ConstantValue.inAPP = false;
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		Log.d("Userchoice--", "onDestroy");
		// The loop checks terminate once per pass, so it stops after its current sleep.
		if(!terminate)terminate=true;
		releaseReceiver();
		b7.DestoryB7();
		unbindDrawables(findViewById(R.id.userchoice));
		app = null;
		AL = null;
	}
	
	/**
	 * The null checks and resets make a second call a no-op instead of a second unregister.
	 */
	private void releaseReceiver(){
		if (receiver != null) {
			unregisterReceiver(receiver);
			receiver = null;
		}
		
		if (lost_receiver != null) {
			unregisterReceiver(lost_receiver);
			lost_receiver = null;
		}
	}
	
	/**
	 * Registers each receiver only when its field is null, so a repeat call does not register it
	 * twice.
	 */
	private void newReceiver(){
		
		/*ACCEPT_MSG RECEIVER*/
		if (receiver == null) {
			receiver = new MyReceiver();
			IntentFilter filter = new IntentFilter();
			filter.addAction("android.intent.action.acceptMessage");
			registerReceiver(receiver, filter);
		}
		
		/*CONNECTION LOST RECEIVER*/
		if (lost_receiver == null) {
			lost_receiver = new ConnectLostReceiver();
			IntentFilter lost_filter = new IntentFilter();
			lost_filter.addAction("connection_lost");
			registerReceiver(lost_receiver, lost_filter);
		}
	}

	private void unbindDrawables(View view) {
		if (view.getBackground() != null) {
			view.getBackground().setCallback(null);
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				unbindDrawables(((ViewGroup) view).getChildAt(i));
			}
			((ViewGroup) view).removeAllViews();
		}
	}

	@Override
	protected void onStart() {
		super.onStart();
		Log.d("Userchoice--", "onStart");
		ConstantValue.inAPP = true;
	}

	@Override
	protected void onStop() {
		super.onStop();
		Log.d("Userchoice--", "onStop");
	}

	@Override
	protected void onRestart() {
		super.onRestart();
		Log.d("Userchoice--", "onRestart");
	}

	@Override
	protected void onResume() {
		super.onResume();
		Log.d("Userchoice--", "onResume");
		ConstantValue.inAPP = true;
	}

	/* 啟動Command */
	private void initCommandList() {
		// Index 0 holds the "F0A0" command and index 1 the "F0A1" command, each followed by
		// ClientID and MeterID and passed through computeChecksum.
		commandList.add(computeChecksum("F0A0" + ConstantValue.ClientID
				+ ConstantValue.MeterID));

		commandList.add(computeChecksum("F0A1" + ConstantValue.ClientID
				+ ConstantValue.MeterID));

	}

	private void initCommandQueue() {
		// Only the value 1 is ever added, so peek always yields 1. The loop calls this on every
		// pass, adding one more entry each time.
		commandQueue.add(1);
	}

	public void threadconnect() {
		/* 將commandList整理入Queue,依序送出避免排擠效應 */
		thread = new Thread(new Runnable() { // 建New Thread
					public void run() {
						/* 進來這個iAP馬上將返回隱藏 */
						ConstantValue.background_bt_back = false;
						while (!terminate) {
							Log.d(TAG,"send command");
							initCommandQueue();
							// Sends commandList.get(1), the F0A1 command, on every pass.
							sendCommand(commandList.get(commandQueue.peek()));
							try {
								// An interrupt is only logged; the loop goes on until terminate is
								// true.
								Thread.sleep(500); // set
													// sleeptime=500ms
							} catch (InterruptedException e) {
								e.printStackTrace();
							}
						}
					}
				});
	}

	public void click(View view) {
	}

	/* Member Button */
	public void userdataset(View view) {
		// Every navigation handler tears down the shared B7Reciver before starting the next page.
		ConstantValue.b7.DestoryB7();
		Log.d(TAG, "userdataset");
		ConstantValue.Identity = MemberUser;
		
		DeliverData.putInt(STATUS, MemberUser);
		Intent intent = new Intent(this, MemberActivity.class);
		intent.putExtras(DeliverData);
		startActivity(intent);
		finish();
		
	}

	/* Guest Button */
	public void guest(View view) {
		ConstantValue.b7.DestoryB7();
		Log.d(TAG, "guest");
		ConstantValue.Identity = GuestUser;
		
		DeliverData.putInt(STATUS, GuestUser);

		Intent intent = new Intent(this, MemberGuestMain.class);
		intent.putExtras(DeliverData);
		startActivity(intent);
		finish();
	}

	/* QuickStart Button */
	public void quickstart(View view) {
		ConstantValue.b7.DestoryB7();
		
		ConstantValue.Identity = GuestUser;
		// Quick start acts as a guest in manual mode with setTime 0 and goes straight to SportAB.
		ConstantValue.Mode = manual_mode;
		ConstantValue.setTime = 0;

		DeliverData.putInt(STATUS, GuestUser);
		DeliverData.putInt(MODE, manual_mode);
		
		Intent intent = new Intent(this, SportAB.class);
		intent.putExtras(DeliverData);
		startActivity(intent);
		Log.d(TAG, "quickstart");
		
		finish();
	}

	/* Back Button */
	public void back(View view) {
		Log.d(TAG, "back");
		// Back still fills the bundle with guest and manual values, which BackPage passes to Main.
		DeliverData.putInt(STATUS, GuestUser);
		DeliverData.putInt(MODE, manual_mode);
		BackPage();
		finish();
	}

	/**
	 * Shared by the back button and the lost-connection dialog: starts Main with a fade and stops
	 * ConnectingService.
	 */
	private void BackPage() {
		ConstantValue.b7.DestoryB7();
		Intent intent = new Intent(this, Main.class);
		intent.putExtras(DeliverData);
		startActivity(intent);
		overridePendingTransition(android.R.anim.fade_in,
				android.R.anim.fade_out);
		mContext = Userchoice.this;
		Intent i = new Intent();
		i.setClass(Userchoice.this, ConnectingService.class);
		mContext.stopService(i);
	}

	/*------- Receiver -----------------------------------------------------------------------------------------------*/
	/* 接收Service 資訊 & 控制 */
	public class MyReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			Bundle bData = intent.getExtras();
			String acceptMessage = bData.getString("acceptMessage");

			// 若字串str為ioBuffer e.g.'B0CC' 則將其轉換成byte並比對狀態
			if (Integer.parseInt(acceptMessage.substring(2, 4), 16) == Integer
					.parseInt("B1", 16)) {
				ConstantValue.SpeedValue = Integer.parseInt(acceptMessage.substring(8, 10), 16) - 1;
				ConstantValue.LevelValue = Integer.parseInt(acceptMessage.substring(10, 12), 16) - 1;
				
				ConstantValue.background_bt_back = true;
				// Stops the sending loop and sets background_bt_back true, undoing the reset made
				// when the loop began.
				terminate = true;
				
				Log.d("Userchoice", acceptMessage);
				Log.d("Load", acceptMessage.substring(2, 4));
				Log.d("SpeedValue", String.valueOf(
						Integer.parseInt(acceptMessage.substring(8, 10), 16) - 1));
				Log.d("LevelValue", String.valueOf(
						Integer.parseInt(acceptMessage.substring(10, 12), 16) - 1));
				
			}
		}

	}

	public class ConnectLostReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			
			Log.d("connection lost", "-- CONNECTION LOST DIALOG --");

			AlertDialog.Builder connect_lost_builder = new AlertDialog.Builder(
					Userchoice.this);
			// Not cancelable, and the key listener consumes nothing, so only the positive button
			// closes the dialog.
			connect_lost_builder.setCancelable(false);
			connect_lost_builder
					.setOnKeyListener(new DialogInterface.OnKeyListener() {

						@Override
						public boolean onKey(DialogInterface dialog,
								int keyCode, KeyEvent event) {
							return false;
						}
					});

			// Language 1 gets the English text; any other value gets the other strings.
			if (ConstantValue.langauge == 1) {
				connect_lost_builder
						.setMessage("Bluetooth connection is lost");
				connect_lost_builder.setPositiveButton("Ok",
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int which) {
								// Returns to Main, stops the service, then closes this page.
								BackPage();
								finish();
							}
						});
			} else {
				connect_lost_builder.setMessage("\ufffd\u016a\u07a4w\ufffd_\ufffdu");
				connect_lost_builder.setPositiveButton("\ufffdT\ufffdw",
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int which) {
								BackPage();
								finish();
							}
						});
			}

			final AlertDialog lost_dialog = connect_lost_builder.create();
			lost_dialog.show();
		}

	}
}
