/*
 * Cloud file kinds, each carrying a fixed numeric code returned by getType.
 */
package com.fenvarel.cloud.drive;

public enum JswDriveFileEnum {
	UNKNOWN(0), IMAGE(1), VIDEO(2);
	private final long type;

	private JswDriveFileEnum(long type) {
		this.type = type;
	}

	public long getType() {
		return this.type;
	}
}
