package com.fenvarel.camera.p2p.extend;

import com.p2p.extend.Packet;

/*
// The struct for Alarm notification from Device to Mobile preview
typedef struct
{
	int		channel;            //Channel is regarded as deviceID	 
	int		event;        // alarm type                          
	MSG_TIME    stUTCTime;          //UTC time,valid when alarm is activated                             
	unsigned char   UTC;
	unsigned char   sensorType;
}MsgNotifyAlarmReq_t

 */
public class Ex_IOCTRL_InstantAlarm {

	
	public static final int LEN_HEAD					= 24;
	public static final int SIREN_SING					= 0xD4;
	public static final int SIREN_GET_STATUS_REQ		= 0xD5;
	public static final int SIREN_GET_STATUS_RESP		= 0xD6;
	
	public static final int EVENT_NOTIFY				= 0x0C;
	
	public static final int DEVICE_OFFLINE				= 0xB0;
	
	
	public static final byte SIREN_START				= 0x41;
	public static final byte SIREN_STOP					= 0x42;
	
  	private int channel = 0;
	private int eventType = 0;
	private Ex_DayTime_t eventTime ;
	private byte[] stUTCTime = new byte[8];
	private int utcSec = 0;	
	private byte sensorType = 0;
	
	private int mInstantAlarmStatus;
	private int mAlarmStop		= 0;
	private int mAlarmStart		= 1;

	public void reset() {
		// Only the alarm status is cleared. The channel and event type from the last notification
		// are kept.
		mInstantAlarmStatus	= mAlarmStop;
	}
	
	public void setData(byte[] data) {
		// Reads only the first byte, signed. isAlarming is true only when it is exactly 1.
		mInstantAlarmStatus = data[0];
	}
	
	public boolean isAlarming() {
		return mInstantAlarmStatus == mAlarmStart;
	}

	public boolean isActivated() {
		return eventType == SIREN_START 
				||  eventType == SIREN_STOP;
	}

	/**
	 * Returns the stop code without changing any state.
	 */
	public int setStop(){
		return mAlarmStop;
	}
	public int setStart(){
		return mAlarmStart;
	}

	public void setData_BeNotified(byte[] data) {

		// Channel is the int at offset 0 and the event type the int at offset 4, so data needs at
		// least 8 bytes.
		channel = Packet.byteArrayToInt_Little(data, 0);
		eventType = Packet.byteArrayToInt_Little(data, 4);

		// Events other than SIREN_START and SIREN_STOP leave the alarm status as it was.
		if (eventType == SIREN_START) {
			mInstantAlarmStatus = mAlarmStart;
		} else if (eventType == SIREN_STOP) {
			mInstantAlarmStatus = mAlarmStop;
		}
	}
	
	public int getCamIndex() {
		return channel;
	}
	
	public int getEventType() {
		return eventType;
	}
}
