/*
 * Shows a swipeable member browser drawn into a layout built in code instead of inflated from a
 * resource. onCreate flips the shared background toggle, hands the incoming extras and the layout
 * to a Member, then recolours the background by the shown member's style, registers a receiver for
 * "connection_lost" and creates a B7Reciver kept in ConstantValue.b7 and in this page's field.
 * Horizontal swipes move Member to a neighbouring entry and recolour by that entry's style.
 * onDestroy tears down the B7Reciver, the Member and the view tree, then saves the shown member's
 * 1-based id under "MemberId".
 */
package com.ALVANIA;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Debug;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsoluteLayout;

import com.ALVANIA.turn.B7Reciver;
import com.ALVANIA.turn.Member;

public class MemberActivity extends ImageActivity {
	private B7Reciver b7; // this page's own, which onDestroy tears down
	public AbsoluteLayout al;
	public MyApp app;
	/**
	 * Extras from the starting intent, passed to both Member and B7Reciver.
	 */
	Bundle DeliverData;
	private ConnectLostReceiver lost_receiver;
	/**
	 * X of the last ACTION_DOWN, compared with the ACTION_UP X to tell swipe direction.
	 */
	float touchX;
	public Member m;
	/**
	 * Style of the shown member: 1, 2 and 3 choose a background colour; any other value keeps the
	 * current background.
	 */
	public int STYLE;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	
		app = (MyApp) getApplication();								
		al = new AbsoluteLayout(this);
			
		// Flipped once per creation; the default background here and the style background below
		// both use this same flipped value.
		ConstantValue.background_change=1-ConstantValue.background_change;
		if(ConstantValue.background_change==0)//switch to background
        	app.setBackground(al, R.drawable.member_usersbg);
        else//switch to backgroundb
        	app.setBackground_b(al, R.drawable.member_usersbg);
	
		// FILL_PARENT both ways makes al cover the whole window, since no layout resource is set.
		addContentView(al, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT));
		 //------------------------------------------------------------------	 
		 Intent intent = getIntent();
    	 DeliverData = intent.getExtras();    	 
    	 m=new Member(this, al, DeliverData);//Parse UserData	
    	 //show
		 m.initialMember();
		 // get_style takes the 1-based member id, hence dataIndex + 1.
		 STYLE=m.get_style(m.dataIndex+1);
		 // Overrides the default background drawn above; style 1 draws the same image again.
		 switch(STYLE){
			case 1:
				if(ConstantValue.background_change==0)//switch to background
			        app.setBackground(al, R.drawable.member_usersbg);
			    else//switch to backgroundb
			        app.setBackground_b(al, R.drawable.member_usersbg);
	    		break;
			case 2:
				if(ConstantValue.background_change==0)//switch to background
			        app.setBackground(al, R.drawable.member_usersbg_green);
			    else//switch to backgroundb
			        app.setBackground_b(al, R.drawable.member_usersbg_green);
				break;
			case 3:
				if(ConstantValue.background_change==0)//switch to background
			        app.setBackground(al, R.drawable.member_usersbg_red);
			    else//switch to backgroundb
			        app.setBackground_b(al, R.drawable.member_usersbg_red);
				break;
		 }
		
	    Log.d("memory", "========useMemory: "+Debug.getNativeHeapAllocatedSize());	
	    
	     
		 //reciver for connection lost
		 lost_receiver = new ConnectLostReceiver();
		 IntentFilter lost_filter = new IntentFilter();
		 lost_filter.addAction("connection_lost");
		 // Kept registered until onDestroy, so broadcasts still reach the receiver while the page
		 // is paused.
		 registerReceiver(lost_receiver, lost_filter);

		//B7 condition
		ConstantValue.b7=new B7Reciver(this, al, DeliverData);	
		ConstantValue.b7.initialB7();
		b7 = ConstantValue.b7;
	}
	@Override
	protected void onResume() {
		super.onResume();
		ConstantValue.inAPP=true;
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		b7.DestoryB7();
		Log.d("MemberActivity--", "onDestroy");
		m.destory();
		// Clears background callbacks and removes every child; al is nulled right after, so this
		// must come first.
		unbindDrawables(al);
		al = null;
		app=null;
		// The null check and reset keep a second pass from unregistering again, which would throw
		// IllegalArgumentException.
		if(lost_receiver != null){
			unregisterReceiver(lost_receiver);
			lost_receiver = null;
		}
		
		
		//actual user ID
		SharedPreferences settings = getSharedPreferences("MyPrefsFile", MODE_PRIVATE);
        SharedPreferences.Editor editor = settings.edit();
    	// m is still held after destory(), so dataIndex is read from it here; the stored value is
    	// 1-based, matching what get_style takes.
    	editor.putInt("MemberId", m.dataIndex+1);
    	editor.commit();
	}
	
	@Override
	protected void onStop() {
		super.onStop();
		Log.d("MemberActivity--", "onStop");
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		ConstantValue.inAPP=false;
	}
	//---------------------------unbindDrawbale--------------------------------------------
	
	private void unbindDrawables(View view) {	
        // Clearing the callback detaches the drawable from this view.
        if (view.getBackground() != null) {
             view.getBackground().setCallback(null);
        }
        if (view instanceof ViewGroup) {
            // Children are visited before removeAllViews; the other order would leave
            // getChildCount at 0 and skip them.
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                 unbindDrawables(((ViewGroup) view).getChildAt(i));
            }
             ((ViewGroup) view).removeAllViews();
        }
   }

	@Override
	public boolean onTouchEvent(MotionEvent event){	
		switch(event.getAction()){
		case MotionEvent.ACTION_DOWN:
			touchX=event.getX();
			break;
		case MotionEvent.ACTION_UP:
			float currentX=event.getX();
			// A finger moving right to left gives a down X larger than the up X, which is treated
			// as turnLeft; left to right turns right, and a tap in place turns neither way.
			if(touchX > currentX){
				int id=m.turnLeft();
				// -1 skips the style lookup: the default image is drawn with setBackground
				// whatever the toggle, and break leaves the action switch.
				if(id==-1){
					app.setBackground(al, R.drawable.member_usersbg);
					break;
				}
				STYLE=m.get_style(id);	
				//check member style
				switch(STYLE){
				case 1:
					if(ConstantValue.background_change==0)//switch to background
				        app.setBackground(al, R.drawable.member_usersbg);
				    else//switch to backgroundb
				        app.setBackground_b(al, R.drawable.member_usersbg);
		    		break;
				case 2:
					if(ConstantValue.background_change==0)//switch to background
				        app.setBackground(al, R.drawable.member_usersbg_green);
				    else//switch to backgroundb
				        app.setBackground_b(al, R.drawable.member_usersbg_green);
					break;
				case 3:
					if(ConstantValue.background_change==0)//switch to background
				        app.setBackground(al, R.drawable.member_usersbg_red);
				    else//switch to backgroundb
				        app.setBackground_b(al, R.drawable.member_usersbg_red);
					break;
				}	
			}
			else if(touchX < currentX){
				int id=m.turnRight();
				// Same handling for turnRight: -1 resets to the default, any other id is styled
				// below.
				if(id==-1){
					app.setBackground(al, R.drawable.member_usersbg);
					break;
				}
				STYLE=m.get_style(id);
				switch(STYLE){
				case 1:
					if(ConstantValue.background_change==0)//switch to background
				        app.setBackground(al, R.drawable.member_usersbg);
				    else//switch to backgroundb
				        app.setBackground_b(al, R.drawable.member_usersbg);
		    		break;
				case 2:
					if(ConstantValue.background_change==0)//switch to background
				        app.setBackground(al, R.drawable.member_usersbg_green);
				    else//switch to backgroundb
				        app.setBackground_b(al, R.drawable.member_usersbg_green);
					break;
				case 3:
					if(ConstantValue.background_change==0)//switch to background
				        app.setBackground(al, R.drawable.member_usersbg_red);
				    else//switch to backgroundb
				        app.setBackground_b(al, R.drawable.member_usersbg_red);
					break;
				}
			}	
		}
	    // The event is passed on and the superclass result returned whether or not a swipe was
	    // handled.
	    return super.onTouchEvent(event);
	}
	
	//------------------------back to main activity(after connection lost）-----------------------------------------------------
	 private void BackPage1()
     {       
		 // Called only from the connection-lost dialog: tears down the shared ConstantValue.b7,
		 // opens Main and stops ConnectingService before the click handler finishes this page.
		 ConstantValue.b7.DestoryB7();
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
		   AlertDialog.Builder connect_lost_builder = new AlertDialog.Builder(MemberActivity.this);
		   // With no cancel and a key listener that returns false, only the positive button closes
		   // the dialog.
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
