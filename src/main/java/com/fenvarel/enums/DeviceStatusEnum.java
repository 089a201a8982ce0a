package com.fenvarel.enums;

/**
 * The status field has no getter. Code in the same package reads it directly.
 */
public enum DeviceStatusEnum {

	NULL(0),
	
	READY(1),          /* ready status */    
	LIVE_STREAMING(2), /* Live streaming status */    
	PLAYBACK(3);       /* Playback mode */    

	int status;

	DeviceStatusEnum(int status) {
		this.status = status;
	}
}
