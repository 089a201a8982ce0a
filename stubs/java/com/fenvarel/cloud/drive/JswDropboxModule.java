// Stand-in for the Dropbox sign-in module (see StandInDriveModule).
package com.fenvarel.cloud.drive;

import android.content.Context;

public class JswDropboxModule extends StandInDriveModule {
	private static JswDropboxModule instance;

	public static synchronized JswDriveManager getInstatnce(Context context) {
		if (instance == null) instance = new JswDropboxModule();
		return instance;
	}
}
