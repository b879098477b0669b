/*
 * Lets the user pick a value from 0 to 99 on a single fixed layout, then open SportAB or go back
 * to MemberGuestMain, while it watches for a lost connection. onCreate styles the page from the
 * shared style and language values and stores the launching intent's extras in DeliverData before
 * it builds the picker. It then installs a fresh B7Reciver as ConstantValue.b7 and keeps the same
 * instance in b7. Each pick lands in ConstantValue.setTime as 99 minus the list position. Both
 * buttons tear down the shared B7Reciver and forward DeliverData, and a connection_lost broadcast
 * shows a dialog that sends the user to Main and stops ConnectingService.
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

public class ProgramSuggestPage extends ImageActivity
{
	private static final String TAG = "ProgramSuggestPage";
	ImageView logo;
	private CustomGallery time_customgallery;
	private UniversityAdapter time_pAdapter;
	private ArrayList<University> timeList = new ArrayList<University>();
	AbsoluteLayout AL;
	private ConnectLostReceiver lost_receiver;
	/**
	 * Extras from the launching intent, forwarded unchanged by start and back; this is null when
	 * the intent had none.
	 */
	private Bundle DeliverData;
	MyApp app;
	/**
	 * This page's own B7Reciver, so onDestroy releases what this page created even if
	 * ConstantValue.b7 already points at a later page's instance.
	 */
	private B7Reciver b7;
	
    public static final String STATUS="status";
    public static final int MemberUser=1;
    public static final int GuestUser=2;
    
    protected void onCreate(Bundle savedInstanceState) 
    {
        super.onCreate(savedInstanceState);
        // Every screen width uses this one layout, and the logo keeps the size the layout gives
        // it.
        setContentView(R.layout.programsuggestsetting);
        app = (MyApp)this.getApplication();
        
        AL=(AbsoluteLayout) findViewById(R.id.programsuggestset);
        // When the shared flag holds 0 or 1, each new page flips it; a page that finds 1 sets it
        // to 0 and then calls setBackground for its style.
        ConstantValue.background_change = 1-ConstantValue.background_change;
        // Styles 1 to 3 choose bg, bg_green or bg_red, and other values leave the background
        // untouched.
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
        
        logo = (ImageView)findViewById(R.id.programsuggestlogo);
        
        
        // Only languages 1 and 2 replace the title, button and logo images and the label, and any
        // other value leaves the layout's defaults.
        switch(ConstantValue.langauge)
        {
        case 1:
			ImageView iv = (ImageView)findViewById(R.id.programsuggestset_text);
			app.setTextImage(iv,R.drawable.program_setting_text);
			ImageView back = (ImageView)findViewById(R.id.programsuggestback);
			back.setImageResource(R.drawable.button_back);
			ImageView start = (ImageView)findViewById(R.id.programsuggeststart);
			start.setImageResource(R.drawable.button_start);
			app.setImage(logo, R.drawable.logoprogamsuggest);
	        TextView txt = (TextView)findViewById(R.id.time);
	        txt.setText("MIN");
        	break;
        case 2:
			ImageView iv2 = (ImageView)findViewById(R.id.programsuggestset_text);
			app.setTextImage(iv2,R.drawable.program_setting_text_ch);
			ImageView back2 = (ImageView)findViewById(R.id.programsuggestback);
			back2.setImageResource(R.drawable.button_back_ch);
			ImageView start2 = (ImageView)findViewById(R.id.programsuggeststart);
			start2.setImageResource(R.drawable.button_start_ch);
			app.setImage(logo, R.drawable.logo_progamsuggest_ch);
	        TextView txt2 = (TextView)findViewById(R.id.time);
	        txt2.setText("\uFFFD\uFFFD");
        	break;
        }
        
        
		Intent intent=this.getIntent();
		DeliverData = intent.getExtras();
		
        initCustomgallery();
        
		// The receiver stays registered from here until onDestroy, including while the page is in
		// the background.
		lost_receiver = new ConnectLostReceiver();
		IntentFilter lost_filter = new IntentFilter();
		lost_filter.addAction("connection_lost");
		this.registerReceiver(lost_receiver, lost_filter);
		
		// Overwrites the shared instance; the previous page must have called DestoryB7 before
		// leaving. onDestroy tears down this page's own one (when the system ends it).
		ConstantValue.b7 = new B7Reciver(this,AL, DeliverData);
		ConstantValue.b7.initialB7();
		b7 = ConstantValue.b7;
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
        super.onDestroy();
        app = null;
    	AL=null;
    	logo=null;

		unregisterReceiver(lost_receiver);
		// This releases the field's instance rather than ConstantValue.b7, which the next page may
		// have replaced by now.
		b7.DestoryB7();
    }
    
	protected void onPause()
	{
		super.onPause();
		// Pairs with onStart and onResume, so inAPP is true only while the page is in the
		// foreground.
		ConstantValue.inAPP = false;  
	}
    

    
    // 判斷連線中斷時的動作
    private void BackPage1()
    {
	  	// The shared instance is torn down before Main starts, so the next page can install its
	  	// own.
	  	ConstantValue.b7.DestoryB7();
	  	Intent intent=new Intent(ProgramSuggestPage.this,Main.class);
	    startActivity(intent);
		Intent i = new Intent();
		i.setClass(ProgramSuggestPage.this, ConnectingService.class);
		stopService(i);
    }
    
    
    
    private void initCustomgallery()
	{
		time_customgallery = (CustomGallery)findViewById(R.id.programsuggesttime);
		time_pAdapter=new UniversityAdapter(this,timeList);
		
		// Fills 100 entries from " 99" down to " 0", so the list position and the number shown add
		// up to 99.
		for (int i = 99; i >=0; i--) 
		{
			University u = new University();
			u.setName(" "+String.valueOf(i));
			timeList.add(u);
		}
		
		time_customgallery.setAdapter(time_pAdapter);
		// Position 99 is the " 0" entry, so the picker starts on zero.
		time_customgallery.setSelection(99);
		time_customgallery.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() 
		{
			@Override
			public void onItemSelected(AdapterView<?> parent, View view,int position, long id) 
			{
				// Choosing position 10, labelled " 89", stores 99-10 = 89 in ConstantValue.setTime
				// after the adapter is told the new position.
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
	
    public void back(View view) 
    {
	  	// Tears down the shared B7Reciver before leaving, because MemberGuestMain may install a
	  	// new one in ConstantValue.b7.
	  	ConstantValue.b7.DestoryB7();
    	Log.d(TAG, "back");
		// Going back leads to MemberGuestMain with the same extras, and the page finishes so it
		// does not stay on the back stack.
		Intent intent=new Intent(ProgramSuggestPage.this, MemberGuestMain.class); 
	  	intent.putExtras(DeliverData); 
	  	startActivity(intent);
	  	this.finish();	
	}
    
    public void start(View view) 
	{
	  	// As in back, the shared instance is released before SportAB starts.
	  	ConstantValue.b7.DestoryB7();
	  	Log.d(TAG, "start");
	  	Intent intent=new Intent(ProgramSuggestPage.this, SportAB.class);
		intent.putExtras(DeliverData);
	  	startActivity(intent);
	  	finish();
	}
    
	
	/**
	 * Shows a non-cancelable dialog on each connection_lost broadcast, and its key listener
	 * returns false. The positive button is the only way out, and it goes to Main and finishes
	 * this page.
	 */
	public class ConnectLostReceiver extends BroadcastReceiver
	{
		@Override
		public void onReceive(Context context, Intent intent) 
		{
			Log.d("connection lost","-- CONNECTION LOST DIALOG --");

			AlertDialog.Builder connect_lost_builder = new AlertDialog.Builder(ProgramSuggestPage.this);
			connect_lost_builder.setCancelable(false);
			connect_lost_builder.setOnKeyListener(new DialogInterface.OnKeyListener() 
			{
				public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event)
				{
					return false;
				}
			});
			// Language 1 shows English text, and any other value shows the alternate strings.
			if(ConstantValue.langauge == 1)
			{
				connect_lost_builder.setMessage("Bluetooth connection is lost");
				connect_lost_builder.setPositiveButton("Ok", new DialogInterface.OnClickListener() 
				{
					public void onClick(DialogInterface dialog, int which)
					{
						// Main is started before finish, so the user does not fall back to the
						// activity below this page.
						BackPage1();
						ProgramSuggestPage.this.finish();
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
						ProgramSuggestPage.this.finish();
					}
				});
			}
			AlertDialog lost_dialog = connect_lost_builder.create();
			lost_dialog.show();

		}
	}
    

}
