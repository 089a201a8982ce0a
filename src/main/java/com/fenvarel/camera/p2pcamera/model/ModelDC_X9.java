/*
 * Camera model built on ModelWAPP_CS that turns screen orientation on and motion mask off. It adds
 * a three-entry detect-mode table and a fixed software motion index of 1.
 */
package com.fenvarel.camera.p2pcamera.model;

import jsw.sdklib.R;

public class ModelDC_X9 extends ModelWAPP_CS {
	
	private int mSoftwareMotionIndex = 1;	  
    @Override
    public int getSoftwareMotionIndex() {
    	return mSoftwareMotionIndex;
    }
	
	
	private byte[] bytesSupportObjectDetectModes = {
			(byte)0x00,		// off
			(byte)0x03,		// human detect
			(byte)0x30		// pir
			};
	    @Override
	    public int getDetectModeByteListLength() {
	    	return bytesSupportObjectDetectModes.length;
	    }

	    @Override
	    public byte getDetectModeByte(int index) {
	    	// Falls back to entry 0 for out-of-range indexes, so a bad index never throws.
	    	if(index >= 0 && index < bytesSupportObjectDetectModes.length)
	    		return bytesSupportObjectDetectModes[index];
	    	else
	    		return bytesSupportObjectDetectModes[0];
	    }

	    @Override
	    public int getDetectModeSelection(int value) {
	    	// Reverse lookup of getDetectModeByte: 0x03 gives 1, and unknown values give -1.
	    	for (int i = 0; i < bytesSupportObjectDetectModes.length; i++) {
				if (value == bytesSupportObjectDetectModes[i])
					return i;
			}
	    	return -1;
	    }
	    
	    @Override
		public int getDetectModesListResources(){
			return R.array.detect_mode3;
		}	
	
	@Override
	public boolean isSupportMotionMask() {
		return false;
	}
	

	@Override
	public boolean isSupportScreenOrientation() {
		return true;
	}
	
	

}
