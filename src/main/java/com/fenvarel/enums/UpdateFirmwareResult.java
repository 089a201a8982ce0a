/*
 * Firmware update outcomes, each with a numeric code; getInstance turns a raw code back into a
 * constant.
 */
package com.fenvarel.enums;

public enum UpdateFirmwareResult {
	NONE(0x00L),
	START(0x01L),
	FINISH(0x02L),
	FAIL_SEND(0x03L),
	FAIL_TIMEOUT(0x04L),
	FAIL_WRONG_MD5(0x05L),

	FAIL_FILE_NOT_EXIST(0x0BL),
	FAIL_P2P(0x0CL),
	FAIL_NOT_SAME_LAN(0x0DL),
	FAIL(0x0EL),
	
	MAX(0x64L);

	private final long type;

	private UpdateFirmwareResult(long type) {
		this.type = type;
	}

	public long getType() {
		return type;
	}

	/**
	 * Codes 0x01 to 0x05 and 0x0B to 0x0E map to their constants. Any other value, including 0,
	 * 0x06 to 0x0A and MAX's own 0x64, gives NONE.
	 */
	public static UpdateFirmwareResult getInstance(int type) {
		switch (type) {
		case 0x01:
			return START;
		case 0x02:
			return FINISH;
		case 0x03:
			return FAIL_SEND;
		case 0x04:
			return FAIL_TIMEOUT;
		case 0x05:
			return FAIL_WRONG_MD5;
		case 0x0B:
			return FAIL_FILE_NOT_EXIST;
		case 0x0C:
			return FAIL_P2P;
		case 0x0D:
			return FAIL_NOT_SAME_LAN;
		case 0x0E:
			return FAIL;

		default:
			return NONE;
		}
	}
}
