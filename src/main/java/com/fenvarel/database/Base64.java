package com.fenvarel.database;

/**
 * Standard Base64 (RFC 4648) without line breaks, for values stored in the database.
 */
public class Base64 {
	public static String base64Encode(byte[] data) {
		return java.util.Base64.getEncoder().encodeToString(data);
	}

	public static byte[] base64Decode(byte[] data, int offset, int length) {
		return java.util.Base64.getDecoder().decode(java.util.Arrays.copyOfRange(data, offset, offset + length));
	}
}
