package com.fenvarel.cloud.drive;

/**
 * Base API to other Driver Module.
 * 
 */

public interface JswBaseDriveApi {
	/**
	 * init cloud driver
	 * 
	 * @param param
	 *            Different drive needs different param. The custom
	 *            class that implement the interface will define it.
	 */
	public void initDrive(String param);

	/**
	 * uninitialize drive
	 */
	public void unInitDrive();

	/**
	 * set OnJswDriveListener
	 * 
	 * @param listener
	 */
	public void setListener(OnJswDriveListener listener);

	/**
	 * get root folder
	 * 
	 * @param path_root
	 */
	public void getDriveFolder(String path_root);

	/**
	 * Get files from specific folder.
	 * 
	 * @param folder
	 * @param startTimeMs
	 *            EventTime start time
	 * @param endTimeMs
	 *            EventTime end time
	 */
	public void getDriveFiles(JswDriveFolderInfo folder, long startTimeMs,
			long endTimeMs);

	/**
	 * download file
	 * 
	 * @param targetPath
	 * @param fileInfo
	 */
	public void startDownloadFile(String targetPath, JswDriveFileInfo fileInfo);

	/**
	 * Results of these calls arrive through the listener given to setListener; none are returned.
	 */
	public void stopDownloadFile();

	public void deleteDriveFile(String path);
}
