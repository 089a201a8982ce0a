/*
 * Vendor identifiers, each with a fixed numeric code read through getType; there is no lookup from
 * a code back to a constant.
 */
package com.fenvarel.enums;

public enum VendorEnum {
	UNKNOWN(0x0000L),
	DEFAULT(0x0001L),
	ABUS(0x0002L),
	SOMFY(0x0003L),
	ALL(0x03E8L);

	private final long type;

	private VendorEnum(long type) {
		this.type = type;
	}

	public long getType() {
		return type;
	}
}
