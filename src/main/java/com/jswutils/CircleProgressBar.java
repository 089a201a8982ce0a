/*
 * Draws on the square of the view's shorter side, anchored at the top left, and recomputes stroke,
 * ring and text size from it on every draw. setProgress clamps its value and invalidates so the
 * view redraws.
 */
package com.jswutils;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * A ring whose arc, clockwise from the top, covers the progress given out of 100, with the
 * percent written in the middle.
 */
public class CircleProgressBar extends View {
	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final RectF oval = new RectF();
	private int progress = 0;

	public CircleProgressBar(Context context) {
		this(context, null);
	}

	public CircleProgressBar(Context context, AttributeSet attrs) {
		super(context, attrs);
		paint.setColor(Color.WHITE);
	}

	/**
	 * Kept within 0..100.
	 */
	public void setProgress(int progress) {
		this.progress = Math.max(0, Math.min(100, progress));
		invalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		float size = Math.min(getWidth(), getHeight());
		float stroke = size / 12f;
		// The oval is inset by a full stroke on every side so the ring's width fits inside the
		// square.
		oval.set(stroke, stroke, size - stroke, size - stroke);
		paint.setStyle(Paint.Style.STROKE);
		paint.setStrokeWidth(stroke);
		// -90 degrees is 12 o'clock. The sweep is the progress times 3.6, so 25 gives a 90-degree
		// arc ending at 3 o'clock.
		canvas.drawArc(oval, -90, 360f * progress / 100f, false, paint);
		paint.setStyle(Paint.Style.FILL);
		paint.setTextSize(size / 4f);
		paint.setTextAlign(Paint.Align.CENTER);
		// The text baseline sits size/12 below the centre, roughly centring text that is size/4
		// tall.
		canvas.drawText(progress + "%", size / 2, size / 2 + size / 12f, paint);
	}
}
