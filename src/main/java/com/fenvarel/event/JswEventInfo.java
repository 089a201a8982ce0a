/*
 * Holds one event reported by a sub-device: its model, text fields, time, and raw numeric type,
 * status and arm values. The raw status and arm values are turned into enum constants on demand,
 * through SubDeviceStatusEnum.getInstance and DeviceArmTypeEnum.getInstance, instead of being
 * stored as constants. Events sort newest first by time.
 */
package com.fenvarel.event;

import com.fenvarel.enums.DeviceArmTypeEnum;
import com.fenvarel.enums.JswSubDeviceModelEnum;
import com.fenvarel.enums.SubDeviceStatusEnum;

import java.util.Date;

public class JswEventInfo implements Comparable<JswEventInfo>{
	private int		camIndex = 0;
	private int		eventType = 0;
	/**
	 * Raw status byte; its meaning depends on the model, as resolved in getSubDeviceStatus.
	 */
	private int		eventStatus = 0;
	
	private int		subDeviceId = 0;
	
	private Date 	time;
	private String	name;
	private String	location;
	private String	message;
	private JswSubDeviceModelEnum type;
	
	private int 	armStatus = 0;
	/**
	 * File suffix, ".avi" until setDownloadSubName changes it.
	 */
	private String 	downloadSubName = ".avi";

	/**
	 * Only the model, text fields and time are set here; the int fields stay 0 until their setters
	 * run.
	 */
	public JswEventInfo(JswSubDeviceModelEnum type,String name,String location,String message,Date time) {
		this.setType(type);
		setName(name);
		setLocation(location);
		setMessage(message);
		setTime(time);
	}

	public Date getTime() {
		return time;
	}

	public void setTime(Date time) {
		this.time = time;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getLocation() {
		return location;
	}

	public void setLocation(String location) {
		this.location = location;
	}

	public String getMessage() {
		return message;
	}

	public void setMessage(String message) {
		this.message = message;
	}

	public JswSubDeviceModelEnum getType() {
		return type;
	}

	public void setType(JswSubDeviceModelEnum type) {
		this.type = type;
	}

	/**
	 * Orders by descending millisecond time, so sorting a list puts the latest event first. For
	 * example, an event at 2000 ms compares as -1 against one at 1000 ms. Both events need a
	 * non-null time.
	 */
	@Override
	public int compareTo(JswEventInfo event) {
		if(this.time.getTime()>event.getTime().getTime())
			return -1;
		else if(this.time.getTime()<event.getTime().getTime())
			return 1;
		else
			return 0;
	}

	public int getCamIndex() {
		return camIndex;
	}

	public void setCamIndex(int camIndex) {
		this.camIndex = camIndex;
	}

	public int getEventType() {
		return eventType;
	}

	public void setEventType(int eventType) {
		this.eventType = eventType;
	}

	public int getEventStatus() {
		return eventStatus;
	}

	public void setEventStatus(int eventStatus) {
		this.eventStatus = eventStatus;
	}
	
	/**
	 * Computed on each call. The model's numeric code, narrowed to int, is passed as the
	 * sub-device type together with eventStatus, so the same status can map to different constants
	 * for different models. Needs a non-null type.
	 */
	public SubDeviceStatusEnum getSubDeviceStatus() {
		return SubDeviceStatusEnum.getInstance((int) this.type.getType(), eventStatus);
	}

	public int getSubDeviceId() {
		return subDeviceId;
	}

	public void setSubDeviceId(int subDeviceId) {
		this.subDeviceId = subDeviceId;
	}
	
	public int getArmStatus() {
		return armStatus;
	}

	public void setArmStatus(int armStatus) {
		this.armStatus = armStatus;		
	}
	
	/**
	 * Maps the raw armStatus through DeviceArmTypeEnum on every call; nothing is cached.
	 */
	public DeviceArmTypeEnum getGatewayArmType() {
		return DeviceArmTypeEnum.getInstance(this.armStatus);
	}

	public String getDownloadSubName() {
		return downloadSubName;
	}

	public void setDownloadSubName(String downloadSubName) {
		this.downloadSubName = downloadSubName;
	}
}
