/*
 * Lets a user draw an 11-segment workout profile for speed, incline and time on a 20-row touch
 * grid, then passes the three profiles to SportAB. onCreate builds the grid, loads a member's
 * saved profile from the user database and draws the speed profile. Touches go through Track,
 * which maps the point to a cell and clamps it to the allowed range, and then UpDown, which fills
 * that column. The cells' alpha is the working state: findProgram reads it back into the array of
 * the current SettingMode, so it must run before the mode changes or the screen is left. next
 * saves the profiles for members and moves on, while a connection-lost broadcast returns to Main.
 */
package com.ALVANIA;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsoluteLayout;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.ALVANIA.sqlite.UserDbAdapter;

import java.util.ArrayList;
import java.util.List;

public class ProgramUserSet extends ImageActivity {
	MyApp app;
	private AbsoluteLayout AbsoluteL;
	ImageView logo,black;
	private ConnectLostReceiver lost_receiver;
	public Bundle DeliverData;
	/**
	 * Top-left corner of the grid and the size of one cell in pixels for the base layout; onCreate
	 * scales them by 1.5 on 1920-wide screens before initProgram places any cell.
	 */
	private int StartX = 224,StartY = 97,Width = 77,Height = 25;
	/**
	 * One speed value per segment. A value v is drawn in grid row Level - v, so the default 1
	 * fills only the bottom row; incline starts at 0 and time at 1.
	 */
	private int[] program = { 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1};
	private int[] incline = new int[11];
	private int[] time = { 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1};
	private static final int speed_mode = 0,time_mode = 1,incline_mode = 2;
	/**
	 * Level is the number of grid rows (values 20 down to 1) and Attainment the number of columns,
	 * which must match the 11-entry arrays.
	 */
	private int Level = 20,Attainment = 11;
	/**
	 * Grid views in row-major order, index = row * Attainment + column: 220 cells, plus a 21st row
	 * of 11 views at indices 220-230 that stands for the value 0.
	 */
	private List<View> list = new ArrayList<View>();
	/**
	 * SettingMode picks the array the grid is editing; trackpos is the list index of the selected
	 * cell, where 209 is row 19, column 0, i.e. value 1 in the first segment.
	 */
	private int SettingMode = 0,trackpos=209;
	private ToggleButton timeToggle,speedToggle,inclineToggle;
	private TextView numbertext, unittext;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if(ConstantValue.screen_width == 1920){
			setContentView(R.layout.programuserset_1920);
		}else{
			setContentView(R.layout.programuserset);
		}
		app = (MyApp) getApplication();
		AbsoluteL = (AbsoluteLayout) findViewById(R.id.userprogram);
	    // Flips between 0 and 1 each time this screen is created, so consecutive visits alternate
	    // between setBackground and setBackground_b.
	    ConstantValue.background_change = 1 - ConstantValue.background_change;
		switch(ConstantValue.style){
	    case 1:
	    	if(ConstantValue.background_change == 0)
	    		app.setBackground(AbsoluteL, R.drawable.bg);		//default 背景
	    	else
	    		app.setBackground_b(AbsoluteL, R.drawable.bg);
	    	Log.d("style", "-- 1 --");
	    	break;
	    case 2:
	    	if(ConstantValue.background_change == 0)
	    		app.setBackground(AbsoluteL, R.drawable.bg_green);	//green 背景
	    	else
	    		app.setBackground_b(AbsoluteL, R.drawable.bg_green);
	    	Log.d("style", "-- 2 --");
	    	break;
	    case 3:
	    	if(ConstantValue.background_change == 0)
	    		app.setBackground(AbsoluteL, R.drawable.bg_red);	//red 背景
	    	else
	    		app.setBackground_b(AbsoluteL, R.drawable.bg_red);
	    	Log.d("style", "-- 3 --");
	    	break;
	    default:break;
	    }
		logo = (ImageView)findViewById(R.id.programuserlogo);
		switch (ConstantValue.langauge)
		{
		case 1:	//英文
			app.setImage(logo, R.drawable.logo_userprogram);
			logo = (ImageView)findViewById(R.id.program_user_back);
			logo.setImageResource(R.drawable.button_back);
			logo = (ImageView)findViewById(R.id.program_user_next);
			logo.setImageResource(R.drawable.button_next);
			TextView tv = (TextView)findViewById(R.id.title);
			tv.setText("Please Set Program");
			break;
		case 2:	//中文		
			app.setImage(logo, R.drawable.logo_program_ch);
			logo = (ImageView)findViewById(R.id.program_user_back);
			logo.setImageResource(R.drawable.button_back_ch);
			logo = (ImageView)findViewById(R.id.program_user_next);
			logo.setImageResource(R.drawable.button_next_ch);
			tv = (TextView)findViewById(R.id.title);
			tv.setText("\ufffd\u0433]\ufffdw\ufffdB\ufffd\u02b9\u03e7\ufffd");
			break;
		default:
			break;
		}		
		Intent intent = getIntent();
		// Extras are kept and handed on unchanged (plus the profiles) by next() and back();
		// memberID is read from them for members.
		DeliverData = intent.getExtras(); // retrieve data from intent
		// Scale the grid geometry before initProgram uses it: StartX 224 becomes 337, StartY 97
		// becomes 144, Width 77 becomes 115 and Height 25 becomes 38.
		if(ConstantValue.screen_width == 1920){
			StartX = (int) (StartX*1.5f) + 1;
			StartY = (int) (StartY*1.5f) - 1;
			Width = (int) (Width*1.5f);
			Height = (int) (Height*1.5f) + 1;
		}
		initProgram();
		black = new ImageView(this);
		black.setBackgroundResource(R.drawable.black);
		black.setVisibility(View.GONE);	//隱藏
		AbsoluteL.addView(black);
		// Members load their saved profile: column 8 holds speed, 10 incline and 11 time, each
		// either a placeholder word or a comma-separated list that fills the array from index 0. A
		// list may hold at most 11 entries; a shorter one keeps the defaults for the remaining
		// segments.
		if(ConstantValue.Identity == 1)	//user
		{
			UserDbAdapter mUserDbAdapter = new UserDbAdapter(this);
			mUserDbAdapter.open();
			Cursor cursor;
			cursor = mUserDbAdapter.queryMember(this.DeliverData.getInt("memberID"));	//call member
			cursor.moveToFirst();
			String user_program = cursor.getString(8);
			String initProgram = "@program";
			// The placeholder means nothing was saved yet, so the defaults stay.
			if (user_program.equals(initProgram))
			{
				Log.d("user_program","-- "+user_program+" --");
			}
			else 
			{
				Log.d("user_program","-- "+user_program+" --");
				int i = 0;
				for ( String token : user_program.split(",") ) 
				{
				    Log.d("Program user set",String.valueOf(Integer.parseInt(token))); 
				    program[i] = Integer.parseInt(token);
				    i++;
				}
			}
			String user_incline = cursor.getString(10);
			String initincline = "@incline";
			if (user_incline.equals(initincline))
			{
				Log.d("user_incline","-- "+user_incline+" --");		
			}
			else 
			{
				Log.d("user_incline","-- "+user_incline+" --");
				int i = 0;
				for ( String token : user_incline.split(",") ) 
				{
				    Log.d("incline user set",String.valueOf(Integer.parseInt(token))); 
				    incline[i] = Integer.parseInt(token);
				    i++;
				}
				
			}
			String user_time = cursor.getString(11);
			String inittime = "@time";
			if (user_time.equals(inittime))
			{
				Log.d("user_time","-- "+user_time+" --");			
			}
			else 
			{
				Log.d("user_time","-- "+user_time+" --");
				int i = 0;
				for ( String token : user_time.split(",") ) 
				{
				    Log.d("time user set",String.valueOf(Integer.parseInt(token))); 
				    time[i] = Integer.parseInt(token);
				    i++;
				}
						
			}
			mUserDbAdapter.close();
			cursor.close();
			cursor = null;
		}
		// Draw the starting mode's profile before the listeners exist.
		SetProgram(program);
		// 註冊廣播
		lost_receiver = new ConnectLostReceiver();
		IntentFilter lost_filter = new IntentFilter();
		lost_filter.addAction("connection_lost");
		registerReceiver(lost_receiver, lost_filter);
		
		timeToggle = (ToggleButton)findViewById(R.id.programtime);
		speedToggle = (ToggleButton)findViewById(R.id.programspeed);
		inclineToggle = (ToggleButton)findViewById(R.id.programincline);
		timeToggle.setBackgroundResource(R.drawable.userprogram_time);
		speedToggle.setBackgroundResource(R.drawable.userprogram_speed_on);
		inclineToggle.setBackgroundResource(R.drawable.userprogram_incline);
		// Each toggle listener first calls findProgram so the grid is stored into the array of the
		// mode being left; only then does SettingMode change and the new mode's array get drawn.
		// It runs on both check and uncheck.
		timeToggle.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView,  boolean isChecked) {
            	findProgram();
            	SettingMode = time_mode;
        		SetProgram(time);
            	timeToggle.setBackgroundResource(R.drawable.userprogram_time_on);
            	speedToggle.setBackgroundResource(R.drawable.userprogram_speed);
            	inclineToggle.setBackgroundResource(R.drawable.userprogram_incline);
            	// Select column 0 at its stored value; e.g. time[0] = 1 gives 11 * (20 - 1) = 209,
            	// which UpDown then highlights.
            	trackpos = Attainment * (Level - time[0]);
            	ShowNumberText();
        		UpDown(trackpos);
            }
        });
		
		speedToggle.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView,  boolean isChecked) {
            	findProgram();
            	SettingMode = speed_mode;
        		SetProgram(program);
            	speedToggle.setBackgroundResource(R.drawable.userprogram_speed_on);
            	timeToggle.setBackgroundResource(R.drawable.userprogram_time);
            	inclineToggle.setBackgroundResource(R.drawable.userprogram_incline);
            	// Both units map a value to the same row; only the label text differs.
            	if(Integer.parseInt(ConstantValue.Unit) == 1)// 1: km
            		trackpos = Attainment * (Level - program[0]);
            	else
            		trackpos = Attainment * (Level - program[0]);
            	ShowNumberText();
        		UpDown(trackpos);
            }
        });
		
		inclineToggle.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView,  boolean isChecked) {
            	findProgram();
            	SettingMode = incline_mode;
        		SetProgram(incline);
            	inclineToggle.setBackgroundResource(R.drawable.userprogram_incline_on);
            	timeToggle.setBackgroundResource(R.drawable.userprogram_time);
            	speedToggle.setBackgroundResource(R.drawable.userprogram_speed);
            	trackpos = Attainment * (Level - incline[0]);
            	ShowNumberText();
        		UpDown(trackpos);
            }
        });
		// Start with the first speed segment selected and labelled.
		trackpos = Attainment * (Level - program[0]);
		ShowNumberText();
		UpDown(trackpos);
	}
	@Override
	protected void onStart()
	{
		super.onStart();
		// inAPP is true while this screen is in front; onResume sets it again and onPause clears
		// it.
		ConstantValue.inAPP = true;
	}
	@Override
	protected void onResume()
	{
		super.onResume();
		ConstantValue.inAPP = true;
	}
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Detach drawables and empty the layout before the references below are dropped.
		unbindDrawables(findViewById(R.id.userprogram));
		AbsoluteL = null;
		app = null;
		logo = null;
		unregisterReceiver(lost_receiver);
		program = null;
		incline = null;
		time = null;
		list.clear();
		timeToggle = null;
		speedToggle = null;
		inclineToggle = null;
		numbertext = null;
		unittext =null;
		System.gc();
	}
	@Override
	protected void onPause() {
		super.onPause();
		ConstantValue.inAPP = false;
	}
	private void unbindDrawables(View view) {
		// Clearing the callback lets the drawable stop referring to the view; children are handled
		// before removeAllViews empties the group.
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
	 * Starts Main and stops ConnectingService; the caller finishes this screen.
	 */
	private void BackPage1() // 到主頁
	{
		Intent intent = new Intent(this, Main.class);
		startActivity(intent);
		//是否在service中取消Bluetooth連接
		Intent i = new Intent();
		i.setClass(this, ConnectingService.class);
		stopService(i);
	}
	public void next(View view)
	{
		// Store the grid into the current mode's array; the other two were stored when their mode
		// was left.
		findProgram();
		ConstantValue.setTime = 0;
		if(ConstantValue.Identity == 1)	//user need to upload user table
		{
			// Join each array into the comma-separated form onCreate parses, e.g. 1,1,2,... with
			// 11 entries.
			String UserProgram = String.valueOf(program[0]);
			for(int i =1;i<program.length;i++)
			{
				Log.d("usersetprogram", String.valueOf(i)+" -- "+program[i]+" --");
				UserProgram +=","+program[i];
			}
			Log.d("userprogram", UserProgram);
			
			String UserIncline = String.valueOf(incline[0]);
			for(int i=1;i<incline.length;i++)
			{
				int inc = incline[i];
				UserIncline +=","+inc;
			}
			Log.d("UserIncline", UserIncline);
			
			String UserTime = String.valueOf(time[0]);
			for(int i=1;i<time.length;i++)
			{
				Log.d("UserTime", String.valueOf(i)+" -- "+time[i]+" --");
				UserTime +=","+time[i];
			}
			Log.d("time", UserTime);
			UserDbAdapter mUserDbAdapter = new UserDbAdapter(this);
			mUserDbAdapter.open();
			mUserDbAdapter.update16Program(this.DeliverData.getInt("memberID"),UserProgram);
			mUserDbAdapter.updateIncline(this.DeliverData.getInt("memberID"),UserIncline);
			mUserDbAdapter.updateTime(this.DeliverData.getInt("memberID"),UserTime);
			mUserDbAdapter.close();
			mUserDbAdapter = null;
		}
		Intent intent = new Intent(this, SportAB.class); // class SportAB.class
		DeliverData.putIntArray("Program", program);		//program 速度
		DeliverData.putIntArray("Time", time);				//time 時間
		DeliverData.putIntArray("Incline", incline);		//incline 橫傾
		// 12 marks the profile as user-defined for SportAB.
		DeliverData.putInt("programID",12);					//User
		intent.putExtras(DeliverData);				//Put data to intent
		startActivity(intent);
		finish();
	}
	public void back(View view)
	{
		Intent intent;
		// Return to the member/guest screen with the same extras, discarding edits.
		intent = new Intent(this, MemberGuestMain.class); // Class MemberGuestMain
		intent.putExtras(DeliverData);	// Put data to intent
		startActivity(intent);
		finish();
	}
	
	/**
	 * Builds 20 rows of 11 cells left to right, top to bottom, so a cell's index is row * 11 +
	 * column. A row of 11 TextViews goes under them, which column fills may reach for the value 0.
	 * numbertext and unittext come from the layout.
	 */
	private void initProgram() {
		int stx = StartX , sty = StartY;
		for (int i = 0; i < Level; i++) {
			for (int j = 0; j < Attainment; j++) {
				ImageView iv = new ImageView(this);
				iv.setAlpha(20);
				iv.setBackgroundColor(Color.argb(150, 100, 100, 255));
				iv.setX(stx);
				iv.setY(sty);
				stx += Width;
				list.add(iv);
				AbsoluteL.addView(iv, Width, Height);
			}				
					sty += Height;
					stx = StartX;				
		}
		stx = StartX;
		for (int j = 0; j < Attainment; j++) {
			TextView iv = new TextView(this);
			iv.setBackgroundColor(Color.BLUE);
			iv.setX(stx);
			iv.setY(sty);
			stx += Width;
			iv.setAlpha(-1);
			list.add(iv);
			AbsoluteL.addView(iv, Width, Height);
		}
		numbertext = (TextView)findViewById(R.id.number);
		unittext = (TextView)findViewById(R.id.numberunit);		
	}
	
	/**
	 * Stores the grid into the current array and redraws it through UpDown1. UpDown1 repaints
	 * every column in the lighter colour, which removes the darker colour UpDown left on the last
	 * touched column.
	 */
	private void SetBackColor() {
		findProgram();
		switch (SettingMode) {
		case speed_mode:
			SetProgram(program);
			break;
		case time_mode:
			SetProgram(time);
			break;
		case incline_mode:
			SetProgram(incline);
			break;
		}
	}
	
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Track runs twice per event, once here as a hit test and again for UpDown, and sets
		// trackpos each time it hits.
		if(Track(event.getX(), event.getY()) == -1)
		{
		}
		else 
		{
			// Down, move and up are handled alike: repaint, then fill the column under the finger
			// up to the touched row.
			switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN:
				SetBackColor();
				UpDown(Track(event.getX(), event.getY()));
				break;
			case MotionEvent.ACTION_UP:
				SetBackColor();
				UpDown(Track(event.getX(), event.getY()));
				break;
			case MotionEvent.ACTION_MOVE:
				SetBackColor();
				UpDown(Track(event.getX(), event.getY()));
				break;
			}
		}	
		return super.onTouchEvent(event);
	}
	
	/**
	 * Finds the first cell in list order whose right edge and bottom edge (minus 5 px) lie past
	 * the point; since cells run left to right and top to bottom, this is the cell under the
	 * point. E.g. at base size x = 400: 400 - 224 and 400 - 301 are not below 77, 400 - 378 = 22
	 * is, so the column is 2.
	 */
	private int Track(float x, float y) {
		if(x < StartX || y < StartY)
		{
			return -1;
		}
		for (int i = 0; i < list.size(); i++) {
			if (x - list.get(i).getX() < list.get(i).getWidth()
					&& y - list.get(i).getY() < list.get(i).getHeight()-5) {
				Log.d("track", String.valueOf(i));
				if(i <= Attainment*21 && i >= 0)
				{
					// Rows above 20 - LevelValue move to that row in the same column, capping
					// incline at LevelValue. E.g. LevelValue 15 maps rows 0-4 to row 5, value 15;
					// the extra row stays, meaning incline 0.
					if (SettingMode == incline_mode)
					{	
						int Maxincline = 20-ConstantValue.LevelValue;
						if(i >Attainment*Maxincline)
							trackpos = i;
						else
							trackpos = Attainment*Maxincline + i%Attainment;
						
						if(trackpos>Attainment*20)
						{
							trackpos = Attainment*20 + trackpos%Attainment; 
						}
					}
					else if(SettingMode == speed_mode)
					{
						// Speed is capped at SpeedValue the same way, and indices past 209 move up
						// to row 19, so speed never drops below 1.
						int Maxspeed = 20-ConstantValue.SpeedValue;
						if(i >Attainment*Maxspeed)
							trackpos = i;
						else
							trackpos = Attainment*Maxspeed + i%Attainment;
						
						if(trackpos>Attainment*19)
						{
							trackpos = Attainment*19 + trackpos%Attainment; 
						}
					}
					else	// time mode
					{
						// Time has no upper cap here; the extra row maps to row 19, so the minimum
						// is 1.
						trackpos = i;
						if(trackpos>Attainment*19)
						{
							trackpos = Attainment*19 + trackpos%Attainment; 
						}
					}
					
					Log.d("trackpos", String.valueOf(trackpos));
					return trackpos;
				}
				else
				{
					Log.d("track", "out1");
					return -1;
				}
			}
		}
		return -1;
	}
	
	/**
	 * Places both labels beside the selected cell from its row (trackpos / 11) and column
	 * (trackpos % 11) at fixed base offsets, times 1.5 on 1920-wide screens. E.g. trackpos 209
	 * gives row 19, column 0, and the unit label at (264, 545).
	 */
	private void ShowNumberText() {
		if(ConstantValue.screen_width == 1920)
		{
			unittext.setX((trackpos%Attainment*77+264)*1.5f);
			unittext.setY((trackpos/Attainment*25+70)*1.5f);
		}
		else
		{
			unittext.setX(trackpos%Attainment*77+264);
			unittext.setY(trackpos/Attainment*25+70);
		}
		switch (SettingMode) {
		case speed_mode:
			if(ConstantValue.screen_width == 1920)
			{
				numbertext.setX((trackpos%Attainment*77+140)*1.5f);
				numbertext.setY((trackpos/Attainment*25+60)*1.5f);
			}
			else{
				numbertext.setX(trackpos%Attainment*77+140);
				numbertext.setY(trackpos/Attainment*25+60);
			}
			unittext.setVisibility(View.VISIBLE);
			// Speed shown is 20 - row, the same value findProgram stores.
			numbertext.setText(String.valueOf(20-trackpos/Attainment));
			if(Integer.parseInt(ConstantValue.Unit) == 1)// 1: km
				unittext.setText("km/h");
			else
				unittext.setText("ml/h");
			break;
		case time_mode:
			if(ConstantValue.screen_width == 1920)
			{
				numbertext.setX((trackpos%Attainment*77+140)*1.5f);
				numbertext.setY((trackpos/Attainment*25+60)*1.5f);
			}
			else{
				numbertext.setX(trackpos%Attainment*77+140);
				numbertext.setY(trackpos/Attainment*25+60);
			}
			// 30 seconds per level: row 19 (stored value 1) shows 30, row 0 (value 20) shows 600.
			numbertext.setText(String.valueOf(600-trackpos/Attainment*30));
			unittext.setVisibility(View.VISIBLE);
			unittext.setText("sec");
			break;
		default:
			if(ConstantValue.screen_width == 1920)
			{
				numbertext.setX((trackpos%Attainment*77+160)*1.5f);
				numbertext.setY((trackpos/Attainment*25+60)*1.5f);
			}
			else{
				numbertext.setX(trackpos%Attainment*77+160);
				numbertext.setY(trackpos/Attainment*25+60);
			}
			// Incline shows 20 - row and has no unit label.
			numbertext.setText(String.valueOf(20-trackpos/Attainment));
			unittext.setVisibility(View.GONE);
			break;
		}		
	}
	/**
	 * Fills one column for the given index: cells from the index down get alpha 1 and those above
	 * get 0, which is the state findProgram reads back. Speed and time use a darker blue, marking
	 * the column being edited; -1 from Track changes nothing.
	 */
	private void UpDown(int touchRect) {
		if (touchRect != -1) {
			if (SettingMode == incline_mode)
			{ 
				if (touchRect <= Attainment * 4) {	
					int i = Attainment *4 + touchRect % Attainment;					
				}

				// In incline mode a top-row index fills the whole column, extra row included. An
				// extra-row index clears all 20 rows, so findProgram reads 0.
				if(touchRect < Attainment)
				{
					for (int i = touchRect; i < list.size(); i += Attainment) {
						list.get(i).setAlpha(1);
						list.get(i).setBackgroundColor(Color.argb(150, 125, 125, 255));
					}
				}
				else if(Attainment <= touchRect && touchRect < list.size())
				{
					for (int i = touchRect; i >= 0; i -= Attainment) {
						list.get(i).setAlpha(0);
						list.get(i).setBackgroundColor(Color.argb(150, 125, 125, 255));
					}
					for (int i = touchRect; i < list.size()-Attainment; i += Attainment) {
						list.get(i).setAlpha(1);
						list.get(i).setBackgroundColor(Color.argb(150, 125, 125, 255));
					}
				}
			} 
			else 
			{
				int start;
				start = touchRect;
				// For speed and time the extra row is never filled and an index in it changes
				// nothing; Track keeps these touches out of it.
				if(start < Attainment)
				{
					for (int i = start; i < list.size()-Attainment; i += Attainment) {
						list.get(i).setAlpha(1);
						list.get(i).setBackgroundColor(Color.argb(150, 0, 0, 200));
					}
				}
				else if(Attainment <= start && start < list.size()-Attainment)
				{
					for (int i = start; i >= 0; i -= Attainment) {
						list.get(i).setAlpha(0);
						list.get(i).setBackgroundColor(Color.argb(150, 0, 0, 200));
					}
					for (int i = start; i < list.size()-Attainment; i += Attainment) {
						list.get(i).setAlpha(1);
						list.get(i).setBackgroundColor(Color.argb(150, 0, 0, 200));
					}
				}
			}	
			// Labels follow trackpos, which Track or a toggle set just before.
			ShowNumberText();
		}
	}

	/**
	 * Same column fill as UpDown, but always in the lighter colour and without moving the labels;
	 * SetProgram uses it to draw stored values. With index Attainment * (Level - v) + column, v =
	 * 0 lands in the extra row, which in incline mode leaves the column empty.
	 */
	private void UpDown1(int touchRect) {
		if (touchRect != -1) {
			if (SettingMode == incline_mode)
			{ 
				if(touchRect < Attainment)
				{
					for (int i = touchRect; i < list.size(); i += Attainment) {
						list.get(i).setAlpha(1);
						list.get(i).setBackgroundColor(Color.argb(150, 125, 125, 255));
					}
					return;
				}
				else if(Attainment <= touchRect && touchRect < list.size())
				{
					for (int i = touchRect; i >= 0; i -= Attainment) {
						list.get(i).setAlpha(0);
						list.get(i).setBackgroundColor(Color.argb(150, 125, 125, 255));
					}
					for (int i = touchRect; i < list.size()-Attainment; i += Attainment) {
						list.get(i).setAlpha(1);
						list.get(i).setBackgroundColor(Color.argb(150, 125, 125, 255));
					}
					return;
				}
			} 
			else 
			{
				if(touchRect < Attainment)
				{
					for (int i = touchRect; i < list.size()-Attainment; i += Attainment) {
						list.get(i).setAlpha(1);
						list.get(i).setBackgroundColor(Color.argb(150, 125, 125, 255));
					}
				}
				else if(Attainment <= touchRect && touchRect < list.size()-Attainment)
				{
					for (int i = touchRect; i >= 0; i -= Attainment) {
						list.get(i).setAlpha(0);
						list.get(i).setBackgroundColor(Color.argb(150, 125, 125, 255));
					}
					for (int i = touchRect; i < list.size()-Attainment; i += Attainment) {
						list.get(i).setAlpha(1);
						list.get(i).setBackgroundColor(Color.argb(150, 125, 125, 255));
					}
					return;
				}
			}	
		}
	}
	
	/**
	 * Reads the grid back into the current mode's array. For each column it scans rows from the
	 * top and takes the first cell whose alpha is exactly 1 as value Level - row; e.g. a column
	 * first filled at row 15 gives 20 - 15 = 5. A column with no filled cell in rows 0-19 stores
	 * 0. The array is written in place, so SettingMode must still name the mode the grid shows.
	 */
	private void findProgram() {
		int[] data = program;
		switch (SettingMode) {
		case speed_mode:
			data = program;
			Log.d("program", "program mode");
			break;
		case time_mode:
			data = time;
			Log.d("time", "time mode");
			break;
		case incline_mode:
			Log.d("incline", "incline mode");
			data = incline;
			break;
		}
		for (int i = 0; i < Attainment; i++) {
			boolean get = false;
			int c = i;
			for (int j = 0; j < Level; j++) {
				if (list.get(c).getAlpha() == 1) {
					data[i] = Level - (c / Attainment);
					Log.d("c", "" + c);
					Log.d("data[i]", "" + data[i]);
					get = true;
					break;				
				}
				c += Attainment;				
			}
			if(!get)
			{
				data[i] = 0;
				Log.d("data[i]", "" + data[i]);
			}
		}		
	}
	
	/**
	 * Draws every column of the given array; the parameter hides the field of the same name.
	 */
	private void SetProgram(int[] program) {
		for (int i = 0; i < program.length; i++) {	
				UpDown1(Attainment * (Level - program[i]) + i);
		}
	}
	private void SetProgramInt(int[] program) {
		for (int i = 0; i < program.length; i++) {	
				UpDown1(Attainment * (Level - program[i]) + i);
		}
	}
	//-- 服務端斷掉廣播接收器 --//
	public class ConnectLostReceiver extends BroadcastReceiver
	{
		@Override
		public void onReceive(Context context, Intent intent) 
		{
			// The dialog cannot be cancelled by back or outside taps, and its key listener returns
			// false so it consumes no keys. Its button runs BackPage1 and closes this screen.
			Log.d("connection lost", "-- CONNECTION LOST DIALOG --");
			AlertDialog.Builder connect_lost_builder = new AlertDialog.Builder(ProgramUserSet.this);
			connect_lost_builder.setCancelable(false);
			connect_lost_builder.setOnKeyListener(new DialogInterface.OnKeyListener(){
				public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) 
				{
					return false;
				}
			});
			// Language 1 gets English text; every other value gets the second text set.
			if(ConstantValue.langauge == 1)
			{
				connect_lost_builder.setMessage("Bluetooth connection is lost");
				connect_lost_builder.setPositiveButton("Ok", new DialogInterface.OnClickListener(){
					public void onClick(DialogInterface dialog, int which) {
						BackPage1(); 	//回到首頁
						finish();
					}
				});
			}
			else
			{
				connect_lost_builder.setMessage("\ufffd\u016a\u07a4w\ufffd_\ufffdu");
				connect_lost_builder.setPositiveButton("\ufffdT\ufffdw", new DialogInterface.OnClickListener(){
					public void onClick(DialogInterface dialog, int which) {
						BackPage1(); 	//回到首頁
						finish();
					}
				});
			}
			AlertDialog lost_dialog = connect_lost_builder.create();
			lost_dialog.show();
		}
	}
}
