/*
 * Geometry is worked out from the view's current size on every draw, so the battery scales with
 * its layout. The setters store their value and call invalidate so the next draw shows it. One
 * Paint is shared by all the parts, switching between stroke and fill styles as it goes.
 */
package com.jswutils;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

/**
 * A battery drawn in one colour: outline, terminal, and a level bar filled to the percent given.
 * While charging, the body shows a lightning mark instead of the level.
 */
public class BatteryView extends View {
	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private int percent = 0;
	private boolean charging = false;

	public BatteryView(Context context) {
		this(context, null);
	}

	public BatteryView(Context context, AttributeSet attrs) {
		super(context, attrs);
		paint.setColor(Color.WHITE);
	}

	public void setSingleColor(int color) {
		paint.setColor(color);
		invalidate();
	}

	/**
	 * Kept within 0..100.
	 */
	public void setPercent(int percent) {
		this.percent = Math.max(0, Math.min(100, percent));
		invalidate();
	}

	public void charge() {
		charging = true;
		invalidate();
	}

	public void unCharge() {
		charging = false;
		invalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		float w = getWidth(), h = getHeight();
		// The outline is a tenth of the height thick but never under 1 px. The terminal takes the
		// right tenth of the width and the body the rest.
		float stroke = Math.max(1f, h / 10f);
		float nub = w / 10f;
		float body = w - nub;
		paint.setStrokeWidth(stroke);
		paint.setStyle(Paint.Style.STROKE);
		// Inset by half the stroke so the outline's width stays inside the view's bounds.
		canvas.drawRect(stroke / 2, stroke / 2, body - stroke / 2, h - stroke / 2, paint);
		paint.setStyle(Paint.Style.FILL);
		// The terminal spans the middle third of the height.
		canvas.drawRect(body, h / 3, w, h * 2 / 3, paint);
		// The inner margin of 1.5 strokes keeps the level bar and lightning off the outline.
		float in = stroke * 1.5f;
		if (charging) {
			float cx = body / 2;
			canvas.drawLine(cx + h / 6, in, cx - h / 6, h / 2, paint);
			canvas.drawLine(cx - h / 6, h / 2, cx + h / 6, h / 2, paint);
			canvas.drawLine(cx + h / 6, h / 2, cx - h / 6, h - in, paint);
		} else {
			// For example, w=100 and h=40 give stroke 4, body 90 and in 6; at 50% the bar is
			// (90-12)*0.5 = 39 wide, ending at x=45.
			canvas.drawRect(in, in, in + (body - 2 * in) * percent / 100f, h - in, paint);
		}
	}
}
