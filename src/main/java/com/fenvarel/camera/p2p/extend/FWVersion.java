/*
 * Wraps a firmware version as a byte array and compares two versions element by element from index
 * 0. create rejects null or empty input, and the constructor copies the array and can reverse it.
 * compareTo returns COMPARE_NEW, COMPARE_OLD or 0.
 */
package com.fenvarel.camera.p2p.extend;

public class FWVersion implements Comparable<FWVersion> {
	private byte[] data;
	public final static int COMPARE_INCONSISTENT_FORMAT = 0;
	public final static int COMPARE_NEW = 1;
	public final static int COMPARE_OLD = 2;
	public final static int COMPARE_SAME = 0;

	public static FWVersion create(boolean reverse, byte[] data) {
		if (data == null || data.length <= 0) {
			return null;
		}

		return new FWVersion(reverse, data);
	}

	private FWVersion(boolean reverse, byte[] data) {

		this.data = data.clone();
		if (reverse) {
			// Reversing makes the last input byte lead the comparison, so {3,2,1} is compared as
			// {1,2,3}.
			for (int i = 0; i < (this.data.length / 2); i++) {
				byte l;
				l = this.data[i];
				this.data[i] = this.data[this.data.length - 1 - i];
				this.data[this.data.length - 1 - i] = l;
			}
		}
	}

	@Override
	public String toString() {
		String ver = " data[" + data[0];
		for (int i = 1; i < this.data.length; i++) {
			ver += ", " + data[i];
		}
		ver += "]";

		return getClass().getName() + "@" + Integer.toHexString(hashCode())
				+ ver;
	}

	@Override
	public int compareTo(FWVersion another) {
		// return 0: same version
		// return 1: newer
		// return 2: older
		// both fw version shall has the same data array count
		int res = COMPARE_SAME;

		// equals is not overridden here, so this shortcut matches only the same instance. Equal
		// contents are found by the loop instead.
		if (this.equals(another)) {
			return res;
		}

		// COMPARE_INCONSISTENT_FORMAT and COMPARE_SAME are both 0.
		if (this.data.length != another.data.length) {
			return COMPARE_INCONSISTENT_FORMAT;
		} else {
			for (int i = 0; i < this.data.length; i++) {
				// Bytes compare as signed values, so 0x80 (-128) ranks below 1. For example,
				// {1,2,3} against {1,1,9} is decided at index 1 and returns COMPARE_NEW.
				if (this.data[i] > another.data[i]) {
					res = COMPARE_NEW;
					break;
				} else if (this.data[i] < another.data[i]) {
					res = COMPARE_OLD;
					break;
				}
			}
		}
		return res;
	}
}
