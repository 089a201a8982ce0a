/*
 * On open, shows a progress dialog and asks CameraSettingHandler to search for Wi-Fi networks.
 * When the listener reports success, UI work is moved to the main thread, where the dialog is
 * dismissed and one card is built per detected SSID, with the connected one pre-checked. Save
 * opens a password dialog only when the checked position differs from the original one. OK sends
 * the position and password to setWifiInfo, then a ten-second timer shows two notices in turn and
 * leaves the screen. selectIndex and defaultIndex are shared by all of these steps.
 */
package valrario.abus.com.valrario.advance_camera_setting;

import android.app.AlertDialog;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.fenvarel.ifaces.IJswSubDevice;
import com.fenvarel.ifaces.IJswSubDeviceIpCamApi;

import java.util.HashMap;

import valrario.abus.com.valrario.R;
import valrario.abus.com.valrario.basic.UnitViewBundle;
import valrario.abus.com.valrario.basic.UnitViewFragment;
import valrario.abus.com.valrario.objects.MProgressDialog;
import valrario.abus.com.valrario.tools.MLog;

public class AdvanceCameraSettingWifiSetupFragment extends UnitViewFragment {

    private MLog mLog = new MLog(true, true);
    private final String TAG = this.getClass().getSimpleName() + "@" + Integer
            .toHexString(hashCode());

    private Bundle mBundle;
    private MProgressDialog progressDialog;

    /**
     * Read at construction, so CameraSettingHandler.getInstance() must be non-null when the
     * fragment object is created.
     */
    private final IJswSubDevice mCamera = CameraSettingHandler.getInstance().getCamera();
    private final IJswSubDeviceIpCamApi mCamApi = CameraSettingHandler.getInstance().getCamApi();

    private WifiSearchListener mWifiSearchListener = new WifiSearchListener();

    public HashMap<Integer, UnitViewBundle.CardViewBundle> bundleCardMap = new HashMap<>();
    /**
     * -1 means nothing is checked. If no detected SSID matches the connected one, defaultIndex
     * stays -1 and checking any card enables Save.
     */
    int selectIndex = -1;
    int defaultIndex = -1;

    public static AdvanceCameraSettingWifiSetupFragment getInstance(Bundle bundle) {
        AdvanceCameraSettingWifiSetupFragment fragment = new AdvanceCameraSettingWifiSetupFragment();
        fragment.mBundle = bundle;
        return fragment;
    }


    @Override
    protected void initSubLayout(View v) {

        mLog.i(TAG, "initSubLayout()");

        actionBar.setTitle(getString(R.string.cameara_wifi));
        actionBar.setBtnLeft(R.drawable.ic_titlebar_back);
        actionBar.setTextRight(getString(R.string.save));
        actionBar.getTvRight().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // When the selection equals the original, Save does nothing at all, not even
                // navigate back.
                if (CameraSettingHandler.getInstance() != null && defaultIndex != selectIndex) {
                    showAdminDialog();
                }
            }
        });
        // The search starts only after the action bar is configured; the cards appear later, from
        // the listener.
        searchWifi();
    }

    /**
     * Search wifi
     */
    private void searchWifi() {
        mLog.i(TAG, "searchWifi()");
        if (CameraSettingHandler.getInstance() != null) {
            //try to search wifi..
            showSearchDialog();
            CameraSettingHandler.getInstance().searchWifi(mWifiSearchListener);
        }
    }

    @Override
    public void onActionbarLeftButtonClick() {
        activity.onBackPressed();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Hands searchWifi a null listener after destruction, in place of this fragment's
        // listener.
        CameraSettingHandler.getInstance().searchWifi(null);
    }

    private class WifiSearchListener implements CameraSettingHandler.WifiSearchListener {

        @Override
        public void onWifiSearchSuccess() {
            mLog.i(TAG, "onWifiSearchSuccess()");
            // Dismissing the dialog and building cards touch views, so both are posted to the UI
            // thread.
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (progressDialog != null) {
                        progressDialog.dismiss();
                    }
                    updateLayout();
                }
            });
        }
    }

    /**
     * 顯示搜尋對話框
     */
    private void showSearchDialog() {
        progressDialog = MProgressDialog.getInstance(activity, activity.getResources().getString(R.string.searching), activity.getResources().getString(R.string.search), false, true, 30);
        progressDialog.show();
    }


    private void updateLayout() {
        UnitViewBundle unitView = getNewUnitView(0, getString(R.string.cameara_wifi_select));
        // If the detected list is null, only the empty section header is shown.
        if (CameraSettingHandler.getInstance() != null && mCamApi.getDetectedWiFiList() != null) {
            for (int i = 0; i < mCamApi.getDetectedWiFiList().length; i++) {
                String wifi = mCamApi.getDetectedWiFiList()[i];
                UnitViewBundle.CardViewBundle bundle = getNewCardView(0, wifi, unitView);
                bundle.card.getRightButton().setImageResource(R.drawable.ic_checkmark_0);
                bundle.card.getRightButton().setVisibility(View.INVISIBLE);
                final int index = i;
                bundle.card.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        setSelectItem(index);
                    }
                });
                bundleCardMap.put(index, bundle);
                // Matching the connected SSID sets both the original and the current selection. If
                // several entries share that SSID, the last one wins.
                if (wifi.equals(mCamApi.getConnectedWiFi().getSSID())) {
                    defaultIndex = index;
                    setSelectItem(index);
                }
            }
        }
    }

    /**
     * 設定選取item
     */
    private void setSelectItem(int value) {
        // At most one card shows its checkmark after this loop: the one whose position equals
        // value.
        for (Integer key : bundleCardMap.keySet()) {
            selectIndex = value;
            UnitViewBundle.CardViewBundle bundle = bundleCardMap.get(key);
            if (selectIndex == key) {
                bundle.card.getRightButton().setVisibility(View.VISIBLE);
            } else {
                bundle.card.getRightButton().setVisibility(View.INVISIBLE);
            }
        }
    }


    private AlertDialog authPwdDlg = null;

    private void showAdminDialog() {
        // Each call builds a fresh dialog and drops the reference to any earlier one.
        if (authPwdDlg != null) {
            authPwdDlg = null;
        }
        authPwdDlg = new AlertDialog.Builder(activity).create();

        // The title is only blank spaces; the visible prompt is set on tvInputPasssword below.
        String title = "      ";
        authPwdDlg.setTitle(title);
        View vDlg = authPwdDlg.getLayoutInflater().inflate(R.layout.dialog_camera_setting_wifi_password, null);
        authPwdDlg.setView(vDlg);

        TextView tvTitle = (TextView) vDlg.findViewById(R.id.tvInputPasssword);
        tvTitle.setText(getString(R.string.cameara_wifi_pwd));
        final EditText edtAdminPassword = (EditText) vDlg.findViewById(R.id.edtAdminPassword);
        Button btnOK = (Button) vDlg.findViewById(R.id.btnOK);
        Button btnCancel = (Button) vDlg.findViewById(R.id.btnCancel);

        btnOK.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if (CameraSettingHandler.getInstance() != null) {
                    // The SSID is looked up only for the log line; the camera is sent the
                    // position, not the name.
                    String ssid = mCamApi.getDetectedWiFiList()[selectIndex];
                    authPwdDlg.dismiss();
                    // The password is trimmed, so leading and trailing spaces are never sent.
                    mCamApi.setWifiInfo(selectIndex, edtAdminPassword.getText().toString().trim());

                    mLog.d(TAG, "Index= " + selectIndex +
                            ", WifiInfo= " + ssid);
                    showTipDialog();
                } else {
                    authPwdDlg.dismiss();
                }

            }
        });

        btnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                authPwdDlg.dismiss();
            }
        });

        authPwdDlg.show();
    }

    private void showTipDialog() {
        AlertDialog.Builder dialog = new AlertDialog.Builder(activity);
        // Runs for 10000 ms with 1000 ms ticks. At the first tick (about 10000 ms left, so at most
        // TIP_TIME_STAMP_01) the Wi-Fi tip appears. Once 5000 ms or less remain, it is replaced by
        // the restart notice. onFinish closes the notice and leaves the screen.
        CountDownTimer countDownTimer = new CountDownTimer(10000, 1000) {

            AlertDialog tipDlg;
            private final int TIP_MSG_INIT = 0;
            private final int TIP_MSG_01 = 1;
            private final int TIP_MSG_02 = 2;

            private final long TIP_TIME_STAMP_01 = 10000;
            private final long TIP_TIME_STAMP_02 = 5000;

            // Steps INIT to 01 to 02 once each. Once at 02, later ticks fall into default and do
            // nothing.
            private int tipIndex = TIP_MSG_INIT;

            @Override
            public void onTick(long millisUntilFinished) {

                switch (tipIndex) {
                    case TIP_MSG_INIT:
                        if (millisUntilFinished <= TIP_TIME_STAMP_01) {
                            tipIndex = TIP_MSG_01;
                            dialog.setMessage(getString(R.string.cameara_wifi_tip));
                            // The notice cannot be cancelled, so it stays until the timer replaces
                            // or dismisses it.
                            dialog.setCancelable(false);
                            tipDlg = dialog.show();
                        }
                        break;
                    case TIP_MSG_01:
                        if (millisUntilFinished <= TIP_TIME_STAMP_02) {
                            tipIndex = TIP_MSG_02;
                            // The first notice is dismissed before the second is shown, so only
                            // one is visible at a time.
                            if (tipDlg != null) {
                                tipDlg.dismiss();
                            }
                            dialog.setMessage(getString(R.string.camera_will_now_restart));
                            dialog.setCancelable(false);
                            tipDlg = dialog.show();
                        }
                        break;
                    default:
                        break;
                }
            }

            @Override
            public void onFinish() {
                if (tipDlg != null) {
                    tipDlg.dismiss();
                }
                activity.onBackPressed();
            }
        };
        countDownTimer.start();
    }
}
