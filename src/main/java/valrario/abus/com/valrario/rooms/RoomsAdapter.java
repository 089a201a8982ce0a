/*
 * Shows one card per room from a map of room name to devices. Each card has the room name, an icon
 * chosen by name, and device rows with name and status. A row is colored as a warning when its
 * device's serial id appears in GatewayMaster.troubleMap. getView records each card's views by
 * position in holdMap and deviceLayoutBundleMap, and troubleHandler later walks these to refresh
 * status text and colors. onDeviceStatusChanged chooses between that refresh and a plain
 * notifyDataSetChanged, based on the status and the gateway's arm type.
 */
package valrario.abus.com.valrario.rooms;

import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.fenvarel.enums.DeviceArmTypeEnum;
import com.fenvarel.enums.SubDeviceStatusEnum;
import com.fenvarel.ifaces.IJswSubDevice;

import java.util.ArrayList;
import java.util.HashMap;

import valrario.abus.com.valrario.MainActivity;
import valrario.abus.com.valrario.R;
import valrario.abus.com.valrario.basic.BasicActivity;
import valrario.abus.com.valrario.basic.BasicAdapter;
import valrario.abus.com.valrario.jswlibs.DeviceMaster;
import valrario.abus.com.valrario.jswlibs.GatewayMaster;
import valrario.abus.com.valrario.system.FontMaster;
import valrario.abus.com.valrario.tools.Constant;
import valrario.abus.com.valrario.tools.LayoutTools;
import valrario.abus.com.valrario.tools.MLog;
import valrario.abus.com.valrario.tools.Tools;

public class RoomsAdapter extends BasicAdapter {

    public static final String KEY_POSITION = "POSITION";
    public static final String KEY_INDEX = "INDEX";

    public static final int SHOW_TROUBLE = 100;
    public static final int SHOW_NORMAL = 101;

    private MLog mLog = new MLog(true, true);
    private final String TAG = this.getClass().getSimpleName() + "@" + Integer.toHexString(this.hashCode());

    /**
     * Keys are room names and values are the devices shown on that room's card. The map is the
     * caller's instance.
     */
    HashMap<String, ArrayList<IJswSubDevice>> roomMap;
    /**
     * Keyed by adapter position. It is replaced each time getView builds the card for that
     * position.
     */
    HashMap<Integer, ArrayList<DeviceLayoutBundle>> deviceLayoutBundleMap;
    /**
     * Keyed by adapter position, like deviceLayoutBundleMap. Entries stay for positions that are
     * not re-rendered.
     */
    HashMap<Integer, Hold> holdMap = new HashMap<>();
    ArrayList<String> rooms;

    public RoomsAdapter(BasicActivity activity, HashMap<String, ArrayList<IJswSubDevice>> roomMap) {
        super(activity);
        this.roomMap = roomMap;
        // Room order is fixed here from the key set. getItem and getView index this list, so rooms
        // added to roomMap later do not appear.
        this.rooms = new ArrayList<>(roomMap.keySet());
        this.deviceLayoutBundleMap = new HashMap<>();
    }

    @Override
    public int getCount() {
        return rooms.size();
    }

    @Override
    public Object getItem(int i) {
        return rooms.get(i);
    }

    @Override
    public View getView(final int position, final View view, ViewGroup parent) {
        // A new card is inflated on every call and the recycled view argument is not used. As a
        // result, holdMap and deviceLayoutBundleMap always refer to the most recently built card
        // for a position.
        final RelativeLayout rootView = (RelativeLayout) LayoutTools.getInflater(activity).inflate(R.layout.layout_list_room, parent, false);
        mLog.d(TAG, "Get View room=" + rooms.get(position));

        final Hold hold = new Hold();
        holdMap.put(position, hold);
        hold.view = rootView;

        hold.tvLocation = rootView.findViewById(R.id.tvLocation);
        hold.tvLocation.setText(rooms.get(position));
        MainActivity.getAppInstance().getMaster().getFontMaster().setFont(hold.tvLocation, FontMaster.FontType.LATO_REGULAR);

        // The card is reset to white and blue before the device loop, because findTroubleRoom only
        // ever switches it to warning colors.
        rootView.setBackgroundResource(R.drawable.card_white);
        hold.tvLocation.setTextColor(activity.getResources().getColor(R.color.abus_blue));

        hold.icon = rootView.findViewById(R.id.icon);

        // Names not found in Constant.roomsName get index 0, so unknown rooms show the first icon.
        hold.icon.setImageResource(Constant.roomsIcon[getRoomIconIndex(rooms.get(position))]);
        hold.inputDevice = rootView.findViewById(R.id.inputDevice);

        hold.inputDevice.removeAllViews();

        ArrayList<DeviceLayoutBundle> deviceLayoutBundles = new ArrayList<>();
        deviceLayoutBundleMap.put(position, deviceLayoutBundles);

        // The index is 1-based. With three devices, indexes 1, 2 and 3 are assigned and only rows
        // 1 and 2 are added to the card, but all three get bundles and trouble checks.
        int i = 1;
        for (IJswSubDevice device : roomMap.get(rooms.get(position))) {

            DeviceLayoutBundle deviceLayoutBundle = new DeviceLayoutBundle();
            deviceLayoutBundle.iJswSubDevice = device;
            deviceLayoutBundle.index = i;
            deviceLayoutBundles.add(deviceLayoutBundle);

            LinearLayout inflater = (LinearLayout) LayoutTools.getInflater(activity).inflate(R.layout.room_card_device, rootView, false);
            TextView name = inflater.findViewById(R.id.tvName);
            name.setText(device.getName());
            deviceLayoutBundle.tvName = name;
            MainActivity.getAppInstance().getMaster().getFontMaster().setFont(name, FontMaster.FontType.LATO_REGULAR);
            TextView status = inflater.findViewById(R.id.tvStatus);
            deviceLayoutBundle.tvStatus = status;
            status.setText(Tools.getStatusString(device, activity));
            MainActivity.getAppInstance().getMaster().getFontMaster().setFont(status, FontMaster.FontType.LATO_REGULAR);

            // only the first two devices are shown on the card
            if (i <= 2) {
                hold.inputDevice.addView(inflater);
            }

            i++;

            mLog.d(TAG, "Get View dev name=" + device.getName());
            GatewayMaster.devStatusMap.containsKey(device);

            // Runs for every device, including hidden rows, so a trouble in the third device still
            // turns the whole card yellow.
            findTroubleRoom(deviceLayoutBundle, hold);
        }

        return rootView;
    }

    /**
     * Linear search whose position is used to index Constant.roomsIcon, so both arrays must list
     * rooms in the same order. Returns 0 when nothing matches.
     */
    private int getRoomIconIndex(String roomName) {
        int i = 0;
        for (String room : Constant.roomsName) {
            if (room.equals(roomName)) {
                return i;
            }
            i++;
        }

        return 0;
    }


    /**
     * The no-argument Handler binds to the looper of the thread that created the adapter. The
     * message content is ignored. For each rendered card, it resets the colors, rewrites each
     * device's status text, and reapplies trouble coloring.
     */
    Handler troubleHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            for (int i = 0; i < rooms.size(); i++) {
                Hold hold = holdMap.get(i);
                // Positions that getView has not yet built have no Hold and are skipped.
                if (hold == null) {
                    continue;
                }
                mLog.d(TAG, "Update room=" + rooms.get(i));
                View view = holdMap.get(i).view;
                view.setBackgroundResource(R.drawable.card_white);
                TextView location = view.findViewById(R.id.tvLocation);
                location.setTextColor(activity.getResources().getColor(R.color.abus_blue));
                // Reads the bundle list recorded by the same getView call as the Hold, so the rows
                // and the card belong together.
                ArrayList<DeviceLayoutBundle> deviceLayoutBundles = deviceLayoutBundleMap.get(i);
                for (DeviceLayoutBundle deviceLayoutBundle : deviceLayoutBundles) {
                    IJswSubDevice device = deviceLayoutBundle.iJswSubDevice;
                    if (device == null) {
                        continue;
                    }
                    deviceLayoutBundle.tvStatus.setText(Tools.getStatusString(device, activity));
                    findTroubleRoom(deviceLayoutBundle, hold);
                    notifyDataSetInvalidated();
                }
            }

            notifyDataSetInvalidated();
        }
    };


    /**
     * The device argument is not used, and callers may pass null. Without a gateway, nothing
     * happens. LOW_BATTERY refreshes regardless of arm type. Other statuses act only while the
     * gateway is DISARM, and any other status or arm type does nothing.
     */
    public void onDeviceStatusChanged(IJswSubDevice iJswSubDevice, SubDeviceStatusEnum statusEnum) {
        if (DeviceMaster.gatewayMaster == null || DeviceMaster.gatewayMaster.getGateway() == null) {
            return;
        }
        DeviceArmTypeEnum armTypeEnum = DeviceMaster.gatewayMaster.getGWArmType();

        if (statusEnum == SubDeviceStatusEnum.LOW_BATTERY) {
            troubleHandler.sendEmptyMessage(0);
        } else if (armTypeEnum == DeviceArmTypeEnum.DISARM) {
            switch (statusEnum) {
                case DISCONNECTED:
                case CONNECTED:
                    // A connection change needs the cards rebuilt. notifyDataSetChanged is posted
                    // so it runs on the handler's thread.
                    troubleHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            notifyDataSetChanged();
                        }
                    });
                    break;

                case LOCK:
                case UNLOCK:
                case ON:
                case OFF:
                case SUPERVISION:
                    troubleHandler.sendEmptyMessage(0);
                    break;

                default:
                    break;
            }
        }

    }

    /**
     * Each troubleMap key is split at "@", and its second part is compared with the device serial
     * as a decimal string. For example, "Sensor@42" matches serial 42, while a key without "@"
     * never matches.
     */
    private void findTroubleRoom(DeviceLayoutBundle deviceLayoutBundle, Hold hold) {

        View view = hold.view;

        IJswSubDevice iJswSubDevice = deviceLayoutBundle.iJswSubDevice;
        boolean isTrouble = false;
        for (String troubleKey : GatewayMaster.troubleMap.keySet()) {
            String[] status = troubleKey.split("@");
            // 有问题的设备
            if (status.length > 1 && status[1].equals(Integer.toString(iJswSubDevice.getSerialId()))) {
                isTrouble = true;
                break;
            }
        }

        if (isTrouble) {
            mLog.d(TAG, "Find Trouble  " + iJswSubDevice.getName());
            // Only the trouble branch changes the card background and location color. The normal
            // branch recolors only the device's own texts, so one troubled device keeps the card
            // yellow.
            view.setBackgroundResource(R.drawable.card_yellow);
            hold.tvLocation.setTextColor(activity.getResources().getColor(R.color.warning));
            deviceLayoutBundle.tvName.setTextColor(activity.getResources().getColor(R.color.warning));
            deviceLayoutBundle.tvStatus.setTextColor(activity.getResources().getColor(R.color.warning));
        } else {
            mLog.d(TAG, "Room normal " + iJswSubDevice.getName());
            deviceLayoutBundle.tvName.setTextColor(activity.getResources().getColor(R.color.abus_blue));
            deviceLayoutBundle.tvStatus.setTextColor(activity.getResources().getColor(R.color.abus_blue));
        }

    }

    /**
     * The views of one room card, as stored in holdMap.
     */
    class Hold {
        private View view;
        private ImageView icon;
        private TextView tvLocation;
        private LinearLayout inputDevice;
    }


    /**
     * One device row: the device, its 1-based position in the room, its text views, and a pending
     * status string.
     */
    class DeviceLayoutBundle {

        private String status;
        private IJswSubDevice iJswSubDevice;
        private int index;
        private TextView tvName;
        private TextView tvStatus;

        /**
         * Uses the status field written by onDeviceChanged. The text is set on the thread owning
         * this handler's looper.
         */
        Handler txtHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                tvStatus.setText(status);
            }
        };

        /**
         * argStatus is ignored. The text is derived from the device itself, computed on the
         * calling thread, and applied through txtHandler.
         */
        void onDeviceChanged(IJswSubDevice iJswSubDevice, SubDeviceStatusEnum argStatus) {
            this.status = Tools.getStatusString(iJswSubDevice, activity);
            txtHandler.sendEmptyMessage(0);
        }

    }

}
