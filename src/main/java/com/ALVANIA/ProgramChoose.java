/*
 * Shows the program selection screen. Its layout is built in code, with a background picked by the
 * shared style and a logo picked by language. A Program object receives that layout and the
 * incoming extras, and horizontal swipes become turnLeft or turnRight calls on it. onDestroy
 * stores its dataIndex in the "MyPrefsFile" preferences under "ProgramId", and a "connection_lost"
 * broadcast shows a dialog that returns to Main.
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
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.widget.AbsoluteLayout;
import android.widget.ImageView;

import com.ALVANIA.turn.Program;

public class ProgramChoose extends ImageActivity {

	MyApp app;
	public Program p;
	AbsoluteLayout al;
	ImageView logo;
	float touchX;
	Bundle DeliverData;
	private ConnectLostReceiver lost_receiver;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		app = (MyApp) this.getApplication();
		al = new AbsoluteLayout(this);
		// Flips the shared flag on each creation: 0 picks setBackground and 1 picks
		// setBackground_b.
		ConstantValue.background_change = 1 - ConstantValue.background_change;
		// A style other than 1, 2 or 3 leaves the background unset.
		switch (ConstantValue.style) {
		case 1:
			if (ConstantValue.background_change == 0)
				app.setBackground(al, R.drawable.program_bg);
			else
				app.setBackground_b(al, R.drawable.program_bg);
			break;
		case 2:
			if (ConstantValue.background_change == 0)
				app.setBackground(al, R.drawable.program_bg_green);
			else
				app.setBackground_b(al, R.drawable.program_bg_green);
			break;
		case 3:
			if (ConstantValue.background_change == 0)
				app.setBackground(al, R.drawable.program_bg_red);
			else
				app.setBackground_b(al, R.drawable.program_bg_red);
			break;
		}

		this.addContentView(al, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT,
				ViewGroup.LayoutParams.FILL_PARENT));
		
		logo = new ImageView(this);
		switch (ConstantValue.langauge) {
			case 1:
				app.setImage(logo,R.drawable.logo_program);
				break;
			case 2:
				app.setImage(logo,R.drawable.logo_program_ch);
				break;
		}
		al.addView(logo);
		
		Intent intent = getIntent();
		DeliverData = intent.getExtras();
		p = new Program(this, al, DeliverData);
		p.initialProgram();
		
		//connect lost detection intent
        lost_receiver = new ConnectLostReceiver();
		IntentFilter lost_filter = new IntentFilter();
		lost_filter.addAction("connection_lost");
		registerReceiver(lost_receiver,lost_filter);
	}
	
	@Override
	protected void onStart() {
		super.onStart();
		ConstantValue.inAPP = true;
	}

	@Override
	protected void onResume() {
		super.onResume();
		ConstantValue.inAPP = true;
	}

	/**
	 * Records x on press and compares it on release. A release left of the press calls turnLeft,
	 * and anything else calls turnRight, including a release at the same x. Move events are
	 * ignored.
	 */
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			touchX = event.getX();
			break;
		case MotionEvent.ACTION_UP:
			float currentX = event.getX();

			if (touchX > currentX) {
				p.turnLeft();
			} else {
				p.turnRight();
			}
			break;
		}
		return super.onTouchEvent(event);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// destory runs before dataIndex is read, so the value saved below is whatever Program
		// holds after that call.
		p.destory();
		app = null;
		this.al = null;
		this.logo = null;
		unregisterReceiver(lost_receiver);
		// Mode 0 is private, and commit writes the index synchronously.
		SharedPreferences settings = getSharedPreferences("MyPrefsFile", 0);
		SharedPreferences.Editor editor = settings.edit(); 	
		editor.putInt("ProgramId", p.dataIndex);
		editor.commit();
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		ConstantValue.inAPP = false;
	}
	
	/**
	 * Shows the same dialog as NewEdit's receiver, but its button calls BackPage1 and then
	 * finishes this screen.
	 */
	public class ConnectLostReceiver extends BroadcastReceiver
	{
		@Override
		public void onReceive(Context arg0, Intent arg1) {
			Log.d("connection lost","-- CONNECTION LOST DIALOG --");
			
			AlertDialog.Builder connect_lost_builder = new AlertDialog.Builder(ProgramChoose.this);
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
					BackPage1();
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
						BackPage1();
						finish();
					}
				});
			}
			AlertDialog lost_dialog = connect_lost_builder.create();
			lost_dialog.show();
		}
	}
	
	/**
	 * Unlike NewEdit's BackPage, this passes no extras to Main and sets no transition.
	 * ConnectingService is stopped after Main is started.
	 */
	private void BackPage1()		
	{
		Intent intent = new Intent(this, Main.class);
		startActivity(intent);
		Intent i = new Intent();
		i.setClass(ProgramChoose.this, ConnectingService.class);
		stopService(i);
	}

}
