/*
 * Declares setters for a sensor camera's image levels (contrast, brightness, saturation) and its
 * video encoding through bit rate, frame rate and resolution enums.
 */
package com.fenvarel.ifaces;

import com.fenvarel.enums.sensorcam.BitRateEnum;
import com.fenvarel.enums.sensorcam.FrameRateEnum;
import com.fenvarel.enums.sensorcam.ResolutionEnum;

/**
 * JSW sensor camera interface
 */

public interface IJswSensorCamApi {
	
	void setContrast(int contrast);
	void setBrightness(int brightness);
	void setSaturation(int saturation);
	
	void setBitrate(BitRateEnum bitRateEnum);
	void setFramerate(FrameRateEnum frameRateEnum);
	void setResolution(ResolutionEnum resolutionEnum);
	
	void setSensorCamListener();
}
