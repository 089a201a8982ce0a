/*
 * Rebuilds the grid of hotkey cards whenever the gateway reports zone or hotkey info. The two
 * listener callbacks post a message to handler, and handler runs getHotkeys. getHotkeys refills
 * the shared map with panic, record and one card per gateway hotkey or zone, then sets a new
 * adapter on the grid. init registers the fragment as the static gateway listener, and onDestroy
 * removes it and any pending messages. onResume asks the gateway for its zone list.
 */
package valrario.abus.com.valrario.hotkeys;

import android.os.Handler;
import android.view.View;
import android.widget.GridView;

import java.util.TreeMap;

import valrario.abus.com.valrario.R;
import valrario.abus.com.valrario.basic.SubFragment;
import valrario.abus.com.valrario.jswlibs.DeviceMaster;
import valrario.abus.com.valrario.jswlibs.GatewayMaster;
import valrario.abus.com.valrario.tools.MLog;
import valrario.abus.com.valrario.tools.ScreenSizeDetector;
import valrario.abus.com.valrario.tools.Tools;

public class HotkeysFragment extends SubFragment implements GatewayMaster.IZoneListener, GatewayMaster.IHotKeyListener {

    public static HotkeysFragment hotkeysFragment;
    private MLog mLog = new MLog(true);
    private final String TAG = getClass().getSimpleName() + "@" + Integer.toHexString(hashCode());
    /**
     * Indexed by card kind: 0 panic, 1 record, 2 general hotkey. imgRes is the normal look and
     * imgResClick the pressed look.
     */
    public static int[] imgRes = new int[]{R.drawable.ic_hotkey_panic_big_0, R.drawable.ic_hotkey_record_big_0, R.drawable.ic_hotkey_general_big_0};
    public static int[] imgResClick = new int[]{R.drawable.ic_hotkey_panic_big_1, R.drawable.ic_hotkey_record_big_1, R.drawable.ic_hotkey_general_big_1};
    GridView gridView;
    /**
     * Created in init, and getHotkeys must not run before it. Each refresh clears and refills this
     * same map, which the new adapter then holds.
     */
    public static TreeMap<Integer, HotkeyBundle> hotkeyBundles;

    /**
     * Callbacks post here, so getHotkeys runs on the thread whose looper the handler was created
     * with, not on the thread that delivered the callback. The message content is ignored.
     */
    public Handler handler = new Handler(message -> {
        getHotkeys();
        return true;
    });


    @Override
    protected int getLayout() {
        return R.layout.fragment_hotkeys;
    }

    @Override
    protected void initLayout(View view) {
        mLog.d(this, "initLayout");
    }

    private void getHotkeys() {
        mLog.d(this, "Get Hotkey");
        String panic = activity.getResources().getString(R.string.panic),
                record = activity.getResources().getString(R.string.record);

        //Clean objects first and then recreate
        hotkeyBundles.clear();

        int targetKey = 0;
        //Create PANIC
        {
            HotkeyBundle panicBundle = new HotkeyBundle();
            panicBundle.setTitle(panic);
            panicBundle.setIconDrawable(activity.getResources().getDrawable(imgRes[0]));
            panicBundle.setHotkeyType(HotkeyBundle.HotkeyType.PANIC);
            // Key -1 sorts before every other key in the TreeMap, so panic is always at position
            // 0.
            hotkeyBundles.put(targetKey - 1, panicBundle);
        }
        //Create RECORDING
        {
            HotkeyBundle recordBundle = new HotkeyBundle();
            recordBundle.setTitle(record);
            recordBundle.setIconDrawable(activity.getResources().getDrawable(imgRes[1]));
            recordBundle.setHotkeyType(HotkeyBundle.HotkeyType.RECORD);
            // Post-increment: record goes in at key 0, and targetKey becomes 1 for the first
            // general card.
            hotkeyBundles.put(0 + targetKey++, recordBundle); //Secondly
        }

        int position = 0;
        //Parsing other General Hotkeys
        int fwVersion = Integer.valueOf(DeviceMaster.gatewayMaster.getGateway().getFirmwareVersion()).intValue();
        // Same firmware test as the adapter: 218 or above lists hotkeys, below lists zones. The
        // adapter then reads the matching info object.
        if (fwVersion >= 218) {
            position = targetKey;
            for (Integer i : DeviceMaster.gatewayMaster.getHotkeyInfoMap().keySet()) {
                // Key 0 from the gateway map gets no card. The rest get consecutive keys from 1
                // up, in the gateway map's iteration order. With gateway keys 0, 3 and 7, the
                // cards for 3 and 7 get keys 1 and 2.
                if (i == 0) {//Ignore all "0" zone added
                    continue;
                }
                //The hotkey parse
                HotkeyBundle otherBundle = new HotkeyBundle();
                otherBundle.setTitle(DeviceMaster.gatewayMaster.getHotkeyInfoMap().get(i).getName());
                otherBundle.setIconDrawable(activity.getResources().getDrawable(imgRes[2]));
                otherBundle.setHotkeyType(HotkeyBundle.HotkeyType.HOTKEY);
                otherBundle.setHotkeyInfo(DeviceMaster.gatewayMaster.getHotkeyInfoMap().get(i));

                hotkeyBundles.put(position++, otherBundle);

            }
        } else {
            position = targetKey;
            for (Integer i : DeviceMaster.gatewayMaster.getZoneInfoMap().keySet()) {
                if (i == 0) {//Ignore all "0" zone added
                    continue;
                }

                //The hotkey parse
                HotkeyBundle otherBundle = new HotkeyBundle();
                otherBundle.setTitle(DeviceMaster.gatewayMaster.getZoneInfoMap().get(i).getName());
                otherBundle.setIconDrawable(activity.getResources().getDrawable(imgRes[2]));
                otherBundle.setHotkeyType(HotkeyBundle.HotkeyType.HOTKEY);
                otherBundle.setZoneInfo(DeviceMaster.gatewayMaster.getZoneInfoMap().get(i));

                hotkeyBundles.put(position++, otherBundle);
            }
        }

        gridView = (GridView) view.findViewById(R.id.gridView);
        // Four columns on a tablet, two otherwise.
        if(ScreenSizeDetector.getInstance(activity).isTablet(activity)){
            gridView.setNumColumns(4);
        }else{
            gridView.setNumColumns(2);
        }

        mLog.d(this, "Hotkey: Create hotkey adapter");
        // A new adapter each time, so its ids snapshot matches the map just built.
        HotkeyAdapter adapter = new HotkeyAdapter(activity, hotkeyBundles);
        gridView.setAdapter(adapter);
    }

    @Override
    public void onGetZoneInfo() {
        mLog.d(this, "onGetZoneInfo()");
        // May be called off the UI thread, so the rebuild goes through handler instead of running
        // here.
        handler.sendEmptyMessage(0);
    }

    @Override
    public void onGetHotKeyInfo() {
        mLog.d(this, "onGetHotKeyInfo()");
        handler.sendEmptyMessage(0);
    }


    @Override
    protected void init() {
        mLog.d(this, "Init");
        // The gateway listeners are static fields, so only the fragment that ran init last gets
        // callbacks.
        hotkeysFragment = this;
        GatewayMaster.iZoneListener = this;
        GatewayMaster.iHotKeyListener = this;
        hotkeyBundles = new TreeMap<Integer, HotkeyBundle>();
    }

    @Override
    public void onDestroy() {
        hotkeysFragment = null;
        // Clears a listener only if it still points here, so a newer fragment's registration stays
        // in place.
        if (GatewayMaster.iZoneListener == this) {
            GatewayMaster.iZoneListener = null;
        }
        if (GatewayMaster.iHotKeyListener == this) {
            GatewayMaster.iHotKeyListener = null;
        }
        // Drops queued refreshes so getHotkeys cannot run after the fragment is gone.
        handler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }

    @Override
    public void onResume() {
        mLog.d(this, "OnResume");
        super.onResume();
        if (Tools.getInstance().gatewayProxyCheck()) {
            DeviceMaster.gatewayMaster.getGateway().fetchZoneList();
        }
    }
}
