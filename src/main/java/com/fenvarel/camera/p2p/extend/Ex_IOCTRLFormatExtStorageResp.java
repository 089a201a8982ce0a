/*
 * Parses the reply to a storage format request: byte 0 gives the storage index and byte 1 a result
 * code matching the RESULT constants.
 */
package com.fenvarel.camera.p2p.extend;

public class Ex_IOCTRLFormatExtStorageResp {
  public static final byte RESULT_NO_SUPPORT = -1;
  public static final byte RESULT_SUCC = 0;
  public static final byte RESULT_NO_SDCARD = 1;
  public static final byte RESULT_SDCARD_READ_ONLY = 2;
  public static final byte RESULT_HARDWARE_ERR = 3;
  public static final byte RESULT_FAIL = 4;
  public static final byte RESULT_REBOOT = 5;

  public static final int LEN_HEAD = 8;

  short storage = 0x00;
  byte result = RESULT_FAIL;

  public void setData(byte[] bts, int offset) {
    // Null or short input reports RESULT_FAIL for storage 0.
    if (bts == null || bts.length < LEN_HEAD) {
      storage = 0x00;
      result = RESULT_FAIL;
      return;
    }

    storage = (short) (bts[offset] & 0xFF);
    offset += 1;

    result = bts[offset];
  }

  public short getStorageIndex() {
    return storage;
  }

  public int getResult() {
    // Masking returns the code in the range 0 to 255, so a stored RESULT_NO_SUPPORT of -1 comes
    // back as 255.
    return result & 0x000000FF;
  }
}
