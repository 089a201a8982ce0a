package com.fenvarel.enums;

/**
 * Codes fall in ranges: small decimals for basic fetch and set commands, 0x1000 for extra fetches,
 * 0x2000 for door and mask actions, and 0x3000 for doorbell and sensor settings.
 */
public enum IpCamCmdEnum {
	UNKNOWN(0),
	SET_SECURITYCODE(1),
	/**
	 * Declaration order does not follow the codes, so ordinal() cannot stand in for getType().
	 */
	CHECK_ADMIN_PASSWORD(2),		/*Check admin password */
	CHECKOUT_ADMIN(4),			/*Check if is admin */
	SET_ADMIN_PASSWORD(3),		/*Set administration password */
	SET_INSTANT_ALARM_STATUS(4),	
	UNLOCK_DOOR(0x2001),
	UNLOCK_DOOR_01(0x2002),
	UNLOCK_DOOR_02(0x2003),
	UPDATE_LIGHT_LEVEL (0x2004),
	FETCH_DEVICEINFO (17),			/*!<  Send a Get IP Camera device information  */
	FETCH_TIMEZONE(19),					/*!<  Send a Get IP Camera Timezone information */
	FETCH_VIDEOPARAM(20),				/*!<  Send a Get IP Camera video parameter */
	FETCH_LISTWIFI(21),					/*!<  Send a Fetch wifi list to IPCAM */
	FETCH_MOTIONDETECT (22),		    /*!< Send a get motion  detect request */
	FETCH_EMAIL(23),						/*!< Send a get email request */
	FETCH_NOTIFY(24),					/*!< Send a get notify request*/
	FETCH_SDCARDOVERWRITE(25),		/*!< Send a get SD card over write request*/
	FETCH_EVENT_LIST 		        (32), /*!< Send a fetch event list */
	FETCH_ADVANCED_LIST ( 0x1000),
	FETCH_VIDEO_BRIGHTNESS 			(0x1001),	/*!< get video brightness average parameter */
	FETCH_MOTION_MASK			(0x1002),	/*!< Get From IP camera the  motion mask */

	/*!< Get From IP camera the camera function status */
	FETCH_FUNCTION_STATUS 			(0x1003),
	FETCH_CLOUD_PARAM			(0x1003),
	FETCH_CLOUD_LIMIT           (0x1004),
	FETCH_PT_ACTION_CMD			(0x1005),  	/*!< GET IP Camera command or action to pan or tilt it */
	FETCH_TIME_STAMP 			(0x1006), 	/*!< Get ip camera time stamp in the video( On SD card or cloud) */
	FETCH_SENSOR_LIST				(0x1007),	/*!< Get sensor list */
	FETCH_RVDP_DOORBELL_STATUS    (0x1008),
	FETCH_RVDP_DOORBELL_MELODY    (0x1009),
	/**
	 * These are hex codes: 0x1010 is 4112, seven above 0x1009 (4105), so 0x100A to 0x100F are
	 * unused.
	 */
	FETCH_DOORBELL_SPEAKER_VOLUMN (0x1010),
	FETCH_DOORBELL_EXTENSION_FUNCTION (0x1011),
	FETCH_LIGHT_SETTINGS (0x1012),    
	FETCH_INSTANT_ALARM_STATUS (0x1013),
	FETCH_SIREN_ARM_SETTING (0x1014),
	FETCH_REMOTE_CAMERA_LIST (0x1015),
	FETCH_REMOTE_CAMERA_BATTERY_INFO (0x1016),
	FETCH_REMOTE_CAMERA_GET_PARAMETER (0x1017),
	REMOTE_DEVICE_OFFLINE (0x1018),
	DOWNLOAD_EVENT(51),					/*!< download a event */
	SET_WIFIINFO(33),						/*!< send a wifi information to IPCAM 	*/
	SET_TIMEZONE(34),					/*!< Send a Set IP Camera Timezone information 	 */
	SET_VIDEOPARAM(35),				/*!< Send a Set IP Camera video parameter 		 */
	SET_MOTIONDETECT (36),	/*!< Send a Set IP Camera motion area 		 */
	SET_MOTIONSENSITIVITY(37),	/*!< Send a Set IP Camera motion sensitivity 	 */
	SET_EMAIL(38),							/*!< Send a Set Email setting 	*/
	SET_NOTIFYENABLE(39),		/*!< Send a notification param to IPCAM 	 */
	SET_SDCARDOVERWRITE(40),		/*!< Send a SD overwrite option of IPCAM 	 */
	SET_TIME_STAMP(41), /*!< Set ip camera time stamp in the video( On SD card or cloud) */
	SET_RVDP_DOORBELL_MELODY (0x3000),/*!< RVDP doorbell melody cmd*/	
	SET_DOORBELL_SPEAKER_VOLUMN (0x3001),/*!< RVDP doorbell speaker volumn cmd*/
	SET_DOORBELL_EXTENSION_FUNCTION (0x3002),
	SET_SENSOR_PAIRING (0x3010),	/*!< Sensor pairing process*/
	SET_SENSOR_ADD_UPDATE_DELETE (0x3011),	/*!< add or update or remove a sensor*/
	SET_MOTION_MASK(0x2000),

	FORMAT_SDCARD(48), 			/*!< Send a set SD card formate request*/
	UPDATE_FIRMWARE (49),			/*!< Send a Update IP Camera firmware request*/
	CAM_CONNECT(0xFF),
	MAX(10000),
	/**
	 * GET_SNAPSHOT is declared after MAX, but its code 0x145F (5215) is still below MAX's 10000.
	 */
	GET_SNAPSHOT (0x145F);
	private final long type;    	

	IpCamCmdEnum(long type) {    		
		this.type = type;
	}
	public long getType() {    	
		return type;
	}
}
