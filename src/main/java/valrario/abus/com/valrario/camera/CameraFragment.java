/*
 * Hosts the camera card list. When the fragment's layout is set up, it records itself in me and
 * finds the RecyclerView, and setCameraLayout fills that view. Each call to setCameraLayout picks
 * one or two grid columns and the screen orientation by device type, gathers the gateway's IP
 * camera subdevices into cards and installs a new CameraCardRecyclerAdapter.
 */
package valrario.abus.com.valrario.camera;

import android.content.pm.ActivityInfo;
import android.view.View;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.fenvarel.enums.JswSubDeviceModelEnum;
import com.fenvarel.ifaces.IJswSubDevice;

import java.util.ArrayList;
import java.util.List;

import valrario.abus.com.valrario.R;
import valrario.abus.com.valrario.basic.SubFragment;
import valrario.abus.com.valrario.jswlibs.DeviceMaster;
import valrario.abus.com.valrario.tools.MLog;
import valrario.abus.com.valrario.tools.ScreenSizeDetector;
import valrario.abus.com.valrario.tools.Tools;

public class CameraFragment extends SubFragment {
    /**
     * Set in initLayout and cleared in onStop, so it is null outside that window.
     */
    public static CameraFragment me;
    private MLog mLog = new MLog(true, true);
    private final String TAG = getClass().getSimpleName() + "@" + Integer.toHexString(hashCode());

    @Override
    protected void init() {
        mLog.d(TAG, "init()");

    }

    @Override
    protected int getLayout() {
        mLog.d(TAG, "getLayout()");
        return R.layout.fragment_cameras;
    }

    @Override
    protected void initLayout(View view) {
        mLog.d(TAG, "initLayout()");
        me = this;
        initViewIDs(view);
    }

    @Override
    public void onStop() {
        me = null;
        super.onStop();
    }

    private RecyclerView cameraListRecycleViewContainer;

    private void initViewIDs(View rootView) {
        cameraListRecycleViewContainer = (RecyclerView) rootView.findViewById(R.id.cameraListRecycleViewContainer);
        boolean isTablet = ScreenSizeDetector.getInstance(activity).isTablet(activity);
        // Tablets are locked to landscape as soon as the views are found.
        if (isTablet)
            activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
    }

    public void setCameraLayout() {
        // Without a passing gateway proxy check, the list and adapter stay as they were.
        if (!Tools.getInstance().gatewayProxyCheck())
            return;
        boolean isTablet = ScreenSizeDetector.getInstance(activity).isTablet(activity);
        if (isTablet) {
            gridColumn = 2;
            activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        } else {
            gridColumn = 1;
            activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
        // Cleared first, so repeated calls do not add the same cameras twice.
        camList.clear();
        for (int i = 0; i < DeviceMaster.gatewayMaster.getGateway().getSubDeviceListCount(); i++) {
            IJswSubDevice tmp = DeviceMaster.gatewayMaster.getGateway().getSubDevice(i);
            // Only IPCAM subdevices become cards, and they keep the gateway's order.
            if (tmp.getType() == JswSubDeviceModelEnum.IPCAM) {
                mLog.d(TAG, "Add Camera= [" + tmp.getName() + "]");
                camList.add(tmp);
            }
        }
        ArrayList<CameraCardBundle> homeDeviceItems = new ArrayList<>();
        for (int i = 0; i < camList.size(); i++) {
            IJswSubDevice camera = camList.get(i);
            CameraCardBundle bundle = new CameraCardBundle();
            bundle.setCameraName(camera.getName());
            bundle.setSpace(Tools.fromRoomString(camera.getLocation()));
            bundle.setCamera(camera);
            homeDeviceItems.add(bundle);
        }
        // A new adapter is built on each call, so the cards are rebuilt from scratch and the grid
        // columns follow the current device type.
        cameraRecycleAdapter = new CameraCardRecyclerAdapter(activity, homeDeviceItems);
        cameraListRecycleViewContainer.setAdapter(cameraRecycleAdapter);
        cameraListRecycleViewContainer.setLayoutManager(new GridLayoutManager(getActivity(), gridColumn));
    }

    private CameraCardRecyclerAdapter cameraRecycleAdapter;
    private int gridColumn = 1;
    List<IJswSubDevice> camList = new ArrayList<>();
}
