/*
 * Lists playback control and end states with codes; getInstance turns a received code into a
 * state.
 */
package com.fenvarel.enums;

public enum PlaybackStatusEnum {
	
	  START(0x0),          /* Start playback */
	  PAUSE(0x1),          /* Pause playback */
	  RESUME(0x2),         /* Resume playback */
	  STOP(0x3),          /* Stop playback */
	  END(0x4),    		   /* End of playback*/
	  UNKNOWN(0xff);

	 private final long type;    	
	    
	 private PlaybackStatusEnum(long type) {    		
            this.type = type;
	    }
	 public long getType() {    	
	        return type;
	 }

    /**
     * Codes 0 to 4 map to their constant and anything else, 0xff included, gives UNKNOWN, so every
     * constant's code maps back to it.
     */
    public static PlaybackStatusEnum  getInstance (int value) {
    	
    	if (value == 0) {
			return START;
		} else if (0x1 == value) {
			return PAUSE;
		} else if (0x2 == value) {
			return RESUME;
		} else if (0x3 == value) {
			return STOP;			
		} else if (0x4 == value) {
			return END;
		} else {   
    		return UNKNOWN;
    	}
    }
}
