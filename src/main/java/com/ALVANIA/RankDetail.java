/*
 * Shows one stored workout record: initRankDetail reads a single row from the rank database, keyed
 * by the "RankDate" int in the launching intent's extras. It fills the time, distance, calorie,
 * pulse, speed and incline fields and plots three comma-separated sample lists as green, red and
 * yellow lines. Three toggles hide or show those lines by their fixed index in lineList. The
 * global ConstantValue settings for screen width, style, language and unit pick the layout,
 * images, labels and drawing scale. onCreate also registers a "connection_lost" receiver and
 * creates the shared B7Reciver, and onDestroy releases both.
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
import android.graphics.Path;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsoluteLayout;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.ALVANIA.sqlite.RankDbAdapter;
import com.ALVANIA.turn.B7Reciver;
import com.ALVANIA.view.mView;

import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.List;

public class RankDetail extends ImageActivity{
	private B7Reciver b7; // this page's own, which onDestroy tears down
	/**
	 * Lines are added in the order pulse, speed, watt, so indexes 0, 1 and 2 in the toggle
	 * listeners depend on that order.
	 */
	private List<mView> lineList = new ArrayList<mView>();
	private Bundle DeliverData;
	private AbsoluteLayout AL;
	private ToggleButton pulseToggle, speedToggle, wattToggle;
	private TextView time,dist,cal,pulse,speed,incline;
	/**
	 * Origin of every chart line in layout pixels; on a 1920-wide screen initRankDetail scales it
	 * to 565.5, 652.5.
	 */
	private float drawStart_x = 377, drawStart_y = 435;
	/**
	 * Horizontal pixel step between consecutive samples; becomes (int)(27*1.5) = 40 on a 1920-wide
	 * screen.
	 */
	private int x = 27;
	/**
	 * Pixels per unit of sample value for each line; a speed of 10 with the default 15 is drawn
	 * 150 pixels above drawStart_y.
	 */
	private float pulse_adjuest = 15, speed_adjuest = 15, watt_adjuest = 15;
	MyApp app;
	ImageView al;
	private ImageView black;
	private boolean exitsw = false;
	private ConnectLostReceiver lost_receiver;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);   
		
		if(ConstantValue.screen_width==1920){
			setContentView(R.layout.rankdetail_1920);
		}else{
			setContentView(R.layout.rankdetail);
		}
		
		
		Intent intent = getIntent();
		DeliverData = intent.getExtras();
		
		AL = (AbsoluteLayout)findViewById(R.id.rankdetail);  

		app = (MyApp) getApplication();
		Log.d("RankDetail---", "onCreate");
		
		// Flips the global flag between 0 and 1 on every creation of this page, so successive
		// visits alternate between setBackground and setBackground_b.
		ConstantValue.background_change = 1 - ConstantValue.background_change;
		
		// Style values other than 1, 2 or 3 leave the layout's own background untouched.
		switch(ConstantValue.style){
			case 1:{
				if(ConstantValue.background_change == 0){
					app.setBackground(AL, R.drawable.newedit_bg);
				}else{
					app.setBackground_b(AL, R.drawable.newedit_bg);
				}
				
				break;
			}
			case 2:{
				if(ConstantValue.background_change == 0){
					app.setBackground(AL, R.drawable.newedit_bg_green);
				}else{
					app.setBackground_b(AL, R.drawable.newedit_bg_green);
				}
				break;
			}
			case 3:{
				if(ConstantValue.background_change == 0){
					app.setBackground(AL, R.drawable.newedit_bg_red);
				}else{
					app.setBackground_b(AL, R.drawable.newedit_bg_red);
				}
				break;
			}
		}
		
        // Must run after setContentView and after AL and app are set, because it looks up views
        // and adds the chart lines to AL.
        initRankDetail();
        
		// Added hidden and after the chart lines, so if it is ever shown it is drawn over them in
		// the absolute layout.
		black = new ImageView(this);
    	black.setVisibility(View.GONE);
		black.setBackgroundResource(R.drawable.black);
		AL.addView(black);
        
        /** register connection lost receiver*/
        lost_receiver = new ConnectLostReceiver(); 
        
        IntentFilter lost_filter = new IntentFilter(); 
        lost_filter.addAction("connection_lost");
        registerReceiver(lost_receiver, lost_filter);
        
        // Stores the new instance globally for the other pages and also keeps it in the field, so
        // onDestroy releases this page's instance even if the global is replaced.
        ConstantValue.b7 = new B7Reciver(RankDetail.this, AL, DeliverData);
        ConstantValue.b7.initialB7();
        b7 = ConstantValue.b7;
	}
	
	/**
	 * Shows a modal dialog when the "connection_lost" broadcast arrives; its only button returns
	 * to Main and closes this page.
	 */
	public class ConnectLostReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context arg0, Intent arg1) {
			
			Log.d("connection lost", "-- CONNECTION LOST DIALOG --");
			AlertDialog.Builder connect_lost_builder = new AlertDialog.Builder(RankDetail.this);
			// Back and outside touches cannot dismiss the dialog; the key listener returns false
			// and consumes nothing.
			connect_lost_builder.setCancelable(false);
			connect_lost_builder.setOnKeyListener(new DialogInterface.OnKeyListener(){
				@Override
				public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
					return false;
				} 
			});
			
			// Language 1 gets English text; every other value gets the alternate-language strings.
			if(ConstantValue.langauge == 1){
				connect_lost_builder.setMessage("Bluetooth connection is lost");
				connect_lost_builder.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						BackPage1();
						RankDetail.this.finish();
					}
				});
			}else{
				connect_lost_builder.setMessage("\ufffd\u016a\u07a4w\ufffd_\ufffdu");
				connect_lost_builder.setPositiveButton("\ufffdT\ufffdw", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						BackPage1();
						RankDetail.this.finish();
					}
				});
			}
			
			AlertDialog lost_dialog = connect_lost_builder.create();
			lost_dialog.show();
		}
	}
	
	protected void onStart(){
        super.onStart();
        // Global flag set while this page is in the foreground and cleared again in onPause.
        ConstantValue.inAPP = true;
    }
	
	@Override
	protected void onDestroy() {
		// Releases this page's B7Reciver, the receiver registered in onCreate and the view
		// drawables; the receiver must be unregistered here to balance the registerReceiver call.
		super.onDestroy();
		b7.DestoryB7();
		Log.d("RankDetail---", "onDestroy");
		
		app = null;
		AL = null;
		al = null;
		
		unregisterReceiver(lost_receiver);
		// Looked up again by id because AL was just set to null.
		unbindDrawables(findViewById(R.id.rankdetail));
		
		lineList.clear();
		
	}

	/**
	 * Walks the view tree depth first, detaching each background drawable's callback before the
	 * children of each group are removed, so the drawables keep no reference to the views.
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
	
	protected void onPause(){
        super.onPause();
        ConstantValue.inAPP = false;
    }
	
	/**
	 * Releases the global B7Reciver, opens Main and stops ConnectingService; the caller finishes
	 * this page afterwards.
	 */
	private void BackPage1(){
        ConstantValue.b7.DestoryB7();
		Intent intent = new Intent(this, Main.class);
		startActivity(intent);

		Intent i = new Intent();
		i.setClass(RankDetail.this, ConnectingService.class);
		stopService(i);

    }
	
	private void initRankDetail(){

		// Scales every drawing constant by 1.5 for the 1920-wide layout; it runs once per
		// creation, so the fields hold the scaled values from then on.
		if(ConstantValue.screen_width==1920){
			drawStart_x = (float) (drawStart_x * 1.5);
			drawStart_y = (float) (drawStart_y * 1.5);
			
			x = (int) (x * 1.5);
			pulse_adjuest = (float) (pulse_adjuest * 1.5);
			speed_adjuest = (float) (speed_adjuest * 1.5);
			watt_adjuest = (float) (watt_adjuest * 1.5);
		}
		RankDbAdapter rankDB = new RankDbAdapter(this);
		rankDB.open();
		Log.d("rankdetail", String.valueOf(DeliverData.getInt("RankDate")));
		// getInt returns 0 when the extras have no "RankDate"; the reads below assume the query
		// returned at least one row.
		Cursor cursor = rankDB.queryRank(DeliverData.getInt("RankDate"));
		cursor.moveToFirst();
		
		time = (TextView) findViewById(R.id.rankdetailtime);
		dist = (TextView) findViewById(R.id.rankdetaildist);
		cal = (TextView) findViewById(R.id.rankdetailcal);
		pulse = (TextView) findViewById(R.id.detailpulse);
		speed = (TextView) findViewById(R.id.detailspeed);
		incline = (TextView) findViewById(R.id.detailincline);	
		pulseToggle = (ToggleButton)findViewById(R.id.rankdetailpulse);
		speedToggle = (ToggleButton)findViewById(R.id.rankdetailspeed);
		wattToggle = (ToggleButton)findViewById(R.id.rankdetailincline);
		
		// Language 1 uses the English images and labels and 2 the "_ch" variants; other values
		// keep the layout's defaults.
		switch(ConstantValue.langauge){
			case 1:{
				pulseToggle.setBackgroundResource(R.drawable.pulse_chart);
				speedToggle.setBackgroundResource(R.drawable.speed_chart);
				wattToggle.setBackgroundResource(R.drawable.watt_chart);
				ImageView iv = (ImageView) findViewById(R.id.rankdetail_text);
				app.setTextImage(iv, R.drawable.workout_text);
				ImageView iv1 = (ImageView) findViewById(R.id.rankdetailback);
            	iv1.setImageResource(R.drawable.button_back);
            	// Unit 1 gets metric labels; any other value gets the alternate labels, and the
            	// distance below is converted to match.
            	if(Integer.parseInt(ConstantValue.Unit)==1){
            		TextView tv=(TextView)findViewById(R.id.distunit);
            		tv.setText("km");
            		TextView tv1=(TextView)findViewById(R.id.calunit);
            		tv1.setText("cal");
            		TextView tv2=(TextView)findViewById(R.id.pulseunit);
            		tv2.setText("Bpm");
            		TextView tv3=(TextView)findViewById(R.id.speedunit);
            		tv3.setText("km/h");
            	}else{
            		TextView tv=(TextView)findViewById(R.id.distunit);
            		tv.setText("ml");
            		TextView tv1=(TextView)findViewById(R.id.calunit);
            		tv1.setText("cal");
            		TextView tv2=(TextView)findViewById(R.id.pulseunit);
            		tv2.setText("Bpm");
            		TextView tv3=(TextView)findViewById(R.id.speedunit);
            		tv3.setText("ml/h");
            	}
				break;
			}
			case 2:{
				pulseToggle.setBackgroundResource(R.drawable.pulse_chart_ch);
				speedToggle.setBackgroundResource(R.drawable.speed_chart_ch);
				wattToggle.setBackgroundResource(R.drawable.watt_chart_ch);
            	ImageView iv = (ImageView) findViewById(R.id.rankdetailback);
            	iv.setImageResource(R.drawable.button_back_ch);
            	if(Integer.parseInt(ConstantValue.Unit)==1){
            		TextView tv=(TextView)findViewById(R.id.distunit);
            		tv.setText("\ufffd\ufffd\ufffd\ufffd");
            		TextView tv1=(TextView)findViewById(R.id.calunit);
            		tv1.setText("\ufffdd");
            		TextView tv2=(TextView)findViewById(R.id.pulseunit);
            		tv2.setText("\ufffd\u07f8\ufffd\ufffd\ufffd");
            		TextView tv3=(TextView)findViewById(R.id.speedunit);
            		tv3.setText("\ufffd\ufffd\ufffd\ufffd/\ufffdp\ufffd\ufffd");
            	}else{
            		TextView tv=(TextView)findViewById(R.id.distunit);
            		tv.setText("\ufffd^\ufffd\ufffd");
            		TextView tv1=(TextView)findViewById(R.id.calunit);
            		tv1.setText("\ufffdd");
            		TextView tv2=(TextView)findViewById(R.id.pulseunit);
            		tv2.setText("\ufffd\u07f8\ufffd\ufffd\ufffd");
            		TextView tv3=(TextView)findViewById(R.id.speedunit);
            		tv3.setText("\ufffd^\ufffd\ufffd/\ufffdp\ufffd\ufffd");
            	}
				break;
			}			
		}

		time.setText(cursor.getString(4));
        float Dist=cursor.getFloat(3);
        if(Integer.parseInt(ConstantValue.Unit)!=1){
        	// Converts kilometres to miles and rounds to one decimal, for example 5.0 km gives
        	// 3.106856 and then Math.round(31.06856)/10 = 3.1.
        	Dist=Dist*0.6213712F;
        	Dist=(float)(Math.round(Dist*10))/10;
        }
        dist.setText(String.valueOf(Dist));
        cal.setText(String.valueOf(cursor.getInt(5)));
        pulse.setText(String.valueOf(cursor.getInt(6)));
        float Speed=cursor.getFloat(7);
        NumberFormat nf = NumberFormat.getInstance();
  		// At most one fraction digit, and the default instance drops trailing zeros, so 12.0 is
  		// shown as "12".
  		nf.setMaximumFractionDigits(1);
        speed.setText(String.valueOf(nf.format(Speed)));
        // The float is truncated, not rounded: 3.7 is shown as 3.
        int data=(int)cursor.getFloat(8);
        incline.setText(String.valueOf(data));
        
        String pulselist = cursor.getString(9);
		String speedlist = cursor.getString(10);
		String wattlist = cursor.getString(11);
		
		Log.d("rankdetail pulselist", pulselist);
		Log.d("rankdetail speedlist", speedlist);
		Log.d("rankdetail wattlist", wattlist);
		
		// Each parse loop starts with the first character as the current value and appends
		// characters until a comma is reached.
		String pulse = String.valueOf(pulselist.charAt(0));
		String speed = String.valueOf(speedlist.charAt(0));
		String watt = String.valueOf(wattlist.charAt(0));
		
		// each list is comma separated; every value becomes one point of its chart line
		Path pp = new Path();
		pp.moveTo(drawStart_x, drawStart_y);
		int i = 1, h = 0;
		// At each comma the collected value is plotted at step h, and i skips past the comma to
		// start the next value. A value is plotted only when a comma follows it, so "70,72,75"
		// draws 70 and 72. Pulse values go through Integer.valueOf, so they must be whole numbers.
		for(i=1; i<pulselist.length(); i++){
			if(String.valueOf(pulselist.charAt(i)).equals(",")){
				
				// The first point has h = 0, so it sits directly above the moveTo origin, and
				// larger values are drawn higher because y is subtracted.
				pp.lineTo(drawStart_x + (x*h) , drawStart_y - Integer.valueOf(pulse) * pulse_adjuest);
				h++;
				Log.d("pulse", "" + Integer.valueOf(pulse));
				i++;
				pulse = String.valueOf(pulselist.charAt(i));
			}
			else{
				pulse += (String.valueOf(pulselist.charAt(i)));
			}
		}
		mView pulseLine = new mView(this, Color.GREEN, pp);
		AL.addView(pulseLine);
		lineList.add(pulseLine);

		Path sp = new Path();
		sp.moveTo(drawStart_x, drawStart_y);
		i = 1; h = 0;
		for(i=1; i<speedlist.length(); i++){
			if(String.valueOf(speedlist.charAt(i)).equals(",")){
				// With defaults, a speed of 10 at h = 1 goes to x = 377 + 27 = 404 and y = 435 -
				// 10*15 = 285.
				sp.lineTo(drawStart_x + (x*h), drawStart_y - Float.valueOf(speed) * speed_adjuest);
				h++;
				Log.d("speed", "" + Float.valueOf(speed));
				i++;
				speed = String.valueOf(speedlist.charAt(i));
			}
			else{
				speed += (String.valueOf(speedlist.charAt(i)));
			}
		}
		mView speedLine = new mView(this, Color.RED, sp);
		AL.addView(speedLine);
		lineList.add(speedLine);

		Path wp = new Path();
		wp.moveTo(drawStart_x , drawStart_y);
		i = 1; h = 0;
		for(i=1; i<wattlist.length(); i++){
			if(String.valueOf(wattlist.charAt(i)).equals(",")){
				// Watt values use the same comma rules as pulse but are parsed as floats.
				wp.lineTo(drawStart_x + (x*h), drawStart_y - Float.valueOf(watt) * watt_adjuest);
				h++;
				Log.d("pulse", "" + Float.valueOf(watt));
				i++;
				watt = String.valueOf(wattlist.charAt(i));
			}
			else{
				watt += (String.valueOf(wattlist.charAt(i)));
			}
		}
		mView wattLine = new mView(this, Color.YELLOW, wp);
		AL.addView(wattLine);
		lineList.add(wattLine);
		
		// The cursor is fully read by this point, and the listeners below only use lineList.
		rankDB.close();
		cursor.close();

		// Each toggle swaps its image between the "_0" variant when checked and the normal one
		// when unchecked, following the current language.
		pulseToggle.setOnCheckedChangeListener(new OnCheckedChangeListener(){
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				if(isChecked){
					// A checked toggle hides its line but keeps its place in the layout.
					lineList.get(0).setVisibility(View.INVISIBLE);
					switch(ConstantValue.langauge){
						case 1:pulseToggle.setBackgroundResource(R.drawable.pulse_chart_0);break;
						case 2:pulseToggle.setBackgroundResource(R.drawable.pulse_chart_0_ch);break;
					}
					
				}else{
					lineList.get(0).setVisibility(View.VISIBLE);
					switch(ConstantValue.langauge){
						case 1:pulseToggle.setBackgroundResource(R.drawable.pulse_chart);break;
						case 2:pulseToggle.setBackgroundResource(R.drawable.pulse_chart_ch);break;
					}
				}
				
			}
    	});
		speedToggle.setOnCheckedChangeListener(new OnCheckedChangeListener(){
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				if(isChecked){
					lineList.get(1).setVisibility(View.INVISIBLE);
					switch(ConstantValue.langauge){
						case 1:speedToggle.setBackgroundResource(R.drawable.speed_chart_0);break;
						case 2:speedToggle.setBackgroundResource(R.drawable.speed_chart_0_ch);break;
					}
				}else{
					lineList.get(1).setVisibility(View.VISIBLE);
					switch(ConstantValue.langauge){
						case 1:speedToggle.setBackgroundResource(R.drawable.speed_chart);break;
						case 2:speedToggle.setBackgroundResource(R.drawable.speed_chart_ch);break;
					}
				}
				
			}
    	});
		wattToggle.setOnCheckedChangeListener(new OnCheckedChangeListener(){
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				if(isChecked){
					lineList.get(2).setVisibility(View.INVISIBLE);
					switch(ConstantValue.langauge){
						case 1:wattToggle.setBackgroundResource(R.drawable.watt_chart_0);break;
						case 2:wattToggle.setBackgroundResource(R.drawable.watt_chart_0_ch);break;
					}
				}else{
					lineList.get(2).setVisibility(View.VISIBLE);
					switch(ConstantValue.langauge){
						case 1:wattToggle.setBackgroundResource(R.drawable.watt_chart);break;
						case 2:wattToggle.setBackgroundResource(R.drawable.watt_chart_ch);break;
					}
				}
				
			}
    	});

	}
	
	/**
	 * Releases the global B7Reciver and reopens MemberRank with the same extras this page
	 * received, so that page gets back the values it passed here.
	 */
	public void back(View v){
		ConstantValue.b7.DestoryB7();
		Intent intent = new Intent(RankDetail.this, MemberRank.class);
		intent.putExtras(DeliverData);
		startActivity(intent);
		RankDetail.this.finish();
	}
}
