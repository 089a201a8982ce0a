/*
 * Shows the gateway's rooms in a grid and opens a per-room status view when a room is tapped.
 * updateLayout groups the cached sub-devices by room, adds an entry for the gateway itself, and
 * installs a new RoomsAdapter. While resumed, the fragment registers GatewayListener with the
 * gateway master, which forwards status changes to the adapter and the open status fragment.
 * Layout requests go through setViewHandler. Closing the status view triggers a full refresh of
 * the room cards.
 */
package valrario.abus.com.valrario.rooms;

import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;

import com.fenvarel.device.SubDeviceFactory;
import com.fenvarel.enums.JswSubDeviceModelEnum;
import com.fenvarel.enums.SubDeviceStatusEnum;
import com.fenvarel.ifaces.IJswSubDevice;

import java.util.ArrayList;
import java.util.HashMap;

import valrario.abus.com.valrario.DeviceListCache;
import valrario.abus.com.valrario.R;
import valrario.abus.com.valrario.basic.SubFragment;
import valrario.abus.com.valrario.jswlibs.DeviceMaster;
import valrario.abus.com.valrario.jswlibs.GatewayMaster;
import valrario.abus.com.valrario.main.MainFragment;
import valrario.abus.com.valrario.select_system.SystemBundleHandler;
import valrario.abus.com.valrario.select_system.SystemCardBundle;
import valrario.abus.com.valrario.tools.MLog;
import valrario.abus.com.valrario.tools.ScreenSizeDetector;
import valrario.abus.com.valrario.tools.Tools;

public class RoomsFragment extends SubFragment {
    private MLog mLog = new MLog(true, true);
    private final String TAG = this.getClass().getSimpleName() + "@" + Integer.toHexString(this.hashCode());

    private RoomsAdapter roomsAdapter;


    ArrayList<String> rooms;
    /**
     * Rebuilt by each updateLayout call and shared with the adapter and the click callbacks.
     */
    HashMap<String, ArrayList<IJswSubDevice>> roomMap;


    public RoomStatusFragment statusFragment;
    private GridView gridView;

    /**
     * The only message code setViewHandler acts on. Other codes are ignored.
     */
    private final int UPDATE_LAYOUT = 0;

    private GatewayListener mGatewayListener = new GatewayListener();
    private RoomsStatusListener mRoomsStatusListener = new RoomsStatusListener();

    /**
     * The no-argument Handler binds to the creating thread's looper, so updateLayout runs there.
     */
    private Handler setViewHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case UPDATE_LAYOUT:
                    updateLayout();
                    break;
                default:
                    break;

            }
        }
    };

    @Override
    protected void init() {
        mLog.d(TAG, "init()");

        GatewayMaster gatewayMaster = DeviceMaster.gatewayMaster;
        if (gatewayMaster != null) {
            // Sends message code 100 to the gateway master's handler. Without a gateway master,
            // nothing is sent.
            gatewayMaster.gatewayHandler.sendEmptyMessage(100);
        }
    }

    @Override
    protected int getLayout() {
        mLog.d(TAG, "getLayout()");
        return R.layout.fragment_rooms;
    }

    @Override
    protected void initLayout(final View view) {
        mLog.d(TAG, "initLayout()");
        gridView = view.findViewById(R.id.gridView);

        // Tablets get two columns of room cards and other devices get one.
        if (ScreenSizeDetector.getInstance(activity).isTablet(activity)) {
            gridView.setNumColumns(2);
        } else {
            gridView.setNumColumns(1);
        }

        // The first build is posted instead of called directly, so it runs after initLayout
        // returns.
        setViewHandler.sendEmptyMessage(UPDATE_LAYOUT);
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);

        // Before the first updateLayout the adapter is null and nothing is refreshed.
        if (isVisibleToUser) {
            if (roomsAdapter != null) {
                roomsAdapter.notifyDataSetChanged();
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if (Tools.getInstance().gatewayMasterCheck()) {
            // The listener is registered only between onResume and onPause, so status events are
            // not forwarded while the fragment is paused.
            DeviceMaster.gatewayMaster.setiRoomsFragmentListener(mGatewayListener);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        if (Tools.getInstance().gatewayMasterCheck()) {
            DeviceMaster.gatewayMaster.setiRoomsFragmentListener(null);
        }
    }


    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    private void updateLayout() {
        // The grid is detached before rebuilding. If the device cache is null, the method returns
        // and the grid stays empty.
        gridView.setAdapter(null);


        roomMap = new HashMap<>();
        if (DeviceListCache.subDeviceList == null) {
            return;
        }
        // Devices whose locations map to the same room string share one list. For example, two
        // devices in one location produce one card with two rows.
        for (IJswSubDevice item : DeviceListCache.subDeviceList) {
            if (!roomMap.containsKey(Tools.fromRoomString(item.getLocation()))) {
                ArrayList<IJswSubDevice> tmp = new ArrayList<>();
                roomMap.put(Tools.fromRoomString(item.getLocation()), tmp);
            }
            roomMap.get(Tools.fromRoomString(item.getLocation())).add(item);
        }

        SystemCardBundle systemCardBundle = null;
        if (DeviceMaster.gatewayMaster != null && DeviceMaster.gatewayMaster.getGateway() != null) {
            systemCardBundle = SystemBundleHandler.getInstance().getSystem(activity, DeviceMaster.gatewayMaster.getGateway().getDid());
        }

        // When no system bundle is found, an empty location string goes through the same
        // conversion as device locations.
        String location = Tools.fromRoomString(systemCardBundle == null ? "" : systemCardBundle.getLocation());

        // the gateway itself is listed as a device in its own room
        IJswSubDevice gatewayDev = SubDeviceFactory.createSubDevice(
                JswSubDeviceModelEnum.GATEWAY,
                activity.getResources().getString(R.string.mainPanel),
                location, 13572468, false, false, false, false, false
        );

        // A list is created when no device shares the gateway's room, so the gateway still gets
        // its own card.
        if (!roomMap.containsKey(location)) {
            ArrayList<IJswSubDevice> tmp = new ArrayList<>();
            roomMap.put(location, tmp);
        }

        roomMap.get(location).add(gatewayDev);

        // Click handling maps a grid position through this list. It must therefore match the
        // adapter's own list, which is built from the same unmodified map.
        rooms = new ArrayList<>(roomMap.keySet());

        roomsAdapter = new RoomsAdapter(activity, roomMap);

        gridView.setAdapter(roomsAdapter);

        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View v, final int position, long l) {
                // The callbacks read the roomMap and rooms fields when called, so after a later
                // updateLayout they use the new maps with the captured position.
                statusFragment = new RoomStatusFragment(new RoomStatusFragment.GetInfoInterface() {
                    @Override
                    public ArrayList<IJswSubDevice> getDevList() {
                        return roomMap.get(rooms.get(position));
                    }

                    @Override
                    public RoomStatusFragment.IRoomStatus getIRoomStatus() {
                        return mRoomsStatusListener;
                    }

                    @Override
                    public String getRoomStatusTitle() {
                        return rooms.get(position);
                    }
                });

                statusFragment.setSubFragmentListener(MainFragment.getInstance().getSubFragmentListener());
                subFragmentListener.fadeInSubContainer(statusFragment, 0, 0, ScreenSizeDetector.getInstance(activity).getScreenHeight(), 0);

            }
        });
    }

    /**
     * Passing LOW_BATTERY with a null device makes the adapter run its full trouble refresh
     * whatever the arm type.
     */
    public class RoomsStatusListener implements RoomStatusFragment.IRoomStatus {
        @Override
        public void onBackForRoomStatusLayout() {
            mLog.d(TAG, "onBackForRoomStatusLayout()");

            subFragmentListener.fadeOutSubContainer(null, 0, 0, 0, ScreenSizeDetector.getInstance(activity).getScreenHeight());

            if (roomsAdapter != null) {
                roomsAdapter.onDeviceStatusChanged(null, SubDeviceStatusEnum.LOW_BATTERY);
            }


        }
    }


    /**
     * Receives gateway callbacks while registered. Status changes go to both the adapter and any
     * status fragment created by a room click.
     */
    public class GatewayListener implements GatewayMaster.IRoomsFragmentListener {

        @Override
        public void onDeviceStatusChanged(IJswSubDevice iJswSubDevice, SubDeviceStatusEnum statusEnum) {
            if (roomsAdapter != null) {
                mLog.d(TAG, "onDeviceStatusChanged(), @ roomsAdapter");
                roomsAdapter.onDeviceStatusChanged(iJswSubDevice, statusEnum);
            }
            if (statusFragment != null) {
                mLog.d(TAG, "onDeviceStatusChanged(), @ statusFragment");
                statusFragment.onDeviceStatusChanged(iJswSubDevice, statusEnum);
            }
        }

        @Override
        public void updateLayOut() {
            // A layout update is posted through setViewHandler, so the rebuild runs on that
            // handler's thread.
            setViewHandler.sendEmptyMessage(UPDATE_LAYOUT);
        }
    }

}
