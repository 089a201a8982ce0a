/*
 * Describes push-notification choices, each as one bit flag plus that bit's position. A table from
 * position to flag is built once when the class loads.
 */
package com.fenvarel.enums;

public enum PushSelectionEnum {
	/**
	 * Each type equals 1 shifted left by its index, e.g. PANIC is 0x0008 at index 3.
	 */
	DEF_PUSH_SELECTION1_ARM                 (0x0001, 0),
	DEF_PUSH_SELECTION1_PART_ARM            (0x0002, 1),
	DEF_PUSH_SELECTION1_DISARM              (0x0004, 2),
	DEF_PUSH_SELECTION1_PANIC               (0x0008, 3),
	DEF_PUSH_SELECTION1_TAMPER              (0x0010, 4),
	DEF_PUSH_SELECTION1_ALARM               (0x0020, 5),
	DEF_PUSH_SELECTION1_SENSOR_BATTLOW      (0x0040, 6),
	DEF_PUSH_SELECTION1_GATEWAY_BATTLOW     (0x0080, 7),
	DEF_PUSH_SELECTION1_LOST_SIGNAL         (0x0100, 8),	
	DEF_PUSH_SELECTION1_24H_ALARM           (0x0200, 9),
	DEF_PUSH_SELECTION1_INEVITABILITY       (0x0400, 10);
	
	/**
	 * Its length must exceed the largest index, here 10, or the static block below fails while the
	 * class loads.
	 */
	private static final int[] pushSelectionSettingArray = new int[11];
    private static final int size = PushSelectionEnum.values().length;

	static {
    	PushSelectionEnum[] pses = PushSelectionEnum.values();
    	for (PushSelectionEnum pse : pses) {
    		pushSelectionSettingArray [pse.getIndex()] = pse.getType();
    	}
    }

	private final  int type;    	
	private final  int index;
    
	 PushSelectionEnum(int type, int index) {
        this.type = type;
        this.index = index;
    }
    public int getType() {    	
        return type;
    }
    public int getIndex() {    	
        return index;
    }
    
    public static int getSize () {
    	return size;
    }
    /**
     * Returns the array itself, not a copy, so a caller writing into it changes it for every later
     * caller.
     */
    public static int[] getPushSelectionSettingArray () {
    	return pushSelectionSettingArray;
    }
}
