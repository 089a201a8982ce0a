/*
 * Field sizes 1+1+8+2 add up to the 12-byte LEN_HEAD.
 */
package com.fenvarel.camera.p2p.extend;

public class Ex_AvEvent_t {
	public static final int LEN_HEAD = 12;

	byte				eventType;
	byte				status;
	
	byte[]				stUTCTime = new byte[8];

	byte[]			reserved = new byte[2];
}
