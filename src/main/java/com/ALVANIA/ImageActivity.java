/*
 * Base for the app's full-screen pages. onCreate hides the title and status bar, takes a
 * screen-bright wake lock, creates the ImageManager and forces landscape. The lifecycle methods
 * keep the lock in step with visibility, and onDestroy hands the manager's images back.
 */
package com.ALVANIA;

import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.os.PowerManager;
import android.util.Log;
import android.view.Window;
import android.view.WindowManager;

import com.ALVANIA.imagemanager.ImageManager;

public class ImageActivity extends Activity {
	public ImageManager IM;
	PowerManager.WakeLock mWakeLock;
	/**
	 * Read when the instance is built, before onCreate runs; onCreate replaces only unspecified or
	 * portrait with landscape.
	 */
	private int vOrientation = this.getRequestedOrientation();	
	BitmapDecoder mBitmapDecoder = new BitmapDecoder(this);
	
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		Window window = getWindow();
		window.setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,WindowManager.LayoutParams.FLAG_FULLSCREEN);
		PowerManager mPw = (PowerManager)getSystemService(POWER_SERVICE);
		// Keeps the screen bright while one of these activities is in front. Each onCreate
		// acquires its own lock; onStop releases it, onStart takes it again, onDestroy lets it go.
		mWakeLock = mPw.newWakeLock(PowerManager.SCREEN_BRIGHT_WAKE_LOCK, "XYTEST");
		// Not reference counted, so the acquires in onCreate and onStart are both undone by a
		// single release.
		mWakeLock.setReferenceCounted(false);
		mWakeLock.acquire();
		
		IM = new ImageManager(this);
		
		if (vOrientation == ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED)
			this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
		else if (vOrientation == ActivityInfo.SCREEN_ORIENTATION_PORTRAIT)
			this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
		
	}
	@Override
	protected void onStart() {
		super.onStart();
		mWakeLock.acquire();
	}

	@Override
	protected void onStop() {
		super.onStop();
		mWakeLock.release();
	}

	/**
	 * Left empty, so the hardware back key does nothing; pages such as Help leave through their
	 * own back handlers.
	 */
	@Override
	public void onBackPressed(){

	}

	protected void onDestroy()
	{
		super.onDestroy();
		if (mWakeLock != null) {
			mWakeLock.release();
			mWakeLock = null;
		}
		
		if (IM != null){
			IM.recycleBitmaps();
			IM.recycleDrawable();
			IM.recycleContext();
			IM = null;
		}
		System.gc();
		Log.d("ImageActivity", "onDestroy");
	}
	
}
