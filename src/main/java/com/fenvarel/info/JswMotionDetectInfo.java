/*
 * Holds four integer motion-detection settings, mode, level, and day and night sensitivity, each
 * starting at 0 and replaced only through its setter.
 */
package com.fenvarel.info;

/**
 * Note：ip camera motion detail info
 */
public class JswMotionDetectInfo
{
	final static int HEAD_LEN=16;
	/**
	 * detectMode and detetctLevel are raw ints; no mapping to named modes happens here.
	 */
	private int detectMode=0; 
	private int detetctLevel=0;
	/**
	 * Day and night sensitivity are separate fields, and setters accept any int with no range
	 * check.
	 */
	private int dayDetectSensitivity=0;
	private int nightDetectSensitivity=0;

	public int getDetectMode()
	{
		return detectMode;
	}
	
	public void setDetectMode(int detectMode)
	{
		this.detectMode = detectMode;
	}

	public int getDetetctLevel()
	{
		return detetctLevel;
	}

	public void setDetetctLevel(int detetctLevel)
	{
		this.detetctLevel = detetctLevel;
	}

	public int getDayDetectSensitivity()
	{
		return dayDetectSensitivity;
	}

	public void setDayDetectSensitivity(int dayDetectSensitivity)
	{
		this.dayDetectSensitivity = dayDetectSensitivity;
	}

	public int getNightDetectSensitivity()
	{
		return nightDetectSensitivity;
	}

	public void setNightDetectSensitivity(int nightDetectSensitivity)
	{
		this.nightDetectSensitivity = nightDetectSensitivity;
	}

	public byte[] getData()
	{
		byte[] data=new byte[HEAD_LEN];
		return data;
	}

	public void setData(byte[] data)
	{
	}


}
