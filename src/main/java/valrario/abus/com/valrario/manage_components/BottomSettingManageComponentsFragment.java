/*
 * Builds the component-management list: a card for the gateway, then one header per sub-device
 * model with a card for each matching device. Rendering reads DeviceListCache 500 ms after each
 * resume (via comeBack) and runs again whenever the gateway status listener delivers a fresh
 * device list, which also replaces the cache. Each device card opens a detail sub-fragment on tap
 * and asks to delete the device when swiped right past a third of its width. The touch state
 * (isMove, touchX, builder) is held in fragment fields that all cards share.
 */
package valrario.abus.com.valrario.manage_components;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.fenvarel.enums.DeviceArmTypeEnum;
import com.fenvarel.enums.GatewayCmdEnum;
import com.fenvarel.enums.GeneralResultEnum;
import com.fenvarel.enums.JswSubDeviceModelEnum;
import com.fenvarel.enums.SubDeviceStatusEnum;
import com.fenvarel.ifaces.IJswSubDevice;

import java.util.ArrayList;
import java.util.List;

import valrario.abus.com.valrario.DeviceListCache;
import valrario.abus.com.valrario.R;
import valrario.abus.com.valrario.basic.UnitViewBundle;
import valrario.abus.com.valrario.basic.UnitViewFragment;
import valrario.abus.com.valrario.jswlibs.DeviceMaster;
import valrario.abus.com.valrario.jswlibs.GatewayMaster;
import valrario.abus.com.valrario.objects.CusRelativeLayout;
import valrario.abus.com.valrario.select_system.SystemBundleHandler;
import valrario.abus.com.valrario.tools.Constant;
import valrario.abus.com.valrario.tools.MLog;
import valrario.abus.com.valrario.tools.Tools;
import valrario.abus.com.valrario.system.Keys;

public class BottomSettingManageComponentsFragment extends UnitViewFragment {

    private MLog mLog = new MLog(true,true);
    /**
     * The simple class name plus the hex hash code tells log lines from separate instances apart.
     */
    private final String TAG = this.getClass().getSimpleName() + "@" + Integer.toHexString(this.hashCode());
    private TextView tvMainPanelName;
    private TextView tvMainPanelLocation;
    private ImageView tvMainPaneIcon;
    /**
     * Public static so other classes can reach the live instance; it is null before the first
     * layout and after that instance is destroyed.
     */
    public static BottomSettingManageComponentsFragment fragment;
    /**
     * One listener per fragment: comeBack registers it with the gateway and onDestroy clears the
     * gateway's listener.
     */
    private BottomSettingManageComponentsFragment.GatewayStatusListener mGatewayStatusListener = new BottomSettingManageComponentsFragment.GatewayStatusListener();

    @Override
    protected void initSubLayout(View view) {
        // Only sets up the action bar here; the list itself is filled later by comeBack. The add
        // button hands the parent a bundle with a title and the VALUE_TO_ADD_COMPONENT key.
        mLog.i(TAG,"initSubLayout()");
        // The static field points at the most recently laid-out instance until that instance is destroyed.
        fragment = this;
        actionBar.setTitle(activity.getResources().getString(R.string.manageComponent));
        actionBar.setBtnLeft(R.drawable.ic_titlebar_back);
        actionBar.setBtnRight(R.drawable.ic_add_white_18dp);
        actionBar.getRightButton().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //do stuff when Right is clicked
                Bundle bundle = new Bundle();
                bundle.putString("name", activity.getResources().getString(R.string.addComponent));
                bundle.putInt("subfragment", Keys.VALUE_TO_ADD_COMPONENT);
                subFragmentListener.subFragmentBundle(bundle);
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        mLog.d(TAG,"onResume()");
        comeBack();
    }
    private void initData(){
        // With no cache the method returns before clearing main, so whatever cards were shown stay
        // on screen.
        if(DeviceListCache.subDeviceList == null)return;
        mLog.d(TAG,"getSubDeviceList(), size=" + DeviceListCache.subDeviceList.size());
        // Views are cleared first and the gateway card is added before any group, so it is always
        // on top.
        main.removeAllViews();
        inputGatewayCard();
        // Fixed display order of the groups; a device whose type is missing from this list never
        // gets a card.
        List<JswSubDeviceModelEnum> mSubDeviceEnum = new ArrayList<>();
        mSubDeviceEnum.add(JswSubDeviceModelEnum.IPCAM);
        mSubDeviceEnum.add(JswSubDeviceModelEnum.POWER_SWITCH);
        mSubDeviceEnum.add(JswSubDeviceModelEnum.DOOR_SENSOR);
        mSubDeviceEnum.add(JswSubDeviceModelEnum.MOTION_SENSOR);
        mSubDeviceEnum.add(JswSubDeviceModelEnum.SMOKE_SENSOR);
        mSubDeviceEnum.add(JswSubDeviceModelEnum.WATER_LEVEL);
        mSubDeviceEnum.add(JswSubDeviceModelEnum.SIREN_INDOOR);
        mSubDeviceEnum.add(JswSubDeviceModelEnum.SIREN_OUTDOOR);
        mSubDeviceEnum.add(JswSubDeviceModelEnum.REMOTE_KEY);
        mSubDeviceEnum.add(JswSubDeviceModelEnum.KEYPAD_JSW);
        mSubDeviceEnum.add(JswSubDeviceModelEnum.VIBRATION);
        mSubDeviceEnum.add(JswSubDeviceModelEnum.DOORCHIME);
        mSubDeviceEnum.add(JswSubDeviceModelEnum.BUTTON);
        // Devices are counted per type first so that empty types get no header. Example: a cache
        // holding two DOOR_SENSORs and one SIREN_INDOOR yields a door-sensor group with 2 cards,
        // then an indoor-siren group with 1, in this list's order.
        for (JswSubDeviceModelEnum x: mSubDeviceEnum
                ) {
            int count = 0;
            for (IJswSubDevice n:DeviceListCache.subDeviceList
                    ) {
                if(n.getType() == x)count++;
            }
            if(count<=0)continue;
            UnitViewBundle unitViewBundle = getNewUnitView(0, Tools.getModelString(x,activity));
            for (IJswSubDevice n : DeviceListCache.subDeviceList) {
                // indexOf gives the position of the first element equal to n in the cache list;
                // the swipe-to-delete dialog passes that position to removeSubDevice.
                int index = DeviceListCache.subDeviceList.indexOf(n);
                if (n.getType() == x) {
                    UnitViewBundle.CardViewBundle cardViewBundle = getNewCardView(0, n.getName().toString(), unitViewBundle);
                    cardViewBundle.card.setTvRight(Tools.fromRoomString(n.getLocation()));
                    cardViewBundle.card.getTvRight().setTextColor(activity.getResources().getColor(R.color.abus_gray));
                    // The serial id travels with the tap bundle so the detail screen can look the
                    // device up again in the cache.
                    setBundleAndClickListenerIndex(cardViewBundle.card, getFragmentKey(n.getType()), n.getName().toString(),index,n.getSerialId());
                    for (String r:Constant.roomsName
                            ) {
                        if(r.equals(Tools.fromRoomString(n.getLocation()))){
                            break;
                        }
                    }
                }
            }
        }
        getNewUnitView(0, "  ");
    }

    @Override
    public void onDestroy() {
        // Clears the gateway's status listener whichever listener it is; the static reference is
        // cleared only if it still points here, so a newer instance keeps it.
        super.onDestroy();
        if(DeviceMaster.gatewayMaster != null)DeviceMaster.gatewayMaster.setiGatewayStatus(null);
        if(fragment == this)fragment = null;
    }

    public void comeBack(){
        // Registers the listener only when gatewayMasterCheck passes, and resets isMove so a stale
        // swipe flag cannot block taps.
        if(Tools.getInstance().gatewayMasterCheck())DeviceMaster.gatewayMaster.setiGatewayStatus(mGatewayStatusListener);
        mLog.d(TAG, "comeBack()");
        isMove = false;
        if(DeviceMaster.gatewayMaster != null)DeviceMaster.gatewayMaster.gatewayHandler.sendEmptyMessage(100);
        // The Handler is created on the calling thread (the main thread when called from
        // onResume). If the fragment is no longer attached when the 500 ms delay ends, its
        // resource lookups throw IllegalStateException; that is caught, so the late rebuild only
        // prints a stack trace.
        Handler mHandler = new Handler();
        mHandler.postDelayed(() -> {
            try {
                initData();
            } catch (IllegalStateException e) {
                e.printStackTrace();
            }
        }, 500);
    }

    private void updateGatwayName() {
        // Needs tvMainPanelName to be assigned already, which inputGatewayCard does before calling
        // this.
        if(DeviceMaster.gatewayMaster == null || DeviceMaster.gatewayMaster.getJswGatewayInfo() == null)return;
        mLog.d(TAG, "updateGatwayName(), GW name= " + DeviceMaster.gatewayMaster.getJswGatewayInfo().getName());
        SystemBundleHandler.getInstance().getSystem(activity,DeviceMaster.gatewayMaster.getGateway().getDid());
        // A gateway name equal to the fixed string or to the app name is shown as the app name;
        // any other name is shown as is.
        if(DeviceMaster.gatewayMaster.getJswGatewayInfo().getName().equals("13572468") || DeviceMaster.gatewayMaster.getJswGatewayInfo().getName().equals(getResources().getText(R.string.app_name)))tvMainPanelName.setText(getResources().getText(R.string.app_name));
        else tvMainPanelName.setText(DeviceMaster.gatewayMaster.getJswGatewayInfo().getName());
    }

    private void inputGatewayCard() {
        // With no gateway or gateway info the card title starts as an empty string, and
        // updateGatwayName then returns early.
        UnitViewBundle unitViewBundle = getNewUnitView(0, activity.getResources().getString(R.string.mainPanel));
        String gatewayName = (DeviceMaster.gatewayMaster == null || DeviceMaster.gatewayMaster.getJswGatewayInfo() == null) ? "" : DeviceMaster.gatewayMaster.getJswGatewayInfo().getName();
        UnitViewBundle.CardViewBundle cardViewBundle = getNewCardView(0, gatewayName, unitViewBundle);
        cardViewBundle.card.getRightButton().setImageResource(R.drawable.ic_small_arrow_0);
        cardViewBundle.card.getRightButton().setVisibility(View.VISIBLE);

        // This card uses the plain click helper rather than setBundleAndClickListenerIndex, so it
        // can be tapped but not swiped into the delete dialog.
        setBundleAndClickListener(cardViewBundle.card, Keys.VALUE_TO_MAIN_PANEL, gatewayName);
        tvMainPanelName = cardViewBundle.card.getTvTitle();
        updateGatwayName();
    }


    /**
     * Shared by every card's touch listener. A non-null builder means a delete dialog was already
     * shown during the current swipe.
     */
    boolean isMove = false;

    float touchX;
    AlertDialog.Builder builder;

    /**
     * Of the callbacks, only onCmdSuccess and getSubDeviceList do anything; all the others are
     * empty.
     */
    private class GatewayStatusListener implements GatewayMaster.IGatewayStatus {

        @Override
        public void onDisconnect(GeneralResultEnum gre) {
        }

        @Override
        public void onCmdFail(GatewayCmdEnum gce, GeneralResultEnum gre) {

        }

        @Override
        public void onDoorOpen() {
        }

        @Override
        public void onSubDeviceCountChanged() {
        }

        @Override
        public void onCmdSuccess(GatewayCmdEnum gce) {
            DeviceMaster.gatewayMaster.gatewayHandler.sendEmptyMessage(101);
        }

        @Override
        public void onDelayExit() {

        }

        @Override
        public void onDelayEntry() {
        }

        @Override
        public void onArmStatusChanged(DeviceArmTypeEnum date) {
        }

        @Override
        public void onAlarmOn() {
        }

        @Override
        public void onDeviceStatusChanged(IJswSubDevice device, SubDeviceStatusEnum sdse) {
        }

        @Override
        public void getSubDeviceList(ArrayList<IJswSubDevice> list) {
            mLog.d(TAG,"getSubDeviceList(), size=" + list.size());
            DeviceListCache.subDeviceList = list;
            main.removeAllViews();
            inputGatewayCard();

            List<JswSubDeviceModelEnum> mSubDeviceEnum = new ArrayList<>();
            mSubDeviceEnum.add(JswSubDeviceModelEnum.IPCAM);
            mSubDeviceEnum.add(JswSubDeviceModelEnum.POWER_SWITCH);
            mSubDeviceEnum.add(JswSubDeviceModelEnum.DOOR_SENSOR);
            mSubDeviceEnum.add(JswSubDeviceModelEnum.MOTION_SENSOR);
            mSubDeviceEnum.add(JswSubDeviceModelEnum.SMOKE_SENSOR);
            mSubDeviceEnum.add(JswSubDeviceModelEnum.WATER_LEVEL);
            mSubDeviceEnum.add(JswSubDeviceModelEnum.SIREN_INDOOR);
            mSubDeviceEnum.add(JswSubDeviceModelEnum.SIREN_OUTDOOR);
            mSubDeviceEnum.add(JswSubDeviceModelEnum.REMOTE_KEY);
            mSubDeviceEnum.add(JswSubDeviceModelEnum.KEYPAD_JSW);
            mSubDeviceEnum.add(JswSubDeviceModelEnum.VIBRATION);
            mSubDeviceEnum.add(JswSubDeviceModelEnum.DOORCHIME);
            mSubDeviceEnum.add(JswSubDeviceModelEnum.BUTTON);
            for (JswSubDeviceModelEnum x: mSubDeviceEnum
                    ) {
                int count = 0;
                for (IJswSubDevice n:list
                     ) {
                    if(n.getType() == x)count++;
                }
                if(count<=0)continue;
                UnitViewBundle unitViewBundle = getNewUnitView(0, Tools.getModelString(x,activity));
                for (IJswSubDevice n : list) {
                    // Positions refer to the delivered list, which is now the same object as the
                    // cache.
                    int index = list.indexOf(n);
                    if (n.getType() == x) {
                        UnitViewBundle.CardViewBundle cardViewBundle = getNewCardView(0, n.getName().toString(), unitViewBundle);
                        cardViewBundle.card.setTvRight(Tools.fromRoomString(n.getLocation()));
                        cardViewBundle.card.getTvRight().setTextColor(activity.getResources().getColor(R.color.abus_gray));
                        setBundleAndClickListenerIndex(cardViewBundle.card, getFragmentKey(n.getType()), n.getName().toString(),index,n.getSerialId());
                        for (String r:Constant.roomsName
                                ) {
                            if(r.equals(Tools.fromRoomString(n.getLocation()))){
                                break;
                            }
                        }
                    }
                }
            }
            getNewUnitView(0, "  ");
        }
    }

    /**
     * Combines a horizontal drag, which deletes, with a tap, which opens details, on one card;
     * index is the device's list position for removal, and serial is passed to the detail screen.
     */
    protected void setBundleAndClickListenerIndex(CusRelativeLayout layout, int key, String name,int index,int serial){
        layout.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                switch (motionEvent.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        builder = null;
                        isMove = false;
                        // getX on the event is relative to the card, so it stays near this value
                        // as the card follows the finger.
                        touchX = motionEvent.getX();
                        mLog.d(TAG,"touchX layout=" + layout.getX());
                        break;
                    case MotionEvent.ACTION_MOVE:
                        // Moves the card by the finger's offset from the touch-down point.
                        // Example: touch at x=50, an event at x=80 shifts the card 30 px right; on
                        // the next event the card has moved, so the relative x is again near 50
                        // plus any further travel.
                        layout.setX(layout.getX() + (motionEvent.getX() - touchX));
                        // The card cannot be dragged left of its resting position.
                        if (layout.getX() < 0) {
                            layout.setX(0);
                            return true;
                        }
                        // A shift of more than 10 px counts as a drag, so the following release
                        // opens no detail screen.
                        if(layout.getX() > 10){
                            isMove = true;
                        }
                        // swiping the card past a third of its width asks to delete the sub device
                        if (layout.getX() > layout.getWidth()/3) {
                            // For a 300 px wide card the dialog appears once it passes 100 px.
                            // Further move events in the same swipe return false instead of
                            // opening a second dialog.
                            if(builder != null)return false;
                            builder = new AlertDialog.Builder(activity);
                            builder.setMessage(activity.getResources().getString(R.string.deleteSubDeviceDialog));
                            // The positive button, labelled cancel, only resets the gesture state.
                            builder.setPositiveButton(activity.getResources().getString(R.string.cancel), new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int id) {
                                    builder = null;
                                    isMove = false;
                                }
                            });

                            // The negative button, labelled confirm, asks the gateway to remove
                            // the sub-device at the list position captured when the card was
                            // built.
                            builder.setNegativeButton(activity.getResources().getString(R.string.confirm), new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int id) {
                                    builder = null;
                                    DeviceMaster.gatewayMaster.getGateway().removeSubDevice(index);
                                    isMove = false;
                                }
                            });
                            builder.show();
                        }
                        return true;
                    case MotionEvent.ACTION_UP:
                        // A release while the card is shifted snaps it back and is consumed
                        // without opening anything.
                        if(layout.getX()!=0){layout.setX(0);isMove = false;return true;}
                        if(!isMove){
                            Bundle bundle = new Bundle();
                            // An empty name is left out of the bundle, while key and serial are
                            // always included.
                            if (!TextUtils.isEmpty(name)) {
                                bundle.putString("name", name);
                            }
                            bundle.putInt("subfragment", key);
                            bundle.putInt("subSerialid", serial);
                            subFragmentListener.subFragmentBundle(bundle);
                        }
                        break;
                    case MotionEvent.ACTION_CANCEL:
                        // A cancelled gesture snaps the card back and clears the drag flag.
                        layout.setX(0);
                        isMove = false;
                        break;
                    default:
                        // Other actions return false so they are not consumed.
                        return false;
                }
                return true;
            }
        });
    }
    /**
     * 4106 is the fallback, so IPCAM and any model not listed here get it. The indoor and outdoor
     * sirens share 4110.
     */
    private int getFragmentKey(JswSubDeviceModelEnum n){
        int key = 4106;
        switch (n){
            case POWER_SWITCH:key = 4107;break;
            case REMOTE_KEY:key = 4111;break;
            case SIREN_INDOOR:key = 4110;break;
            case SIREN_OUTDOOR:key = 4110;break;
            case DOOR_SENSOR:key = 4108;break;
            case MOTION_SENSOR:key = 4109;break;
            case SMOKE_SENSOR:key = 4145;break;
            case WATER_LEVEL:key = 4177;break;
            case KEYPAD_JSW:key = 4146;break;
            case VIBRATION:key = 4184;break;
            case DOORCHIME:key = 4185;break;
            case BUTTON:key = 4192;break;
        }
        return key;
    }

    @Override
    public void onActionbarLeftButtonClick() {
        activity.onBackPressed();
    }
}
