/*
 * Shows a screen where the user picks a value from 0 to 99, labelled "MIN" in English, and then
 * either opens SportAB or goes back to ProgramChoose, while it watches for a lost connection.
 * onCreate lays out the page by screen width, style and language and builds the picker. It also
 * keeps the launching intent's extras in DeliverData and installs a fresh B7Reciver as
 * ConstantValue.b7, holding the same instance in b7. The picker writes its value into
 * ConstantValue.setTime. start and back each tear down the shared B7Reciver, pass DeliverData on
 * and finish the page. A connection_lost broadcast raises a dialog whose button returns to Main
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
import android.view.ViewGroup;
import android.widget.AbsoluteLayout;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;

import com.ALVANIA.customgallery.CustomGallery;
import com.ALVANIA.customgallery.University;
import com.ALVANIA.customgallery.UniversityAdapter;
import com.ALVANIA.turn.B7Reciver;

import java.util.ArrayList;

public class ProgramSettingPage extends ImageActivity 
{
	private static final String TAG = "ProgramSettingPage";
	AbsoluteLayout AL;
	ImageView logo;
    private CustomGallery time_customgallery;
	private UniversityAdapter time_pAdapter;
	private ArrayList<University> timeList = new ArrayList<University>();
	private ConnectLostReceiver lost_receiver;
	/**
	 * Extras from the launching intent, handed unchanged to the activity that start or back opens.
	 */
	public Bundle DeliverData ;
    MyApp app;
	/**
	 * This page's own B7Reciver, kept so that onDestroy tears down the instance this page created
	 * even after a later page has replaced ConstantValue.b7.
	 */
	private B7Reciver b7;
    
	@Override
    protected void onCreate(Bundle savedInstanceState) 
    {
        super.onCreate(savedInstanceState);
        // A screen exactly 1920 pixels wide gets its own layout, and every other width uses the
        // default one.
        if(ConstantValue.screen_width==1920)
        {
        	setContentView(R.layout.programsettingpage_1920);
        }
        else
        {
        	setContentView(R.layout.programsettingpage);
        }
        app = (MyApp)this.getApplication();
        
        AL=(AbsoluteLayout) findViewById(R.id.programsetting);
        // When the shared flag holds 0 or 1, each new page flips it, so pages alternate between
        // setBackground and setBackground_b; for example, 0 becomes 1 here and style 1 then calls
        // setBackground_b.
        ConstantValue.background_change = 1-ConstantValue.background_change;
        // Styles 1 to 3 pick bg, bg_green or bg_red, and any other style value leaves the layout's
        // own background.
        switch(ConstantValue.style)
        {
        case 1:
        	if(ConstantValue.background_change==0)
        	app.setBackground(AL,R.drawable.bg);
        	else
        	app.setBackground_b(AL,R.drawable.bg);
        	
        	break;
        case 2:
        	if(ConstantValue.background_change==0)
        	app.setBackground(AL,R.drawable.bg_green);
        	else
            app.setBackground_b(AL,R.drawable.bg_green);	
        	
        	break;
        case 3:
        	if(ConstantValue.background_change==0)
        	app.setBackground(AL,R.drawable.bg_red);
        	else
            app.setBackground_b(AL,R.drawable.bg_red);
        	
        	break;
        default:
        	break;	
        }
        
        logo = (ImageView)findViewById(R.id.programsetlogo);
        if(ConstantValue.screen_width==1920)
        {
        	// On the 1920 layout the logo gets fixed 225 by 360 pixel dimensions in place of its
        	// existing layout parameters.
        	ViewGroup.LayoutParams pram=new ViewGroup.LayoutParams(225, 360);
     	    logo.setLayoutParams(pram);
        }
        
        // Language 1 gets the English images and the "MIN" label, and language 2 gets the
        // alternate images and label; any other value keeps whatever the layout already shows.
        switch(ConstantValue.langauge)
        {
        case 1:
			ImageView iv = (ImageView)findViewById(R.id.programsetting_text);
			app.setTextImage(iv,R.drawable.program_setting_text);
			
			ImageView back = (ImageView)findViewById(R.id.program_setting_back);
			back.setImageResource(R.drawable.button_back);
			
			ImageView start = (ImageView)findViewById(R.id.program_setting_start);
			start.setImageResource(R.drawable.button_start);
			
			app.setImage(logo, R.drawable.logo_program);
			
	        TextView txt = (TextView)findViewById(R.id.time);
	        txt.setText("MIN");
        	break;
        case 2:
			ImageView iv2 = (ImageView)findViewById(R.id.programsetting_text);
			app.setTextImage(iv2,R.drawable.program_setting_text_ch);
			
			ImageView back2 = (ImageView)findViewById(R.id.program_setting_back);
			back2.setImageResource(R.drawable.button_back_ch);
			
			ImageView start2 = (ImageView)findViewById(R.id.program_setting_start);
			start2.setImageResource(R.drawable.button_start_ch);
			
			app.setImage(logo, R.drawable.logo_program_ch);
			
	        TextView txt2 = (TextView)findViewById(R.id.time);
	        txt2.setText("\uFFFD\uFFFD");
        	break;
        }
        
        
        initCustomgallery();
        
        Intent intent=this.getIntent();
        // getExtras returns null when the launching intent carried no extras.
        DeliverData=intent.getExtras();
		
		// The receiver is registered here and unregistered only in onDestroy, so it also reacts
		// while the page is paused or stopped.
		lost_receiver = new ConnectLostReceiver();
		IntentFilter lost_filter = new IntentFilter();
		lost_filter.addAction("connection_lost");
		this.registerReceiver(lost_receiver, lost_filter);
		
		// Replaces any previous shared instance, so the page being left must call DestoryB7 before
		// this runs. onDestroy tears down this page's own one (when the system ends it).
		ConstantValue.b7 = new B7Reciver(this,AL, DeliverData);
		ConstantValue.b7.initialB7();
		b7 = ConstantValue.b7;
    }
	
	protected void onPause()
	{
		super.onPause();
		// inAPP is true between onStart or onResume and onPause, so other code can tell whether
		// this page is in the foreground.
		ConstantValue.inAPP = false;
	    
	}
	protected void onStart()
	{
		super.onStart();
		ConstantValue.inAPP = true;
	}
	protected void onResume()
	{
		super.onResume();
		ConstantValue.inAPP = true;
	}
	
	protected void onDestroy()
	{		
		Log.d(TAG,"onDestory");
		super.onDestroy();
		app = null;
	    AL=null;
	    logo=null;
	    
		// This uses the field b7, not ConstantValue.b7, because by the time the system destroys
		// this page the shared slot may already hold the next page's instance.
		unregisterReceiver(lost_receiver);
		b7.DestoryB7();
		System.gc();
		
		// Native heap bytes are divided by 1024*1024 with integer division, so 5,500,000 bytes
		// logs as 5.
		Log.d(TAG,"========useMemory: " + Debug.getNativeHeapAllocatedSize()/(1024*1024));
	}
  
    private void initCustomgallery()
	{
    	 
		time_customgallery = (CustomGallery)findViewById(R.id.programsettingtime);
		time_pAdapter=new UniversityAdapter(this,timeList);
		
		// Builds 100 entries labelled " 99" down to " 0", each with a leading space, so list index
		// 0 shows 99 and index 99 shows 0.
		for (int i = 99; i >=0; i--) 
		{
			University u = new University();
			u.setName(" "+String.valueOf(i));
			timeList.add(u);
		}
		
		time_customgallery.setAdapter(time_pAdapter);
		// Index 99 holds the " 0" entry, so the picker opens on zero.
		time_customgallery.setSelection(99);
		time_customgallery.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() 
		{

			@Override
			public void onItemSelected(AdapterView<?> parent, View view,int position, long id) 
			{
				// Selecting position 30, whose entry reads " 69", stores 99-30 = 69 in
				// ConstantValue.setTime; the adapter is first handed the selected position.
				time_pAdapter.notifyDataSetChanged(position);
				// the list runs from 99 down to 0
				ConstantValue.setTime = 99-position;
			}
	
			@Override
			public void onNothingSelected(AdapterView<?> parent) 
			{
			}
		});
	}
    
	
    
	public void start(View view)
	{ 
		// The shared B7Reciver is torn down before SportAB starts, because the next page's
		// onCreate installs its own instance in the same slot.
		ConstantValue.b7.DestoryB7();
	  
	  	Log.d(TAG, "start");
		Intent intent=new Intent(ProgramSettingPage.this, SportAB.class);
		intent.putExtras(DeliverData);
	  	
	  	startActivity(intent);
	  	this.finish();
	}
   
    public void back(View view)
	{
	  	ConstantValue.b7.DestoryB7();
	  	Log.d(TAG, "back");
	 	// Returns to ProgramChoose with the same extras, and finish removes this page instead of
	 	// leaving it on the back stack.
	 	Intent intent=new Intent(ProgramSettingPage.this, ProgramChoose.class);
		intent.putExtras(DeliverData);
	  	startActivity(intent);
	  	this.finish();
	}
    
    
    /**
     * Builds and shows a dialog on each connection_lost broadcast. The dialog is not cancelable
     * and its key listener returns false, so only the positive button closes it.
     */
    public class ConnectLostReceiver extends BroadcastReceiver
	{
		@Override
		public void onReceive(Context context, Intent intent) 
		{
			Log.d("connection lost","-- CONNECTION LOST DIALOG --");

			AlertDialog.Builder connect_lost_builder = new AlertDialog.Builder(ProgramSettingPage.this);
			connect_lost_builder.setCancelable(false);
			connect_lost_builder.setOnKeyListener(new DialogInterface.OnKeyListener() {
				public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event)
				{
					return false;
				}
			});
			// Language 1 gets English text, and every other value gets the alternate strings.
			if(ConstantValue.langauge == 1)
			{

				connect_lost_builder.setMessage("Bluetooth connection is lost");
				connect_lost_builder.setPositiveButton("Ok", new DialogInterface.OnClickListener() 
				{
					public void onClick(DialogInterface dialog, int which)
					{
						// Main is started before this page finishes, so the user lands there
						// rather than on whatever activity sits below this one.
						BackPage1();
						ProgramSettingPage.this.finish();
					}
				});
			}
			else
			{

				connect_lost_builder.setMessage("\ufffd\u016a\u07a4w\ufffd_\ufffdu");
				connect_lost_builder.setPositiveButton("\ufffdT\ufffdw", new DialogInterface.OnClickListener() 
				{
					public void onClick(DialogInterface dialog, int which)
					{
						BackPage1();
						ProgramSettingPage.this.finish();
					}
				});
			}
			AlertDialog lost_dialog = connect_lost_builder.create();
			lost_dialog.show();

		}
	}
    // returns to Main and stops the connecting service
    private void BackPage1()
    {
    	// Unlike start and back, this path passes no extras to Main.
    	ConstantValue.b7.DestoryB7();
	  	Intent intent=new Intent(ProgramSettingPage.this,Main.class);
	    startActivity(intent);
	    // An explicit intent that names the ConnectingService class is all stopService needs to
	    // find the running service.
	    Intent i = new Intent();
	    i.setClass(ProgramSettingPage.this, ConnectingService.class);
	    stopService(i);
    }
}
