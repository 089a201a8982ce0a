/*
 * Holds the gateway's IP, mask, gateway, DNS and DHCP flag as plain mutable values. Every string
 * starts empty rather than null and DHCP starts off, so a record never filled in reads as blank
 * text and no DHCP.
 */
package com.fenvarel.info;

/**
 * The gateway's network settings, sent and read as a JswGatewayNet record.
 */
public class JswGatewayNetInfo {
	private String ip = "";
	private String mask = "";
	private String gateway = "";
	private String dns = "";
	private boolean DHCP = false;

	public String getIp() {
		return ip;
	}

	public void setIp(String ip) {
		this.ip = ip;
	}

	public String getMask() {
		return mask;
	}

	public void setMask(String mask) {
		this.mask = mask;
	}

	public String getGateway() {
		return gateway;
	}

	public void setGateway(String gateway) {
		this.gateway = gateway;
	}

	public String getDns() {
		return dns;
	}

	public void setDns(String dns) {
		this.dns = dns;
	}

	public boolean isDHCP() {
		return DHCP;
	}

	public void setDHCP(boolean DHCP) {
		this.DHCP = DHCP;
	}
}
