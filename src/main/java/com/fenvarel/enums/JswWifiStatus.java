/*
 * Lists Wi-Fi connection states with codes 0 to 5; getInstance turns a code into a state.
 */
package com.fenvarel.enums;

public enum JswWifiStatus {	
	NONE (0),
	CONNECTED (1),                 //JSW_WIFI_STATUS_CONNECTED
	WRONG_PASSWORD(2),             //JSW_WIFI_STATUS_WRONG_PASSWORD = 2 ,
	WEAK_SIGNAL (3),           //JSW_WIFI_STATUS_WEAK_SIGNAL = 3
	CONNECTING(4),
    INVALID_SSID(5);

	private final int type;    	
    
    JswWifiStatus(int type) {    		
        this.type = type;
    }
    public int getType() {    	
        return type;
    }

    /**
     * Codes 1 to 5 map to their constant, so getInstance(s.getType()) returns s for every state; 0
     * and any other value give NONE.
     */
    public static JswWifiStatus  getInstance (int value) {
    	if (value == 1) {
			return CONNECTED;
		} else if (value == 2) {
			return WRONG_PASSWORD;			
		} else if (value == 3) {
			return  WEAK_SIGNAL;
		} else if (value == 4) {
			return  CONNECTING;
		} else if (value == 5) {
			return  INVALID_SSID;
		}else{    		
    		return NONE;
    	}
    }
}
