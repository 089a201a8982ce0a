/*
 * Lets the user pick which IP cameras go into the gateway's record table. Each IPCAM sub-device
 * from DeviceListCache gets a card in a single camera section, showing its room name and icon, and
 * a checkmark when it is already in the record list. cameraList starts with those already-listed
 * cameras; tapping a card flips its checkmark and adds or removes the device to match. Save sends
 * cameraList to the gateway through setRecordTable and goes back, while the back button leaves
 * without sending anything.
 */
package valrario.abus.com.valrario.bottom_settings;

import android.view.View;

import com.fenvarel.ifaces.IJswSubDevice;

import java.util.ArrayList;
import java.util.List;

import valrario.abus.com.valrario.DeviceListCache;
import valrario.abus.com.valrario.R;
import valrario.abus.com.valrario.basic.UnitViewBundle;
import valrario.abus.com.valrario.basic.UnitViewFragment;
import valrario.abus.com.valrario.jswlibs.DeviceMaster;
import valrario.abus.com.valrario.tools.Constant;
import valrario.abus.com.valrario.tools.MLog;
import valrario.abus.com.valrario.tools.Tools;

public class BottomSettingHotkeyCameraFragment extends UnitViewFragment {
    private MLog mLog = new MLog(true, true);
    private final String TAG = this.getClass().getSimpleName() + "@" + Integer.toHexString(this.hashCode());
    List<IJswSubDevice> cameraList = new ArrayList<>();

    @Override
    protected void initSubLayout(View layout) {
        setActionBar();
        // Cleared so that a repeated layout pass doesn't list the same cameras twice.
        cameraList.clear();
        UnitViewBundle cameraBundle = getNewUnitView(0, activity.getResources().getString(R.string.camera));
        int count = 0;
        // With no cached sub-devices the screen shows only the empty camera section, and Save then
        // sends an empty list.
        if (DeviceListCache.subDeviceList == null) return;
        for (final IJswSubDevice dev : DeviceListCache.subDeviceList) {
            switch (dev.getType()) {
                case IPCAM:
                    // count numbers the cards within the section; other device types are skipped
                    // and leave no gap.
                    final UnitViewBundle.CardViewBundle cardBundle = getNewCardView(count++, dev.getName(), cameraBundle);
                    cardBundle.card.getRightButton().setImageResource(R.drawable.ic_checkmark_0);
                    if (!dev.isInRecordList()) {
                        cardBundle.card.getRightButton().setVisibility(View.INVISIBLE);
                    }else {
                        cameraList.add(dev);
                        cardBundle.card.getRightButton().setVisibility(View.VISIBLE);
                    }
                    cardBundle.card.setTvRight(Tools.fromRoomString(dev.getLocation()));
                    cardBundle.card.setImgIcon(Constant.roomsIcon[Constant.getRoomIndex(Tools.fromRoomString(dev.getLocation()))]);
                    cardBundle.card.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            // The checkmark's visibility is the selection state, and cameraList is
                            // kept in step with it.
                            if (cardBundle.card.getRightButton().getVisibility() == View.VISIBLE) {
                                cardBundle.card.getRightButton().setVisibility(View.INVISIBLE);
                                cameraList.remove(dev);
                            } else {
                                cardBundle.card.getRightButton().setVisibility(View.VISIBLE);
                                cameraList.add(dev);
                            }
                        }
                    });
                    break;
            }
        }
    }

    private void setActionBar() {
        actionBar.setTitle(activity.getResources().getString(R.string.camera));
        actionBar.setBtnLeft(R.drawable.ic_titlebar_back);
        actionBar.setTextRight(activity.getResources().getString(R.string.save));
        actionBar.getTvRight().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The selected cameras are passed to the gateway in one call; unchecked cameras
                // are simply absent from the list.
                DeviceMaster.gatewayMaster.getGateway().setRecordTable(cameraList);
                for (IJswSubDevice dev: cameraList) {
                    mLog.i(this,"set camera list device = "+dev.getName());
                }
                activity.onBackPressed();
            }
        });
    }

    @Override
    public void onActionbarLeftButtonClick() {
        activity.onBackPressed();
    }
}
