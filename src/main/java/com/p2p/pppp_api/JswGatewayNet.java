/*
 * Translates the gateway's 130-byte network record to and from JswGatewayNetInfo: four 32-byte
 * text fields for IP, mask, gateway and DNS at offsets 0, 32, 64 and 96, then a 2-byte DHCP flag
 * at 128. Both static methods use the same fixed offsets, so a layout change must be made in both.
 */
package com.p2p.pppp_api;

import com.fenvarel.info.JswGatewayNetInfo;
import com.jswutils.MLog;

import java.util.Arrays;

public class JswGatewayNet extends JswGatewayBase {

	/**
	 * IP a string (32 bytes)
	 * Mask a string (32 bytes)
	 * Gateway a string (32 bytes)
	 * DNS a string (32 bytes)
	 * DHCP flag (2 bytes)
	 */
	public static final int LEN_HEAD = 32 + 32 + 32 + 32 + 2;
	private static final MLog Log = new MLog(false);
	
	public static JswGatewayNetInfo setData(byte[] data) 
	{
		// Null input gives null; any other array is read at fixed offsets up to byte 130.
		if (data == null) {
			return null;
		}
		
		JswGatewayNetInfo netInfo = new JswGatewayNetInfo();
		
		netInfo.setIp(bytesToString(data, 0, 32));
		Log.d("JswNetwork","IP=" + netInfo.getIp());

		netInfo.setMask(bytesToString(data, 32, 32));
		netInfo.setGateway(bytesToString(data, 64, 32));
		netInfo.setDns(bytesToString(data, 96, 32));
		// Any positive value means DHCP is on; getData writes only 1 or 0.
		netInfo.setDHCP(bytesToShort(data, 128, 2) > 0);

		return netInfo;
	}
	
	public static byte[] getData(JswGatewayNetInfo netInfo) 
	{
		byte[] data = new byte[LEN_HEAD];
		Arrays.fill(data, (byte)(0));
		
		setBytesOfString(data, 0, netInfo.getIp(), 32);
		setBytesOfString(data, 32, netInfo.getMask(), 32);
		setBytesOfString(data, 64, netInfo.getGateway(), 32);
		setBytesOfString(data, 96, netInfo.getDns(), 32);
		setBytesOfShort(data, 128, netInfo.isDHCP() ? (short)1 : (short)0);
		
		return data;
	}
}
