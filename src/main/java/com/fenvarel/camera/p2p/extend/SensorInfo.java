package com.fenvarel.camera.p2p.extend;

/**
 * One RF sensor record of a camera, as Ex_IOCTRLSensorSetup parses it: enable is 1 for an enabled
 * sensor and 0x11 for one enabled in Valrario mode.
 */
public class SensorInfo {
	private static final byte ENABLE = 0x01;
	private static final byte ENABLE_VALRARIO = 0x11;

	private final int index;
	private final byte[] sensorId;
	private byte enable;
	private final byte type;
	private final byte alarm;
	private final byte nodeId;
	private final byte misc;
	private final byte position;
	public String mSensorName;

	public SensorInfo(int index, byte[] sensorId, byte enable, byte type, byte alarm, byte nodeId,
			byte misc, byte position, String name) {
		this.index = index;
		this.sensorId = sensorId.clone();
		this.enable = enable;
		this.type = type;
		this.alarm = alarm;
		this.nodeId = nodeId;
		this.misc = misc;
		this.position = position;
		this.mSensorName = name;
	}

	/**
	 * The 4 id bytes read least significant first.
	 */
	public int getSensorSerialID() {
		return (sensorId[0] & 0xFF) | (sensorId[1] & 0xFF) << 8 | (sensorId[2] & 0xFF) << 16
				| (sensorId[3] & 0xFF) << 24;
	}

	public int getIndex() { return index; }
	public byte[] getSensorId() { return sensorId.clone(); }
	public byte getType() { return type; }
	public byte getAlarm() { return alarm; }
	public byte getNodeId() { return nodeId; }
	public byte getMisc() { return misc; }
	public byte getPosition() { return position; }

	public boolean isEnable() {
		return enable == ENABLE || enable == ENABLE_VALRARIO;
	}

	public boolean isValrarioMode() {
		return enable == ENABLE_VALRARIO;
	}

	public void enableValrarioMode(boolean on) {
		enable = on ? ENABLE_VALRARIO : ENABLE;
	}
}
