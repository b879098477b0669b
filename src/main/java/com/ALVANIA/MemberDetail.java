/*
 * Shows a member detail screen from the memberdetail layout and keeps the incoming extras so back
 * can return them to MemberRank. A receiver for "connection_lost" is registered in onCreate and
 * unregistered in onDestroy; its dialog sends the user to Main and stops ConnectingService.
 * onDestroy also clears drawable callbacks and children from the layout root. ConstantValue.inAPP
 * is set true in onStart and false in onPause.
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
import android.view.ViewGroup;

public class MemberDetail extends ImageActivity{
	/**
	 * Extras from the starting intent, forwarded unchanged to MemberRank by back.
	 */
	public Bundle bundle;
	private ConnectLostReceiver lost_receiver;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.memberdetail);
		Intent intent = getIntent();
		bundle = intent.getExtras();
		//reciver for connection lost
		 lost_receiver = new ConnectLostReceiver();
		 IntentFilter lost_filter = new IntentFilter();
		 lost_filter.addAction("connection_lost");
		 // Kept registered until onDestroy, so broadcasts still reach the receiver while the page
		 // is paused.
		 registerReceiver(lost_receiver, lost_filter);
	}
	@Override
	protected void onStart() {
		super.onStart();
		ConstantValue.inAPP=true;
	}
	@Override
	protected void onPause() {
		super.onPause();
		ConstantValue.inAPP=false;
	}
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// No view is kept in a field, so the memberdetail root is looked up again and the walk
		// starts from it.
		unbindDrawables(findViewById(R.id.memberdetail));
		unregisterReceiver(lost_receiver);
	}
	
	
	
	private void unbindDrawables(View view) {	
        if (view.getBackground() != null) {
             view.getBackground().setCallback(null);
        }
        if (view instanceof ViewGroup) {
            // Recursion happens before removeAllViews; otherwise the child count would already be
            // 0 and the children would be skipped.
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                 unbindDrawables(((ViewGroup) view).getChildAt(i));
            }
             ((ViewGroup) view).removeAllViews();
        }
   }
	
	
	/**
	 * Reopens MemberRank with the same extras, then finishes this page.
	 */
	public void back(View view)
    { 
		Intent intent = new Intent(this, MemberRank.class);       
		intent.putExtras(bundle);
		startActivity(intent);
		
		finish();
    }
	//------------------------back to main activity(after connection lost）-----------------------------------------------------
	 private void BackPage1()
     {       

    	 // Opens Main first, then stops ConnectingService; the dialog's click handler finishes
    	 // this page afterwards.
    	 Intent intent = new Intent(this, Main.class);
    	 startActivity(intent);
    	 //stop the connecting service
    	 Intent i = new Intent();
    	 i.setClass(this,ConnectingService.class);   	
    	 stopService(i);   	
     }
	//-------------------------------------receiver to decide what to do	
	
	 public class ConnectLostReceiver extends BroadcastReceiver {

	  	@Override
	  	public void onReceive(Context context, Intent intent) {
	  	   Log.d("connection lost","-- CONNECTION LOST DIALOG --");
		   AlertDialog.Builder connect_lost_builder = new AlertDialog.Builder(MemberDetail.this);
		   // Not cancelable, and the key listener returns false, so the positive button is the
		   // only way to close the dialog.
		   connect_lost_builder.setCancelable(false);
		   connect_lost_builder.setOnKeyListener(new DialogInterface.OnKeyListener() {

			@Override
			public boolean onKey(DialogInterface arg0, int arg1, KeyEvent arg2) {
				return false;
			}
		   });
		   // Language 1 selects the English message; every other value uses the alternate strings.
		   if(ConstantValue.langauge==1){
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
		   final AlertDialog lost_dialog = connect_lost_builder.create();
		   lost_dialog.show();
	   	   			
	  	}
	 }    
	
}
