/*
 * Converts push-notification settings between JswNotificationInfo and a gateway byte layout. There
 * is one pair of methods for the older layout and one pair, the FW209 pair, for the newer one.
 * Both layouts share a 106-byte head: a 64-byte SMS key at offset 0, a 32-byte SMS number at
 * offset 64, and five 2-byte fields starting at offset 96. One 64-byte slot per email account
 * follows the head. The layouts differ only in the first 2-byte field, which the FW209 pair splits
 * into an SMS flag byte and an ISP byte.
 */
package com.p2p.pppp_api;

import com.fenvarel.info.JswNotificationInfo;
import com.jswutils.MLog;

import java.util.Arrays;

public class JswGatewayPush extends JswGatewayBase {
	private static final MLog Log = new MLog(false);
	/**
	 * Size of the fixed part: 64 + 32 + 5×2 = 106 bytes; the email slots start right after it.
	 */
	private static final int LEN_HEAD = 106;
	/**
	 * Returns null for buffers shorter than the head; otherwise every head field is read, and the
	 * email slots fill successive indexes of the account list.
	 */
	public static JswNotificationInfo parseData(byte[] data) {
		int dataLen = data.length;
		if (dataLen < LEN_HEAD)
			return null;
		JswNotificationInfo notification = new JswNotificationInfo();
		notification.setSmsKey(bytesToString(data, 0, 64));
		notification.setSmsNumber(bytesToString(data, 64, 32));
		
		int offset = 96;
		short useSMS = bytesToShort(data, offset, 2);
		offset += 2;
		short smsRoute = bytesToShort(data, offset, 2);
		offset += 2;
		short useNotification = bytesToShort(data, offset, 2);
		offset += 2;
		short useEmail = bytesToShort(data, offset, 2);
		offset += 2;
		int useEmailCount = bytesToShort(data, offset, 2);
		// Any positive value counts as enabled, so 0 and negative values both read as off.
		notification.setUseSMS(useSMS > 0 ? true : false);
		notification.setSmsRoute(smsRoute);
		notification.setUseNotification(useNotification > 0 ? true : false);
		notification.setUseEmail(useEmail > 0 ? true : false);
		offset += 2;
		// Clamps the declared count to the slots the buffer actually holds, so reading never runs
		// past the end. For example, 234 bytes leave (234-106)/64 = 2 slots even if the count says
		// 5. A negative count makes both loops skip.
		if (useEmailCount > (dataLen - offset) / 64)
			useEmailCount = (dataLen - offset) / 64;
		Log.d("JswPush", "Count=" + useEmailCount);
		for (int i = 0; i < useEmailCount; i++) {
			notification.setEmailAccount(i, bytesToString(data, offset, 64));
			offset += 64;
		}
		// Only logs the stored accounts back; it changes nothing.
		for (int i = 0; i < useEmailCount; i++) {
			String info = notification.getEmailAccount(i);
			Log.d("JswPush", "Account=" + info);
		}
		
		return notification;
	}
	
	public static JswNotificationInfo parseDataAfterFW209(byte[] data) {
		int dataLen = data.length;
		if (dataLen < LEN_HEAD)
			return null;
		JswNotificationInfo notification = new JswNotificationInfo();
		notification.setSmsKey(bytesToString(data, 0, 64));
		notification.setSmsNumber(bytesToString(data, 64, 32));
		
		int offset = 96;
		// In this layout byte 96 is the SMS flag and byte 97 the ISP flag, each counted as set
		// when non-zero.
		boolean useSMS = data[offset] != '\0';
		// The ISP flag is kept as the string "0" or "1", not as a boolean.
		String ispOperator = data[offset+1] == '\0'? "0" : "1";
		offset += 2;
		short smsRoute = bytesToShort(data, offset, 2);
		offset += 2;
		short useNotification = bytesToShort(data, offset, 2);
		offset += 2;
		short useEmail = bytesToShort(data, offset, 2);
		offset += 2;
		int useEmailCount = bytesToShort(data, offset, 2);
		notification.setUseSMS(useSMS);
		notification.setIsp_service(ispOperator);
		notification.setSmsRoute(smsRoute);
		notification.setUseNotification(useNotification > 0 ? true : false);
		notification.setUseEmail(useEmail > 0 ? true : false);
		offset += 2;
		if (useEmailCount > (dataLen - offset) / 64)
			useEmailCount = (dataLen - offset) / 64;
		Log.d("JswPush", "Count=" + useEmailCount);
		for (int i = 0; i < useEmailCount; i++) {
			notification.setEmailAccount(i, bytesToString(data, offset, 64));
			offset += 64;
		}
		
		Log.d("JswPush", "parseDataAfterFW209(), isUseSMS= " + notification.isUseSMS() + ", info.getIsp_service()= " + notification.getIsp_service()
				+ ", SmsKey= " + notification.getSmsKey() + ", SmsNumber= " + notification.getSmsNumber());
		return notification;
	}
	
	/**
	 * Builds the older layout with room for getMaxEmailAccount() slots, so 3 accounts give 106 +
	 * 3×64 = 298 bytes; the count field holds that same number.
	 */
	public static byte[] getData(JswNotificationInfo info) {
		Log.d("JswPush", " Values = " + info.isUseSMS() + info.getSmsKey() + " " + info.getSmsNumber());
		// The same short value sizes the buffer, fills the 2-byte count field and bounds the loop,
		// so the three always agree.
		short count = (short) info.getMaxEmailAccount();
		byte[] data = new byte[LEN_HEAD + 64*count];
		Arrays.fill(data, (byte) 0);
		setBytesOfString(data, 0, info.getSmsKey(), 64);
		setBytesOfString(data, 64, info.getSmsNumber(), 32);
		int offset = 96;
		setBytesOfShort(data, offset, info.isUseSMS() ? (short) 1 : (short)0);
		offset += 2;
		setBytesOfShort(data, offset, info.getSmsRoute());
		offset += 2;
		setBytesOfShort(data, offset, info.isUseNotification() ? (short) 1 : (short)0);
		offset += 2;
		setBytesOfShort(data, offset, info.isUseEmail()? (short)1 : (short)0);
		offset += 2;
		Log.d("Jsw", "EMAIL COUNT=" + count);
		setBytesOfShort(data, offset, count);
		offset += 2;
		for (int i = 0; i < count; i++) {
			Log.d("Jsw", "Email= " + info.getEmailAccount(i));
			setBytesOfString(data, offset, info.getEmailAccount(i), 64);
			offset += 64;
		}
		return data;
	}
	
	/**
	 * Same as getData except for bytes 96 and 97, which hold the SMS flag and the ISP value as
	 * one-byte fields written by setBytesofChar.
	 */
	public static byte[] getDataAfterFW209(JswNotificationInfo info) {
		Log.d("JswPush", "getDataAfterFW209(), isUseSMS= " + info.isUseSMS() + ", info.getIsp_service()= " + info.getIsp_service()
				+ ", SmsKey= " + info.getSmsKey() + ", SmsNumber= " + info.getSmsNumber());
		short count = (short) info.getMaxEmailAccount();
		byte[] data = new byte[LEN_HEAD + 64*count];
		Arrays.fill(data, (byte) 0);
		setBytesOfString(data, 0, info.getSmsKey(), 64);
		setBytesOfString(data, 64, info.getSmsNumber(), 32);
		int offset = 96;
		// The SMS flag is passed as the text "1" or "0", and the ISP value as its stored string,
		// one byte each.
		setBytesofChar(data, offset, String.valueOf(info.isUseSMS() ? 1 : 0), 1);
		offset += 1;
		setBytesofChar(data, offset, info.getIsp_service(), 1);
		offset += 1;
		setBytesOfShort(data, offset, info.getSmsRoute());
		offset += 2;
		setBytesOfShort(data, offset, info.isUseNotification() ? (short) 1 : (short)0);
		offset += 2;
		setBytesOfShort(data, offset, info.isUseEmail()? (short)1 : (short)0);
		offset += 2;
		Log.d("Jsw", "EMAIL COUNT=" + count);
		setBytesOfShort(data, offset, count);
		offset += 2;
		for (int i = 0; i < count; i++) {
			Log.d("Jsw", "Email= " + info.getEmailAccount(i));
			setBytesOfString(data, offset, info.getEmailAccount(i), 64);
			offset += 64;
		}
		return data;
	}
}
