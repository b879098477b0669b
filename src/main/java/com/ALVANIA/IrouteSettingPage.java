/*
 * Shows a country picker. Each country button writes a map constant into the bundle that came with
 * the launching intent, then forwards that bundle to IrouteAllViewPage, and the back button
 * forwards it to MemberGuestMain. Setup picks a layout by screen width and alternates the
 * background variant through the shared ConstantValue.background_change toggle. It also registers
 * a "connection_lost" receiver and creates a B7Reciver, which it keeps both in ConstantValue.b7
 * and in the b7 field. A lost connection raises a dialog whose only way out returns to Main and
 * stops ConnectingService.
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

public class IrouteSettingPage extends ImageActivity{
    
	/**
	 * Key under which country() and the italy/france handlers write the selected country constant
	 * into DeliverData before forwarding it.
	 */
	public static final String Map = "map";
	private static final String TAG = "IrouteSettingPage";
	
	public static final int MemberUser = 1;
	public static final int GuestUser = 2;
	
	public static final String STATUS = "status";
	
	/**
	 * Values 1 to 9 stored under Map; each button id handled in country() maps to exactly one of
	 * them.
	 */
	public static final int GERMANY = 1;
	public static final int FRANCE = 2;
	public static final int USA = 3;
	public static final int ITALY = 4;
	public static final int AUSTRALIA = 5;
	public static final int BELGIUM = 6;
	public static final int RUSSIA = 7;
	public static final int SPAIN = 8;
	public static final int UK = 9;
	
	
	
	/**
	 * Kept so onDestroy unregisters the same instance that onCreate registered.
	 */
	private ConnectLostReceiver lost_receiver;
	/**
	 * onDestroy goes through this field rather than ConstantValue.b7, so it reaches the instance
	 * this page created even if the shared static is reassigned later.
	 */
	private B7Reciver b7;
	
	MyApp app;
	AbsoluteLayout AL;
	ImageView logo;
	/**
	 * Extras of the launching intent, which every handler mutates and forwards. The launching
	 * intent must carry extras, because putInt is called on this bundle.
	 */
	private Bundle DeliverData;
	
 	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// screen_width is set from the display metrics in Main.onCreate, so Main must have run
		// before this page.
		if(ConstantValue.screen_width ==1920){
			setContentView(R.layout.iroutesetting_1920);
		}else{
			setContentView(R.layout.iroutesetting);
		}
    	app=(MyApp) getApplication();
    	AL=(AbsoluteLayout)findViewById(R.id.iroutesetting);
    	
    	
    	// Flips the toggle between 0 and 1 on every page creation, so consecutive pages alternate
    	// between setBackground and setBackground_b. For example, 0 becomes 1 here and the next
    	// page flips it back to 0.
    	ConstantValue.background_change=1-ConstantValue.background_change;
    	
    	// background depends on the selected style
    	switch(ConstantValue.style){
    	case 1:
    		 if(ConstantValue.background_change==0){
    	    		app.setBackground(AL,R.drawable.bg);
    	    	}else{
    	    		app.setBackground_b(AL,R.drawable.bg);
    	    	}
    		break;
    	case 2:
    		 if(ConstantValue.background_change==0){
    	    		app.setBackground(AL,R.drawable.bg_green);
    	    	}else{
    	    		app.setBackground_b(AL,R.drawable.bg_green);
    	    	}
    		break;
    	case 3:
    		 if(ConstantValue.background_change==0){
    	    		app.setBackground(AL,R.drawable.bg_red);
    	    	}else{
    	    		app.setBackground_b(AL,R.drawable.bg_red);
    	    	}
    		break;
    	}

    	logo=(ImageView)findViewById(R.id.iroutesetlogo);
    	
    	
    	Intent intent = getIntent();
        DeliverData = intent.getExtras();
    	
    	// Logs the native heap bytes currently allocated, as a memory trace.
    	Log.d("memory","========useMemory: "+Debug.getNativeHeapAllocatedSize());
    	
    	
     
  
    	//connection lost
        lost_receiver = new ConnectLostReceiver();
        // The receiver stays registered from here until onDestroy, so the dialog can appear at any
        // time while the activity exists, even when it is paused.
        IntentFilter lost_filter = new IntentFilter();
        lost_filter.addAction("connection_lost");
     
 
        registerReceiver(lost_receiver, lost_filter);
    
	    
	    
	    //connect to B7
     
    	ConstantValue.b7 = new B7Reciver(this,AL,DeliverData);
		// B7Reciver gets this activity, the root layout and the bundle. Every path that leaves the
		// page calls DestoryB7 first, and onDestroy tears down this page's own one.
		ConstantValue.b7.initialB7();
		b7 = ConstantValue.b7;
		
		
		
	}
 	@Override
 	protected void onDestroy(){
 		super.onDestroy();
 		

		// Clears each background drawable's callback, which refers back to its view, and detaches
		// all children so the tree does not keep the activity reachable.
		unbindDrawables(findViewById(R.id.iroutesetting));
		unregisterReceiver(lost_receiver);
		// Handlers that leave the page have already called DestoryB7 on this same object, so on
		// those paths it receives the call a second time.
		b7.DestoryB7();
		app=null;
		AL=null;
 		logo=null;
 		System.gc();
		

 	}
 	
 	@Override
	protected void onPause(){
		super.onPause();
		// inAPP is cleared on every pause but set again only in onStart, so a pause followed
		// directly by a resume leaves it false.
		ConstantValue.inAPP =false;
	}
    /**
     * Walks depth-first. The loop must finish before removeAllViews, because removing the children
     * would make getChildCount zero and skip them.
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
	protected void onStart(){
		super.onStart();
		ConstantValue.inAPP =true;
	}

 	/**
 	 * Reached only from the lost-connection dialog. Its callers finish this activity right after,
 	 * and onDestroy then unregisters the receiver and calls DestoryB7 through the b7 field.
 	 */
 	private void BackPage1(){

			ConstantValue.b7.DestoryB7();
	        Intent intent = new Intent(this,Main.class);
	        startActivity(intent);
	        Intent i = new Intent();
	        i.setClass(this,ConnectingService.class);
	        stopService(i);
	 
	}
	
 	/**
 	 * Only logs; the page stays and DeliverData is not changed. The same holds for newyork.
 	 */
 	public void paris(View v)
 	{
 		Log.d(TAG,"paris");
 		
 	}
 	
 	public void newyork(View v)
 	{
 		Log.d(TAG,"newyork");
 		
 	}
 	
 	/**
 	 * Stores ITALY (4) under Map and forwards the whole received bundle. It then finishes, so this
 	 * page does not stay on the back stack.
 	 */
 	public void italy(View v)
 	{
 	
 		ConstantValue.b7.DestoryB7();
 		
	    Log.d(TAG,"italy");
	    DeliverData.putInt (Map,ITALY);	
	    Intent intent = new Intent(this,IrouteAllViewPage.class);
	    intent.putExtras(DeliverData);
		startActivity(intent);
		IrouteSettingPage.this.finish();
		
      }
 	
 	public void france(View v)
 	{
 		

 		ConstantValue.b7.DestoryB7();
 		
	    Log.d(TAG,"france");
	    DeliverData.putInt (Map,FRANCE);
		Intent intent = new Intent(this,IrouteAllViewPage.class);
		intent.putExtras(DeliverData);
		startActivity(intent);
		IrouteSettingPage.this.finish();
      }
 	

 	/**
 	 * Forwards the bundle without adding a Map entry of its own.
 	 */
 	public void back(View v)
 	{
 		ConstantValue.b7.DestoryB7();
 	    Log.d(TAG,"back");
 	   
 	   Intent intent = new Intent(this,MemberGuestMain.class);
	   intent.putExtras(DeliverData);
	   startActivity(intent);
	   IrouteSettingPage.this.finish();
		
 	}
 	

 	/**
 	 * Tapping R.id.usa, for example, stores 3 under Map. An id missing from the switch still
 	 * navigates, with Map left as it was in the bundle.
 	 */
 	public void country(View v)
 	{

 		switch(v.getId())
 		{
 		case R.id.germany:
 			DeliverData.putInt (Map,GERMANY);
 			break;
 		case R.id.france:
 			DeliverData.putInt (Map,FRANCE);
 			break;
 		case R.id.usa:
 			DeliverData.putInt (Map,USA);
 			break;
 		case R.id.italy:
 			DeliverData.putInt (Map,ITALY);
 			break;
 		case R.id.australia:
 			DeliverData.putInt (Map,AUSTRALIA);
 			break;
 		case R.id.belgium:
 			DeliverData.putInt (Map,BELGIUM);
 			break;
 		case R.id.russia:
 			DeliverData.putInt (Map,RUSSIA);
 			break;
 		case R.id.spain:
 			DeliverData.putInt (Map,SPAIN);
 			break;
 		case R.id.uk:
 			DeliverData.putInt (Map,UK);
 			break;
 			
 		}
 		
 		ConstantValue.b7.DestoryB7();
	 	Intent intent = new Intent(this,IrouteAllViewPage.class);
		intent.putExtras(DeliverData);
		startActivity(intent);
		IrouteSettingPage.this.finish();
 	}
 	
 	
 	//connection lost
     public class ConnectLostReceiver extends BroadcastReceiver {
				@Override
				public void onReceive(Context context, Intent intent) {
							   Log.d("connection lost","-- CONNECTION LOST DIALOG --");
							
							   AlertDialog.Builder connect_lost_builder = new AlertDialog.Builder(IrouteSettingPage.this);
		     	      			
		     	      			// The dialog is not cancelable, and the key listener returns
		     	      			// false, so keys are not consumed. Back therefore does not dismiss
		     	      			// the dialog; only its button closes it.
		     	      			connect_lost_builder.setCancelable(false);
		     	      			connect_lost_builder.setOnKeyListener(new DialogInterface.OnKeyListener(){
		     	          			
		     	          			@Override
		     	          			public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
		     	          				return false;
		     	          			}
		     	      			});
		     	      			
		     	      			// Language 1 gets the English text; any other value gets the
		     	      			// alternate message and button strings.
		     	      			if(ConstantValue.langauge == 1){
			   	          		
			   	          			connect_lost_builder.setMessage("Bluetooth connection is lost");
				  	   	            
				  	   	    		connect_lost_builder.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
				  		  
				  		  			public void onClick(DialogInterface dialog, int which) {
				  			  
							  			BackPage1();
										IrouteSettingPage.this.finish();
								
				  		  			}
				  	   				});
				  
			   	          	}else{
 	   	            
	   	          			connect_lost_builder.setMessage("\ufffd\u016a\u07a4w\ufffd_\ufffdu");
		  	    			
	   	          			connect_lost_builder.setPositiveButton("\ufffdT\ufffdw", new DialogInterface.OnClickListener() {
		  		  
				  		  	public void onClick(DialogInterface dialog, int which) {
				  			  
										BackPage1();
										IrouteSettingPage.this.finish();
				  		  			}
		  	    			});
			   	          	  }
		     	     
				          AlertDialog diag = connect_lost_builder.create();
				          
				          diag.show();
							
				}

}
}
