package com.fenvarel.ifaces;

import com.fenvarel.enums.JswSubDeviceModelEnum;
import com.fenvarel.event.JswEventInfo;

/**
 * JSW sub device interface
 */
public interface IJswSubDevice {
	
	/**
	 * is included in record list
	 * 
	 * @return 
	 */
	boolean isInRecordList();
	
	/**
	 * is included in panic list
	 * @return
	 */
	boolean isInPanicList();
	
	/**
	 * is included in arm list
	 * @return
	 */
	boolean isInArmList();
	
	/**
	 * is included in partarm list
	 * @return
	 */
	boolean isInPartArmList();
	
	/**
	 * is included in 24h-alarm list
	 * @return
	 */
	boolean isIn24h_AlarmList();
	
	/**
	 * is subdevice on 
	 * @return
	 */
	boolean isDeviceOn();
	
	/**
	 * is lock 
	 * @return
	 */
	boolean isLocked();
	
	/**
	 * Is video stream
	 * @return
	 */
	boolean isStreaming();
	
	/**
	 * Get subdevice control password
	 * @return
	 */
	String getCamPassword();
	
	/**
	 * Is subdevice signal missin
	 * @return
	 */
	boolean isNoSignal();
	
	/**
	 * Is subdevice low battery status
	 * @return
	 */
	boolean isLowBattery();
	
	/**
	 * Is subdevice connected 
	 * @return
	 */
	boolean isConnected();
	
	/**
	 * get subdevice type enum 
	 * @return
	 */
	JswSubDeviceModelEnum getType();
	
	/**
	 * get sub device Did
	 * @return
	 */
	String getCamDid();
	
	/**
	 * get sub device name
	 * @return
	 */
	String getName();
	
	/**
	 * get subdevice location
	 * @return
	 */
	String getLocation();
	
	/**
	 * Get subdevice identifier
	 * @return
	 */
	int getSerialId();
	
	/**
	 * Get unread event number
	 * @return
	 */
	int getExt1();
	
	/**
	 * Get forbid_notification flag
	 * @return 1-forbid 0-enable
	 */
	int getExt2();
	
	/**
	 * Translate subdevice to JswEventInfo
	 * @return
	 */
	JswEventInfo toJswEventInfo();
	
	/**
	 * The interface does not redeclare equals or hashCode, so IJswSubDevice instances compare by
	 * whatever the implementation provides. Use this method to match two sub devices.
	 */
	boolean isSame(IJswSubDevice device);
}
