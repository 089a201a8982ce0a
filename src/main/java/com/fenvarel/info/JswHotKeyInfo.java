package com.fenvarel.info;

import com.fenvarel.ifaces.IJswSubDevice;

import java.util.ArrayList;
import java.util.List;

/**
 * A hot key: a named set of targets, one per sub device. Sent and read as a JswGatewayHotKey
 * record; the gateway keeps its hot keys sorted by id.
 */
public class JswHotKeyInfo implements Comparable<JswHotKeyInfo> {
	private int hotkeyId = 0;
	private String name = "";
	private boolean enable = false;
	private final List<JswHotKeyTarget> hotkeyTargetList = new ArrayList<>();

	public int getHotkeyId() {
		return hotkeyId;
	}

	public void setHotkeyId(int hotkeyId) {
		this.hotkeyId = hotkeyId;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public boolean isEnable() {
		return enable;
	}

	public void setEnable(boolean enable) {
		this.enable = enable;
	}

	public List<JswHotKeyTarget> getHotkeyTargetList() {
		return hotkeyTargetList;
	}

	/**
	 * The first target whose device id is the device's serial id, or null.
	 */
	public JswHotKeyTarget getJswHotKeyTargetByDevice(IJswSubDevice device) {
		for (JswHotKeyTarget target : hotkeyTargetList) {
			if (target.getDid() == device.getSerialId()) return target;
		}
		return null;
	}

	@Override
	public int compareTo(JswHotKeyInfo o) {
		return Integer.compare(hotkeyId, o.hotkeyId);
	}
}
