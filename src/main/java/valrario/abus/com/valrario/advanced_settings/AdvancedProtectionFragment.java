/*
 * Shows a menu of four protection cards (arm, part arm, disarm, 24h alarm) inside one untitled
 * container, and hands a Bundle naming the tapped card to subFragmentListener so the host can open
 * the matching sub screen. The fragment also acts as a gateway status listener: it registers
 * itself only when comeBack is called, stores each reported sub device list in DeviceListCache,
 * and logs command results. The static me field holds the live instance, and onDestroy clears both
 * it and the gateway listener.
 */
package valrario.abus.com.valrario.advanced_settings;

import android.os.Bundle;
import android.view.View;

import com.fenvarel.enums.DeviceArmTypeEnum;
import com.fenvarel.enums.GatewayCmdEnum;
import com.fenvarel.enums.GeneralResultEnum;
import com.fenvarel.enums.SubDeviceStatusEnum;
import com.fenvarel.ifaces.IJswSubDevice;

import java.util.ArrayList;

import valrario.abus.com.valrario.DeviceListCache;
import valrario.abus.com.valrario.R;
import valrario.abus.com.valrario.actionbar.ActionBarNormal;
import valrario.abus.com.valrario.basic.UnitViewBundle;
import valrario.abus.com.valrario.basic.UnitViewFragment;
import valrario.abus.com.valrario.jswlibs.DeviceMaster;
import valrario.abus.com.valrario.jswlibs.GatewayMaster;
import valrario.abus.com.valrario.objects.CusRelativeLayout;
import valrario.abus.com.valrario.tools.MLog;
import valrario.abus.com.valrario.system.Keys;

public class AdvancedProtectionFragment extends UnitViewFragment implements View.OnClickListener, GatewayMaster.IGatewayStatus {
    // @formatter:off

    //log
    private MLog mLog = new MLog(true, true);
    private final String TAG = getClass().getSimpleName() + "@" + Integer.toHexString(hashCode());
    /**
     * Custom IDs stored on each card with setCusID and read back by onClick's switch, so the four
     * values must stay distinct.
     */
    final int ID_ARM = 10;
    final int ID_PART= 11;
    final int ID_DISARM= 12;
    final int ID_24H_ALARM= 13;

    /**
     * Assigned in initSubLayout; onDestroy clears it only while it still points at this instance,
     * so a newer instance that already replaced it keeps its reference.
     */
    public static AdvancedProtectionFragment me;

    @Override
    protected void setActionbar(View v) {
        actionBar = (ActionBarNormal) v.findViewById(R.id.actionBar);
        actionBar.setTitle(activity.getResources().getString(R.string.change_protection_level));
        actionBar.setActionbarButtonClickListener(this);
        actionBar.setBtnLeft(R.drawable.ic_titlebar_back);
    }

    /**
     * Registers this fragment through setiGatewayStatus, the same setter AdvancedSecurityFragment
     * uses and sets to null on destroy, then sends empty message 100 to the gateway handler; this
     * is the only place this class registers itself.
     */
    public void comeBack() {
        DeviceMaster.gatewayMaster.setiGatewayStatus(this);
        DeviceMaster.gatewayMaster.gatewayHandler.sendEmptyMessage(100);
    }

    // @formatter:on
    @Override
    public void onActionbarLeftButtonClick() {
        activity.onBackPressed();
    }


    @Override
    protected void initSubLayout(View v) {
        me = this;
        setActionbar(v);

        //alarm setting
        final UnitViewBundle alarm = getNewUnitView(0, "");
        alarm.getTextTitle().setVisibility(View.GONE);
        alarm.main.setPadding(0, 0, 0, 0);


        //arm
        UnitViewBundle.CardViewBundle cvbArm = getNewCardView(0,
                activity.getResources().getString(R.string.arm), alarm);
        cvbArm.card.setCusID(ID_ARM);
        cvbArm.card.setOnClickListener(this);


        //partarm
        UnitViewBundle.CardViewBundle cvbPart = getNewCardView(0,
                activity.getResources().getString(R.string.partarm), alarm);
        cvbPart.card.setCusID(ID_PART);
        cvbPart.card.setOnClickListener(this);


        //disarm
        UnitViewBundle.CardViewBundle cvbDisarm = getNewCardView(0,
                activity.getResources().getString(R.string.Disarm), alarm);
        cvbDisarm.card.setCusID(ID_DISARM);
        cvbDisarm.card.setOnClickListener(this);

        //24H alarm
        UnitViewBundle.CardViewBundle cvb24hAlarm = getNewCardView(0,
                activity.getResources().getString(R.string.Feature6_24h_Alarm), alarm);
        cvb24hAlarm.card.setCusID(ID_24H_ALARM);
        cvb24hAlarm.card.setOnClickListener(this);
    }


    @Override
    public void onClick(View view) {
        // Only CusRelativeLayout views carry a custom ID; a click on any other view is ignored.
        if (view instanceof CusRelativeLayout) {
            CusRelativeLayout c = (CusRelativeLayout) view;
            Bundle b = new Bundle();
            // An ID outside the four cases leaves the Bundle without "subfragment", but it is
            // still passed to subFragmentListener below.
            switch (c.getCusID()) {
                case ID_ARM:
                    b.putInt("subfragment", Keys.VALUE_TO_ADVANCED_ARM);
                    break;
                case ID_PART:
                    b.putInt("subfragment", Keys.VALUE_TO_ADVANCED_PARTARM);
                    break;
                case ID_DISARM:
                    b.putInt("subfragment", Keys.VALUE_TO_ADVANCED_DISARM);
                    break;
                case ID_24H_ALARM:
                    b.putInt("subfragment", Keys.VALUE_TO_ADVANCED_24H_ALARM);
                    break;
            }
            subFragmentListener.subFragmentBundle(b);
        }
    }


    @Override
    public void getSubDeviceList(ArrayList<IJswSubDevice> list) {
        // The list must be non-null, because size() is called while logging.
        mLog.v(this, "getSubDeviceList=" + list.size());
        // Stores the same list reference in the shared static cache, so later changes to that list
        // are visible through DeviceListCache.
        DeviceListCache.subDeviceList = list;
    }

    @Override
    public void onSubDeviceCountChanged() {
        mLog.v(this, "onSubDeviceCountChanged");
        // Reacts to a count change only by sending empty message 101 to the gateway handler;
        // nothing else is updated here.
        DeviceMaster.gatewayMaster.gatewayHandler.sendEmptyMessage(101);
    }

    /**
     * Command results are only logged; this screen shows nothing for them.
     */
    @Override
    public void onCmdSuccess(GatewayCmdEnum gce) {
        mLog.v(this, "onCmdSuccess=" + gce);
    }

    @Override
    public void onCmdFail(GatewayCmdEnum gce, GeneralResultEnum gre) {
        mLog.v(this, "onCmdFail=" + gre);
    }

    /**
     * The remaining status callbacks here do nothing on this screen.
     */
    @Override
    public void onDisconnect(GeneralResultEnum gre) {

    }

    @Override
    public void onAlarmOn() {

    }

    @Override
    public void onArmStatusChanged(DeviceArmTypeEnum date) {

    }

    @Override
    public void onDeviceStatusChanged(IJswSubDevice iJswSubDevice, SubDeviceStatusEnum data) {

    }

    @Override
    public void onDelayEntry() {

    }

    @Override
    public void onDelayExit() {

    }


    @Override
    public void onDoorOpen() {

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Guarded because gatewayMaster can be null. Setting null unconditionally also removes any
        // listener that registered after this fragment.
        if (DeviceMaster.gatewayMaster != null) DeviceMaster.gatewayMaster.setiGatewayStatus(null);
        if (me == this) {
            me = null;
        }
    }
}
