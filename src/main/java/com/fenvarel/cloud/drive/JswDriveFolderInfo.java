package com.fenvarel.cloud.drive;

/**
 * A folder on a cloud drive: its title and the drive's id for it.
 */
public class JswDriveFolderInfo {
	private final String title;
	private final String id;

	public JswDriveFolderInfo(String title, String id) {
		this.title = title;
		this.id = id;
	}

	public String getTitle() {
		return title;
	}
}
