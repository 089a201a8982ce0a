/*
 * Callback contract delivering the gateway's schedules as one JswSchedule list.
 */
package com.fenvarel.ifaces;

import com.fenvarel.info.JswSchedule;

import java.util.List;

/**
 * Note：Gateway schedule
 */
public interface OnGatewayScheduleListener 
{	
	void onScheduleList(List<JswSchedule> mListData);	
   
}
