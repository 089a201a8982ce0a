package com.fenvarel.cloud.drive;

import java.util.List;

/**
 * Results of the JswBaseDriveApi calls. Fail codes are the negative results of the drive module,
 * or 0 or more for an empty file list.
 */
public interface OnJswDriveListener {
	void OnInitSuccess();

	void OnInitFail(int code);

	void OnGetFolderSuccess(JswDriveFolderInfo folder);

	void OnGetFolderFail(int code);

	void OnGetFileSuccess(List<JswDriveFileInfo> files);

	void OnGetFileFail(int code);

	void OnDownloadProgress(Integer progress);

	void OnDownloadFinish(String path);

	void OnDownloadFail(int code);
}
