/*
 * Builds a settings screen in code by stacking three blocks into the `input` container: a password
 * entry with an unlock row, a contacts and manual group, and a log-out row, all inflated from the
 * same bar-line layout. Tapping unlock sends the typed admin password to the gateway. The gateway
 * status listener is registered in onResume and after each keystroke, and removed in onPause; it
 * hears the reply and either shows a toast or, on the UI thread, swaps the first block for the
 * admin entries. Every clickable row shares one click listener that switches on the custom ID
 * stored in the row and hands a bundle with a "subfragment" key to subFragmentListener. Back sends
 * a close-window bundle and, half a second later, refreshes the overview screen if a gateway is
 * present.
 */
package valrario.abus.com.valrario.bottom_settings;

import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.fenvarel.enums.DeviceArmTypeEnum;
import com.fenvarel.enums.GatewayCmdEnum;
import com.fenvarel.enums.GeneralResultEnum;
import com.fenvarel.enums.SubDeviceStatusEnum;
import com.fenvarel.ifaces.IJswSubDevice;

import java.util.ArrayList;

import valrario.abus.com.valrario.MainActivity;
import valrario.abus.com.valrario.R;
import valrario.abus.com.valrario.actionbar.ActionBarNormal;
import valrario.abus.com.valrario.basic.UnitViewFragment;
import valrario.abus.com.valrario.jswlibs.DeviceMaster;
import valrario.abus.com.valrario.jswlibs.GatewayMaster;
import valrario.abus.com.valrario.login.AppPin;
import valrario.abus.com.valrario.objects.BaseTextWatcher;
import valrario.abus.com.valrario.objects.CusRelativeLayout;
import valrario.abus.com.valrario.overview.OverviewFragment;
import valrario.abus.com.valrario.select_system.SelectSystemFragment;
import valrario.abus.com.valrario.system.FontMaster;
import valrario.abus.com.valrario.tools.LayoutTools;
import valrario.abus.com.valrario.tools.MLog;
import valrario.abus.com.valrario.tools.PasswordInputFilter;
import valrario.abus.com.valrario.tools.Tools;
import valrario.abus.com.valrario.system.Keys;

public class BottomSettingPreferenceFragment extends UnitViewFragment {

    private MLog mLog = new MLog(true, true);
    /**
     * The hex hash code is appended so log lines from separate instances can be told apart, e.g.
     * "BottomSettingPreferenceFragment@1a2b3c".
     */
    private final String TAG = getClass().getSimpleName() + "@" + Integer.toHexString(hashCode());

    private CusRelativeLayout barUnlock;
    private CusRelativeLayout barPasswd;
    private CusRelativeLayout barLogout;
    private CusRelativeLayout barContacts;
    private CusRelativeLayout barManual;

    private CusRelativeLayout barComponents;
    private CusRelativeLayout barHotkeys;
    private CusRelativeLayout barAdvanceSetting;
    private CusRelativeLayout barSchedule;
    private CusRelativeLayout barScenarios;

    private EditText etPasswd;
    private TextView tvUnlock;

    private LinearLayout input;

    /**
     * Used as a raw LayoutParams topMargin, which is in pixels, and applied only to the second and
     * third blocks.
     */
    final int MARGIN_TOP = 60;
    /**
     * These IDs are stored in each row with setCusID and matched in OnClickListener's switch. They
     * must stay distinct constant values (final with literal initialisers) because they serve as
     * case labels.
     */
    final int ID_UNLOCK = 101;
    final int ID_OUTLOG = 102;
    final int ID_CONTACTS = 103;

    final int ID_HOTKEYS = 104;
    final int ID_COMPONENTS = 105;
    final int ID_ADVANCED_SETTINGS = 106;
    final int ID_SCHEDULE = 107;
    final int ID_SCENARIOS = 108;
    final int ID_MANUAL = 109;

    /**
     * Holds the latest text of etPasswd, written on every edit. It stays null until the user
     * types, which adminPwdTrue treats the same as an empty string.
     */
    private String tempPwd;

    private String securityCode;

    /**
     * Each listener is created once per fragment, so the same gateway listener instance is the one
     * set in onResume and cleared in onPause.
     */
    private ActionBarListener mActionBarListener = new ActionBarListener();
    private GatewayStatusListener mGatewayStatusListener = new GatewayStatusListener();
    private OnClickListener mOnClickListener = new OnClickListener();

    @Override
    protected void init() {
        super.init();

        securityCode = new AppPin(activity).getPin();
    }

    @Override
    protected int getLayout() {
        // The base class result is discarded; this screen always uses its own layout.
        super.getLayout();
        return R.layout.bottom_setting_preference;
    }

    @Override
    protected void initLayout(View view) {
        super.initLayout(view);
    }

    @Override
    protected void setActionbar(View view) {
        // The left button shows a close icon and routes to onBackPressed through
        // ActionBarListener; the right button does nothing.
        actionBar = view.findViewById(R.id.actionBar);
        actionBar.setTitle(activity.getResources().getString(R.string.smartvestsPreference));
        actionBar.setActionbarButtonClickListener(mActionBarListener);
        actionBar.setBtnLeft(R.drawable.ic_titlebar_close);
    }

    @Override
    protected void initSubLayout(View view) {
        mLog.d(TAG, "initSubLayout()");
        // The blocks must be added before any unlock succeeds, because onLockSettings replaces
        // whatever sits at index 0.
        input = view.findViewById(R.id.input);
        setInputLayouts();
    }

    @Override
    public void onResume() {
        super.onResume();
        // The listener is attached only while the fragment is resumed, and only when
        // gatewayMasterCheck passes, so admin password replies reach this screen.
        if (Tools.getInstance().gatewayMasterCheck())
            DeviceMaster.gatewayMaster.setiGatewayStatus(mGatewayStatusListener);
    }

    @Override
    public void onPause() {
        super.onPause();
        // Passing null detaches the listener so a paused fragment receives no gateway callbacks.
        if (Tools.getInstance().gatewayMasterCheck())
            DeviceMaster.gatewayMaster.setiGatewayStatus(null);
    }

    /**
     * The order sets the child indices: 0 is password plus unlock, 1 is contacts and manual, 2 is
     * log-out. replaceLayout(0, …) depends on the password block being first.
     */
    private void setInputLayouts() {
        input.addView(initInputAdminAndPassword());
        input.addView(initContactsArea());
        input.addView(initLogOutButton());
    }

    private LinearLayout initInputAdminAndPassword() {
        // No top margin, so this block sits flush at the top; the admin block that later replaces
        // it uses the same setting.
        LinearLayout ll = getNormalLinearLayout(false);

        // With attachToRoot false the call returns the inflated row itself rather than ll. The
        // following addView and findViewById calls depend on getting that row.
        View view = LayoutTools.getInflater(activity).inflate(
                R.layout.bottom_setting_bar_line, ll, false);//attachToRoot = false !!!important

        ll.addView(view);

        // The password row gets no custom ID and no click listener, and its title and arrow are
        // hidden, so only the EditText in it is interactive.
        barPasswd = view.findViewById(R.id.bar_line_main);
        view.findViewById(R.id.tvTitle).setVisibility(View.INVISIBLE);
        view.findViewById(R.id.btnArrow).setVisibility(View.INVISIBLE);
        etPasswd = view.findViewById(R.id.etPasswd);

        String adminPwdFormat = getString(R.string.cfg_default_gateway_admin_code_format);
        int resId = R.integer.cfg_default_camera_admin_code_max_length;
        // The maximum length comes from an integer resource and is passed to PasswordInputFilter
        // to cap what can be typed.
        int maxLength = getResources().getInteger(resId);
        PasswordInputFilter.putFilter(etPasswd, maxLength);

        MainActivity.getAppInstance().getMaster().getFontMaster().setFont(etPasswd, FontMaster.FontType.LATO_REGULAR);

        etPasswd.setVisibility(View.VISIBLE);
        etPasswd.addTextChangedListener(new BaseTextWatcher() {
            @Override
            public void afterTextChanged(Editable editable) {
                // adminPwdTrue reads this copy rather than querying the EditText.
                tempPwd = editable.toString();
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Re-registering on every keystroke makes this fragment's listener the current one
                // again, even if another screen set its own listener since onResume.
                if (Tools.getInstance().gatewayMasterCheck())
                    DeviceMaster.gatewayMaster.setiGatewayStatus(mGatewayStatusListener);
            }
        });

        View view1 = LayoutTools.getInflater(activity).inflate(
                R.layout.bottom_setting_bar_line, ll, false);//attachToRoot = false !!!important

        ll.addView(view1);

        // The unlock row is the only row in this block with an ID and click listener. It shows its
        // text in tvMiddle with title and arrow hidden.
        barUnlock = view1.findViewById(R.id.bar_line_main);
        barUnlock.setCusID(ID_UNLOCK);
        view1.findViewById(R.id.tvTitle).setVisibility(View.INVISIBLE);
        view1.findViewById(R.id.btnArrow).setVisibility(View.INVISIBLE);
        tvUnlock = view1.findViewById(R.id.tvMiddle);
        tvUnlock.setVisibility(View.VISIBLE);
        tvUnlock.setTextColor(activity.getResources().getColor(R.color.abus_blue));

        MainActivity.getAppInstance().getMaster().getFontMaster().setFont(tvUnlock, FontMaster.FontType.LATO_REGULAR);
        barUnlock.setOnClickListener(mOnClickListener);

        return ll;

    }

    private LinearLayout initContactsArea() {
        // true adds the 60 px top margin that separates this group from the block above.
        LinearLayout ll = getNormalLinearLayout(true);

        View view = LayoutTools.getInflater(activity).inflate(
                R.layout.bottom_setting_bar_line, ll, false);//attachToRoot = false !!!important
        ll.addView(view);

        // Both rows in this group route through the shared click listener; their IDs map to the
        // contacts and manual subfragment values.
        barContacts = view.findViewById(R.id.bar_line_main);
        barContacts.setCusID(ID_CONTACTS);
        barContacts.setOnClickListener(mOnClickListener);

        TextView tvContact = view.findViewById(R.id.tvTitle);
        tvContact.setText(activity.getResources().getString(R.string.contacts));

        MainActivity.getAppInstance().getMaster().getFontMaster().setFont(tvContact, FontMaster.FontType.LATO_REGULAR);

        View view6 = LayoutTools.getInflater(activity).inflate(
                R.layout.bottom_setting_bar_line, ll, false);//attachToRoot = false !!!important
        ll.addView(view6);

        barManual = view6.findViewById(R.id.bar_line_main);
        barManual.setCusID(ID_MANUAL);
        barManual.setOnClickListener(mOnClickListener);

        TextView tvManual = view6.findViewById(R.id.tvTitle);
        tvManual.setText(activity.getResources().getString(R.string.valrarioManual));

        MainActivity.getAppInstance().getMaster().getFontMaster().setFont(tvManual, FontMaster.FontType.LATO_REGULAR);
        return ll;
    }

    private LinearLayout initLogOutButton() {

        // Placed last with a top margin; its click does not go through subFragmentListener but
        // resets navigation instead.
        LinearLayout ll = getNormalLinearLayout(true);

        View view = LayoutTools.getInflater(activity).inflate(
                R.layout.bottom_setting_bar_line, ll, false);//attachToRoot = false !!!important
        ll.addView(view);

        barLogout = view.findViewById(R.id.bar_line_main);
        barLogout.setCusID(ID_OUTLOG);
        barLogout.setOnClickListener(mOnClickListener);

        TextView tvLogoutString = view.findViewById(R.id.tvTitle);
        tvLogoutString.setText(activity.getResources().getString(R.string.logOut));

        MainActivity.getAppInstance().getMaster().getFontMaster().setFont(tvLogoutString, FontMaster.FontType.LATO_REGULAR);

        return ll;
    }

    // Replaces the password area with the admin settings entries once the admin password was accepted
    private void onLockSettings() {
        // The keyboard is hidden first because the block holding etPasswd is about to be removed
        // from the screen.
        Tools.getInstance().hideKeyboard(activity, barUnlock);
        // The rows are added in the order components, hotkeys, scenarios, schedule, advanced
        // settings. Their screen position is independent of the numeric IDs, which only decide
        // navigation.
        LinearLayout ll = getNormalLinearLayout(false);
        {
            View view = LayoutTools.getInflater(activity).inflate(
                    R.layout.bottom_setting_bar_line, ll, false);//attachToRoot = false !!!important
            ll.addView(view);

            TextView tvComponents = view.findViewById(R.id.tvTitle);
            tvComponents.setText(activity.getResources().getString(R.string.components));
            MainActivity.getAppInstance().getMaster().getFontMaster().setFont(tvComponents, FontMaster.FontType.LATO_REGULAR);

            barComponents = view.findViewById(R.id.bar_line_main);
            barComponents.setCusID(ID_COMPONENTS);
            barComponents.setOnClickListener(mOnClickListener);
        }

        {
            View view2 = LayoutTools.getInflater(activity).inflate(
                    R.layout.bottom_setting_bar_line, ll, false);//attachToRoot = false !!!important
            ll.addView(view2);

            TextView tvHotkeys = view2.findViewById(R.id.tvTitle);
            tvHotkeys.setText(activity.getResources().getString(R.string.Hotkey));
            MainActivity.getAppInstance().getMaster().getFontMaster().setFont(tvHotkeys, FontMaster.FontType.LATO_REGULAR);

            barHotkeys = view2.findViewById(R.id.bar_line_main);
            barHotkeys.setCusID(ID_HOTKEYS);
            barHotkeys.setOnClickListener(mOnClickListener);
        }

        {
            View view5 = LayoutTools.getInflater(activity).inflate(
                    R.layout.bottom_setting_bar_line, ll, false);//attachToRoot = false !!!important
            ll.addView(view5);

            TextView tvScenarios = view5.findViewById(R.id.tvTitle);
            tvScenarios.setText(activity.getResources().getString(R.string.scenarios));
            MainActivity.getAppInstance().getMaster().getFontMaster().setFont(tvScenarios, FontMaster.FontType.LATO_REGULAR);

            barScenarios = view5.findViewById(R.id.bar_line_main);
            barScenarios.setCusID(ID_SCENARIOS);
            barScenarios.setOnClickListener(mOnClickListener);
        }

        {
            View view3 = LayoutTools.getInflater(activity).inflate(
                    R.layout.bottom_setting_bar_line, ll, false);//attachToRoot = false !!!important
            ll.addView(view3);

            TextView tvSchedule = view3.findViewById(R.id.tvTitle);
            tvSchedule.setText(activity.getResources().getString(R.string.schedules));
            MainActivity.getAppInstance().getMaster().getFontMaster().setFont(tvSchedule, FontMaster.FontType.LATO_REGULAR);

            barSchedule = view3.findViewById(R.id.bar_line_main);
            barSchedule.setCusID(ID_SCHEDULE);
            barSchedule.setOnClickListener(mOnClickListener);
        }

        {
            View view4 = LayoutTools.getInflater(activity).inflate(
                    R.layout.bottom_setting_bar_line, ll, false);//attachToRoot = false !!!important

            ll.addView(view4);

            TextView tvAdvanceSetting = view4.findViewById(R.id.tvTitle);
            tvAdvanceSetting.setText(activity.getResources().getString(R.string.advancedSystemSettings));
            MainActivity.getAppInstance().getMaster().getFontMaster().setFont(tvAdvanceSetting, FontMaster.FontType.LATO_REGULAR);

            barAdvanceSetting = view4.findViewById(R.id.bar_line_main);
            barAdvanceSetting.setCusID(ID_ADVANCED_SETTINGS);
            barAdvanceSetting.setOnClickListener(mOnClickListener);

        }

        // Index 0 is the password block. After this call the password entry is gone, and a later
        // success simply rebuilds the admin block in the same slot.
        replaceLayout(0, ll);
    }

    /**
     * Removing and re-adding at the same index keeps the other blocks in place. The index must
     * already exist in input, or removeViewAt fails.
     */
    private void replaceLayout(int wichOne, LinearLayout ll) {
        input.removeViewAt(wichOne);
        input.addView(ll, wichOne);
    }

    /**
     * Vertical, full width, wrap-content height; the flag only controls the top margin.
     */
    private LinearLayout getNormalLinearLayout(boolean needMarginTop) {
        LinearLayout ll = new LinearLayout(activity);
        ll.setOrientation(LinearLayout.VERTICAL);
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        if (needMarginTop) {
            lp.topMargin = MARGIN_TOP;
        }
        ll.setLayoutParams(lp);
        return ll;
    }

    /**
     * Returns false without sending anything when there is no gateway, the password is null or
     * empty, or the sub-device list has not been fetched. Otherwise it sends the check and returns
     * true. true only means the request went out; the verdict arrives later in onCmdSuccess or
     * onCmdFail, and onClick ignores the return value.
     */
    private boolean adminPwdTrue() {

        if (DeviceMaster.gatewayMaster == null || DeviceMaster.gatewayMaster.getGateway() == null)
            return false;
        mLog.d(TAG, "SubDeviceListCount= " + DeviceMaster.gatewayMaster.getGateway().getSubDeviceListCount());
        mLog.d(TAG, "DeviceMaster.gatewayMaster.isGetSubDevice()= " + DeviceMaster.gatewayMaster.isGetSubDevice());

        if (!TextUtils.isEmpty(tempPwd)
                && DeviceMaster.gatewayMaster.isGetSubDevice()) {

            // The listener is set again right before sending so the asynchronous reply is
            // delivered here.
            if (Tools.getInstance().gatewayMasterCheck())
                DeviceMaster.gatewayMaster.setiGatewayStatus(mGatewayStatusListener);

            mLog.d(TAG, "sent admin password");
            DeviceMaster.gatewayMaster.getGateway().checkAdminPassword(tempPwd);
            return true;
        }

        return false;

    }

    private class ActionBarListener implements ActionBarNormal.IActionbarButtonClickListener {
        @Override
        public void onActionbarLeftButtonClick() {
            onBackPressed();
        }

        @Override
        public void onActionbarRightButtonClick() {
            //do nothing
        }
    }

    private class OnClickListener implements View.OnClickListener {
        @Override
        public void onClick(View view) {
            // A fresh bundle is built per click. Any row whose ID matches no case reaches
            // subFragmentListener with an empty bundle.
            Bundle bundle = new Bundle();
            // Every row comes from the same layout and so shares the id bar_line_main; the custom
            // ID is what tells them apart.
            if (view.getId() == R.id.bar_line_main) {
                switch (((CusRelativeLayout) view).getCusID()) {
                    case ID_UNLOCK:
                        // Unlock returns early, so it never notifies subFragmentListener; its
                        // outcome comes through GatewayStatusListener.
                        adminPwdTrue();
                        return;
                    case ID_OUTLOG:
                        mLog.d(TAG, "Log Out Click !!");
                        // History is cleared before the replacement so the selection screen cannot
                        // navigate back into these settings. The gateway disconnect is requested
                        // after switching screens.
                        MainActivity.getAppInstance().getMaster().getFragmentMaster().clearHistory();
                        MainActivity.getAppInstance().getMaster().getFragmentMaster().replaceFragment(SelectSystemFragment.getInstance(false), true);
                        if (Tools.getInstance().gatewayMasterCheck())
                            DeviceMaster.gatewayMaster.requestToDisconnect();
                        return;
                    case ID_CONTACTS:
                        bundle.putInt("subfragment", Keys.VALUE_TO_CONTACTS);
                        break;
                    case ID_COMPONENTS:
                        bundle.putInt("subfragment", Keys.VALUE_TO_HOTKEYS_COMPONENTS);
                        break;
                    case ID_HOTKEYS:
                        bundle.putInt("subfragment", Keys.VALUE_TO_HOTKEYS);
                        break;
                    case ID_ADVANCED_SETTINGS:
                        bundle.putInt("subfragment", Keys.VALUE_TO_ADVANCED_SETTINGS);
                        break;
                    case ID_SCHEDULE:
                        bundle.putInt("subfragment", Keys.VALUE_TO_SCHEDULE);
                        break;
                    case ID_SCENARIOS:
                        bundle.putInt("subfragment", Keys.VALUE_TO_SCENARIOS);
                        break;
                    case ID_MANUAL:
                        bundle.putInt("subfragment", Keys.VALUE_TO_MANUAL);
                        break;
                }

            }
            // The receiver reads the "subfragment" key to decide which sub-screen to open.
            subFragmentListener.subFragmentBundle(bundle);
        }
    }

    /**
     * Only CHECK_ADMIN_PWD results are acted on; every other callback is left empty.
     */
    private class GatewayStatusListener implements GatewayMaster.IGatewayStatus {

        @Override
        public void onCmdFail(GatewayCmdEnum gce, GeneralResultEnum gre) {

            if (gce == GatewayCmdEnum.CHECK_ADMIN_PWD) {
                // runOnUiThread lets the callback arrive on any thread, since the Toast must be
                // shown on the UI thread.
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Toast.makeText(activity, activity.getResources().getString(R.string.wrong_admin_pwd), Toast.LENGTH_SHORT).show();
                    }
                });
            }
        }

        @Override
        public void onCmdSuccess(GatewayCmdEnum gce) {

            if (gce == GatewayCmdEnum.CHECK_ADMIN_PWD) {

                mLog.v(TAG, "onCmdSuccess, Admin login Successfully");

                // onLockSettings changes the view hierarchy, so it is posted to the UI thread as
                // well.
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        onLockSettings();
                    }
                });

            }
        }

        /**
         * Empty bodies satisfy the interface; sub-device, arm, door and alarm events have no
         * effect on this screen.
         */
        @Override
        public void getSubDeviceList(ArrayList<IJswSubDevice> arrayList) {

        }

        @Override
        public void onDisconnect(GeneralResultEnum generalResultEnum) {

        }

        @Override
        public void onDeviceStatusChanged(IJswSubDevice iJswSubDevice, SubDeviceStatusEnum subDeviceStatusEnum) {

        }

        @Override
        public void onArmStatusChanged(DeviceArmTypeEnum deviceArmTypeEnum) {

        }

        @Override
        public void onSubDeviceCountChanged() {

        }

        @Override
        public void onDelayEntry() {

        }

        @Override
        public void onDelayExit() {

        }

        @Override
        public void onDoorOpen() {

        }

        @Override
        public void onAlarmOn() {

        }
    }

    @Override
    public boolean onBackPressed() {
        mLog.d(TAG, "onBackPressed()");

        Bundle bundle = new Bundle();
        // The close-window value tells the parent to dismiss this settings screen.
        bundle.putInt("subfragment", Keys.VALUE_CLOSE_WINDOW);
        subFragmentListener.subFragmentBundle(bundle);

        Tools.getInstance().hideKeyboard(getActivity(), etPasswd);

        // After a 500 ms delay the overview is refreshed. This happens only if a gateway object
        // exists and the static OverviewFragment.fragment reference is set.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                if (DeviceMaster.gatewayMaster != null
                        && DeviceMaster.gatewayMaster.getGateway() != null
                        && OverviewFragment.fragment != null)
                    OverviewFragment.fragment.comeBack();
            }
        }, 500);
        return false;
    }
}
