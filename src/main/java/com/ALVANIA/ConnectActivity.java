/*
 * Base activity for pages that talk to ConnectingService. onCreate removes the title bar, goes
 * full screen, holds a screen-bright wake lock, forces landscape when the requested orientation is
 * unspecified or portrait, and binds to the service. sendCommand turns a hex string into bytes and
 * posts it as a SENDING_MSG message through the Messenger that onServiceConnected sets. The
 * helpers build and check a one-byte additive checksum, convert between hex strings and byte
 * arrays, and truncate floats to one decimal place.
 */
package com.ALVANIA;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.os.Debug;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.Messenger;
import android.os.PowerManager;
import android.os.RemoteException;
import android.util.Log;
import android.view.Window;
import android.view.WindowManager;

import com.ALVANIA.imagemanager.ImageManager;

import java.math.BigInteger;
import java.util.Arrays;

public class ConnectActivity extends Activity {
	public ImageManager IM;
	// set screen orientation
	private int vOrientation = this.getRequestedOrientation();

	boolean mBound;
	Messenger mService = null;

	public Handler mmHandler;
	public Thread thread;
	/**
	 * When true, onServiceConnected starts thread, so work can wait until mService is set.
	 */
	public boolean isHaveThread = false;

	PowerManager.WakeLock mWakeLock;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);

		PowerManager pM = (PowerManager) getSystemService(Context.POWER_SERVICE);
		// Keeps the screen on and bright while the page is in front: onStop releases the lock,
		// onStart takes it again and onDestroy lets it go.
		mWakeLock = pM.newWakeLock(PowerManager.SCREEN_BRIGHT_WAKE_LOCK, "XYTEST");
		// Without reference counting, one release undoes any number of acquires, so the acquires
		// in onCreate and onStart stay balanced by the single release in onStop.
		mWakeLock.setReferenceCounted(false);
		mWakeLock.acquire();

		IM = new ImageManager(this);

		// lock screen orientation
		if (vOrientation == ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED) {
			// Unspecified and portrait both become landscape, and any other requested orientation
			// is kept.
			this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
		} else if (vOrientation == ActivityInfo.SCREEN_ORIENTATION_PORTRAIT)
			this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);

		Intent intent = new Intent(this, ConnectingService.class);
		// BIND_AUTO_CREATE starts the service if it is not running. mService stays null until
		// onServiceConnected runs. mBound records the binding, so onDestroy unbinds even when the
		// service went away or never connected.
		mBound = bindService(intent, mConnection, Context.BIND_AUTO_CREATE);
		Log.d("ConnectActivity", "====onCreate====" + "useMemory: "
				+ android.os.Debug.getNativeHeapAllocatedSize());
	}

	private ServiceConnection mConnection = new ServiceConnection() {
		public void onServiceConnected(ComponentName className, IBinder service) {
			mService = new Messenger(service);
			mBound = true;
			Log.d("vv", "onServiceConnected");
			if (isHaveThread) {
				thread.start();
			}
		}

		public void onServiceDisconnected(ComponentName className) {
			Log.d("vv--", "onServiceDisconnected");
			mService = null;
		}
	};

	@Override
	protected void onStart() {
		super.onStart();
		mWakeLock.acquire();
		Log.d("ConnectActivity", "====onStart====" + "useMemory: "
				+ android.os.Debug.getNativeHeapAllocatedSize());
	}
	@Override
	protected void onPause(){
		super.onPause();
		Log.d("ConnectActivity", "====onPause====" + "useMemory: "
				+ android.os.Debug.getNativeHeapAllocatedSize());
	}
	@Override
	protected void onRestart(){
		super.onRestart();
		Log.d("ConnectActivity", "====onRestart====" + "useMemory: "
				+ android.os.Debug.getNativeHeapAllocatedSize());
	}
	@Override
	protected void onResume(){
		super.onResume();
		Log.d("ConnectActivity", "====onResume====" + "useMemory: "
				+ android.os.Debug.getNativeHeapAllocatedSize());
	}
	@Override
	protected void onStop() {
		super.onStop();
		mWakeLock.release();
		Log.d("ConnectActivity", "====onStop====" + "useMemory: "
				+ android.os.Debug.getNativeHeapAllocatedSize());
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		Log.d("ConnectActivity", "====onDestroy====" + "useMemory: "
				+ android.os.Debug.getNativeHeapAllocatedSize());
		if (mBound) {
			unbindService(mConnection);
			mBound = false;
		}
		if(mWakeLock!=null){
			mWakeLock.release();
			mWakeLock=null;
		}
		if (IM != null) {
			IM.recycleBitmaps();
			IM = null;
		}
		System.gc();
	}

	/**
	 * Sends nothing while ConstantValue.inAPP is false. The command is a hex string whose bytes
	 * travel under the key "sendMessage" with arg1 and arg2 set to 0. A RemoteException is only
	 * printed.
	 */
	public void sendCommand(String command) {
		if (ConstantValue.inAPP) {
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
	}
	/**
	 * Adds each pair of hex digits as one byte, keeps the low 8 bits and appends them as two
	 * lowercase digits. For example, "a5015a" sums to 165 + 1 + 90 = 256, masks to 0 and returns
	 * "a5015a00". The input needs an even length, because an odd one makes substring throw.
	 */
	public String computeChecksum(String messange) {
		String command = "";
		int checksum = 0 ;
		for (int i = 0; i < messange.length(); i = i + 2) {
			checksum += Integer
					.parseInt(messange.substring(i, i + 2), 16);
			command = command + messange.substring(i, i + 2);
		}
		checksum = checksum & Integer.parseInt("FF", 16);
		if(checksum < 16){
			command += "0"+Integer.toHexString(checksum);
		}else{
			command += Integer.toHexString(checksum);
		}
		return command;
	}
	/**
	 * Splits off the last two hex digits, recomputes the checksum over the rest and compares the
	 * two as numbers, so letter case does not matter. "a5015a00" returns true. The input needs at
	 * least two characters.
	 */
	public boolean isChecksumCorrect(String acceptmessage){
    	String CHECKSUM1 = acceptmessage.subSequence(acceptmessage.length()-2, acceptmessage.length()).toString();
    	String ACCEPT = computeChecksum(acceptmessage.substring(0,acceptmessage.length()-2).toString());
    	String CHECKSUM2 = ACCEPT.substring(ACCEPT.length()-2, ACCEPT.length()).toString();
    	if(Integer.parseInt(CHECKSUM2,16)==Integer.parseInt(CHECKSUM1,16)){
    		return true;
    	}else{
    		return false;
    	}
	}
	/**
	 * Pads values 0 to 15 to two digits: 10 gives "0a" and 200 gives "c8". Values above 255 give
	 * more than two digits, and a negative value gives "0" followed by eight digits.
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

	public byte[] fromHexString(String in) {
		// Throws NumberFormatException on a non-hex string. A leading 01 byte keeps the command's
		// leading zero bytes and any sign byte off; it is dropped again.
		byte[] temp = new BigInteger("01" + in, 16).toByteArray();
		// For example, "0a01" becomes 0x010a01, whose bytes {01, 0a, 01} lose the first and leave
		// {0a, 01}.
		return Arrays.copyOfRange(temp, 1, temp.length);
	}

	public String toHexString(byte[] in) {
		// Two lowercase hex digits a byte: a 1 bit above the bytes keeps their leading zeros and no
		// sign, and is dropped again.
		BigInteger B = new BigInteger(1, in).setBit(in.length * 8);
		// For example, {0a, 01} with bit 16 set is 0x10a01, giving "10a01" and then "0a01".
		return (B.toString(16).substring(1));
	}

	// truncates to one decimal place
	public float FloatValueOf(float ft) {
		// The int cast truncates toward zero: 3.79 becomes 37 and then 3.7, and -3.79 becomes
		// -3.7.
		float ftdata1 = (int) (ft * 10.0F);
		float ftdata2 = ftdata1 / 10.0F;
		return ftdata2;
	}

	/**
	 * The empty body makes the back key do nothing on these pages.
	 */
	@Override
	public void onBackPressed() {

	}
}
