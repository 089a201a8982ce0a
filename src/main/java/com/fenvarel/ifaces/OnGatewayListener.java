/*
 * Callback contract for gateway broadcasts: arm and alarm state changes, disconnects, sub-device
 * status and count changes, command outcomes and scenario lists. No method returns a value, so
 * data only flows to the implementer.
 */
package com.fenvarel.ifaces;

import com.fenvarel.enums.DeviceArmTypeEnum;
import com.fenvarel.enums.GatewayCmdEnum;
import com.fenvarel.enums.GeneralResultEnum;
import com.fenvarel.enums.SubDeviceStatusEnum;
import com.fenvarel.info.JswScenario;
import com.fenvarel.info.JswScenarioAction;

import java.util.List;

/**
 * Note：Gateway broadcast interface
 */
public interface OnGatewayListener 
{	
	void onArmStatusChanged(DeviceArmTypeEnum armType);	
	void onAlarmOn();
	void onAlarmOff();
	void onDoorOpen();
	void onPanic();	
	void onDelayEntry();	
	void onDelayExit();	
	void onDisconnect(GeneralResultEnum result);	
	
	void onDeviceStatusChanged(IJswSubDevice device,SubDeviceStatusEnum s);

	void onSubDeviceCountChanged();
	void onCmdSuccess(GatewayCmdEnum cmd);
	/**
	 * Failures pair the failed GatewayCmdEnum with a GeneralResultEnum reason, while onCmdSuccess
	 * carries only the command.
	 */
	void onCmdFail(GatewayCmdEnum cmd,GeneralResultEnum result);
	void onScenarioMenu(List<JswScenario> mListData);
	void onScenarioActions(List<JswScenarioAction> mListData);
    
}
