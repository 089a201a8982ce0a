/*
 * Callback contract for reading and writing gateway properties; reads deliver JswGatewayInfo or
 * JswGatewayOtherInfo, and each failure callback carries a GeneralResultEnum.
 */
package com.fenvarel.ifaces;

import com.fenvarel.enums.GeneralResultEnum;
import com.fenvarel.info.JswGatewayInfo;
import com.fenvarel.info.JswGatewayOtherInfo;

/**
 * Note：Gateway prop set
 */
public interface OnGatewayPropListener 
{	
	void onGatewayProp(JswGatewayInfo propInfo);	
	void onGatewayPropFail(GeneralResultEnum result);	
	void onSetGatewayPropSuccess();	
	void onSetGatewayPropFail(GeneralResultEnum result);
	void onGatewayPropOther(JswGatewayOtherInfo otherInfo);
   
}
