/*
 * A horizontal bar that inflates a layout and stretches its inner image to value divided by max of
 * the layout's width. reset, called at the end of every constructor, creates the shared layout
 * params with width zero, so setValue always has params to reuse. max starts at 100 unless setMax
 * changes it.
 */
package valrario.abus.com.valrario.objects;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import valrario.abus.com.valrario.R;
import valrario.abus.com.valrario.jswlibs.DeviceMaster;
import valrario.abus.com.valrario.tools.LayoutTools;

public class CusProgressBar extends RelativeLayout {


    private int max = 100;

    protected int value;

    private ImageView bar;

    RelativeLayout.LayoutParams barParams;

    private int barWidth;

    View view;


    public CusProgressBar(Context context) {
        super(context);
        initLayout(context);
    }

    public CusProgressBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        initLayout(context);
    }

    public CusProgressBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initLayout(context);
    }

    private void initLayout(Context context){

        view = LayoutTools.getInflater(context).inflate(R.layout.layout_progressbar, this, false);
        bar = (ImageView)view.findViewById(R.id.proBar);

        // Runs after the first layout pass, when the width is known, and stores it in barWidth
        // only if DeviceMaster.gatewayMaster is set; setValue reads view.getWidth() itself
        // instead.
        view.post(new Runnable() {
            @Override
            public void run() {
                if(DeviceMaster.gatewayMaster == null){
                    return;
                }
                barWidth = view.getWidth();
            }
        });

        addView(view);

        reset();
    }

    public int getMax() {
        return max;
    }

    public void setMax(int max) {
        this.max = max;
    }

    public int getValue() {
        return value;
    }

    public void setValue(int value) {
        this.value = value;

        // The float cast keeps the fraction: value 30 with max 100 gives 0.3, where integer
        // division would give 0.
        float scale = (float)value / max;

        // With a 200 px wide view and scale 0.3 the bar becomes 60 px wide. Before layout getWidth
        // returns 0, so values set that early leave the bar empty.
        barParams.width = (int) ((float) view.getWidth() * scale);
        bar.setLayoutParams(barParams);
    }

    /**
     * Replaces the params object rather than editing it; later setValue calls change the width on
     * this new object.
     */
    public void reset(){
        barParams = new RelativeLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        barParams.width = 0;
        bar.setLayoutParams(barParams);
    }
}
