/*
 * Decodes the device's sensor table, made of consecutive 28-byte records, and builds the small
 * request buffers for listing and pairing sensors. One instance keeps the fields of the last
 * record it parsed, a running record index and per-type counters. Every parse therefore overwrites
 * that shared state. getSensorList is the only caller that fills the counters, so it must run
 * before the isMax...Reached checks are meaningful.
 */
package com.fenvarel.camera.p2p.extend;

import com.p2p.extend.Packet;
import android.util.Log;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class Ex_IOCTRLSensorSetup {

	public static final int SET_RF_PAIRING_REQ = 0xB0;
	public static final int SET_RF_PAIRING_RESP = 0xB1;
	public static final int SET_RF_ADD_DEVICE_REQ = 0xB2;
	public static final int SET_RF_ADD_DEVICE_RESP = 0xB3;

	public static final int GET_RF_DEVICE_LIST_REQ = 0xB4;
	public static final int GET_RF_DEVICE_LIST_RESP = 0xB5;

	public static final int LEN_SENSOR_ADD = 32;
	public static final int LEN_SENSOR = 28;
	public static final int LEN_PAIRRING_RESP = 16;
	/**
	 * This gives room for 12 records of 28 bytes, 336 bytes in all.
	 */
	public static final int LEN_LIST = LEN_SENSOR * 12;
	public static final int INDEX_MAX = 23;

	public static final int SENSOR_QUANTITIES = 20;
	public static final int SENSOR_INDEX_MIN = 3;
	/**
	 * The hex hash code is added so that log lines from different instances can be told apart.
	 */
	private final String TAG = this.getClass().getSimpleName()
	        + "@" + Integer.toHexString(this.hashCode());
	private int index;
	private byte enable;
	private byte type;
	private byte alarm;
	private byte nodeId;
	private byte misc;
	private byte position;
	private byte[] sensorId = new byte[4];
	private byte[] bytSensorName = new byte[18];
	private String sensorName;
	private int count_magnetic = 0;
	private int count_PIR = 0;
	private int count_power_switch = 0;
	private int count_indoor_siren = 0;
	private int count_smoke_detector = 0;
	private int count_remoter = 0;
	private int count_tag = 0;
	/**
	 * These per-type limits are compared against the counters by the isMax...Reached methods.
	 */
	private int maxPowerSwitchQuantities = 1;
	private int maxIndoorSirenQuantities = 1;
	private int maxSmokeDetectorQuantities = 1;
	private int maxRemoterQuantities = 2;
	private int maxTagQuantities = 8;
	public Ex_IOCTRLSensorSetup() {
		index = 0;
		sensorName = "";
		reset();
	}

	private void resetQuantities() {
		count_magnetic = 0;
		count_PIR = 0;
		count_power_switch = 0;
		count_indoor_siren = 0;
		count_smoke_detector = 0;
		count_remoter = 0;
		count_tag = 0;
	}

	/**
	 * The counters and index restart at zero. Records are walked every 28 bytes, and index becomes
	 * 1-based once incremented. The first three records are never listed or counted: with five
	 * enabled records, only records 4 and 5 are returned. A buffer shorter than one record gives
	 * an empty list.
	 */
	public List<SensorInfo> getSensorList(byte[] bytValue) {
		resetQuantities();
		List<SensorInfo> _SensorList = new ArrayList<SensorInfo>();
		int offset = index = 0;
		if (bytValue.length < LEN_SENSOR) {
			return _SensorList;
		}

		do {
			SensorInfo sensor = getSensorInfo(bytValue, offset);
			index++;
			if (sensor.isEnable() && index > SENSOR_INDEX_MIN) {
				countSensorQuantities();
				_SensorList.add(sensor);
			}
			offset += LEN_SENSOR;
		} while (offset < bytValue.length);

		return _SensorList;
	}

	/**
	 * Returns up to the first three records whether they are enabled or not, without touching the
	 * type counters.
	 */
	public List<SensorInfo> getStoredPositionList(byte[] bytValue) {
		List<SensorInfo> _SensorList = new ArrayList<SensorInfo>();
		int offset = index = 0;
		if (bytValue.length < LEN_SENSOR) {
			return _SensorList;
		}

		do {
			SensorInfo sensor = getSensorInfo(bytValue, offset);
			index++;
			_SensorList.add(sensor);
			offset += LEN_SENSOR;
		} while (offset < bytValue.length && index<SENSOR_INDEX_MIN);
		return _SensorList;
	}

	public SensorInfo getSensorInfo(byte[] bytData, int offset) {
		setSensorData(bytData, offset);
		return getSensorInfo();
	}

	/**
	 * Record layout: a 4-byte id, then one byte each for enable, type, alarm, node id, misc and
	 * position, then an 18-byte name. The returned offset points just past the position byte, not
	 * past the name. A null buffer resets the fields and returns the offset unchanged.
	 */
	public int setSensorData(byte[] bytValue, int offset) {
		if (bytValue == null) {
			reset();
			Log.e(TAG, "setSensorData error, ");
		} else {
			System.arraycopy(bytValue, offset, sensorId, 0, 4);
			offset += 4;
			enable = (byte) (bytValue[offset++] & 0xFF);
			type = (byte) (bytValue[offset++] & 0xFF);
			alarm = (byte) (bytValue[offset++] & 0xFF);
			nodeId = (byte) (bytValue[offset++] & 0xFF);
			misc = (byte) (bytValue[offset++] & 0xFF);
			position = (byte) (bytValue[offset++] & 0xFF);
			System.arraycopy(bytValue, offset, bytSensorName, 0, bytSensorName.length);
			try {
				// Every NUL in the name is removed, not only trailing padding.
				sensorName = new String(bytValue, offset, bytSensorName.length, "UTF-8").replace("\0", "");
			}catch (UnsupportedEncodingException e) {
				Log.e(TAG, "Sensor Parse error: " + e.toString());
				e.printStackTrace();
			}
			String log = "index= " + index + ", enable= " + (enable == 1 || enable == 17)
					+ ", valrarioMode= " + (enable == 0x11) + ", pos= " + position + ", type= " + type + ", id= "
					+ Packet.byteArrayToInt_Little(sensorId) + ", arm= " + alarm + ", node= "
					+ nodeId + ", misc= " + misc + ", name= " + sensorName;
			// An enable value of 1 or 17 is logged at warning level and any other value at
			// verbose.
			if (enable == 1 || enable == 17) {
				Log.w(TAG, log);
			} else {
				Log.v(TAG, log);
			}
		}
		return offset;
	}

	/**
	 * Builds the result from whatever record setSensorData decoded last, together with the current
	 * index.
	 */
	public SensorInfo getSensorInfo() {
		return new SensorInfo(index, sensorId, enable, type,
				alarm, nodeId, misc, position, sensorName);
	}

	private void reset() {
		index = 0;
		enable = 0;
		type = 0;
		alarm = 0;
		nodeId = 0;
		misc = 0;
		position = 0;
		sensorName = "";
		Arrays.fill(sensorId, (byte) 0);
		Arrays.fill(bytSensorName, (byte) 0);
	}

	/**
	 * Only the seven listed type codes are counted, and a record of any other type changes no
	 * counter.
	 */
	private void countSensorQuantities() {
		if (type == (byte) 0x10) {
			count_magnetic++;
		} else if (type == (byte) 0x11) {
			count_PIR++;
		} else if (type == (byte) 0x26) {
			count_power_switch++;
		} else if (type == (byte) 0x25) {
			count_indoor_siren++;
		} else if (type == (byte) 0x37) {
			count_smoke_detector++;
		} else if (type == (byte) 0x16) {
			count_remoter++;
		} else if (type == (byte) 0x19) {
			count_tag++;
		}

		Log.v(TAG, "\n count_magnetic= " + count_magnetic + "\n count_PIR= " + count_PIR
				+ "\n count_power_switch= " + count_power_switch + "\n count_indoor_siren= " + count_indoor_siren
				+ "\n count_smoke_detector= " + count_smoke_detector + "\n count_tag= " + count_tag
				+ "\n count_remote= " + count_remoter);
	}

	/**
	 * Returns true once the count meets the limit, so a single power switch already present is
	 * enough.
	 */
	public boolean isMaxPowerSwitchQuantitiesReached() {
		return count_power_switch >= maxPowerSwitchQuantities;
	}

	public boolean isMaxIndoorSirenQuantitiesReached() {
		return count_indoor_siren >= maxIndoorSirenQuantities;
	}

	public boolean isMaxSmokeDetectorQuantitiesReached() {
		return count_smoke_detector >= maxSmokeDetectorQuantities;
	}

	public boolean isMaxRemoterQuantitiesReached() {
		return count_remoter >= maxRemoterQuantities;
	}

	public boolean isMaxTagQuantitiesReached() {
		return count_tag >= maxTagQuantities;
	}

	public int getMaxPowerSwitchQuantities() {
		return maxPowerSwitchQuantities;
	}

	public int getMaxIndoorSirenQuantities() {
		return maxIndoorSirenQuantities;
	}

	public int getMaxSmokeDetectorQuantities() {
		return maxSmokeDetectorQuantities;
	}

	public int getMaxRemoterQuantities() {
		return maxRemoterQuantities;
	}

	/**
	 * The list request is eight zero bytes.
	 */
	public static byte[] getBytsForSensorList() {
		return new byte[8];
	}

	/**
	 * The pairing request carries the position in byte 5; every other byte is zero.
	 */
	public static byte[] getBytsForSensorPairring(byte pos) {
		byte[] bytData = new byte[8];
		bytData[5] = pos;

		return bytData;
	}
}
