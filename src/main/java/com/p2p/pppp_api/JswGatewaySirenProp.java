/*
 * Packs and unpacks the siren settings of a JswSirenInfo: a 4-byte device id followed by 2-byte
 * LED, sound and duration values.
 */
package com.p2p.pppp_api;

import com.fenvarel.info.JswSirenInfo;
import com.jswutils.MLog;

import java.util.Arrays;

/**
 * Siren properties and command
 */
public class JswGatewaySirenProp extends JswGatewayBase {
	public static final int LEN_HEAD = 16;
	private static final MLog Log = new MLog(false);

	/**
	 * Only a null buffer yields null; the length is not checked, so callers must supply at least
	 * 10 bytes.
	 */
	public static JswSirenInfo setData(byte[] data) {
		if (data != null) {
			JswSirenInfo info = new JswSirenInfo();
			int offset = 0;
			info.setDevId(bytesToInt(data, offset, 4));
			offset += 4;
			info.setLed(bytesToShort(data, offset, 2));
			offset += 2;
			info.setSound(bytesToShort(data, offset, 2));
			offset += 2;
			info.setDuration(bytesToShort(data, offset, 2));
			return info;
		}
		return null;
	}

	public static byte[] getData(JswSirenInfo info) {
		Log.d("JswTest", "DEVID=" + info.getDevId() + " LED=" + info.getLed());
		// The fields fill 10 bytes; the remaining 6 of the 16 stay zero.
		byte[] data = new byte[LEN_HEAD];
		Arrays.fill(data, (byte) 0);
		int offset = 0;
		setBytesOfInt(data, offset, info.getDevId());
		offset += 4;
		setBytesOfShort(data, offset, info.getLed());
		offset += 2;
		setBytesOfShort(data, offset, info.getSound());
		offset += 2;
		setBytesOfShort(data, offset, info.getDuration());
		return data;
	}
}
