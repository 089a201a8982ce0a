/*
 * Lets the user name a new RF sensor and pair it with the camera in two requests. The Next handler
 * checks the name and sends a pairing request for the type derived from modelEnum. The camera
 * listener turns the pairing reply into a sensor record that carries that name, and sends it as an
 * add. Success of the add posts MSG_ADDED, whose handler closes this page and the picker.
 * isPairing is shared by the click handler and the listener: it marks a request in flight, and
 * success or failure of either step clears it.
 */
package valrario.abus.com.valrario.advance_camera_setting;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Toast;

import com.fenvarel.camera.p2p.extend.Ex_IOCTRLSensorSetup;
import com.fenvarel.camera.p2p.extend.SensorInfo;
import com.fenvarel.enums.CamRecordStatusEnum;
import com.fenvarel.enums.GeneralResultEnum;
import com.fenvarel.enums.IpCamCmdEnum;
import com.fenvarel.enums.JswSubDeviceModelEnum;
import com.fenvarel.enums.PlaybackStatusEnum;
import com.fenvarel.ifaces.IJswSubDevice;
import com.fenvarel.ifaces.IJswSubDeviceIpCamApi;
import com.fenvarel.ifaces.IJswSubDeviceIpCamObserver;
import com.fenvarel.ifaces.OnCameraListener;

import java.util.Arrays;

import valrario.abus.com.valrario.R;
import valrario.abus.com.valrario.basic.UnitViewBundle;
import valrario.abus.com.valrario.basic.UnitViewFragment;
import valrario.abus.com.valrario.tools.MLog;
import valrario.abus.com.valrario.tools.Tools;

/**
 * Adds an RF sensor of modelEnum to a camera hub: the user names it and starts pairing, the camera
 * answers with the sensor it learned, which is then stored under that name. On success this page
 * and the picker close and the sensor list reloads.
 */
public abstract class AdvanceCameraSettingSensorSetupAddComponentBasicFragment extends UnitViewFragment {
    private static final int MSG_ADDED = 1;

    /**
     * Must be non-null when Next is pressed, because getSensorType switches on it and a switch on
     * a null enum throws NullPointerException.
     */
    protected JswSubDeviceModelEnum modelEnum;
    private String deviceName = "";
    private boolean isPairing = false;
    /**
     * Holds the elapsedRealtime of the last pairing request; with isPairing it bounds the 30 s
     * resend window, and it is not affected by wall-clock changes.
     */
    private long pairStartedAt;

    private MLog mLog = new MLog(true, true);
    private final String TAG = this.getClass().getSimpleName() + "@" + Integer.toHexString(hashCode());
    private final IJswSubDevice mCamera = CameraSettingHandler.getInstance().getCamera();
    private final IJswSubDeviceIpCamApi mCamApi = CameraSettingHandler.getInstance().getCamApi();
    /**
     * This is null when the camera does not implement the observer interface. onResume and onPause
     * call it without a check, so this page needs a camera that does.
     */
    private IJswSubDeviceIpCamObserver mIpCamObserver = (mCamera instanceof IJswSubDeviceIpCamObserver) ? (IJswSubDeviceIpCamObserver) mCamera : null;
    private IPCamListener mIPCamListener = new IPCamListener();

    /**
     * Builds the add page named by the bundle's "subfragment" page key, or null for another key.
     */
    public static AdvanceCameraSettingSensorSetupAddComponentBasicFragment getInstance(Bundle b) {
        // Any other key falls through to null, so callers must handle a null result.
        switch (b.getInt("subfragment")) {
            case 4208:
                return new AdvanceCameraSettingSensorSetupAddComponent_MagFragment();
            case 4201:
                return new AdvanceCameraSettingSensorSetupAddComponent_RemoteFragment();
            case 4209:
                return new AdvanceCameraSettingSensorSetupAddComponent_TagFragment();
        }
        return null;
    }

    /**
     * The camera's RF type code of modelEnum.
     */
    private byte getSensorType() {
        switch (modelEnum) {
            case DOOR_SENSOR:
                return AdvanceCameraSettingSensorSetupFragment.TYPE_MAG;
            case REMOTE_KEY:
                return AdvanceCameraSettingSensorSetupFragment.TYPE_REMOTE;
            // Every model other than DOOR_SENSOR and REMOTE_KEY is paired as a tag.
            default:
                return AdvanceCameraSettingSensorSetupFragment.TYPE_TAG;
        }
    }

    @Override
    protected void initSubLayout(View view) {
        actionBar.setTitle(Tools.getModelString(modelEnum, activity));
        actionBar.setBtnLeft(R.drawable.ic_titlebar_back);
        actionBar.setTextRight(getString(R.string.next)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Because deviceName is trimmed, a name made only of spaces counts as empty and
                // blocks pairing.
                if (TextUtils.isEmpty(deviceName)) {
                    Toast.makeText(activity, getString(R.string.input_device_name), Toast.LENGTH_SHORT).show();
                    return;
                }
                // The camera answers only a successful pairing, so Next sends again once 30 s have passed.
                if (isPairing && SystemClock.elapsedRealtime() - pairStartedAt < 30 * 1000L) return;
                // The start time is taken only when a request goes out. A press at 0 s sends, a
                // press at 10 s is ignored, and a press at 31 s sends again and restarts the
                // window.
                isPairing = true;
                pairStartedAt = SystemClock.elapsedRealtime();
                mLog.d(TAG, "setRfPairring(), type= " + getSensorType());
                mCamApi.setRfPairring(getSensorType());
            }
        });

        UnitViewBundle title = getNewUnitView(0, getString(R.string.name));
        UnitViewBundle.CardViewBundle card = getNewCardView(0, "", title);
        card.card.getRightButton().setVisibility(View.INVISIBLE);
        card.card.getEditText().setFilters(new InputFilter[]{new InputFilter.LengthFilter(15)});
        card.card.getTvTitle().setVisibility(View.GONE);
        card.card.getEditText().setVisibility(View.VISIBLE);
        card.card.getEditText().setHint(Tools.getModelString(modelEnum, activity));
        card.card.getEditText().addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // The watcher keeps only this value, so a name edited while pairing is still
                // running is the one stored when the reply comes.
                deviceName = s.toString().trim();
            }
        });
    }

    /**
     * The handler is created with the looper of the thread that builds the fragment, so MSG_ADDED
     * moves the navigation out of the camera callback and onto that thread.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == MSG_ADDED) {
                // This page is popped first, then the picker is asked to go back as well.
                activity.onBackPressed();
                AdvanceCameraSettingSensorSetupAddComponentFragment.fragment.toBack();
            }
        }
    };

    @Override
    public void onResume() {
        super.onResume();
        // The listener is registered only while the page is visible. A reply that arrives while
        // the page is paused is lost, and isPairing stays set until the 30 s window passes.
        mIpCamObserver.addListener(mIPCamListener);
    }

    @Override
    public void onPause() {
        super.onPause();
        mIpCamObserver.removeListener(mIPCamListener);
    }

    @Override
    public void onActionbarLeftButtonClick() {
        activity.onBackPressed();
    }

    private class IPCamListener implements OnCameraListener {
        @Override
        public void onCameraCommandSuccess(IpCamCmdEnum cmdEnum, Object result) {
            // Replies to requests this page did not make, or that arrive after a failure, are
            // dropped.
            if (!isPairing) return;
            if (cmdEnum == IpCamCmdEnum.SET_SENSOR_PAIRING && result instanceof byte[]) {
                // The reply starts like a sensor record (id, enable, type, ...); it is read as one.
                byte[] rec = Arrays.copyOf((byte[]) result, Ex_IOCTRLSensorSetup.LEN_SENSOR);
                SensorInfo sensor = new Ex_IOCTRLSensorSetup().getSensorInfo(rec, 0);
                // The name the user entered replaces the record's name before the add request goes
                // out.
                sensor.mSensorName = deviceName;
                sensor.enableValrarioMode(false);
                mCamApi.setRfAddDevices(true, sensor);
            } else if (cmdEnum == IpCamCmdEnum.SET_SENSOR_ADD_UPDATE_DELETE) {
                isPairing = false;
                mHandler.sendEmptyMessage(MSG_ADDED);
            }
        }

        @Override
        public void onCameraCommandFail(IpCamCmdEnum cmdEnum, GeneralResultEnum error) {
            // A failure of either step clears isPairing, so the next press of Next sends at once
            // instead of waiting out the 30 s window.
            if (cmdEnum == IpCamCmdEnum.SET_SENSOR_PAIRING || cmdEnum == IpCamCmdEnum.SET_SENSOR_ADD_UPDATE_DELETE) {
                isPairing = false;
            }
        }

        @Override
        public void onFirstVideoFrame() {
        }

        @Override
        public void onRecordStatudChange(CamRecordStatusEnum status) {
        }

        @Override
        public void onPlaybackStatusChange(PlaybackStatusEnum status) {
        }

        @Override
        public void onDisconnect(GeneralResultEnum status) {
        }
    }
}
