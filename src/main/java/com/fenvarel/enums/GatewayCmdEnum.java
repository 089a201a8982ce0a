package com.fenvarel.enums;

/**
 * getType gives the code for each command. Codes are grouped by feature in steps of ten up to 91,
 * then run one by one from 100.
 */
public enum GatewayCmdEnum {
	UNKNOWN(0),
	FETCH_SUBDEVICE(1),
	ADD_SUBDEVICE(2),
	REMOVE_SUBDEVICE(3),
	CLEAR_SUBDEVICE(4),
	UPDATE_SUBDEVICE(7),
	FETCH_SUBDEVICE_BATTERY_STATUS(5),
	CLEAR_SUBDEVICE_LOW_BATTERY(6),
	FETCH_SCENARIO_MENU(11),
	FETCH_SCENARIO_ACTION(12),
	UPDATE_SCENARIO(13),
	FETCH_SCHEDULE(21),
	ADD_SCHEDULE(22),
	REMOVE_SCHEDULE(23),
	UPDATE_SCHEDULE(24),
	FETCH_CONTACT(31),
	ADD_CONTACT(32),
	REMOVE_CONTACT(33),
	CLEAR_CONTACT(34),
	CHECK_ADMIN_PWD(41),
	CHANGE_PASSWORD(42),
	FETCH_ARM_TABLE(51),  /*!<  Send a fetch arm type list command */
	SET_ARM_TABLE(52),	  /*!<  Send a arm type list command */
	DO_PANIC(61),		  /*!< send a panic command to do panic */
	DO_RECORD(62),		  /*!< send a record command to do record */
	SET_ARMTYPE(71),	  /*!< send a arm type command to do ARM/PART_ARM/DISARM/..etc.*/
	SET_PANIC(72),		  /*!< send a panicenable command to enable/disable panic */
	SET_RECORD(73),	  /*!< send a record maneuver  command to enable/disable record */

	FETCH_ZONE(81),		/*!< send a fetch zone command to get infomation of zone */
    ADD_ZONE(82),			/*!< send a add zone command to add zone */
    UPDATE_ZONE(83),		/*!< send a update zone command to update zone */
    REMOVE_ZONE(84),		/*!< send a remove zone command to remove zone */
    START_ZONE(85),		/*!< send a start zone command to start zone activity */
    STOP_ZONE(86),			/*!< send a stop zone command to stop zone activity */

    SET_NOTIFICATION(91),   /*!< Send a notification command */
    GET_NOTIFICATION(92),   /*!< Send a get notification command */

    GET_PA_AUTOOFF(93),	   /*!< send a autooff command to get arming program autooff status */
    SET_PA_AUTOOFF(94),  /*!< send a autooff  command to set arming program autooff status */

    GET_PUSH_STRING_LANGUAGE(98),
    SET_PUSH_STRING_LANGUAGE(99),
	SET_NETWORK(100),		/*!< send a set network command to set ip setting */
	SET_EXITDELAY(101),
	SET_ENTRYDELAY(102),
	GET_PUSH_SELECTION(103),
	SET_PUSH_SELECTION(104),
	GET_CITY_INFO(105),
	FETCH_HOTKEY(106),
	ADD_HOTKEY(107),
	UPDATE_HOTKEY(108),
	REMOVE_HOTKEY(109),
	START_HOTKEY(110),
	STOP_HOTKEY(111),
	/**
	 * MAX stays above every real code. There is no reverse lookup from a code, so callers refer to
	 * constants by name.
	 */
	MAX(10000);
	
	private final long type;
	
	GatewayCmdEnum(long type) {
		this.type = type;
	}
	
	public long getType() {
		return this.type;
	}
}
