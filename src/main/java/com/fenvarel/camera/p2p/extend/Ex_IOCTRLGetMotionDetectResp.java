/*
 * Parses a motion detection reply by skipping the first four bytes and reading the sensitivity as
 * a little-endian 32-bit value from the next four.
 */
package com.fenvarel.camera.p2p.extend;

public class Ex_IOCTRLGetMotionDetectResp {

  public static final int LEN_HEAD = 8;

  int sensitivity = 0;

  public Ex_IOCTRLGetMotionDetectResp() {
    super();
  }

  public void setData(byte[] bts, int offset) {
    if (bts == null || bts.length < LEN_HEAD) {
      reset();
      return;
    }

    offset += 4;
    // Built from the highest byte down, so bytes 10 00 00 00 after the skip give a sensitivity of
    // 16.
    sensitivity = bts[offset + 3] & 0xFF;
    sensitivity <<= 8;
    sensitivity += bts[offset + 2] & 0xFF;
    sensitivity <<= 8;
    sensitivity += bts[offset + 1] & 0xFF;
    sensitivity <<= 8;
    sensitivity += bts[offset] & 0xFF;
  }

  private void reset() {
    sensitivity = 0;
  }

  public int getSensitivity() {
    return sensitivity;
  }
}
