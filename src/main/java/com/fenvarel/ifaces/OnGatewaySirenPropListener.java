/*
 * Callback contract for reading and setting siren properties: reads deliver JswSirenInfo, and both
 * failure callbacks carry a GeneralResultEnum.
 */
package com.fenvarel.ifaces;

import com.fenvarel.enums.GeneralResultEnum;
import com.fenvarel.info.JswSirenInfo;

/**
 * Note：Gateway siren prop set
 */
public interface OnGatewaySirenPropListener
{	
	void onGatewaySirenProp(JswSirenInfo propInfo);	
	void onGatewaySirenFail(GeneralResultEnum result);	
	void onSetGatewaySirenSuccess();	
	void onSetGatewaySirenFail(GeneralResultEnum result);
   
}
