package com.p2p.pppp_api;

/**
 * Stream type in byte 3 of a camera packet's AVStreamIOHead. No type is 0, so a zeroed head
 * matches none.
 */
public enum P2PCameraSteamIOTypeEnum {
	SIO_TYPE_VIDEO((byte) 1),
	SIO_TYPE_AUDIO((byte) 2),
	SIO_TYPE_IOCTRL((byte) 3),
	SIO_TYPE_FILE((byte) 4),
	SIO_TYPE_AUTH((byte) 6);

	private final byte type;

	private P2PCameraSteamIOTypeEnum(byte type) {
		this.type = type;
	}

	public byte getType() {
		return type;
	}

	/**
	 * Returns null for a value that is no stream type.
	 */
	public static P2PCameraSteamIOTypeEnum getInstance(int value) {
		for (P2PCameraSteamIOTypeEnum t : values()) {
			if (t.type == value) {
				return t;
			}
		}
		return null;
	}
}
