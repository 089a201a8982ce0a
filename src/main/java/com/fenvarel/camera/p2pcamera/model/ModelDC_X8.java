/*
 * Camera model built on ModelWAPP_JS that turns intercom and instant alarm on and screen
 * orientation off. It supplies its own detect-mode bytes, 0x00, 0x03 and 0x30, for index-based
 * mode selection.
 */
package com.fenvarel.camera.p2pcamera.model;

import jsw.sdklib.R;

public class ModelDC_X8 extends ModelWAPP_JS {
	
	private int mSoftwareMotionIndex = 1;	  
    @Override
    public int getSoftwareMotionIndex() {
    	return mSoftwareMotionIndex;
    }
    
    @Override
	public boolean isSupportScreenOrientation() {
		return false;
	}	
    @Override
	public boolean isSupportIntercom() {
		return true;
	}
    
    
    @Override
	public boolean isSupportInstantAlarm(){
	    return true;
	}
	    	
	private byte[] bytesSupportObjectDetectModes = {
			(byte)0x00,		// off
			(byte)0x03,
			(byte)0x30
			};
	    @Override
	    public int getDetectModeByteListLength() {
	    	return bytesSupportObjectDetectModes.length;
	    }

	    @Override
	    public byte getDetectModeByte(int index) {
	    	// Any index outside 0 to 2 returns entry 0, the byte marked off.
	    	if(index >= 0 && index < bytesSupportObjectDetectModes.length)
	    		return bytesSupportObjectDetectModes[index];
	    	else
	    		return bytesSupportObjectDetectModes[0];
	    }

	    @Override
	    public int getDetectModeSelection(int value) {
	    	// Maps a mode byte back to its index, or to -1 when the byte is not listed.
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
	
}
