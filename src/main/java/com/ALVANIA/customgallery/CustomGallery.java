package com.ALVANIA.customgallery;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Gallery;

/**
 * The number picker that the layouts declare: a Gallery of rendered numbers.
 */
public class CustomGallery extends Gallery {

	public CustomGallery(Context context) {
		super(context);
	}

	/**
	 * Layout inflation calls this constructor, so removing it breaks the layouts that declare the
	 * picker.
	 */
	public CustomGallery(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public CustomGallery(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}
}
