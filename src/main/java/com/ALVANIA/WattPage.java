/*
 * Lets the user pick a wattage and a duration on two scrolling galleries, and writes each pick
 * into ConstantValue.setWatt and ConstantValue.setTime as soon as the selection moves. onCreate
 * sets the background from ConstantValue.style and the labels from ConstantValue.langauge, fills
 * both galleries, keeps the incoming extras, listens for the "connection_lost" broadcast, and
 * creates a new shared B7Reciver. back and start pass the extras on to MemberGuestMain or SportAB.
 * The lost-connection dialog instead returns to Main and stops ConnectingService.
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

public class WattPage extends ImageActivity{
	MyApp app;
	AbsoluteLayout AL;
	ImageView logo;
	private int watt;
	static final private String TAG = "WATTPAGE";
	private ConnectLostReceiver lost_receiver;
	
	/**
	 * Extras of the intent that opened this page; they are handed to B7Reciver and forwarded
	 * unchanged by back and start.
	 */
	public Bundle DeliverData ;
	private CustomGallery time_customgallery;
	private UniversityAdapter time_pAdapter;
	private ArrayList<University> timeList = new ArrayList<University>();
	
	private CustomGallery watt_customgallery;
	private UniversityAdapter watt_pAdapter;
	private ArrayList<University> wattList = new ArrayList<University>();
	/**
	 * Holds the instance this page created, so onDestroy acts on it rather than on whatever
	 * ConstantValue.b7 holds by then.
	 */
	private B7Reciver b7;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.wattpage);
		app = (MyApp) getApplication();
		AL = (AbsoluteLayout)findViewById(R.id.wattpage);
		// Flips between 0 and 1 on each creation when it starts at 0 or 1, so successive visits
		// alternate between setBackground and setBackground_b.
		ConstantValue.background_change=1-ConstantValue.background_change;
		// Styles 1, 2 and 3 pick the plain, green and red backgrounds; any other value keeps the
		// layout's own background.
		switch(ConstantValue.style){
		case 1:
			if(ConstantValue.background_change==0)			
				app.setBackground(AL, R.drawable.bg);
			else
				app.setBackground_b(AL, R.drawable.bg);
			break;
		case 2:
			if(ConstantValue.background_change==0)			
				app.setBackground(AL, R.drawable.bg_green);
			else
				app.setBackground_b(AL, R.drawable.bg_green);		
			break;
		case 3:
			if(ConstantValue.background_change==0)			
				app.setBackground(AL, R.drawable.bg_red);
			else
				app.setBackground_b(AL, R.drawable.bg_red);
			break;
		}
		logo = (ImageView)findViewById(R.id.wattlogo);
		// Value 1 loads the English images and unit labels, 2 the Chinese ones; any other value
		// leaves the layout defaults.
		switch(ConstantValue.langauge){
			case 1:
				ImageView watt_setting = (ImageView)findViewById(R.id.watt_setting_text);
				app.setTextImage(watt_setting, R.drawable.watt_setting_text);
				
				ImageView watt_back = (ImageView)findViewById(R.id.watt_back);
				watt_back.setImageResource(R.drawable.button_back);
				
				ImageView watt_start = (ImageView)findViewById(R.id.watt_start);
				watt_start.setImageResource(R.drawable.button_start);
				
				app.setImage(logo,R.drawable.logo_watt);
				
				TextView wattunit = (TextView)findViewById(R.id.wattunit);
				wattunit.setText("WATT");
				
				TextView timeunit = (TextView)findViewById(R.id.timeunit);
				timeunit.setText("MIN");
			break;
			case 2:
				ImageView watt_setting_ch = (ImageView)findViewById(R.id.watt_setting_text);
				
				ImageView watt_back_ch = (ImageView)findViewById(R.id.watt_back);
				watt_back_ch.setImageResource(R.drawable.button_back_ch);
				
				ImageView watt_start_ch = (ImageView)findViewById(R.id.watt_start);
				watt_start_ch.setImageResource(R.drawable.button_start_ch);
				
				app.setImage(logo,R.drawable.logo_watt_ch);
				
				TextView wattunit_ch = (TextView)findViewById(R.id.wattunit);
				wattunit_ch.setText("瓦特");
				
				TextView timeunit_ch = (TextView)findViewById(R.id.timeunit);
				timeunit_ch.setText("分");
				break;
		}		
		initCustomgallery();
		Intent intent = getIntent();
		DeliverData = intent.getExtras();
		
		// Registered for the whole activity lifetime and unregistered in onDestroy, so the
		// broadcast still arrives while the page is paused.
		lost_receiver = new ConnectLostReceiver();
		IntentFilter lost_filter = new IntentFilter();
		lost_filter.addAction("connection_lost");
		registerReceiver(lost_receiver, lost_filter);
		
		// Replaces the shared b7 instance; every exit path (back, start, BackPage1) calls
		// DestoryB7 on it before leaving, and onDestroy on this page's own one (when the system ends it).
		ConstantValue.b7 = new B7Reciver(this,AL,DeliverData);
		ConstantValue.b7.initialB7();
		b7 = ConstantValue.b7;
	}
	@Override
	protected void onStart() {
		super.onStart();
		// inAPP is true only between onStart or onResume and onPause of this page.
		ConstantValue.inAPP = true;
	}
	@Override
	protected void onResume() {
		super.onResume();
		ConstantValue.inAPP = true;
	}
	@Override
	protected void onDestroy() {
		super.onDestroy();
		app=null;
		AL=null;
		unregisterReceiver(lost_receiver);
		b7.DestoryB7();
	}
	@Override
	protected void onPause() {
		super.onPause();
		ConstantValue.inAPP = false;
	}
	
	/**
	 * Releases the shared b7, opens Main and stops ConnectingService; unlike back and start it
	 * forwards no extras, and callers finish the page themselves.
	 */
	private void BackPage1()
    {
    	ConstantValue.b7.DestoryB7();
			Intent intent = new Intent(this,Main.class);
			startActivity(intent);
		Intent i = new Intent();
		i.setClass(WattPage.this, ConnectingService.class);
		stopService(i);
    }
	private void initCustomgallery () {
		watt_customgallery = (CustomGallery) findViewById(R.id.watt_wattgallery);
		time_customgallery = (CustomGallery) findViewById(R.id.watt_timegallery);
		watt_pAdapter = new UniversityAdapter(this, wattList);

		// Builds 71 entries from 350 down to 0 in steps of 5, so position p shows 350 - 5p.
		for (int i = 350; i >= 0; i -= 5) {
			University u = new University();
			u.setName(" "+String.valueOf(i));
			wattList.add(u);
		}

		watt_customgallery.setAdapter(watt_pAdapter);
		// Position 46 is 350 - 230 = 120 watts.
		watt_customgallery.setSelection(46);// 设置默认的选中项
		watt_customgallery.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
				watt_pAdapter.notifyDataSetChanged(position);
				// Inverts the list order, e.g. position 10 gives 350 - 50 = 300 watts, the last
				// position 70 gives 0.
				watt = 350- position*5;
				ConstantValue.setWatt = watt;
				Log.d(TAG,String.valueOf(watt));
				
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {

			}
		});
		
		time_pAdapter = new UniversityAdapter(this, timeList);

		// Builds 100 entries from 99 down to 0, so position p shows 99 - p.
		for (int i = 99; i >= 0; i--) {
			University u = new University();
			u.setName(" "+String.valueOf(i));
			timeList.add(u);
		}

		time_customgallery.setAdapter(time_pAdapter);
		// Position 99 is the last entry, 0 minutes.
		time_customgallery.setSelection(99);// 设置默认的选中项
		time_customgallery.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
				time_pAdapter.notifyDataSetChanged(position);
				// E.g. position 69 gives 30 minutes.
				ConstantValue.setTime = 99- position;
				Log.d(TAG,String.valueOf(ConstantValue.setTime));
				
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {

			}
		});
		
	}
	
	/**
	 * Releases the shared b7 before leaving, forwards DeliverData to MemberGuestMain and finishes
	 * so this page leaves the back stack.
	 */
	public void back(View view){
		ConstantValue.b7.DestoryB7();
		Log.d(TAG,"back");
		Intent i = new Intent(WattPage.this,MemberGuestMain.class);
		i.putExtras(DeliverData);
		startActivity(i);
		finish();
	}
	/**
	 * The chosen watt and time are already in ConstantValue from the gallery listeners; only
	 * DeliverData travels with the intent to SportAB.
	 */
	public void start(View view){
		ConstantValue.b7.DestoryB7();
		Log.d(TAG,"start");
		Intent intent = new Intent(WattPage.this,SportAB.class);
		intent.putExtras(DeliverData);
		startActivity(intent);
		finish();
		
	}
	/**
	 * Shows a modal dialog on "connection_lost"; setCancelable(false) stops the back key and
	 * outside touches from dismissing it, so the single button is the only way out.
	 */
	public class ConnectLostReceiver extends BroadcastReceiver{
		@Override
		public void onReceive(Context context, Intent intent) {
			Log.d("connection lost", "-- CONNECTION LOST DIALOG --");
			AlertDialog.Builder connect_lost_builder = new AlertDialog.Builder(WattPage.this);
			connect_lost_builder.setCancelable(false);
			connect_lost_builder.setOnKeyListener(
					new DialogInterface.OnKeyListener(){
					
						@Override
						public boolean onKey(DialogInterface dialog, int keyCode,
								KeyEvent event) {
							// Returning false leaves every key event unconsumed by this listener.
							return false;
						}
				
				});
			// Language 1 gets English text; any other value gets the other message, and both
			// buttons run BackPage1 and then finish.
			if(ConstantValue.langauge == 1){
			connect_lost_builder.setMessage("Bluetooth connection is lost");
			connect_lost_builder.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					BackPage1();
	    			finish();
				}
			});
			}
			else{
			connect_lost_builder.setMessage("\ufffd\u016a\u07a4w\ufffd_\ufffdu");
			connect_lost_builder.setPositiveButton("\ufffdT\ufffdw", new DialogInterface.OnClickListener() {						
						@Override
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
	
}
