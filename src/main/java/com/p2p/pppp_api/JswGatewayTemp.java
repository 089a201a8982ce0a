/*
 * Decodes a 4-byte reading of two 2-byte values into humidity and temperature, stored as doubles
 * without any scaling.
 */
package com.p2p.pppp_api;

import com.jswutils.MLog;

public class JswGatewayTemp extends JswGatewayBase {
	private static final MLog Log = new MLog(false);
	public static final int LEN_HEAD = 4;
	private double temp = 0;
	private double humid = 0;

	// Humidity comes first, temperature second
	public void setData(byte[] data) {
		int offset = 0;
		// Data must hold at least 4 bytes. Each short is widened unchanged, so a raw 235 is stored
		// as 235.0.
		int h = bytesToShort(data, offset, 2);
		offset += 2;
		int t = bytesToShort(data, offset, 2);
		temp = t;
		humid = h;
		Log.d("JswTest", t + " " + h);
	}

	public double getTemp() {
		return temp;
	}

	public void setTemp(double temp) {
		this.temp = temp;
	}

	public double getHumid() {
		return humid;
	}

	public void setHumid(double humid) {
		this.humid = humid;
	}

}
