/*
 * Packs the cloud-service settings into a zero-filled 512-byte request. Byte 0 holds the enable
 * flag and byte 1 the time lapse. Two server strings and a server name follow in 128-byte slots at
 * 2, 130 and 258, encoded with the platform charset and cut at 128 bytes. Bytes 386 onward stay
 * zero.
 */
package com.fenvarel.camera.p2p.extend;

import java.util.Arrays;

public class Ex_IOCTRLSetCloudServiceReq
{
    public static final int LEN_HEAD = 512;
	public static byte[] toBytes(int cloudEnable, int timeLapse, String server1, String server2, String serverName)
	{
	    byte[] bytCloudServiceReq = new byte[LEN_HEAD];
		Arrays.fill(bytCloudServiceReq, (byte) 0x00);
		// Only the low 8 bits survive, so a time lapse of 300 is sent as 44.
		bytCloudServiceReq[0] = (byte)(cloudEnable&0xFF);
		bytCloudServiceReq[1] = (byte)(timeLapse&0xFF);
		
		int size=server1.getBytes().length>128?128:server1.getBytes().length;
		System.arraycopy(server1.getBytes(), 0, bytCloudServiceReq, 2, size);
		size=server2.getBytes().length>128?128:server2.getBytes().length;
		System.arraycopy(server2.getBytes(), 0, bytCloudServiceReq, 130, size);
		size=serverName.getBytes().length>128?128:serverName.getBytes().length;
		System.arraycopy(serverName.getBytes(), 0, bytCloudServiceReq, 258, size);
		
		return bytCloudServiceReq;
	}

}
