package com.ALVANIA.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.view.View;

/**
 * A chart line: draws its path as a stroke in the colour it was made with.
 */
public class mView extends View {
	private int color;
	private Paint mPaint;
	private Path mPath;

	public mView(Context context, int color, Path path) {
		super(context);
		this.color = color;
		this.mPath = path;
		mPaint = new Paint();
		mPaint.setAntiAlias(true);
		mPaint.setStyle(Paint.Style.STROKE);
		mPaint.setStrokeWidth(3);
	}

	public void setmPaint(Paint paint) {
		mPaint = paint;
	}

	public void setmPath(Path path) {
		mPath = path;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		// The colour is set on every draw, so a Paint passed to setmPaint still draws in this
		// view's colour, keeping its own style and width.
		mPaint.setColor(color);
		canvas.drawPath(mPath, mPaint);
	}
}
