package com.fenvarel.enums;

/**
 * Weekdays from Monday (0) to Sunday (6). The type is the bit of the gateway's schedule weekday
 * mask and the index into the weekday flags of JswSchedule.
 */
public enum WeekdayEnum {
	Monday(0),
	Tuesday(1),
	Wednesday(2),
	Thursday(3),
	Friday(4),
	Saturday(5),
	Sunday(6);

	private final int type;

	WeekdayEnum(int type) {
		this.type = type;
	}

	public int getType() {
		return type;
	}

	/**
	 * Null for a type outside 0..6.
	 */
	public static WeekdayEnum getInstance(int type) {
		for (WeekdayEnum day : values()) {
			if (day.type == type) return day;
		}
		return null;
	}
}
