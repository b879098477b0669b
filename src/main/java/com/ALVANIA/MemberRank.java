/*
 * Shows a ten-row table of the current member's rank records (date, time, distance, calories) and
 * sends taps on it to other pages. onCreate picks the layout and background, then initRank reads
 * every rank row from the cursor's end backward. It fills rows for the member whose ID came in the
 * launch extras, keeps each row's rank id alongside the views, and registers a receiver for lost
 * connections. The launch Bundle DeliverData is passed to every page started from here, and the
 * B7Reciver held in ConstantValue.b7 is torn down before each move away. The exitsw flag lets
 * button and row navigation happen at most once, while ConstantValue flags record whether this
 * page is started and in the foreground.
 */
package com.ALVANIA;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsoluteLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.ALVANIA.sqlite.RankDbAdapter;
import com.ALVANIA.sqlite.UserDbAdapter;
import com.ALVANIA.turn.B7Reciver;

import java.util.ArrayList;
import java.util.List;

public class MemberRank extends ConnectActivity {
	private B7Reciver b7; // this page's own, which onDestroy tears down
	
	private RankDbAdapter mRankDbAdapter;
	private UserDbAdapter mUserDbAdapter;
	
	MyApp app;
	
	//log out用
	private ConnectLostReceiver lost_receiver ;
	
	Thread mthread;
	boolean terminate=false;
	
	AbsoluteLayout AL;
	/**
	 * Forty views, four per table row in the order date, time, distance, calories; row n (counted
	 * from 0) starts at index n*4, so row 3's distance view is index 14.
	 */
	private List<TextView> rank = new ArrayList<TextView>();
	/**
	 * Rank ids (column 0) in the same order as the filled rows, so id.get(n) belongs to the row
	 * starting at view n*4; it holds fewer than ten entries when the member has fewer records.
	 */
	private List<Integer> id=new ArrayList<Integer>(); //存放每次運動資料
	
	/**
	 * Launch extras, read for the int "memberID"; the same Bundle is forwarded to every page
	 * started here, and detail adds "RankDate" to it.
	 */
	public  Bundle DeliverData;
	/**
	 * Set once navigation away has begun; home, recovery, workout and detail return at once while
	 * it is true, so a second tap cannot start another page.
	 */
	private boolean exitsw = false;
	
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Only a screen width of exactly 1920 selects the large layout; every other width uses the
		// default one.
		if(ConstantValue.screen_width==1920)
			setContentView(R.layout.memberrank_1920);
		else
			setContentView(R.layout.memberrank);
		app = (MyApp)getApplication();
		AL = (AbsoluteLayout) findViewById(R.id.memberrank);
		Log.d("MemberRank---","onCreate");
		// Flips background_change between 0 and 1 on each creation, choosing between MyApp's two
		// background slots. With style 1 and the flag at 0, bg goes through setBackground; the
		// next creation puts it through setBackground_b. Styles other than 1, 2 and 3 set no
		// background.
		ConstantValue.background_change = 1 - ConstantValue.background_change;	
		switch(ConstantValue.style){
		
		case 1:
			if(ConstantValue.background_change == 0)
				app.setBackground(AL,R.drawable.bg);
			else
				app.setBackground_b(AL,R.drawable.bg);
			break;
		case 2:
			if(ConstantValue.background_change == 0)
				app.setBackground(AL,R.drawable.bg_green);
			else
				app.setBackground_b(AL,R.drawable.bg_green);
			break;
		case 3:
			if(ConstantValue.background_change == 0) 
				app.setBackground(AL,R.drawable.bg_red);
			else 
				app.setBackground_b(AL,R.drawable.bg_red);		
			break;
		}
		
		Intent intent = getIntent();
 		DeliverData = intent.getExtras();
		
		mRankDbAdapter = new RankDbAdapter(this);
		mUserDbAdapter=new UserDbAdapter(this);
		// initRank needs both adapters and DeliverData, so it runs after they are set.
		initRank();
		//開啟接收B7service廣播
 		ConstantValue.b7=new B7Reciver(this,AL,DeliverData);
 		// ConstantValue.b7 now holds this page's receiver, bound to its layout and extras; the
 		// navigation methods tear it down through that static field.
 		ConstantValue.b7.initialB7();
 		b7 = ConstantValue.b7;
	}

	
	/**
	 * Binds the forty table views, fills up to ten rows for the member, trims that member's
	 * records, then registers the connection-lost receiver. Only language 1 sets the English
	 * images and builds distance text; for other languages the distance cell stays empty.
	 */
	private void initRank() 
	{
		
		switch(ConstantValue.langauge)
		{
			case 1://eng
			{
				
				ImageView iv=(ImageView) findViewById(R.id.memberrank_text);
				app.setTextImage(iv,R.drawable.rank_text);
				((ImageView) findViewById(R.id.rankhome)).setImageResource(R.drawable.button_home);
				((ImageView) findViewById(R.id.rankworkout)).setImageResource(R.drawable.button_workout);
				((ImageView) findViewById(R.id.rankrecovery)).setImageResource(R.drawable.button_recovery);
				
				break;
			}
		}
		
		rank.add((TextView) findViewById(R.id.ranldate1));
		rank.add((TextView) findViewById(R.id.ranltime1));
		rank.add((TextView) findViewById(R.id.ranldist1));
		rank.add((TextView) findViewById(R.id.ranlcal1));
		
		rank.add((TextView) findViewById(R.id.ranldate2));
		rank.add((TextView) findViewById(R.id.ranltime2));
		rank.add((TextView) findViewById(R.id.ranldist2));
		rank.add((TextView) findViewById(R.id.ranlcal2));
		
		rank.add((TextView) findViewById(R.id.ranldate3));
		rank.add((TextView) findViewById(R.id.ranltime3));
		rank.add((TextView) findViewById(R.id.ranldist3));
		rank.add((TextView) findViewById(R.id.ranlcal3));
		
		rank.add((TextView) findViewById(R.id.ranldate4));
		rank.add((TextView) findViewById(R.id.ranltime4));
		rank.add((TextView) findViewById(R.id.ranldist4));
		rank.add((TextView) findViewById(R.id.ranlcal4));
		
		rank.add((TextView) findViewById(R.id.ranldate5));
		rank.add((TextView) findViewById(R.id.ranltime5));
		rank.add((TextView) findViewById(R.id.ranldist5));
		rank.add((TextView) findViewById(R.id.ranlcal5));
		
		rank.add((TextView) findViewById(R.id.ranldate6));
		rank.add((TextView) findViewById(R.id.ranltime6));
		rank.add((TextView) findViewById(R.id.ranldist6));
		rank.add((TextView) findViewById(R.id.ranlcal6));
		
		rank.add((TextView) findViewById(R.id.ranldate7));
		rank.add((TextView) findViewById(R.id.ranltime7));
		rank.add((TextView) findViewById(R.id.ranldist7));
		rank.add((TextView) findViewById(R.id.ranlcal7));
		
		rank.add((TextView) findViewById(R.id.ranldate8));
		rank.add((TextView) findViewById(R.id.ranltime8));
		rank.add((TextView) findViewById(R.id.ranldist8));
		rank.add((TextView) findViewById(R.id.ranlcal8));
		
		rank.add((TextView) findViewById(R.id.ranldate9));
		rank.add((TextView) findViewById(R.id.ranltime9));
		rank.add((TextView) findViewById(R.id.ranldist9));
		rank.add((TextView) findViewById(R.id.ranlcal9));
		
		rank.add((TextView) findViewById(R.id.ranldate10));
		rank.add((TextView) findViewById(R.id.ranltime10));
		rank.add((TextView) findViewById(R.id.ranldist10));
		rank.add((TextView) findViewById(R.id.ranlcal10));
		
		
		
		// Both adapters are open only for the cursor work in this method and are closed right
		// after it.
		mRankDbAdapter.open();
		mUserDbAdapter.open();
   		Cursor cursor = mRankDbAdapter.queryAllRank();   		   
   		// This first pass only logs each row, walking from the last to the first, and leaves the
   		// cursor before the first row.
   		cursor.moveToLast();
   		//印出資料 
		for(int i=0;i<cursor.getCount();i++)
   		{ 
   			Log.d("rank",""+cursor.getInt(0)+","+cursor.getInt(1)+","+cursor.getString(2)+","+cursor.getFloat(3)+","+cursor.getString(9));
   			cursor.moveToPrevious();
   		}
   		
   		int ranknumber=cursor.getCount();
	   	// After the logging pass isLast is false, so the cursor is moved back to the last row; for
	   	// an empty cursor the loop below never runs.
	   	if (!cursor.isLast()){
	   		cursor.moveToLast();
	   	}
	   	
	   	Log.d("ranknumber",""+ranknumber);
	   	 
		// ranknum counts the member's rows seen so far and is the table row filled next; other
		// members' rows are passed over without counting.
		int ranknum=0;
		for(int i=0; i < ranknumber; i++)
		{
			
		 	if( cursor.getInt(1)== DeliverData.getInt("memberID") )
		 	{
		 		// This check comes before any view access, because an eleventh row would need
		 		// index 40, past the forty views. Reaching it deletes that one record by its rank
		 		// id and stops, so each visit removes at most one record beyond the ten shown:
		 		// with fourteen stored records, four visits bring the member down to ten.
		 		if(ranknum>=10)
		 		{
		 			Log.d("delete rank",""+cursor.getInt(0));
		 			mRankDbAdapter.deleteRank(cursor.getInt(0));
		 			ranknum++;
		 			break;
		 		}
		 		
		 		Log.d("cursor.getInt(1)",""+cursor.getInt(1));//memberID 
		 		Cursor usercursor = mUserDbAdapter.queryMember(cursor.getInt(1));
		 		
		 		usercursor.moveToFirst();
		 		
		 		// Columns read: 0 rank id, 1 member ID, 2 date, 3 distance in km, 4 time, 5
		 		// calories.
		 		float distance=cursor.getFloat(3);
		 		Log.d("distance",""+distance);
		 		String date=cursor.getString(2);
		 		Log.d("date",""+date);
		 		String time=cursor.getString(4);
		 		Log.d("time",""+time);
		 		String dist="";
	 			String cal=cursor.getString(5);
	 			Log.d("cal",""+cal);
		 		
		 		switch(ConstantValue.langauge)
		 		{
			 		case 1://eng	
			 			// Unit is a string, so Integer.parseInt throws NumberFormatException if it
			 			// is not a number; unit 1 shows the stored km value as is.
			 			if(Integer.parseInt(ConstantValue.Unit)==1)	
			 			{		
			 				//km
			 				dist=""+distance+" km";

			 			}
						else
						{
							//miles					
							distance=(distance*0.6213712f);
							// Any other unit converts km to miles rounded to one decimal: 10 km
							// gives 6.213712, times 10 is 62.13712, rounded to 62, divided by 10
							// is 6.2, shown as "6.2 ml".
							distance=((float)Math.round(distance*10f)/10f);
							dist=""+distance+" ml";

						}	
						break;
		 			
		 		}
		 		
		 		// Row ranknum fills views ranknum*4 to ranknum*4+3; the third row (ranknum 2) uses
		 		// views 8 to 11.
		 		rank.get(ranknum*4).setText(date);
				rank.get(ranknum*4+1).setText(time);
				rank.get(ranknum*4+2).setText(dist);
				rank.get(ranknum*4+3).setText(cal);
				// Appended in the same order as the rows, so detail finds this record at
				// id.get(ranknum).
				id.add(cursor.getInt(0));
				usercursor.close();
				ranknum++;
				
			}
		 	// Steps toward the first row for every record, the member's or not, so each row is
		 	// visited once unless the trim above breaks out early.
		 	cursor.moveToPrevious();
		 	
	   }
		
		cursor.close();
		mUserDbAdapter.close();
		mRankDbAdapter.close();
		
		for(int i=0;i<id.size();i++)
	   	   	Log.d("eee",String.valueOf(id.get(i)));
		
		
		// Registered here and unregistered in onDestroy; a "connection_lost" broadcast while this
		// page lives opens the lost-connection dialog.
		lost_receiver=new ConnectLostReceiver();
		IntentFilter lost_filter=new IntentFilter();
		lost_filter.addAction("connection_lost");
		registerReceiver(lost_receiver,lost_filter);
 		
	}
	
	
	
	/**
	 * Tears down this page's own B7Reciver, drops view and list references, detaches drawables and
	 * empties the root layout, unregisters the receiver from initRank, and clears the started flag
	 * set in onStart.
	 */
	protected void onDestroy() {
		super.onDestroy();
		b7.DestoryB7();
		Log.d("MemberRank---","onDestroy");
		if(!terminate){ 
			terminate=true;
		}
		app=null;
		AL=null;
		// findViewById still finds the root although AL was just cleared, since it searches the
		// content view, not the field.
		unbindDrawables(findViewById(R.id.memberrank));
		unregisterReceiver(lost_receiver);
		rank.clear();
		rank=null;
		id.clear();
		id=null;
		ConstantValue.MemberRankonStart=false;
		
		mRankDbAdapter=null;
		mUserDbAdapter=null;
	}
	
	protected void onPause() {
		super.onPause();
		// inAPP is cleared whenever the page leaves the foreground and is set again only in
		// onStart.
		ConstantValue.inAPP=false;
	}
	
	
	protected void onStart() {
		super.onStart();
		// Marks this page as started; onDestroy clears the flag.
		ConstantValue.MemberRankonStart=true;
		ConstantValue.inAPP=true;
	}

	/**
	 * Walks the view tree depth first. Children are handled before removeAllViews, because after
	 * removal the child count is zero and the loop would visit nothing.
	 */
	private void unbindDrawables(View view) {
	       if (view.getBackground() != null) {
	           view.getBackground().setCallback(null);
	       }   
	       if (view instanceof ViewGroup) 
	       {
	           for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
	               unbindDrawables(((ViewGroup) view).getChildAt(i));
	           }
	           ((ViewGroup) view).removeAllViews();
	       }
	}

	/**
	 * Goes to MemberGuestMain with the same extras and finishes this page; the exitsw guard lets
	 * only the first tap do it.
	 */
	public void home(View view) {
		if(!exitsw)
		{
			ConstantValue.b7.DestoryB7();
			Intent intent = new Intent(this,MemberGuestMain.class);
			intent.putExtras(DeliverData);
			startActivity(intent);
			finish();
			exitsw = true;
		}
	}
	
	public void recovery(View view) {  	
		// Does nothing while ConstantValue.RecoveryonStart is true; otherwise it acts like home
		// with Recovery as the target, setting exitsw first.
		if(!ConstantValue.RecoveryonStart)
		{
			if(!exitsw)
			{	
				exitsw = true;
				ConstantValue.b7.DestoryB7();
	    	
				Intent mintent=new Intent(this,Recovery.class);
				mintent.putExtras(DeliverData);
				startActivity(mintent);
				finish();
			}	
		}
	}
	/**
	 * Used when the connection is lost: tears down the shared B7Reciver, starts Main without the
	 * member extras and stops ConnectingService. It does not finish this page; the dialog button
	 * does that right after.
	 */
	private void BackPage1() {
		ConstantValue.b7.DestoryB7();
		//回到登入頁面
		Intent intent = new Intent(this, Main.class);
		startActivity(intent);
		//log out   
        Intent i=new Intent();
		i.setClass(MemberRank.this, ConnectingService.class);
		stopService(i);
		
	}
	public void workout(View view) { 		
		// Same guards as recovery, using ConstantValue.WorkoutonStart and the Workout page.
		if(!ConstantValue.WorkoutonStart)
		{
			if(!exitsw)
			{
				exitsw = true;	
				ConstantValue.b7.DestoryB7();
				Intent intent = new Intent(this, Workout.class);
				//傳值
				intent.putExtras(DeliverData);
				startActivity(intent);
				finish();
			}	
		}
	}
	
	/**
	 * Opens RankDetail for the tapped row, passing that row's rank id as "RankDate". A tap on an
	 * empty row does nothing and leaves the page's buttons working.
	 */
	public void detail(View view) {
		Log.d("detail-----", "detail");
		if(!exitsw)
		{
			// All four views of a row share one case. Each case checks that row's date view, at
			// index 4 times the row's number counted from 0, and sends id at that number: row 5
			// checks view 16 and sends id.get(4).
			switch (view.getId()) 
			{			
				case R.id.ranldate1:
				case R.id.ranltime1:
				case R.id.ranldist1:
				case R.id.ranlcal1:
				if(!rank.get(0).getText().toString().isEmpty())	
				{
					DeliverData.putInt("RankDate",id.get(0));
					Intent intent = new Intent(this, RankDetail.class);
					//傳值
					intent.putExtras(DeliverData);
					startActivity(intent);
					finish();
				}	
				break;
				case R.id.ranldate2:
				case R.id.ranltime2:
				case R.id.ranldist2:
				case R.id.ranlcal2:
				if(!rank.get(4).getText().toString().isEmpty())	
				{	
					DeliverData.putInt("RankDate",id.get(1));
					Intent intent = new Intent(this, RankDetail.class);
					//傳值
					intent.putExtras(DeliverData);
					startActivity(intent);
					finish();
				}	
				break;
				case R.id.ranldate3:
				case R.id.ranltime3:
				case R.id.ranldist3:
				case R.id.ranlcal3:
				if(!rank.get(8).getText().toString().isEmpty())	
				{
					DeliverData.putInt("RankDate",id.get(2));
					Intent intent = new Intent(this, RankDetail.class);
					//傳值
					intent.putExtras(DeliverData);
					startActivity(intent);
					finish();
				}	
				break;
				case R.id.ranldate4:
				case R.id.ranltime4:
				case R.id.ranldist4:
				case R.id.ranlcal4:
				if(!rank.get(12).getText().toString().isEmpty())	
				{
					DeliverData.putInt("RankDate",id.get(3));
					Intent intent = new Intent(this, RankDetail.class);
					//傳值
					intent.putExtras(DeliverData);
					startActivity(intent);
					finish();
				}	
				break;	
				case R.id.ranldate5:
				case R.id.ranltime5:
				case R.id.ranldist5:
				case R.id.ranlcal5:
				if(!rank.get(16).getText().toString().isEmpty())	
				{
					DeliverData.putInt("RankDate",id.get(4));
					Intent intent = new Intent(this, RankDetail.class);
					//傳值
					intent.putExtras(DeliverData);
					startActivity(intent);
					finish();
				}	
				break;
				case R.id.ranldate6:
				case R.id.ranltime6:
				case R.id.ranldist6:
				case R.id.ranlcal6:
				if(!rank.get(20).getText().toString().isEmpty())	
				{
					DeliverData.putInt("RankDate",id.get(5));
					Intent intent = new Intent(this, RankDetail.class);
					//傳值
					intent.putExtras(DeliverData);
					startActivity(intent);
					finish();
				}	
				break;
				case R.id.ranldate7:
				case R.id.ranltime7:
				case R.id.ranldist7:
				case R.id.ranlcal7:
				if(!rank.get(24).getText().toString().isEmpty())	
				{
					DeliverData.putInt("RankDate",id.get(6));
					Intent intent = new Intent(this, RankDetail.class);
					//傳值
					intent.putExtras(DeliverData);
					startActivity(intent);
					finish();
				}	
				break;
				case R.id.ranldate8:
				case R.id.ranltime8:
				case R.id.ranldist8:
				case R.id.ranlcal8:
				if(!rank.get(28).getText().toString().isEmpty())	
				{
					DeliverData.putInt("RankDate",id.get(7));
					Intent intent = new Intent(this, RankDetail.class);
					//傳值
					intent.putExtras(DeliverData);
					startActivity(intent);
					finish();
				}	
				break;
				case R.id.ranldate9:
				case R.id.ranltime9:
				case R.id.ranldist9:
				case R.id.ranlcal9:
				if(!rank.get(32).getText().toString().isEmpty())	
				{
					DeliverData.putInt("RankDate",id.get(8));
					Intent intent = new Intent(this, RankDetail.class);
					//傳值
					intent.putExtras(DeliverData);
					startActivity(intent);
					finish();
				}	
				break;
				case R.id.ranldate10:
				case R.id.ranltime10:
				case R.id.ranldist10:
				case R.id.ranlcal10:
				if(!rank.get(36).getText().toString().isEmpty())	
				{
					DeliverData.putInt("RankDate",id.get(9));
					Intent intent = new Intent(this, RankDetail.class);
					//傳值
					intent.putExtras(DeliverData);
					startActivity(intent);
					finish();
				}	
				break;
				
			}
			// Only a filled row starts RankDetail and finishes this page.
			if(isFinishing())
			{
				// Setting exitsw here makes any later tap on a button or row return at once while
				// the page is closing.
				exitsw = true;
				ConstantValue.b7.DestoryB7();
			}
					
		}
		
		
		
		
	}
	
	//log out 用
	public class ConnectLostReceiver extends BroadcastReceiver
    { 
			/**
			 * Builds and shows a dialog that Back and outside touches cannot dismiss; its button
			 * is the only way out, calling BackPage1 and then finishing this page.
			 */
			@Override
			public void onReceive(Context context, Intent intent) {
		      Log.d("connection lost","-- CONNECTION LOST DIALOG --");
		      AlertDialog.Builder connect_lost_builder=new AlertDialog.Builder(MemberRank.this);
		      connect_lost_builder.setCancelable(false);
		      connect_lost_builder.setOnKeyListener(new  DialogInterface.OnKeyListener()
		      {
		    	  @Override 
		    	  public boolean onKey(DialogInterface dialog, int keyCode,KeyEvent event) 
				  {
					// Returning false leaves key handling to the dialog, which
					// setCancelable(false) already keeps from closing on Back.
					return false;
				  }
		      });
		      
		    // Language 1 gets the English message and button; every other language gets the other
		    // message and label, with the same button action.
		    if(ConstantValue.langauge==1)
			{
		      connect_lost_builder.setMessage("Bluetooth connection is lost");  
		      connect_lost_builder.setPositiveButton("Ok",new DialogInterface.OnClickListener()
		    	{   
					@Override
					public void onClick(DialogInterface btnDialog, int which)
					{
						BackPage1();
						MemberRank.this.finish();
					}
		    	});
			}
		    else
		    {
		    	connect_lost_builder.setMessage("\ufffd\u016a\u07a4w\ufffd_\ufffdu");  
		        connect_lost_builder.setPositiveButton("\ufffdT\ufffdw",new DialogInterface.OnClickListener()
		    	{   
					@Override
					public void onClick(DialogInterface btnDialog, int which)
					{
						BackPage1();
						MemberRank.this.finish();
					}
		    	});
		    }
			
			// Built on MemberRank.this, an Activity context, which an AlertDialog needs in order
			// to show.
			final AlertDialog Lost_dialog=connect_lost_builder.create();
	        Lost_dialog.show();
	    	
			};//onReceive
			
    };//receiver
}
