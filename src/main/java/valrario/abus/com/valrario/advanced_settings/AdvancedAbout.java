/*
 * Shows the gateway's device ID, firmware version and MCU version along with the app version, and
 * offers a debug switch plus two hidden buttons: factory reset and clear events. onResume asks the
 * gateway for its properties and its MCU version. Two listener objects receive the answers and
 * post the text updates onto the UI thread. Taps on the firmware text are counted in
 * engineerCounter to reveal the hidden buttons. A factory reset clears the device cache and, after
 * a short delay, replaces the fragment history with the system selection screen.
 */
package valrario.abus.com.valrario.advanced_settings;

import android.content.pm.PackageManager;
import android.os.Handler;
import android.view.View;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.Switch;
import android.widget.TextView;

import com.fenvarel.enums.GeneralResultEnum;
import com.fenvarel.ifaces.OnGatewayMCUListener;
import com.fenvarel.ifaces.OnGatewayPropListener;
import com.fenvarel.info.JswGatewayInfo;
import com.fenvarel.info.JswGatewayOtherInfo;

import valrario.abus.com.valrario.DeviceListCache;
import valrario.abus.com.valrario.MainActivity;
import valrario.abus.com.valrario.R;
import valrario.abus.com.valrario.actionbar.ActionBarNormal;
import valrario.abus.com.valrario.basic.UnitViewFragment;
import valrario.abus.com.valrario.jswlibs.DeviceMaster;
import valrario.abus.com.valrario.objects.MProgressDialog;
import valrario.abus.com.valrario.select_system.SelectSystemFragment;
import valrario.abus.com.valrario.system.FontMaster;
import valrario.abus.com.valrario.tools.MLog;

public class AdvancedAbout extends UnitViewFragment {
    private TextView tvInfoDid, tvInfoFW, tvInfoApp, tvInfoMCU;
    private Button btnReset;
    private Button btnClearEvent;

    private Switch swDebug;
    private LinearLayout layoutDebug;

    /**
     * Kept as a field so the delayed runnable in the reset handler can dismiss the same dialog it
     * showed.
     */
    private MProgressDialog progressDialog;

    private MLog mLog = new MLog(true, true);
    private final String TAG = getClass().getSimpleName() + "@" + Integer.toHexString(hashCode());

    /**
     * One instance of each listener is reused for every request made in onResume.
     */
    private GatewayMCUListener mGatewayMCUListener = new GatewayMCUListener();
    private GatewayPropListener mGatewayPropListener = new GatewayPropListener();
    private ActionBarListener mActionBarListener = new ActionBarListener();


    @Override
    protected int getLayout() {
        mLog.d(TAG, "getLayout()");
        return R.layout.advanced_about;
    }

    /**
     * The action bar is set up here, while the views inside it are bound later in initSubLayout.
     */
    @Override
    protected void initLayout(View rootView) {
        super.initLayout(rootView);

        setActionbar(rootView);
    }

    @Override
    protected void initSubLayout(View rootView) {

        initialViewID(rootView);
        initView();
    }

    @Override
    protected void setActionbar(View view) {
        actionBar = (ActionBarNormal) view.findViewById(R.id.actionBar);
        actionBar.setTitle(getString(R.string.about));
        actionBar.setActionbarButtonClickListener(mActionBarListener);
        actionBar.setBtnLeft(R.drawable.ic_titlebar_back);
    }

    private void initialViewID(View rootView) {
        tvInfoDid = (TextView) rootView.findViewById(R.id.tvInfoDid);
        tvInfoFW = (TextView) rootView.findViewById(R.id.tvInfoFW);
        tvInfoApp = (TextView) rootView.findViewById(R.id.tvInfoApp);
        tvInfoMCU = (TextView) rootView.findViewById(R.id.tvInfoMCU);
        btnReset = (Button) rootView.findViewById(R.id.btnReset);
        btnClearEvent = (Button) rootView.findViewById(R.id.btnClearEvents);

        layoutDebug = (LinearLayout) rootView.findViewById(R.id.layoutDebug);
        swDebug = (Switch) rootView.findViewById(R.id.switchDebug);
    }

    private void initView() {

        // The switch starts from MainActivity's debug mode, and from false when the host is
        // another activity.
        swDebug.setChecked(isDebug());
        swDebug.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                setDebug(b);
            }
        });

        MainActivity.getAppInstance().getMaster().getFontMaster().setFont(tvInfoDid, FontMaster.FontType.LATO_REGULAR);
        MainActivity.getAppInstance().getMaster().getFontMaster().setFont(tvInfoFW, FontMaster.FontType.LATO_REGULAR);
        MainActivity.getAppInstance().getMaster().getFontMaster().setFont(tvInfoApp, FontMaster.FontType.LATO_REGULAR);
        MainActivity.getAppInstance().getMaster().getFontMaster().setFont(tvInfoMCU, FontMaster.FontType.LATO_REGULAR);

        // Tapping the firmware version more than five times reveals the engineering buttons
        tvInfoFW.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The counter is never reset, so the buttons first appear on the sixth tap and
                // every later tap simply sets them visible again.
                engineerCounter++;
                if (engineerCounter > 5) {
                    btnReset.setVisibility(View.VISIBLE);
                    btnClearEvent.setVisibility(View.VISIBLE);
                }
            }
        });

        btnReset.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                try {
                    // The progress dialog is shown before the reset command goes out, so the user
                    // sees feedback while the delayed step below waits.
                    progressDialog = MProgressDialog.getInstance(activity, "Factory Reset", "Factory Reset", false, true, 10);
                    progressDialog.show();

                    DeviceMaster.gatewayMaster.getGateway().factionReset();


                } finally {

                    // Because this is a finally block, the navigation is scheduled even if the
                    // reset call throws. It runs 1000 ms later on the thread that creates this
                    // Handler.
                    Handler handler = new Handler();
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            // The cached sub-device list is nulled and the fragment history is
                            // cleared before the replace. This means back navigation cannot return
                            // to screens built from the old devices.
                            DeviceListCache.subDeviceList = null;
                            MainActivity.getAppInstance().getMaster().getFragmentMaster().clearHistory();
                            MainActivity.getAppInstance().getMaster().getFragmentMaster().replaceFragment(SelectSystemFragment.getInstance(false), true);

                            progressDialog.dismiss();
                        }
                    }, 1000);



                }

            }
        });

        btnClearEvent.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Sends the clear-events command with no listener and no confirmation step.
                DeviceMaster.gatewayMaster.getGateway().clearAllEvents();
            }
        });

        tvInfoApp.setOnLongClickListener( (v)-> {

            // A long press overwrites the displayed app version with a fixed string. The next MCU
            // callback sets it again.
            tvInfoApp.setText("1.7.24(1753)");

            return true;
        });

    }

    @Override
    public void onResume() {
        super.onResume();

        // Both requests are repeated on every resume. Their answers arrive on the two listener
        // fields.
        DeviceMaster.gatewayMaster.getGateway().getGatewayProp(mGatewayPropListener);
        DeviceMaster.gatewayMaster.getGateway().getGatewayMCUVersion(mGatewayMCUListener);
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    private boolean isDebug() {

        if (activity instanceof MainActivity) {
            return ((MainActivity) activity).isDebugMode();
        } else {
            return false;
        }
    }

    /**
     * The mode is stored before debug is started or stopped. With any other host activity nothing
     * happens, although the switch remains toggled.
     */
    private void setDebug(boolean _b) {

        if (activity instanceof MainActivity) {
            MainActivity ma = (MainActivity) activity;
            ma.setDebugMode(_b);

            if (_b) {
                ma.startDebug();
            } else {
                ma.stopDebug();
            }
        }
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

    int engineerCounter = 0;
    private class GatewayPropListener implements OnGatewayPropListener {
        @Override
        public void onGatewayProp(JswGatewayInfo info) {
            // The log casts the version to int, while the UI shows String.valueOf of the uncast
            // value.
            mLog.d(TAG, "GatewayInfo= " + (int) info.getVersion());
            // The callback may arrive off the UI thread, so the text update is posted with
            // runOnUiThread.
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    tvInfoFW.setText(String.valueOf(info.getVersion()));
                }
            });
        }

        @Override
        public void onSetGatewayPropSuccess() {
        }

        @Override
        public void onSetGatewayPropFail(GeneralResultEnum arg0) {
        }

        @Override
        public void onGatewayPropOther(JswGatewayOtherInfo info) {

        }

        @Override
        public void onGatewayPropFail(GeneralResultEnum fail) {
        }
    }

    private class GatewayMCUListener implements OnGatewayMCUListener {

        @Override
        public void onMcuVersion(final String mcuVersion) {


            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // Stops if the fragment is no longer attached, because the code below needs
                    // getActivity for the package lookup.
                    if (getActivity() == null) {
                        return;
                    }
                    tvInfoDid.setText(DeviceMaster.gatewayMaster.getGateway().getDid());
                    // This literal is kept if the package lookup throws. The finally block sets
                    // the app-version text either way, before the MCU text is filled in.
                    String versionName = "1.7.24";
                    try {
                        versionName = getActivity().getPackageManager().getPackageInfo(getActivity().getPackageName(), 0).versionName;
                    } catch (PackageManager.NameNotFoundException e) {
                        e.printStackTrace();
                    } finally {
                        tvInfoApp.setText(versionName);
                    }
                    tvInfoMCU.setText(mcuVersion);
                }
            });
        }

        @Override
        public void onMcuVersionFail(GeneralResultEnum gre) {
            // On failure the MCU, device ID and app-version texts are not set, and the result is
            // only logged.
            mLog.d(TAG, "GeneralResultEnum= " + gre.toString());
        }
    }
}
