/*
 * Shows two switches for the gateway's inevitability and inevitability-sound settings, filled in
 * when the gateway answers a fetch and written back when Save is tapped. initSubLayout sets up the
 * action bar and asks the gateway for its extra settings. The listener stores the returned
 * settings object, then on the UI thread builds the cards and copies both flags into the switches.
 * The switch listeners keep two boolean fields in step with the switches, and saveData copies
 * those fields into the stored object and sends it back. The sound switch is disabled whenever the
 * main switch is off.
 */
package valrario.abus.com.valrario.advanced_settings;

import android.view.View;
import android.widget.CompoundButton;
import android.widget.Switch;

import com.fenvarel.ifaces.OnGatewayExtraSettingListener;
import com.p2p.pppp_api.JswGatewayExtraSetting;

import valrario.abus.com.valrario.R;
import valrario.abus.com.valrario.actionbar.ActionBarNormal;
import valrario.abus.com.valrario.basic.UnitViewBundle;
import valrario.abus.com.valrario.basic.UnitViewFragment;
import valrario.abus.com.valrario.jswlibs.DeviceMaster;
import valrario.abus.com.valrario.objects.CusRelativeLayout;
import valrario.abus.com.valrario.tools.MLog;

public class AdvancedInevitabilityFragment extends UnitViewFragment {
    private MLog mLog = new MLog(true, true);
    private final String TAG = getClass().getSimpleName() + "@" + Integer.toHexString(hashCode());

    /**
     * Stays null until onExtraSettingEvent delivers the gateway's settings; saveData depends on
     * this to know whether there is anything to send.
     */
    private JswGatewayExtraSetting mJswGatewayExtraSetting = null;
    private GatewayExtraSettingListener mGatewayExtraSettingListener = new GatewayExtraSettingListener();

    UnitViewBundle.CardViewBundle InevitabilityBundle;
    UnitViewBundle.CardViewBundle InevitabilitySoundBundle;
    /**
     * Last state of each switch, set by the switch listeners and by the settings callback; these
     * fields, not the switches, are what saveData writes.
     */
    boolean InevitabilityChecked;
    boolean InevitabilitySoundChecked;
    Switch swInevitability;
    Switch swInevitabilitySound;
    UnitViewBundle inevitability;

    @Override
    protected void initSubLayout(View rootView) {
        setActionbar(rootView);
        // No cards exist until the answer reaches mGatewayExtraSettingListener, because showLayout
        // is only called from that callback.
        DeviceMaster.gatewayMaster.getGateway().fetchExtraSetting(mGatewayExtraSettingListener);
    }

    private void saveData() {
        // The settings are only known once the gateway has answered
        if (mJswGatewayExtraSetting == null) {
            return;
        }
        mJswGatewayExtraSetting.setInevitability(InevitabilityChecked);
        // The sound flag is saved even while its switch is disabled, because disabling a switch
        // does not change its checked state.
        mJswGatewayExtraSetting.setInevitabilitySound(InevitabilitySoundChecked);

        // Sends back the same object the gateway returned, so any other fields it carries keep
        // their fetched values.
        DeviceMaster.gatewayMaster.getGateway().setExtraSetting(mJswGatewayExtraSetting);
    }

    /**
     * Each call creates a fresh unit view; an earlier one is emptied first, so a repeated settings
     * answer does not leave a second pair of cards on screen.
     */
    private void showLayout() {
        if (null == inevitability) {
            inevitability = getNewUnitView(0, "");
        } else {
            inevitability.main.removeAllViews();
            inevitability = getNewUnitView(0, "");
        }
        inevitability.getTextTitle().setVisibility(View.GONE);
        inevitability.main.setPadding(0, 0, 0, 0);

        //inevitability
        InevitabilityBundle = getNewCardView(0, activity.getResources().getString(R.string.inevitability), inevitability);
        InevitabilityBundle.card.getRightButton().setVisibility(View.GONE);
        InevitabilityBundle.card.getSwitchRight().setVisibility(View.VISIBLE);
        swInevitability = InevitabilityBundle.card.getSwitchRight();


        //inevitability sound
        InevitabilitySoundBundle = getNewCardView(0, activity.getResources().getString(R.string.inevitabilitySound), inevitability);
        InevitabilitySoundBundle.card.getRightButton().setVisibility(View.GONE);
        InevitabilitySoundBundle.card.getSwitchRight().setVisibility(View.VISIBLE);
        swInevitabilitySound = InevitabilitySoundBundle.card.getSwitchRight();

        // Enabling or disabling the sound switch leaves it checked or unchecked as it was, so
        // InevitabilitySoundChecked keeps its value.
        swInevitability.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                InevitabilityChecked = b;
                if (b){
                    swInevitabilitySound.setEnabled(true);
                }else{
                    swInevitabilitySound.setEnabled(false);
                }
            }
        });
        swInevitabilitySound.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                InevitabilitySoundChecked = b;
            }
        });
    }

    private class GatewayExtraSettingListener implements OnGatewayExtraSettingListener {
        @Override
        public void onExtraSettingEvent(final JswGatewayExtraSetting gatewayExtraSetting) {
            mLog.d(TAG, "onExtraSettingEvent(): " + gatewayExtraSetting);
            mJswGatewayExtraSetting = gatewayExtraSetting;
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // The switch listeners are attached inside showLayout, so the setChecked calls
                    // below also run them, updating the fields and the sound switch's enabled
                    // state.
                    showLayout();
                    if (null!=swInevitability) {
                        InevitabilityChecked = mJswGatewayExtraSetting.isInevitability();
                        swInevitability.setChecked(InevitabilityChecked);
                    }

                    if (null!=swInevitabilitySound) {
                        InevitabilitySoundChecked = mJswGatewayExtraSetting.isInevitabilitySound();
                        swInevitabilitySound.setChecked(InevitabilitySoundChecked);
                        // A new switch starts unchecked, so setChecked(false) fires no change
                        // event and the main listener would not disable the sound switch; this
                        // covers that case.
                        if (!InevitabilityChecked){
                            swInevitabilitySound.setEnabled(false);
                        }
                    }
                }
            });
        }

        @Override
        public void onOtpGenerated(String s) {

        }

        @Override
        public void onRemoteAccessResponded(boolean b) {

        }
    }

    @Override
    protected void setActionbar(View rootView) {
        actionBar = (ActionBarNormal) rootView.findViewById(R.id.actionBar);
        actionBar.setTitle(activity.getResources().getString(R.string.inevitability));
        actionBar.setActionbarButtonClickListener(this);
        actionBar.setBtnLeft(R.drawable.ic_titlebar_back);
        actionBar.setTextRight(activity.getResources().getString(R.string.save));
        actionBar.getTvRight().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Saving happens before leaving the screen; if the settings never arrived,
                // saveData returns at once and the screen simply closes.
                saveData();
                activity.onBackPressed();
            }
        });
    }

    @Override
    public void onActionbarLeftButtonClick() {
        activity.onBackPressed();
    }

    @Override
    protected void setBundleAndClickListener(CusRelativeLayout cusRelative, int position, String name) {
        super.setBundleAndClickListener(cusRelative, position, name);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }
}
