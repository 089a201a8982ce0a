// Stand-in for the Google Drive sign-in module (see StandInDriveModule).
package com.fenvarel.cloud.drive;

import android.content.Context;

public class JswGoogleDriveModule extends StandInDriveModule {
	private static JswGoogleDriveModule instance;

	public static synchronized JswDriveManager getInstatnce(Context context) {
		if (instance == null) instance = new JswGoogleDriveModule();
		return instance;
	}
}
