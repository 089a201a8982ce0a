/*
 * Builds the "then" step of a scenario editor: a tickable list of actions drawn from cached door
 * chime, power switch and IP camera sub-devices plus the gateway, merged with the actions already
 * saved in BottomSettingScenariosFragment.scenarioActionList. init runs filterData then initData,
 * and initSubLayout draws camera, device and gateway sections from allActions. Tapping a card
 * flips its ActionRep flag. Save sends the ticked actions to the gateway through updateScenario
 * for the scenario given to setScenario, stores them back in the shared list, and reports through
 * the callback given to setOnBack, so both static setters must run before Save.
 */
package valrario.abus.com.valrario.bottom_settings;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import com.fenvarel.device.JswSubDevice;
import com.fenvarel.enums.JswSubDeviceModelEnum;
import com.fenvarel.ifaces.IJswSubDevice;
import com.fenvarel.info.JswScenario;
import com.fenvarel.info.JswScenarioAction;

import java.util.ArrayList;
import java.util.List;

import valrario.abus.com.valrario.DeviceListCache;
import valrario.abus.com.valrario.R;
import valrario.abus.com.valrario.basic.UnitViewBundle;
import valrario.abus.com.valrario.basic.UnitViewFragment;
import valrario.abus.com.valrario.jswlibs.DeviceMaster;
import valrario.abus.com.valrario.select_system.SystemBundleHandler;
import valrario.abus.com.valrario.tools.Constant;
import valrario.abus.com.valrario.tools.MLog;
import valrario.abus.com.valrario.tools.Tools;

public class BottomSettingScenariosSettingThenFragment extends UnitViewFragment {

    /**
     * Static, so every getInstance call overwrites the bundle for all instances.
     */
    static Bundle bundle;
    private MLog mLog = new MLog(true, true);
    private final String TAG = getClass().getSimpleName() + "@" + Integer.toHexString(hashCode());
    /**
     * Static; read only on Save, where it is passed to updateScenario and to the callback.
     */
    private static JswScenario mScenario;
    /**
     * One action per eligible cached device plus the gateway action, rebuilt by filterData on each
     * init.
     */
    private List<JswScenarioAction> defaultActionList = new ArrayList<>();
    /**
     * Filled on Save; this same list object, not a copy, becomes the shared scenarioActionList.
     */
    private ArrayList<JswScenarioAction> tempActions = new ArrayList<>();
    private static IOnBack iOnBack;
    /**
     * What the screen draws and Save reads: defaults first, in device order, then saved actions
     * that matched no device.
     */
    private ArrayList<ActionRep> allActions = new ArrayList<>();

    public static BottomSettingScenariosSettingThenFragment getInstance(Bundle bundle0)
    {
        bundle = bundle0;
        BottomSettingScenariosSettingThenFragment newFragment = new BottomSettingScenariosSettingThenFragment();
        return newFragment;
    }

    @Override
    protected void init() {
        // filterData must run before initData, because initData merges against defaultActionList.
        super.init();
        filterData();
        initData();
    }

    private void filterData() {
        mLog.d(TAG, "filterData()");
        defaultActionList.clear();
        // With no cached list the method returns before the gateway action is added, so the
        // defaults stay empty.
        if(DeviceListCache.subDeviceList == null)
            return;

        for(IJswSubDevice dev : DeviceListCache.subDeviceList)
        {
            // Types other than the three below get no default action.
            switch (dev.getType())
            {
                case DOORCHIME:
                case POWER_SWITCH:
                case IPCAM:
                    JswScenarioAction action = new JswScenarioAction(dev.getType(), dev.getName(),
                            Tools.fromRoomString(dev.getLocation()), dev.getSerialId());
                    defaultActionList.add(action);
                    break;
            }
        }

        // The gateway itself is offered as an action with a fixed serial id
        JswSubDevice gateWay = new JswSubDevice(JswSubDeviceModelEnum.GATEWAY,
                activity.getResources().getString(R.string.Feature4_Doorbell),
                SystemBundleHandler.getInstance().getSystem(activity, DeviceMaster.gatewayMaster.getGateway().getDid()).getLocation(), 13572468);
        JswScenarioAction gwAction = new JswScenarioAction(gateWay);
        defaultActionList.add(gwAction);
    }

    private void initData() {
        mLog.d(TAG, "initData()");
        allActions.clear();

        for(JswScenarioAction da : defaultActionList)
        {
            boolean isAdded = false;
            // Matching is by serial id. A matched saved action replaces the default one, so its
            // stored settings carry over and it starts ticked. A saved action with no matching
            // device is added afterwards, still ticked, so the next save keeps it.
            for(JswScenarioAction sa : BottomSettingScenariosFragment.scenarioActionList)
            {
                // Example: defaults A (serial 5) and B (serial 7), saved X (serial 7) and Y
                // (serial 9). This loop yields A unticked and X ticked in place of B. The next
                // loop finds X already kept and appends Y ticked, giving [A false, X true, Y
                // true].
                if(sa.getSerialId() == da.getSerialId()) {
                    isAdded = true;
                    mLog.d(TAG, "Add Action= " + sa.getSerialId());
                    da = sa;
                    break;
                }
            }
            allActions.add(new ActionRep(da, isAdded));
        }

        for(JswScenarioAction sa : BottomSettingScenariosFragment.scenarioActionList)
        {
            boolean isKept = false;
            for(ActionRep ar : allActions)
            {
                // Compared by reference, which works because the first loop stored the saved
                // object itself, not the default.
                if(ar.getAction() == sa) {
                    isKept = true;
                    break;
                }
            }
            if(!isKept)
                allActions.add(new ActionRep(sa, true));
        }
    }

    @Override
    protected void initSubLayout(View view) {

        setActionBar();
        // Clears views from an earlier draw so sections are not duplicated; the three calls below
        // fix the on-screen order as cameras, devices, gateway.
        main.removeAllViews();
        inputCameraLayout();
        inputDevLayout();
        inputGatewayLayout();
    }

    private void setActionBar() {
        actionBar.setTitle(activity.getResources().getString(R.string.then));
        actionBar.setBtnLeft(R.drawable.ic_titlebar_back);
        actionBar.setTextRight(activity.getResources().getString(R.string.save));
        actionBar.getTvRight().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                tempActions.clear();
                for(ActionRep ar : allActions)
                {
                    // Unticked actions are dropped, so unticking a saved action removes it from
                    // the scenario.
                    if(ar.isSelected) {

                        switch (ar.getAction().getType())
                        {
                            case DOORCHIME:
                            // Every ticked door chime action gets preset 1 here, replacing any
                            // preset it carried.
                            ar.getAction().setPreset(1);
                            break;
                        }
                        tempActions.add(ar.getAction());
                    }
                }
                mLog.d(TAG, "Save Action, Total Size= " + tempActions.size());
                // Reopening this screen merges against this list, so the new ticks show as the
                // starting state.
                BottomSettingScenariosFragment.scenarioActionList = tempActions;
                DeviceMaster.gatewayMaster.getGateway().updateScenario(mScenario, tempActions);
                iOnBack.onBack(mScenario);
                activity.onBackPressed();
            }
        });
    }

    public static void setScenario(JswScenario scenario) {
        mScenario = scenario;
    }

    /**
     * Sections per device type
     */
    private UnitViewBundle unitPower;
    private UnitViewBundle unitGateway;
    private UnitViewBundle unitDoorchime;
    private UnitViewBundle unitCamera;
    private UnitViewBundle unitSirenIn;
    private UnitViewBundle unitSirenOut;

    // ----------------------------------------Devices----------------------------------------
    private void inputDevLayout()
    {
        mLog.d(TAG, "inputDevLayout()");
        mLog.w(TAG, "--------------size= " + allActions.size());
        // Handles only door chime and power switch; cameras and the gateway are drawn by their own
        // methods. An exception on one action is printed and the loop goes on with the next.
        for(int i = 0; i < allActions.size(); i++) {
            ActionRep act = allActions.get(i);
            boolean selected = allActions.get(i).isSelected;
            try {
                mLog.w(TAG, "action type= " + act.getAction().getType() + ", action name= " + act.getAction().getName());
                switch (act.getAction().getType()) {
                    case DOORCHIME:
                        // Sections are created lazily, so a type with no actions gets no section.
                        if (unitDoorchime == null)
                            unitDoorchime = getNewUnitView(0, getString(R.string.doorchime));
                        createDevLayout(act, unitDoorchime, selected);
                        break;
                    case POWER_SWITCH:
                        if (unitPower == null)
                            unitPower = getNewUnitView(0, getString(R.string.power_switch));
                        createDevLayout(act, unitPower, selected);
                        break;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    // ----------------------------------------GateWay----------------------------------------
    private void inputGatewayLayout() {
        for(int i = 0; i < allActions.size(); i++)
        {
            final ActionRep act = allActions.get(i);
            boolean selected = allActions.get(i).isSelected;

            // Looked up on every iteration, though only gateway actions use it.
            String roomLocation = SystemBundleHandler.getInstance()
                    .getSystem(activity, DeviceMaster.gatewayMaster.getGateway().getDid())
                    .getLocation();
            if(act.getAction().getType() == JswSubDeviceModelEnum.GATEWAY) {
                // The gateway action's location is refreshed from the current system on each draw,
                // overriding any saved location.
                act.getAction().setLocation(roomLocation);
                // Unlike the lazy device sections, a new unit view is created for each gateway
                // action.
                unitGateway = getNewUnitView(4,
                        activity.getResources().getString(R.string.Feature4_Doorbell));
                UnitViewBundle.CardViewBundle oCardViewBundle = getNewCardView(0, activity.getResources().getString(R.string.Feature4_Doorbell), unitGateway);
                final ImageView btnCheck = oCardViewBundle.card.getRightButton();

                btnCheck.setVisibility(View.INVISIBLE);
                btnCheck.setImageResource(R.drawable.ic_checkmark_0);
                oCardViewBundle.card.getTvRight().setVisibility(View.VISIBLE);
                if(selected)
                    btnCheck.setVisibility(View.VISIBLE);
                else
                    btnCheck.setVisibility(View.INVISIBLE);
                oCardViewBundle.card.getTvRight().setVisibility(View.VISIBLE);
                oCardViewBundle.card.getTvRight().setText(Tools.fromRoomString(act.getAction().getLocation()));
                // The icon is picked by the room index of the same room string shown as text.
                oCardViewBundle.card.setImgIcon(Constant.roomsIcon[Constant.getRoomIndex(Tools
                        .fromRoomString(act.getAction().getLocation()))]);
                oCardViewBundle.card.getTvRight()
                        .setTextColor(activity.getResources().getColor(R.color.abus_gray));

                oCardViewBundle.card.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The check mark's visibility serves as the current state, so the mark and
                        // the flag always change together.
                        if(btnCheck.getVisibility() == View.VISIBLE){
                            btnCheck.setVisibility(View.INVISIBLE);
                            act.setSelected(false);
                        }
                        else{
                            btnCheck.setVisibility(View.VISIBLE);
                            act.setSelected(true);
                        }
                    }
                });
            }
        }
    }

    /**
     * Pairs an action with its tick state; card clicks change the flag and Save reads it.
     */
    private class ActionRep
    {
        private boolean isSelected;
        private JswScenarioAction action;

        public ActionRep(JswScenarioAction action, boolean isSelected)
        {
            this.isSelected = isSelected;
            this.action = action;
        }

        public boolean isSelected() {
            return isSelected;
        }

        public void setSelected(boolean selected) {
            isSelected = selected;
        }

        public JswScenarioAction getAction() {
            return action;
        }

        public void setAction(JswScenarioAction action) {
            this.action = action;
        }
    }

    // ----------------------------------------Camera----------------------------------------
    private void inputCameraLayout()
    {
        for(int i = 0; i < allActions.size(); i++) {
            ActionRep act = allActions.get(i);
            boolean selected = allActions.get(i).isSelected;
            if(act.getAction().getType() == JswSubDeviceModelEnum.IPCAM)
            {
                if(unitCamera == null)
                    unitCamera = getNewUnitView(3, act.getAction().getType().toString());
                createDevLayout(act, unitCamera, selected);
            }
        }
    }

    /**
     * Adds one card to the given section, showing the action's name and room. The check mark
     * starts from the passed flag, and a click toggles both the mark and act's flag.
     */
    private void createDevLayout(final ActionRep act, UnitViewBundle bundle, boolean selected) {
        UnitViewBundle.CardViewBundle oCardViewBundle = getNewCardView(0,
                act.getAction().getName(), bundle);

        final ImageView btnCheck = oCardViewBundle.card.getRightButton();
        btnCheck.setImageResource(R.drawable.ic_checkmark_0);
        if(selected)
            btnCheck.setVisibility(View.VISIBLE);
        else
            btnCheck.setVisibility(View.INVISIBLE);

        oCardViewBundle.card.getTvRight().setVisibility(View.VISIBLE);
        oCardViewBundle.card.getTvRight().setText(Tools.fromRoomString(act.getAction().getLocation()));
        oCardViewBundle.card.setImgIcon(Constant.roomsIcon[Constant.getRoomIndex(Tools
                .fromRoomString(act.getAction().getLocation()))]);
        oCardViewBundle.card.getTvRight()
                .setTextColor(activity.getResources().getColor(R.color.abus_gray));

        oCardViewBundle.card.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(btnCheck.getVisibility() == View.VISIBLE){
                    btnCheck.setVisibility(View.INVISIBLE);
                    act.setSelected(false);
                }
                else{
                    btnCheck.setVisibility(View.VISIBLE);
                    act.setSelected(true);
                }
            }
        });
    }

    @Override
    public void onActionbarLeftButtonClick() {
        // Leaves without saving: nothing is sent to the gateway, and the shared list keeps its
        // earlier contents.
        activity.onBackPressed();
    }

    /**
     * Static, so the callback outlives the fragment and is shared by all instances.
     */
    public static void setOnBack(IOnBack iOnBack0)
    {
        iOnBack = iOnBack0;
    }

    public interface IOnBack
    {
        void onBack(JswScenario scenario);
    }
}
