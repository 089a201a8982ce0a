package com.p2p.extend;

/**
 * Little-endian conversions between numbers and the byte arrays of the camera protocol, plus the
 * string and version formats its records use.
 */
public class Packet {

	public static byte[] intToByteArray_Little(int value) {
		return new byte[] { (byte) value, (byte) (value >>> 8), (byte) (value >>> 16), (byte) (value >>> 24) };
	}

	public static byte[] shortToByteArray_Little(short value) {
		return new byte[] { (byte) value, (byte) (value >>> 8) };
	}

	public static byte[] longToByteArray_Little(long value) {
		byte[] b = new byte[8];
		for (int i = 0; i < 8; i++) {
			b[i] = (byte) (value >>> (8 * i));
		}
		return b;
	}

	public static int byteArrayToInt_Little(byte[] b) {
		return byteArrayToInt_Little(b, 0);
	}

	public static int byteArrayToInt_Little(byte[] b, int offset) {
		return (b[offset] & 0xFF) | (b[offset + 1] & 0xFF) << 8 | (b[offset + 2] & 0xFF) << 16 | (b[offset + 3] & 0xFF) << 24;
	}

	public static short byteArrayToShort_Little(byte[] b, int offset) {
		return (short) ((b[offset] & 0xFF) | (b[offset + 1] & 0xFF) << 8);
	}

	public static long byteArrayToLong_Little(byte[] b, int offset) {
		long value = 0;
		for (int i = 7; i >= 0; i--) {
			value = (value << 8) | (b[offset + i] & 0xFF);
		}
		return value;
	}

	/**
	 * Reads at most len bytes from offset and stops at the first zero byte.
	 */
	public static String byteArrayToString(byte[] b, int offset, int len) {
		int end = Math.min(offset + len, b.length);
		int i = offset;
		while (i < end && b[i] != 0) {
			i++;
		}
		return new String(b, offset, i - offset);
	}

	/**
	 * The first len bytes (or fewer if the array is shorter) as two-digit hex, separated by spaces.
	 */
	public static String byteArrayToHex(byte[] b, int len) {
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < Math.min(len, b.length); i++) {
			if (i > 0) {
				sb.append(' ');
			}
			sb.append(String.format("%02X", b[i] & 0xFF));
		}
		return sb.toString();
	}

	/**
	 * The four bytes of a version number, most significant first: 0x01020304 gives "1.2.3.4".
	 */
	public static String getVersion_big(int version) {
		return ((version >>> 24) & 0xFF) + "." + ((version >>> 16) & 0xFF) + "." + ((version >>> 8) & 0xFF) + "." + (version & 0xFF);
	}

	/**
	 * si uses steps of 1000 (kB, MB, ...), otherwise steps of 1024 (KiB, MiB, ...); for example
	 * 2048000000 with si gives "2.0 GB".
	 */
	public static String humanReadableByteCount(long bytes, boolean si) {
		int unit = si ? 1000 : 1024;
		if (bytes < unit) {
			return bytes + " B";
		}
		int exp = (int) (Math.log(bytes) / Math.log(unit));
		String pre = (si ? "kMGTPE" : "KMGTPE").charAt(exp - 1) + (si ? "" : "i");
		return String.format("%.1f %sB", bytes / Math.pow(unit, exp), pre);
	}
}
