/*
 * Callback contract for an MCU version query: a version string on success, a GeneralResultEnum on
 * failure.
 */
package com.fenvarel.ifaces;

import com.fenvarel.enums.GeneralResultEnum;

/**
 * Note：Gateway mcu version info
 */
public interface OnGatewayMCUListener 
{	
	void onMcuVersion(String strMcuVersion);	
	void onMcuVersionFail(GeneralResultEnum result);
   
}
