/*
 * Lists device models with numeric codes and derives a model from a device's ID prefix and its
 * model string. It also answers which models allow intercom or pan-tilt. getModel is the entry
 * point, and its result is what isSupportInterCom and isSupportPtz take.
 */
package com.fenvarel.enums;

public enum DeviceModelEnum {
    UNKW(0),
    DWS(1),
    DWH(2),
	WAPP(3),
	GMAPP(11),
	GMAPP2(21),
	GMAPP3(31),
	GMAPP4(41),
	GMAPP5(51),
	GMAPP3B(0x20),
	GMAPP3D(0x21),
	GMAPP3E(0x22),
	GMAPP3F(0x23),
	GMPT(101),
	GMPT2(111),
	GMPT3(121),
	WAPP_CS(401),
	WAPP_LS(410),
	WAPP_LSE(411),
	WAPP_EHS(420),
	WAPP_ES(501),
	WAPP_ESR(511),
	WAPPJS(521),
	WAPPJSR(531),
    WAPPEI2R(541),
    RVDP_JS(601)                    ,
    RVDP_ES(602),
	RVDP_DSI(603),
	RVDP_EGS(604);
	
	/**
	 * An ID prefix starting with this marks a DWS device, whatever the model string says.
	 */
	public static final String PREFIX_DWS_AS		= ("AS");
    private final long type;    	
    
    DeviceModelEnum(long type) {    		
        this.type = type;
    }
    public long getType() {    	
        return type;
    }
    
    /**
     * Prefixes are tested in order, so a longer prefix must come before any shorter one it starts
     * with: "GMAPP3B1" hits GMAPP3B before GMAPP3, and "GMPT2x" hits GMPT2 before GMPT. An empty
     * model returns UNKW before the ID prefix is looked at.
     */
    public static DeviceModelEnum getModel (String prefix, String model) {
    	if (model.length() == 0) {
    		return UNKW;
    	}
    	
    	if (model.startsWith("DWS") || model.startsWith("DWH3") || prefix.startsWith(PREFIX_DWS_AS)) {
    		return DWS;
    	} else if (model.startsWith("DWH5")) {
    		return DWH;    		 
    	} else if (model.startsWith("WAPP")) {
    		return WAPP;
    	} else if (model.startsWith("GMAPP3B")) {
    		return GMAPP3B; 
    	} else if (model.startsWith("GMAPP3")) {
    		return GMAPP3;    		
    	} else if (model.startsWith("GMAPP2")) {
    		return GMAPP2;   
    	} else if (model.startsWith("GMAPP5")) {
    		return GMAPP5;    
    	} else if (model.startsWith("GMAPP")) {
    		return GMAPP; 
       	} else if (model.startsWith("GMAPP4")) {
    		return GMAPP4;     		    		 
    	} else if (model.startsWith("GMPT2")) {
    		return GMPT2;
      	} else if (model.startsWith("GMPT3")) {
    		return GMPT3;    		   
    	} else if (model.startsWith("GMPT")) {
    		return GMPT;
    	} else {
    		return UNKW;
    	}
    }

    /**
     * Only the six listed models answer true; GMAPP, GMAPP4, UNKW and a null argument give false.
     */
    public static boolean isSupportInterCom (DeviceModelEnum dme) {
    	if (GMAPP3 == dme || GMAPP2 == dme || GMAPP5 == dme || GMPT2 == dme || GMPT3 == dme || GMAPP3B == dme) {
    		return true;
    	}
    	return false;
    }
    
    /**
     * True only for the GMPT family: GMPT, GMPT2 and GMPT3; null gives false.
     */
    public static boolean isSupportPtz (DeviceModelEnum dme) {
    	if (GMPT == dme || GMPT2 == dme || GMPT3 == dme) {
    		return true;
    	}
    	return false;
    }    
}
