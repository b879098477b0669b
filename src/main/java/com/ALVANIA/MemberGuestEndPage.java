/*
 * Shows the end-of-session screen for a member or a guest, choosing the layout from the "status"
 * extra and the button images from the language setting, then alternating the background variant
 * through a shared toggle. It registers a receiver for "connection_lost" broadcasts and creates a
 * B7Reciver that is stored both in ConstantValue.b7 and in its own field. Each navigation handler
 * works in one of two ways. If a Bluetooth loss was flagged, it returns to Main and stops
 * ConnectingService. Otherwise it tears down the shared B7Reciver and opens the next page with the
 * same extras. onDestroy tears down this page's B7Reciver and unregisters the receiver.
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
import android.os.RemoteException;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AbsoluteLayout;
import android.widget.ImageView;

import com.ALVANIA.turn.B7Reciver;

public class MemberGuestEndPage extends ConnectActivity {
	private B7Reciver b7; // this page's own, which onDestroy tears down
	
	AbsoluteLayout AL;
	public Bundle DeliverData;
	/**
	 * Extras key read in onCreate: a value of 1 selects the member layout and 2 the guest layout;
	 * any other value sets no layout and leaves AL null when it is passed to the background
	 * setters and B7Reciver.
	 */
	public static final String STATUS = "status";
	public static final int MemberUser = 1;
	public static final int GuestUser = 2;
	
	boolean terminate=false;
	Thread mthread;
	MyApp app;
	private ConnectLostReceiver lost_receiver;
	/**
	 * Becomes true once a handler has started a follow-up page, so later taps on home, recovery,
	 * rank or workout do nothing; the connection-lost branch does not set it.
	 */
	private boolean exitsw = false;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Intent intent = getIntent();
		// Must be non-null, since getInt is called on it directly; launching this page without
		// extras fails here.
		DeliverData = intent.getExtras();
		if(DeliverData.getInt(STATUS) == MemberUser){
			setContentView(R.layout.memberendpage);
			AL=(AbsoluteLayout) findViewById(R.id.memberend);
			
			// Language 1 uses the base image set and 2 the _ch set; any other value keeps the
			// layout's default images.
			switch(ConstantValue.langauge){
			case 1:
				ImageView iv =(ImageView) findViewById(R.id.memberendhome);
				iv.setImageResource(R.drawable.end_home);
				ImageView iv_workout =(ImageView) findViewById(R.id.memberendworkout);
				iv_workout.setImageResource(R.drawable.end_workout);
				ImageView iv_recovery =(ImageView) findViewById(R.id.memberendrecovery);
				iv_recovery.setImageResource(R.drawable.end_recovery);
				ImageView iv_rank =(ImageView) findViewById(R.id.memberendrank);
				iv_rank.setImageResource(R.drawable.end_rank);
				break;	
			case 2:
				ImageView iv_ch =(ImageView) findViewById(R.id.memberendhome);
				iv_ch.setImageResource(R.drawable.end_home_ch);
				ImageView iv_workout_ch =(ImageView) findViewById(R.id.memberendworkout);
				iv_workout_ch.setImageResource(R.drawable.end_workout_ch);
				ImageView iv_recovery_ch =(ImageView) findViewById(R.id.memberendrecovery);
				iv_recovery_ch.setImageResource(R.drawable.end_recovery_ch);
				ImageView iv_rank_ch =(ImageView) findViewById(R.id.memberendrank);
				iv_rank_ch.setImageResource(R.drawable.end_rank_ch);
				break;	
			}
		}
		
		if(DeliverData.getInt(STATUS) == GuestUser){
			setContentView(R.layout.guestendpage);
			AL=(AbsoluteLayout) findViewById(R.id.guestend);

			switch(ConstantValue.langauge){
			case 1:
				ImageView iv =(ImageView) findViewById(R.id.guestendhome);
				iv.setImageResource(R.drawable.end_home);
				ImageView iv_workout =(ImageView)findViewById(R.id.guestendworkout);
				iv_workout.setImageResource(R.drawable.end_workout);
				ImageView iv_recovery =(ImageView)findViewById(R.id.guestendrecovery);
				iv_recovery.setImageResource(R.drawable.end_recovery);
				break;
			case 2:
				ImageView iv_ch =(ImageView) findViewById(R.id.guestendhome);
				iv_ch.setImageResource(R.drawable.end_home_ch);
				ImageView iv_workout_ch =(ImageView) findViewById(R.id.guestendworkout);
				iv_workout_ch.setImageResource(R.drawable.end_workout_ch);
				ImageView iv_recovery_ch =(ImageView)findViewById(R.id.guestendrecovery);
				iv_recovery_ch.setImageResource(R.drawable.end_recovery_ch);
				break;
			}
			
		}
		
		app=(MyApp) getApplication();
		
		// Flips the shared toggle on every page creation (0 becomes 1, 1 becomes 0), so
		// consecutive pages alternate between setBackground and setBackground_b.
		ConstantValue.background_change = 1 - ConstantValue.background_change;
		// Styles 1, 2 and 3 pick bg, bg_green and bg_red; any other style sets no background here.
		switch(ConstantValue.style){
		case 1:
			if(ConstantValue.background_change == 0){
				app.setBackground(AL, R.drawable.bg);
			}else{
				app.setBackground_b(AL, R.drawable.bg);
			}
			break;
		case 2:
			if(ConstantValue.background_change == 0){
				app.setBackground(AL, R.drawable.bg_green);
			}else{
				app.setBackground_b(AL, R.drawable.bg_green);
			}
			break;
		case 3:
			if(ConstantValue.background_change == 0){
				app.setBackground(AL, R.drawable.bg_red);
			}else{
				app.setBackground_b(AL, R.drawable.bg_red);
			}
			break;
		
		}		
		
		initEndPage();
		
		/* register BroadcastReceiver */
		lost_receiver = new ConnectLostReceiver();
		IntentFilter lost_filter = new IntentFilter();
		lost_filter.addAction("connection_lost");
		registerReceiver(lost_receiver, lost_filter);
		
		// Replaces the shared instance with one bound to this page's layout and extras; it must
		// run after AL is assigned above.
		ConstantValue.b7 = new B7Reciver(this, AL, DeliverData);
		 ConstantValue.b7.initialB7();
		 b7 = ConstantValue.b7;
		
	}
	
	
	@Override
	protected void onPause() {
		super.onPause();
		// inAPP is true from onStart until onPause.
		ConstantValue.inAPP = false;
	}
	
	@Override
	protected void onStart() {
		super.onStart();
		ConstantValue.inAPP = true;
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		b7.DestoryB7();
		// terminate is only written here.
		if(!terminate){
			terminate=true;
		}
		app=null;
		AL=null;
		// Drops references to the layout and application, then asks the VM to collect; the log
		// below reports native heap use afterwards.
		System.gc();
		
		unregisterReceiver(lost_receiver);
		
		Log.d("MemberGuestEndPage---","====onDestroy===="+"useMemory: "+ Debug.getNativeHeapAllocatedSize());
	}
	
	
	
	private void initEndPage() {
	}
	
	public void home(View view) {
		if(!exitsw){
			// After a flagged loss, this goes back to Main instead, then clears the flag so later
			// checks see no pending loss.
			if(ConstantValue.BtconnectLost){
				BackPage1();
				finish();
				ConstantValue.BtconnectLost = false;
			}else{
				// The shared instance is torn down before the next page starts, because that page
				// creates its own B7Reciver.
				ConstantValue.b7.DestoryB7();
				Intent intent = new Intent(this,MemberGuestMain.class);
				intent.putExtras(DeliverData);
				startActivity(intent);
				finish();
				exitsw = true;
			}
		}
	}
	
	
	public void recovery(View view) throws RemoteException{
		if(!exitsw){
			if(ConstantValue.BtconnectLost){
				BackPage1();
				finish();
				ConstantValue.BtconnectLost = false;
			}else{
				ConstantValue.b7.DestoryB7();
		        Intent mintent = new Intent(this,Recovery.class);
		        mintent.putExtras(DeliverData);
		        startActivity(mintent);
		        finish();
		        exitsw = true;
			}
		}
	}


	public void rank(View view) {
		if(!exitsw){
			if(ConstantValue.BtconnectLost){
				BackPage1();
				finish();
				ConstantValue.BtconnectLost = false;
			}else{
				ConstantValue.b7.DestoryB7();
				Intent intent = new Intent(this,MemberRank.class);
				intent.putExtras(DeliverData);
				startActivity(intent);
				finish();
				exitsw = true;
			}
		}
	}


	public void workout(View view) {
		if(!exitsw){
			if(ConstantValue.BtconnectLost){
				BackPage1();
				finish();
				ConstantValue.BtconnectLost = false;
			}else{
				if(ConstantValue.Identity == MemberUser){
					ConstantValue.b7.DestoryB7();
					Intent intent = new Intent(this,Workout.class);
					intent.putExtras(DeliverData);
					startActivity(intent);
				}else{
					ConstantValue.b7.DestoryB7();
					Intent intent = new Intent(this,Workout.class);
					intent.putExtras(DeliverData);
					startActivity(intent);
				}
						
				finish();
				exitsw = true;
			}
		}
	}
	
	/**
	 * Tears down the shared B7Reciver, opens Main without extras and stops ConnectingService;
	 * every caller finishes this page right after.
	 */
	private void BackPage1() {
		ConstantValue.b7.DestoryB7();
        Intent intent = new Intent(this,Main.class);
        startActivity(intent);
        Intent i= new Intent();
        i.setClass(MemberGuestEndPage.this, ConnectingService.class);		
    	stopService(i);
	}
	
	/**
	 * Shows a non-cancelable dialog; the key listener returns false, so keys get default handling.
	 * The only way out is the positive button, which runs BackPage1 and finishes the page.
	 */
	public class ConnectLostReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			Log.d("connection lost", "-- CONNECTION LOST DIALOG --");
			AlertDialog.Builder connect_lost_builder = new AlertDialog.Builder(MemberGuestEndPage.this);
			connect_lost_builder.setCancelable(false);
			connect_lost_builder.setOnKeyListener(
	            new DialogInterface.OnKeyListener() {
	                @Override
	                public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
	                    return false;
	                }
	            });				
			// Language 1 gets the English text; every other value gets the alternative text.
			if(ConstantValue.langauge == 1){
				connect_lost_builder.setMessage("Bluetooth connection is lost");
				connect_lost_builder.setPositiveButton("Ok", 
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface arg0, int arg1) {
								BackPage1();
								finish();
							}
						});
			}else{
				connect_lost_builder.setMessage("\ufffd\u016a\u07a4w\ufffd_\ufffdu");
				connect_lost_builder.setPositiveButton("\ufffdT\ufffdw", 
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface arg0, int arg1) {
								BackPage1();
								finish();
							}
						});
			}
			
			
			AlertDialog lost_dialog = connect_lost_builder.create();
			lost_dialog.show();
			
		}
	}
	
	

}
