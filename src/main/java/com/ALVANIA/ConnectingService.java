/*
 * Runs a Bluetooth serial link to one device, exchanges short hex frames with it, and passes
 * replies to the rest of the app as broadcasts. A start command that carries an address goes to a
 * background looper, which opens an RFCOMM socket on a ConnectThread. Once connected, a
 * ConnectedThread reads frames, and bound clients write bytes through a Messenger. A "check"
 * broadcast sends a pairing frame, and a B0 reply starts a polling thread that repeats a status
 * frame and tears the link down when four polls go unanswered. Threads share state through this
 * object's fields and static ConstantValue flags such as BtconnectLost and BTreciverCounter.
 */
package com.ALVANIA;

import android.app.Service;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.os.Messenger;
import android.os.Process;
import android.util.Log;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.math.BigInteger;
import java.util.Arrays;
import java.util.UUID;

/**
 * Started with START_STICKY, it runs until stopSelf is called after a failed or lost connection,
 * or until the system destroys it.
 */
public class ConnectingService extends Service {
	private static final String   TAG = "ConnectingService";
	/**
	 * Service record UUID passed to createInsecureRfcommSocketToServiceRecord; the remote device
	 * must offer this same UUID.
	 */
	private static final UUID MY_UUID = UUID.fromString("00001101-0000-1000-8000-00805F9B34FB");
	
		public static final int STATE_CONNECTED = 1;
		public static final int ACCEPT_MSG = 2;
		public static final int STATE_LOST_CONNECT = 3;
	
	private  int CommandType = 0x00;//指令類型，B0~BD為0~13，非吻合命令表為0x88
	/**
	 * Pause in milliseconds between passes of the polling loop. It is 3 s by default and can be
	 * replaced by a CHANGE_CONTROLTHREAD_SLEEPTIME message. The loop reads it again on each pass,
	 * so a change applies after the current sleep.
	 */
	public int ControlThread_sleeptime=3*1000;
   private Thread ControlThread;//控制Thread
   private volatile boolean lostcontrol = false;//控制ControlThread主動結束
	/**
	 * Hex digit strings taken from the "check" broadcast and spliced into both the pairing and
	 * polling frames, so they must hold whole byte pairs before either frame is built.
	 */
	private String ClientID = null;
	private String MeterID = null;
	
	private BluetoothAdapter mAdapter ;//手機BLUETOOTH 器材
	private String Address ;//手機BLUETOOTH 器材MAC
	
	private Looper mServiceLooper;
	private ServiceHandler mServiceHandler = null;
	private ConnectThread mConnectThread = null;//與手機BLUETOOTH進行連接
	private ConnectedThread mConnectedThread = null;//連接完成後與手機BLUETOOTH進行服務
	
	/**
	 * Only ServiceHandler reads this, and nothing here sets it false, so every non-test start
	 * command builds a fresh ConnectThread.
	 */
	private boolean first = true;
	/**
	 * Set by a start command whose TestVersion extra is true; SENDING_MSG then goes to
	 * mBTSimulation instead of the socket.
	 */
	private boolean isTestVersion = false;
	private BTSimulation mBTSimulation;
	private CheckDataReceiver dataReceiver = null;
	@Override
	public void onCreate() {
		super.onCreate();
		// ServiceHandler takes start requests on this background looper; the blocking connect
		// itself runs on ConnectThread.
		HandlerThread thread = new HandlerThread("ServiceStartArguments", Process.THREAD_PRIORITY_BACKGROUND);
        thread.start();
        
        Log.d(TAG, "onCreate");
        
        
        mServiceLooper = thread.getLooper();
        mServiceHandler  = new ServiceHandler(mServiceLooper);
        dataReceiver = new CheckDataReceiver();
		IntentFilter checkdata = new IntentFilter();
		checkdata.addAction("check");
		registerReceiver(dataReceiver,checkdata);
	    // Cleared on each creation so that the first loss after this start is broadcast. After
	    // that, connectionLost sets it and skips the broadcast on later calls.
	    ConstantValue.BtconnectLost = false;

	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		Log.d(TAG, "onDestroy");
		// Closing the socket makes the reader thread's blocked readFully throw, which sends that
		// thread through connectionLost.
		if (mConnectedThread != null) {
			mConnectedThread.cancel();
			mConnectedThread = null;
			Log.d(TAG, " mConnectedThread onDestroy");
		}
		if (mConnectThread != null) {
			mConnectThread.cancel();
			mConnectThread = null;
			Log.d(TAG, " mConnectThread onDestroy");
		}
	       if (dataReceiver != null){
				 unregisterReceiver(dataReceiver);
				   dataReceiver = null;}
		// The polling loop ends after its current sleep. Quitting the looper stops ServiceHandler
		// from taking further start requests.
		lostcontrol = true;
		mServiceLooper.quit();
	
	}

	
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		Log.d(TAG, "onStartCommand");
		if(intent == null){//restarted by the system after it was killed: no device to connect to
			return START_STICKY;
		}
		// Extras must be present here. The test path only builds the simulation and opens no
		// socket. The normal path forwards the extras, including BLUETOOTH_ADDRESS, to
		// ServiceHandler.
		if(intent.getExtras().getBoolean("TestVersion")){//if it is test version
			isTestVersion = true;
			mBTSimulation = new BTSimulation(this);
		}else{
			
			
			Message msg = mServiceHandler.obtainMessage();
			msg.setData(intent.getExtras());
			mServiceHandler.sendMessage(msg);
			
		}
		     return START_STICKY;
	}
	
	@Override
	public boolean onUnbind(Intent intent) {
		return super.onUnbind(intent);
	}
	
	@Override
	public IBinder onBind(Intent intent) {
		return mMessenger.getBinder();
	}
	
	/**
	 * Bound clients send SENDING_MSG and CHANGE_CONTROLTHREAD_SLEEPTIME through this Messenger.
	 * IncomingHandler is built together with the service, so it runs on that constructing thread's
	 * looper.
	 */
	final Messenger mMessenger = new Messenger(new IncomingHandler());
	
	static final int SENDING_MSG = 1;
	static final int CONNECTION_LOST  = 2;
	static final int CHANGE_CONTROLTHREAD_SLEEPTIME = 3;

	/**
	 * Keys read from the message data are sendMessage, the raw bytes to write, and sleeptime, in
	 * milliseconds.
	 */
	class IncomingHandler extends Handler {
		
		@Override
		public void handleMessage(Message msg) {
			Bundle bundle ;
			switch(msg.what) {
				case SENDING_MSG :
				    if(isTestVersion){//test version, use BTSimulation
				    	Log.d(TAG, "testVersion");
				    	bundle = msg.getData();
						// The simulated reply is read back at once and broadcast with the same
						// action and extras as a real frame, so receivers handle both paths alike.
						mBTSimulation.Write(bundle.getByteArray("sendMessage"));
						Intent intent = new Intent();
						intent.putExtra("CommandType", mBTSimulation.getCommandType());
						intent.putExtra("acceptMessage", mBTSimulation.Read());
						intent.setAction("android.intent.action.acceptMessage");
						sendBroadcast(intent);
				    }else if(!ConstantValue.BtconnectLost){//BT lost connect,not send any data to BT
										 bundle = msg.getData();
				                         // Bytes go to the socket exactly as given, with no
				                         // framing or checksum added; a connection must already
				                         // have completed so that mConnectedThread is set.
				                         mConnectedThread.write(bundle.getByteArray("sendMessage"));
				    }
					Log.d(TAG, "IncomingHandler ----- handleMessage");	
					break;
				case CONNECTION_LOST :
					Log.d(TAG, "connection lost" );
					break;
				case CHANGE_CONTROLTHREAD_SLEEPTIME:
					Log.d(TAG, "CHANGE_CONTROLTHREAD_SLEEPTIME");
					bundle = msg.getData();
					// Takes effect at the polling thread's next sleep. A missing key yields 0,
					// which makes the loop poll without pausing.
					ControlThread_sleeptime = bundle.getInt("sleeptime");
					Log.d(TAG, "sleeptime"+bundle.getInt("sleeptime"));
				    break;
				default:
					super.handleMessage(msg);
			}
		}
	}

	/**
	 * Walks the string two hex digits at a time, adds up the byte values, keeps the low 8 bits and
	 * appends them as two lowercase hex digits. For F0A20101 the sum is 240+162+1+1 = 404, and 404
	 * & 0xFF = 148, giving F0A2010194. Input must have even length and contain only hex digits, or
	 * substring or parseInt throws.
	 */
	public String computeChecksum(String messange){//計算checksum
		String command = "";
		int checksum = 0;
		String oneByte;
		for(int i =0;i<messange.length();i+=2){
			oneByte = messange.substring(i,i+2);
			checksum += Integer.parseInt(oneByte,16);
			command +=messange.substring(i,i+2);
		}
		String hex = "FF";
		// With this 0xFF mask, the checksum is the byte sum modulo 256.
		long result = Integer.parseInt(hex,16);
		checksum &= result;//取低位元
		command +=String.format("%02x", checksum);
		return command;
	}	
	
	
	/**
	 * Example: for 00F0 the number 0x0100F0 yields the bytes 01 00 F0, and dropping the first
	 * leaves 00 F0, so the leading zero byte is kept.
	 */
	public byte[] fromHexString(String in){
		   // A leading 01 byte keeps the frame's leading zero bytes and any sign byte off; it is dropped again.
		   byte[] temp = new BigInteger("01" + in, 16).toByteArray();
		   return Arrays.copyOfRange(temp, 1, temp.length);
		}
	
	
	/**
	 * Runs on the background looper; each message carries a start command's extras.
	 */
	private final class ServiceHandler extends Handler {
		public ServiceHandler(Looper looper) {
			super(looper);
		}

		@Override
		public void handleMessage(Message msg) {//連接BLUETOOTH
			Log.d(TAG, "handleMessage");
			if(first){
				Bundle bundle = msg.getData();
				Address = bundle.getString("BLUETOOTH_ADDRESS");
				bundle.getString("BLUETOOTH_NAME");
				mAdapter = BluetoothAdapter.getDefaultAdapter();
				// getRemoteDevice only builds a handle from the MAC string; the actual link is
				// made later on ConnectThread.
				BluetoothDevice device = mAdapter.getRemoteDevice(Address);
				mConnectThread = new ConnectThread(device);
				mConnectThread.start();
			}else{
				Log.d(TAG, "handleMessage@@@");
			}
				
		}
	}
	/**
	 * Starts the polling thread after pairing succeeds with a B0 reply. On each pass where
	 * ConstantValue allows it, the thread sends F0 A2 ClientID MeterID plus a checksum and counts
	 * the poll as unanswered. Any frame the reader thread receives resets that count to 0. At the
	 * 3 s default, four polls with no reply in between, the first and fourth 9 s apart, raise the
	 * count to 4 and call connectionLost.
	 */
	private void keepControl() {//進行控制ControlThread
		ControlThread = new Thread (new Runnable(){
			@Override
			public void run(){
				while(lostcontrol == false){
				
					// Polls only while inAPP is true, A9DataTime is 0 and inSport is false;
					// otherwise the loop just sleeps and the counter stays where it is.
					if(ConstantValue.inAPP && ConstantValue.A9DataTime==0 && !ConstantValue.inSport){
					String sendMessage = "F0";
					sendMessage += "A2";
					sendMessage += ClientID;
					sendMessage += MeterID;
					sendMessage = computeChecksum(sendMessage);
					Log.d("ControlThread",sendMessage);
					// Writes from the polling thread to the same output stream that SENDING_MSG
					// and the check receiver write to from other threads.
					mConnectedThread.write(fromHexString(sendMessage));
					ConstantValue.BTreciverCounter++;
					if(ConstantValue.BTreciverCounter>3){
						Log.d("keepControl", "BTreciverCounter>3");

						  // connectionLost sets lostcontrol, so this loop exits after the sleep
						  // below.
						  connectionLost();
					}
					}
				
							try {
								Thread.sleep(ControlThread_sleeptime);
							} catch (Exception e) {
								
								e.printStackTrace();
							}
						
				}
				
			}
			
		});
		ControlThread.start();
		
	}
	
	/**
	 * Runs on ConnectThread once connect has succeeded. The reader thread is started before
	 * "connected" is broadcast, so a write prompted by that broadcast finds mConnectedThread
	 * already set.
	 */
	private void manageConnectedSocket(BluetoothSocket socket) {//BLUETOOTH 連接成功
		//===已連線，成功執行
		mConnectedThread = new ConnectedThread(socket);
		mConnectedThread.start();
		Log.d("manageConnect","______________________");
		Intent intent = new Intent();
		intent.setAction("connected");
		sendBroadcast(intent);
		Log.d("ConnectingService", "aaaa");
	}
	
	private void connectionFailed() {//BLUETOOTH 連接失敗
		Log.d(TAG, "connectionFailed");
		
		// A failed connect stops the service; nothing here retries it.
		this.stopSelf();
	}
	
	/**
	 * Reached from the polling thread or the reader thread. It can also run twice in a row when
	 * cancel closes the socket and the reader's blocked read then fails. The static BtconnectLost
	 * flag limits the connection_lost broadcast to the first call, and the null checks turn the
	 * later teardown steps into no-ops.
	 */
	private void connectionLost() {//藍芽失去連線
		if(ConstantValue.BtconnectLost==false){
			Log.d("ConnectionLost", "ConnectingService-- CONNECTIONLOST --");
			Intent intent = new Intent();
			intent.setAction("connection_lost");
			this.sendBroadcast(intent);
			ConstantValue.BtconnectLost = true;
		}
		if(mConnectedThread!= null){
			mConnectedThread.cancel();
			mConnectedThread = null;
			Log.d(TAG, "connectionLost");
		}
		
		
		if (mConnectThread != null) {
			// ConnectThread's socket is the one handed to ConnectedThread and closed above, so
			// only the reference is dropped here.
			mConnectThread = null;
			Log.d(TAG, "connectionLost");
		}
		if(ControlThread != null){
			lostcontrol = true;
			ControlThread = null;
			Log.d(TAG, "ControlThread");
		}
		
		// Stopping leads to onDestroy, which cancels whatever is still set and quits the looper.
		this.stopSelf();
	}
	
	/**
	 * Owns one RFCOMM socket for the chosen device. run blocks in connect, then either hands that
	 * same socket to manageConnectedSocket or stops the service on failure.
	 */
	private class ConnectThread extends Thread {//藍芽連接程序建立
        private final BluetoothSocket mmSocket;
        
        public ConnectThread(BluetoothDevice device) {
          
            BluetoothSocket tmp = null;
            try {
  				tmp = device.createInsecureRfcommSocketToServiceRecord(MY_UUID);
  				Log.d("Mira test","BT-1");
  			} catch (IOException e) { }
            mmSocket = tmp;
        }
       
        public void run() {
        	Log.d("ConnectThread","cancelDiscovery--");
            // Discovery is stopped first because an ongoing device search slows a connect attempt.
            mAdapter.cancelDiscovery();
            
			try {
				mmSocket.connect();//嘗試連線BLUETOOTH
				Log.d("ConnectThread","connect--");
			} catch (IOException connectException) {
               
                try {//若連線失敗則關閉socket
                	mmSocket.close();
                	Log.d("ConnectThread","close--");
                } catch (IOException closeException) { }
                Log.d("ConnectThread","connectionFailed--");
                connectionFailed();//輸出 提醒訊息 服務取消
                return;
            }
			Log.d("Connectthread","=============");
            manageConnectedSocket(mmSocket);
        }
        public void cancel() {
            try {
            	mmSocket.close();
            } catch (IOException e) { }
        }
    }
	
	/**
	 * Reads frames from the connected socket in a loop and holds the output stream that other
	 * threads write through. A frame is a lead byte, then a command byte from B0 to BD, then a
	 * body; the total length is fixed per command.
	 */
	private class ConnectedThread extends Thread {//連接進行服務
        private final BluetoothSocket mmSocket;
        private final DataInputStream mmInStream;
        private final OutputStream mmOutStream;
       
        public ConnectedThread(BluetoothSocket Socket) {
        	Log.d("Connectedhread", "++++++++++++++");
            mmSocket = Socket;
            InputStream tmpIn = null;
            OutputStream tmpOut = null;
       
            try {//取得socket的input跟output stream
                tmpIn = Socket.getInputStream();
                tmpOut = Socket.getOutputStream();
            } catch (IOException e) { }
       
           
            // DataInputStream supplies readFully, which blocks until the exact count arrives or
            // throws EOFException, an IOException, when the stream ends.
            mmInStream = new DataInputStream(tmpIn);
            mmOutStream = tmpOut;
        }
       
        public void run() {
        		
            // 30 bytes covers the longest frame, the 25 bytes used by B6 to BA.
            byte[] buffer = new byte[30];//讀資料字串
            String acceptMessage;
            int Length;//收到傳回的資料長度
        
 	        while (true) {
	            try {
	            	mmInStream.readFully(buffer, 0, 2);//LISTENING為阻擋式: the lead byte and the command
	            	acceptMessage = "";

	            	Log.d("acceptMesage---", acceptMessage);
	            	
	            	// Every branch below replaces this value.
	            	Length = buffer.length;
            		// Example: a header whose second byte is B1 gives Length 7 and CommandType 1,
            		// so five more bytes are read and acceptMessage becomes 14 uppercase hex
            		// digits.
            		if(String.format("%02X", buffer[1]).equals("B0")){//判斷指令(吻合命令表)
            			Length = 0x05;
            			CommandType = 0x00;
            		}	else if(String.format("%02X", buffer[1]).equals("B1")){
	            			Length = 0x07;
	            			CommandType = 0x01;
        			}else if(String.format("%02X", buffer[1]).equals("B2")){
            			Length = 0x12;
        				CommandType = 0x02;
        			}else if(String.format("%02X", buffer[1]).equals("B3")){
            			Length = 0x08;
        				CommandType = 0x03;
        			}else if(String.format("%02X", buffer[1]).equals("B4")){
            			Length = 0x10;
        				CommandType = 0x04;
        			}else if(String.format("%02X", buffer[1]).equals("B5")){
            			Length = 0x06;
        				CommandType = 0x05;
        			}else if(String.format("%02X", buffer[1]).equals("B6")){
            			Length = 25;
        				CommandType = 0x06;
        			}else if(String.format("%02X", buffer[1]).equals("B7")){
            			Length = 25;
        				CommandType = 0x07;
        			}else if(String.format("%02X", buffer[1]).equals("B8")){
            			Length = 25;
        				CommandType = 0x08;
        			}else if(String.format("%02X", buffer[1]).equals("B9")){
            			Length = 25;
        				CommandType = 0x09;
        			}else if(String.format("%02X", buffer[1]).equals("BA")){
            			Length = 25;
        				CommandType = 0x0a;
        			}else if(String.format("%02X", buffer[1]).equals("BB")){
            			Length = 0x12;
        				CommandType = 0x0b;
        			}else if(String.format("%02X", buffer[1]).equals("BC")){
            			Length = 0x08;
            			CommandType = 0x0c;
	            }else if(String.format("%02X", buffer[1]).equals("BD")){
	    			Length = 0x06;
	    			CommandType = 0x0d;
	    		}else{//非吻合命令表(無給值)
            			// No body is read, acceptMessage stays empty, and the next pass reads a
            			// new two-byte header straight after this one.
            			Length = 0x00;
            			Log.d(TAG,"BAD COMMAND");
        				CommandType = 0x88;
        			}
            	if(Length > 2)
            		mmInStream.readFully(buffer, 2, Length - 2);//the rest of the frame, however it arrives
            	
            	for (int i=0; i<Length; i++){//接收程序資料
            		acceptMessage += String.format("%02X", buffer[i]);
            	}
            	Log.d(TAG,acceptMessage );
            	Log.d(TAG,CommandType+"");
            	
            	boolean B9data = false;
            	// Only B0, BB and BD take extra actions here; B1 and B4 are only logged.
            	switch(CommandType){
            	case 0:
            		Intent intent = new Intent();
            		intent.putExtra("checkresult", "pairsussess");
            		intent.setAction("checkresult");
            		sendBroadcast(intent);
            		 // The null check keeps repeated B0 replies from starting a second polling
            		 // thread.
            		 if(ControlThread == null)
            			 keepControl();//配對成功 進行控制
            		break;
            	case 1:
            		Log.d(TAG,"got B1 data");
            		 
            	case 4:
            		Log.d(TAG,"got B4 data");
            		break;
            	   
            	case 11:
					// BB frames go out only as GetA9Data and skip the generic acceptMessage
					// broadcast below.
					B9data = true;
					Log.d(TAG,"GetBBData");
					
					Intent getIntent  = new Intent();
					getIntent .putExtra("acceptMessage", acceptMessage);
					getIntent.setAction("GetA9Data");
					sendBroadcast(getIntent );
					
					break;
	            
            	case 13://B7錯誤訊息error handler
	    			// The fifth byte of the six-byte BD frame selects the code sent as
	    			// B7ErrorValue; values not listed send nothing extra.
	    			int ackNumber = buffer[4];
	    			switch(ackNumber){
	    			case 2://motor error
	    				Log.d("B7 error", "motor error");
                  		 Intent intentB7Error = new Intent();
                  		 intentB7Error.putExtra("B7ErrorValue", "E02");
                  		 intentB7Error.setAction("B7Error");
                  		 sendBroadcast(intentB7Error);
	    				break;
	    			case 3://speed error
	    				Log.d("B7 error", "speed error");
                  		 Intent intentB7Speed = new Intent();
                  		 intentB7Speed.putExtra("B7ErrorValue", "E03");
                  		 intentB7Speed.setAction("B7Error");
                  		 sendBroadcast(intentB7Speed);
	    				break;
	    			case 4:
	    				Log.d("B7 error", "E04");
                  		 Intent intentB7Encoder= new Intent();
                  		 intentB7Encoder.putExtra("B7ErrorValue", "E04");
                  		 intentB7Encoder.setAction("B7Error");
                  		 sendBroadcast(intentB7Encoder);
	    				break;
	    			case 5:
	    				Log.d("B7 error", "E05");
                  		 Intent intentB7Inrush= new Intent();
                  		 intentB7Inrush.putExtra("B7ErrorValue", "E05");
                  		 intentB7Inrush.setAction("B7Error");
                  		 sendBroadcast(intentB7Inrush);
	    				break;
	    			case 6:
	    				Log.d("B7 error", "E06");
                  		 Intent intentB7ABC= new Intent();
                  		 intentB7ABC.putExtra("B7ErrorValue", "E06");
                  		 intentB7ABC.setAction("B7Error");
                  		 sendBroadcast(intentB7ABC);
	    				break;
	    			case 7:
	    				Log.d("B7 error", "EEPROM error");
                  		 Intent intentB7CM5V= new Intent();
                  		 intentB7CM5V.putExtra("B7ErrorValue", "E07");
                  		 intentB7CM5V.setAction("B7Error");
                  		 sendBroadcast(intentB7CM5V);
	    				break;
	    			case 8:
	    				Log.d("B7 error", "EEPROM error");
                  		 Intent intentB7UPSError = new Intent();
                  		 intentB7UPSError.putExtra("B7ErrorValue", "E01");
                  		 intentB7UPSError.setAction("B7Error");
                  		 sendBroadcast(intentB7UPSError);
	    				break;
	    			case 9://Safety key
	    				Log.d("B7 error", "Safety key error");
                  		 Intent intentB7SafetyError = new Intent();
                  		 intentB7SafetyError.putExtra("B7ErrorValue", "OFF");
                  		 intentB7SafetyError.setAction("B7Error");
                  		 sendBroadcast(intentB7SafetyError);
	    				break;
	    		 
	    			// Code 17 reports a failed pairing rather than a device error.
	    			case 17:
	                      Log.d(TAG, "\ufffdt\ufffd\uf962\ufffd\ufffd");
	                         Intent intentFail = new Intent();
	            		 intentFail.putExtra("checkresult", "pairfail");
	            		 intentFail.setAction("checkresult");
	        	   			sendBroadcast(intentFail);

	    				break;
	    			}
	    		   
	    			break;
            	default:
            	break;
            	
	            }
            	// Any header that was read, even an unmatched command, counts as a reply and
            	// clears the polling loop's unanswered count.
            	ConstantValue.BTreciverCounter=0;
            		if(!B9data){
            			Log.d("Background", ConstantValue.background_bt_back+"");
        				// Unmatched frames, marked 0x88, are not broadcast.
        				if(CommandType != 0x88 ){
           	        		Log.d(TAG,"acceptmessage" );
           	        		Intent i = new Intent();
           	        		i.putExtra("CommandType", CommandType);
           	        		i.putExtra("acceptMessage", acceptMessage);
           	        		i.setAction("android.intent.action.acceptMessage");
           	        		sendBroadcast(i);
        				}
            		}
            	
            	
            	// While TestB7 is set, every received frame also sends an E-5 B7Error broadcast.
            	if(ConstantValue.TestB7){
            		Log.d("B7 error", "Motor error");
            		Intent i = new Intent();
            		i.putExtra("B7ErrorValue", "E-5");
            		i.setAction("B7Error");
            		sendBroadcast(i);
            	}
	            	
	            } catch (IOException e) {
	            	Log.d(TAG, "connectionLost--1");
	            	// Any read failure, including one caused by cancel closing the socket, tears
	            	// the link down and ends this loop.
	            	connectionLost();
	            	break;
	            }
	        }
        }

        /**
         * Called from the handler, receiver and polling threads. Write errors are dropped, so a
         * broken link shows up only when the next read fails or the poll count runs out.
         */
        public void write(byte[] bytes) {
        	Log.d(TAG,"write");
        	try {
        		mmOutStream.write(bytes);//將bytes資料寫入至輸出資料流
        	} catch (IOException e) { }
        }

        public void cancel() {
            try {
            	mmSocket.close();
            } catch (IOException e) { }
        }
    }
	
	
	/**
	 * Registered in onCreate for the "check" action. It needs a completed connection because it
	 * writes through mConnectedThread.
	 */
	public class CheckDataReceiver extends BroadcastReceiver{
	    
		public CheckDataReceiver(){
		}
		
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			
			if("check".equals(action)){
				Log.d("ConnectingService","receiver clientID and MeterID" );
			  ClientID = intent.getStringExtra("ClientID");
			  MeterID = intent.getStringExtra("MeterID");
			  Log.d("ConnectingService",ClientID+","+MeterID );
				// Builds the pairing frame F0 A0 ClientID MeterID plus a checksum. A B0 reply
				// starts the polling loop, while a BD reply with code 17 reports that pairing
				// failed.
				String sendMessage = "F0";
				sendMessage += "A0";
				sendMessage += ClientID;
				sendMessage += MeterID;
				sendMessage = computeChecksum(sendMessage);
				Log.d("ConnectingService",sendMessage);
				mConnectedThread.write(fromHexString(sendMessage));
			}
			
		}
	}
	

	
}
