/*
 * Settings screen that binds the auto-login switch to AppPin, lists every stored system and links
 * to the PIN, add-system, manual and open-source screens. init creates the AppPin before
 * initLayout builds the action bar, looks up views, wires listeners and fills the system rows.
 * Each row opens SystemDetailFragment with that system's DID, name and password, and
 * SystemDetailListener lets the detail screen call back to rebuild the rows. The four static
 * entries share one click listener that dispatches on view id.
 */
package valrario.abus.com.valrario.app_configuration;

import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.Switch;
import android.widget.TextView;

import valrario.abus.com.valrario.MainActivity;
import valrario.abus.com.valrario.R;
import valrario.abus.com.valrario.actionbar.ActionBarNormal;
import valrario.abus.com.valrario.basic.BasicFragment;
import valrario.abus.com.valrario.login.AppPin;
import valrario.abus.com.valrario.select_system.SystemBundleHandler;
import valrario.abus.com.valrario.select_system.SystemCardBundle;
import valrario.abus.com.valrario.system.FontMaster;
import valrario.abus.com.valrario.tools.LayoutTools;
import valrario.abus.com.valrario.tools.MLog;
import valrario.abus.com.valrario.tools.Tools;

public class AppConfigurationFragment extends BasicFragment {
    private MLog mLog = new MLog(true, true);
    /**
     * The identity hash tells instances apart in the log, giving a tag such as
     * AppConfigurationFragment@1a2b3c.
     */
    private final String TAG = getClass().getSimpleName() + "@" + Integer.toHexString(hashCode());

    private OnClickListener mOnClickListener = new OnClickListener();
    private ActionBarListener mActionBarListener = new ActionBarListener();
    private SystemDetailListener mSystemDetailListener = new SystemDetailListener();
    private LinearLayout systemListView;
    private Switch switchAutoLogin;
    private AppPin appPin;

    @Override
    protected int getLayout() {
        return R.layout.fragment_configuration;
    }

    @Override
    protected void init() {
        mLog.d(TAG, "init()");
        appPin = new AppPin(activity);
    }

    @Override
    protected void initLayout(View view) {
        // Views must be looked up before initViewFeature, which reads switchAutoLogin and
        // registers click listeners on the looked-up rows.
        setActionbar(view);
        initViewID(view);
        initViewFeature();
        inputExistSystems();
    }

    private void initViewID(View view) {
        systemListView = (LinearLayout) view.findViewById(R.id.systemListView);
        switchAutoLogin = (Switch) view.findViewById(R.id.switchAutoLogin);

        setTextBoldStyle((TextView) view.findViewById(R.id.t0));
        setTextStyle((TextView) view.findViewById(R.id.t01));
        setTextBoldStyle((TextView) view.findViewById(R.id.t1));
        setTextStyle((TextView) view.findViewById(R.id.t10));
        setTextStyle((TextView) view.findViewById(R.id.t11));
        setTextStyle((TextView) view.findViewById(R.id.t2));
        setTextStyle((TextView) view.findViewById(R.id.t20));
        setTextStyle((TextView) view.findViewById(R.id.t30));
    }

    private void initViewFeature() {
        // The stored state is applied before the listener is attached; otherwise setChecked would
        // fire the listener and write the same value straight back to AppPin.
        switchAutoLogin.setChecked(appPin.isAutoLogin());
        switchAutoLogin.setOnCheckedChangeListener((compoundButton, isChecked) -> appPin.setAutoLogin(isChecked));

        // These rows are found through the fragment's view field, not the initLayout parameter,
        // and all four share mOnClickListener.
        view.findViewById(R.id.bar2).setOnClickListener(mOnClickListener);
        view.findViewById(R.id.addSystem).setOnClickListener(mOnClickListener);
        view.findViewById(R.id.relativeLayoutManual).setOnClickListener(mOnClickListener);
        view.findViewById(R.id.relativeLayoutOpenSourceInfo).setOnClickListener(mOnClickListener);
    }

    private void inputExistSystems() {
        // Clearing first lets a refresh rebuild the list without duplicating rows; with no stored
        // systems the container simply stays empty.
        systemListView.removeAllViews();
        for (SystemCardBundle system : SystemBundleHandler.getInstance().getSystemLists(activity)) {
            View view = LayoutTools.getInflater(activity).inflate(R.layout.add_system_bar, systemListView, false);
            view.setOnClickListener(new View.OnClickListener() {
                @Override public void onClick(View view) {
                    // Each listener captures its own loop element and passes DID, name and
                    // password to the detail screen under the keys key, name and PWD.
                    Bundle bundle = new Bundle();
                    bundle.putString("key", system.getDeviceDID());
                    bundle.putString("name", system.getName());
                    bundle.putString("PWD", system.getPwd());
                    SystemDetailFragment instance = SystemDetailFragment.getInstance(bundle);
                    // Registering the listener lets the detail screen trigger refresh, which
                    // rebuilds these rows from SystemBundleHandler.
                    instance.setiDetail(mSystemDetailListener);
                    MainActivity.getAppInstance().getMaster().getFragmentMaster().replaceFragment(instance, true);
                }
            });
            ((TextView) view.findViewById(R.id.t10)).setText(system.getName());
            ((TextView) view.findViewById(R.id.tvDID)).setText(system.getDeviceDID());
            MainActivity.getAppInstance().getMaster().getFontMaster().setFont((TextView) view.findViewById(R.id.t10), FontMaster.FontType.LATO_REGULAR);
            MainActivity.getAppInstance().getMaster().getFontMaster().setFont((TextView) view.findViewById(R.id.tvDID), FontMaster.FontType.LATO_REGULAR);
            systemListView.addView(view);
        }
    }

    private void setActionbar(View view) {
        ActionBarNormal mActionBar = (ActionBarNormal) view.findViewById(R.id.actionBar);
        mActionBar.setActionbarButtonClickListener(mActionBarListener);
        mActionBar.initActionBar(activity);
        mActionBar.setTitle(activity.getResources().getString(R.string.appConfiguration));
        mActionBar.setBtnLeft(R.drawable.ic_titlebar_back);
    }

    //detail
    private class SystemDetailListener implements SystemDetailFragment.IDetail{
        @Override
        public void refresh() {
            // Reloads the rows from SystemBundleHandler each time the detail screen calls refresh.
            inputExistSystems();
        }
    }

    //actionbar
    private class ActionBarListener implements ActionBarNormal.IActionbarButtonClickListener {

        @Override
        public void onActionbarLeftButtonClick() {
            activity.onBackPressed();
        }

        /**
         * Only a left back button is set on this action bar, so the right callback does nothing.
         */
        @Override
        public void onActionbarRightButtonClick() {

        }
    }

    private class OnClickListener implements android.view.View.OnClickListener {
        @Override
        public void onClick(View view) {
            // Three cases replace this screen with a new fragment; the open-source entry instead
            // hands an asset path from string resources to another app through Tools.
            switch (view.getId()) {
                case R.id.btnActionbarLeft:
                    activity.onBackPressed();
                    break;
                case R.id.bar2:
                    MainActivity.getAppInstance().getMaster().getFragmentMaster().replaceFragment(new ChangeAppPinFragment(), true);
                    break;
                case R.id.addSystem:
                    MainActivity.getAppInstance().getMaster().getFragmentMaster().replaceFragment(new AddSystemFragment(), true);
                    break;
                case R.id.relativeLayoutManual:
                    MainActivity.getAppInstance().getMaster().getFragmentMaster().replaceFragment(new ManualFragment(), true);
                    break;
                case R.id.relativeLayoutOpenSourceInfo:
                    Tools.openAssetFileWithOtherApp(getActivity() ,getString(R.string.cfg_url_assets_open_source_info));
                    break;
            }
        }
    }
}
