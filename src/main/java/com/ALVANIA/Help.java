/*
 * Shows a help screen. It switches between two background setters each time it is created, swaps
 * the logo and back-button images by language, and lets the user flip two global flags that other
 * code reads: ConstantValue.bluetoothTestVer and ConstantValue.debugMode. The back button returns
 * to Main and finishes the page. Two icons open fixed web pages in another app, and onDestroy
 * detaches the view tree's drawables.
 */
package com.ALVANIA;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsoluteLayout;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.ToggleButton;

public class Help extends ImageActivity
{
	ImageView show,logo;
	AbsoluteLayout AL;
	MyApp app;
	
	String[] websiteaddress = new String[]{
			"http://www.youtube.com",
			"http://www.yahoo.com.tw",
		};
	
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);	
		
		setContentView(R.layout.help);
		
		app = (MyApp)getApplication();
		AL = (AbsoluteLayout)findViewById(R.id.helppage);
		// 1 - x flips the shared flag between 0 and 1 on every creation. For example, 0 becomes 1
		// and setBackground_b is used. IrouteDetailPage flips the same flag.
		ConstantValue.background_change = 1 - ConstantValue.background_change;
		if(ConstantValue.background_change == 0){
			app.setBackground(AL, R.drawable.bg);
		} else {
			app.setBackground_b(AL, R.drawable.bg);
		}
      		
		logo=(ImageView) findViewById(R.id.helpl);
	   
		ImageView iv = (ImageView)findViewById(R.id.helpback);
		// Language 1 picks the plain images and 2 the _ch ones; any other value keeps what the
		// layout declares.
		switch(ConstantValue.langauge){
		case 1:
			app.setImage(logo, R.drawable.logo_help);
			iv.setImageResource(R.drawable.button_back);
			break;
		case 2:
			app.setImage(logo, R.drawable.logo_help_ch);
			iv.setImageResource(R.drawable.button_back_ch);
			break;
			}
		
		ToggleButton turntest = (ToggleButton) findViewById(R.id.BluetoothTest);
		// The checked state is set before the listener is attached, so matching the button to the
		// current flag does not fire the listener.
		turntest.setChecked(ConstantValue.bluetoothTestVer);
		turntest.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener(){
			@Override
			public void onCheckedChanged(CompoundButton buttonView,boolean isChecked){
				if(isChecked){
					ConstantValue.bluetoothTestVer = true;
				}else{
					ConstantValue.bluetoothTestVer = false;
				}
				Log.d("testVersion",String.valueOf(ConstantValue.bluetoothTestVer));
			}
		});
		
		ToggleButton turndebug = (ToggleButton) findViewById(R.id.DebugMode);
		turndebug.setChecked(ConstantValue.debugMode);
		turndebug.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener(){
			@Override
			public void onCheckedChanged(CompoundButton buttonView,boolean isChecked){
				if(isChecked){
					ConstantValue.debugMode = true;
				}else{
					ConstantValue.debugMode = false;
				}
				Log.d("debugMode",String.valueOf(ConstantValue.debugMode));
			}
		});
		
		Log.d("help","onCreate");
}
    protected void onStart()
    {
    	super.onStart();
   
    }
   
    
    public void Tab(View view){
    	
    }
    /**
     * Starts a new Main and finishes this page, because ImageActivity ignores the hardware back
     * key.
     */
    public void back(View view){
    	Intent intent =new Intent(this,Main.class);	
    	startActivity(intent);
    	finish();  	
    }
    
    protected void onPause()
    {
    	super.onPause();
    }
    
	protected void onStop()
	{
		super.onStop();

	}
	
	protected void onRestart()
	{
		super.onRestart();
		
	}
    protected void onDestroy()
    {
    	super.onDestroy();
    	Log.d("Help", "onDestroy");
		show = null;
		app = null;
		AL = null;
		logo = null;
		// Runs after the fields are cleared, since it finds the root again by id instead of using
		// AL.
		unbindDrawables(findViewById(R.id.helppage));
    }

    /**
     * Walks the tree depth-first, clearing each background's callback. A group's children are
     * visited before removeAllViews, because removing them first would leave nothing to visit.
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
    protected void onNewIntent(Intent intent)
    {
    	Log.d("Userchoice--","Home key1");
    	super.onNewIntent(intent);
    }
    
    /**
     * Opens websiteaddress[0] or [1] with ACTION_VIEW and lets the system pick the app; clicks
     * from any other view id do nothing.
     */
    public void icon(View v){
    	Intent intent;
        switch(v.getId()){
        case R.id.iconone:
        	Uri uriURL = Uri.parse(websiteaddress[0]);
        	intent = new Intent(Intent.ACTION_VIEW, uriURL);
        	startActivity(intent);
        	break;
        case R.id.icontwo:
        	uriURL = Uri.parse(websiteaddress[1]);
        	intent = new Intent(Intent.ACTION_VIEW, uriURL);
        	startActivity(intent);
        	break;
        }    	
    }   
}
