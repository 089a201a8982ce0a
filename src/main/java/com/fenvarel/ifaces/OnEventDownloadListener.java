package com.fenvarel.ifaces;

/**
 * Note：Event download callback interface
 */
public interface OnEventDownloadListener 
{
	void onDownloadBegin();//Download begin
	void onDownloadVoidFile();//Download nonexistent files
	void onDownloadFail();//Download fail
	void onDownloadPause();//Download suspend
	void onDownloadResume();//Download resume
	void onDownloadCancel();//Download cancel
	void onDownloadFinish();//Download complete
	void onDownloadSDBusy();//Memory busy
	/**
	 * Both counts are ints, so neither can go above Integer.MAX_VALUE bytes, which is about 2 GB.
	 */
	void onDownloadProgress(int iCountBytesRecieved,int iCountBytesTotal);//Download progress callback, the length unit in bytes
	void onRecordPlayStart(int totalTime);//File ready to playback

}
