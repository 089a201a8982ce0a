package com.fenvarel.info;

import com.fenvarel.ifaces.IJswSubDevice;

import java.util.ArrayList;
import java.util.List;

/**
 * A zone: a named group of sub devices the gateway starts and stops together. Sent and read as a
 * JswGatewayZone record; the gateway keeps its zones sorted by id.
 */
public class JswZoneInfo implements Comparable<JswZoneInfo> {
	private int id = 0;
	private String name = "";
	private boolean on = false;
	private final List<IJswSubDevice> devList = new ArrayList<>();

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public boolean isOn() {
		return on;
	}

	public void setOn(boolean on) {
		this.on = on;
	}

	public List<IJswSubDevice> getDevList() {
		return devList;
	}

	@Override
	public int compareTo(JswZoneInfo o) {
		return Integer.compare(id, o.id);
	}
}
