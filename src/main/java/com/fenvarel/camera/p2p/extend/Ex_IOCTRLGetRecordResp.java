/*
 * Parses a reply whose second byte is the record type and reports that type as 0 to 3.
 */
package com.fenvarel.camera.p2p.extend;

public class Ex_IOCTRLGetRecordResp {

  public static final int LEN_HEAD = 8;

  short recordType = 0x00;

  public void setData(byte[] bts, int offset) {
    if (bts == null || bts.length < LEN_HEAD) {
      reset();
      return;
    }

    // The byte at offset is skipped; the type is read from the one after it.
    offset += 1;

    recordType = (short) (bts[offset] & 0xFF);
  }

  private void reset() {
    recordType = 0x00;
  }

  public int getRecordType() {
    // Values outside 0 to 3 are replaced by 0 and stored that way, so a byte of 7 reads as 0 from
    // then on.
    if (recordType < 0x00 || recordType > 0x03) {
      recordType = 0x00;
    }
    return recordType;
  }
}
