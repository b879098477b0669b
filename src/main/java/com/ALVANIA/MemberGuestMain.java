/*
 * Shows the mode menu for members and guests, choosing the layout by screen width, the button
 * images by language, and the visible buttons and background by ConstantValue.Identity. Each mode
 * handler tears down the shared B7Reciver, records the mode both in ConstantValue.Mode and under
 * the "mode" key of the received extras bundle, then forwards that bundle to the next page and
 * finishes. A "connection_lost" broadcast raises a dialog that returns to Main and stops
 * ConnectingService. onDestroy tears down this page's B7Reciver, detaches drawable callbacks
 * across the view tree, clears image references and unregisters the receiver.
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

public class MemberGuestMain extends ImageActivity {
	private B7Reciver b7; // this page's own, which onDestroy tears down

	public static final String TAG = "MemberGuestMain";
	MyApp app;
	AbsoluteLayout AL;
	private Bundle DeliverData;
	private ImageView manual;
	private ImageView program;
	private ImageView watt;
	private ImageView programsuggest;
	private ImageView cardio;
	private ImageView iroute;
	public static final String STATUS = "status";
	public static final int MemberUser = 1;
	public static final int GuestUser = 2;

	
	/**
	 * Extras key written by every mode handler before forwarding DeliverData; the next page
	 * receives the chosen mode value under it.
	 */
	public String MODE = "mode";
    /**
     * Mode codes 1 to 7; the watt handler sends userprogram_mode (7), not watt_mode (1).
     */
    public static final int watt_mode = 1;
    public static final int manual_mode = 2;
    public static final int program_mode = 3;
    public static final int cardio_mode = 4;
    public static final int program_suggest_mode = 5;
    public static final int iroute_mode = 6;
    public static final int userprogram_mode = 7;
	private ConnectLostReceiver lost_receiver;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Screens 1920 wide get their own layout; both layouts must contain every id looked up in
		// initMemberGuest.
		if(ConstantValue.screen_width == 1920){
		     setContentView(R.layout.member_guest_main_1920);
		  }else{
		     setContentView(R.layout.member_guest_main);
		  }
		
		app = (MyApp) getApplication();
		
		Intent intent = getIntent();
		DeliverData = intent.getExtras();
		// Must run before B7Reciver is built below, because it is what assigns AL.
		initMemberGuest();
		
		Log.d("memory","========useMemory: "+ Debug.getNativeHeapAllocatedSize());
		
		/* register BroadcastReceiver */
		lost_receiver = new ConnectLostReceiver();
		IntentFilter lost_filter = new IntentFilter();
		lost_filter.addAction("connection_lost");
		registerReceiver(lost_receiver, lost_filter);
		
		ConstantValue.b7 = new B7Reciver(MemberGuestMain.this, AL, DeliverData);
		ConstantValue.b7.initialB7();
		b7 = ConstantValue.b7;
	}

	@Override
	protected void onResume() {
		super.onResume();
		// inAPP is true from onResume until onPause.
		ConstantValue.inAPP = true;
	}

	private void BackPage1() {
		ConstantValue.b7.DestoryB7();
        Intent intent = new Intent(this,Main.class);
        startActivity(intent);
        Intent i= new Intent();
        i.setClass(MemberGuestMain.this, ConnectingService.class);		
    	stopService(i);
	}
	
	private void initMemberGuest() {
		
		manual = (ImageView) findViewById(R.id.usermain_manual);
		iroute = (ImageView) findViewById(R.id.usermain_iroute);
		program = (ImageView) findViewById(R.id.usermain_program);
		watt = (ImageView) findViewById(R.id.usermain_watt);
		programsuggest = (ImageView) findViewById(R.id.usermain_programsuggest);
		// The cardio button is found under a guestmain id, unlike the other usermain buttons.
		cardio = (ImageView) findViewById(R.id.guestmain_cardio);

		ImageView iv = (ImageView) findViewById(R.id.usermain_back);

		// Language 1 uses base images, 2 the _ch images, and any other value keeps the layout
		// defaults.
		switch (ConstantValue.langauge) {
		case 1:
			manual.setImageResource(R.drawable.usermainpage_manual);
			iroute.setImageResource(R.drawable.usermainpage_iroute);
			program.setImageResource(R.drawable.usermainpage_progame);
			watt.setImageResource(R.drawable.usermainpage_watt);
			programsuggest.setImageResource(R.drawable.usermainpage_programesuggest);
			cardio.setImageResource(R.drawable.usermainpage_cardio);
			iv.setImageResource(R.drawable.button_back);
			break;
		case 2:
			manual.setImageResource(R.drawable.usermainpage_manual_ch);
			iroute.setImageResource(R.drawable.usermainpage_iroute_ch);
			program.setImageResource(R.drawable.usermainpage_progame_ch);
			watt.setImageResource(R.drawable.usermainpage_watt_ch);
			programsuggest.setImageResource(R.drawable.usermainpage_programesuggest_ch);
			cardio.setImageResource(R.drawable.usermainpage_cardio_ch);
			iv.setImageResource(R.drawable.button_back_ch);
			break;
		default:
			break;
		}
		
		// Flips the shared toggle between 0 and 1, so this page uses the opposite background
		// setter from the previous page.
		ConstantValue.background_change = 1 - ConstantValue.background_change;
		// Identity comes from ConstantValue, not from the extras bundle. Members see iroute,
		// guests do not, and neither sees programsuggest. Any other Identity leaves AL null.
		switch (ConstantValue.Identity) {
		case MemberUser:
			manual.setVisibility(View.VISIBLE);
			iroute.setVisibility(View.VISIBLE);
			program.setVisibility(View.VISIBLE);
			watt.setVisibility(View.VISIBLE);
			programsuggest.setVisibility(View.GONE);
			cardio.setVisibility(View.VISIBLE);
			AL = (AbsoluteLayout) findViewById(R.id.memberguestmain);
			switch (ConstantValue.style) {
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
			break;
		case GuestUser:
			manual.setVisibility(View.VISIBLE);
			iroute.setVisibility(View.GONE);
			program.setVisibility(View.VISIBLE);
			watt.setVisibility(View.VISIBLE);
			programsuggest.setVisibility(View.GONE);
			cardio.setVisibility(View.VISIBLE);
			AL = (AbsoluteLayout) findViewById(R.id.memberguestmain);
			// Guests always get the plain bg background, whatever the style setting.
			if(ConstantValue.background_change == 0){
				app.setBackground(AL, R.drawable.bg);
			}else{
				app.setBackground_b(AL, R.drawable.bg);
			}
			break;
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		ConstantValue.inAPP = false;
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		b7.DestoryB7();
		// Runs before the image fields are nulled, while the view tree is still attached to the
		// activity.
		unbindDrawables(findViewById(R.id.memberguestmain));
		
		recycleResource();
		
		unregisterReceiver(lost_receiver);
		
		AL = null;
		app = null;
	}
	
	
	/**
	 * Walks the tree depth-first, clearing the callback of each background drawable. Children of a
	 * ViewGroup are visited before removeAllViews, so the loop count is read while the children
	 * still exist.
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
	
	/**
	 * Nulls the menu image references, except iroute, and requests a collection.
	 */
	public void recycleResource(){
		manual=null;
		program=null;
		watt=null;
		programsuggest=null;
		cardio=null;
		System.gc();
	}


	public void manual(View view) {
		ConstantValue.b7.DestoryB7();
		// The mode is set both globally and in the bundle, so the next page can read it from
		// either place.
		ConstantValue.Mode = manual_mode;
		DeliverData.putInt(MODE, manual_mode);
		Intent intent = new Intent(this,ManualPage.class);
		intent.putExtras(DeliverData);
		startActivity(intent);
		finish();
		Log.d(TAG,"manual");
	}

	public void iroute(View view) {
		ConstantValue.b7.DestoryB7();
		Log.d(TAG,"iroute");
		ConstantValue.Mode = iroute_mode;
		DeliverData.putInt(MODE, iroute_mode);
		Intent intent = new Intent(this,IrouteSettingPage.class);
		intent.putExtras(DeliverData);
		startActivity(intent);
		finish();
	}
	
	public void program(View view) {
		ConstantValue.b7.DestoryB7();
		Log.d(TAG,"program");
		ConstantValue.Mode = program_mode;
		DeliverData.putInt(MODE, program_mode);
		Intent intent = new Intent(this,ProgramChoose.class);
		intent.putExtras(DeliverData);
		startActivity(intent);
		finish();
	}

	public void watt(View view) {
		ConstantValue.b7.DestoryB7();
		// Bundle carries mode 7 here; for example, ProgramUserSet receives the caller's extras
		// plus mode=7.
		ConstantValue.Mode = userprogram_mode;
		DeliverData.putInt(MODE, userprogram_mode);
		Intent intent = new Intent(this,ProgramUserSet.class);
		intent.putExtras(DeliverData);
		startActivity(intent);
		finish();
	}

	public void programsuggest(View view) {
		ConstantValue.b7.DestoryB7();
		Log.d(TAG,"prorgamsuggest");
		ConstantValue.Mode = program_suggest_mode;
		DeliverData.putInt(MODE, program_suggest_mode);
		Intent intent = new Intent(this,ProgramSuggestPage.class);
		intent.putExtras(DeliverData);
		startActivity(intent);
		finish();
	}

	public void cardio(View view) {
		ConstantValue.b7.DestoryB7();
		Log.d(TAG,"cardio");
		ConstantValue.Mode = cardio_mode;
		DeliverData.putInt(MODE, cardio_mode);
		Intent intent = new Intent(this,CardioPage.class);
		intent.putExtras(DeliverData);
		startActivity(intent);
		finish();
	}

	public void back(View view) {
		ConstantValue.b7.DestoryB7();
		
		Log.d(TAG, "back");
		// Members return to MemberActivity and guests to Userchoice; any other Identity starts
		// nothing, but the page still finishes.
		if(ConstantValue.Identity == MemberUser){
			Intent intent = new Intent(this,MemberActivity.class);
			intent.putExtras(DeliverData);
			startActivity(intent);
		}
			
		if(ConstantValue.Identity == GuestUser){
			Intent intent = new Intent(this, Userchoice.class);
			intent.putExtras(DeliverData);
			startActivity(intent);
		}
		finish();
	}
	
	/**
	 * Same dialog as the end page: it cannot be cancelled, keys get default handling, and the
	 * positive button runs BackPage1 and finishes this menu.
	 */
	public class ConnectLostReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			Log.d("connection lost", "-- CONNECTION LOST DIALOG --");
			AlertDialog.Builder connect_lost_builder = new AlertDialog.Builder(MemberGuestMain.this);
			connect_lost_builder.setCancelable(false);
			connect_lost_builder.setOnKeyListener(
	            new DialogInterface.OnKeyListener() {
	                @Override
	                public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
	                    return false;
	                }
	            });				
			// Language 1 selects the English message and button; every other value selects the
			// alternative text.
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
