/*
 * Callback contract for sub-device pairing: an int did on success, a GeneralResultEnum on failure.
 */
package com.fenvarel.ifaces;

import com.fenvarel.enums.GeneralResultEnum;

/**
 * Note：Sub device pair
 */
public interface OnSubDevicePairListener 
{
	void OnPairFail(GeneralResultEnum result);
	void OnPairSuccess(int did);	
    
}
