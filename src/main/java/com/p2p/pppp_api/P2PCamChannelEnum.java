package com.p2p.pppp_api;

/**
 * P2P channels of a camera session; getType is the channel number passed to PPPP_Read/PPPP_Write.
 */
public enum P2PCamChannelEnum {
	IOCTRL((byte) 0),			/* IO control, both ways */
	AVDATA_DtoC((byte) 1),		/* live video and audio, device to client */
	AVDATA_CtoD((byte) 2),		/* intercom audio, client to device */
	PLAYBACK_DtoC((byte) 3),	/* recorded stream, device to client */
	DOWNLOAD_DtoC((byte) 4);	/* recorded file, device to client */

	private final byte type;

	private P2PCamChannelEnum(byte type) {
		this.type = type;
	}

	public byte getType() {
		return type;
	}
}
