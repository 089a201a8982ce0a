/*
 * Builds an edit screen for one remote key that the camera already knows, picked from
 * DeviceListCache.cameraSensorList by the serial ID handed to getInstance. The name field, the
 * valrario mode switch and the delete row all work on that same cached SensorInfo object. Save
 * sends the object with setRfAddDevices(true, ...) and Delete sends it with setRfAddDevices(false,
 * ...). While resumed, an inner listener watches the camera, and a SET_SENSOR_ADD_UPDATE_DELETE
 * success is routed through a Handler that refreshes the sensor list screen and closes this one.
 * getInstance has to be called before the layout is built, since the arguments are kept in a
 * static field.
 */
package valrario.abus.com.valrario.advance_camera_setting;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.Switch;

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

import valrario.abus.com.valrario.DeviceListCache;
import valrario.abus.com.valrario.R;
import valrario.abus.com.valrario.basic.UnitViewBundle;
import valrario.abus.com.valrario.basic.UnitViewFragment;
import valrario.abus.com.valrario.tools.MLog;
import valrario.abus.com.valrario.tools.Tools;

/**
 * Edit screen for one remote key attached to the camera: rename it, toggle its valrario mode, or
 * delete it.
 */
public class AdvanceCameraSettingSensorSetupEditComponent_RemoteFragment extends UnitViewFragment {

    /**
     * Name to send on Save. It begins as the stored name and then tracks the edit field, reverting
     * to the stored name whenever the field is empty.
     */
    String deviceName;

    private SensorInfo mSensorInfo;

    /**
     * Shared by all instances because it is static; the last getInstance call decides which remote
     * key any instance shows when its layout is built.
     */
    private static Bundle bundle;

    private MLog mLog = new MLog(true, true);
    private final String TAG = this.getClass().getSimpleName() + "@" + Integer.toHexString(hashCode());
    private final IJswSubDevice mCamera = CameraSettingHandler.getInstance().getCamera();
    private final IJswSubDeviceIpCamApi mCamApi = CameraSettingHandler.getInstance().getCamApi();
    /**
     * Null when the camera object does not also implement the observer interface.
     */
    private IJswSubDeviceIpCamObserver mIpCamObserver = (mCamera instanceof IJswSubDeviceIpCamObserver) ? (IJswSubDeviceIpCamObserver) mCamera : null;
    private IPCamListener mIPCamListener = new IPCamListener();

    protected UnitViewBundle.CardViewBundle valrarioModeBundle;
    private Switch valrarioModeSwitch;

    /**
     * Message code used only within mHandler.
     */
    private final int DELETE_UPDATE_SUCCESS = 1000;

    /**
     * Stores the arguments (an int under "subSerialid" and a string under "name") in the static
     * field rather than through setArguments, then returns a new fragment.
     */
    public static AdvanceCameraSettingSensorSetupEditComponent_RemoteFragment getInstance(Bundle b) {
        bundle = b;
        return new AdvanceCameraSettingSensorSetupEditComponent_RemoteFragment();
    }

    @Override
    protected void initSubLayout(View view) {
        actionBar.setTitle(Tools.getModelString(JswSubDeviceModelEnum.REMOTE_KEY, activity));
        actionBar.setBtnLeft(R.drawable.ic_titlebar_back);
        actionBar.setTextRight(activity.getResources().getString(R.string.save));
        actionBar.getTvRight().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Covers the case where no sensor matched the requested serial ID.
                if(mSensorInfo == null){
                    return;
                }
                // Updates the cached object directly, so the cached list shows the new name once
                // Save is pressed.
                mSensorInfo.mSensorName = deviceName;
                mCamApi.setRfAddDevices(true, mSensorInfo);
            }
        });
        setVirtualLayout();
    }

    private void setVirtualLayout() {
        main.removeAllViews();
        if(DeviceListCache.cameraSensorList == null){
            return;
        }
        for(SensorInfo sensor: DeviceListCache.cameraSensorList){
            // A missing "subSerialid" key reads as 0 from Bundle.getInt; the loop keeps the first
            // sensor whose ID matches.
            if(sensor.getSensorSerialID() == bundle.getInt("subSerialid")){
                mSensorInfo = sensor;
                break;
            }
        }

        // With no match, only the action bar is shown.
        if(mSensorInfo == null){
            return;
        }
        deviceName = mSensorInfo.mSensorName;
        // ===== title
        UnitViewBundle title = getNewUnitView(0, activity.getResources().getString(R.string.name));

        UnitViewBundle.CardViewBundle card = getNewCardView(0, bundle.getString("name"), title);
        card.card.getRightButton().setVisibility(View.INVISIBLE);

        // Limits names to 15 characters; any further typing is dropped by the filter.
        card.card.getEditText().setFilters(new InputFilter[]{new InputFilter.LengthFilter(15)});

        // ===== content
        card.card.getTvTitle().setVisibility(View.GONE);
        card.card.getEditText().setVisibility(View.VISIBLE);
        // The stored name is a hint, not text, so leaving the field untouched keeps deviceName
        // unchanged.
        card.card.getEditText().setHint(deviceName);
        card.card.getEditText().setTextColor(activity.getResources().getColor(R.color.text_bule_light));
        card.card.getEditText().addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                // An empty field maps back to the stored name: typing "Key1" sets deviceName to
                // "Key1", and clearing it sets deviceName back to mSensorInfo.mSensorName.
                deviceName = editable.length() == 0 ? mSensorInfo.mSensorName : editable.toString();
            }
        });

        title = getNewUnitView(0, activity.getResources().getString(R.string.new_sensor_vibration_sensitivity_mode));

        valrarioModeBundle = getNewCardView(0, activity.getResources().getString(R.string.cameara_sensor_setup_valrario_mode), title);
        valrarioModeBundle.card.getRightButton().setVisibility(View.INVISIBLE);

        valrarioModeSwitch = valrarioModeBundle.card.getSwitchRight();
        valrarioModeSwitch.setVisibility(View.VISIBLE);
        // Set before the listener is attached, so the initial state does not call
        // enableValrarioMode.
        valrarioModeSwitch.setChecked(mSensorInfo.isValrarioMode());
        valrarioModeSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                // Changes only the local object until Save or Delete sends it.
                mSensorInfo.enableValrarioMode(b);
            }
        });


        UnitViewBundle title1 = getNewUnitView(0, "");
        UnitViewBundle.CardViewBundle card1 = getNewCardView(0, "", title1);
        card1.card.getRightButton().setVisibility(View.INVISIBLE);
        card1.card.getTvTitle().setVisibility(View.INVISIBLE);
        card1.card.setTvMiddle(activity.getResources().getString(R.string.delete));
        card1.card.getTvMiddle().setTextColor(activity.getResources().getColor(R.color.abus_blue));
        card1.card.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Delete
                mSensorInfo.enableValrarioMode(false);
                // The removal request carries the same object with the flag false and valrario
                // mode already switched off.
                mCamApi.setRfAddDevices(false, mSensorInfo);
            }
        });

    }

    @Override
    public void onActionbarLeftButtonClick() {
        activity.onBackPressed();
    }

    /**
     * Bound to the Looper of the thread that creates the fragment, so the screen change runs on
     * that thread whatever thread the camera callback uses.
     */
    private Handler mHandler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case DELETE_UPDATE_SUCCESS:
                    // Refreshes the sensor list screen through its static reference, then pops
                    // this screen.
                    AdvanceCameraSettingSensorSetupFragment.fragment.comeBack();
                    activity.onBackPressed();
                    break;
            }
        }
    };

    @Override
    public void onResume() {
        super.onResume();
        // Paired with removal in onPause, so callbacks reach this screen only while it is resumed.
        mIpCamObserver.addListener(mIPCamListener);
    }

    @Override
    public void onPause() {
        super.onPause();
        mIpCamObserver.removeListener(mIPCamListener);
    }

    private class IPCamListener implements OnCameraListener {
        @Override
        public void onCameraCommandSuccess(IpCamCmdEnum cmdEnum, Object result) {
            byte res[] = (byte[]) result;
            mLog.w(TAG, "onCameraCommandSuccess(): to " + mCamera.getCamDid() + ", cmd= " + cmdEnum);

            // A success of this command closes the screen whether it came from Save or Delete.
            if(cmdEnum == IpCamCmdEnum.SET_SENSOR_ADD_UPDATE_DELETE){
                mHandler.sendEmptyMessage(DELETE_UPDATE_SUCCESS);
            }
        }

        @Override
        public void onCameraCommandFail(IpCamCmdEnum cmdEnum, GeneralResultEnum error) {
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
