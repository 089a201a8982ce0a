/*
 * Serializes a zone as a 36-byte header: a 32-byte name, a 2-byte id and a 2-byte device count.
 * toFullZoneData appends each device's 4-byte serial id after the header, while setData reads the
 * header only.
 */
package com.p2p.pppp_api;

import com.fenvarel.ifaces.IJswSubDevice;
import com.fenvarel.info.JswZoneInfo;

import java.util.Arrays;

public class JswGatewayZone extends JswGatewayBase {
	public final static int LEN_HEAD = 36;
	private String name = "";
	private short id = 0;
	private short count = 0;
	
	public JswGatewayZone() {}
	
	/**
	 * The count is the size of the zone's device list, cast to short.
	 */
	public JswGatewayZone(JswZoneInfo zoneInfo) {
		name = zoneInfo.getName();
		id = (short)zoneInfo.getId();
		count = (short) zoneInfo.getDevList().size();
	}

	public JswGatewayZone(String name, short id, short count) {
		super();
		this.name = name;
		this.id = id;
		this.count = count;
	}

	/**
	 * Builds the header plus one int per device, so 3 devices give 36 + 12 = 48 bytes. Every list
	 * entry must be an IJswSubDevice, or the cast fails.
	 */
	public static byte[] toFullZoneData(JswZoneInfo zoneInfo) {
		byte[] data = new byte[LEN_HEAD + 4*zoneInfo.getDevList().size()];
		JswGatewayZone zone = new JswGatewayZone(zoneInfo);
		byte[] d = zone.getData();
		System.arraycopy(d, 0, data, 0, LEN_HEAD);
		int offset = LEN_HEAD;
		int devId;
		for (int i = 0; i < zoneInfo.getDevList().size(); i++) {
			devId = ((IJswSubDevice) zoneInfo.getDevList().get(i)).getSerialId();
			setBytesOfInt(data, offset, devId);
			offset += 4;
		}
		return data;
	}
	
	/**
	 * Sends only the id, widened to a 4-byte int.
	 */
	public byte[] getIdData() {
		byte[] data = new byte[4];
		Arrays.fill(data, (byte) 0);
		setBytesOfInt(data, 0, id);
		return data;
	}

	public byte[] getData() {
		byte[] data = new byte[LEN_HEAD];
		Arrays.fill(data, (byte) 0);
		int offset = 0;
		setBytesOfString(data, offset, name, 32);
		offset += 32;
		setBytesOfShort(data, offset, id);
		offset += 2;
		setBytesOfShort(data, offset, count);
		return data;
	}

	/**
	 * Reads the header at startOffset. Returns false and leaves the fields unchanged when data is
	 * null or fewer than 36 bytes remain; any device ids after the header are not read.
	 */
	public boolean setData(byte[] data, int startOffset) {
		if (data != null && data.length-startOffset >= LEN_HEAD) {
			int offset = startOffset;
			name = bytesToString(data, offset, 32);
			offset += 32;
			id = bytesToShort(data, offset, 2);
			offset += 2;
			count = bytesToShort(data, offset, 2);
			return true;
		}
		return false;
	}

	public short getCount() {
		return count;
	}

	public String getName() {
		return name;
	}

	public short getId() {
		return id;
	}

}
