/*
 * Gives notification text languages one-byte ids from 1 to 9.
 */
package com.fenvarel.enums;

public enum PushStringLanguageEnum {
	LAN_ID_GERMAN (1),
	LAN_ID_ENGLISH (2),
	LAN_ID_FRENCH (3),
	LAN_ID_DUTCH (4),
	LAN_ID_DANISH (5),
	LAN_ID_SWEDISH (6),
	LAN_ID_ITALIAN (7),
	LAN_ID_SPANISH (8),       
	LAN_ID_LAST (9);
	  
	private final  byte ID ;    	
	    
	 /**
	  * The int is cast to byte; ids 1 to 9 fit, so none of them changes.
	  */
	 PushStringLanguageEnum(int id) {
       this.ID = (byte) id;
   }
	 public byte getID() {    	
	        return ID;
	    }    	   
}
