/*
 * Holds cloud storage settings for a device. setData decodes a four-byte block into category,
 * reserve event, overwrite and enable values. The two-argument constructor instead builds a
 * four-byte request in byts, with the reserve value at byte 1 and the overwrite flag at byte 2.
 * The reserve event value can be mapped to its index in a fixed list of string choices, and the
 * static helpers return zeroed buffers of four and eight bytes.
 */
package com.fenvarel.camera.p2p.extend;

import java.util.Arrays;

public class Ex_IOCTRLCloudStorage {

  public static final int CLOUD_OFF = 0;
  public static final int CLOUD_GOOGLE = 1;
  public static final int CLOUD_DROPBOX = 2;
  public static final int CLOUD_ICLOUD = 3;
  public static final int CLOUD_ONE_DRIVE = 4;
  public static final int CLOUD_BAIDU = 5;

  public static final int LEN_HEAD = 4;

  int cloudCategory = 0x00;
  int reserveEvent = 0x00;
  int overwrite = 0x00;
  int enable = 0x00;
  byte byts[] = new byte[LEN_HEAD];

  /**
   * Choices are compared as decimal strings against the reserve event value, and the position
   * found is what getReserverEventIndex returns.
   */
  String[] cloud_reserve_event={"30","40","50",};

  public Ex_IOCTRLCloudStorage() {
    reset();
  }

  public Ex_IOCTRLCloudStorage(int res, boolean ovw) {
    Arrays.fill(byts, (byte) 0x00);
    byts[1] = (byte) res;
    if (ovw) {
      byts[2] = 0x1;
    } else {
      byts[2] = 0x00;
    }

  }

  public void setData(byte[] bts) {
    // Null or short input clears every field and the byts buffer to zero instead of reading
    // partial data.
    if (bts == null || bts.length < LEN_HEAD) {
      reset();
      return;
    }

    int offset = 0;

    // Each byte is masked with 0xFF so stored values of 128 to 255 stay positive rather than
    // turning negative.
    cloudCategory = bts[offset] & 0xFF;
    offset += 1;

    reserveEvent = bts[offset] & 0xFF;
    offset += 1;

    overwrite = bts[offset] & 0xFF;
    offset += 1;

    enable = bts[offset] & 0xFF;
  }

  private void reset() {
    Arrays.fill(byts, (byte) 0x00);
    cloudCategory = 0;
    reserveEvent = 0;
    overwrite = 0;
    enable = 0;

  }

  /**
   * Linear search of the choices: event 40 gives index 1, and any value not listed, such as 0
   * after reset, falls back to index 0.
   */
  public int getReserverEventIndex(int event) {
    int index = 0;
    for (int i = 0; i < cloud_reserve_event.length; i++) {
      if(cloud_reserve_event[i].equals(String.valueOf(event))){
        index = i;
        break;
      }
    }
    return index;
  }

  public String[] getReserverEventList() {
    return cloud_reserve_event;
  }

  public int getReserverEventIndex() {
    return getReserverEventIndex(reserveEvent);
  }

  public int getCloudCategory() {
    return cloudCategory;
  }

  public int getReserveEvent() {
    return reserveEvent;
  }

  /**
   * Only a value of exactly 1 counts as true, and any other nonzero byte reads as false.
   */
  public boolean bOverwrite() {
    return overwrite == 1;
  }

  public boolean bEnable() {
    return enable == 1;
  }

  public byte[] getByts() {
    return byts;
  }

  public static byte[] getBytsForQueryCloudParameter() {
    byte[] ps = new byte[4];
    Arrays.fill(ps, (byte) 0x00);
    return ps;
  }

  public static byte[] getBytsForQueryCloudDeadline() {
    byte[] ds = new byte[8];
    Arrays.fill(ds, (byte) 0x00);
    return ds;
  }
}
