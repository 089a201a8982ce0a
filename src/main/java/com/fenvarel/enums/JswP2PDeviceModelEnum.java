/*
 * Maps P2P device kinds to numeric codes and to lowercase names in both directions:
 * getEnumByString parses a name, and getString gives the name back.
 */
package com.fenvarel.enums;

public enum JswP2PDeviceModelEnum {
	
	JSW_P2P_DEVICE_UNKNOWN (0),
	JSW_P2P_DEVICE_IPCAM (1),
	JSW_P2P_DEVICE_GATEWAY (2),
	JSW_P2P_DEVICE_SENSOR_CAM(3);

	private final long type;
	private static String STRING_UNKNOWN = ("unknown");
	private static String STRING_IPCAM = ("ipcam");
	private static String STRING_GATEWAY = ("gateway");
	private static String STRING_SENSOR_CAM = ("sensorcam");
    
    JswP2PDeviceModelEnum(long type) {    		
        this.type = type;
    }
    public long getType() {    	
        return type;
    }
    /**
     * Matching is exact and case-sensitive, so "IPCAM" and "unknown" both give
     * JSW_P2P_DEVICE_UNKNOWN; a null name throws NullPointerException from equals.
     */
    public static JswP2PDeviceModelEnum getEnumByString(String name) {
    	if (name.equals(STRING_IPCAM)) {
    		return JSW_P2P_DEVICE_IPCAM;
    	} else if (name.equals(STRING_GATEWAY)) {
    		return JSW_P2P_DEVICE_GATEWAY;        
    	} else if (name.equals(STRING_SENSOR_CAM)) {
    		return JSW_P2P_DEVICE_SENSOR_CAM;        
    	} else {
    		return JSW_P2P_DEVICE_UNKNOWN;
    	}
    }

    /**
     * Compares this constant's code with each known code, so every constant's name parses back to
     * the same constant through getEnumByString.
     */
    public  String getString () {
    	if (type == JSW_P2P_DEVICE_IPCAM.getType()) {
    		return STRING_IPCAM;
    	} else if (type == JSW_P2P_DEVICE_GATEWAY.getType()) {
    		return STRING_GATEWAY;
    	} else if (type == JSW_P2P_DEVICE_SENSOR_CAM.getType()) {
    		return STRING_SENSOR_CAM;
    	} else {
        	return STRING_UNKNOWN;    		
    	}
    }   
}
