package com.p2p.pppp_api;

/**
 * Steps of the camera login, carried as the type of an AUTH packet's Ex_AuthHead.
 */
public enum P2PCameraAuthTypeEnum {
	AUTH_TYPE_REQ((byte) 0),		/* challenge from the camera */
	AUTH_TYPE_RESP((byte) 1),		/* answer from the app */
	AUTH_TYPE_OK((byte) 2),			/* accepted, carries the session key */
	AUTH_TYPE_FAILED((byte) 3);		/* refused */

	private final byte type;

	private P2PCameraAuthTypeEnum(byte type) {
		this.type = type;
	}

	public byte getType() {
		return type;
	}
}
