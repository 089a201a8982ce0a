/*
 * Callback contract for event searches: result batches arrive as JswEventInfo lists, then
 * completion.
 */
package com.fenvarel.ifaces;

import com.fenvarel.event.JswEventInfo;

import java.util.List;

/**
 * Note：search data callback interface
 */
public interface OnEventListListener 
{	
	void OnEventSearchResult(List<JswEventInfo> mListData);	
	void OnEventSearchFinish();	
}
