/*
 * Shows the camera's RF sensors and opens the edit page for one of them. onResume registers the
 * listener and then asks for the list. The FETCH_SENSOR_LIST reply is parsed into
 * DeviceListCache.cameraSensorList and into sensorTypes, and MSG_UPDATE rebuilds the cards from
 * both through the handler. A card whose type has an edit page opens it with the sensor's name and
 * serial id. The static fragment lets other pages start the same refetch through comeBack.
 */
package valrario.abus.com.valrario.advance_camera_setting;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;

import com.fenvarel.camera.p2p.extend.Ex_IOCTRLSensorSetup;
import com.fenvarel.camera.p2p.extend.SensorInfo;
import com.fenvarel.enums.CamRecordStatusEnum;
import com.fenvarel.enums.GeneralResultEnum;
import com.fenvarel.enums.IpCamCmdEnum;
import com.fenvarel.enums.PlaybackStatusEnum;
import com.fenvarel.ifaces.IJswSubDevice;
import com.fenvarel.ifaces.IJswSubDeviceIpCamApi;
import com.fenvarel.ifaces.IJswSubDeviceIpCamObserver;
import com.fenvarel.ifaces.OnCameraListener;

import java.util.ArrayList;
import java.util.HashMap;

import valrario.abus.com.valrario.DeviceListCache;
import valrario.abus.com.valrario.R;
import valrario.abus.com.valrario.basic.UnitViewBundle;
import valrario.abus.com.valrario.basic.UnitViewFragment;
import valrario.abus.com.valrario.tools.MLog;
import valrario.abus.com.valrario.system.Keys;

/**
 * Sensor setup of a camera hub (page 4199): lists the RF sensors the camera reports, opens the edit
 * page of a sensor by its type, and the add picker (4200) from the "+" button.
 */
public class AdvanceCameraSettingSensorSetupFragment extends UnitViewFragment {
    /**
     * RF sensor type codes of the camera's sensor records.
     */
    static final byte TYPE_MAG = 0x10;
    static final byte TYPE_REMOTE = 0x16;
    static final byte TYPE_TAG = 0x19;

    private static final int MSG_UPDATE = 1;

    /**
     * The most recently built instance; add and edit pages ask it to reload through comeBack.
     */
    public static AdvanceCameraSettingSensorSetupFragment fragment;

    private MLog mLog = new MLog(true, true);
    private final String TAG = this.getClass().getSimpleName() + "@" + Integer.toHexString(hashCode());
    private final IJswSubDevice mCamera = CameraSettingHandler.getInstance().getCamera();
    private final IJswSubDeviceIpCamApi mCamApi = CameraSettingHandler.getInstance().getCamApi();
    /**
     * This is null when the camera does not implement the observer interface; onResume and onPause
     * call it without a check.
     */
    private IJswSubDeviceIpCamObserver mIpCamObserver = (mCamera instanceof IJswSubDeviceIpCamObserver) ? (IJswSubDeviceIpCamObserver) mCamera : null;
    private IPCamListener mIPCamListener = new IPCamListener();
    /**
     * Sensor type by serial id, read from the same records as the list.
     */
    private final HashMap<Integer, Byte> sensorTypes = new HashMap<>();

    public static AdvanceCameraSettingSensorSetupFragment getInstance(Bundle b) {
        return new AdvanceCameraSettingSensorSetupFragment();
    }

    @Override
    protected void initSubLayout(View view) {
        // It is set here rather than in getInstance, so fragment points at the instance whose
        // layout was built last.
        fragment = this;
        actionBar.setTitle(getString(R.string.cameara_sensor_setup_settings));
        actionBar.setBtnLeft(R.drawable.ic_titlebar_back);
        actionBar.setBtnRight(R.drawable.ic_add_white_18dp);
    }

    /**
     * Asks the camera for its sensor list again; the list is rebuilt when it arrives.
     */
    public void comeBack() {
        mLog.d(TAG, "comeBack()");
        mCamApi.fetchSensorList();
    }

    private void setVirtualLayout() {
        // The whole list is rebuilt on each update, so no card from the previous list stays.
        main.removeAllViews();
        UnitViewBundle unit = getNewUnitView(0, getString(R.string.cameara_sensor_setup_settings));
        for (SensorInfo sensor : DeviceListCache.cameraSensorList) {
            // sensorTypes.get returns null for an id that has no parsed record, and getEditPage
            // maps that null to 0.
            int page = getEditPage(sensorTypes.get(sensor.getSensorSerialID()));
            // The card is added before the page check, so a sensor of unknown type is still listed
            // but has no click action.
            UnitViewBundle.CardViewBundle card = getNewCardView(0, sensor.mSensorName, unit);
            if (page == 0) {
                continue;
            }
            // Each sensor gets its own Bundle, captured by its own listener, so each card opens
            // its own sensor.
            final Bundle b = new Bundle();
            b.putInt("subfragment", page);
            b.putString("name", sensor.mSensorName);
            b.putInt("subSerialid", sensor.getSensorSerialID());
            card.card.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    subFragmentListener.subFragmentBundle(b);
                }
            });
        }
    }

    /**
     * 0 for a type without an edit page.
     */
    private int getEditPage(Byte type) {
        // The null check comes first because switching on a null Byte unboxes it and throws
        // NullPointerException. For example, type 0x16 gives 4210.
        if (type == null) return 0;
        switch (type) {
            case TYPE_MAG:
                return 4211;
            case TYPE_REMOTE:
                return 4210;
            case TYPE_TAG:
                return 4212;
        }
        return 0;
    }

    private void parseSensorList(byte[] data) {
        // The cached list is replaced by a new ArrayList and the map is cleared, so sensors that
        // the camera no longer reports disappear from both.
        DeviceListCache.cameraSensorList = new ArrayList<>(new Ex_IOCTRLSensorSetup().getSensorList(data));
        sensorTypes.clear();
        // Record: 4-byte id (least significant first), enable, type, ...
        for (int off = 0; off + Ex_IOCTRLSensorSetup.LEN_SENSOR <= data.length; off += Ex_IOCTRLSensorSetup.LEN_SENSOR) {
            // For example, bytes 01 02 00 00 give id 0x0201 = 513. Only whole records are read, so
            // a trailing partial record is skipped and data shorter than LEN_SENSOR gives an empty
            // map. This id must equal getSensorSerialID of the same record, or setVirtualLayout
            // cannot find the sensor's type.
            int id = (data[off] & 0xFF) | (data[off + 1] & 0xFF) << 8 | (data[off + 2] & 0xFF) << 16 | (data[off + 3] & 0xFF) << 24;
            // Offset 5 is the type byte, after the 4-byte id and the enable byte. A later record
            // with the same id overwrites the earlier one.
            sensorTypes.put(id, data[off + 5]);
        }
    }

    /**
     * The handler is bound to the looper of the thread that builds the fragment, so the views are
     * rebuilt there and not inside the camera callback.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == MSG_UPDATE) {
                setVirtualLayout();
            }
        }
    };

    @Override
    public void onResume() {
        super.onResume();
        mIpCamObserver.addListener(mIPCamListener);
        // The list is requested after the listener is registered, so its reply cannot arrive
        // unheard; every return to this page fetches again.
        comeBack();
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

    @Override
    public void onActionbarRightButtonClick() {
        Bundle b = new Bundle();
        b.putString("name", getString(R.string.addComponent));
        b.putInt("subfragment", Keys.VALUE_TO_ADVANCE_CAMERA_SENSOR_SETUP_SENSOR_ADD_COMPONENT);
        subFragmentListener.subFragmentBundle(b);
    }

    private class IPCamListener implements OnCameraListener {
        @Override
        public void onCameraCommandSuccess(IpCamCmdEnum cmdEnum, Object result) {
            // Only a FETCH_SENSOR_LIST reply that carries a byte array is used. Failures are
            // ignored, and the cards shown last stay as they are.
            if (cmdEnum == IpCamCmdEnum.FETCH_SENSOR_LIST && result instanceof byte[]) {
                parseSensorList((byte[]) result);
                mHandler.sendEmptyMessage(MSG_UPDATE);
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
