/*
 * Shows the detail screen for one route picked earlier, identified by the SECTION index and
 * memberID in the intent extras. It looks up the member's saved point index in IrouteDbAdapter,
 * turns it into a distance in the chosen unit, fills in the route name, lengths, map image and
 * country title, and hides "continue" when nothing is left to resume. A "connection_lost"
 * broadcast opens a blocking dialog that returns to Main and stops ConnectingService. Each
 * navigation button tears down the shared B7Reciver and forwards the same extras, with isNewStart
 * set for IrouteABPage.
 */
package com.ALVANIA;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Debug;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsoluteLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.ALVANIA.sqlite.IrouteDbAdapter;
import com.ALVANIA.turn.B7Reciver;

import java.text.NumberFormat;
import java.util.Locale;

public class IrouteDetailPage extends ImageActivity {
	
	MyApp app;
	private AbsoluteLayout al;
	/**
	 * Registered in onCreate and unregistered in onDestroy; the two calls must stay paired,
	 * because unregistering an unknown receiver throws.
	 */
	private ConnectLostReceiver lost_receiver;
	/**
	 * The instance this page created; ConstantValue.b7 is static and can be replaced.
	 */
	private B7Reciver b7;
	
	// I routes的圖標
	private ImageView iroute_title;
	private ImageView iroute_continue;
	
	private TextView info_fromto;
	private TextView info_routelenght;
	private	TextView info_last;
	
	public final static String Map = "map";
	/**
	 * Extras key for the route index. Every per-route table here has 20 entries, so the value must
	 * be 0 to 19.
	 */
	public final static String SECTION = "section";
	
	public final static int PARIS = 1;
	public final static int NEWYORK = 2;
	public final static int ITALY = 3;
	public final static int FRANCE = 4;
	public final static int franceCC = 1;
	public final static int franceIS = 2;
	public final static int franceSP = 3;
	public final static int italyFT = 4;
	public final static int italyRR = 5;
	public final static int italyTC = 6;
	
    ImageView logo;
	/**
	 * Extras from the starting intent, holding SECTION and memberID. The navigation buttons add
	 * isNewStart and pass the bundle on.
	 */
	public Bundle DeliverData;
	
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
        // A 1920-pixel-wide screen gets its own layout; both layouts must declare the same view
        // ids, since all later code finds views by id.
        if(ConstantValue.screen_width == 1920){
		    setContentView(R.layout.iroutedetailpage_1920);
	    } else {
		    setContentView(R.layout.iroutedetailpage);
	    }
        
		
		app = (MyApp)getApplication();
		al = (AbsoluteLayout) findViewById(R.id.iroutedetailroot);
		ConstantValue.background_change = 1 - ConstantValue.background_change;
		// Style 1, 2 or 3 picks bg, bg_green or bg_red, each drawn with one of the two setters
		// chosen by the flipped flag; any other style keeps the layout's background.
		switch(ConstantValue.style){
		case 1:
			if(ConstantValue.background_change == 0){
				app.setBackground(al, R.drawable.bg);
			} else {
				app.setBackground_b(al, R.drawable.bg);
			}
			break;
		case 2:
			if(ConstantValue.background_change == 0){
				app.setBackground(al, R.drawable.bg_green);
			} else {
				app.setBackground_b(al, R.drawable.bg_green);
			}
			break;
		case 3:
			if(ConstantValue.background_change == 0){
				app.setBackground(al, R.drawable.bg_red);
			} else {
				app.setBackground_b(al, R.drawable.bg_red);
			}
			break;
		}
		
		logo = (ImageView) findViewById(R.id.iroutedetaillogo);
		app.setImage(logo, R.drawable.logo_iroute);
		
		// get data from last intent
		Intent intent  = this.getIntent();
		DeliverData = intent.getExtras();
		
		// set all page
		initIrouteDetailPage();
		
		Log.d("memory", "========useMemory: "+ Debug.getNativeHeapAllocatedSize());
		
		lost_receiver = new ConnectLostReceiver();
		IntentFilter lost_filter = new IntentFilter();
		lost_filter.addAction("connection_lost");
		registerReceiver(lost_receiver, lost_filter);

		// Stored in a static field. Every exit path from this page calls DestoryB7 before leaving,
		// and onDestroy tears down this page's own one.
		ConstantValue.b7 = new B7Reciver(this,al,DeliverData);
		// Created only after the page is filled in, and given the root layout and the same extras.
		ConstantValue.b7.initialB7();
		b7 = ConstantValue.b7;
	}
	
	@Override 
	protected void onStart() {
	    super.onStart();
	    // inAPP is true from onStart until onPause clears it.
	    ConstantValue.inAPP = true;
	}
	
	protected void onDestroy(){
		super.onDestroy();
		// Views are unbound and fields cleared before the receiver and B7Reciver are torn down, so
		// no view work can follow this method.
		unbindDrawables(findViewById(R.id.iroutedetailroot));
		recycleMember();
		unregisterReceiver(lost_receiver);
		b7.DestoryB7();
		System.gc();
	}
	
	protected void onPause(){
		super.onPause();
		ConstantValue.inAPP = false;
	}
	/**
	 * Used only by the connection-lost dialog: ends B7Reciver, opens Main and stops
	 * ConnectingService; the caller then finishes this page.
	 */
	private void BackPage1(){
		ConstantValue.b7.DestoryB7();
		Intent intent = new Intent(IrouteDetailPage.this,Main.class);
		startActivity(intent);
		
		Intent i = new Intent();
		i.setClass(IrouteDetailPage.this,ConnectingService.class);
		stopService(i);
	}
	
	/**
	 * After this runs, the views, app and DeliverData are null, so no later code may touch them.
	 */
	private void recycleMember() {
		info_fromto = null;
		info_routelenght = null;
		info_last = null;
		iroute_title = null;
		iroute_continue = null;
		al = null;
		logo = null;
		app = null;
		DeliverData = null;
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
	
    /**
     * Shows a dialog whenever the "connection_lost" action is broadcast while the receiver is
     * registered, which is from onCreate to onDestroy.
     */
    public class ConnectLostReceiver extends BroadcastReceiver{

		@Override
		public void onReceive(Context arg0, Intent arg1) {
			Log.d("connection lost", "-- CONNECTION LOST DIALOG --");
			AlertDialog.Builder connect_lost_builder = new AlertDialog.Builder(IrouteDetailPage.this);
			// With cancel disabled, and a key listener that returns false without acting, the
			// button is the only way out.
			connect_lost_builder.setCancelable(false);
			connect_lost_builder.setOnKeyListener(new DialogInterface.OnKeyListener(){
				public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event){
					return false;
				}
			});
			// Language 1 uses the English text; any other value uses the else-branch strings. Both
			// buttons run BackPage1 and then finish.
			if(ConstantValue.langauge == 1){
				connect_lost_builder.setMessage("Bluetooth connection is lost");
				connect_lost_builder.setPositiveButton("Ok",new DialogInterface.OnClickListener(){
					public void onClick(DialogInterface dialog,int which){
						BackPage1();
						finish();
					}
				});
			}else{
				connect_lost_builder.setMessage("\ufffd\u016a\u07a4w\ufffd_\ufffdu");
				connect_lost_builder.setPositiveButton("\ufffdT\ufffdw" ,new DialogInterface.OnClickListener(){
					public void onClick(DialogInterface dialog,int which){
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
	 * Returns the saved progress as a distance string in the unit set by ConstantValue.Unit. The
	 * adapter and the cursor are closed in both branches.
	 */
	private String LastDistance(int id , int mapindex){

		IrouteDbAdapter mIrouteDbAdapter = new IrouteDbAdapter(this);
		String distance;
		mIrouteDbAdapter.open();
		Cursor cursor = mIrouteDbAdapter.QueryData(id, mapindex);
		
		// No saved row gives "0". ShowInfo then hides continue, and the miles text shows 0.0.
		if(cursor.getCount() == 0){			
			Log.d("cursor.getCount()=",""+cursor.getCount());
			distance = "0";
			mIrouteDbAdapter.close();
			cursor.close();
		}else{
			Log.d("cursor.getCount()","cursor.getCount()!=0");
			cursor.moveToFirst();
			
			cursor.getInt(2);
			// the result is parsed back with Float.valueOf, so keep a '.' decimal separator
			NumberFormat nf = NumberFormat.getInstance(Locale.US);
			// At most two fraction digits: for example, 6.8399997 is formatted as "6.84".
			nf.setMaximumFractionDigits(2);

			// Column 3 holds the saved point index that GetLaseDistance turns into a distance.
			int index = cursor.getInt(3);
			distance = String.valueOf(nf.format(GetLaseDistance(index) ));
			Log.d("index---",""+index);
			Log.d("distance---",distance);
			cursor.close();
			mIrouteDbAdapter.close();
		}
		return distance;
		
	}
	
	/**
	 * Splits the route's total length evenly over its points and scales by the saved index.
	 */
	private float GetLaseDistance(int potoindex) {
		float[] totallength = {
				13.68f,6.75f,7.78f,21.78f,10.54f,15.45f,5.6f,4.9f,8.02f,5.23f,
				4.66f,6.68f,4.94f,6.31f,8.73f,4.68f,21.35f,10.57f,5.05f,9.25f};
		// The route comes from the extras rather than a parameter; ShowInfo passes the same
		// SECTION value to LastDistance, so the two agree.
		int mapnum = DeliverData.getInt(SECTION);
		// four point arrays per route (MX, MY, PX, PY); the MX array gives the point count
		int[] pointArrays = {
				R.array.iroute_australia_1_MX,R.array.iroute_australia_1_MY,R.array.iroute_australia_1_PX,R.array.iroute_australia_1_PY,
				R.array.iroute_australia_2_MX,R.array.iroute_australia_2_MY,R.array.iroute_australia_2_PX,R.array.iroute_australia_2_PY,
				R.array.iroute_belgium_1_MX,R.array.iroute_belgium_1_MY,R.array.iroute_belgium_1_PX,R.array.iroute_belgium_1_PY,
				R.array.iroute_belgium_2_MX,R.array.iroute_belgium_2_MY,R.array.iroute_belgium_2_PX,R.array.iroute_belgium_2_PY,
				R.array.iroute_france_1_MX,R.array.iroute_france_1_MY,R.array.iroute_france_1_PX,R.array.iroute_france_1_PY,
				R.array.iroute_france_2_MX,R.array.iroute_france_2_MY,R.array.iroute_france_2_PX,R.array.iroute_france_2_PY,
				R.array.iroute_france_3_MX,R.array.iroute_france_3_MY,R.array.iroute_france_3_PX,R.array.iroute_france_3_PY,
				R.array.iroute_germany_1_MX,R.array.iroute_germany_1_MY,R.array.iroute_germany_1_PX,R.array.iroute_germany_1_PY,
				R.array.iroute_germany_2_MX,R.array.iroute_germany_2_MY,R.array.iroute_germany_2_PX,R.array.iroute_germany_2_PY,
				R.array.iroute_italy_1_MX,R.array.iroute_italy_1_MY,R.array.iroute_italy_1_PX,R.array.iroute_italy_1_PY,
				R.array.iroute_italy_2_MX,R.array.iroute_italy_2_MY,R.array.iroute_italy_2_PX,R.array.iroute_italy_2_PY,
				R.array.iroute_russia_1_MX,R.array.iroute_russia_1_MY,R.array.iroute_russia_1_PX,R.array.iroute_russia_1_PY,
				R.array.iroute_russia_2_MX,R.array.iroute_russia_2_MY,R.array.iroute_russia_2_PX,R.array.iroute_russia_2_PY,
				R.array.iroute_spain_1_MX,R.array.iroute_spain_1_MY,R.array.iroute_spain_1_PX,R.array.iroute_spain_1_PY,
				R.array.iroute_spain_2_MX,R.array.iroute_spain_2_MY,R.array.iroute_spain_2_PX,R.array.iroute_spain_2_PY,
				R.array.iroute_uk_1_MX,R.array.iroute_uk_1_MY,R.array.iroute_uk_1_PX,R.array.iroute_uk_1_PY,
				R.array.iroute_uk_2_MX,R.array.iroute_uk_2_MY,R.array.iroute_uk_2_PX,R.array.iroute_uk_2_PY,
				R.array.iroute_usa_1_MX,R.array.iroute_usa_1_MY,R.array.iroute_usa_1_PX,R.array.iroute_usa_1_PY,
				R.array.iroute_usa_2_MX,R.array.iroute_usa_2_MY,R.array.iroute_usa_2_PX,R.array.iroute_usa_2_PY,
				R.array.iroute_usa_3_MX,R.array.iroute_usa_3_MY,R.array.iroute_usa_3_PX,R.array.iroute_usa_3_PY};
		// mapnum*4 selects the route's MX array; for example, route 2 reads entry 8,
		// iroute_belgium_1_MX.
		int count = getResources().getIntArray(pointArrays[mapnum*4]).length;
		// Example: route 0 is 13.68 km; with 100 points, each step is 0.1368 km, so index 50 gives
		// 6.84 km.
		float distance  = totallength[mapnum]/count;
		// Unit is a numeric string: 1 means kilometres and any other number miles. A non-numeric
		// value throws NumberFormatException.
		if(Integer.parseInt(ConstantValue.Unit) == 1){              //Km
			// An index equal to the point count is the full route length: it counts as finished and
			// reports 0, which hides the continue button.
			if(potoindex != count)
				return potoindex*distance; // km
			else
				return 0.0f;
		}else{														//Mi
			// 0.6213712 converts kilometres to miles, so 6.84 km becomes about 4.25.
			if(potoindex != count)
				return potoindex*distance*0.6213712f; 												// mile
			else
				return 0.0f;
		}
	}
	
	/**
	 * Finds the text and image views, fills them through ShowInfo, then sets the button and logo
	 * images by language.
	 */
	private void initIrouteDetailPage() {
		iroute_title = (ImageView)findViewById(R.id.iroute_detail_title);
		iroute_continue = (ImageView)findViewById(R.id.iroutedetail_continue);
		
		info_fromto = (TextView)findViewById(R.id.infofromto);
		info_routelenght = (TextView)findViewById(R.id.inforoutelenght);
		info_last = (TextView)findViewById(R.id.infolast);
		
		info_fromto.setTextColor(Color.BLACK);
		info_routelenght.setTextColor(Color.BLACK);
		info_last.setTextColor(Color.BLACK);
		
		// get data from last intent
		Intent intent  = this.getIntent();
		DeliverData = intent.getExtras();
		
		ShowInfo(DeliverData.getInt(SECTION));
		
		// change page by language
		switch(ConstantValue.langauge){
		case 1:
			ImageView iv = (ImageView) findViewById(R.id.iroutedetaillogo);
			app.setImage(iv, R.drawable.logo_iroute);
			((ImageView)findViewById(R.id.iroutedetail_back)).setImageResource(R.drawable.button_back);
			((ImageView)findViewById(R.id.iroutedetail_continue)).setImageResource(R.drawable.button_continue);
			((ImageView)findViewById(R.id.iroutedetail_newstart)).setImageResource(R.drawable.button_newstart);
			((ImageView)findViewById(R.id.infobg)).setImageResource(R.drawable.info_bg);
			break;
		case 2:
			iv = (ImageView) findViewById(R.id.iroutedetaillogo);
			app.setImage(iv, R.drawable.logo_iroute_ch);
			((ImageView)findViewById(R.id.iroutedetail_back)).setImageResource(R.drawable.button_back_ch);
			((ImageView)findViewById(R.id.iroutedetail_continue)).setImageResource(R.drawable.button_continue_ch);
			((ImageView)findViewById(R.id.iroutedetail_newstart)).setImageResource(R.drawable.button_newstart_ch);
			((ImageView)findViewById(R.id.infobg)).setImageResource(R.drawable.info_bg_ch);
			break;
		}
	}
	
	/**
	 * dis is already in the chosen unit. The route length comes from fixed text tables indexed by
	 * route, with miles labelled "ml".
	 */
	private void SetInfo(int mapnum, String dis) {
		final String[] infoname = {
				"Centennial","Rose Bay","City Run","Helf Marathon","River Seine",
				"Cap Ferrat","Les Quais","Tiergarden","Theresienwiese","Leonardo da Vinci",
				"Parco Sempione","Kremlin Circle","Komendantskiy","La Preciados","Pte Aragon",
				"City","Half Marathon","Central Park","Santa Monica Sand Run","Monument Run"		
		};
		final String[] infolength = {
			"Route length 13.68 km","Route length 6.75 km","Route length 7.78 km","Route length 21.78 km","Route length 10.54 km",
			"Route length 15.45 km","Route length 5.6 km","Route length 4.9 km","Route length 8.02 km","Route length 5.23 km",
			"Route length 4.66 km","Route length 6.68 km","Route length 4.94 km","Route length 6.31 km","Route length 8.73 km",
			"Route length 4.68 km","Route length 21.35 km","Route length 10.57 km","Route length 5.05 km","Route length 9.25 km"
		};
		final String[] infolength_ml = {
				"Route length 8.5 ml","Route length 4.19 ml","Route length 4.83 ml","Route length 13.53 ml","Route length 6.55 ml",
				"Route length 9.6 ml","Route length 3.48 ml","Route length 3.04 ml","Route length 4.98 ml","Route length 3.25 ml",
				"Route length 2.9 ml","Route length 4.15 ml","Route length 3.07 ml","Route length 3.92 ml","Route length 5.42 ml",
				"Route length 2.9 ml","Route length 13.27 ml","Route length 6.56 ml","Route length 3.13 ml","Route length 5.75 ml"
				};
		
		
		info_fromto.setText(infoname[mapnum]);
		if(Integer.parseInt(ConstantValue.Unit) == 1){
			info_routelenght.setText(infolength[mapnum]);
			info_last.setText("Last distance " + dis+" km");
		}else{
			info_routelenght.setText(infolength_ml[mapnum]);
			// In miles, the text is parsed and printed as a float: "4.25" stays 4.25, but "0"
			// shows as 0.0.
			float last = Float.valueOf(dis);
			info_last.setText("Last distance " + last +" ml");
			
		}
					
		
	}

	/**
	 * Fetches the saved distance first, because it decides whether continue stays visible.
	 */
	private void ShowInfo(int mapnum){
		String dis = LastDistance(DeliverData.getInt("memberID"),mapnum);
		ImageView iv = (ImageView)findViewById(R.id.iroutedetail);
		// The map image and title are chosen by the same route index as every other table here.
		app.setTextImage(iv, new int[]{
				R.drawable.iroute_australia_1,R.drawable.iroute_australia_2,R.drawable.iroute_belgium_1,R.drawable.iroute_belgium_2,R.drawable.iroute_france_1,
				R.drawable.iroute_france_2,R.drawable.iroute_france_3,R.drawable.iroute_germany_1,R.drawable.iroute_germany_2,R.drawable.iroute_italy_1,
				R.drawable.iroute_italy_2,R.drawable.iroute_russia_1,R.drawable.iroute_russia_2,R.drawable.iroute_spain_1,R.drawable.iroute_spain_2,
				R.drawable.iroute_uk_1,R.drawable.iroute_uk_2,R.drawable.iroute_usa_1,R.drawable.iroute_usa_2,R.drawable.iroute_usa_3,
				}[mapnum]);	

		// Titles repeat by country, so all routes of one country share a title.
		iroute_title.setImageResource(new int[]{
				R.drawable.title_australia,R.drawable.title_australia,R.drawable.title_belgium,R.drawable.title_belgium,R.drawable.title_france,
				R.drawable.title_france,R.drawable.title_france,R.drawable.title_germany,R.drawable.title_germany,R.drawable.title_italy,
				R.drawable.title_italy,R.drawable.title_russia,R.drawable.title_russia,R.drawable.title_spain,R.drawable.title_spain,
				R.drawable.title_uk,R.drawable.title_uk,R.drawable.title_usa,R.drawable.title_usa,R.drawable.title_usa,
				
		}[mapnum]);
		SetInfo(mapnum, dis);
		
		// Zero covers both a missing row and a finished route, so continue is hidden in either
		// case.
		if((Float.valueOf(dis) == 0.0))
			iroute_continue.setVisibility(View.GONE);

	}

	/**
	 * Returns to IrouteAllViewPage with the same extras after ending B7Reciver.
	 */
	public void back(View v) {	
		ConstantValue.b7.DestoryB7();
		Intent intent =new Intent(this,IrouteAllViewPage.class);	
		intent.putExtras(DeliverData);			
		startActivity(intent);
		finish(); 
	}
	

	/**
	 * Sets isNewStart to true so IrouteABPage starts the route over; the other extras pass through
	 * unchanged.
	 */
	public void newstart(View v) {
		ConstantValue.b7.DestoryB7();
		DeliverData.putBoolean("isNewStart", true);		
		Intent intent =new Intent(this,IrouteABPage.class);	
		intent.putExtras(DeliverData);			
		startActivity(intent);
		finish(); 
	}
	
	/**
	 * Sets isNewStart to false so IrouteABPage resumes from the saved progress.
	 */
	public void continueStart(View v) {
		ConstantValue.b7.DestoryB7();
		DeliverData.putBoolean("isNewStart", false);		
		Intent intent =new Intent(this,IrouteABPage.class);	
		intent.putExtras(DeliverData);			
		startActivity(intent);
		finish(); 
	}
	
}
