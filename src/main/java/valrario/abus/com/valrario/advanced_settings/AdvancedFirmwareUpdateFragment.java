/*
 * Checks whether the gateway's firmware is older than the version this app targets and, if so,
 * runs the update with a progress bar. init chooses the target version from the gateway model,
 * parses the installed version, sets isTheLatest and registers a MainFragment listener so that a
 * back press cancels the update. The layout's button starts the update with an image file chosen
 * by the installed version. JswGatewayUpdateListener then drives the progress bar and the finish
 * or failure dialogs on the UI thread. isUpdating blocks a second start until the update finishes
 * or fails, and pausing the fragment requests cancellation.
 */
package valrario.abus.com.valrario.advanced_settings;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.fenvarel.enums.GeneralResultEnum;
import com.fenvarel.ifaces.OnJswGatewayUpdate;
import com.fenvarel.info.JswGatewayOtherInfo;

import valrario.abus.com.valrario.MainActivity;
import valrario.abus.com.valrario.R;
import valrario.abus.com.valrario.actionbar.ActionBarNormal;
import valrario.abus.com.valrario.basic.UnitViewFragment;
import valrario.abus.com.valrario.jswlibs.DeviceMaster;
import valrario.abus.com.valrario.main.MainFragment;
import valrario.abus.com.valrario.objects.CusProgressBar;
import valrario.abus.com.valrario.select_system.SelectSystemFragment;
import valrario.abus.com.valrario.system.FontMaster;
import valrario.abus.com.valrario.tools.LayoutTools;
import valrario.abus.com.valrario.tools.MLog;

public class AdvancedFirmwareUpdateFragment extends UnitViewFragment
{
    private MLog mLog = new MLog(true, true);
    private final String TAG = getClass().getSimpleName() + "@" + Integer.toHexString(hashCode());
    private TextView tvBottom;
    private CusProgressBar progressBar;
    private TextView tvTitle;
    /**
     * Installed firmware version parsed from the gateway; it also decides which image file the
     * update uses.
     */
    private int currentVer;
    /**
     * True when currentVer is at least fwVersion; it hides the update button and shows the
     * already-newest text.
     */
    private boolean isTheLatest;
    /**
     * Set when an update starts and cleared by onFinish or onFail; while it is set, the button
     * cancels and leaves instead of starting another update.
     */
    private boolean isUpdating;
    private MainFragmentListener mMainFragmentListener = new MainFragmentListener();
    private JswGatewayUpdateListener mJswGatewayUpdateListener = new JswGatewayUpdateListener();
    private ActionBarListener mActionBarListener = new ActionBarListener();
    /**
     * Target firmware version, replaced in init: 510 for a GW-R5 gateway, otherwise 240.
     */
    public int fwVersion = 240;

    @Override
    protected void init()
    {
        super.init();
        // A missing other-info record is handled like any model other than GW-R5, giving the
        // target 240.
        JswGatewayOtherInfo jswInfo = DeviceMaster.gatewayMaster.getJswGatewayOtherInfo();
        if(jswInfo==null)
        {
            fwVersion = 240;
        }else
        {
            if("GW-R5".equals(jswInfo.getModel()))
            {
                fwVersion = 510;
            }else
            {
                fwVersion = 240;
            }
        }
        // Integer.parseInt throws NumberFormatException if the reported version is not plain
        // decimal text. For example, a GW-R5 reporting 506 gives fwVersion 510 and isTheLatest
        // false, while another model reporting 240 gives isTheLatest true.
        currentVer = Integer.parseInt(DeviceMaster.gatewayMaster.getGateway().getFirmwareVersion());
        mLog.i(TAG, "Gateway FirmwareVersion= " + currentVer);
        mLog.i(TAG, "App Support FirmwareVersion= " + fwVersion);
        isTheLatest = currentVer>= fwVersion;
        initIListener();
    }

    private void initIListener()
    {
        // Routes MainFragment's back handling to MainFragmentListener, which cancels a running
        // update; the listener is removed again there and in the completion dialog.
        MainFragment.getInstance().setiFragmentListener(mMainFragmentListener);
    }

    @Override
    protected int getLayout()
    {
        return super.getLayout();
    }
    @Override
    protected void initLayout(View view)
    {
        super.initLayout(view);
        setActionbar(view);
    }

    @Override
    protected void setActionbar(View view)
    {
        actionBar = ((ActionBarNormal) view.findViewById(R.id.actionBar));
        actionBar.setTitle(activity.getResources().getString(R.string.firmwareUpdate));
        actionBar.setActionbarButtonClickListener(mActionBarListener);
        actionBar.setBtnLeft(R.drawable.ic_titlebar_back);
    }

    @Override
    protected void initSubLayout(View view)
    {
        mLog.d(TAG,"initSubLayout()");
        updateLayout();
    }

    private void updateLayout()
    {
        // Inflated into the base class's main container each time initSubLayout runs.
        View actionLayout = LayoutTools.getInflater(activity).inflate(R.layout.firmware_update_layout, main, false);
        main.addView(actionLayout);
        tvBottom = (TextView) actionLayout.findViewById(R.id.tvBottom);
        tvBottom.setText(activity.getResources().getString(R.string.update));
        MainActivity.getAppInstance().getMaster().getFontMaster().setFont(tvBottom , FontMaster.FontType.LATO_REGULAR);
        tvTitle = (TextView) actionLayout.findViewById(R.id.tvTitle);
        tvTitle.setText(activity.getResources().getString(R.string.pleaseUpdateFirmware));
        MainActivity.getAppInstance().getMaster().getFontMaster().setFont(tvTitle , FontMaster.FontType.LATO_REGULAR);

        // Changes the title before the button is wired; the later check also hides the button
        // layout itself.
        if(isTheLatest)
        {
            tvBottom.setVisibility(View.INVISIBLE);
            tvTitle.setText(activity.getResources().getString(R.string.yourFirmwareIsAlreadyNewest));
        }

        progressBar = (CusProgressBar) actionLayout.findViewById(R.id.progressBar);
        final RelativeLayout layout = (RelativeLayout) actionLayout.findViewById(R.id.layoutButton);
        // The same click starts the update and, once isUpdating is set, acts as cancel-and-leave.
        layout.setOnClickListener(view ->
        {
            // isUpdating is set before updateFirmware is called, so repeated taps cannot start a
            // second update.
            if(!isUpdating)
            {
                // Thresholds are checked from the highest down. A version of 506 or above uses
                // ceres510.dat, 239 to 505 uses ceres240.dat, 135 to 238 uses ceresAfter135.dat,
                // and anything lower uses ceresBefore135.dat; for example, 200 picks
                // ceresAfter135.dat. fwVersion is passed as the target in every case.
                isUpdating = true;//冻结标记
                // pick the firmware image matching the currently installed version
                if (currentVer >= 506)
                    DeviceMaster.gatewayMaster.getGateway().updateFirmware(activity, fwVersion, "ceres510.dat", mJswGatewayUpdateListener);
                else if (currentVer >= 239)
                    DeviceMaster.gatewayMaster.getGateway().updateFirmware(activity, fwVersion, "ceres240.dat", mJswGatewayUpdateListener);
                else if (currentVer >= 135)
                    DeviceMaster.gatewayMaster.getGateway().updateFirmware(activity, fwVersion, "ceresAfter135.dat", mJswGatewayUpdateListener);
                else
                    DeviceMaster.gatewayMaster.getGateway().updateFirmware(activity, fwVersion, "ceresBefore135.dat", mJswGatewayUpdateListener);
                progressBar.setVisibility(View.VISIBLE);
                // The else branch checks for this Cancel label before calling
                // cancelUpdateFirmware.
                tvBottom.setText(activity.getResources().getString(R.string.cancel));
                // The button stays hidden during the update; onFail shows it again so the user can
                // retry.
                layout.setVisibility(View.GONE);
            }else
            {
                // Cancellation is requested only when the label reads Cancel, which means an
                // update was started here; the screen is left either way.
                if(tvBottom.getText().toString().equals(activity.getResources().getString(R.string.cancel)))
                    DeviceMaster.gatewayMaster.getGateway().cancelUpdateFirmware();
                activity.onBackPressed();
            }
        });
        // Repeated after the listener is set so that the whole button layout, not just its text,
        // is hidden when no update is needed.
        if(isTheLatest)
        {
            tvBottom.setVisibility(View.INVISIBLE);
            layout.setVisibility(View.INVISIBLE);
            tvTitle.setText(activity.getResources().getString(R.string.yourFirmwareIsAlreadyNewest));
        }
    }

    @Override
    public void onPause()
    {
        super.onPause();
        // Any pause, including leaving the screen, requests cancellation of an update in progress;
        // the call is skipped when the gateway master or its gateway is null.
        if(DeviceMaster.gatewayMaster != null && DeviceMaster.gatewayMaster.getGateway()!=null)
        {
            DeviceMaster.gatewayMaster.getGateway().cancelUpdateFirmware();
        }
    }

    @Override
    public boolean onBackPressed()
    {
        mLog.d(TAG,"onBackPressed()");
        return true;
    }
    private class ActionBarListener implements ActionBarNormal.IActionbarButtonClickListener
    {
        @Override
        public void onActionbarLeftButtonClick()
        {
            activity.onBackPressed();
        }

        @Override
        public void onActionbarRightButtonClick()
        {
        }
    }

    private class JswGatewayUpdateListener implements OnJswGatewayUpdate
    {
        @Override
        public void onStart(final int fTotal)
        {
            mLog.d(TAG, "FirmwareUpdate Start Total=" + " " + fTotal);
            activity.runOnUiThread(new Runnable()
            {
                @Override
                public void run()
                {
                    // The maximum is the total reported by the gateway; later onProgress values
                    // are drawn against it.
                    progressBar.setMax(fTotal);
                }
            });
        }

        @Override
        public void onProgress(final int fProg)
        {
            activity.runOnUiThread(new Runnable()
            {
                @Override
                public void run()
                {
                    progressBar.setValue(fProg);
                }
            });
            mLog.d(TAG, "FirmwareUpdate Progress Total=" + " " + fProg);
        }

        @Override
        public void onFinish()
        {
            // Cleared at once on the callback thread and again on the UI thread before the dialog
            // is shown.
            isUpdating = false;
            mLog.d(TAG, "FirmwareUpdate Finish");
            activity.runOnUiThread(new Runnable()
            {
                @Override
                public void run()
                {
                    isUpdating = false;
                    // Clears fragment history before the completion dialog; confirming then
                    // unregisters the back listener and replaces the screen with
                    // SelectSystemFragment.
                    MainActivity.getAppInstance().getMaster().getFragmentMaster().clearHistory();
                    AlertDialog.Builder adb = new AlertDialog.Builder(activity);
                    adb.setMessage(activity.getResources()
                            .getString(R.string.update_fw_complete));
                    adb.setPositiveButton(activity.getResources()
                            .getString(R.string.confirm),
                            new DialogInterface.OnClickListener()
                            {
                                @Override
                                public void onClick(DialogInterface dialog, int which)
                                {
                                    MainFragment.getInstance().setiFragmentListener(null);
                                    MainActivity.getAppInstance().getMaster().getFragmentMaster().replaceFragment(SelectSystemFragment.getInstance(false), true);
                                }
                            });
                    adb.show();
                }
            });
        }

        @Override
        public void onFail(GeneralResultEnum generalResultEnum)
        {
            mLog.w(TAG, "FirmwareUpdate Fail= " + generalResultEnum.toString());
            activity.runOnUiThread(new Runnable()
            {
                @Override
                public void run()
                {
                    // Undoes everything the start step changed (the flag, the progress bar, the
                    // Update label and the hidden button layout) so the user can try again.
                    isUpdating = false;
                    progressBar.setVisibility(View.GONE);
                    progressBar.reset();
                    progressBar.invalidate();
                    tvBottom.setText(activity.getResources().getString(R.string.update));
                    // Looked up through main because the layout variable is local to updateLayout.
                    main.findViewById(R.id.layoutButton).setVisibility(View.VISIBLE);
                    AlertDialog.Builder adb = new AlertDialog.Builder(activity);
                    adb.setMessage(activity.getResources()
                            .getString(R.string.update_fw_fail));
                    adb.setPositiveButton(activity.getResources()
                            .getString(R.string.confirm),
                            new DialogInterface.OnClickListener()
                            {
                                @Override
                                public void onClick(DialogInterface dialog, int which)
                                {
                                }
                            });
                    adb.show();
                }
            });
        }
    }

    private class MainFragmentListener implements MainFragment.IFragmentListener
    {
        @Override
        public void onBackPress()
        {
            mLog.d(TAG, "onBackPressed + cancelUpdateFirmware");
            // Unregisters itself after cancelling so later back presses on MainFragment are no
            // longer routed here.
            DeviceMaster.gatewayMaster.getGateway().cancelUpdateFirmware();
            MainFragment.getInstance().setiFragmentListener(null);
        }
    }

}
