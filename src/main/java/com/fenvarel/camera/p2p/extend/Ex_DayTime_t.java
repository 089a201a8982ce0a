/*
 * Converts between an 8-byte date-time record and Calendar millis or a formatted string. The
 * constructor parses a record, and getTimeInMillis feeds the stored fields to a Calendar in GMT or
 * in the default zone. isExpire and getLocalTime build on getTimeInMillis, and the static helpers
 * build outgoing byte records.
 */
package com.fenvarel.camera.p2p.extend;

import com.p2p.extend.Packet;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;
import java.util.TimeZone;

public class Ex_DayTime_t {

	public short year;
	public byte month;
	public byte day;
	public byte wday;
	public byte hour;
	public byte minute;
	public byte second;

	/**
	 * content must hold at least 8 bytes: a two-byte year, then month, day, weekday, hour, minute
	 * and second; wday is kept but no conversion here reads it.
	 */
	public Ex_DayTime_t(byte[] content) {

		year = Packet.byteArrayToShort_Little(content, 0);
		month = content[2];
		day = content[3];
		wday = content[4];
		hour = content[5];
		minute = content[6];
		second = content[7];
	}

	public boolean isExpire() {
		if (getTimeInMillis(false) < Calendar.getInstance().getTimeInMillis())
			return true;
		return false;
	}

	public long getTimeInMillis(boolean isGmt) {
		Calendar calendar;
		if (isGmt)
			calendar = Calendar.getInstance(TimeZone.getTimeZone("gmt"));
		else
			calendar = Calendar.getInstance();
		
		// Setting the six fields leaves the milliseconds of the current instant in place, so they
		// are cleared first to make results repeatable.
		calendar.set(Calendar.MILLISECOND, 0);
		calendar.set(year, month, day, hour, minute, second);

		return calendar.getTimeInMillis();
	}

	public String getLocalTime(boolean bSystemTime) {
		Calendar calendar = Calendar.getInstance(TimeZone.getDefault());

		// With true the fields are read as GMT, so a stored 10:00 shows as 12:00 on a device at
		// UTC+2; with false they are shown as stored.
		calendar.setTimeInMillis(getTimeInMillis(bSystemTime));

		SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.US);
		df.setTimeZone(TimeZone.getDefault());
		return df.format(calendar.getTime());
	}

	public static byte[] parseContent(int year, int month, int day, int wday, int hour, int minute, int second) {
		byte[] timerbuf = new byte[8];
		System.arraycopy(Packet.shortToByteArray_Little((short) year), 0, timerbuf, 0, 2);

		timerbuf[2] = (byte) month;
		timerbuf[3] = (byte) day;
		timerbuf[4] = (byte) wday;
		timerbuf[5] = (byte) hour;
		timerbuf[6] = (byte) minute;
		timerbuf[7] = (byte) second;

		return timerbuf;
	}
	
	/**
	 * Writes seven bytes with no weekday; year 300 is written low byte first as 0x2C 0x01.
	 */
	public static byte[] parseContentSensorCam(int year, int month, int day, int hour, int minute,int second) {

		byte[] timerbuf = new byte[7];
		
		timerbuf[0] = (byte) (year & 0xFF);
		timerbuf[1] = (byte) ((year >> 8) & 0xFF);
		timerbuf[2] = (byte) (month );
		timerbuf[3] = (byte) (day );
		timerbuf[4] = (byte) (hour);
		timerbuf[5] = (byte) (minute );
		timerbuf[6] = (byte) (second );
				
		return timerbuf;
	}

}
