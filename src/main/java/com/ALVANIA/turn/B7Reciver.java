/*
 * Shows an error dialog when a broadcast with the action "B7Error" arrives. initialB7 registers
 * the inner receiver on the activity and DestoryB7 unregisters it, so the two calls pair up. The
 * receiver and the rest of the program share the ConstantValue flags: a dialog opens only while
 * none is showing and ErrorMSG is 0, opening one sets b7_msg, and pressing Ok sets ErrorMSG to 1,
 * which blocks later dialogs until ErrorMSG is reset.
 */
package com.ALVANIA.turn;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.widget.AbsoluteLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.ALVANIA.ConstantValue;

import java.util.ArrayList;
import java.util.List;

public class B7Reciver
{
	Activity father;
	AbsoluteLayout AL;
	public Bundle DeliverData;
	List<ImageView> list = new ArrayList<ImageView>();
	List<TextView> nameList = new ArrayList<TextView>();
	/**
	 * Non-null while a dialog is on screen, which keeps a second broadcast from stacking another
	 * dialog.
	 */
	AlertDialog B7_dialog = null;
	private  GetB7ErrorReceiver B7_receiver = null;
	
	public B7Reciver(Activity father, AbsoluteLayout aL, Bundle deliverData) 
	{
		this.father = father;
		this.AL = aL;
		this.DeliverData = deliverData;
		// Resets the shared flags so each new instance can show a dialog again after an earlier Ok
		// left ErrorMSG at 1.
		ConstantValue.ErrorMSG = 0 ;
		ConstantValue.b7_msg = false ;	 
	}
	
	public void DestoryB7()
	{	// Don't forget to unregister the ErrorReceiver
		// The null check lets DestoryB7 run twice or without initialB7; Android throws if asked to
		// unregister a receiver that is not registered.
		if(B7_receiver != null){
			father.unregisterReceiver(B7_receiver);
			B7_receiver = null; 
		}
	}
	
	public void initialB7()
	{
		B7_receiver =  new GetB7ErrorReceiver();
		IntentFilter b7_filter= new IntentFilter();
		b7_filter.addAction("B7Error");
		father.registerReceiver(B7_receiver, b7_filter);
		
	}
	
	public class GetB7ErrorReceiver extends BroadcastReceiver
	{
		@Override
		public void onReceive(Context context, Intent intent) 
		{	
			
			Log.d( "GetB7ErrorReceiver", "--GetB7ErrorReceiver --" ) ;
			
			// Both conditions are needed: the first stops stacking while a dialog shows, and the
			// second stops any new dialog once the user has acknowledged one.
			if(B7_dialog==null	&&  ConstantValue.ErrorMSG == 0 )
			{

				ConstantValue.b7_msg = true ;	 
				
				AlertDialog.Builder B7_builder = new AlertDialog.Builder( father) ;
				// Back key and outside taps cannot dismiss it, so the Ok handler is the only way
				// the state below gets reset.
				B7_builder.setCancelable(false)  ;
				B7_builder.setOnKeyListener(new DialogInterface.OnKeyListener() {

		            @Override
		            public boolean onKey(DialogInterface dialog, int keyCode,
		                    KeyEvent event) {
		                return false;
		            }
		        });
			
				// The extra must be present, since every branch below calls equals on it.
				String error = intent.getStringExtra("B7ErrorValue");
				Log.d( "error", error);
				
				// E01 to E07 each get their own message; any other code, e.g. "E08", falls through
				// to the safety key message.
				if(intent.getStringExtra("B7ErrorValue").equals("E01"))
				{
					B7_builder.setMessage( "E01 Error Message" ) ;
				}	
				else if(intent.getStringExtra("B7ErrorValue").equals("E02"))
				{
					B7_builder.setMessage( "E02 Error Message" ) ;
				}	
				else if(intent.getStringExtra("B7ErrorValue").equals("E03"))
				{
					B7_builder.setMessage( "E03 Error Message" ) ;
				}	
				else if(intent.getStringExtra("B7ErrorValue").equals("E04"))
				{
					B7_builder.setMessage( "E04 Error Message" ) ;
				}	
				else if(intent.getStringExtra("B7ErrorValue").equals("E05"))
				{
					B7_builder.setMessage( "E05 Error Message" ) ;
				}	
				else if(intent.getStringExtra("B7ErrorValue").equals("E06"))
				{
					B7_builder.setMessage( "E06 Error Message" ) ;
				}	
				else if(intent.getStringExtra("B7ErrorValue").equals("E07"))
				{
					B7_builder.setMessage( "E07 Error Message" ) ;
				}	
				else
				{
					B7_builder.setMessage( "Safety Key Error Message" ) ;
				}

			
				B7_builder.setPositiveButton("Ok",  new DialogInterface.OnClickListener() 
				{
					@Override
					public void onClick(DialogInterface dialog, int which) 
					{
						// Clearing B7_dialog lets the null check pass again, while ErrorMSG = 1
						// still keeps further broadcasts from opening a dialog.
						B7_dialog.cancel() ;
						B7_dialog = null ;
						ConstantValue.ErrorMSG = 1 ;
						Log.d( "GetB7ErrorReceiver ConstantValue.ErrorMSG", ConstantValue.ErrorMSG+"") ;
					}
				}	);
				
				// B7_dialog is assigned before show() so that the Ok handler can reach it.
				B7_dialog = B7_builder.create() ;
				B7_dialog.show() ;
			
			}  

		}
	}
	
}
