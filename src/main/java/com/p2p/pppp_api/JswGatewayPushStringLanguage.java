/*
 * Holds a push string language as a PushStringLanguageEnum and moves it to and from a 4-byte
 * integer at offset 0. English is the default until another id is set.
 */
package com.p2p.pppp_api;

import com.fenvarel.enums.PushStringLanguageEnum;

public class JswGatewayPushStringLanguage extends JswGatewayBase {
	public static final int LEN_HEAD = 4;
	private static final int OFFSET_PUSH_STRING_LANGUAGE_ID = 0;
	private PushStringLanguageEnum pushStringLanguageID = PushStringLanguageEnum.LAN_ID_ENGLISH;

	public JswGatewayPushStringLanguage() {}

	public JswGatewayPushStringLanguage(int language_id) {
		setPushStringLanguageID(language_id);
	}

	/**
	 * Writes the enum's own getID() value, not the switch number it was chosen by.
	 */
	public byte[] getIdBytes() {
		byte[] data = new byte[LEN_HEAD];
		setBytesOfInt(data, OFFSET_PUSH_STRING_LANGUAGE_ID,pushStringLanguageID.getID());
		return data;
	}

	/**
	 * Returns false and keeps the current language when data is null or shorter than 4 bytes.
	 */
	public boolean setData(byte[] data) {
		if (data == null || data.length < LEN_HEAD) {
			return false;
		}
		setPushStringLanguageID(bytesToInt(data, 0, LEN_HEAD));
		return true;
	}

	public PushStringLanguageEnum getPushStringLanguageID() {
		return pushStringLanguageID;
	}

	/**
	 * Maps wire ids 1 to 8 to languages. Id 2 and every unlisted id, including 0 and negatives,
	 * give English, so an unknown id never fails.
	 */
	public void setPushStringLanguageID(int id) {
		switch (id) {
		case 1:
			pushStringLanguageID = PushStringLanguageEnum.LAN_ID_GERMAN;
			break;
		case 2:
			pushStringLanguageID = PushStringLanguageEnum.LAN_ID_ENGLISH;
			break;
		case 3:
			pushStringLanguageID = PushStringLanguageEnum.LAN_ID_FRENCH;
			break;
		case 4:
			pushStringLanguageID = PushStringLanguageEnum.LAN_ID_DUTCH;
			break;
		case 5:
			pushStringLanguageID = PushStringLanguageEnum.LAN_ID_DANISH;
			break;
		case 6:
			pushStringLanguageID = PushStringLanguageEnum.LAN_ID_SWEDISH;
			break;
		case 7:
			pushStringLanguageID = PushStringLanguageEnum.LAN_ID_ITALIAN;
			break;
		case 8:
			pushStringLanguageID = PushStringLanguageEnum.LAN_ID_SPANISH;
			break;
		default:
			pushStringLanguageID = PushStringLanguageEnum.LAN_ID_ENGLISH;
			break;
		}
	}
}
