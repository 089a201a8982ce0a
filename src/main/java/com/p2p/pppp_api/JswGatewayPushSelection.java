/*
 * Decodes and encodes a push-selection setting carried as a single 4-byte integer. The integer is
 * split into a 0/1 flag for each entry of PushSelectionEnum's value table, and those flags are
 * summed back into the integer. setData fills the instance's flag array and also publishes it as
 * JswNotificationInfo's static array.
 */
package com.p2p.pppp_api;

import com.fenvarel.enums.PushSelectionEnum;
import com.fenvarel.info.JswNotificationInfo;

public class JswGatewayPushSelection extends JswGatewayBase {
	public static final int LEN_HEAD = 4;
	private static final int OFFSET_PUSH_SELECTION = 0;
	private int[] pushSelectionSettingArray;
	private int selectionType;

	public JswGatewayPushSelection() {
		pushSelectionSettingArray = new int[PushSelectionEnum.getSize()];
	}

	/**
	 * Encodes an already-summed type into 4 bytes at offset 0.
	 */
	public static byte[] getBytes(int pushSelacionType) {
		byte[] data = new byte[LEN_HEAD];
		setBytesOfInt(data, OFFSET_PUSH_SELECTION, pushSelacionType);
		return data;
	}

	public boolean setData(byte[] data) {
		if (data == null || data.length < LEN_HEAD) {
			return false;
		}
		selectionType = bytesToInt(data, OFFSET_PUSH_SELECTION, LEN_HEAD);
		setPushSelectionSetting(selectionType);
		return true;
	}

	/**
	 * Walks the value table from the last entry down, setting a flag and subtracting each value
	 * that still fits in what remains. For example, with values 1, 2, 4 a type of 5 gives flags 1,
	 * 0, 1.
	 */
	private void setPushSelectionSetting(int type) {
		int value;
		for (int i = PushSelectionEnum.getSize() - 1; i > -1; i--) {
			value = type - PushSelectionEnum.getPushSelectionSettingArray()[i];
			if (value < 0) {
				pushSelectionSettingArray[i] = 0;
			} else {
				type -= PushSelectionEnum.getPushSelectionSettingArray()[i];
				pushSelectionSettingArray[i] = 1;
			}
		}
		// Shares this instance's array by reference, so later decoding on this instance also
		// changes what JswNotificationInfo sees.
		JswNotificationInfo.pushSelectionSettingArray = pushSelectionSettingArray;
	}

	public int[] getPushSelectionSettingArray() {
		return pushSelectionSettingArray;
	}
	
	/**
	 * Inverse of the decoding: adds the table value for each index whose flag is exactly 1; the
	 * array needs at least getSize() entries.
	 */
	public static Integer fetchPushSelectionSettingType(int[] array) {
		int type = 0;
		for (int i = 0; i < PushSelectionEnum.getSize(); i++) {
			if (array[i] == 1)
				type += PushSelectionEnum.getPushSelectionSettingArray()[i];
		}

		return type;
	}
}
