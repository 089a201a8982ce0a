/*
 * Converts a JswSchedule to and from a 16-byte record. The record is a 4-byte device id followed
 * by six 2-byte fields: schedule id, random flag, weekday mask, start minute, end minute and
 * active flag. The weekday mask is unpacked into per-day repeat flags, and the minutes of the day
 * into hour/minute pairs. getData packs them back the same way.
 */
package com.p2p.pppp_api;

import com.fenvarel.enums.WeekdayEnum;
import com.fenvarel.info.JswSchedule;

public class JswGatewaySchedule extends JswGatewayBase {
	/**
	 * One int plus six shorts.
	 */
	public static final int LEN_HEAD = 4 + 2*6;

	/**
	 * Reads from offset without a length check, so the caller must ensure at least 16 bytes
	 * remain.
	 */
	public static JswSchedule parseData(byte[] data, int offset) {
		int devId = bytesToInt(data, offset, 4);
		offset += 4;
		short id = bytesToShort(data, offset, 2);
		offset += 2;
		short random = bytesToShort(data, offset, 2);
		offset += 2;
		short weekday = bytesToShort(data, offset, 2);
		offset += 2;
		short startTime = bytesToShort(data, offset, 2); // minutes, 0~1439
		offset += 2;
		short endTime = bytesToShort(data, offset, 2);
		offset += 2;
		short active = bytesToShort(data, offset, 2);
		JswSchedule schedule = new JswSchedule();
		schedule.setDevId(devId);
		schedule.setId(id);
		schedule.setRandom(random>0? true : false);
		// Bit i of the mask is day WeekdayEnum.getInstance(i), for i from 0 to 6. For example, a
		// mask of 5 (bits 0 and 2) repeats on days 0 and 2 only.
		int mask = 1;
		for (int i = 0; i < 7; i++) {
			WeekdayEnum day = WeekdayEnum.getInstance(i);
			if ((weekday & mask) > 0) {
				schedule.setRepeat(day, true);
			} else {
				schedule.setRepeat(day, false);
			}
			mask = mask * 2;
		}
		// For example, 570 minutes gives hour 9, minute 30.
		schedule.setStartHour(startTime / 60); // 0~23
		schedule.setStartMinute(startTime % 60); // 0~59
		schedule.setEndHour(endTime / 60); // 0~23
		schedule.setEndMinute(endTime % 60); // 0~59
		schedule.setActive(active > 0? true : false);
		
		return schedule;
	}

	public static byte[] getData(JswSchedule schedule) {
		byte[] data = new byte[LEN_HEAD];
		int devId = schedule.getDevId();
		int offset = 0;
		setBytesOfInt(data, offset, devId);
		offset += 4;
		setBytesOfShort(data, offset, (short)schedule.getId());
		offset += 2;
		setBytesOfShort(data, offset, schedule.isRandom()? (short)1 : (short)0);
		offset += 2;
		int mask = 1;
		int sum = 0;
		for (int i = 0; i < 7; i++) {
			WeekdayEnum day = WeekdayEnum.getInstance(i);
			if (schedule.getRepeat(day)) {
				sum += mask;
			}
			mask = mask * 2;
		}
		setBytesOfShort(data, offset, (short)sum);
		offset += 2;
		// Inverse of the split in parseData: 9:30 becomes 9×60+30 = 570.
		int startTime = schedule.getStartHour()*60 + schedule.getStartMinute();
		setBytesOfShort(data, offset, (short)startTime);
		offset += 2;
		int endTime = schedule.getEndHour()*60 + schedule.getEndMinute();
		setBytesOfShort(data, offset, (short)endTime);
		offset += 2;
		// The last field ends at byte 16, filling the buffer exactly.
		setBytesOfShort(data, offset, schedule.isActive()? (short)1 : (short)0);
		
		return data;
	}

}
