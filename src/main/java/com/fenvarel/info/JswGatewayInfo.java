/*
 * Holds gateway property values as plain fields that setters replace and getters return unchanged.
 * The two delay beeps are kept as shorts, but the boolean views report enabled only for exactly 1,
 * and the paired setter overloads write 1 or 0 so the views agree.
 */
package com.fenvarel.info;

public class JswGatewayInfo {
	
	private String name;
	private short version;
	private short mcuVersion;
	private short exitDelaySec;
	/**
	 * Beep flags default to 0, which the enabled checks read as off.
	 */
	private short exitDelayBeep=0;
	private short led;
	private boolean isAlarmOn;
	private short entryDelaySec;
	private short entryDelayBeep=0;
	/**
	 * Volume starts at 0 and duration at 60 until a setter changes them; other numeric fields
	 * start at 0 and name at null.
	 */
	private short volume=0;
	private short duration=60;
	private boolean timezoneChanged=false;
	
	public String getName() {
		return name;
	}
	public void setName(String name) {
		this.name = name;
	}
	public short getVersion() {
		return version;
	}
	public void setVersion(short version) {
		this.version = version;
	}
	public short getMcuVersion() {
		return mcuVersion;
	}
	public void setMcuVersion(short mcuVersion) {
		this.mcuVersion = mcuVersion;
	}
	public short getExitDelaySec() {
		return exitDelaySec;
	}
	
	/**
	 * Only the value 1 counts as enabled; a raw 2 stored through setExitDelayBeep reads as false.
	 */
	public boolean exitDelayBeepEnabled(){
		return (short)1==exitDelayBeep;
	}
	
	public void setExitDelaySec(short exitDelaySec) {
		this.exitDelaySec = exitDelaySec;
	}
	
	/**
	 * Sets the delay and its beep together, turning true into 1 and false into 0 so
	 * exitDelayBeepEnabled agrees.
	 */
	public void setExitDelaySec(short exitDelaySec,boolean exitDelayBeep) {
		this.exitDelaySec = exitDelaySec;
		this.exitDelayBeep=exitDelayBeep?(short)1:(short)0;
	}
	
	public void setExitDelayBeep(short exitDelayBeep) {
		this.exitDelayBeep = exitDelayBeep;
	}
	
	public short getLed() {
		return led;
	}
	public void setLed(short led) {
		this.led = led;
	}
	public boolean isAlarmOn() {
		return isAlarmOn;
	}
	public void setAlarmOn(boolean isAlarmOn) {
		this.isAlarmOn = isAlarmOn;
	}
	public short getEntryDelaySec() {
		return entryDelaySec;
	}
	
	public boolean entryDelayBeepEnabled(){
		return (short)1==entryDelayBeep;
	}
	
	public void setEntryDelaySec(short entryDelaySec) {
		this.entryDelaySec = entryDelaySec;
	}
	
	/**
	 * Same pairing for entry: the boolean becomes the 1 or 0 that entryDelayBeepEnabled checks.
	 */
	public void setEntryDelay(short entryDelaySec, boolean entryDelayBeep) {
		this.entryDelaySec = entryDelaySec;
		this.entryDelayBeep=entryDelayBeep?(short)1:(short)0;
	}
	
	public void setEntryDelayBeep(short entryDelayBeep) {
		this.entryDelayBeep =entryDelayBeep;
	}
	
	public short getVolume() {
		return volume;
	}
	
	public void setVolume(short volume) {
		this.volume = volume;
	}
	
	public short getDuration() {
		return duration;
	}
	
	public void setDuration(short duration) {
		this.duration = duration;
	}

	public boolean isTimezoneChanged() {
		return timezoneChanged;
	}

	public void setTimezoneChanged(boolean timezoneChanged) {
		this.timezoneChanged = timezoneChanged;
	}
}
