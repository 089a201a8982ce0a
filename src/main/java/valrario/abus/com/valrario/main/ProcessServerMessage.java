/*
 * Builds a display line from a message Bundle by taking its "msg" text, finding a device id in it,
 * and looking up the system name for that id in the database. The name then replaces the id at the
 * front of the message. The Bundle's "google.sent_time" can also be read, with a missing value
 * given as 0.
 */
package valrario.abus.com.valrario.main;

import android.content.Context;
import android.os.Bundle;

import com.fenvarel.database.DatabaseHelper;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class ProcessServerMessage {
	
	public Bundle message;
	public String sysName;
	public int sysIndex;
	public String sysPassword;
	public Context context;
	public String strDID;

	public String msg;
	
	public ProcessServerMessage(Context context, Bundle message) {
		this.message = message;
		this.context = context;
	}
	
	/**
	 * Returns null when no name is found or the lookup throws. For example, "ABCD-123456-EFGHI
	 * armed" gives the name, then " - ", then " armed" with the id removed.
	 */
	public String combineServerMessage() {
		String serverMsg = message.getString("msg", "no message");
		strDID = findDidInServerMessage(serverMsg);
		// query data base
		DatabaseHelper dbHelper = new DatabaseHelper(context);
		try {
			sysName = dbHelper.querySystemName(strDID);
		} catch (Exception e) {
			e.printStackTrace();
		}
		dbHelper.close();
		if (sysName == null) {
			return null;
		} else {
			String processed = serverMsg.replaceAll(strDID, "");
			return sysName + " - " + processed;
		}
	}
	
	public String findDidInServerMessage(String message) {
		if (message == null) {
			return null;
		}
		// 17 is the length of one match (4 + 1 + 6 + 1 + 5), so a shorter message cannot hold an
		// id.
		if (message.length() >= 17) {
			Pattern p = Pattern.compile("[a-zA-Z]{4}-[0-9]{6}-[a-zA-Z]{5}");
			Matcher m = p.matcher(message);
			if (m.find()) {
				return message.substring(m.start(), m.start() + 17);
			} else {
				return null;
			}
		} else {
			return null;
		}
	}
	
	public long pickupGoogleSentTime() {
		// -1 is the default when the key is absent, and it is turned into 0 for callers.
		Long data = message.getLong("google.sent_time", -1);
		if (data == -1) {
			return 0;
		} else {
			return data;
		}
	}
}
