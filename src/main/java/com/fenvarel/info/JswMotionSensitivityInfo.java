/*
 * Carries a time zone string and a daylight-saving flag in a 16-byte record, with the zone text in
 * bytes 0-13 and the flag at byte 14. getData packs the current values; setData reads the
 * zero-terminated text through getString, normalizes it with formatUTC into GMT plus sign, hours
 * and minutes, then reads the flag.
 */
package com.fenvarel.info;

/**
 * Note：ip camera motion sensitivity
 */
public class JswMotionSensitivityInfo
{
	final static int HEAD_LEN=16;
	String strTimeZone;
	boolean isDaylightSaving=false;

	public JswMotionSensitivityInfo(String time_zone,boolean bDayLightRef)
	{
		this.strTimeZone=time_zone;
		this.isDaylightSaving=bDayLightRef;
	}

	public byte[] getData()
	{
		byte[] timeZoneData=strTimeZone.getBytes();
		byte[] data=new byte[HEAD_LEN];
		System.arraycopy( timeZoneData, 0, data, 0, timeZoneData.length>14?14:timeZoneData.length);
		data[HEAD_LEN-2]=isDaylightSaving?(byte)1:(byte)0;
		return data;
	}

	public void setData(byte[] data)
	{
		this.strTimeZone=formatUTC(getString(data,0));
		// The flag is read only when the array reaches byte 14, and only a stored 1 means daylight
		// saving.
		if(data.length>HEAD_LEN-2)
			isDaylightSaving=data[HEAD_LEN-2]==1?true:false;
	}

	public String getTimezone()
	{
		return strTimeZone;
	}

	public boolean idDaylightSaving()
	{
		return isDaylightSaving;
	}

	/**
	 * Collects bytes from offset up to the first zero or the array end, casting each to char; a
	 * negative offset yields an empty string.
	 */
	private static String getString(byte[] data, int offset)
	{

		if (offset < 0)
		{
			return "";
		}
		StringBuilder sb = new StringBuilder("");
		for (int i = offset; i < data.length; i++)
		{
			if (data[i] == '\0')
			{
				break;
			}
			sb.append((char) data[i]);
		}
		return sb.toString();
	}
	
	/**
	 * Example: UTC+8 becomes GMT+08:00 and gmt-5:30 becomes GMT-05:30; null, three characters or
	 * fewer, or any other prefix gives GMT+00:00.
	 */
	private static String formatUTC(String strTimeZone)
	{
		StringBuffer sb=new StringBuffer("GMT");

		boolean bMin=false;
		if(null!=strTimeZone&&strTimeZone.length()>3)
		{
			strTimeZone=strTimeZone.toUpperCase();
			if((strTimeZone.charAt(0)=='U'&&strTimeZone.charAt(1)=='T'&&strTimeZone.charAt(2)=='C')
					||(strTimeZone.charAt(0)=='G'&&strTimeZone.charAt(1)=='M'&&strTimeZone.charAt(2)=='T'))
			{
				strTimeZone=strTimeZone.substring(3);

				if(strTimeZone.charAt(0)=='-')
				{
					// bMin keeps the minus when the hour parses to 0, e.g. GMT-0:30 gives
					// GMT-00:30 rather than GMT+00:30.
					bMin=true;
					if(strTimeZone.length()==1)
						strTimeZone="0";
				}
				if(strTimeZone.charAt(0)=='+')
				{
					strTimeZone=strTimeZone.substring(1);
					if(strTimeZone.length()==0)
						strTimeZone="0";
				}

				String[] timezone=strTimeZone.split(":");

				int nZoneH =0;
				int nZoneM =0;
				if(timezone.length<=1)
				{
					// Non-numeric hour or minute text makes Integer.parseInt throw
					// NumberFormatException, which escapes setData.
					nZoneH =Integer.parseInt(strTimeZone);
				}
				else
				{
					nZoneH =Integer.parseInt(timezone[0]);
					nZoneM =Integer.parseInt(timezone[1]);
				}
				if(nZoneH >=0)
				{
					if(bMin)
						sb.append('-');
					else
						sb.append('+');
				}
				else
				{
					sb.append('-');
					nZoneH =-nZoneH ;
				}
				sb.append(String.format("%02d", nZoneH ));
				sb.append(':');
				sb.append(String.format("%02d", nZoneM ));
			}
			else
				sb.append("+00:00");
		}
		else     
			sb.append("+00:00");
		return sb.toString();
	}
}
