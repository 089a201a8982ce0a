/*
 * A round button that flips between an on look and an off look on each tap and then tells a
 * listener which button was tapped. Every constructor runs initButton, which makes the button its
 * own click handler and applies the off look, so status starts as OFF. switchButtonStatus sets the
 * state from code without calling the listener. The custom id and sub-device object are only
 * stored, so a listener can tell buttons apart.
 */
package valrario.abus.com.valrario.objects;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.View;

import androidx.appcompat.widget.AppCompatButton;

import com.fenvarel.ifaces.IJswSubDevice;

import valrario.abus.com.valrario.R;

public class BlueCircleButton extends AppCompatButton implements View.OnClickListener {

    private int cusId;
    private IJswSubDevice subDevice;

    private Status status;

    private IBlueCircleButtonListener iBlueCircleButtonListener;


    public BlueCircleButton(Context context) {
        super(context);
        initButton(context);
    }

    public BlueCircleButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        initButton(context);
    }

    public BlueCircleButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initButton(context);
    }

    /**
     * Shared by all three constructors; calling setButtonStatusOff here means status is never null
     * when onClick or getStatus first reads it.
     */
    private void initButton(Context context) {

        this.setOnClickListener(this);

        setTextSize(14);

        setButtonStatusOff();
    }

    public IJswSubDevice getSubDevice() {
        return subDevice;
    }

    public void setSubDevice(IJswSubDevice subDevice) {
        this.subDevice = subDevice;
    }

    /**
     * Sets the state from a boolean, for example to mirror a device, without calling the listener;
     * only a real tap reaches iBlueCircleButtonListener.
     */
    public void switchButtonStatus(boolean isOn) {
        if(isOn){
            status = Status.ON;
        }
        else {
            status = Status.OFF;
        }
        switch (status){
            case ON:
                setButtonStatusOn();
                break;
            case OFF:
                setButtonStatusOff();
                break;
        }
    }


    /**
     * Sets only the label and its colour: ON shows the on string in the blue colour resource, OFF
     * shows the off string in white.
     */
    private void setButtonText(Status s){
        switch (s){
            case ON:
                setText(getContext().getResources().getString(R.string.on));
                setTextColor(getContext().getResources().getColor(R.color.abus_blue));
                break;
            case OFF:
                setText(getContext().getResources().getString(R.string.off));
                setTextColor(Color.WHITE);
                break;
        }
    }

    /**
     * This method and setButtonStatusOff set status together with the background and text, so the
     * field and the drawing always agree.
     */
    private void setButtonStatusOn(){
        status = Status.ON;
        setBackgroundDrawable(getContext().getResources().getDrawable(R.drawable.circle_blue_hollow));
        setButtonText(Status.ON);
    }

    private void setButtonStatusOff(){
        status = Status.OFF;
        setBackgroundResource(R.drawable.circle_blue);
        setButtonText(Status.OFF);
    }

    public int getCusId() {
        return cusId;
    }

    public void setCusId(int cusId) {
        this.cusId = cusId;
    }

    /**
     * The state flips before the listener runs, so getStatus already returns the new state inside
     * the callback; a tap on an OFF button reports ON. The listener is called without a null
     * check, so it must be set before the button can be tapped.
     */
    @Override
    public void onClick(View v) {
        switch (status){
            case ON:
                setButtonStatusOff();
                break;
            case OFF:
                setButtonStatusOn();
                break;
        }
        iBlueCircleButtonListener.blueCircleButtonOnClick(this);
    }


    public void setiBlueCircleButtonListener(IBlueCircleButtonListener iBlueCircleButtonListener) {
        this.iBlueCircleButtonListener = iBlueCircleButtonListener;
    }

    public enum Status{
        ON,
        OFF
    }

    public interface IBlueCircleButtonListener{
        void blueCircleButtonOnClick(BlueCircleButton button);
    }


    public Status getStatus() {
        return status;
    }
}
