/*
 * Callback contract for arming that cannot proceed: implementers receive the blocking type and
 * pirTime, plus timeout, abort and arm-anyway outcomes.
 */
package com.fenvarel.ifaces;

import com.fenvarel.enums.DeviceArmTypeEnum;

/**
 * Note：Cannot arm state
 */

public interface OnGatewayInevitabilityListener
{		
	void onInevitability(int type,int pirTime) ;
	void onNormalSituation(); 
	void onTimeoutReceived() ;
	void onAbortSend();
	void onAbortSuccess();
	void onArmAnyway(DeviceArmTypeEnum armType);
	void onCheckActivate();

}
