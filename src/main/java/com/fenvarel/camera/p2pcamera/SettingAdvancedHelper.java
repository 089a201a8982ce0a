package com.fenvarel.camera.p2pcamera;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Time zones a camera can be set to, in the "GMT±HH:MM" form JswTimezoneInfo matches against;
 * index 15 (JswTimezoneInfo.DEFAULT_TIMEZONE0_INDEX) is GMT+00:00.
 */
public class SettingAdvancedHelper {

	public static final String[] mTimeZoneAdapterItems = { "GMT-12:00", "GMT-11:00", "GMT-10:00", "GMT-09:30",
			"GMT-09:00", "GMT-08:00", "GMT-07:00", "GMT-06:00", "GMT-05:00", "GMT-04:30", "GMT-04:00", "GMT-03:30",
			"GMT-03:00", "GMT-02:00", "GMT-01:00", "GMT+00:00", "GMT+01:00", "GMT+02:00", "GMT+03:00", "GMT+03:30",
			"GMT+04:00", "GMT+04:30", "GMT+05:00", "GMT+05:30", "GMT+05:45", "GMT+06:00", "GMT+06:30", "GMT+07:00",
			"GMT+08:00", "GMT+08:45", "GMT+09:00", "GMT+09:30", "GMT+10:00", "GMT+10:30", "GMT+11:00", "GMT+12:00",
			"GMT+12:45", "GMT+13:00", "GMT+14:00" };

	private static final Pattern ZONE = Pattern.compile("(?i)(?:UTC|GMT)\\s*([+-])?(\\d{1,2})?(?::(\\d{2}))?");

	/**
	 * Writes a zone such as "UTC+8" or "gmt-3:30" as "GMT+08:00" / "GMT-03:30" (gmt true) or with
	 * "UTC" (gmt false). Anything else, such as null or a "fetching" label, comes back unchanged.
	 */
	public static String parseDayLightSavingUTC(String value, boolean gmt) {
		if (value == null) {
			return null;
		}
		Matcher m = ZONE.matcher(value.trim());
		if (!m.matches()) {
			return value;
		}
		int hour = m.group(2) == null ? 0 : Integer.parseInt(m.group(2));
		int minute = m.group(3) == null ? 0 : Integer.parseInt(m.group(3));
		String sign = m.group(1) == null ? "+" : m.group(1);
		return String.format("%s%s%02d:%02d", gmt ? "GMT" : "UTC", sign, hour, minute);
	}
}
