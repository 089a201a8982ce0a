/*
 * Lets the user change the app PIN held by AppPin. init reads the stored PIN once into currentPin,
 * and initLayout builds the action bar and finds the three PIN fields. The Save text in the action
 * bar validates the input and, on success, writes the new PIN and leaves the screen; the back
 * button leaves without saving.
 */
package valrario.abus.com.valrario.app_configuration;

import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import valrario.abus.com.valrario.R;
import valrario.abus.com.valrario.actionbar.ActionBarNormal;
import valrario.abus.com.valrario.basic.BasicFragment;
import valrario.abus.com.valrario.login.AppPin;
import valrario.abus.com.valrario.tools.MLog;

public class ChangeAppPinFragment extends BasicFragment {
    private MLog mLog = new MLog(true, true);
    private final String TAG = getClass().getSimpleName() + "@" + Integer.toHexString(hashCode());

    EditText etCurrentPin, etNewPin, etRepeatPin;
    AppPin appPin;
    String currentPin;
    private ActionBarListener mActionBarListener = new ActionBarListener();

    @Override
    protected int getLayout() {
        return R.layout.fragment_change_app_pin;
    }

    @Override
    protected void init() {
        mLog.d(TAG, "init()");
        appPin = new AppPin(activity);
        // Read once here; the Save check compares the typed current PIN against this copy rather
        // than a fresh read.
        currentPin = appPin.getPin();
    }

    @Override
    protected void initLayout(View view) {
        setActionBar();
        etCurrentPin = (EditText)view.findViewById(R.id.t00);
        etNewPin = (EditText)view.findViewById(R.id.t10);
        etRepeatPin = (EditText)view.findViewById(R.id.t20);
    }

    private void setActionBar(){
        ActionBarNormal mActionBar = (ActionBarNormal) view.findViewById(R.id.actionBar);
        mActionBar.setActionbarButtonClickListener(mActionBarListener);
        mActionBar.initActionBar(activity);
        mActionBar.setTitle(getString(R.string.changeAppPin));
        mActionBar.setBtnLeft(R.drawable.ic_titlebar_back);
        // Save is wired on the text view returned by setTextRight rather than through the
        // right-button callback, which stays empty.
        TextView tv = mActionBar.setTextRight(getString(R.string.save));
        tv.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View view) {
                // Checks run in order and the first failure shows a toast and returns without
                // saving. Example: stored 1234 with fields 1234, 5678 and 5687 passes the first
                // two checks and stops at the mismatch toast.
                if(!etCurrentPin.getText().toString().equals(currentPin)) {
                    Toast.makeText(activity, activity.getResources().getString(R.string.currentAppPinIsError), Toast.LENGTH_SHORT).show();
                    return;
                }
                if(TextUtils.isEmpty(etNewPin.getText().toString())) {
                    Toast.makeText(activity, activity.getResources().getString(R.string.pleaseInputNewAppPin), Toast.LENGTH_SHORT).show();
                    return;
                }
                if(!etNewPin.getText().toString().equals(etRepeatPin.getText().toString())) {
                    Toast.makeText(activity, activity.getResources().getString(R.string.newAppPinIsNotMatch), Toast.LENGTH_SHORT).show();
                    return;
                }
                // Only reached when all three checks pass; the new PIN is saved before the screen
                // is left.
                appPin.setPin(etNewPin.getText().toString());
                activity.onBackPressed();
            }
        });
    }

    private class ActionBarListener implements ActionBarNormal.IActionbarButtonClickListener {

        @Override
        public void onActionbarLeftButtonClick() {
            activity.onBackPressed();
        }

        @Override
        public void onActionbarRightButtonClick() {

        }
    }
}
