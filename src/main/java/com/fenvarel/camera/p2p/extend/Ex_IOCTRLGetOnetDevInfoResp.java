/*
 * Parses a 32-byte device status block covering user counts, CPU, IO and memory use, SD file and
 * overwrite counts, and LAN and WAN IPv4 addresses. setData steps through the buffer with a
 * running offset and reads multi-byte counts little-endian. The IP getters print the four address
 * bytes in order as dotted decimal.
 */
package com.fenvarel.camera.p2p.extend;

import java.util.Arrays;

public class Ex_IOCTRLGetOnetDevInfoResp {
  public static final int LEN_HEAD = 32;

  int user_login = 0;
  int user_active = 0;
  byte[] user_reserve = new byte[6];

  int device_CPU_used = 0;
  int device_IO_used = 0;
  int device_mem_used = 0;
  int device_mem_free = 0;
  byte[] device_reserve = new byte[2];

  int SD_file_count = 0;
  int SD_overwrite_count = 0;
  int SD_reserve = 0;

  byte[] net_lanIP = new byte[4];
  byte[] net_wanIP = new byte[4];

  public Ex_IOCTRLGetOnetDevInfoResp() {
    super();
    reset();
  }

  public Ex_IOCTRLGetOnetDevInfoResp(byte[] bts, int offset) {
    super();
    setData(bts, offset);
  }

  public void setData(byte[] bts, int offset) {
    if (bts == null || bts.length < LEN_HEAD) {
      reset();
      return;
    }

    // Single-byte fields are sign-extended, so values above 127 read as negative; the multi-byte
    // fields below are masked and stay positive.
    user_login = bts[offset];
    offset += 1;
    user_active = bts[offset];
    offset += 1;
    System.arraycopy(bts, offset, user_reserve, 0, user_reserve.length);
    offset += user_reserve.length;

    device_CPU_used = bts[offset];
    offset += 1;
    device_IO_used = bts[offset];
    offset += 1;
    // Two bytes little-endian: 0x34 0x12 gives 0x1234, which is 4660.
    device_mem_used = bts[offset + 1] & 0xFF;
    device_mem_used <<= 8;
    device_mem_used += bts[offset] & 0xFF;
    offset += 2;
    device_mem_free = bts[offset + 1] & 0xFF;
    device_mem_free <<= 8;
    device_mem_free += bts[offset] & 0xFF;
    offset += 2;
    System.arraycopy(bts, offset, device_reserve, 0, device_reserve.length);
    offset += device_reserve.length;

    SD_file_count = bts[offset + 1] & 0xFF;
    SD_file_count <<= 8;
    SD_file_count += bts[offset] & 0xFF;
    offset += 2;
    SD_overwrite_count = bts[offset + 1] & 0xFF;
    SD_overwrite_count <<= 8;
    SD_overwrite_count += bts[offset] & 0xFF;
    offset += 2;
    SD_reserve = bts[offset + 3] & 0xFF;
    SD_reserve <<= 8;
    SD_reserve += bts[offset + 2] & 0xFF;
    SD_reserve <<= 8;
    SD_reserve += bts[offset + 1] & 0xFF;
    SD_reserve <<= 8;
    SD_reserve += bts[offset] & 0xFF;
    offset += 4;

    // When parsing from offset 0, the LAN address sits at 24 and the WAN address at 28, which
    // fills the 32-byte block exactly.
    System.arraycopy(bts, offset, net_lanIP, 0, 4);
    offset += 4;
    System.arraycopy(bts, offset, net_wanIP, 0, 4);
  }

  public static String bytesToString(byte[] bytes) {
    int i = 0;
    while (i < bytes.length && bytes[i] != 0x00) {
      i++;
    }
    if (i == 0) {
      return "";
    }

    return new String(bytes, 0, i);
  }

  public static String ipToString(byte[] bytes) {
    String ip = "";
    // Each byte is printed as 0 to 255 with dots between, and an empty array gives an empty
    // string.
    for (int i = 0; i < bytes.length; i++) {
      int value = bytes[i] & 0xFF;
      if (i < bytes.length - 1) {
        ip += value + ".";
      } else {
        ip += value;
      }
    }
    return ip;
  }

  /**
   * CPU, IO and memory figures are not cleared here and keep any earlier values.
   */
  private void reset() {
    user_login = 0;
    user_active = 0;
    Arrays.fill(user_reserve, (byte) 0x00);

    Arrays.fill(device_reserve, (byte) 0x00);

    SD_file_count = 0;
    SD_overwrite_count = 0;
    SD_reserve = 0;

    Arrays.fill(net_lanIP, (byte) 0x00);
    Arrays.fill(net_wanIP, (byte) 0x00);
  }

  public int getUser_login() {
    return user_login;
  }

  public int getUser_active() {
    return user_active;
  }

  public int getSD_file_count() {
    return SD_file_count;
  }

  public int getSD_overwrite_count() {
    return SD_overwrite_count;
  }

  public String getNetLanIP() {
    return ipToString(net_lanIP);
  }

  public String getNetWanIP() {
    return ipToString(net_wanIP);
  }
}
