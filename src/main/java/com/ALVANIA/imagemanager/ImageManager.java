package com.ALVANIA.imagemanager;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.util.ArrayList;
import java.util.List;

/**
 * Decodes drawables for a page and keeps every bitmap it hands out, so the page can recycle them
 * all when it is destroyed.
 */
public class ImageManager {
	private Context context;
	private List<Bitmap> bitmaps = new ArrayList<Bitmap>();

	public ImageManager(Context context) {
		this.context = context;
	}

	public Bitmap getBitmap(int drawableId) {
		Bitmap bitmap = BitmapFactory.decodeResource(context.getResources(), drawableId);
		// A failed decode adds null too; recycleBitmaps skips those entries.
		bitmaps.add(bitmap);
		return bitmap;
	}

	public void recycleBitmaps() {
		for (Bitmap bitmap : bitmaps) {
			// Skips bitmaps already recycled, so running this twice or after other recycling does
			// no harm.
			if (bitmap != null && !bitmap.isRecycled())
				bitmap.recycle();
		}
		bitmaps.clear();
	}

	/**
	 * The bitmaps are the only drawable state kept here; they are dropped without recycling, since
	 * recycleBitmaps already did that.
	 */
	public void recycleDrawable() {
		bitmaps.clear();
	}

	public void recycleContext() {
		// getBitmap needs the context, so it must not be called after this.
		context = null;
	}
}
