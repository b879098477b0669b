package com.ALVANIA;

import android.content.Context;

/**
 * Made in a field initialiser of ImageActivity, before the activity has a context, so it only
 * keeps the reference.
 */
public class BitmapDecoder {
	private Context context;

	/**
	 * Only stores the context and calls nothing on it, so a context not yet attached to an
	 * activity is fine here.
	 */
	public BitmapDecoder(Context context) {
		this.context = context;
	}
}
