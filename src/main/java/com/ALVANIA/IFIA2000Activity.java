package com.ALVANIA;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

/**
 * The launcher: it hands on to Main, the entry page.
 */
public class IFIA2000Activity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		startActivity(new Intent(this, Main.class));
		// Finishing the launcher takes it off the back stack, so Back from Main does not return to
		// it.
		finish();
	}
}
