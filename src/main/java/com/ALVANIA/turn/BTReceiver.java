/*
 * Handles Bluetooth events for an activity. BTReceiverMSG reads a hex string from the intent
 * extras and, when its command byte is B1, stores speed and level in shared ConstantValue fields
 * and sets background_bt_back. BTReceiverLost shows a dialog that cannot be cancelled, and its
 * button calls BTBackMainPage, which starts Main, stops ConnectingService and finishes the
 * activity. The activity field is never assigned in this class, so code in the same package must
 * set it before either dialog method runs.
 */
package com.ALVANIA.turn;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;

import com.ALVANIA.ConnectingService;
import com.ALVANIA.ConstantValue;
import com.ALVANIA.Main;

public class BTReceiver 
{
	Activity activity;
	
	public void BTReceiverMSG(Intent intent)
	{
        Bundle acceptMessage = intent.getExtras();
        // The string holds hex pairs: characters 2–3 are the command, 8–9 speed and 10–11 level,
        // so it needs at least 12 characters or substring throws.
        String str = acceptMessage.getString("acceptMessage");
        Log.d("Userchoice",str);
        Log.d("Load",str.substring(2, 4));
        Log.d("Load",str.substring(8,10 ));
        Log.d("Load",""+(Integer.parseInt(str.substring(8,10 ),16)-1));
        
        // "B1" parses to 177; parseInt takes either letter case, so "b1" also matches.
        if(Integer.parseInt(str.substring(2, 4),16) ==  Integer.parseInt("B1",16))
        {   
        	
        	// Stored values are one below the sent byte, e.g. "06" gives speed 5 and "05" gives
        	// level 4.
        	ConstantValue.SpeedValue = Integer.parseInt(str.substring(8,10 ),16)-1;
       	 	ConstantValue.LevelValue = Integer.parseInt(str.substring(10,12 ),16)-1; 
            ConstantValue.background_bt_back = true;

        } 
	}
	
	
	public void BTBackMainPage()
	{
		Bundle DeliverData = new Bundle();
		DeliverData.putInt("status",2);
		DeliverData.putInt("mode",2);
		// ConstantValue.act is the Intent's context, but the start goes through activity.
		Intent intent = new Intent(ConstantValue.act,Main.class);
		intent.putExtras(DeliverData);
		activity.startActivity(intent);
		
		// Main is started first, then the service is stopped and this activity is finished, which
		// removes it from the back stack.
		activity.stopService(new Intent().setClass(activity, ConnectingService.class));
		activity.finish();
	}
	
	
	
	/***
	 * DIALOG for bt connection lost
	 */	
	public void BTReceiverLost()
	{
		Log.d( "connection lost", "-- CONNECTION LOST DIALOG --" ) ;
		
		AlertDialog.Builder connect_lost_builder = new AlertDialog.Builder(activity) ; 

		connect_lost_builder.setCancelable(false)  ;
		connect_lost_builder.setOnKeyListener(new DialogInterface.OnKeyListener() {

			@Override
			public boolean onKey(DialogInterface dialog, int keyCode,
					KeyEvent event) {
				return false;
			}
		});

		// Only a langauge value of 1 selects English; any other value uses the second message set.
		if ( ConstantValue.langauge == 1 )	//English
		{
			connect_lost_builder.setMessage("Bluetooth connection is lost") ;
			connect_lost_builder.setPositiveButton("Ok", new DialogInterface.OnClickListener()			{

				@Override
				public void onClick(DialogInterface dialog, int which) 
				{
					BTBackMainPage();
				}
			});
		}
		else
		{
			connect_lost_builder.setMessage("\ufffd\u016a\u07a4w\ufffd_\ufffdu");
			connect_lost_builder.setPositiveButton("\ufffdT\ufffdw", new DialogInterface.OnClickListener()			{

				@Override
				public void onClick(DialogInterface dialog, int which) 
				{
					BTBackMainPage();
				}
			});
		}

		// No reference to the dialog is kept; it closes only through its button, and that button
		// leaves the activity.
		AlertDialog lost_dialog = connect_lost_builder.create() ;
		lost_dialog.show() ;
	}

}
