/*
 * Maps a camera's recording state to a numeric code and back; getInstance turns a received code
 * into a constant.
 */
package com.fenvarel.enums;

public enum CamRecordStatusEnum {
	UNKNOWN(-1),
    IDLE (0),					/* Idle mode */
    RECORDING(0x1),				/* 录像模式*/
    FORMATING(0x2),				/* SD 卡格式化状态*/
    NO_SDCARD (0x3),			/* no sdcard*/
    SDCARD_FAULT(0xf);			/* 文件系统错误*/
    
    private final int type;    
    
    private  CamRecordStatusEnum(int type) {    		
        this.type = type;
    }
    public int getType() {    	
        return type;
    }

    /**
     * Codes 0 to 3 map to the matching constant; anything else, including 0xf, gives UNKNOWN, so
     * SDCARD_FAULT is never returned here.
     */
    public static CamRecordStatusEnum  getInstance (int value) {
    	
    	if (value == 0) {
			return IDLE;
		} else if (0x1 == value) {
			return RECORDING;
		} else if (0x2 == value) {
			return FORMATING;
		} else if (0x3 == value) {
			return NO_SDCARD;
		}  else  {   
    		return UNKNOWN;
    	}
    }
}
