/*
 * Shows a screen with only a back-button action bar, titled with the name of the device's default
 * language. The base fragment inflates the layout and calls initLayout, which sets up the action
 * bar.
 */
package valrario.abus.com.valrario.app_configuration;

import android.view.View;

import java.util.Locale;

import valrario.abus.com.valrario.R;
import valrario.abus.com.valrario.actionbar.ActionBarNormal;
import valrario.abus.com.valrario.basic.BasicFragment;
import valrario.abus.com.valrario.tools.MLog;

public class PDFViewFragment extends BasicFragment {


    /**
     * Logger used only by init.
     */
    private MLog mLog = new MLog(true, true);
    private final String TAG = this.getClass().getSimpleName() + "@" + Integer.toHexString(hashCode());


    private ActionBarListener mActionBarListener = new ActionBarListener();

    private class ActionBarListener implements ActionBarNormal.IActionbarButtonClickListener {
        @Override
        public void onActionbarLeftButtonClick() {
            // Back button hands control to the activity's back handling.
            activity.onBackPressed();
        }

        @Override
        public void onActionbarRightButtonClick() {

        }
    }


    @Override
    protected int getLayout() {
        return R.layout.fragment_pdf_viewer;
    }

    @Override
    protected void init() {
        mLog.d(TAG, "init()");


    }


    @Override
    protected void initLayout(View view) {
        setActionBar();

    }


    private void setActionBar() {
        ActionBarNormal actionBar = (ActionBarNormal) view.findViewById(R.id.actionBar);
        actionBar.setActionbarButtonClickListener(mActionBarListener);
        actionBar.initActionBar(activity);
        // The name is given in the default locale's own language, for example "English" for an
        // English locale or "Deutsch" for a German one.
        String title = Locale.getDefault().getDisplayLanguage();

        actionBar.setTitle(title);
        actionBar.setBtnLeft(R.drawable.ic_titlebar_back);
    }


}
