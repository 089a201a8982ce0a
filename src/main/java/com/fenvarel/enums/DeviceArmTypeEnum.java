/*
 * Maps alarm arm and delay states to numeric codes; getInstance turns a received code back into a
 * constant.
 */
package com.fenvarel.enums;

public enum DeviceArmTypeEnum {
	DISARM			(0),
	ARM					(1),
	PARTARM			(2),
	EXITDELAY		(3),
	ENTRYDELAY	(4),
	TEST				(6),
	MAINTAIN		(5),
	ALARM				(0x12);


	private final long type;    	
	DeviceArmTypeEnum(long type) {    		
		this.type = type;
	}
	public long getType() {    	
		return type;
	}

	/**
	 * Each constant's own code maps back to it, e.g. 0x12 (18) gives ALARM; any unmatched value, 0
	 * included, falls through to DISARM.
	 */
	public static DeviceArmTypeEnum getInstance (int value) {

		if (1 == value) {
			return ARM;
		} else if (2 == value) {
			return PARTARM;
		} else if (3 == value) {
			return EXITDELAY;
		} else if (4 == value) {
			return ENTRYDELAY;
		} else if (5 == value) {
			return MAINTAIN;
		} else if (6 == value) {
			return TEST;
		} else if (0x12 == value) {
			return ALARM;
		} else {   
			return DISARM;
		}
	}
}
