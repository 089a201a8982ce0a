/*
 * Lets the user pick the alarm's entry delay (0, 10, 20, 30 or 60 seconds) and turn an acoustical
 * signal on or off, then writes both settings to the gateway. The screen is one unit view whose
 * cards each carry a checkmark button, and the checkmark's visibility is the selection state that
 * is read back on save. On creation it registers a status listener and asks the gateway for its
 * properties. The property callback fills entryDelayValue, defaultDelayValue and beepEnabled and
 * then redraws the checkmarks on the UI thread. Saving sends the values only when they differ from
 * the last fetched ones, and a successful SET_ENTRYDELAY command starts a new property fetch, so
 * the stored defaults follow the gateway.
 */
package valrario.abus.com.valrario.advanced_settings;

import android.view.View;

import com.fenvarel.enums.DeviceArmTypeEnum;
import com.fenvarel.enums.GatewayCmdEnum;
import com.fenvarel.enums.GeneralResultEnum;
import com.fenvarel.enums.SubDeviceStatusEnum;
import com.fenvarel.ifaces.IJswSubDevice;
import com.fenvarel.ifaces.OnGatewayPropListener;
import com.fenvarel.info.JswGatewayInfo;
import com.fenvarel.info.JswGatewayOtherInfo;

import java.util.ArrayList;

import valrario.abus.com.valrario.R;
import valrario.abus.com.valrario.actionbar.ActionBarNormal;
import valrario.abus.com.valrario.basic.UnitViewBundle;
import valrario.abus.com.valrario.basic.UnitViewFragment;
import valrario.abus.com.valrario.jswlibs.DeviceMaster;
import valrario.abus.com.valrario.jswlibs.GatewayMaster;
import valrario.abus.com.valrario.tools.MLog;
import valrario.abus.com.valrario.tools.Tools;

public class AdvancedDisArmFragment extends UnitViewFragment implements View.OnClickListener
{
    private MLog mLog = new MLog(true, true);
    private final String TAG = getClass().getSimpleName() + "@" + Integer.toHexString(hashCode());
    /**
     * Holds all six cards in its cardViewList; setEntryDelaySelect relies on the five delay cards
     * sitting at indexes 0 to 4 in the order they are created below.
     */
    UnitViewBundle entryDelay;
    /**
     * Beep setting as last reported by the gateway or last saved; on save it is compared with the
     * checkmark to detect a change.
     */
    boolean beepEnabled = false;
    UnitViewBundle.CardViewBundle acousticalSignal;
    private GatewayListener mGatewayListener = new GatewayListener();
    private GatewayPropListener mGatewayPropListener = new GatewayPropListener();

    @Override
    protected void initSubLayout(View view)
    {
        setActionbar(view);

        // Every card starts with a hidden checkmark, so nothing shows as selected until the
        // gateway's properties arrive and setEntryDelaySelect marks a card.
        entryDelay = getNewUnitView(0, activity.getResources().getString(R.string.entryDelay));
        UnitViewBundle.CardViewBundle nonDelay = getNewCardView(0, activity.getResources().getString(R.string.nonDelay), entryDelay);
        nonDelay.card.getRightButton().setImageResource(R.drawable.ic_checkmark_0);
        nonDelay.card.getRightButton().setVisibility(View.INVISIBLE);
        // Each delay card's listener carries its seconds value from CheckButtonEnum; for example,
        // sec20 passes 20 into setEntryDelaySelect.
        nonDelay.card.setOnClickListener(new CheckButtonListener(CheckButtonEnum.NON_DELAY));
        UnitViewBundle.CardViewBundle sec10 = getNewCardView(0, activity.getResources().getString(R.string.sec10), entryDelay);
        sec10.card.getRightButton().setImageResource(R.drawable.ic_checkmark_0);
        sec10.card.getRightButton().setVisibility(View.INVISIBLE);
        sec10.card.setOnClickListener(new CheckButtonListener(CheckButtonEnum.SEC10));
        UnitViewBundle.CardViewBundle sec20 = getNewCardView(0, activity.getResources().getString(R.string.sec20), entryDelay);
        sec20.card.getRightButton().setImageResource(R.drawable.ic_checkmark_0);
        sec20.card.getRightButton().setVisibility(View.INVISIBLE);
        sec20.card.setOnClickListener(new CheckButtonListener(CheckButtonEnum.SEC20));
        UnitViewBundle.CardViewBundle sec30 = getNewCardView(0, activity.getResources().getString(R.string.sec30), entryDelay);
        sec30.card.getRightButton().setImageResource(R.drawable.ic_checkmark_0);
        sec30.card.getRightButton().setVisibility(View.INVISIBLE);
        sec30.card.setOnClickListener(new CheckButtonListener(CheckButtonEnum.SEC30));
        UnitViewBundle.CardViewBundle sec60 = getNewCardView(0, activity.getResources().getString(R.string.sec60), entryDelay);
        sec60.card.getRightButton().setImageResource(R.drawable.ic_checkmark_0);
        sec60.card.getRightButton().setVisibility(View.INVISIBLE);
        sec60.card.setOnClickListener(new CheckButtonListener(CheckButtonEnum.SEC60));

        // Created last, so it is the final entry in cardViewList, which the clearing loop in
        // setEntryDelaySelect leaves out.
        acousticalSignal = getNewCardView(0, activity.getResources().getString(R.string.acousticalSignal), entryDelay);
        acousticalSignal.card.getRightButton().setImageResource(R.drawable.ic_checkmark_0);
        acousticalSignal.card.getRightButton().setVisibility(View.INVISIBLE);
        acousticalSignal.card.setOnClickListener(onAcousticalSignalClickListener);

        // The status listener is what receives onCmdSuccess; without it, a saved delay would not
        // be read back from the gateway.
        if(Tools.getInstance().gatewayMasterCheck())
            DeviceMaster.gatewayMaster.setiGatewayStatus(mGatewayListener);
        // Requests the current settings; the reply arrives later in
        // GatewayPropListener.onGatewayProp.
        if(DeviceMaster.gatewayMaster!=null&&DeviceMaster.gatewayMaster.getGateway()!=null)
            DeviceMaster.gatewayMaster.getGateway().getGatewayProp(mGatewayPropListener);
    }

    @Override
    protected void setActionbar(View view)
    {
        actionBar = ((ActionBarNormal) view.findViewById(R.id.actionBar));
        actionBar.setTitle(activity.getResources().getString(R.string.forDisarm));
        actionBar.setActionbarButtonClickListener(this);
        actionBar.setBtnLeft(R.drawable.ic_titlebar_back);
        actionBar.setTextRight(activity.getResources().getString(R.string.save));
        actionBar.getTvRight().setOnClickListener(this);
    }

    /**
     * Clears every delay checkmark, stores the value, then shows the one matching card: 0 maps to
     * index 0, 10 to 1, 20 to 2, 30 to 3 and 60 to 4. Any other value, say 15 from the gateway,
     * still becomes entryDelayValue but leaves no card checked. It changes view visibility, so it
     * is called from click handlers and from runOnUiThread.
     */
    private void setEntryDelaySelect(int selectedTime)
    {
        // set invisible (the last card is the acoustical signal and is left untouched)
        for(int i = 0; i < entryDelay.cardViewList.size()-1; i ++)
        {
            entryDelay.cardViewList.get(i).card.getRightButton().setVisibility(View.INVISIBLE);
        }
        entryDelayValue = (short) selectedTime;
        switch (selectedTime)
        {
            case 0:
                entryDelay.cardViewList.get(0).card.getRightButton().setVisibility(View.VISIBLE);
                break;
            case 10:
                entryDelay.cardViewList.get(1).card.getRightButton().setVisibility(View.VISIBLE);
                break;
            case 20:
                entryDelay.cardViewList.get(2).card.getRightButton().setVisibility(View.VISIBLE);
                break;
            case 30:
                entryDelay.cardViewList.get(3).card.getRightButton().setVisibility(View.VISIBLE);
                break;
            case 60:
                entryDelay.cardViewList.get(4).card.getRightButton().setVisibility(View.VISIBLE);
                break;
        }
        mLog.d(this, "Entry Delay Value= " + entryDelayValue);
    }

    private View.OnClickListener onAcousticalSignalClickListener =  new View.OnClickListener()
    {
        @Override
        public void onClick(View view)
        {
            // Toggles by reading the checkmark's own visibility, so no separate flag holds the
            // unsaved choice.
            setAcousticalSignalEnabled(!GetAcousticalSignalEnabled());
        }
    };

    private void setAcousticalSignalEnabled(boolean enabled)
    {
        // Does nothing until initSubLayout has created the card.
        if(acousticalSignal == null)
            return;
        acousticalSignal.card.getRightButton().setVisibility(enabled ? View.VISIBLE : View.INVISIBLE);
    }

    private boolean GetAcousticalSignalEnabled()
    {
        if(acousticalSignal == null)
            return false;
        // A visible checkmark means enabled; before the card exists the result is false.
        return acousticalSignal.card.getRightButton().getVisibility()==View.VISIBLE;
    }

    @Override
    public void onActionbarLeftButtonClick()
    {
        activity.onBackPressed();
    }

    @Override
    public void onClick(View v)
    {
        switch (v.getId())
        {
            case R.id.tvRight:
                // Sends only when the delay differs from defaultDelayValue or the checkmark
                // differs from beepEnabled. For example, with both delays still 30 and the beep
                // unchanged, the screen closes without sending a command.
                if(defaultDelayValue!=entryDelayValue||beepEnabled!=GetAcousticalSignalEnabled())
                {
                    // beepEnabled is updated first so that both the gateway command and the cached
                    // gateway info receive the checkmark's current state.
                    beepEnabled = GetAcousticalSignalEnabled();
                    if(DeviceMaster.gatewayMaster!=null&&DeviceMaster.gatewayMaster.getGateway()!=null)
                        DeviceMaster.gatewayMaster.getGateway().setEntryDelay(entryDelayValue, beepEnabled);
                    // Keeps the cached JswGatewayInfo in step with the values just sent, without
                    // waiting for the property fetch that follows success.
                    if(DeviceMaster.gatewayMaster!=null&&DeviceMaster.gatewayMaster.getJswGatewayInfo()!=null)
                        DeviceMaster.gatewayMaster.getJswGatewayInfo().setEntryDelay(entryDelayValue, beepEnabled);
                }
                // Leaves the screen whether or not anything was sent.
                activity.onBackPressed();
                break;
        }
    }

    @Override
    public void onDestroy()
    {
        super.onDestroy();
        // Unregisters the status listener so the gateway master stops calling into this fragment
        // once it is destroyed.
        if(Tools.getInstance().gatewayMasterCheck())
            DeviceMaster.gatewayMaster.setiGatewayStatus(null);
    }

    /**
     * Maps each delay card to its delay in seconds.
     */
    enum CheckButtonEnum
    {
        NON_DELAY(0),
        SEC10(10),
        SEC20(20),
        SEC30(30),
        SEC60(60);
        private final int value;

        CheckButtonEnum(int v)
        {
            this.value = v;
        }

        public int getValue()
        {
            return value;
        }
    }

    /**
     * Binds one delay card to its seconds value, which is fixed when the listener is built.
     */
    class CheckButtonListener implements View.OnClickListener
    {
        private final int checkButtonValue;

        public CheckButtonListener(CheckButtonEnum checkButtonEnum)
        {
            this.checkButtonValue = checkButtonEnum.getValue();
        }

        @Override
        public void onClick(View v)
        {
            setEntryDelaySelect(checkButtonValue);
        }
    }

    /**
     * Both start at 30 seconds until onGatewayProp overwrites them; defaultDelayValue is the
     * gateway's last reported delay, while entryDelayValue follows the user's selection.
     */
    private short entryDelayValue = 30;
    private short defaultDelayValue = 30;
    private class GatewayListener implements GatewayMaster.IGatewayStatus
    {
        @Override
        public void getSubDeviceList(ArrayList<IJswSubDevice> list)
        {

        }

        @Override
        public void onCmdFail(GatewayCmdEnum cmdEnum, GeneralResultEnum gre)
        {
        }

        @Override
        public void onCmdSuccess(GatewayCmdEnum cmdEnum)
        {
            mLog.v(this, "onCmdSuccess=" + cmdEnum);
            switch (cmdEnum)
            {
                case SET_ENTRYDELAY:
                    // After the gateway confirms a new entry delay, its properties are read again
                    // so that defaultDelayValue and beepEnabled take the confirmed values and the
                    // checkmarks are redrawn.
                    DeviceMaster.gatewayMaster.getGateway().getGatewayProp(mGatewayPropListener);
                    break;
            }
        }

        @Override
        public void onAlarmOn()
        {

        }

        @Override
        public void onArmStatusChanged(DeviceArmTypeEnum dateEnum)
        {

        }

        @Override
        public void onDeviceStatusChanged(IJswSubDevice device, SubDeviceStatusEnum dateEnum)
        {

        }

        @Override
        public void onDisconnect(GeneralResultEnum gre)
        {

        }

        @Override
        public void onDelayExit()
        {

        }

        @Override
        public void onDelayEntry()
        {

        }

        @Override
        public void onSubDeviceCountChanged()
        {

        }

        @Override
        public void onDoorOpen()
        {

        }
    }

    private class GatewayPropListener implements OnGatewayPropListener
    {
        @Override
        public void onGatewayProp(JswGatewayInfo jswGatewayInfo)
        {
            mLog.d(this, "GatewayInfo entryDelay= " + jswGatewayInfo.getEntryDelaySec() + ", entryDelayBeep= " + jswGatewayInfo.entryDelayBeepEnabled());
            // Caches the new properties on the gateway master only when gatewayMasterCheck passes.
            if(Tools.getInstance().gatewayMasterCheck())
                DeviceMaster.gatewayMaster.setJswGatewayInfo(jswGatewayInfo);
            // The fields are written on the callback's thread, while the card views are touched
            // only inside runOnUiThread below.
            entryDelayValue = jswGatewayInfo.getEntryDelaySec();
            defaultDelayValue = jswGatewayInfo.getEntryDelaySec();
            beepEnabled = jswGatewayInfo.entryDelayBeepEnabled();
            activity.runOnUiThread(new Runnable()
            {
                @Override
                public void run()
                {
                    setEntryDelaySelect(entryDelayValue);
                    setAcousticalSignalEnabled(beepEnabled);
                }
            });
        }

        @Override
        public void onGatewayPropOther(JswGatewayOtherInfo jswGatewayOtherInfo)
        {

        }

        @Override
        public void onGatewayPropFail(GeneralResultEnum generalResultEnum)
        {

        }

        @Override
        public void onSetGatewayPropSuccess()
        {
        }

        @Override
        public void onSetGatewayPropFail(GeneralResultEnum generalResultEnum)
        {
        }


    }

}
