package com.ALVANIA.customgallery;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;

/**
 * Renders picker text into bitmaps.
 */
public class BitmapUtilL {

	/**
	 * Draws text in white at the given text size onto a transparent bitmap just large enough to
	 * hold it.
	 */
	public static Bitmap createTxtImage(String text, int size) {
		Paint paint = new Paint();
		paint.setAntiAlias(true);
		paint.setColor(Color.WHITE);
		paint.setTextSize(size);
		Paint.FontMetrics fm = paint.getFontMetrics();
		// Math.max(1, ...) because createBitmap rejects a zero width or height, which an empty
		// string would give.
		int width = Math.max(1, (int) Math.ceil(paint.measureText(text)));
		int height = Math.max(1, (int) Math.ceil(fm.descent - fm.ascent));
		Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		// The baseline sits at -ascent because ascent is negative, so glyph tops reach y = 0: an
		// ascent of -28 draws on baseline 28.
		new Canvas(bitmap).drawText(text, 0, -fm.ascent, paint);
		return bitmap;
	}
}
