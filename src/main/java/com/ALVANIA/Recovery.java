/*
 * Runs a 60-second heart-rate recovery test against a connected exercise machine and grades the
 * result with an image. onCreate builds a list of checksummed command strings, queues a reset, two
 * setup commands and a start, and creates a background loop that sends one queued command every
 * 500 ms, asking for speed data whenever the queue is empty. Replies arrive as broadcasts:
 * MyReceiver resets the no-reply counter and passes speed-data replies to acceptmessage, which
 * decodes the pulse, drives the heart animation and the countdown, and grades the test when the
 * countdown reaches zero. The send thread, the receivers and the chronometer share commandQueue,
 * terminate, isError, connection and time_counter. Navigation handlers queue a stop and close the
 * page, and onDestroy stops the thread before releasing the rest.
 */
package com.ALVANIA;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.SystemClock;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AbsoluteLayout;
import android.widget.Button;
import android.widget.Chronometer;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ALVANIA.animation.AnimationHelper;
import com.ALVANIA.turn.B7Reciver;

import java.util.ArrayList;
import java.util.List;
import java.util.Queue;
import java.util.concurrent.ConcurrentLinkedQueue;

/**
 * thread, sendCommand, computeChecksum, fromDecimal, isChecksumCorrect and IM are not declared
 * here, so they come from ConnectActivity.
 */
public class Recovery extends ConnectActivity {
	private B7Reciver b7; // this page's own, which onDestroy tears down
	/**
	 * Reply types compared against the CommandType extra of a received broadcast; only A2B2 is
	 * handled here.
	 */
	public static final int A0B0 = 0, A1B1 = 1, A2B2 = 2, A3B3 = 3,
			A4B4 = 4, A5B5 = 5, A6B6 = 6;
	/**
	 * Compared with ConstantValue.Identity in initRecovery; guests get the rank button hidden.
	 */
	public static final int MemberUser = 1, GuestUser = 2;
	public static final int watt_mode = 1, manual_mode = 2, program_mode = 3,
			cardio_mode = 4, program_suggest_mode = 5;

	public String MODE = "mode";  // watt_mode = 1, manual_mode = 2, program_mode = 3, cardio_mode = 4, program_suggest_mode = 5;

	// Information of user from previous class
	private Bundle DeliverData;
	
	// Attribute of class
	private TextView Sec;
	private ImageView heart;
	private TextView pulse;
	private Chronometer timer;
	private ImageView rank;
	
	// Dialog
	private Dialog needheart;
	
	private ImageView show;

	// Command queue and list
	private Queue<Integer> commandQueue = new ConcurrentLinkedQueue<Integer>();  // command queue
	/**
	 * The position of each string equals its BT_ constant, so values in commandQueue are indexes
	 * into this list.
	 */
	private List<String> commandList = new ArrayList<String>();  // command list
	private String CommandType = "CommandType";  
	private int DisconnectionFlag = 0;  
	private int sec = 60;//timer
	/**
	 * Every decoded pulse in arrival order, zeros included; grading reads the first non-zero entry
	 * and the last entry.
	 */
	private List<Integer> pulseList = new ArrayList<Integer>(); 
	
	// Thread
	private int sleepTime = 500;  //  ms
	public volatile boolean terminate = false; // WHEN CONNECTION END

	// For success/error check
	private volatile int connection;  // number of connect
	private volatile boolean isError = false;  // if error, isError = true, else isError = false
	/**
	 * Stays true until the grade image has been chosen, so the grading block in acceptmessage runs
	 * once.
	 */
	private boolean isResult=true;//確認是否確定結果
	/**
	 * Seconds left in the countdown; the value 60 means the countdown has not begun, which
	 * acceptmessage uses to start the chronometer.
	 */
	private int time_counter=60;
	
	// Receiver
	private MyReceiver receiver;   //get receive data and save
	private ConnectLostReceiver lost_receiver; //receive if connection is lost

	MyApp app;
	AbsoluteLayout AL;
	
	/**
	 * True until the first pulse is handled; the no-heart-signal dialog only appears if a zero
	 * pulse arrives while this is still true.
	 */
	private boolean isFirst = true;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// A 1920-pixel-wide screen gets its own layout; every other width uses the default one.
		if(ConstantValue.screen_width==1920)
			setContentView(R.layout.recovery_1920);
		else
		setContentView(R.layout.recovery);
		app = ((MyApp)getApplication());
		AL = (AbsoluteLayout)findViewById(R.id.recoverypage);
		Log.d("Recovery---", "onCreate");

		// Flips between 0 and 1 each time this page is created, so successive visits alternate
		// between setBackground and setBackground_b.
		ConstantValue.background_change = 1 - ConstantValue.background_change;
		switch(ConstantValue.style){
		case 1:
			if(ConstantValue.background_change == 0)app.setBackground(AL, R.drawable.bg);
			else app.setBackground_b(AL, R.drawable.bg);
			break;
		case 2:
			if(ConstantValue.background_change == 0)app.setBackground(AL, R.drawable.bg_green);
			else app.setBackground_b(AL, R.drawable.bg_green);
			break;
		case 3:
			if(ConstantValue.background_change == 0)app.setBackground(AL, R.drawable.bg_red);
			else app.setBackground_b(AL, R.drawable.bg_red);
			break;
		}
		
		// Receive user information
		Intent intent = getIntent();
		DeliverData = intent.getExtras();
		
		// initRecovery must run before the receivers are registered, because acceptmessage uses
		// the dialog and views it sets up.
		initRecovery();
		threadConnect();
		
		//init receiver
		receiver = new MyReceiver();
		IntentFilter filter = new IntentFilter();
		filter.addAction("android.intent.action.acceptMessage");
		registerReceiver(receiver, filter);
		lost_receiver = new ConnectLostReceiver();
		IntentFilter lost_filter = new IntentFilter();
		lost_filter.addAction("connection_lost");
		registerReceiver(lost_receiver, lost_filter);
		// Kept both in ConstantValue and in the field, so onDestroy tears down this page's
		// instance even if the shared one has been replaced.
		ConstantValue.b7 = new B7Reciver(Recovery.this,AL,DeliverData);
		ConstantValue.b7.initialB7();
		b7 = ConstantValue.b7;
	}
	
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		b7.DestoryB7();

		// Setting terminate and waking the send loop from its sleep ends it; it is waited for, so
		// it has stopped before the queue is nulled.
		if (!terminate)
			terminate = true;
		thread.interrupt();
		try {
			thread.join();
		} catch (InterruptedException e) {
			e.printStackTrace();
		}

		Log.d("Recovery---", "onDestroy");

		// The join above guarantees the send loop no longer touches the queue when it is cleared
		// and nulled.
		commandQueue.clear();
		commandQueue = null;
		terminate = true;
		
		unregisterReceiver(receiver);
		AL = null;
		app =null;
		unregisterReceiver(lost_receiver);
		ConstantValue.background_bt_back = true;
		unbindDrawables(findViewById(R.id.recoverypage));
		commandList.clear();
		commandList = null;
		pulseList.clear();
		pulseList = null;
		
		// Cancelling the dialog before the activity is gone keeps it from outliving its window.
		needheart.cancel();
		needheart=null;
	}
	
	/**
	 * Walks the view tree depth first, detaching each background drawable from its view and then
	 * emptying every group.
	 */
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
		ConstantValue.RecoveryonStart = true;
		ConstantValue.background_bt_back = false;
		ConstantValue.inAPP = true;
	}


	@Override
	protected void onPause() {
		super.onPause();
		ConstantValue.inAPP = false;
		ConstantValue.RecoveryonStart = false;
	}

	// back to first page(back to system)
	private void BackPage1() {
		// Tears down the shared B7Reciver, returns to Main and stops ConnectingService; callers
		// finish this page afterwards.
		ConstantValue.b7.DestoryB7();
		Intent intent = new Intent(Recovery.this, Main.class);
		startActivity(intent);
		Intent i = new Intent();
		i.setClass(Recovery.this, ConnectingService.class);
		stopService(i);
		
	}
	
	private void initCommandList() {
		commandList.add(computeChecksum("F0A0" + ConstantValue.ClientID
				+ ConstantValue.MeterID));   // 0, Connect
		commandList.add(computeChecksum("F0A1" + ConstantValue.ClientID
				+ ConstantValue.MeterID)); //1, Ask max speed
		commandList.add(computeChecksum("F0A2" + ConstantValue.ClientID
				+ ConstantValue.MeterID));   // 2, Ask speed data
		// Weight is split into hundreds and remainder, each offset by 1; for weight 72 the values
		// passed to fromDecimal are 1 and 73.
		commandList.add(computeChecksum("F0A3" + ConstantValue.ClientID
				+ ConstantValue.MeterID + "01" + fromDecimal(((ConstantValue.weight / 100) + 1)) 
				+ fromDecimal((( ConstantValue.weight % 100) + 1))));  //3, Send weight
		// Calories and speed are split as tens and tenths times ten, each plus 1; setCal 125 gives
		// 13 and 51, and setTime is 0 here, so 1 is sent.
		commandList.add(computeChecksum("F0A4" + ConstantValue.ClientID + ConstantValue.MeterID
				+ fromDecimal((ConstantValue.setTime + 1)) + fromDecimal((ConstantValue.setDist + 1)) + "01"
				+ fromDecimal((ConstantValue.setCal/10 + 1)) + fromDecimal((ConstantValue.setCal%10 * 10 + 1))
				+ fromDecimal((ConstantValue.setPulse/100 + 1)) + fromDecimal((ConstantValue.setPulse%100 + 1))
				+ fromDecimal((ConstantValue.setSpeed/10 + 1)) + fromDecimal((ConstantValue.setSpeed%10 * 10 + 1))
				+ "01" + ConstantValue.Unit));  //4, Send set value
		commandList.add(computeChecksum("F0A5" + ConstantValue.ClientID + ConstantValue.MeterID
				+ "02"));  // 5, Start
		commandList.add(computeChecksum("F0A5" + ConstantValue.ClientID + ConstantValue.MeterID
				+ "03")); // 6,  Stop
		commandList.add(computeChecksum("F0A5" + ConstantValue.ClientID + ConstantValue.MeterID
				+ "04")); // 7, Reset
		commandList.add(computeChecksum("F0AC" + ConstantValue.ClientID + ConstantValue.MeterID
				+ "010101"));//8調整阻力但還沒實作
		
	}
	
	private void initCommandQueue() {
		// The machine is reset, then sent the weight and set values, then started, in that order.
		commandQueue.add(BT_A5_SPRESET);
		commandQueue.add(BT_A3_SENDSPMODE);
		commandQueue.add(BT_A4_SENDSPSET);
		commandQueue.add(BT_A5_SPSTART);
	}

	/**
	 * These values index commandList, so BT_A5_SPRESET picks the Reset string at 7; Error is also
	 * 7 and is the default when a broadcast lacks CommandType.
	 */
	public static final int BT_A0_CONNECT = 0, 
			BT_A1_ASKMAX = 1, BT_A2_ASKSPDATA = 2, 
			BT_A3_SENDSPMODE = 3, BT_A4_SENDSPSET = 4, 
			BT_A5_SPRESET = 7,
			BT_A5_SPSTART = 5, BT_A5_SPSTOP = 6,
			Error = 7;
	private void initRecovery() {
		// Non-cancellable dialog shown when the first reading has no heart signal; its button
		// leaves for the Workout page.
		needheart = new Dialog(Recovery.this);
		needheart.getWindow();
		needheart.requestWindowFeature(Window.FEATURE_NO_TITLE);
		needheart.setContentView(R.layout.needheartdialog);
		needheart.setCancelable(false);
		Button btn=(Button)needheart.findViewById(R.id.button1);
		btn.setVisibility(View.VISIBLE);
		btn.setOnClickListener(new View.OnClickListener() {

				
				@Override
				public void onClick(View v) {
					
					if(needheart.isShowing()){
						needheart.cancel();
					}
					ConstantValue.b7.DestoryB7();
					Intent intent = new Intent(Recovery.this, Workout.class);
					intent.putExtras(DeliverData);
					startActivity(intent);
					finish();
				}
		});
		timer = (Chronometer) findViewById(R.id.chronometer1);
		timer.setOnChronometerTickListener(onchronometerlistener);
		
		rank = (ImageView)findViewById(R.id.recoveryrank);
		heart=(ImageView)findViewById(R.id.recoveryheart);
		pulse=(TextView)findViewById(R.id.recoverypulse);
		show=(ImageView)findViewById(R.id.recoveryshow);
		Sec=(TextView)findViewById(R.id.recoverysec);

		

		switch(ConstantValue.langauge){
		case 1:
			rank.setImageResource(R.drawable.button_rank);
			((ImageView)findViewById(R.id.recoveryhome)).setImageResource(R.drawable.button_home);
			((ImageView)findViewById(R.id.recoveryworkout)).setImageResource(R.drawable.button_workout);
			ImageView iv = ((ImageView)findViewById(R.id.recovery_text));
			app.setTextImage(iv, R.drawable.recovery_text);
			((LinearLayout)needheart.findViewById(R.id.dialog_nhr)).setBackgroundResource(R.drawable.dialog_nhr);
			break;
		case 2:
			rank.setImageResource(R.drawable.button_rank_ch);
			((ImageView)findViewById(R.id.recoveryhome)).setImageResource(R.drawable.button_home_ch);
			((ImageView)findViewById(R.id.recoveryworkout)).setImageResource(R.drawable.button_workout_ch);
			LinearLayout layout = ((LinearLayout)needheart.findViewById(R.id.dialog_nhr));
			break;
		}
		// Must precede initCommandList, since command 4 encodes setTime.
		ConstantValue.setTime = 0;
		if(ConstantValue.Identity == GuestUser)
			rank.setVisibility(View.INVISIBLE);
		else if(ConstantValue.Identity == MemberUser)
			rank.setVisibility(View.VISIBLE);
		
		initCommandList();
		initCommandQueue();
		isHaveThread = true;
	}
	private boolean exitsw = false;
	public void home(View view){
		// exitsw makes a second tap do nothing once a navigation has started; rank and workout
		// share it.
		if(!exitsw){
		commandQueue.add(BT_A5_SPSTOP);
		ConstantValue.b7.DestoryB7();
		Intent intent = new Intent(Recovery.this, MemberGuestMain.class);
		intent.putExtras(DeliverData);
		startActivity(intent);
		finish();
		exitsw = true;
		}
	}
	
	public void rank(View view){
		// Also skipped when the target page reports itself started through its ConstantValue flag.
		if(!ConstantValue.MemberRankonStart&&!exitsw){
		commandQueue.add(BT_A5_SPSTOP);
		ConstantValue.b7.DestoryB7();
		Intent intent = new Intent(Recovery.this, MemberRank.class);
		intent.putExtras(DeliverData);
		startActivity(intent);
		finish();
		exitsw = true;
		}
	}
	
	public void workout(View view){
		
		if(!ConstantValue.WorkoutonStart&&!exitsw){
		commandQueue.add(BT_A5_SPSTOP);
		ConstantValue.b7.DestoryB7();
		Intent intent = new Intent(Recovery.this, Workout.class);
		intent.putExtras(DeliverData);
		startActivity(intent);
		finish();
		exitsw = true;
		}
	}

	public void threadConnect() {
		// Only builds the thread; it is not started in this method, and acceptmessage rebuilds it
		// when a finished one must run again.
		thread = new Thread(new Runnable() {
			public void run() {
				connection = 0;
				while (!terminate) {
					// After more than 10 sends without a reply the loop ends; each reply from the
					// machine sets connection back to 0.
					if (connection > 10)  // more than 10 sends without a reply, will be end
						terminate = true;
					// The head is removed as it is sent, so each queued command goes out once, in
					// order, one every 500 ms.
					Integer c = commandQueue.peek();
					if (c != null && !isError) {
						commandQueue.poll();
						sendCommand(commandList.get(c));
						connection++;
						Log.d("vvv", commandList.get(c));
					} else {
						// An empty queue or an error state falls back to asking for speed data; the
						// error state ends here, so the loop sends again on its next pass.
						commandQueue.add(BT_A2_ASKSPDATA); // if no command is queued or an error occurred, queue A2 command
						isError = false;
					}
					try {
						Thread.sleep(sleepTime);  // pause 500 ms, send next command
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}
		});
	}

	public class MyReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			String acceptMessage = intent.getExtras().getString("acceptMessage");
			// Replies failing the checksum are only logged and do not reset the no-reply counter.
			if (isChecksumCorrect(acceptMessage)) {
				connection = 0;
				int command = intent.getIntExtra(CommandType, Error);
				switch (command) {
				case A2B2:
					acceptmessage(acceptMessage);
					break;
				case Error:
					Log.d("isError", "Error");
					DisconnectionFlag = 0;
					// The send loop sees isError, skips the queue, queues a speed-data request and
					// clears the flag, so setup commands still pending are dropped.
					isError = true;
					commandQueue.clear();
					break;
				default:
					break;
				}
			}else{
				Log.d("fff","Checksum error");
				
			}
			
			Log.d("aa", acceptMessage);
		}
	}

	private void acceptmessage(String acceptmessage){
		Log.d("vvvv", acceptmessage);
		// The reply is read as a hex string; the pulse starts after 8 + 2 + 2 + 4 + 4 = 20
		// characters, so at least 24 characters are needed.
		int i = 0;
		if(!acceptmessage.isEmpty()){
			i = i + 8;
			Log.d("444", String.valueOf(acceptmessage.length()));
			i = i + 2 + 2 + 4 + 4;

			// pulse comes as two hex bytes (hundreds, remainder), each offset by 1
			int pulseHundreds=Integer.parseInt(acceptmessage.substring(i, i + 2),16);
			
			// Both bytes are hex and offset by 1: "02" and "2E" give (2 - 1) * 100 + 46 - 1 = 145.
			pulse.setText(String
					.valueOf((pulseHundreds - 1)
							* 100
							+ Integer.parseInt(
									acceptmessage.substring(i + 2,
											i + 4), 16)-1));
	
			pulseList.add(Integer.parseInt(pulse.getText().toString()));

			// A zero pulse means no heart signal: the first time, the dialog is shown and the send
			// loop is stopped through terminate until the signal returns.
			if (Integer.parseInt(pulse.getText().toString()) == 0) {
				if(isFirst){
					if(!needheart.isShowing()){
						needheart.show();
					}
					isFirst = false;
					terminate = true;
				}
				// A zero-length duration stops the heartbeat animation while there is no signal.
				if (heart.getAnimation()!=null){
					heart.getAnimation().setDuration(0);//讓動畫停止	
				}
			}
			else {
								
				// A non-zero pulse after the dialog restarts the 60-second countdown from now.
				if (needheart.isShowing()){
					needheart.cancel();
					time_counter=60;
					timer.setBase(SystemClock.elapsedRealtime());
					timer.start();
					isFirst = false;
					// The send loop that the zero reading ended starts again.
					terminate = false;
					// A finished Thread cannot be started again, so a new one is built by
					// threadConnect before starting.
					if (thread.getState() == Thread.State.TERMINATED) {
						threadConnect();
						thread.start();
					}
				}
				else if (time_counter == 60){
					timer.setBase(SystemClock.elapsedRealtime());
					timer.start();
					isFirst = false;
				}
				
				// The heartbeat runs faster (400 ms) above 100 bpm and at 500 ms otherwise; an
				// existing animation only has its duration changed.
				if (heart.getAnimation() == null){
					if(Integer.parseInt(pulse.getText().toString())>100){
						AnimationHelper.toSmall().setDuration(400);
						heart.setAnimation(AnimationHelper.toSmall());
					}
					else{
						AnimationHelper.toSmall().setDuration(500);
						heart.setAnimation(AnimationHelper.toSmall());
					}
				}
				else
				{
					if(Integer.parseInt(pulse.getText().toString())>100)
						heart.getAnimation().setDuration(400);
					else heart.getAnimation().setDuration(500);	

				}
				
			}
			i = i + 4;
			i = i + 4;
					
			// When the countdown has reached zero, a stop is queued and the grade is computed from
			// the pulse history.
			if(time_counter==0&&isResult){
				commandQueue.add(BT_A5_SPSTOP);
				
				float firstPulse = 0;
				
				// Takes the first non-zero pulse; if all readings are zero the loop ends on the
				// last one, which is 0.
				for(int j=0;j<pulseList.size();j++){
					firstPulse = pulseList.get(j);
					if(firstPulse != 0x00)break;
				}
				// A drop from 150 to 110 bpm gives (60 - 40) / 10 = 2.0; whole-number pulses make
				// MET move in steps of 0.1.
				double MET=(60-(firstPulse-pulseList.get(pulseList.size() - 1)))/10.0;
				// A final reading of 0 gives 6.0, the worst band.
				if (pulseList.get(pulseList.size() - 1)==0x00)MET=6.0;
				// A drop of 60 bpm or more gives 0 or less; it is clamped to 0.1 so it still
				// falls in the best band.
				if(MET<=0)MET=(float)0.1;
					Log.d("gggrrr",String.valueOf(MET));
					for(int g=0;g<pulseList.size();g++){
						pulseList.get(g);
					}
					
					// Bands of one unit run from excellent (0.1 to 1.0) to poor (5.1 and above);
					// language 2 shows no image in any band.
					if(MET>= 0.1&&MET<= 1.0){
						switch(ConstantValue.langauge){
						case 1:
							show.setImageBitmap(IM.getBitmap(R.drawable.recovery_excellent));
							break;
						case 2:
							break;
						}
					}
					
					else if(MET>= 1.1&&MET<= 2.0){
						switch(ConstantValue.langauge){
						case 1:
							show.setImageBitmap(IM.getBitmap(R.drawable.recovery_very_good));
							break;
						case 2:
							break;
						}
						
					}else if(MET>= 2.1&&MET<= 3.0){
						switch(ConstantValue.langauge){
						case 1:
							show.setImageBitmap(IM.getBitmap(R.drawable.recovery_good));
							break;
						case 2:
							break;
						}
						
					}else if(MET>= 3.1&&MET<= 4.0){
						switch(ConstantValue.langauge){
						case 1:
							show.setImageBitmap(IM.getBitmap(R.drawable.recovery_satisfactory));
							break;
						case 2:
							break;
						}
						
					}else if(MET>= 4.1&&MET<= 5.0){
						switch(ConstantValue.langauge){
						case 1:
							show.setImageBitmap(IM.getBitmap(R.drawable.recovery_below_average));
							break;
						case 2:
							break;
						}
						
					}else if(MET>= 5.1){
						switch(ConstantValue.langauge){
						case 1:
							show.setImageBitmap(IM.getBitmap(R.drawable.recovery_poor));
							break;
						case 2:
							break;
						}
						
					}
					
					isResult=false;
			}
		}

	}

	/**
	 * Shows a non-cancellable alert whose button returns to the Main page and finishes this one.
	 */
	public class ConnectLostReceiver extends BroadcastReceiver {   //cannot connect, dialog shows

		@Override
		public void onReceive(Context context, Intent intent) {
			Log.d("connection lost", "-- CONNECTION LOST DIALOG --");
			AlertDialog.Builder connect_lost_builder = new AlertDialog.Builder(
					Recovery.this);
			connect_lost_builder.setCancelable(false);
			connect_lost_builder
					.setOnKeyListener(new DialogInterface.OnKeyListener() {
						public boolean onKey(DialogInterface dialog,
								int keyCode, KeyEvent event) {
							// Returning false leaves key events to the dialog's default handling.
							return false;
						}
					});

			// Language 1 gets English text; every other language gets the second message.
			if (ConstantValue.langauge == 1) {
				connect_lost_builder.setMessage("Bluetooth connection is lost");
				connect_lost_builder.setPositiveButton("Ok", 
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int which) {
								BackPage1();
								finish();
							}
						});
			} else {
				connect_lost_builder.setMessage("\ufffd\u016a\u07a4w\ufffd_\ufffdu");
				connect_lost_builder.setPositiveButton("\ufffdT\ufffdw", 
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int which) {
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
	 * On each tick the remaining seconds are shown, then lowered by one and shown again, so 60
	 * becomes 59 on the first tick; at 0 the chronometer stops and acceptmessage grades the test.
	 */
	Chronometer.OnChronometerTickListener onchronometerlistener = new Chronometer.OnChronometerTickListener() {

		@Override
		public void onChronometerTick(Chronometer chronometer) {
			Sec.setText(String.format("%02d", time_counter));
			
				if (time_counter > 0) {
					time_counter--;
					Sec.setText(String.format("%02d", time_counter));
				}
				else {						
					timer.stop();
				}

		
			Log.d("chronometer","chronometer");
		}

	};
	
}
