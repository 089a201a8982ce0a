/*
 * Camera model capabilities built on ModelWAPP_ES: it turns fish-eye and screen orientation on,
 * turns PTZ and motion mask off, and supplies its own three-entry detect-mode byte table for
 * index-based mode selection.
 */
package com.fenvarel.camera.p2pcamera.model;

import jsw.sdklib.R;

public class ModelDC_X10 extends ModelWAPP_ES {
	
	/**
	 * Fixed at 1; nothing in this class reassigns it.
	 */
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
	    	// Out-of-range indexes such as 3 or -1 fall back to entry 0 rather than throwing.
	    	if(index >= 0 && index < bytesSupportObjectDetectModes.length)
	    		return bytesSupportObjectDetectModes[index];
	    	else
	    		return bytesSupportObjectDetectModes[0];
	    }

	    @Override
	    public int getDetectModeSelection(int value) {
	    	// Returns the position of the matching byte, e.g. 0x30 gives 2; unlisted values give
	    	// -1.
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
	public boolean isSupportFishEyeLens() {
		return true;
	}
	@Override
	public boolean isSupportPTZ() {
		return false;
	}
	@Override
	public boolean isSupportPTZ_Advanced() {
		return false;
	}
	@Override
	public boolean isSupportScreenOrientation() {
		return true;
	}
	@Override
	public boolean isSupportMotionMask(){
		return false;
	}

}
