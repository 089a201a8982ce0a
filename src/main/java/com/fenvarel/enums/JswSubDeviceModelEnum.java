/*
 * Maps sub-device kinds to numeric codes and turns a received id back into a constant through
 * getInstanceById.
 */
package com.fenvarel.enums;

public  enum JswSubDeviceModelEnum {
	
	UNKNOWN (0),
	SIREN_INDOOR (0x01),
	SIREN_OUTDOOR (0x02),
	POWER_SWITCH (0x03),
	MOTION_SENSOR (0x04),
	DOOR_SENSOR (0x05),
	TEMPERATURE (0x07),
	REMOTE_KEY (0x08),
	SMOKE_SENSOR (0x09),
	ACCELERO_METER (0x0a),
	WATER_LEVEL (0x0b),
	KEYPAD_JSW (0x0c),
	IPCAM (0x0d),
	GATEWAY(0x0e),
	
	VIBRATION (0x11),
	DOORCHIME(0x12),
	BUTTON (0x13),
	TAG (0x14),
	
	MCU (0x100);

	private final long type;
    
    private JswSubDeviceModelEnum(long type) {    		
        this.type = type;
    }
    public long getType() {    	
        return type;
    }
    /**
     * Two ids can name one kind: 0x8 and 0xf both give REMOTE_KEY, and 0xc and 0x10 both give
     * KEYPAD_JSW. Ids without a case, such as 0x6, 0x14 and 0x100, give UNKNOWN, so TAG and MCU
     * are never returned here.
     */
    public static JswSubDeviceModelEnum getInstanceById (short i) {   	
    	switch (i) {
		case 1:
			return SIREN_INDOOR;
		case 2:
			return SIREN_OUTDOOR;
		case 3:    		   
			return POWER_SWITCH;
		case 4:
			return MOTION_SENSOR;
		case 5:
			return DOOR_SENSOR;
		case 7:
			return TEMPERATURE;
		case 8:
		case 0xf:
			return REMOTE_KEY;
		case 9:
			return SMOKE_SENSOR;
		case 0xa:
			return ACCELERO_METER;
		case 0xb:
			return WATER_LEVEL;
		case 0xc:
		case 0x10:
			return KEYPAD_JSW;
		case 0xD:
			return IPCAM;
		case 0xE:
			return GATEWAY;

		case 0x11:
			return VIBRATION;
		case 0x12:
		    return DOORCHIME;
		case 0x13:
		    return BUTTON;

		default:
			return UNKNOWN;       
		}           
    }
}
