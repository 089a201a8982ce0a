/*
 * Lists every sub-device in DeviceListCache whose type is POWER_SWITCH as a card under one
 * power-switch section, showing the device name, its room text and a room icon. Tapping a card
 * hands subFragmentListener a bundle with the device serial id and the schedule-setup screen key,
 * which opens the next step.
 */
package valrario.abus.com.valrario.schedule;

import android.os.Bundle;
import android.view.View;

import com.fenvarel.enums.JswSubDeviceModelEnum;
import com.fenvarel.ifaces.IJswSubDevice;

import valrario.abus.com.valrario.DeviceListCache;
import valrario.abus.com.valrario.R;
import valrario.abus.com.valrario.basic.UnitViewBundle;
import valrario.abus.com.valrario.basic.UnitViewFragment;
import valrario.abus.com.valrario.tools.Constant;
import valrario.abus.com.valrario.tools.Tools;
import valrario.abus.com.valrario.system.Keys;

public class ScheduleFragment extends UnitViewFragment {
    @Override
    protected void initSubLayout(View view) {
        actionBar.setTitle(activity.getResources().getString(R.string.schedules));
        actionBar.setBtnLeft(R.drawable.ic_titlebar_back);

        setPowerSwitchList(view);
    }

    private void setPowerSwitchList(View view) {
        // The section is built before the null check, so it is requested even when the cache holds
        // no list yet.
        UnitViewBundle bundle = getNewUnitView(0, activity.getResources().getString(R.string.power_switch));
        if (DeviceListCache.subDeviceList == null) {
            return;
        }
        for (final IJswSubDevice dev : DeviceListCache.subDeviceList) {
            if (dev.getType() != JswSubDeviceModelEnum.POWER_SWITCH) {
                continue;
            }
            UnitViewBundle.CardViewBundle cardViewBundle = getNewCardView(0, dev.getName(), bundle);
            cardViewBundle.card.getRightButton().setImageResource(R.drawable.ic_small_arrow_0);
            cardViewBundle.card.getTvRight().setVisibility(View.VISIBLE);
            cardViewBundle.card.getTvRight().setText(Tools.fromRoomString(dev.getLocation()));
            // The same converted room string picks the index into Constant.roomsIcon, so the room
            // text and the icon stay tied to one location.
            cardViewBundle.card.setImgIcon(Constant.roomsIcon[Constant.getRoomIndex(Tools.fromRoomString(dev.getLocation()))]);
            cardViewBundle.card.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Bundle bundle = new Bundle();
                    // subSerialid is the key ScheduleSetup1Fragment reads in initSubLayout to look
                    // the device up on the gateway.
                    bundle.putInt("subSerialid", dev.getSerialId());
                    bundle.putInt("subfragment", Keys.VALUE_TO_SCHEDULE_SETUP1);
                    subFragmentListener.subFragmentBundle(bundle);
                }
            });
        }
    }

    @Override
    public void onActionbarLeftButtonClick() {
        activity.onBackPressed();
    }
}
