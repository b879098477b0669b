/*
 * Shows the end-of-workout summary screen. It reads six totals and averages from ConstantValue and
 * draws pulse, speed and watt line charts as Path views over an AbsoluteLayout, each chart hidden
 * or shown by its own toggle button. onCreate must run initWorkout before drawLine, because
 * initWorkout scales the chart origin, spacing and vertical factors for a 1920-wide screen and
 * drawLine reads them. The home, rank and recovery handlers and the connection-lost dialog each
 * destroy the shared B7Reciver before leaving. They then either return to Main and stop
 * ConnectingService when the Bluetooth link is flagged lost, or open the next screen with the same
 * extras.
 */
package com.ALVANIA;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.graphics.Path;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager.LayoutParams;
import android.widget.AbsoluteLayout;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.ALVANIA.turn.B7Reciver;
import com.ALVANIA.view.mView;

import java.util.ArrayList;
import java.util.List;

public class Workout extends ConnectActivity {
	MyApp app;
	AbsoluteLayout al;
	Thread mthread;
	/**
	 * Extras of the launching intent. They are handed to B7Reciver and copied onto each intent
	 * that moves on to MemberGuestMain, MemberRank or Recovery.
	 */
	private Bundle DeliverData;
	public static final String STATUS = "status";
	/**
	 * Matched against ConstantValue.Identity in initWorkout: for a member the rank button is made
	 * visible, and for a guest it is made invisible.
	 */
	public static final int MemberUser = 1;
	public static final int GuestUser = 2;
    private ImageView rank,black;
    private ToggleButton pulseToggle, speedToggle, wattToggle;
    /**
     * The six summary TextViews in layout order workout1 to workout6: time, distance, calories,
     * average pulse, average speed and average watts.
     */
    private List<TextView> workout = new ArrayList<TextView>();
    /**
     * Chart views in the order drawLine adds them: index 0 pulse, 1 speed, 2 watt. The toggle
     * listeners rely on these indexes.
     */
    private List<mView> line = new ArrayList<mView>();
    /**
     * Chart origin in pixels; every path starts here. Y grows downward, so larger values are drawn
     * higher by subtracting from drawStart_y. x is the horizontal gap between plotted points.
     */
    private float drawStart_x = 377, drawStart_y = 435;
    private int x = 27;
    /**
     * Pixels per unit of value on each chart. At the base size, a pulse sample of 10 rises 10*15 =
     * 150 px above the baseline.
     */
    private float pulse_adjuest = 15, speed_adjuest = 15;
    private float watt_adjuest = 15;
    private ConnectLostReceiver lost_receiver;
    boolean terminate = false;
    /**
     * Set once an exit has started, so later taps on home, rank or recovery do nothing.
     */
    private boolean exitsw = false;
    private B7Reciver b7;

   
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);  
        getWindow().setFlags(LayoutParams.FLAG_FULLSCREEN , LayoutParams.FLAG_FULLSCREEN);
        // Only a width of exactly 1920 picks the large layout; any other width uses the base one.
        if(ConstantValue.screen_width == 1920)
        	setContentView(R.layout.workout_1920);
        else 	
        	setContentView(R.layout.workout);
        
        app = (MyApp)getApplication();
        al = (AbsoluteLayout) findViewById(R.id.workoutlinear);
        Log.d("Workout---","onCreate");
        
        // Flips between 0 and 1 each time the screen is created, so consecutive visits alternate
        // between setBackground and setBackground_b for the same style image. Style values other
        // than 1, 2 or 3 keep the layout's own background.
        ConstantValue.background_change=1-ConstantValue.background_change;
        switch(ConstantValue.style){
			case 1: 
				if(ConstantValue.background_change==0){
					app.setBackground(al,R.drawable.bg);
				}else {
					app.setBackground_b(al,R.drawable.bg);
				}
				break;
			case 2: 
				if(ConstantValue.background_change==0){
					app.setBackground(al,R.drawable.bg_green);
				}else {
					app.setBackground_b(al,R.drawable.bg_green);
				}
				break;
			case 3: 
				if(ConstantValue.background_change==0){
					app.setBackground(al,R.drawable.bg_red);
				}else {
					app.setBackground_b(al,R.drawable.bg_red);
				}
				break;
		}
        
        Intent intent = getIntent();   
        DeliverData = intent.getExtras();
        
        // initWorkout must come first, because it applies the 1.5x scaling that drawLine's
        // coordinates depend on.
        initWorkout();
        drawLine();
        // Added after the chart views, so it sits above them in the layout's drawing order; it
        // starts as GONE.
        black = new ImageView(this);
        black.setVisibility(View.GONE);
        black.setBackgroundResource(R.drawable.black);
        al.addView(black);
        
        // Paired with unregisterReceiver in onDestroy. While it is registered, a "connection_lost"
        // broadcast pops up the non-cancelable dialog.
        lost_receiver = new ConnectLostReceiver();
        IntentFilter lost_filter = new IntentFilter();
        lost_filter.addAction("connection_lost");        
        registerReceiver(lost_receiver, lost_filter);   
        
        // B7Reciver is stored in a shared static, and every exit path calls DestoryB7 on it before
        // leaving this screen. onDestroy tears down this screen's own one (when the system ends
        // the screen), as by then the static may hold the next screen's.
        ConstantValue.b7 = new B7Reciver(Workout.this, al, DeliverData);
        ConstantValue.b7.initialB7();
        b7 = ConstantValue.b7;
    }       
    
    @Override
    protected void onStart() {
        super.onStart();
        // Set here and cleared in onDestroy, so it spans from this screen's start to its
        // destruction.
        ConstantValue.WorkoutonStart= true;
        // inAPP stays true from onStart or onResume until onPause sets it false.
        ConstantValue.inAPP = true;
    }
    
    @Override
	protected void onDestroy() {
    	super.onDestroy();
    	Log.d("Workout---","onDestroy");
    	
    	// terminate only ever moves to true here; nothing shown resets it.
    	if (terminate == false)
    		terminate = true;
    		
    	app = null;
    	al = null;
    	
    	unregisterReceiver(lost_receiver);
    	b7.DestoryB7();
    	
    	// al was nulled just above, so the root is looked up again by id. Walking the whole tree
    	// lets each background drawable drop its callback before the views are released.
    	unbindDrawables(findViewById(R.id.workoutlinear));
    	
    	workout.clear();
    	workout = null;
    	line.clear();
    	line = null;
    	
        ConstantValue.WorkoutonStart=false; 
        DeliverData = null;
        rank = null;
        black = null;
        pulseToggle = null;
        speedToggle = null;
        wattToggle = null;
	}
	
	
	/**
	 * Recursively detaches each view's background callback depth first, then empties every
	 * ViewGroup. Children are visited before removeAllViews, so the index loop sees a stable child
	 * count.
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
    protected void onResume(){
    	super.onResume();
    	ConstantValue.inAPP = true;
    }
    
    @Override
    protected void onPause(){
    	super.onPause();
    	
    	ConstantValue.inAPP = false;
    }
    
    /**
     * Used when the Bluetooth link is flagged lost: destroys the current shared B7Reciver, returns
     * to Main and stops ConnectingService. Every caller finishes this screen itself right after.
     */
    private void BackPage1()
	{
    	ConstantValue.b7.DestoryB7();
		Intent intent = new Intent(Workout.this,Main.class);
		startActivity(intent);
		
		Intent i = new Intent();
		i.setClass(Workout.this, ConnectingService.class);
		stopService(i);
	}
    
    
    
    private void initWorkout(){
    	// Scales the base geometry by 1.5 for the large layout. The origin (377, 435) becomes
    	// (565.5, 652.5). The point gap 27 becomes 40, because the int cast drops the fraction of
    	// 40.5. Each vertical factor of 15 becomes 22.5.
    	if(ConstantValue.screen_width == 1920){
	    	drawStart_x *= 1.5f;
	    	drawStart_y *= 1.5f;
	    	x = (int) (x*1.5f);
	    	pulse_adjuest *= 1.5f;
	    	speed_adjuest *= 1.5f;
	    	watt_adjuest *= 1.5f;
    	}
    	
    	workout.add((TextView)findViewById(R.id.workout1));
    	workout.add((TextView)findViewById(R.id.workout2));
    	workout.add((TextView)findViewById(R.id.workout3));
    	workout.add((TextView)findViewById(R.id.workout4));
    	workout.add((TextView)findViewById(R.id.workout5));
    	workout.add((TextView)findViewById(R.id.workout6));
    	
    	rank = (ImageView)findViewById(R.id.workoutrank);
    	
    	workout.get(0).setText(ConstantValue.TotalTime);
    	workout.get(1).setText(String.valueOf(ConstantValue.TotalDistance));
    	// Calories are cut to a whole number by the int cast, so 123.9 shows as 123. Average pulse
    	// and average watts are cut the same way, while distance and speed keep their decimals.
    	int n = (int) (ConstantValue.TotalCal);
    	workout.get(2).setText(String.valueOf(n));
    	workout.get(3).setText(String.valueOf((int)ConstantValue.AvgPulse));
    	workout.get(4).setText(String.valueOf(ConstantValue.AvgSpeed));
        n = (int) (ConstantValue.AvgWatt);
        workout.get(5).setText(String.valueOf(n));
        
        // Identity values other than member or guest leave the rank button as the layout defines
        // it.
        switch(ConstantValue.Identity)
        { 	
        	case MemberUser: 
        		rank.setVisibility(View.VISIBLE);
        		break;
        	case GuestUser:
        		rank.setVisibility(View.INVISIBLE);
        		break;
        }
        
        pulseToggle = (ToggleButton)findViewById(R.id.workoutpulse);
        speedToggle = (ToggleButton)findViewById(R.id.workoutspeed);
        wattToggle = (ToggleButton)findViewById(R.id.workoutwatt);
        ImageView iv;
        // Only languages 1 and 2 set images and unit labels; any other value keeps the layout's
        // defaults. Language 2 looks up workout_text but, unlike language 1, does not pass it to
        // setTextImage.
        switch (ConstantValue.langauge)
        {
	        case 1:
	        	pulseToggle.setBackgroundResource(R.drawable.pulse_chart);
	        	speedToggle.setBackgroundResource(R.drawable.speed_chart);
	        	wattToggle.setBackgroundResource(R.drawable.watt_chart);
	        	
	        	iv = (ImageView)findViewById(R.id.workout_text);
	        	app.setTextImage(iv, R.drawable.workout_text);
	        	
	        	((ImageView)findViewById(R.id.workouthome)).setImageResource(R.drawable.button_home);
	        	((ImageView)findViewById(R.id.workoutrank)).setImageResource(R.drawable.button_rank);
	        	((ImageView)findViewById(R.id.workoutrecovery)).setImageResource(R.drawable.button_recovery);
	        	
	        	// Unit is a string parsed on each call, so a non-numeric value makes parseInt
	        	// throw NumberFormatException. 1 selects the km labels; any other number selects
	        	// the other set.
	        	if(Integer.parseInt(ConstantValue.Unit)==1){
	        		((TextView)findViewById(R.id.distunit)).setText("km");
		        	((TextView)findViewById(R.id.calunit)).setText("cal");
		        	((TextView)findViewById(R.id.pulseunit)).setText("Bpm");
		        	((TextView)findViewById(R.id.speedunit)).setText("km/h");
	        	}else{
	        		((TextView)findViewById(R.id.distunit)).setText("ml");
		        	((TextView)findViewById(R.id.calunit)).setText("cal");
		        	((TextView)findViewById(R.id.pulseunit)).setText("Bpm");
		        	((TextView)findViewById(R.id.speedunit)).setText("ml/h");
	        	}
	        	
	        	break;
	        case 2:
	        	pulseToggle.setBackgroundResource(R.drawable.pulse_chart_ch);
	        	speedToggle.setBackgroundResource(R.drawable.speed_chart_ch);
	        	wattToggle.setBackgroundResource(R.drawable.watt_chart_ch);
	        	
	        	iv = (ImageView)findViewById(R.id.workout_text);
	        	
	        	((ImageView)findViewById(R.id.workouthome)).setImageResource(R.drawable.button_home_ch);
	        	((ImageView)findViewById(R.id.workoutrank)).setImageResource(R.drawable.button_rank_ch);
	        	((ImageView)findViewById(R.id.workoutrecovery)).setImageResource(R.drawable.button_recovery_ch);
	        	
	        	if(Integer.parseInt(ConstantValue.Unit)==1){
	        		((TextView)findViewById(R.id.distunit)).setText("\ufffd\ufffd\ufffd\ufffd");
		        	((TextView)findViewById(R.id.calunit)).setText("\ufffdd");
		        	((TextView)findViewById(R.id.pulseunit)).setText("\ufffd\u07f8\ufffd\ufffd\ufffd");
		        	((TextView)findViewById(R.id.speedunit)).setText("\ufffd\ufffd\ufffd\ufffd/\ufffdp\ufffd\ufffd");
	        	}else{
	        		((TextView)findViewById(R.id.distunit)).setText("\ufffd^\ufffd\ufffd");
		        	((TextView)findViewById(R.id.calunit)).setText("\ufffdd");
		        	((TextView)findViewById(R.id.pulseunit)).setText("\ufffd\u07f8\ufffd\ufffd\ufffd");
		        	((TextView)findViewById(R.id.speedunit)).setText("\ufffd^\ufffd\ufffd/\ufffdp\ufffd\ufffd");
	        	}
	        	
	        	break;
        }
        // Checking the button hides its chart and swaps to the "_0" image; unchecking shows the
        // chart again with the normal image. These listeners only fire on user taps, after
        // drawLine has filled the line list.
        pulseToggle.setOnCheckedChangeListener(new OnCheckedChangeListener(){
        	@Override
			public void onCheckedChanged(CompoundButton buttonView,boolean isChecked) {
				if (isChecked) {
					line.get(0).setVisibility(View.INVISIBLE);
					switch (ConstantValue.langauge)
					{
						case 1:
							pulseToggle.setBackgroundResource(R.drawable.pulse_chart_0);
							break;
						case 2:
							pulseToggle.setBackgroundResource(R.drawable.pulse_chart_0_ch);
							break;
					}						
				} else {
					line.get(0).setVisibility(View.VISIBLE);
					switch (ConstantValue.langauge)
					{
						case 1:
							pulseToggle.setBackgroundResource(R.drawable.pulse_chart);
							break;
						case 2:
							pulseToggle.setBackgroundResource(R.drawable.pulse_chart_ch);
							break;
					}
				}
			}
        });
    	
        // Same pattern for the speed chart at index 1.
        speedToggle.setOnCheckedChangeListener(new OnCheckedChangeListener(){
        	@Override
			public void onCheckedChanged(CompoundButton buttonView,boolean isChecked) {
				if (isChecked) {
					line.get(1).setVisibility(View.INVISIBLE);
					switch (ConstantValue.langauge)
					{
						case 1:
							speedToggle.setBackgroundResource(R.drawable.speed_chart_0);
							break;
						case 2:
							speedToggle.setBackgroundResource(R.drawable.speed_chart_0_ch);
							break;
					}
				} else {
					line.get(1).setVisibility(View.VISIBLE);
					switch (ConstantValue.langauge)
					{
						case 1:
							speedToggle.setBackgroundResource(R.drawable.speed_chart);
							break;
						case 2:
							speedToggle.setBackgroundResource(R.drawable.speed_chart_ch);
							break;
					}
				}
			}
        });
        
        // Same pattern for the watt chart at index 2.
        wattToggle.setOnCheckedChangeListener(new OnCheckedChangeListener(){
        	@Override
			public void onCheckedChanged(CompoundButton buttonView,boolean isChecked) {
				if (isChecked) {
					line.get(2).setVisibility(View.INVISIBLE);
					switch (ConstantValue.langauge)
					{
						case 1:
							wattToggle.setBackgroundResource(R.drawable.watt_chart_0);
							break;
						case 2:
							wattToggle.setBackgroundResource(R.drawable.watt_chart_0_ch);
							break;
					}
				} else {
					line.get(2).setVisibility(View.VISIBLE);
					switch (ConstantValue.langauge)
					{
						case 1:
							wattToggle.setBackgroundResource(R.drawable.watt_chart);
							break;
						case 2:
							wattToggle.setBackgroundResource(R.drawable.watt_chart_ch);
							break;
					}
				}
			}
        });
        
    }
    
    /**
     * Builds one Path per series, starting at the origin and joined point to point, and wraps each
     * in an mView colored green, red or yellow. All three loops stop at z, which comes from
     * pulseList's size only.
     */
    private void drawLine(){
    	int z = 0;
    	// long workouts are sampled down to about 20 points per chart
    	int pulseStep = 1, speedStep = 1, wattStep = 1;
    	int first = 1;
    	
    	// Above 40 pulse samples, the whole list is walked with a stride of size/20+1 and
    	// numbering starts at 0. With 100 samples the stride is 6, i runs 0, 6, ..., 96, and 17
    	// points land at slots 0 to 16. From 21 to 40 samples, only the first 20 are drawn at
    	// stride 1. At 20 or fewer, all are drawn.
    	if(ConstantValue.pulseList.size() > 40){
    		z = ConstantValue.pulseList.size();
    		pulseStep = ConstantValue.pulseList.size() / 20 + 1;
    		speedStep = ConstantValue.speedList.size() / 20 + 1;
    		wattStep = ConstantValue.wattList.size() / 20 + 1;
    		first = 0;
    	}
    	else if(ConstantValue.pulseList.size() > 20)
    		z = 20;
    	else
    		z = ConstantValue.pulseList.size();
    	
    	// num is the horizontal slot, and each point sits at drawStart_x + x*num. With first = 1,
    	// the first sample lands one gap right of the origin; with first = 0, it lands directly
    	// above it.
    	int num = first;
    	
    	Log.d("hh","drawLine");
        Path pp = new Path();
        pp.moveTo(drawStart_x, drawStart_y);
        for(int i = 0; i < z; i += pulseStep, num++)
        	pp.lineTo(drawStart_x + x*num, drawStart_y - ConstantValue.pulseList.get(i)*pulse_adjuest);
        mView pulse = new mView(Workout.this, Color.GREEN, pp);
        al.addView(pulse);
        line.add(pulse);
  
        
        Path sp = new Path();
        sp.moveTo(drawStart_x, drawStart_y);
        num = first;
        for(int i = 0; i < z; i += speedStep, num++){
        	float p = ConstantValue.speedList.get(i);
        	sp.lineTo(drawStart_x + x*num, drawStart_y - p*speed_adjuest);
        }
        mView speed = new mView(Workout.this, Color.RED, sp);
        al.addView(speed);
        line.add(speed);
        
        Path wp = new Path();
        wp.moveTo(drawStart_x, drawStart_y);
        num = first;
        for(int i = 0; i < z; i += wattStep, num++)
        	wp.lineTo(drawStart_x + x*num, drawStart_y - ConstantValue.wattList.get(i)*watt_adjuest);
        mView watt = new mView(Workout.this, Color.YELLOW, wp);
        al.addView(watt);
        line.add(watt);
        
    }

    /**
     * In the lost-link branch, BackPage1 destroys B7Reciver. Otherwise it is destroyed here before
     * MemberGuestMain opens with the same extras. exitsw ends up true after either branch.
     */
    public void home(View view){
    	if(exitsw==false){
    		if(ConstantValue.BtconnectLost==true){
    			BackPage1();
    			finish();
    			// The lost flag is cleared once this screen has sent the user back to Main.
    			ConstantValue.BtconnectLost = false;
    			exitsw = true;
    		}else{
    			ConstantValue.b7.DestoryB7();
		    	Intent intent = new Intent(this, MemberGuestMain.class);
		    	intent.putExtras(DeliverData);
				startActivity(intent);
				finish();
    		}
    	exitsw = true;
    	}
    }
    public void rank(View view){
    	// Also does nothing while ConstantValue.MemberRankonStart is true.
    	if(ConstantValue.MemberRankonStart == false && exitsw == false){
    		if(ConstantValue.BtconnectLost==true){
    			BackPage1();
    			finish();
    			ConstantValue.BtconnectLost = false;
    			exitsw = true;
    		}else{
    			ConstantValue.b7.DestoryB7();
	    		Intent intent = new Intent(this, MemberRank.class);
	    		intent.putExtras(DeliverData);
		    	startActivity(intent);
		    	finish();
		    	exitsw = true;
	    	
    		}
    	}
    }
    public void recovery(View view){    	
    	// Also does nothing while ConstantValue.RecoveryonStart is true.
    	if(ConstantValue.RecoveryonStart == false && exitsw == false){
    		if(ConstantValue.BtconnectLost==true){
    			BackPage1();
    			finish();
    			ConstantValue.BtconnectLost = false;
    			exitsw = true;
    		}else{
    			ConstantValue.b7.DestoryB7();
	    		Intent mintent = new Intent(this, Recovery.class);
	    		mintent.putExtras(DeliverData);
				startActivity(mintent);
				finish();
				exitsw = true;
    		}
    	}
    }
    

	/**
	 * Shows a dialog that setCancelable(false) keeps from being dismissed by back or an outside
	 * tap. Its only button runs BackPage1 and finishes this screen. The key listener returns
	 * false, so it consumes no key events.
	 */
	public class ConnectLostReceiver extends BroadcastReceiver{
		@Override
		public void onReceive(Context arg0, Intent arg1) {
			Log.d("connection lost", "-- CONNECTION LOST DIALOG --");
			AlertDialog.Builder connect_lost_builder = new AlertDialog.Builder(Workout.this);
			connect_lost_builder.setCancelable(false);
			connect_lost_builder.setOnKeyListener(new DialogInterface.OnKeyListener() {
				@Override
				public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
					return false;
				}
			});
			// Language 1 gets English text; every other value takes the second branch.
			if(ConstantValue.langauge == 1){
				connect_lost_builder.setMessage("Bluetooth connection is lost");
				connect_lost_builder.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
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
			
			AlertDialog lost_dialog = connect_lost_builder.create();
			
			lost_dialog.show();
		}
	}

    
    
}
