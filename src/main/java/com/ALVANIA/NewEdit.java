/*
 * Edits one stored member's profile. It loads the row whose id arrives as the "memberID" extra and
 * shows its name, a picture from bitmapID, and age, height and weight on three scrolling
 * galleries, then writes the edits back. onCreate calls initData and initCustomgallery before
 * applying the cursor values, because those two look up the views and fill the gallery lists that
 * the stored values index into. The gallery listeners keep AGE, HEIGHT and WEIGHT in the unit
 * shown on screen, and nextInsert converts imperial values to metric before calling updateMember.
 * A "connection_lost" broadcast shows a dialog that returns to Main.
 */
package com.ALVANIA;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Debug;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AbsoluteLayout;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.ALVANIA.customgallery.CustomGallery;
import com.ALVANIA.customgallery.University;
import com.ALVANIA.customgallery.UniversityAdapter;
import com.ALVANIA.imagemanager.ImageManager;
import com.ALVANIA.sqlite.UserDbAdapter;

import java.util.ArrayList;

public class NewEdit extends ImageActivity{
	AbsoluteLayout AL;	
	MyApp app;
	
	private static final String TAG = "NewEdit";
	
	public static final String STATUS = "status";
	public static final int MemberUser = 1,
							GuestUser = 2;
	
	/**
	 * Extras from the starting intent, passed on unchanged to whichever screen comes next.
	 */
	private Bundle DeliverData;
	private ConnectLostReceiver lost_receiver;
	
	UserDbAdapter mUserDbAdapter;
	private EditText MEMBERNAME;
	private ImageView GENDER;
	
	private CustomGallery age_customgallery, height_customgallery, weight_customgallery;
    private UniversityAdapter age_pAdapter, height_pAdapter, weight_pAdapter;
    private ArrayList<University> ageList = new ArrayList<University>();
    private ArrayList<University> heightList = new ArrayList<University>();
    private ArrayList<University> weightList = new ArrayList<University>(); 
    
    /**
     * The last gallery values, in the unit shown on screen. HEIGHT and WEIGHT start at the metric
     * defaults, and AGE stays 0 until the age gallery's listener sets it.
     */
    private int AGE, HEIGHT = 170, WEIGHT = 80;
	/**
	 * Colour style 1, 2 or 3. It chooses the background and is saved with the member.
	 */
	private int STYLE = 1;
	
	private int rowID;
	public ImageManager im;
	/**
	 * Picture resources indexed by picFlag. left and right only cycle through indices 1 to 10, so
	 * index 0 appears only if the stored value is 0.
	 */
	private int[] bitmapID = {R.drawable.useradd, R.drawable.manuser01a, R.drawable.manuser02a, R.drawable.manuser03a, R.drawable.manuser04a,
							  R.drawable.manuser05a, R.drawable.wonmanuser01a, R.drawable.wonmanuser02a, R.drawable.wonmanuser03a, R.drawable.wonmanuser04a, R.drawable.wonmanuser05a};
	
	private int picFlag = 1;	//初始為 1
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
		// A screen exactly 1920 wide gets its own layout, and every other width gets the default
		// one.
		if(ConstantValue.screen_width == 1920)
        	setContentView(R.layout.neweditmember_1920);
		else
    	setContentView(R.layout.neweditmember);
        app = (MyApp) this.getApplication();
        this.AL = (AbsoluteLayout) findViewById(R.id.newedit);
        //判斷語言
        String year=null,height=null,weight=null;
        ImageView newedit_text = (ImageView) findViewById(R.id.newedit_text);
        switch (ConstantValue.langauge) {
		case 1:	
			 app.setTextImage(newedit_text, R.drawable.newedit_text);
		     ((ImageView) this.findViewById(R.id.neweditcancel)).setImageResource(R.drawable.button_cancel);
		     ((ImageView) this.findViewById(R.id.neweditnext)).setImageResource(R.drawable.button_next);
		     //單位判斷選擇
		     if(Integer.parseInt(ConstantValue.Unit) == 1)	
		     {
		    	 year = "Years old";
		    	 height = "cm";
		    	 weight = "kg";
		     }
		     else
		     {
		    	 year = "years old";
		    	 height = "inch";
		    	 weight = "lb";
		     }
		    ((TextView) this.findViewById(R.id.year)).setText(year);
	     	((TextView) this.findViewById(R.id.height)).setText(height);
	     	((TextView) this.findViewById(R.id.weight)).setText(weight);
			break;
		case 2:	
			app.setTextImage(newedit_text, R.drawable.newedit_text_ch);
			((ImageView) this.findViewById(R.id.neweditcancel)).setImageResource(R.drawable.button_cancel_ch);
		    ((ImageView) this.findViewById(R.id.neweditnext)).setImageResource(R.drawable.button_next_ch);;
		    year = "\ufffd~\ufffd\ufffd";
		    if(Integer.parseInt(ConstantValue.Unit) == 1)	
		     {
		    	 height = "\ufffd\ufffd\ufffd\ufffd";
		    	 weight = "\ufffd\ufffd\ufffd\ufffd";
		     }
		     else
		     {
		    	 height = "\ufffd^\ufffdT";
		    	 weight = "\ufffd^\ufffdS";
		     }
		    ((TextView) this.findViewById(R.id.year)).setText(year);
	     	((TextView) this.findViewById(R.id.height)).setText(height);
	     	((TextView) this.findViewById(R.id.weight)).setText(weight);
			break;
		}
        
		// The starting intent must carry extras that include "memberID", since getExtras returns
		// null when there are none.
		Intent intent = getIntent();
        DeliverData = intent.getExtras();
        rowID = DeliverData.getInt("memberID");
        mUserDbAdapter = new UserDbAdapter(this);
        mUserDbAdapter.open();
        Cursor cursor = mUserDbAdapter.queryMember(rowID);
        
        // Moves the cursor onto its first row before any column is read, so the row for rowID is
        // expected to exist.
        if(!cursor.isFirst()) cursor.moveToFirst();
        initData();
        initCustomgallery();
        
        Log.d("NewEdit", rowID+",rowID");
        Log.d("NewEdit", cursor.getCount()+",cursor");
        if(!cursor.isFirst()) cursor.moveToFirst();
        // Column 1 holds the name, 3 the picture index, 4 the age, 5 the height in cm, 6 the
        // weight in kg and 7 the style.
        String name = cursor.getString(1);
        Log.d("NewEdit", name);
        Log.d("NewEdit", cursor.getString(1));
        this.picFlag = cursor.getInt(3);
        // "@name" marks a member not yet named. The field is left empty and picture 1 is shown
        // instead of the stored one.
        if(name.equals("@name")){
    		name = "";
    		picFlag = 1;
    	}
        MEMBERNAME.setText(name);
        Log.d("NewEdit", this.picFlag + "");
    	GENDER.setImageResource(bitmapID[this.picFlag]);
    	
    	// Ages run from 99 down to 1, so the position is 99 minus the age. A stored age of 25
    	// selects position 74.
    	age_customgallery.setSelection(99-cursor.getInt(4));
		if(Integer.parseInt(ConstantValue.Unit) == 1)
		{
			float test_height = cursor.getInt(5);
			float test_weight = cursor.getInt(6);
			Log.d("height1", test_height + "");
			Log.d("weight1", test_weight + "");
			// Positions count down from the top of each list: 170 cm selects 200-170 = 30, and 80
			// kg selects 150-80 = 70.
			height_customgallery.setSelection(200-cursor.getInt(5));
			weight_customgallery.setSelection(150-cursor.getInt(6));
		}
		else
		{
			float test_height = cursor.getInt(5);
			float test_weight = cursor.getInt(6);
			Log.d("height1", test_height + "");
			Log.d("weight1", test_weight + "");
			// Stored metric values are converted for display. 170 cm / 2.54 = 66.9, rounded to 67
			// in, selects 80-67 = 13. 80 kg * 2.205 = 176.4, rounded to 176 lb, selects 350-176 =
			// 174.
			test_height = Math.round(test_height / 2.54f);
			test_weight = Math.round(test_weight * 2.205f);
			height_customgallery.setSelection(80-(int)test_height);
			weight_customgallery.setSelection(350-(int)test_weight);
			Log.d("height", test_height + "");
			Log.d("weight", test_weight + "");
		}
		
		// Flips the shared flag between 0 and 1 each time the screen is created. 0 picks
		// setBackground and 1 picks setBackground_b, here and in changestyle.
		ConstantValue.background_change = 1 - ConstantValue.background_change;
		// Any style other than 1, 2 or 3 is kept in STYLE but sets no background.
		this.STYLE = cursor.getInt(7);
		switch (cursor.getInt(7)) {
		case 1:
			if (ConstantValue.background_change == 0)
				app.setBackground(this.AL, R.drawable.newedit_bg);
			else
				app.setBackground_b(this.AL, R.drawable.newedit_bg);
			break;
		case 2:
			if (ConstantValue.background_change == 0)
				app.setBackground(this.AL, R.drawable.newedit_bg_green);
			else 
				app.setBackground_b(this.AL, R.drawable.newedit_bg_green);
			break;
		case 3:
			if (ConstantValue.background_change == 0)
				app.setBackground(this.AL, R.drawable.newedit_bg_red);
			else 
				app.setBackground_b(this.AL, R.drawable.newedit_bg_red);
			break;
		}
        
        // The adapter and cursor are closed once the values are on screen, and nextInsert reopens
        // the adapter to save.
        this.mUserDbAdapter.close();
        cursor.close();
        Log.d("memory", "========useMemory: "+Debug.getNativeHeapAllocatedSize());
        
        //connect lost detection intent
        lost_receiver = new ConnectLostReceiver();
		// The receiver stays registered for the life of the activity and is unregistered in
		// onDestroy.
		IntentFilter lost_filter = new IntentFilter();
		lost_filter.addAction("connection_lost");
		registerReceiver(lost_receiver,lost_filter);
    }
    
    @Override
	protected void onStart() {
		super.onStart();
		// Marks the app as in front, and onPause sets it back to false.
		ConstantValue.inAPP = true;
	}
    
    /**
     * Looks up the name field and the picture view and shows the picture for the starting picFlag,
     * which onCreate then replaces with the stored one.
     */
    private void initData()
    {
    	this.MEMBERNAME = (EditText) findViewById(R.id.Name);

    	this.GENDER = (ImageView) findViewById(R.id.EditGender);
    	
    	this.im = new ImageManager(this);
        //设置用户头像
    	this.GENDER.setImageResource(bitmapID[this.picFlag]);
    }
    
    /**
     * Fills each gallery with a list that runs from high to low, sets its default, and attaches a
     * listener that turns a position back into a value as top minus position. The modulo maps any
     * position past the end back into the list; for example, position 74 of the 99 ages gives
     * 99-74 = 25.
     */
    private void initCustomgallery()
    {
    	age_customgallery = (CustomGallery) findViewById(R.id.ageGallery);
		height_customgallery = (CustomGallery) findViewById(R.id.heightGallery);
        weight_customgallery = (CustomGallery) findViewById(R.id.weightGallery);
        
        //年齡
        age_pAdapter = new UniversityAdapter(this, ageList);
        for(int i = 99; i>=1; --i){
        	University university = new University();
        	university.setName(i+"");
        	ageList.add(university);
        }
        age_customgallery.setAdapter(age_pAdapter);
        age_customgallery.setSelection(74);	//預設年齡為 25 歲
        
        age_customgallery
        .setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> arg0, View arg1, int pos, long arg3) {
				age_pAdapter.notifyDataSetChanged(pos);
				AGE = 99-pos%ageList.size();
			}

        	@Override
        	public void onNothingSelected(AdapterView<?> arg0) {
        	}
        });
        
        //身高
        height_pAdapter = new UniversityAdapter(this, heightList);
        
        // Metric heights span 200 to 100 cm (101 entries) and imperial heights 80 to 40 in (41
        // entries). Default positions 30 and 20 give 170 cm and 60 in.
        int height_rNumLow,height_rNumHigh;
        if(Integer.parseInt(ConstantValue.Unit) == 1)
        {
        	height_rNumLow = 100;
        	height_rNumHigh = 200;
        }
        else
        {
        	height_rNumLow = 40;
        	height_rNumHigh = 80;
        }
        
        for(int i = height_rNumHigh; i >= height_rNumLow; --i){
        	University university = new University();
        	university.setName(i+"");
        	heightList.add(university);
        }
        height_customgallery.setAdapter(height_pAdapter);
        if(Integer.parseInt(ConstantValue.Unit) == 1)
        {
        	height_customgallery.setSelection(30);	//預設身高為 170
        }
        else
        {
        	height_customgallery.setSelection(20);
        }        
        height_customgallery
        .setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> arg0, View arg1, int pos, long arg3) {
				height_pAdapter.notifyDataSetChanged(pos);
				// Unit is read again on every selection, so the top used here must match the one
				// the list was built with.
				if(Integer.parseInt(ConstantValue.Unit) == 1)
					HEIGHT = 200 - pos%heightList.size();
				else
					HEIGHT = 80 - pos%heightList.size();
			}

        	@Override
        	public void onNothingSelected(AdapterView<?> arg0) {
        	}
        });
        
        //體重
        weight_pAdapter = new UniversityAdapter(this, weightList);
        
        // Metric weights span 150 to 20 kg (131 entries) and imperial weights 350 to 40 lb (311
        // entries). Default positions 70 and 174 give 80 kg and 176 lb.
        int weight_rNumLow,weight_rNumHigh;
        if(Integer.parseInt(ConstantValue.Unit) == 1)
        {
        	weight_rNumLow = 20;
        	weight_rNumHigh = 150;
        }
        else
        {
        	weight_rNumLow = 40;
        	weight_rNumHigh = 350;
        }
        for(int i = weight_rNumHigh; i>= weight_rNumLow; --i)
        {        	
        	University university = new University();
        	university.setName(i+"");
        	weightList.add(university);
        }
        weight_customgallery.setAdapter(weight_pAdapter);
        if(Integer.parseInt(ConstantValue.Unit) == 1)
        {
        	weight_customgallery.setSelection(70);	//預設體重為 80
        }        
        else
        {
        	weight_customgallery.setSelection(174);
        }
        weight_customgallery
        .setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> arg0, View arg1, int pos, long arg3) {
				weight_pAdapter.notifyDataSetChanged(pos);
				if(Integer.parseInt(ConstantValue.Unit) == 1)
					WEIGHT = 150 - pos%weightList.size();
				else
					WEIGHT = 350 - pos%weightList.size();
			}

        	@Override
        	public void onNothingSelected(AdapterView<?> arg0) {
        	}
        });
    }
    
    /**
     * Saves the edits only when the name is not empty; with an empty name nothing happens and the
     * screen stays open. Picture indices 1 to 5 save gender 'M' and all others 'F'. After the
     * update it sets the shared style, passes the same extras to MemberGuestMain and finishes.
     */
    public void nextInsert(View view){
    	Log.d(TAG, "insert new user data");
    	String memberName = MEMBERNAME.getText().toString();
    	Log.d(TAG, memberName);
    	if(!memberName.equals("")){
    		char gender;
			if(1 <= this.picFlag && this.picFlag<=5)		//男
				gender = 'M';
			else	//女
				gender = 'F';
			this.mUserDbAdapter.open();
			
			// Imperial values are converted back to metric before saving. For example, 67 in *
			// 2.54 = 170.18, rounded to 170 cm, and 176 lb / 2.2 = 80 kg. These factors differ
			// slightly from the display ones, so a value can shift by one unit on a round trip.
			// The ends of the imperial lists are kept to the metric lists' 100..200 cm and
			// 20..150 kg, so the member still shows in metric.
			// HEIGHT and WEIGHT are overwritten, so a second call would convert them again.
			if(Integer.parseInt(ConstantValue.Unit) != 1)	//當為英制單位時，將資料庫存 英制 值改為 公制
			 {
				float tempHeight = Math.round(HEIGHT * 2.54f);
				HEIGHT = Math.min((int) tempHeight, 200);
				Log.d("Height:","-- " +HEIGHT+ " --");
				float tempWeight = Math.round(WEIGHT / 2.2f);
				WEIGHT = Math.max(20, Math.min((int) tempWeight, 150));
				Log.d("Weight:","-- " +WEIGHT+ " --");
			 }
			Log.d("DB Height:","-- " +HEIGHT+ " --");
			Log.d("DB Weight:","-- " +WEIGHT+ " --");
			
			// The result only chooses the log message, and the screen moves on either way.
			if (this.mUserDbAdapter.updateMember(this.rowID, memberName, gender, this.picFlag, this.AGE, this.HEIGHT, this.WEIGHT, this.STYLE))
				Log.d(TAG, "Update success");
			else
				Log.d(TAG, "Update fail");
			//Close Database
			this.mUserDbAdapter.close();
			ConstantValue.style = this.STYLE;
			//跳轉回 MemberGuestMain
			Intent intent = new Intent(this, MemberGuestMain.class);
			intent.putExtras(DeliverData);
			// recycleMember nulls mUserDbAdapter, so the null check in onDestroy skips a second
			// close.
			recycleMember();
			startActivity(intent);
			finish();	
    	}
    }
    
    /**
     * Leaves without saving and returns to MemberActivity with the same extras.
     */
    public void cancel(View view){
		Intent intent = new Intent(this, MemberActivity.class);
		intent.putExtras(DeliverData);
		recycleMember();
		startActivity(intent);
		finish();		
    }
    
    /**
     * Steps forward through pictures 1 to 10 and wraps from 10 back to 1, skipping index 0.
     */
    public void left(View view){
    	//##### change the member user img #####
    	++this.picFlag;
		if(this.picFlag == bitmapID.length) this.picFlag = 1;
		GENDER.setImageResource(bitmapID[this.picFlag]);
    }
    
    /**
     * Steps backward and wraps from 1 to 10 (bitmapID.length-1), so index 0 is skipped.
     */
    public void right(View view){
    	//##### change the member user img #####
    	--this.picFlag;
		if(this.picFlag == 0) this.picFlag = bitmapID.length-1;
		GENDER.setImageResource(bitmapID[this.picFlag]);
    }
    
    /**
     * Sets both this member's STYLE and the shared ConstantValue.style from the tapped button and
     * redraws the background. The member row only changes when nextInsert saves.
     */
    public void changestyle(View view){
    	switch (view.getId()) {
			case R.id.style_one:
				this.STYLE = 1;
				ConstantValue.style = 1;
				if (ConstantValue.background_change == 0)
					app.setBackground(this.AL, R.drawable.newedit_bg);
				else
					app.setBackground_b(this.AL, R.drawable.newedit_bg);
				break;
			case R.id.style_two:
				this.STYLE = 2;
				ConstantValue.style = 2;
				if (ConstantValue.background_change == 0)
					app.setBackground(this.AL, R.drawable.newedit_bg_green);
				else 
					app.setBackground_b(this.AL, R.drawable.newedit_bg_green);
				break;
			case R.id.style_three:
				this.STYLE = 3;
				ConstantValue.style = 3;
				if (ConstantValue.background_change == 0)
					app.setBackground(this.AL, R.drawable.newedit_bg_red);
				else 
					app.setBackground_b(this.AL, R.drawable.newedit_bg_red);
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
		Log.d(TAG, "onDestroy");
		if(this.mUserDbAdapter != null)
			this.mUserDbAdapter.close();
		// Releases the ImageManager's bitmaps before dropping the reference.
		if(this.im != null)
		{
			this.im.recycleBitmaps();
			this.im = null;
		}
		this.recycleMember();
		app = null;
		this.AL = null;
		// Matches the registerReceiver call in onCreate.
		unregisterReceiver(lost_receiver);
	}
	
	/**
	 * Shows a dialog when the "connection_lost" broadcast arrives. Its only button calls BackPage
	 * and then finishes this screen. The English text is used for language 1, and the other text
	 * for every other value.
	 */
	public class ConnectLostReceiver extends BroadcastReceiver
	{
		@Override
		public void onReceive(Context arg0, Intent arg1) {
			Log.d("connection lost","-- CONNECTION LOST DIALOG --");
			
			AlertDialog.Builder connect_lost_builder = new AlertDialog.Builder(NewEdit.this);
			// The dialog cannot be cancelled, so the back key or an outside tap cannot dismiss it.
			// The key listener returns false and leaves key events to default handling.
			connect_lost_builder.setCancelable(false);
			connect_lost_builder.setOnKeyListener( new DialogInterface.OnKeyListener() {
				
				@Override
				public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
					return false;
				}
			});
			if(ConstantValue.langauge == 1)
			{
			connect_lost_builder.setMessage("Bluetooth connection is lost");
			connect_lost_builder.setPositiveButton("Ok",new DialogInterface.OnClickListener() {
				
				@Override
				public void onClick(DialogInterface dialog, int which) {
					BackPage();
					finish();
				}
			});
			}
			else
			{
				connect_lost_builder.setMessage("\ufffd\u016a\u07a4w\ufffd_\ufffdu");
				connect_lost_builder.setPositiveButton("\ufffdT\ufffdw",new DialogInterface.OnClickListener() {
					
					@Override
					public void onClick(DialogInterface dialog, int which) {
						BackPage();
						finish();
					}
				});
			}
			AlertDialog lost_dialog = connect_lost_builder.create();
			lost_dialog.show();
		}
	}
	
	/**
	 * Returns to Main with the same extras and a fade transition, then stops ConnectingService.
	 */
	private void BackPage()
	{
		Intent intent = new Intent(this, Main.class);
		intent.putExtras(DeliverData);
		startActivity(intent);
		this.overridePendingTransition(android.R.anim.fade_in,
				android.R.anim.fade_out);
		Intent i = new Intent();
		i.setClass(NewEdit.this, ConnectingService.class);
		this.stopService(i);
	}
	
	/**
	 * Drops the references to the views, lists and adapters. It runs when leaving the screen and
	 * again in onDestroy, so nothing may use these fields afterward.
	 */
	private void recycleMember() {
		mUserDbAdapter = null;
		MEMBERNAME = null;
		GENDER = null;
		ageList = null;
		heightList = null;
		weightList = null;
		age_pAdapter = null;
		height_pAdapter = null;
		weight_pAdapter = null;
		age_customgallery = null;
		height_customgallery = null;
		weight_customgallery = null;
		this.AL = null;
	}
}
