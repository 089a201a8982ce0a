/*
 * Gives the four pan-tilt move directions the codes 1 to 4.
 */
package com.fenvarel.enums;

public enum PtMoveEnum {
	
	UP(0x1),
	DOWN(0x2),
	LEFT(0x3),
	RIGHT(0x4);

    private final int type;    	
    
	 PtMoveEnum(int type) {
        this.type = type;
    }
    public int getType() {    	
        return type;
    }
}
