/*
 * Draws a gray track and a progress arc, both starting at 135 degrees and running clockwise, with
 * a white thumb at the progress end. setProgress and touch both go through updateProgress. It
 * clamps the value, skips unchanged values, redraws, and tells the listener whether the user made
 * the change. Touch angles are measured from the view's center, which is also the arc's center, so
 * a drag follows the arc.
 */
package valrario.abus.com.valrario.camera;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * Circular seek bar: a 270 degree arc open at the bottom, with progress 0 to 100 drawn over the
 * track and a thumb at its end. Dragging along the arc sets the progress.
 */
public class SeekArc extends View {
    private static final int MAX = 100;
    private static final float START_ANGLE = 135f;
    private static final float SWEEP_ANGLE = 270f;

    public interface OnSeekArcChangeListener {
        void onProgressChanged(SeekArc seekArc, int progress, boolean fromUser);

        void onStartTrackingTouch(SeekArc seekArc);

        void onStopTrackingTouch(SeekArc seekArc);
    }

    private final Paint trackPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint progressPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint thumbPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF arcRect = new RectF();
    private int progress;
    private OnSeekArcChangeListener listener;

    public SeekArc(Context context) {
        this(context, null);
    }

    public SeekArc(Context context, AttributeSet attrs) {
        super(context, attrs);
        // The 4 dp stroke is converted to pixels; at a density of 2 it is 8 px. The padding and
        // thumb size are derived from it.
        float width = 4 * getResources().getDisplayMetrics().density;
        trackPaint.setStyle(Paint.Style.STROKE);
        trackPaint.setStrokeWidth(width);
        trackPaint.setColor(Color.LTGRAY);
        progressPaint.setStyle(Paint.Style.STROKE);
        progressPaint.setStrokeWidth(width);
        progressPaint.setColor(Color.parseColor("#FFFFDF3F"));
        thumbPaint.setColor(Color.WHITE);
    }

    public void setOnSeekArcChangeListener(OnSeekArcChangeListener listener) {
        this.listener = listener;
    }

    public int getProgress() {
        return progress;
    }

    public void setProgress(int progress) {
        updateProgress(progress, false);
    }

    private void updateProgress(int value, boolean fromUser) {
        // For example, 150 becomes 100 and -5 becomes 0. A value equal to the current one returns
        // early, so neither a redraw nor a listener call happens.
        value = Math.max(0, Math.min(MAX, value));
        if (value == progress) return;
        progress = value;
        invalidate();
        if (listener != null) listener.onProgressChanged(this, progress, fromUser);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // The padding is three stroke widths, so the thumb, whose radius is two stroke widths,
        // stays inside the view. For example, a 200 x 300 view with an 8 px stroke gets a pad of
        // 24 and a square of 152 at left 24, top 74.
        float pad = 3 * trackPaint.getStrokeWidth();
        float size = Math.min(getWidth(), getHeight()) - 2 * pad;
        float left = (getWidth() - size) / 2, top = (getHeight() - size) / 2;
        arcRect.set(left, top, left + size, top + size);
        // For example, progress 50 gives a sweep of 270 * 50 / 100 = 135 degrees, so the thumb
        // sits at 135 + 135 = 270 degrees, straight above the center.
        float sweep = SWEEP_ANGLE * progress / MAX;
        canvas.drawArc(arcRect, START_ANGLE, SWEEP_ANGLE, false, trackPaint);
        canvas.drawArc(arcRect, START_ANGLE, sweep, false, progressPaint);
        double end = Math.toRadians(START_ANGLE + sweep);
        canvas.drawCircle(arcRect.centerX() + (float) (size / 2 * Math.cos(end)),
                arcRect.centerY() + (float) (size / 2 * Math.sin(end)), 2 * trackPaint.getStrokeWidth(), thumbPaint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // This keeps a scrolling parent from taking over the drag once it has started on
                // the arc.
                getParent().requestDisallowInterceptTouchEvent(true);
                if (listener != null) listener.onStartTrackingTouch(this);
                updateOnTouch(event);
                return true;
            case MotionEvent.ACTION_MOVE:
                updateOnTouch(event);
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (listener != null) listener.onStopTrackingTouch(this);
                return true;
        }
        return super.onTouchEvent(event);
    }

    /**
     * Maps the touch angle to progress; touches in the open gap at the bottom are ignored.
     */
    private void updateOnTouch(MotionEvent event) {
        // atan2 with y pointing down gives -180 to 180 degrees, clockwise from the right. Adding
        // 720 keeps the value positive before the modulo. A touch straight above gives (-90 - 135
        // + 720) % 360 = 135, which is progress 50. A touch straight below gives 315, which is
        // more than 270 and is ignored.
        double angle = Math.toDegrees(Math.atan2(event.getY() - getHeight() / 2f, event.getX() - getWidth() / 2f));
        double fromStart = (angle - START_ANGLE + 720) % 360;
        if (fromStart > SWEEP_ANGLE) return;
        updateProgress((int) Math.round(fromStart / SWEEP_ANGLE * MAX), true);
    }
}
