package com.fenvarel.enums;

/**
 * Result of formatting a camera's SD card, as the result byte of the format response
 * (Ex_IOCTRLFormatExtStorageResp) gives it.
 */
public enum FormatExtStorageResult {
	SUCCESS(0),
	NO_SDCARD(1),
	SDCARD_READ_ONLY(2),
	HARDWARE_ERROR(3),
	FAIL(4),
	REBOOT(5),
	NOT_SUPPORTED(0xFF);

	private final int type;

	FormatExtStorageResult(int type) {
		this.type = type;
	}

	public int getType() {
		return type;
	}

	/**
	 * Any value not listed gives FAIL.
	 */
	public static FormatExtStorageResult getInstance(int type) {
		for (FormatExtStorageResult r : values()) {
			if (r.type == type) return r;
		}
		return FAIL;
	}
}
