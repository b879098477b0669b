/*
 * Serves as the home page. It measures the display, stores the screen width and diagonal in
 * ConstantValue for other pages, and copies the settings row from SystemDbAdapter into
 * ConstantValue. Those values are client id, meter id, language and unit. Buttons start
 * Bluetoothdevice, SystemSet or Knowledge and finish this activity, open a help address, or end
 * the process. onRestart reads the settings again, stops ConnectingService and refreshes the
 * images, while onResume flips the shared background toggle and reapplies the background.
 */
package com.ALVANIA;

import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Debug;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsoluteLayout;
import android.widget.ImageView;

import com.ALVANIA.sqlite.SystemDbAdapter;

public class Main extends ImageActivity {

	public AbsoluteLayout AL;
	private MyApp app;
	private float density;
	private int RealS_H;
	private int RealS_W;
	private double size; 
	private static final String TAG = "Mainpage";
	private int exitsw=0;
	
	public Debug.MemoryInfo memoryInfo;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// SCREEN INITIAL
		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		
		density = dm.density;
		RealS_H = dm.heightPixels;
		RealS_W = dm.widthPixels;
		
		// Diagonal in pixels. For 1920x1080, sqrt(3686400+1166400) ≈ 2202.9; with density 2.0 that
		// is 2202.9/320 ≈ 6.88 inches, since density 1.0 corresponds to 160 dpi.
		double x = Math.pow(RealS_W,2);
		double y = Math.pow(RealS_H,2);
		double sizeResult = x + y ;
		sizeResult = Math.sqrt(sizeResult);
		
		// screen diagonal in inches
		ConstantValue.screen_size = sizeResult / (160 * density);
		// Every page reads this to choose its "_1920" layout, including Main on the next line, so
		// it must be set before setContentView.
		ConstantValue.screen_width = RealS_W;	          
		
		if(ConstantValue.screen_width ==1920){
			setContentView(R.layout.mainpage_1920);
		}else{
			setContentView(R.layout.mainpage);
		}
		
		app = (MyApp) getApplication();
		
		// app must already be assigned, because initPage calls app.setBackground.
		initPage();
		
		Log.d("Mainpage","========useMemory: "+Debug.getNativeHeapAllocatedSize());
        ActivityManager mActivityManager = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
        // The memory class is the per-application heap limit in megabytes; it is logged on the
        // next line.
        mActivityManager.getMemoryClass();
        Log.d("Mainpage",String.valueOf(mActivityManager.getMemoryClass()));
	}
	
	
	private void initPage(){
		
		
		AL = (AbsoluteLayout) findViewById(R.id.main);
        if(AL==null)
        	 Log.d("LL","LL is NULL");
        
        
        // The toggle is not flipped here. onResume, which always follows onCreate, flips it and
        // sets the background again.
        if(ConstantValue.background_change==0){
    		app.setBackground(AL,R.drawable.main_bg);
    	}else{
    		app.setBackground_b(AL,R.drawable.main_bg);
    	}
        
	
		// Reads the first row of the query: column 0 is only logged, 1 is the language, 2 the
		// unit, 3 the client id and 4 the meter id. The table must hold at least one row, because
		// the moveToFirst result is not checked.
		SystemDbAdapter mSystemDbAdapter = new SystemDbAdapter(this);
		mSystemDbAdapter.open();
		Cursor c = mSystemDbAdapter.query();
		c.moveToFirst();
        Log.d("system",String.valueOf(c.getInt(0)));
        ConstantValue.ClientID =c.getString(3);
        ConstantValue.MeterID=c.getString(4);
        ConstantValue.langauge =c.getInt(1);
        ConstantValue.Unit=c.getString(2);
		Log.d("Mainpage",String.valueOf(ConstantValue.langauge)+","+ConstantValue.Unit+","+ConstantValue.ClientID+","+ConstantValue.MeterID);
		c.close();
		mSystemDbAdapter.close();

         switch(ConstantValue.langauge){
		
	
         case 1:

        ((ImageView)findViewById(R.id.main_connect)).setImageResource(R.drawable.main_connect);
        
        ((ImageView)findViewById(R.id.main_system)).setImageResource(R.drawable.main_system);          
        ((ImageView)findViewById(R.id.main_help)).setImageResource(R.drawable.main_help);
        ((ImageView)findViewById(R.id.main_exit)).setImageResource(R.drawable.main_exit);  
        ((ImageView)findViewById(R.id.main_knowledge)).setImageResource(R.drawable.main_knowledge);
        break;
         
       case 2:
   		
        ((ImageView)findViewById(R.id.main_connect)).setImageResource(R.drawable.main_connect_ch);
        ((ImageView)findViewById(R.id.main_system)).setImageResource(R.drawable.main_system_ch);
        ((ImageView)findViewById(R.id.main_help)).setImageResource(R.drawable.main_help_ch);
        ((ImageView)findViewById(R.id.main_exit)).setImageResource(R.drawable.main_exit_ch);
        ((ImageView)findViewById(R.id.main_knowledge)).setImageResource(R.drawable.main_knowledge_ch);
        break;
         
         }
	}
	
	/**
	 * Each navigation handler finishes Main; the pages reached from here start a new Main when
	 * they go back.
	 */
	public void connectBT(View v){
		Log.d(TAG,"connectBT");
		Intent intent = new Intent(this,Bluetoothdevice.class);
		startActivity(intent);
		Main.this.finish();
	}
	
	
	public void system(View v){
		Log.d(TAG,"system");
		Intent intent = new Intent(this,SystemSet.class);
		startActivity(intent);
		Main.this.finish();	
	}

	/**
	 * Opens the first address and leaves Main running, so returning comes through onRestart.
	 */
	public void help(View v){
		Log.d(TAG, "help");
		String websiteaddress[] = new String[] {
				"http://www.youtube.com/watch?feature=player_embedded&v=FoWJOsUJ4B4",
				"http://www.yahoo.com.tw"};
		Uri uriURL = Uri.parse(websiteaddress[0]);
        Intent intent = new Intent(Intent.ACTION_VIEW, uriURL);
        startActivity(intent);
	}
	
	/**
	 * killProcess ends the process immediately, so the destroy that finish() queues may never run.
	 */
	public void exit(View v){
		Log.d(TAG,"exit");
		exitsw = 1;
		Main.this.finish();
		android.os.Process.killProcess(android.os.Process.myPid());
	}
		
	public void knowledge(View v){
		Log.d(TAG, "knowledge");
		Intent intent = new Intent(this,Knowledge.class);
		startActivity(intent);
		Main.this.finish();
	}
	
	@Override
	protected void onStart(){
		super.onStart();
		exitsw = 0;
	}
	@Override
	protected void onStop(){
		super.onStop();

		// Dividing by 1048576 logs the size in megabytes.
		Log.d("Mainpage","========usedMemory: "+Debug.getNativeHeapAllocatedSize()/1048576L);

		
		
	}
	
	@Override
	protected void onRestart(){
		super.onRestart();
		// Same settings read as in initPage, so changes saved while Main was stopped show up on
		// return.
		SystemDbAdapter mSystemDbAdapter = new SystemDbAdapter(this);
		mSystemDbAdapter.open();
		Cursor c = mSystemDbAdapter.query();
		c.moveToFirst();
        Log.d("system",String.valueOf(c.getInt(0)));
        ConstantValue.ClientID =c.getString(3);
        ConstantValue.MeterID=c.getString(4);
        ConstantValue.langauge =c.getInt(1);
        ConstantValue.Unit=c.getString(2);
		c.close();
		mSystemDbAdapter.close();
		Log.d("Mainpage",String.valueOf(ConstantValue.langauge)+","+ConstantValue.Unit+","+ConstantValue.ClientID+","+ConstantValue.MeterID);
		
		Log.d("Mainpage","restart");
		// Stops ConnectingService whenever Main becomes visible again.
		Intent intent1 = new Intent(this,ConnectingService.class);
		stopService(intent1);
		
		// Hides the overlay view on return, as Knowledge does.
		ImageView helpblack=(ImageView) findViewById(R.id.black);
        helpblack.setVisibility(View.GONE);
		
        
        switch(ConstantValue.langauge){
		
    	
        case 1:

       ((ImageView)findViewById(R.id.main_connect)).setImageResource(R.drawable.main_connect);
       
       ((ImageView)findViewById(R.id.main_system)).setImageResource(R.drawable.main_system);          
       ((ImageView)findViewById(R.id.main_help)).setImageResource(R.drawable.main_help);
       ((ImageView)findViewById(R.id.main_exit)).setImageResource(R.drawable.main_exit);  
       ((ImageView)findViewById(R.id.main_knowledge)).setImageResource(R.drawable.main_knowledge);
       break;
        
      case 2:
  		
       ((ImageView)findViewById(R.id.main_connect)).setImageResource(R.drawable.main_connect_ch);
       ((ImageView)findViewById(R.id.main_system)).setImageResource(R.drawable.main_system_ch);
       ((ImageView)findViewById(R.id.main_help)).setImageResource(R.drawable.main_help_ch);
       ((ImageView)findViewById(R.id.main_exit)).setImageResource(R.drawable.main_exit_ch);
       ((ImageView)findViewById(R.id.main_knowledge)).setImageResource(R.drawable.main_knowledge_ch);
       break;
        
        }
	}
	
	
	@Override
	protected void onResume(){
		super.onResume();
		 // Looks up the layout again and flips the toggle on every resume. If the toggle is 0 on
		 // the first resume, for example, it becomes 1 and setBackground_b is used.
		 AL = (AbsoluteLayout) findViewById(R.id.main);
		ConstantValue.background_change=1-ConstantValue.background_change;
    	
    	if(ConstantValue.background_change==0){
    		app.setBackground(AL,R.drawable.main_bg);
    	}else{
    		app.setBackground_b(AL,R.drawable.main_bg);
    	}
	}
	
	@Override
	protected void onPause(){
		super.onPause();
		
		ImageView helpblack=(ImageView) findViewById(R.id.black);
	}
	
	@Override
	protected void onDestroy(){
		super.onDestroy();
		
		  // Same teardown as the other pages: drawable callbacks are cleared and the children
		  // removed.
		  unbindDrawables(findViewById(R.id.main));
 		
	}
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
	
}
