/*
 * Lists Wi-Fi encryption types with their codes and parses a separately numbered value into them
 * with getInstance.
 */
package com.fenvarel.enums;

public enum JswWifiEncType {
		UNKNOWN (-1),
	    NONE (0),
	    WEP(0x1),
	    WPA2_AES(0x2),
		WPA2_TKIP (0x3),
		WPA_AES (0x04),
		WPA_TKIP (0x05),
		INVALID(0xff);	    
	    private final int type;    	
	    
	    JswWifiEncType(int type) {    		
	        this.type = type;
	    }
	    public int getType() {    	
	        return type;
	    }

	    /**
	     * The accepted numbering differs from getType: 1 gives NONE (type 0), 6 gives WPA2_AES
	     * (type 2), and 3 gives WPA_TKIP (type 5). 0 gives INVALID, and values below 0 or above 6
	     * give UNKNOWN.
	     */
	    public static JswWifiEncType  getInstance (int value) {
	    	if (value == 0) {
				return JswWifiEncType.INVALID;
			} 	        
	        else if (value == 1) {
				return JswWifiEncType.NONE;
			} else if (value == 2) {
				return JswWifiEncType.WEP;    			
			} else if (value == 6) {    		
				return JswWifiEncType.WPA2_AES;
			} else if (value == 5) {    		
				return JswWifiEncType.WPA2_TKIP;
			} else if (value == 4) {    		
				return JswWifiEncType.WPA_AES;
			} else if (value == 3) {  
				return JswWifiEncType.WPA_TKIP;
			}else{    		
	    		return JswWifiEncType.UNKNOWN;
	    	}
	    }
}
