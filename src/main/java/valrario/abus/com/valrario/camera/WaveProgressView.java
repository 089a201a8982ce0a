package valrario.abus.com.valrario.camera;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;

/**
 * Round level indicator: the background drawable, filled from the bottom up to the current percent
 * with a wave of the given color, height and length, and a text in the middle.
 */
public class WaveProgressView extends View {
    private final Paint wavePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Path wavePath = new Path();
    private Drawable waveBackground;
    private int current;
    private String text = "";
    private int waveHeight;
    private int waveWidth;

    public WaveProgressView(Context context) {
        this(context, null);
    }

    public WaveProgressView(Context context, AttributeSet attrs) {
        super(context, attrs);
        textPaint.setTextAlign(Paint.Align.CENTER);
        textPaint.setColor(Color.BLACK);
    }

    public void setWaveBackground(Drawable drawable) {
        waveBackground = drawable;
        invalidate();
    }

    public void setWaveColor(String color) {
        wavePaint.setColor(Color.parseColor(color));
        invalidate();
    }

    /**
     * Height and length of one wave, in pixels; a height of 0 gives a flat level.
     */
    public void setWave(int height, int width) {
        waveHeight = height;
        waveWidth = width;
        invalidate();
    }

    public void setText(String color, int size) {
        textPaint.setColor(Color.parseColor(color));
        textPaint.setTextSize(size);
        invalidate();
    }

    /**
     * @param percent level 0 to 100
     * @param text    shown in the middle
     */
    public void setCurrent(int percent, String text) {
        current = Math.max(0, Math.min(100, percent));
        this.text = text;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        int w = getWidth(), h = getHeight();
        canvas.save();
        Path clip = new Path();
        clip.addCircle(w / 2f, h / 2f, Math.min(w, h) / 2f, Path.Direction.CW);
        canvas.clipPath(clip);
        if (waveBackground != null) {
            waveBackground.setBounds(0, 0, w, h);
            waveBackground.draw(canvas);
        }
        float level = h - h * current / 100f;
        wavePath.reset();
        wavePath.moveTo(0, h);
        for (int x = 0; x <= w; x++) {
            double y = waveWidth > 0 ? waveHeight / 2.0 * Math.sin(2 * Math.PI * x / waveWidth) : 0;
            wavePath.lineTo(x, (float) (level + y));
        }
        wavePath.lineTo(w, h);
        wavePath.close();
        if (current > 0) canvas.drawPath(wavePath, wavePaint);
        canvas.restore();
        canvas.drawText(text, w / 2f, h / 2f - (textPaint.descent() + textPaint.ascent()) / 2, textPaint);
    }
}
