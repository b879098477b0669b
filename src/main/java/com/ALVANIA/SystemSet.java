/*
 * Runs the settings screen for language, unit and the client and meter IDs. The values come from
 * the first row of a SystemDbAdapter query and are written back by updateSystemDB on every pause.
 * initSystem loads that row into the fields and views, and updateSystemDB depends on the adapter
 * and views it sets. The left and right handlers cycle Unit_index and Lang_index and redraw the
 * images for the current language. The toggle listeners either set global test and debug flags in
 * ConstantValue or switch each ID between its read-only text and an editable field.
 */
package com.ALVANIA;

import android.content.Intent;
import android.database.Cursor;
import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsoluteLayout;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;

import com.ALVANIA.sqlite.SystemDbAdapter;

public class SystemSet extends ImageActivity {

	AbsoluteLayout AL;
	private MyApp app;
	private ImageView logo, UNIT, LANG;
	private EditText CLIENT,METER;
	private TextView CLIENT_TEXT,METER_TEXT;
	private ImageView text;
	private SystemDbAdapter mSystemDbAdapter;
	/**
	 * Unit_index and Lang_index are 0-based positions into the drawable arrays. Unit and Lang hold
	 * the stored codes that updateSystemDB derives from them.
	 */
	private int Unit_index, Lang_index, Lang;
	private String Unit;
	
	/**
	 * unit and unit_ch share one order (metric, imperial) and are both indexed by Unit_index;
	 * unit.length sets the wrap size.
	 */
	private int unit[] = { R.drawable.unit_metric, R.drawable.unit_imperial };
	private int unit_ch[] = { R.drawable.unit_metric_ch, R.drawable.unit_imperial_ch };
	/**
	 * Only the length of langauge is used, as the wrap size for Lang_index.
	 */
	private int langauge[] = {R.drawable.langauge_english, R.drawable.langauge_ch};


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		/*--------LAYOUT---------------------------------------------------------------*/
		if(ConstantValue.screen_width == 1920)
			setContentView(R.layout.systemset_1920);
		else
			setContentView(R.layout.systemset);	
		/*--------DISPLAY BACKGROUND--------------------------------------------------*/
		app = (MyApp) getApplication();
		app = (MyApp) getApplication();
		AL = (AbsoluteLayout) findViewById(R.id.systempage);
		// Flips the shared background_change between 0 and 1 each time a page runs this, so
		// successive pages alternate between setBackground and setBackground_b.
		ConstantValue.background_change = 1 - ConstantValue.background_change;
		if (ConstantValue.background_change == 0) {
			app.setBackground(AL, R.drawable.bg);
		} else {
			app.setBackground_b(AL, R.drawable.bg);
		}
		/*--------DISPLAY LOGO--------------------------------------------------------*/
		logo = (ImageView) findViewById(R.id.systemlogo);
		app.setImage(logo, R.drawable.logo_system);
		/*--------DISPLAY TEXT--------------------------------------------------------*/
		text = (ImageView) findViewById(R.id.systemtext);
		/*bluetooth test mode */
		ToggleButton turntest = (ToggleButton) findViewById(R.id.BluetoothTest); 
		// The toggle starts from the current static flag, and the listener writes the choice back
		// so later pages read it.
		turntest.setChecked(ConstantValue.bluetoothTestVer);
		turntest.setOnCheckedChangeListener(new ToggleButton.OnCheckedChangeListener() { 
			public void onCheckedChanged(CompoundButton buttonView, 
			boolean isChecked) { 
			if (isChecked) 
			{ 
				/*bluetooth test mode is on*/ 
				ConstantValue.bluetoothTestVer = true;
				showmsg("bluetooth test mode on"); 
			} 
			else
			{ 
				/*bluetooth test mode is off*/ 
				ConstantValue.bluetoothTestVer = false;
				showmsg("bluetooth test mode off"); 
			} 
			Log.d("testVersion",String.valueOf(ConstantValue.bluetoothTestVer));
		}
		});
		
		/*debug mode*/
		ToggleButton turndebug = (ToggleButton) findViewById(R.id.DebugMode); 
		turndebug.setChecked(ConstantValue.debugMode);
		turndebug.setOnCheckedChangeListener(new ToggleButton.OnCheckedChangeListener() { 
			public void onCheckedChanged(CompoundButton buttonView, 
			boolean isChecked) { 
			if (isChecked) 
			{ 
				/*debug mode is on*/ 
				ConstantValue.debugMode = true;
				showmsg("debug mode on");				
			} 
			else
			{ 
				/*debug mode is off*/ 
				ConstantValue.debugMode = false;
				showmsg("debug mode off"); 
			} 
			Log.d("debugMode",String.valueOf(ConstantValue.debugMode));
		}
		});
		
		/*enable clinet editable*/
		ToggleButton ClinetEdit = (ToggleButton) findViewById(R.id.ClientEdit); 
		// While checked, the EditText is shown in place of the dim stored-value text; nothing is
		// saved here, only in onPause.
		ClinetEdit.setOnCheckedChangeListener(new ToggleButton.OnCheckedChangeListener() { 
			public void onCheckedChanged(CompoundButton buttonView, 
			boolean isChecked) { 
				// Off again puts back the stored value that the text shows.
				if (!isChecked)
					CLIENT.setText(CLIENT_TEXT.getText());
				CLIENT_TEXT.setVisibility(isChecked ? View.GONE : View.VISIBLE);
				CLIENT.setVisibility(isChecked ? View.VISIBLE : View.GONE);
		}
		});
		
		ToggleButton MeterEdit = (ToggleButton) findViewById(R.id.MeterEdit); 
		MeterEdit.setOnCheckedChangeListener(new ToggleButton.OnCheckedChangeListener() { 
			public void onCheckedChanged(CompoundButton buttonView, 
			boolean isChecked) { 
				if (!isChecked)
					METER.setText(METER_TEXT.getText());
				METER_TEXT.setVisibility(isChecked ? View.GONE : View.VISIBLE);
				METER.setVisibility(isChecked ? View.VISIBLE : View.GONE);
		}
		});
		
		// Runs after setContentView and after logo and text are found, because it draws into those
		// views.
		initSystem();

	}
	
	
	private void showmsg(String msg) { 
		Toast.makeText(this, msg, Toast.LENGTH_SHORT).show(); 
	} 
	
	@Override
    protected void onDestroy() { // 將系統資源釋放，尤其是點陣圖
        super.onDestroy();
        // References are dropped, then unbindDrawables walks the root again, found anew since AL
        // is already null.
        app=null;
        AL = null;
        logo = null;
        UNIT = null;
        LANG = null;
        CLIENT = null;
        text = null;
        METER = null;
        CLIENT_TEXT = null;
        METER_TEXT = null;
        mSystemDbAdapter = null;
        unbindDrawables(findViewById(R.id.systempage));
    }
    /**
     * Depth-first: each view's background callback is cleared, its children are visited, and then
     * the group is emptied with removeAllViews.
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
    protected void onPause() {
        super.onPause();
        // Saving on pause stores the settings whatever way the user leaves. It relies on
        // initSystem having set mSystemDbAdapter and the views.
        updateSystemDB();
    }
    
    /**
     * Coming back to this stopped activity opens IFIA2000Activity and closes this one instead of
     * showing the settings again.
     */
    protected void onRestart() {
  		super.onRestart();
  		Intent intent = new Intent(this, IFIA2000Activity.class);
  		startActivity(intent);
  		finish();
  		Log.d("SystemSet", "onRestart");
  	}

	private void initSystem() {
		// The field adapter is the one updateSystemDB uses; the read below goes through the local
		// adapter declared further down.
		mSystemDbAdapter = new SystemDbAdapter(this);
		UNIT = (ImageView) findViewById(R.id.systemunit);
		CLIENT = (EditText) findViewById(R.id.client);
		METER = (EditText) findViewById(R.id.meter);	
		CLIENT_TEXT = (TextView) findViewById(R.id.client_text);
		METER_TEXT = (TextView) findViewById(R.id.meter_text);
		
		SystemDbAdapter mSystemDbAdapter = new SystemDbAdapter(this);
		mSystemDbAdapter.open();
		// Only the first row is read. Column 1 is the language code, column 2 the unit code as a
		// string, and columns 3 and 4 the hex IDs.
		Cursor cursor = mSystemDbAdapter.query();
        cursor.moveToFirst();
        Log.d("system",String.valueOf(cursor.getInt(0)));
        // IDs are stored in hex, offset by one. For example, "0b" parses to 11 and shows as 10;
        // updateSystemDB reverses this.
        CLIENT.setText(String.valueOf(Integer.parseInt(cursor.getString(3),16)-1));
        METER.setText(String.valueOf(Integer.parseInt(cursor.getString(4),16)-1));
        CLIENT_TEXT.setText(String.valueOf(Integer.parseInt(cursor.getString(3),16)-1));
        METER_TEXT.setText(String.valueOf(Integer.parseInt(cursor.getString(4),16)-1));
        // An alpha of 50 out of 255 makes the stored-value text a faint gray.
        CLIENT_TEXT.setTextColor(Color.argb(50,0,0,0));
        METER_TEXT.setTextColor(Color.argb(50,0,0,0));
        
        // Language code 1 picks the plain drawables and index 0, and code 2 the _ch drawables and
        // index 1. Any other code leaves Lang_index at 0.
        if(cursor.getInt(1) ==1){
        	app.setTextImage(text, R.drawable.system_text);
			app.setImage(logo, R.drawable.logo_system);
			Lang_index = 0;
			((ImageView) findViewById(R.id.systemback)).setImageResource(R.drawable.button_back);
        }
        if(cursor.getInt(1) ==2){
        	app.setTextImage(text, R.drawable.system_text_ch);
			app.setImage(logo, R.drawable.logo_system_ch);
			Lang_index = 1;
			((ImageView) findViewById(R.id.systemback)).setImageResource(R.drawable.button_back_ch);
        }
        // Unit code 1 maps to index 0 (metric) and code 2 to index 1 (imperial). The image variant
        // follows language column 1.
        if (Integer.parseInt(cursor.getString(2))==1){
        	switch (cursor.getInt(1)){
        	case 1:
        		UNIT.setImageBitmap(IM.getBitmap(R.drawable.unit_metric));
        		break;
        	case 2:
        		UNIT.setImageBitmap(IM.getBitmap(R.drawable.unit_metric_ch));
        		break;
        	default :
        		break;
        	}
        	Unit_index = 0;
        }
        if (Integer.parseInt(cursor.getString(2))==2){
        	switch (cursor.getInt(1)){
        	case 1:
        		UNIT.setImageBitmap(IM.getBitmap(R.drawable.unit_imperial));
        		break;
        	case 2:
        		UNIT.setImageBitmap(IM.getBitmap(R.drawable.unit_imperial_ch));
        		break;
        	default :
        		break;
        	}
        	Unit_index = 1;
        }
        cursor.close();
        mSystemDbAdapter.close();
	}

	public void back(View view) {
		// Leaves for Main only when both fields hold text; otherwise the tap does nothing.
		if( !CLIENT.getText().toString().equals("") && !METER.getText().toString().equals("")){
		Intent intent = new Intent(this, Main.class);
		startActivity(intent);
		finish();
		}
	}
	
	public void updateSystemDB(){
		// Turns indices back into stored codes, e.g. Unit_index 1 becomes "02" and Lang_index 0
		// becomes 1.
		switch (Unit_index) {
		case 0:
			Unit = "01";
			break;
		case 1:
			Unit = "02";
			break;
		}
		switch (Lang_index) {
		case 0:
			Lang = 1;
			break;
		case 1:
			Lang = 2;
			break;
		}
		
		// An emptied field keeps its stored value, which its text view shows.
		String client = CLIENT.getText().toString().equals("") ? CLIENT_TEXT.getText().toString() : CLIENT.getText().toString();
		String meter = METER.getText().toString().equals("") ? METER_TEXT.getText().toString() : METER.getText().toString();
		mSystemDbAdapter.open();
		// Adds one and encodes as hex, e.g. client 10 becomes 11, then "0b". Integer.parseInt
		// throws NumberFormatException on non-numeric text.
		mSystemDbAdapter.update(Lang,Unit,fromDecimal(Integer.parseInt(client)+1),fromDecimal(Integer.parseInt(meter)+1));
		mSystemDbAdapter.close();
	}

	public void unitleft(View view) {
		Unit_index--;
		// Adding the length before the modulo keeps the index non-negative: from 0, the decrement
		// gives -1 and (-1+2)%2 = 1, which wraps metric to imperial.
		Unit_index = (Unit_index + unit.length) % unit.length;
		// Lang_index picks the array, so the unit image matches the current language.
		switch (Lang_index) {
		case 0:
			UNIT.setImageBitmap(IM.getBitmap(unit[Unit_index]));
			break;
		case 1:
			UNIT.setImageBitmap(IM.getBitmap(unit_ch[Unit_index]));
			break;
		}
	}

	public void unitright(View view) {
		Unit_index++;
		// From 1, the increment gives 2 and (2+2)%2 = 0, which wraps back to metric.
		Unit_index = (Unit_index + unit.length) % unit.length;
		switch (Lang_index) {
		case 0:
			UNIT.setImageBitmap(IM.getBitmap(unit[Unit_index]));
			break;
		case 1:
			UNIT.setImageBitmap(IM.getBitmap(unit_ch[Unit_index]));
			break;
		}
	}

	public void langleft(View view) {
		
		Lang_index--;
		// With two languages, left and right land on the same index. Each branch redraws the text,
		// unit, logo and back button.
		Lang_index = (Lang_index + langauge.length) % langauge.length;
		
		if (Lang_index == 0){
			app.setTextImage(text, R.drawable.system_text);
			UNIT.setImageBitmap(IM.getBitmap(unit[Unit_index]));
			app.setImage(logo, R.drawable.logo_system);
			((ImageView) findViewById(R.id.systemback)).setImageResource(R.drawable.button_back);
		}
		if (Lang_index == 1){
			app.setTextImage(text, R.drawable.system_text_ch);
			UNIT.setImageBitmap(IM.getBitmap(unit_ch[Unit_index]));
			app.setImage(logo, R.drawable.logo_system_ch);
			((ImageView) findViewById(R.id.systemback)).setImageResource(R.drawable.button_back_ch);
		}
	}

	public void langright(View view) {
		
		Lang_index++;
		// Same wrap as langleft, moving the other way.
		Lang_index = (Lang_index + langauge.length) % langauge.length;
		
		if (Lang_index == 0){
			app.setTextImage(text, R.drawable.system_text);
			UNIT.setImageBitmap(IM.getBitmap(unit[Unit_index]));
			app.setImage(logo, R.drawable.logo_system);
			((ImageView) findViewById(R.id.systemback)).setImageResource(R.drawable.button_back);
		}
		if (Lang_index == 1){
			app.setTextImage(text, R.drawable.system_text_ch);
			UNIT.setImageBitmap(IM.getBitmap(unit_ch[Unit_index]));
			app.setImage(logo, R.drawable.logo_system_ch);
			((ImageView) findViewById(R.id.systemback)).setImageResource(R.drawable.button_back_ch);
		}
		
	}
	
	/**
	 * Pads to two hex digits only for values up to 15: 11 gives "0b" and 255 gives "ff", but 256
	 * gives the three-digit "100".
	 */
	public String fromDecimal (int in) {
		String Hexstring;
		if(in <= 15) Hexstring= "0"+Integer.toHexString(in);
		else Hexstring = Integer.toHexString(in);
		return Hexstring;
	}

}
