/*
 * Activity that finds nearby Bluetooth devices, hands the one the user picks to ConnectingService,
 * and moves on to Userchoice or Main depending on broadcasts sent back to it. onCreate registers
 * four receivers (device found, "connected", "checkresult", "connection_lost") and holds a screen
 * wake lock. onStart either asks the user to enable Bluetooth, with onActivityResult finishing
 * that path, or starts discovery at once. Each found device is appended to Bset and the list is
 * rebuilt, a tapped row starts the service, and the "connected" broadcast triggers a "check"
 * broadcast whose answer decides the next screen. onDestroy unregisters the receivers, releases
 * the lock and, if a connection attempt is still open, stops the service.
 */
package com.ALVANIA;

import android.app.AlertDialog;
import android.app.ListActivity;
import android.app.ProgressDialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Debug;
import android.os.Handler;
import android.os.PowerManager;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AbsoluteLayout;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.Toast;
import android.widget.ToggleButton;

import java.util.ArrayList;
import java.util.List;

// 此activity是搜尋藍芽裝置與建立藍芽通訊功能的主程式
public class Bluetoothdevice extends ListActivity
{  
	
	public final static int CONNECTED = 1;//藍芽連接
	
	/**
	 * Request code passed to startActivityForResult in onStart and matched in onActivityResult.
	 */
	private final static int REQUEST_ENABLE_BT = 3;
	private BluetoothAdapter mBluetoothAdapter ; //宣告藍芽物件	
	/**
	 * Devices in the order discovery reported them; showDevice builds list rows in this same
	 * order, so a row position is also an index into this list.
	 */
	private List<BluetoothDevice> Bset = new ArrayList<BluetoothDevice>();
	 private BTReceiver receiver = null;	
	AbsoluteLayout AL;
	private MyApp app;	
	private ProgressDialog dialog;	
	private Handler mHandler = new Handler();
	private ConnectedReceiver connectedReceiver = null;
	private CheckClientMeter checkClientMeter = null;
	private ProgressDialog progressDialog = null;
	/**
	 * Set to true only by the test button, then passed to ConnectingService as the "TestVersion"
	 * extra both there and in onListItemClick.
	 */
	private boolean isTestVersion = false;
	private Button testversion;
	private ToggleButton turntest = null;	
	
	/**
	 * Acquired in onCreate and released in onDestroy, so the screen stays bright for the whole
	 * life of this activity.
	 */
	PowerManager.WakeLock mWakeLock = null;
	
	/********************
	 * 
	 *  連線丟失的訊息接收器
	 * 
	 ********************/
	private ConnectLostReceiver lost_receiver = null;
	
	/**
	 * True once a device row has been tapped; CheckClientMeter clears it only on a successful
	 * pairing, and onDestroy reads it to decide whether to stop the service and cancel both
	 * dialogs.
	 */
	private boolean connectsw = false;
	/** Called when the activity is first created. */
	  @Override
	  protected void onCreate(Bundle savedInstanceState) 
	  {
	        super.onCreate(savedInstanceState);
	        
	        requestWindowFeature(Window.FEATURE_NO_TITLE);
	        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);	        
	        setContentView(R.layout.devices);
	        app=(MyApp)getApplication();
	        AL = (AbsoluteLayout)findViewById(R.id.devices);
			app.setBackground(AL,R.drawable.devices);

	        Log.d("janet","onCreate");

	        mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();//取得本機藍芽裝置

	        // If the adapter is null, then Bluetooth is not supported
	        if (mBluetoothAdapter == null)
	        {
	            // This only warns; onStart then neither asks to enable Bluetooth nor searches.
	            Toast.makeText(this, "Bluetooth is not available", Toast.LENGTH_LONG).show();
	        }	        
	        
	        //保持螢幕亮起，避免進入休眠
	        mWakeLock = ((PowerManager) getSystemService(Context.POWER_SERVICE))
	    			.newWakeLock(PowerManager.SCREEN_BRIGHT_WAKE_LOCK, "XYTEST");

		    // Acquired with no timeout, so it is held until onDestroy releases it.
		    mWakeLock.acquire();
		    
	    	Log.d("memory","========useMemory: "+ Debug.getNativeHeapAllocatedSize());  
	        
	         // Each receiver registered here is unregistered in onDestroy; onActivityResult
	         // replaces BTReceiver and ConnectedReceiver with new registered instances.
	         receiver = new BTReceiver();
			 IntentFilter filter = new IntentFilter(BluetoothDevice.ACTION_FOUND);
			 registerReceiver(receiver, filter); 
			 
			 
			 //訊息通知
			 connectedReceiver = new ConnectedReceiver();
			 // App-defined action string; ConnectedReceiver only reacts when the sender uses
			 // exactly this name.
			 IntentFilter connectedfilter = new IntentFilter("connected");
			 registerReceiver(connectedReceiver, connectedfilter);
			 
			 //接收checkclientmeter的結果
			 checkClientMeter = new CheckClientMeter();
			 IntentFilter checkCMFilter = new IntentFilter("checkresult");
			 registerReceiver(checkClientMeter,checkCMFilter);
			 
			 
			/*********************
			 * 
			 *   Register for Bluetooth lost connection receiver. 
			 * 
			 ********************/
			lost_receiver = new ConnectLostReceiver();
			IntentFilter lost_filter = new IntentFilter();
			lost_filter.addAction("connection_lost");
			registerReceiver(lost_receiver, lost_filter);
			

			 // The test button skips discovery: it starts the service in test mode, opens
			 // Userchoice and closes this screen.
			 testversion = (Button)findViewById(R.id.testversion); 
			 testversion.setOnClickListener(new View.OnClickListener()
				{
					public void onClick(View v)
					{							
						isTestVersion = true;
						Intent intent=new Intent(Bluetoothdevice.this,ConnectingService.class);	
						Bundle bundle =new Bundle();		
						bundle.putBoolean("TestVersion", isTestVersion);
						intent.putExtras(bundle);
						startService(intent);
						
						Intent typeone = new Intent(Bluetoothdevice.this,Userchoice.class);
						startActivity(typeone);
						finish();												
					}
				});
				
				// Whether the test button shows depends only on ConstantValue.bluetoothTestVer.
				if(ConstantValue.bluetoothTestVer)
					testversion.setVisibility(View.VISIBLE);
				else
					testversion.setVisibility(View.GONE);
	  }
	  
	  //---------------------------------------------------
		//	back()
		//---------------------------------------------------
		public void back(View v)
		{
			Log.d("Bluetoothdevice","back()");
			finish();		
		}
	  
	
	  @Override
	  protected void onDestroy()
	  {			  		  		  
		  super.onDestroy();  
		  
		  Log.d("bluetoothdevice","onDestroy");
		  
		  // Unregistered with no null check because onCreate always registers it.
		  unregisterReceiver(lost_receiver);
		  
		  if(receiver!=null)
		  {
			  unregisterReceiver(receiver);
		  }
		  
		  if(connectedReceiver!=null)
		  {
			  unregisterReceiver(connectedReceiver);
			  receiver=null;
			  connectedReceiver=null;
		  }
		  
		  if(mWakeLock!=null)
		  {
			  mWakeLock.release();
			  mWakeLock=null;
		  }
		  
		  if(checkClientMeter!=null)
		  {
			  unregisterReceiver(checkClientMeter);
			  checkClientMeter=null;
		  }
		  
		  
		  // Still true means a row was tapped but pairing did not succeed, so the service is
		  // stopped here; after a successful pairing the flag is false and the service keeps
		  // running.
		  if(connectsw)
		  {
			  
			  Intent intent =new Intent(Bluetoothdevice.this,ConnectingService.class);			 			 
			  stopService(intent);
			  dialog.cancel();
			  progressDialog.cancel();
		  }
		  
		  
		  // Drops the remaining references only after every receiver has been unregistered above.
		  recycleMember();
		  System.gc();
	  }
	  
	  
	
	  
	  private void recycleMember()
	  {
		  mHandler=null;
		  Bset.clear();
		  Bset=null;
		  receiver=null;
		  app=null;
		  AL=null;
	  }

		@Override
		protected void onPause()
		{
			super.onPause();			
			Log.d("Bluetoothdevice","onPause()");
		}
		
		@Override
		protected void onRestart()
		{
			super.onRestart();
		}
		
		@Override
		protected void onResume()
		{
			super.onResume();
		}


		@Override
		 protected void onListItemClick(ListView l, View v, int position, long id) 
		 {        
		   super.onListItemClick(l, v, position, id);
		   
		   //建立藍芽連接的訊號
		   Intent intent=new Intent(Bluetoothdevice.this,ConnectingService.class);	
		   Bundle bundle =new Bundle();
		   // Uses position directly as the Bset index, which holds because showDevice adds rows in
		   // Bset order.
		   bundle.putString("BLUETOOTH_NAME", Bset.get(position).getName());        
		   bundle.putString("BLUETOOTH_ADDRESS", Bset.get(position).getAddress());
		   bundle.putBoolean("TestVersion", isTestVersion);
		   intent.putExtras(bundle);
		   startService(intent);		   		   		   
		   Log.d("listview","onListItemClick");
		        
		   		  		   		 		   		
		   String bt_connecting;
		   // A language value of 1 selects the English text; any other value selects the other
		   // text.
		   if(ConstantValue.langauge==1)
			   bt_connecting = "Bluetooth connecting...";
		   else
			   bt_connecting = "\ufffds\ufffd\ufffd\ufffd\u016a\u07b8\u02f8m\ufffd\ufffd...";
		   // Indeterminate and cancelable; ConnectedReceiver or onDestroy closes it.
		   progressDialog = ProgressDialog.show(this, "",bt_connecting, true);
		   progressDialog.setCancelable(true);		   		   
		   
		   connectsw=true;
		   
		   
		 }

		// 建立藍芽開啟 : 根據剛剛取得的藍芽裝置，以及判斷App是否開啟藍芽
		  @Override
		  protected void onStart()
		  {
			  super.onStart();             
		    // With no adapter the activity stays on screen with an empty list.
		    if (mBluetoothAdapter == null)
		    	return;
		      //如果藍芽裝置未開啟，則會發出一個intent要求使用者開啟藍芽

		    if (!mBluetoothAdapter.isEnabled())
		    {
		        Intent enableIntent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
		        // The user's answer comes back to onActivityResult with REQUEST_ENABLE_BT.
		        startActivityForResult(enableIntent, REQUEST_ENABLE_BT);
		    }
		    else//藍芽已開啟，開始搜尋裝置
		    {
		    	String bt_state;
				if(ConstantValue.langauge==1)
					bt_state = "Bluetooth devices searching... ";
				else
					bt_state = "\ufffdj\ufffdM\ufffd\u016a\u07b8\u02f8m\ufffd\ufffd...";
			  
				//顯示正在搜尋藍芽裝置的dialog
				dialog = ProgressDialog.show(this, "",bt_state, true);
				dialog.setCancelable(true);
				//一開始執行搜尋任務 (由Handler post 一個runnable)
				mHandler.post(new Runnable()
				{
					@Override
					public void run()
					{
						// Starts a look for new nearby Bluetooth devices
						mBluetoothAdapter.startDiscovery();
					}
		  
				});
		  	}
		  }
		
		

		   @Override
		 	public void onBackPressed()
		 	{
		     	super.onBackPressed();
		     	Log.d("Bluetoothdevice","onBackPressed()");
		     	//--回前頁--//
				BackPage1();
		 	 
		 	}
		 	@Override
		 	protected void onStop() 
		 	{
		 		super.onStop();
		 		Log.d("Bluetoothdevice","onStop()");
		 	}

		  
		@SuppressWarnings("deprecation")
		@Override
		protected void onActivityResult(int requestCode, int resultCode, Intent data)
		{
			  super.onActivityResult(requestCode, resultCode, data);
			  
		     	switch (requestCode)
		     	{   	
		     		case REQUEST_ENABLE_BT: //若要求開啟藍芽(3)
		     		// On RESULT_OK both receivers are unregistered before being registered again,
		     		// so each stays registered once, then discovery starts as in onStart; any
		     		// other result shows a toast and closes the activity.
		     		if(resultCode== RESULT_OK)
		     		{
		     			//開啟藍芽後，再次註冊一個Receiver來聆聽來自遠端裝置的反應
		     				 unregisterReceiver(receiver);
		     				 receiver = new BTReceiver();
							 IntentFilter filter = new IntentFilter(BluetoothDevice.ACTION_FOUND);
							// Register the BroadcastReceiver
							 registerReceiver(receiver, filter);
							 
							 
							 //訊息通知
							 unregisterReceiver(connectedReceiver);
							 connectedReceiver = new ConnectedReceiver();
							 IntentFilter connectedfilter = new IntentFilter("connected");
							 registerReceiver(connectedReceiver, connectedfilter);
							 
							 String bt_state;
							 if(ConstantValue.langauge==1)
								 bt_state = "Bluetooth devices searching... ";
							 else
								 bt_state = "\ufffdj\ufffdM\ufffd\u016a\u07b8\u02f8m\ufffd\ufffd...";
							 
							 dialog = ProgressDialog.show(this,"",bt_state, true);
							 mHandler.post(new Runnable()
							 {
								@Override
								public void run()
								{
									// Starts a look for new nearby Bluetooth devices
									mBluetoothAdapter.startDiscovery();
								}
						  
							 });
		     		}
		     		else
		     		{
		     			// The toast shows this literal text.
		     			Toast.makeText(this, "bt_not_enabled_leaving", Toast.LENGTH_SHORT).show();
		     			finish();
		     		}
		     	}
		  }

		  // 將找到的藍芽裝置以列表顯示
		  public void showDevice()
		  {
			  // Rebuilt from the whole of Bset on every found device; Bset.add does no duplicate
			  // check, so a device reported twice appears twice.
			  List<String> list = new ArrayList<String>();
			  for(int i=0;i<Bset.size();i++)
			  {
				  StringBuffer entry = new StringBuffer();
				  entry.append(Bset.get(i).getAddress());
		       	  entry.append('\n');
			  	  entry.append(Bset.get(i).getName());
			  	  list.add(entry.toString());

			  }
			  final ArrayAdapter<String> adapter = new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, list);
			  
			  //需要在UI thread執行
			  mHandler.post(new Runnable()
			  {
				@Override
				public void run()
				{	
					//更新listview 
	    			setListAdapter(adapter);
				}
	  
			  });
		  } 

		  /**
		   * Opens Main and stops ConnectingService but does not finish this activity;
		   * onBackPressed's super call and the lost-connection dialog's button take care of
		   * closing it.
		   */
		  private void BackPage1()
		  {
			  Intent intent = new Intent(Bluetoothdevice.this, Main.class);
			  startActivity(intent);
			  Intent i = new Intent();
			  i.setClass(Bluetoothdevice.this, ConnectingService.class);
			  stopService(i);
		  }
		  
		 private class BTReceiver extends BroadcastReceiver 
		 {
			 
		     @Override
		     public void onReceive(Context context, Intent intent)
		     {

		         String action = intent.getAction();
		         // When discovery finds a device
		         if (BluetoothDevice.ACTION_FOUND.equals(action))
		         {
		        	 //關閉藍芽尋找裝置的dialog
		        	 dialog.cancel();		        	
		        	 BluetoothDevice Device = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
		        	 Bset.add(Device);
		        	 showDevice();
		        	 

		         } 		         
		     }
		   };
		   
		   public class CheckClientMeter extends BroadcastReceiver
		   {

			@Override
			public void onReceive(Context context, Intent intent) 
			{
				if(intent.getAction().equals("checkresult"))
				{
					Log.d("CheckClientMeter", "CheckClientMeter");
					
					// Only "pairsussess" and "pairfail" are acted on; any other value of the extra
					// leaves the screen as it is.
					if(intent.getStringExtra("checkresult").equals("pairsussess"))
					{	
						Intent typeone = new Intent(Bluetoothdevice.this,Userchoice.class);
						startActivity(typeone);
						
						String id_pair;
						if(ConstantValue.langauge==1)
							id_pair="Paired";
						else
							id_pair="配對成功";
						
						Toast.makeText(Bluetoothdevice.this, id_pair, Toast.LENGTH_SHORT).show();
						finish();
						
						// finish does not destroy the activity at once, and onDestroy runs later
						// on the main thread, so it sees false here and leaves ConnectingService
						// running for Userchoice.
						connectsw=false;
					}
					else if(intent.getStringExtra("checkresult").equals("pairfail"))
					{
						// On failure connectsw stays true, so onDestroy stops the service and
						// cancels both dialogs.
						Intent typeone = new Intent(Bluetoothdevice.this,Main.class);
						startActivity(typeone);
						finish();
						
						String id_pair;
						if(ConstantValue.langauge==1)
							id_pair="Can not pair";
						else
							id_pair="\ufffdt\ufffd\uf962\ufffd\ufffd";
						
						Toast.makeText(Bluetoothdevice.this, id_pair, Toast.LENGTH_SHORT).show();
					}
					
					
				}
				
			}
		   } 
		   
		   public class ConnectedReceiver extends BroadcastReceiver
		   {

			public void MyReceiver()
			{
				
			}

			@Override
			public void onReceive(Context context, Intent intent)
			{
				 String action = intent.getAction();
				 if ("connected".equals(action))
			     {	
					 
					 Log.d("aaa","connectedReceiver");
					 
					    String bt_connect;
					    if(ConstantValue.langauge==1)
					    	 bt_connect = "Bluetooth connected";
					    else
					    	 bt_connect = "藍芽已連線";					    	
						Toast.makeText(Bluetoothdevice.this, bt_connect, Toast.LENGTH_SHORT).show();	
						
						
						// Closes the "connecting" dialog opened in onListItemClick.
						progressDialog.cancel();
					    	
					    	/*
					    	 * 在連線成功後,廣播要求檢查clientmeter
					    	 * @param   ClientID (存在ConstantValue)
					    	 * @param   MeterID  (存在ConstantValue)
					    	 * 
					    	 */
						    Intent clientMeter = new Intent();						    							    
						    // IDs come from ConstantValue; CheckClientMeter listens for the
						    // "checkresult" answer to this "check" broadcast.
						    clientMeter.putExtra("ClientID", ConstantValue.ClientID);
						    clientMeter.putExtra("MeterID", ConstantValue.MeterID);
						    clientMeter.setAction("check");
						    sendBroadcast(clientMeter);

				 
			     }
			     
			     Log.d("aaa","connectedReceiver");				 				
				}
		   }
		   
		   
		   
		   /*************************
		    * 
		    *   Bluetooth Lost Connection Handler
		    * 
		    ***********************/
		   // Bluetooth connection lost procedure.
			public class ConnectLostReceiver extends BroadcastReceiver
			{

				@Override
				public void onReceive(Context context, Intent intent) 
				{
					Log.d("connection lost", "-- CONNECTION LOST DIALOG --");
					AlertDialog.Builder connect_lost_builder = new AlertDialog.Builder(Bluetoothdevice.this);
							
					// With cancelable false, and a key listener that returns false and so consumes
					// no key, the positive button is the only way to dismiss the dialog.
					connect_lost_builder.setCancelable(false);
					// Impede all search buttons to cancel the dialog.
					connect_lost_builder.setOnKeyListener(new DialogInterface.OnKeyListener()
		            {
						@Override
						public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) 
						{
							return false;
						}  	            
		            });
					
					if(ConstantValue.langauge==1)
					{
						connect_lost_builder.setMessage("Bluetooth connection is lost");
						connect_lost_builder.setPositiveButton("Ok", new DialogInterface.OnClickListener()
						{

							@Override
							public void onClick(DialogInterface dialog, int which) 
							{
								// BackPage1 opens Main and stops the service; finish then closes
								// this screen.
								BackPage1();
								finish();		
							}			    		
			            						
			            });
					}
					else
					{
						connect_lost_builder.setMessage("\ufffd\u016a\u07a4w\ufffd_\ufffdu");
						connect_lost_builder.setPositiveButton("\ufffdT\ufffdw", new DialogInterface.OnClickListener()
						{

							@Override
							public void onClick(DialogInterface dialog, int which)
							{
								BackPage1();
								finish();		
							}			    		
			        
						});
					}
						
						
					// Built on this activity's context, so the alert shows over the device list.
					AlertDialog lost_dialog = connect_lost_builder.create();
					lost_dialog.show();
				}
				
			}

}
