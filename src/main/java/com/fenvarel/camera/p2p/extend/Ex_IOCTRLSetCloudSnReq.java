/*
 * Copies the serial number to the start of a zero-filled 256-byte buffer. A serial longer than 256
 * bytes makes arraycopy throw IndexOutOfBoundsException.
 */
package com.fenvarel.camera.p2p.extend;

import java.util.Arrays;

public class Ex_IOCTRLSetCloudSnReq
{
    public static final int LEN_HEAD = 256;

    public static byte[] toBytes(byte[] sn)
    {
    	byte[] bytCloudSnReq = new byte[LEN_HEAD];
    	Arrays.fill(bytCloudSnReq, (byte) 0x00);
    	System.arraycopy(sn, 0, bytCloudSnReq, 0, sn.length);

    	return bytCloudSnReq;
    }

}
