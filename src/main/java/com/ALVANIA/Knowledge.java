/*
 * Shows six icons that each open a fixed web address in an external viewer through ACTION_VIEW,
 * plus a back button to Main. Setup picks the layout by screen width and flips the shared
 * ConstantValue.background_change toggle like the other pages. It then swaps the logo and icon
 * images according to ConstantValue.langauge.
 */
package com.ALVANIA;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.AbsoluteLayout;
import android.widget.ImageView;

public class Knowledge extends ImageActivity {
	MyApp app;
	AbsoluteLayout AL;
	ImageView logo;
	/**
	 * Icon n opens entry n-1, so the order here must match the icon ids handled in icon().
	 */
	String websiteaddress[] = new String[] {
			"http://www.company-one.example",
			"http://www.company-es.example",
			"http://www.company-fr.example",
			"http://www.company-it.example",
			"http://www.company-us.example",
			"http://www.company-six.example"};
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		if(ConstantValue.screen_width ==1920){
			setContentView(R.layout.knowledge_1920);
		}else{
			setContentView(R.layout.knowledge);
		}
		app = (MyApp) getApplication();
		
		AL=(AbsoluteLayout) findViewById(R.id.knowledge);
		
		// Flipping the toggle on each creation alternates between setBackground and
		// setBackground_b across pages.
		ConstantValue.background_change=1-ConstantValue.background_change;
    	
    	if(ConstantValue.background_change==0){
    		app.setBackground(AL,R.drawable.bg);
    	}else{
    		app.setBackground_b(AL,R.drawable.bg);
    	}

		logo=(ImageView)findViewById(R.id.knowledgelogo);
		
		// Language 1 gets the plain images and 2 the "_ch" images. Any other value keeps the
		// layout's default images.
		switch(ConstantValue.langauge){
		
	
        case 1:
        	app.setImage(logo,R.drawable.logo_knowledge);
        	
        	((ImageView)findViewById(R.id.iconone)).setImageResource(R.drawable.icon_1);
        	((ImageView)findViewById(R.id.icontwo)).setImageResource(R.drawable.icon_2);
        	((ImageView)findViewById(R.id.iconthree)).setImageResource(R.drawable.icon_3);
        	((ImageView)findViewById(R.id.iconfour)).setImageResource(R.drawable.icon_4);
        	((ImageView)findViewById(R.id.iconfive)).setImageResource(R.drawable.icon_5);
        	((ImageView)findViewById(R.id.iconsix)).setImageResource(R.drawable.icon_6);
        	((ImageView)findViewById(R.id.knowledgeback)).setImageResource(R.drawable.button_back);
        	break;
        	
        case 2:
        	app.setImage(logo,R.drawable.logo_knowledge_ch);
        	
        	((ImageView)findViewById(R.id.iconone)).setImageResource(R.drawable.icon_1_ch);
        	((ImageView)findViewById(R.id.icontwo)).setImageResource(R.drawable.icon_2_ch);
        	((ImageView)findViewById(R.id.iconthree)).setImageResource(R.drawable.icon_3_ch);
        	((ImageView)findViewById(R.id.iconfour)).setImageResource(R.drawable.icon_4_ch);
        	((ImageView)findViewById(R.id.iconfive)).setImageResource(R.drawable.icon_5_ch);
        	((ImageView)findViewById(R.id.iconsix)).setImageResource(R.drawable.icon_6_ch);
        	((ImageView)findViewById(R.id.knowledgeback)).setImageResource(R.drawable.button_back_ch);
        	break;
        
      
		}
		
	}
	@Override
	protected void onDestroy(){
		super.onDestroy();
		AL=null;
		app=null;
 		logo=null;
	}
	
	@Override
	protected void onPause(){
		super.onPause();
	}
	
	/**
	 * The activity is not finished when a link opens, so coming back from the viewer runs
	 * onRestart, which hides the "black" overlay view.
	 */
	@Override
	protected void onRestart(){
		super.onRestart();
		ImageView helpblack=(ImageView) findViewById(R.id.black);
	 	 helpblack.setVisibility(View.GONE);
	}
	
	@Override
	protected void onStart(){
		super.onStart();
	}
	
	/**
	 * uriURL and intent are declared in the first case and reused by the later cases, because a
	 * switch body is one scope. An id that matches no case does nothing.
	 */
	public void icon(View v)
	{
		switch(v.getId()){
		case R.id.iconone:
			
			Uri uriURL = Uri.parse(websiteaddress[0]);
            Intent intent = new Intent(Intent.ACTION_VIEW, uriURL);
            startActivity(intent);
			break;
		case R.id.icontwo:
			
			 uriURL = Uri.parse(websiteaddress[1]);
	          intent = new Intent(Intent.ACTION_VIEW, uriURL);
	           startActivity(intent);
			break;
		case R.id.iconthree:
			
			 uriURL = Uri.parse(websiteaddress[2]);
	          intent = new Intent(Intent.ACTION_VIEW, uriURL);
	           startActivity(intent);
			break;
		case R.id.iconfour:
			
			 uriURL = Uri.parse(websiteaddress[3]);
	          intent = new Intent(Intent.ACTION_VIEW, uriURL);
	           startActivity(intent);
			break;
		case R.id.iconfive:
			
			 uriURL = Uri.parse(websiteaddress[4]);
	          intent = new Intent(Intent.ACTION_VIEW, uriURL);
	           startActivity(intent);
			break;
		case R.id.iconsix:
			  uriURL = Uri.parse(websiteaddress[5]);
	          intent = new Intent(Intent.ACTION_VIEW, uriURL);
	           startActivity(intent);
			
			break;
		}
	}
	
	/**
	 * Finishing after starting Main keeps Knowledge off the back stack.
	 */
	public void back(View v)
	{
		Intent intent = new Intent(this,Main.class);
		startActivity(intent);
		Knowledge.this.finish();
	}

    

}
