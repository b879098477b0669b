/*
 * A list screen that logs traffic with ConnectingService. While started, it binds to the service
 * and registers for "android.intent.action.acceptMessage" broadcasts. Each received string is
 * added to mmMessage with the prefix "Module: " and the list is redisplayed. sendCommand adds the
 * outgoing hex command to the same list before sending its bytes as a SENDING_MSG message.
 * onServiceConnected starts thread and showMessage posts through mmHandler, so both must be
 * assigned before the binding connects or a message arrives. The checksum and hex helpers match
 * ConnectActivity's, with added logging.
 */
package com.ALVANIA;

import android.app.ListActivity;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;
import android.util.Log;
import android.widget.ArrayAdapter;

import java.math.BigInteger;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class ConnectListActivity extends ListActivity {
	/**
	 * Shared by the broadcast receiver and sendCommand, and shown through a new ArrayAdapter on
	 * each change.
	 */
	public List<String> mmMessage = new ArrayList<String>();
	boolean mBound;
	Messenger mService = null;
	private MyReceiver receiver;

	public Handler mmHandler;
	public Thread thread;
	public boolean isHaveThread = false;

	@Override
	protected void onStart() {
		super.onStart();
		// Bind to the service
		Intent intent = new Intent(this, ConnectingService.class);
		// Binding lasts only while the page is started: onStop undoes it along with the receiver
		// registered below.
		mBound = bindService(intent, mConnection, Context.BIND_AUTO_CREATE);
		Log.d("connectactivity", "onStart");
		receiver = new MyReceiver();
		IntentFilter filter = new IntentFilter();
		filter.addAction("android.intent.action.acceptMessage");
		registerReceiver(receiver, filter);

	}

	@Override
	protected void onStop() {
		super.onStop();
		if (mBound) {
			unbindService(mConnection);
			mBound = false;
		}
		// Each onStart creates and registers a new receiver, so this call keeps register and
		// unregister paired.
		unregisterReceiver(receiver);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();

	}

	public class MyReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			// Expects the broadcast to carry extras with the string "acceptMessage".
			String acceptMessage = intent.getExtras()
					.getString("acceptMessage");
			mmMessage.add("Module: " + acceptMessage + "\n");
			showMessage();
			Log.d("connectactivity", acceptMessage);

		}
	}

	private ServiceConnection mConnection = new ServiceConnection() {

		public void onServiceConnected(ComponentName className, IBinder service) {
			mService = new Messenger(service);
			mBound = true;
			Log.d("vv", "onServiceConnected");
			// Unlike ConnectActivity, this starts thread without checking isHaveThread.
			thread.start();
		}

		public void onServiceDisconnected(ComponentName className) {
			mService = null;
			Log.d("vv", "onServiceDisconnected");
		}
	};

	public void bindConnectService() {
		Intent intent = new Intent(this, ConnectingService.class);
		mBound = bindService(intent, mConnection, Context.BIND_AUTO_CREATE);
	}

	/**
	 * Checks mBound, so a second call does nothing.
	 */
	public void unbindConnectService() {
		if (mBound) {
			unbindService(mConnection);
			mBound = false;
		}
	}

	/**
	 * Builds the adapter over the live list and hands setListAdapter to mmHandler, so the list is
	 * set on that handler's thread.
	 */
	public void showMessage() {
		final ArrayAdapter<String> adapter = new ArrayAdapter<String>(this,
				android.R.layout.simple_list_item_1, mmMessage);
		mmHandler.post(new Runnable() {
			public void run() {
				setListAdapter(adapter);
			}
		});
	}

	public void sendCommand(String command) {
		// Once more than 240 lines are held, the whole log is cleared before the new command is
		// added.
		if (mmMessage.size() > 240) {
			mmMessage.clear();
		}
		mmMessage.add(command);
		showMessage();
		// Sends without checking ConstantValue.inAPP, so mService must already be connected.
		Message msgstart = Message.obtain(null, ConnectingService.SENDING_MSG, 0, 0);
		Bundle BUNDLE = new Bundle();
		BUNDLE.putByteArray("sendMessage", fromHexString(command));
		msgstart.setData(BUNDLE);

		try {
			mService.send(msgstart);
		} catch (RemoteException e1) {
			e1.printStackTrace();
		}
	}

	/**
	 * Same additive checksum as in ConnectActivity. For example, "0102" sums to 3 and returns
	 * "010203".
	 */
	public String computeChecksum(String messange) {
		String command = "";
		int checksum = 0 ;
		for (int i = 0; i < messange.length(); i = i + 2) {
			Log.d("computechecksum", messange.substring(i, i + 2));
			checksum += Integer
					.parseInt(messange.substring(i, i + 2), 16);
			command = command + messange.substring(i, i + 2);
		}
		checksum = checksum & Integer.parseInt("FF", 16);
		Log.d("checksum", checksum +"");
		Log.d("checksum", Integer.toHexString(checksum) +"");
		if(checksum < 16){
			command += "0"+Integer.toHexString(checksum);
		}else{
			command += Integer.toHexString(checksum);
		}

		return command;
	}
	/**
	 * Recomputes the checksum over all but the last two hex digits and compares it numerically
	 * with those digits. For example, "010203" is correct.
	 */
	public boolean isChecksumCorrect(String acceptmessage){
    	String CHECKSUM1 = acceptmessage.subSequence(acceptmessage.length()-2, acceptmessage.length()).toString();
    	Log.d("hhh",CHECKSUM1);
    	Log.d("llll",acceptmessage.substring(0,acceptmessage.length()-2).toString());
    	String ACCEPT = computeChecksum(acceptmessage.substring(0,acceptmessage.length()-2).toString());
    	Log.d("ppp",ACCEPT);
    	String CHECKSUM2 = ACCEPT.substring(ACCEPT.length()-2, ACCEPT.length()).toString();
    	Log.d("fff",CHECKSUM2);
    	int TEST = 0;
    	Log.d("uuuu",TEST+"");
    	Log.d("uuu",Integer.parseInt(CHECKSUM1,16)+"");
    	if(Integer.parseInt(CHECKSUM2,16)==Integer.parseInt(CHECKSUM1,16)){
    		return true;
    	}else{
    		return false;
    	}
	}
	/**
	 * Pads 0 to 15 to two hex digits, so 5 gives "05".
	 */
	public String fromDecimal(int in) {
		String Hexstring;
		if (in <= 15) {
			Hexstring = "0" + Integer.toHexString(in);
		} else {
			Hexstring = Integer.toHexString(in);
		}
		return Hexstring;
	}

	/**
	 * For example, "00ff" becomes 0x0100ff, whose bytes {01, 00, ff} lose the first and leave {00,
	 * ff}.
	 */
	public byte[] fromHexString(String in) {
		// A leading 01 byte keeps the command's leading zero bytes and any sign byte off; it is
		// dropped again.
		byte[] temp = new BigInteger("01" + in, 16).toByteArray();
		Log.d("fromHexString", in);
		return Arrays.copyOfRange(temp, 1, temp.length);
	}

	/**
	 * For example, {00, ff} gives 0x100ff and then "00ff", keeping the leading zero byte.
	 */
	public String toHexString(byte[] in) {
		// A 1 bit above the bytes keeps their leading zeros and no sign; it is dropped again.
		BigInteger B = new BigInteger(1, in).setBit(in.length * 8);
		return (B.toString(16).substring(1));
	}

}
