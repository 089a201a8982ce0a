// Stand-in for the cloud drive sign-in services (Google Drive, Dropbox) behind JswDriveManager.
// No service is reachable here: any non-empty token signs in, the drive holds no files, a folder
// asked for is answered with its own name, and downloads fail.
package com.fenvarel.cloud.drive;

import java.util.List;

abstract class StandInDriveModule extends JswDriveManager {

	@Override
	int refreshToken() {
		isAccessToken = refreshToken != null && !refreshToken.isEmpty();
		return isAccessToken ? 0 : -1;
	}

	@Override
	int getFolder(String parentFolder, JswDriveFolderInfo[] folders) {
		folders[0] = new JswDriveFolderInfo(parentFolder, parentFolder);
		return 0;
	}

	@Override
	int getFiles(JswDriveFolderInfo folder, List<JswDriveFileInfo> files, long startTimeMs, long endTimeMs) {
		return 0;
	}

	/**
	 * Nothing can be downloaded: a non-null result reports the download as failed.
	 */
	@Override
	String doAsyncTaskInBackground(String path, String... args) {
		return path;
	}

	@Override
	void deleteFile(String path) {
	}
}
