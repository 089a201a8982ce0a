/*
 * Builds sub-devices from flat parameter lists. Each method constructs the object first and then
 * sets the five zone-list flags, and the result is returned as IJswSubDevice. The overloads differ
 * in whether ext1 and ext2 are set. createSubDeviceIpCam builds a JswSubDeviceIpCamV2 that also
 * takes a camera did and password.
 */
package com.fenvarel.device;

import com.fenvarel.enums.JswSubDeviceModelEnum;
import com.fenvarel.ifaces.IJswSubDevice;

public class SubDeviceFactory {

	/**
	 * Never sets ext1 or ext2, so both keep their default of 0.
	 */
	@Deprecated
	public static IJswSubDevice createSubDevice(final JswSubDeviceModelEnum zone_type, final String name, final String location,final int sub_sn, final boolean inArmList,
			final boolean inPartArmList, final boolean inPanicList, final boolean inRecordList,final boolean in24h_AlarmList) {
		
		JswSubDevice subDevice = new JswSubDevice(zone_type, name, location, sub_sn);
		subDevice.setInArmList(inArmList);
		subDevice.setInPartArmList(inPartArmList);
		subDevice.setInRecordList(inRecordList);
		subDevice.setInPanicList(inPanicList);
		subDevice.setIn24h_AlarmList(in24h_AlarmList);
		return subDevice;
	}
	

	/**
	 * The flags are applied in a different order from the parameters. This has no effect because
	 * each setter writes a separate field.
	 */
	public static IJswSubDevice createSubDevice(final JswSubDeviceModelEnum zone_type, final String name,final String location, final int serialId,
			final int ext1,final int ext2,final boolean inArmList,final boolean inPartArmList, final boolean inPanicList, final boolean inRecordList,
			final boolean in24h_AlarmList) {
		
		JswSubDevice subDevice = new JswSubDevice(zone_type, name,location, serialId);
		subDevice.setExt1(ext1);
		subDevice.setExt2(ext2);
		subDevice.setInArmList(inArmList);
		subDevice.setInPartArmList(inPartArmList);
		subDevice.setInRecordList(inRecordList);
		subDevice.setInPanicList(inPanicList);
		subDevice.setIn24h_AlarmList(in24h_AlarmList);
		return subDevice;
	}
	
	
	/**
	 * Sets no ext values itself. The did and password go only to the JswSubDeviceIpCamV2
	 * constructor.
	 */
	public static IJswSubDevice createSubDeviceIpCam(final String cam_name,final String location, final int sub_sn, final String did, final String password, final boolean inArmList,final boolean inPartArmList, final boolean inPanicList, final boolean inRecordList, final boolean in24h_AlarmList) {
		JswSubDevice subDevice = new JswSubDeviceIpCamV2(cam_name,location, sub_sn,did, password);
		subDevice.setInArmList(inArmList);
		subDevice.setInPartArmList(inPartArmList);
		subDevice.setInRecordList(inRecordList);
		subDevice.setInPanicList(inPanicList);
		subDevice.setIn24h_AlarmList(in24h_AlarmList);
		return subDevice;
	}
	
	
}
