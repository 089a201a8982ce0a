/*
 * Holds the state of one device attached to a gateway. This state covers identity, on and lock
 * state, battery and signal flags, and membership in five zone lists. applyStatus folds a status
 * value from the gateway into these flags. clone copies all of it into a new object, and
 * toJswEventInfo turns the attached gateway event into an event record. Two sub-devices count as
 * the same when their serial ids match. The camera getters return fixed empty or false values.
 */
package com.fenvarel.device;

import com.fenvarel.enums.JswSubDeviceModelEnum;
import com.fenvarel.enums.SubDeviceStatusEnum;
import com.fenvarel.event.JswEventInfo;
import com.fenvarel.ifaces.IJswSubDevice;
import com.p2p.pppp_api.JswGatewayEvent;

import java.util.Date;

public class JswSubDevice implements IJswSubDevice {

	/**
	 * Fixed at construction, and clone passes it straight through.
	 */
	private final JswSubDeviceModelEnum type;

	private int serialId;// 无线终端序号（设备ID/Address）

	private String name;
	private String location;
	/**
	 * The last gateway event set through setGatewayEvent. toJswEventInfo reads its time, status
	 * and gateway state when it is present.
	 */
	private JswGatewayEvent jswGatewayEvent;
	private int ext1;
	private int ext2;

	public JswSubDevice(JswSubDeviceModelEnum type, String name, String location, int serialId) {
		super();

		this.type = type;
		this.setName(name);
		this.setLocation(location);
		this.serialId = serialId;
	}

	@Override
	public JswSubDevice clone() {
		JswSubDevice info = new JswSubDevice(type, name, location, serialId);
		info.setExt1(ext1);
		info.setExt2(ext2);
		info.setLowBattery(isLowBattery);
		info.setDeviceOn(deviceOn);
		info.setLocked(locked);
		info.isNoSignal = isNoSignal;
		info.setInArmList(InArmList);
		info.setInPartArmList(InPartArmList);
		info.setInPanicList(InPanicList);
		info.setInRecordList(InRecordList);
		info.setIn24h_AlarmList(in24h_AlarmList);
		info.setGatewayEvent(jswGatewayEvent);
		
		return info;
	}

	@Override
	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	@Override
	public JswSubDeviceModelEnum getType() {
		return type;
	}

	@Override
	public String getLocation() {
		return location;
	}

	public void setLocation(String location) {
		this.location = location;
	}

	@Override
	public int getExt1() {
		return ext1;
	}

	public void setExt1(int ext1) {
		this.ext1 = ext1;
	}

	@Override
	public int getExt2() {
		return ext2;
	}

	public void setExt2(int ext2) {
		this.ext2 = ext2;
	}

	@Override
	public int getSerialId() {
		return serialId;
	}

	public void setSerialId(int serialId) {
		this.serialId = serialId;
	}

	private boolean deviceOn = false;

	@Override
	public boolean isDeviceOn() {
		return deviceOn;
	}

	public void setDeviceOn(boolean deviceOn) {
		this.deviceOn = deviceOn;
	}

	private boolean locked = false;

	@Override
	public boolean isLocked() {
		return locked;
	}

	public void setLocked(boolean locked) {
		this.locked = locked;
	}

	@Override
	public boolean isSame(IJswSubDevice subDevice1) {
		return subDevice1.getSerialId() == getSerialId();
	}

	// ////////////////////////////////////////////
	// ZONE data
	// ////////////////////////////////////////////
	private boolean InArmList = false;// 是否在布防列表中
	private boolean InPartArmList = false;// 是否在部分布防列表中
	private boolean InPanicList = false;// 是否在紧急按扭列表中
	private boolean InRecordList = false;// 是否在抓拍列表中
	private boolean in24h_AlarmList = false;// 是否在24小时警报列表中

	@Override
	public boolean isInRecordList() {
		return InRecordList;
	}

	public void setInRecordList(boolean isInRecordList) {
		this.InRecordList = isInRecordList;
	}

	@Override
	public boolean isIn24h_AlarmList() {
		return in24h_AlarmList;
	}

	public void setIn24h_AlarmList(boolean isIn24h_AlarmList) {
		this.in24h_AlarmList = isIn24h_AlarmList;
	}

	@Override
	public boolean isInPanicList() {
		return InPanicList;
	}

	public void setInPanicList(boolean isInPanicList) {
		this.InPanicList = isInPanicList;
	}

	@Override
	public boolean isInPartArmList() {
		return InPartArmList;
	}

	public void setInPartArmList(boolean isInPartArmList) {
		this.InPartArmList = isInPartArmList;
	}

	@Override
	public boolean isInArmList() {
		return InArmList;
	}

	public void setInArmList(boolean isInArmList) {
		this.InArmList = isInArmList;
	}

	/**
	 * Every call resets isNoSignal, setting it true only for SUPERVISION. ON and OFF set deviceOn,
	 * LOCK and UNLOCK set locked, and TEMPER and LOW_BATTERY leave both unchanged. Any other
	 * value, including SUPERVISION and null, marks the device locked and off. For example,
	 * LOW_BATTERY clears isNoSignal, keeps deviceOn and locked as they were, and sets the
	 * low-battery flag.
	 */
	public void applyStatus(SubDeviceStatusEnum data) {
		if (data == SubDeviceStatusEnum.SUPERVISION)
			isNoSignal = true;
		else
			isNoSignal = false;

		if (data == SubDeviceStatusEnum.ON) {
			deviceOn = true;
		} else if (data == SubDeviceStatusEnum.OFF) {
			deviceOn = false;

		} else if (data == SubDeviceStatusEnum.LOCK) {
			locked = true;
		} else if (data == SubDeviceStatusEnum.UNLOCK) {
			locked = false;
		} else if (data == SubDeviceStatusEnum.TEMPER || data == SubDeviceStatusEnum.LOW_BATTERY) {

		} else {
			locked = true;
			deviceOn = false;
		}

		// applyStatus only ever sets this flag true. Clearing it takes an explicit
		// setLowBattery(false).
		if (data == SubDeviceStatusEnum.LOW_BATTERY) {
			this.setLowBattery(true);
		}
	}
	
	private boolean isLowBattery=false;
	

	@Override
	public boolean isLowBattery()
	{
		return isLowBattery;
	}

	public void setLowBattery(boolean isLowBattery)
	{
		this.isLowBattery = isLowBattery;
	}

	protected void setGatewayEvent(JswGatewayEvent jswGatewayEvent)
	{
		this.jswGatewayEvent=jswGatewayEvent;
	}
	@Override
	public JswEventInfo toJswEventInfo()
	{
		JswEventInfo ae;
		// Without an event, the record gets the epoch, new Date(0), and no sub-device id, event
		// status or arm status.
		if(jswGatewayEvent==null)
		{
			ae=new JswEventInfo(this.getType(),this.getName(),this.getLocation(),null,new Date(0));
		}
		else
		{
			// The event time is in seconds and is multiplied by 1000 for Date's milliseconds. For
			// example, 1500 becomes 1,500,000 ms, 25 minutes after the epoch. The long literal
			// makes the product a long, so a large int time cannot overflow.
			ae=new JswEventInfo(this.getType(),this.getName(),this.getLocation(),null,new Date(1000l*jswGatewayEvent.getTime()));
			ae.setSubDeviceId(this.getSerialId());
			ae.setEventStatus(jswGatewayEvent.getStatus());
			ae.setArmStatus(jswGatewayEvent.getGwstate());
			
		}
		return ae;
	}
	
	private boolean isNoSignal=false;
	@Override
	public boolean isNoSignal()
	{
		return isNoSignal;
	}
	/**
	 * A plain sub-device has no camera and no connection. Callers see these fixed values unless a
	 * subclass overrides them.
	 */
	@Override
	public String getCamDid()
	{
		return "";
	}
	@Override
	public String getCamPassword()
	{
		return "";
	}
	@Override
	public boolean isConnected()
	{
		return false;
	}
	@Override
	public boolean isStreaming()
	{
		return false;
	}
}
