/*
 * Lets the user pick which sub-devices form the gateway's panic table. initSubLayout walks the
 * cached sub-device list, creates a section for each handled device type on first use, and adds a
 * card per device whose checkmark is visible when the device is already in the panic list. devMap
 * links each card back to its device. Tapping a card flips its checkmark and adds or removes the
 * device in panicList. Only the Save action sends panicList to the gateway; the back button leaves
 * without sending.
 */
package valrario.abus.com.valrario.bottom_settings;

import android.view.View;

import com.fenvarel.ifaces.IJswSubDevice;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import valrario.abus.com.valrario.DeviceListCache;
import valrario.abus.com.valrario.R;
import valrario.abus.com.valrario.basic.UnitViewBundle;
import valrario.abus.com.valrario.basic.UnitViewFragment;
import valrario.abus.com.valrario.jswlibs.DeviceMaster;
import valrario.abus.com.valrario.objects.CusRelativeLayout;
import valrario.abus.com.valrario.tools.Constant;
import valrario.abus.com.valrario.tools.MLog;
import valrario.abus.com.valrario.tools.Tools;

public class BottomSettingHotkeyPanicFragment extends UnitViewFragment implements View.OnClickListener {
    private MLog mLog = new MLog(true);
    private final String TAG = getClass().getSimpleName()+"@"+Integer.toHexString(hashCode());
    /**
     * Serial ids, as strings, of devices switched on in this screen, kept without duplicates; only
     * setSelect fills it.
     */
    ArrayList<String> ids;
    /**
     * Maps a card's getCusID() to the device it shows, so a tapped card can be resolved to its
     * device.
     */
    HashMap<Integer, IJswSubDevice> devMap = new HashMap<>();
    /**
     * Starts with every listed device flagged isInPanicList, then changes with each tap; Save
     * sends it as it stands.
     */
    List<IJswSubDevice> panicList = new ArrayList<>();
    String dataKey;
    void setActionBar(){
        // The localized panic string serves as the title.
        dataKey = activity.getResources().getString(R.string.panic);
        actionBar.setTitle(dataKey);
        actionBar.setBtnLeft(R.drawable.ic_titlebar_back);
        // The Save text uses this fragment as its click listener, and onClick tells it apart from
        // the device cards.
        actionBar.setTextRight(activity.getResources().getString(R.string.save));
        actionBar.getTvRight().setOnClickListener(this);
    }

    /**
     * Base ids for sections and cards. A card id is the base plus a per-type counter starting at
     * 1, so the third door chime gets 4003.
     */
    private final int WHO_SIREN_OUTSIDE = 1000;
    private final int WHO_POWER_SWITCH = 2000;
    private final int WHO_IPCAM = 3000;
    private final int WHO_DOORCHIME = 4000;

    UnitViewBundle ipcam;
    UnitViewBundle siren;
    UnitViewBundle powerSwitch;
    UnitViewBundle doorChime;
    int camIndex;
    int sirenIndex;
    int powerSwitchIndex;
    int doorChimeIndex;
    @Override
    protected void initSubLayout(View view) {
        setActionBar();
        ids = new ArrayList<>();
        // With no cached device list the screen stays empty except for its action bar, and Save
        // would send an empty panicList.
        if(DeviceListCache.subDeviceList == null){
            return;
        }
        for(IJswSubDevice subDevice : DeviceListCache.subDeviceList){
            // Device types other than these four get no card.
            switch (subDevice.getType()){
                case SIREN_OUTDOOR:{
                    // The section is created only when the first device of its type appears, so
                    // types with no devices show no section.
                    if(siren == null){
                        siren = getNewUnitView(WHO_SIREN_OUTSIDE, activity.getResources().getString(R.string.siren));
                    }
                    // The counter is incremented before use, so the first siren card gets 1001 and
                    // the second gets 1002.
                    UnitViewBundle.CardViewBundle cardViewBundle = getNewCardView(WHO_SIREN_OUTSIDE+(++sirenIndex), subDevice.getName(), siren);
                    // The checkmark image is set once; selection is shown only through its
                    // visibility.
                    cardViewBundle.card.getRightButton().setImageResource(R.drawable.ic_checkmark_0);
                    if(subDevice.isInPanicList()){
                        panicList.add(subDevice);
                        cardViewBundle.card.getRightButton().setVisibility(View.VISIBLE);
                    }else{
                        cardViewBundle.card.getRightButton().setVisibility(View.INVISIBLE);
                    }
                    cardViewBundle.card.setTvRight(Tools.fromRoomString(subDevice.getLocation()));
                    // The room name derived from the location picks the icon through its room
                    // index.
                    cardViewBundle.card.setImgIcon(Constant.roomsIcon[Constant.getRoomIndex(Tools.fromRoomString(subDevice.getLocation()))]);
                    cardViewBundle.card.setOnClickListener(this);
                    devMap.put(cardViewBundle.card.getCusID(), subDevice);
                    break;
                }
                case POWER_SWITCH:{
                    if(powerSwitch == null){
                        powerSwitch = getNewUnitView(WHO_POWER_SWITCH, activity.getResources().getString(R.string.power_switch));
                    }
                    UnitViewBundle.CardViewBundle cardViewBundle = getNewCardView(WHO_POWER_SWITCH+(++powerSwitchIndex), subDevice.getName(), powerSwitch);
                    cardViewBundle.card.getRightButton().setImageResource(R.drawable.ic_checkmark_0);
                    if(subDevice.isInPanicList()){
                        panicList.add(subDevice);
                        cardViewBundle.card.getRightButton().setVisibility(View.VISIBLE);
                    }else{
                        cardViewBundle.card.getRightButton().setVisibility(View.INVISIBLE);
                    }
                    cardViewBundle.card.setTvRight(Tools.fromRoomString(subDevice.getLocation()));
                    cardViewBundle.card.setImgIcon(Constant.roomsIcon[Constant.getRoomIndex(Tools.fromRoomString(subDevice.getLocation()))]);
                    cardViewBundle.card.setOnClickListener(this);
                    devMap.put(cardViewBundle.card.getCusID(), subDevice);
                    break;
                }
                case IPCAM:{
                    // cameras share the siren section id and counter
                    if(ipcam == null){
                        ipcam = getNewUnitView(WHO_SIREN_OUTSIDE, activity.getResources().getString(R.string.camera));
                    }
                    // After two sirens, the first camera card gets 1003 and the next siren gets
                    // 1004.
                    UnitViewBundle.CardViewBundle cardViewBundle = getNewCardView(WHO_SIREN_OUTSIDE+(++sirenIndex), subDevice.getName(), ipcam);
                    cardViewBundle.card.getRightButton().setImageResource(R.drawable.ic_checkmark_0);
                    if(subDevice.isInPanicList()){
                        panicList.add(subDevice);
                        cardViewBundle.card.getRightButton().setVisibility(View.VISIBLE);
                    }else{
                        cardViewBundle.card.getRightButton().setVisibility(View.INVISIBLE);
                    }
                    cardViewBundle.card.setTvRight(Tools.fromRoomString(subDevice.getLocation()));
                    cardViewBundle.card.setImgIcon(Constant.roomsIcon[Constant.getRoomIndex(Tools.fromRoomString(subDevice.getLocation()))]);
                    cardViewBundle.card.setOnClickListener(this);
                    devMap.put(cardViewBundle.card.getCusID(), subDevice);
                    break;
                }
                case DOORCHIME:{
                    if(doorChime == null){
                        doorChime = getNewUnitView(WHO_DOORCHIME, activity.getResources().getString(R.string.doorchime));
                    }
                    // Door chime cards count from 4001.
                    UnitViewBundle.CardViewBundle cardViewBundle = getNewCardView(WHO_DOORCHIME+(++doorChimeIndex), subDevice.getName(), doorChime);
                    cardViewBundle.card.getRightButton().setImageResource(R.drawable.ic_checkmark_0);
                    if(subDevice.isInPanicList()){
                        panicList.add(subDevice);
                        cardViewBundle.card.getRightButton().setVisibility(View.VISIBLE);
                    }else{
                        cardViewBundle.card.getRightButton().setVisibility(View.INVISIBLE);
                    }
                    cardViewBundle.card.setTvRight(Tools.fromRoomString(subDevice.getLocation()));
                    cardViewBundle.card.setImgIcon(Constant.roomsIcon[Constant.getRoomIndex(Tools.fromRoomString(subDevice.getLocation()))]);
                    cardViewBundle.card.setOnClickListener(this);
                    devMap.put(cardViewBundle.card.getCusID(), subDevice);
                    break;
                }
            }
        }
    }

    @Override
    public void onActionbarLeftButtonClick() {
        // Going back discards any toggles that were not saved.
        activity.onBackPressed();
    }

    @Override
    public void onClick(View v) {
        // Device cards are CusRelativeLayout instances; anything else is matched against the Save
        // text's view id.
        if(v instanceof CusRelativeLayout){
            setSelect((CusRelativeLayout) v);
        }else if(v.getId() == actionBar.getTvRight().getId()){
            // Sends the edited list to the gateway, then logs each device name and leaves the
            // screen.
            DeviceMaster.gatewayMaster.getGateway().setPanicTable(panicList);
            for(IJswSubDevice subDevice : panicList){
                mLog.i(TAG, "set panic list device= " + subDevice.getName());
            }

            activity.onBackPressed();
        }
    }

    private void setSelect(CusRelativeLayout layout){
        boolean select;
        // The checkmark's current visibility decides the new state: visible becomes unselected and
        // invisible becomes selected.
        if(layout.getRightButton().getVisibility() == View.VISIBLE){
            select = false;
        }else {
            select=true;
        }
        setShowSelect(layout,select);
        // The device's serial id as a string.
        String id = String.valueOf(devMap.get(layout.getCusID()).getSerialId());
        if(select) {
            panicList.add(devMap.get(layout.getCusID()));
            if(!ids.contains(id)) {
                ids.add(id);
            }
        }else {
            // List.remove deletes the first element equal to this device.
            panicList.remove(devMap.get(layout.getCusID()));
            if(ids.contains(id)){
                ids.remove(id);
            }
        }
    }

    private void setShowSelect(CusRelativeLayout layout,boolean b){
        // Visible means the device is in panicList. INVISIBLE rather than GONE keeps the card
        // layout unchanged.
        if(b) {
            layout.getRightButton().setVisibility(View.VISIBLE);
        }else {
            layout.getRightButton().setVisibility(View.INVISIBLE);
        }
    }
}
