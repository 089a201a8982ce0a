/*
 * Adds a download URL, a thumbnail URL and a file kind to a folder entry. It also reads the event
 * time and photo number from the title, which must start with underscore-separated year, month,
 * day, hour, minute and second numbers.
 */
package com.fenvarel.cloud.drive;

import java.util.Date;
import java.util.StringTokenizer;

public class JswDriveFileInfo extends JswDriveFolderInfo {

	public JswDriveFileInfo(String title, String id, String url, String thumb,
			JswDriveFileEnum type) {
		super(title, id);
		setDownloadUrl(url);
		setType(type);
		setThumbUrl(thumb);
	}

	private String downloadUrl;
	private String thumbUrl;
	private JswDriveFileEnum type;

	public String getDownloadUrl() {
		return downloadUrl;
	}

	public void setDownloadUrl(String downloadUrl) {
		this.downloadUrl = downloadUrl;
	}

	public JswDriveFileEnum getType() {
		return type;
	}

	public void setType(JswDriveFileEnum type) {
		this.type = type;
	}

	public String getThumbUrl() {
		return thumbUrl;
	}

	public void setThumbUrl(String thumbUrl) {
		this.thumbUrl = thumbUrl;
	}

	public long getDateTime() {
		// The title's wall-clock fields are parsed in the device zone. Then getTimezoneOffset
		// minutes (positive west of UTC) times 60000 are subtracted, giving the instant those
		// fields name in UTC; in a zone one hour east of UTC, 3,600,000 ms are added.
		Date aDate = nameToDate(getTitle());
		return aDate.getTime() - aDate.getTimezoneOffset()*60000;
	}

	@SuppressWarnings("deprecation")
	private Date nameToDate(String name) {
		Date aDate = new Date();
		// Day is set to 1 before year and month, so a current day such as 31 cannot roll into the
		// next month when a shorter month is set.
		aDate.setDate(1);
		StringTokenizer st = new StringTokenizer(name, "_");
		aDate.setYear(Integer.parseInt(st.nextToken()) - 1900);
		aDate.setMonth(Integer.parseInt(st.nextToken()) - 1);
		aDate.setDate(Integer.parseInt(st.nextToken()));
		aDate.setHours(Integer.parseInt(st.nextToken()));
		aDate.setMinutes(Integer.parseInt(st.nextToken()));
		aDate.setSeconds(Integer.parseInt(st.nextToken()));
		return aDate;
	}

	// The photo number is the part of the last "_" token before the extension.
	public int getPhotoNumber(){
		String sNumber1;
		String sNumber2="0";;
		
		StringTokenizer st = new StringTokenizer(getTitle(), "_");
		while(st.hasMoreTokens())
			sNumber2 = st.nextToken();		

		// Throws if the last token has no '.', and also for a title with no tokens, which leaves
		// the default "0".
		sNumber1 = sNumber2.substring(0, sNumber2.indexOf("."));
		return Integer.parseInt(sNumber1);
	}
}
