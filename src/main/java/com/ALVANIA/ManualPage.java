/*
 * Shows a manual workout setup screen with three scrolling pickers for minutes, distance and
 * calories, skinned by the shared ConstantValue style and language settings. onCreate picks the
 * layout by screen width, sets the background, labels and button images, fills the pickers,
 * registers a receiver for the "connection_lost" broadcast and creates a B7Reciver kept both in
 * ConstantValue.b7 and in this page's field. Picker selections write ConstantValue.setTime,
 * setDist and setCal. The back and start buttons tear down the shared ConstantValue.b7 and pass
 * the incoming extras on to the next page. A lost connection opens a dialog that returns to Main
 * and stops ConnectingService.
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
import android.widget.AbsoluteLayout;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;

import com.ALVANIA.customgallery.CustomGallery;
import com.ALVANIA.customgallery.University;
import com.ALVANIA.customgallery.UniversityAdapter;
import com.ALVANIA.turn.B7Reciver;

import java.util.ArrayList;

public class ManualPage extends ImageActivity{
	private static final String TAG = "Manual_setting";
	ImageView logo;
	/**
	 * Extras this page was started with; handed to the B7Reciver and forwarded unchanged to the
	 * next page by back and start.
	 */
	public Bundle DeliverData;
	AbsoluteLayout AL;
	private CustomGallery time_customgallery, dist_customgallery, cal_customgallery;
	private UniversityAdapter time_pAdapter, dist_pAdapter, cal_pAdapter;
	/**
	 * Each picker list holds its labels in descending order, so a picker position maps back to a
	 * value by subtracting from the list's top value.
	 */
	private ArrayList<University> timeList = new ArrayList<University>();
	private ArrayList<University> distList = new ArrayList<University>();
	private ArrayList<University> calList = new ArrayList<University>();
	/**
	 * Registered in onCreate and unregistered in onDestroy; the two calls must stay paired.
	 */
	private ConnectLostReceiver lost_receiver;
	MyApp app;
	/**
	 * Holds this page's own instance, because ConstantValue.b7 is replaced whenever another page,
	 * such as MemberActivity, creates one.
	 */
	private B7Reciver b7;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);  	
		// Only an exact width of 1920 gets the large layout; every other width uses the default
		// one.
		if(ConstantValue.screen_width==1920)		
			setContentView(R.layout.manualpage_1920);
    	else
    		setContentView(R.layout.manualpage);

		app = (MyApp) getApplication();
		
		AL = (AbsoluteLayout) findViewById(R.id.manualpage);
		
		// Flipping between 0 and 1 on each page creation makes consecutive pages alternate between
		// setBackground and setBackground_b; MemberActivity flips the same value.
		ConstantValue.background_change=1-ConstantValue.background_change;	
		// Styles 1, 2 and 3 choose bg, bg_green and bg_red; any other value leaves the layout's
		// own background in place.
		switch(ConstantValue.style){
		case 1:
			if(ConstantValue.background_change==0)//switch to background
	        	app.setBackground(AL, R.drawable.bg);
	        else//switch to backgroundb
	        	app.setBackground_b(AL, R.drawable.bg);
    		break;
		case 2:
			if(ConstantValue.background_change==0)//switch to background
	        	app.setBackground(AL, R.drawable.bg_green);
	        else//switch to backgroundb
	        	app.setBackground_b(AL, R.drawable.bg_green);
    		break;
		case 3:
			if(ConstantValue.background_change==0)//switch to background
	        	app.setBackground(AL, R.drawable.bg_red);
	        else//switch to backgroundb
	        	app.setBackground_b(AL, R.drawable.bg_red);
    		break;
		}
		
		logo = (ImageView) findViewById(R.id.manuallogo);
		// Language 1 gets the English images and unit labels, 2 the alternate set; any other value
		// keeps the layout's defaults.
		switch(ConstantValue.langauge){
		case 1:		
			ImageView iv=(ImageView) findViewById(R.id.manual_text);	        	     		
	        	app.setTextImage(iv, R.drawable.manual_setting_text);	        	     	
			 ((ImageView) findViewById(R.id.manualback)).setImageResource(R.drawable.button_back);
	         ((ImageView) findViewById(R.id.manualstart)).setImageResource(R.drawable.button_start);
	         app.setImage(logo, R.drawable.logo_manual);
	         // Unit is held as a string and parsed on each use, so a non-integer value throws
	         // NumberFormatException; 1 shows kilometres and anything else shows miles.
	         if(Integer.parseInt(ConstantValue.Unit)==1){
	        	 ((TextView) findViewById(R.id.time)).setText("MIN");
	        	 ((TextView) findViewById(R.id.dist)).setText("KM");
	        	 ((TextView) findViewById(R.id.cal)).setText("CAL");
	         }
	         else{//MILES
	        	 ((TextView) findViewById(R.id.time)).setText("MIN");
	        	 ((TextView) findViewById(R.id.dist)).setText("ML");
	      		 ((TextView) findViewById(R.id.cal)).setText("CAL");
	        }
	        break;
		case 2:
			iv=(ImageView) findViewById(R.id.manual_text);	        	     		
	        app.setTextImage(iv, R.drawable.manual_setting_text_ch);	        	     	
			((ImageView) findViewById(R.id.manualback)).setImageResource(R.drawable.button_back_ch);
	        ((ImageView) findViewById(R.id.manualstart)).setImageResource(R.drawable.button_start_ch);
	        app.setImage(logo, R.drawable.logo_manual_ch);
	        if(Integer.parseInt(ConstantValue.Unit)==1){
	        	((TextView) findViewById(R.id.time)).setText("\ufffd\ufffd");
	       		((TextView) findViewById(R.id.dist)).setText("\ufffd\ufffd\ufffd\ufffd");
	       		((TextView) findViewById(R.id.cal)).setText("\ufffdd\ufffd\ufffd\ufffd\ufffd");
	    	}
	    	else{//MILES
	    		((TextView) findViewById(R.id.time)).setText("\ufffd\ufffd");
	       		((TextView) findViewById(R.id.dist)).setText("\ufffd^\ufffd\ufffd");
	       		((TextView) findViewById(R.id.cal)).setText("\ufffdd\ufffd\ufffd\ufffd\ufffd");
	       	}
	        break;
	}
		
		
		Log.d(TAG, "========freeMemory: "+Debug.getNativeHeapFreeSize());	
		// Builds the pickers before the extras are read, since none of them depends on
		// DeliverData.
		initCustomgallery();	
		 Intent intent = getIntent();
    	 DeliverData = intent.getExtras();
		 
		 //reciver for connection lost
		 lost_receiver = new ConnectLostReceiver();
		 IntentFilter lost_filter = new IntentFilter();
		 lost_filter.addAction("connection_lost");
		 // Kept registered until onDestroy, so broadcasts still reach the receiver while the page
		 // is paused or stopped.
		 registerReceiver(lost_receiver, lost_filter);
		
		//start B7; onDestroy tears down this page's own one (when the system ends it)
		 ConstantValue.b7=new B7Reciver(this, AL, DeliverData);	
		 ConstantValue.b7.initialB7();
		 b7=ConstantValue.b7;
		
	}
	@Override
	protected void onPause() {
		super.onPause();
		// inAPP is set false on pause and true again on start and on resume.
		ConstantValue.inAPP=false;
	}
	@Override
	protected void onStart() {
		super.onStart();
		ConstantValue.inAPP=true;
	}
	@Override
	protected void onResume() {
		super.onResume();
		ConstantValue.inAPP=true;
	}
	
	
	@Override
	protected void onDestroy() {
		// Past the receiver and b7 teardown, the rest only empties the lists and drops references
		// held by this page.
		super.onDestroy();
		
		app=null;
		AL=null;
	    logo=null;
		// Runs once per registration; unregisterReceiver throws IllegalArgumentException for a
		// receiver that is not registered.
		unregisterReceiver(lost_receiver);
		b7.DestoryB7();
		
	    timeList.clear();
		distList.clear();
		calList.clear();
		time_customgallery=null;
		timeList=null;
		distList=null;
		calList=null;
		dist_customgallery=null;
		cal_customgallery=null;
		time_pAdapter=null;
		dist_pAdapter=null;
		cal_pAdapter=null;
	}
	




	/**
	 * Called only from the connection-lost dialog: tears down the shared ConstantValue.b7, opens
	 * Main and stops ConnectingService, after which the click handler finishes this page.
	 */
	private void BackPage1()
	{
		ConstantValue.b7.DestoryB7();
		Intent intent = new Intent(this, Main.class);
		startActivity(intent);
		
		//stop the connecting service
		
		
		Intent i = new Intent();
    	i.setClass(this,ConnectingService.class);   	
		stopService(i);
    	
	}
	/**
	 * For each picker, fills its list, attaches an adapter over it, selects a starting row and
	 * installs a listener that turns the selected position back into a value in ConstantValue.
	 */
	private void initCustomgallery(){
		time_customgallery = (CustomGallery)findViewById(R.id.timegallery);
		dist_customgallery = (CustomGallery)findViewById(R.id.distgallery);
		cal_customgallery = (CustomGallery)findViewById(R.id.calgallery);
		time_pAdapter = new UniversityAdapter(this, timeList);
		// Counts from 99 down to 5, giving 95 rows; row p stands for 99 - p minutes.
		for(int i=99;i>=5;i--){
			University u1 = new University();		    
			u1.setName(" "+String.valueOf(i) );
			timeList.add(u1);
		}
		time_customgallery.setAdapter(time_pAdapter);
		// Row 69 holds 99 - 69 = 30, so the time picker starts at 30 minutes.
		time_customgallery.setSelection(69);
		time_customgallery.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> parent, View view,
					int position, long id) {
				time_pAdapter.notifyDataSetChanged(position);
				// Example: position 0 gives 99 and position 94 gives 5.
				ConstantValue.setTime=99-position;	
				
			}
			@Override
			public void onNothingSelected(AdapterView<?> arg0) {
				
			}
		});
		dist_pAdapter = new UniversityAdapter(this, distList);
		int length=0;
		// Both branches set 99, so kilometres and miles share the same 100-row list from 99 down
		// to 0.
		if(Integer.parseInt(ConstantValue.Unit)==1){
			length=99;
		}
		else{//MILES
			length=99;
		}
		for(int i=length;i>=0;i--){
			University u1 = new University();		    
			u1.setName(" "+String.valueOf(i) );
			distList.add(u1);
		}
		dist_customgallery.setAdapter(dist_pAdapter);
		// Row 99 is the last one and holds 0, so distance starts at zero.
		dist_customgallery.setSelection(99);
		dist_customgallery.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> parent, View view,
					int position, long id) {
				dist_pAdapter.notifyDataSetChanged(position);
				if(Integer.parseInt(ConstantValue.Unit)==1){
					// Position 99 gives 0 and position 0 gives 99, in either unit.
					ConstantValue.setDist=99-position;
				}
				else{
					ConstantValue.setDist=99-position;///MILES
				}
				
			}
			@Override
			public void onNothingSelected(AdapterView<?> arg0) {
				
			}
		});
		cal_pAdapter = new UniversityAdapter(this, calList);
		// Steps of 10 from 990 to 0 give 100 rows; row p stands for 990 - 10p calories.
		for(int i=990;i>=0;i-=10){
			University u1 = new University();		    
			u1.setName(" "+String.valueOf(i) );
			calList.add(u1);
		}
		cal_customgallery.setAdapter(cal_pAdapter);//last item
		// size - 1 is 99, the row holding 0.
		cal_customgallery.setSelection(calList.size()-1);
		cal_customgallery.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> parent, View view,
					int position, long id) {
				cal_pAdapter.notifyDataSetChanged(position);
				// Example: position 3 gives 990 - 30 = 960; position 99 gives 0.
				ConstantValue.setCal=990-position*10;	
				
			}
			@Override
			public void onNothingSelected(AdapterView<?> arg0) {
				
			}
		});
		
	}
	
	/**
	 * Tears down the shared ConstantValue.b7 before leaving, then reopens MemberGuestMain with the
	 * same extras and finishes this page.
	 */
	public void back(View view)
    { 
		ConstantValue.b7.DestoryB7();
		Log.d(TAG, "back");      
		
		Intent intent = new Intent(this, MemberGuestMain.class);       
		intent.putExtras(DeliverData);
		startActivity(intent);
		finish();
    }
	/**
	 * The picker values are not put into the intent; they stay in ConstantValue.setTime, setDist
	 * and setCal.
	 */
	public void start(View view)
    { 
		ConstantValue.b7.DestoryB7();
		Log.d(TAG, "start");
		Intent intent = new Intent(this, SportAB.class);
		intent.putExtras(DeliverData);
		startActivity(intent);
		finish();
    }
	
	//-------------------------------------receiver to decide what to do	
	
	 public class ConnectLostReceiver extends BroadcastReceiver {

	  	/**
	  	 * Raised by every "connection_lost" broadcast while registered; builds a modal dialog
	  	 * whose only way out is its positive button.
	  	 */
	  	@Override
	  	public void onReceive(Context context, Intent intent) {
	  	   Log.d("connection lost","-- CONNECTION LOST DIALOG --");
		   AlertDialog.Builder connect_lost_builder = new AlertDialog.Builder(ManualPage.this);
		   // Not cancelable, so back presses and outside touches do not dismiss it, and the key
		   // listener returns false, leaving key events to the dialog's normal handling.
		   connect_lost_builder.setCancelable(false);
		   connect_lost_builder.setOnKeyListener(new DialogInterface.OnKeyListener() {

			@Override
			public boolean onKey(DialogInterface arg0, int arg1, KeyEvent arg2) {
				return false;
			}
		   });
	   
		   // Language 1 gets the English message; every other value gets the alternate strings.
		   if(ConstantValue.langauge==1){
			   connect_lost_builder.setMessage("Bluetooth connection is lost");
			   connect_lost_builder.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
		    	   public void onClick(DialogInterface dialog, int which) {
		    	   		// BackPage1 opens Main before finish ends this page.
		    	   		BackPage1();
		    	   		finish();		    	   
		    	   	}
		    	});
		   }else{
			   connect_lost_builder.setMessage("\ufffd\u016a\u07a4w\ufffd_\ufffdu");
			   connect_lost_builder.setPositiveButton("\ufffdT\ufffdw", new DialogInterface.OnClickListener() {
		    	   public void onClick(DialogInterface dialog, int which) {
		    	   		BackPage1();
		    	   		finish();		    	   
		    	   	}
		    	});
		   } 	
		   
		   
		   final AlertDialog lost_dialog = connect_lost_builder.create();
		   lost_dialog.show();
	   	   			
	  	}
	 }     
}
