/*
 * Parses a device information response into model, vendor, firmware version, API version, storage
 * totals, SD card status, an upgrade flag and, depending on buffer length, a server firmware
 * version and an MCU version. setData walks the buffer with a running offset and reads multi-byte
 * numbers little-endian. The getters turn raw byte fields into text, cutting NUL-terminated
 * strings at the first zero and printing version bytes from last to first. Static helpers test a
 * firmware version against fixed thresholds.
 */
package com.fenvarel.camera.p2p.extend;

import com.p2p.extend.Packet;
import android.util.Log;

import java.util.Arrays;

public class Ex_IOCTRLDeviceInfoResp {

  public static final int LEN_HEAD = 56;
  public static final int MCU_LEN_HEAD = 88;

  public static final int SDCARD_STATUS_NORMAL = 0x00;
  public static final int SDCARD_STATUS_BUSY = 0x20;
  public static final int SDCARD_STATUS_SLOW = 0x40;
  public static final int SDCARD_STATUS_NOCARD = 0x30;    // SD NOT FOUND
  public static final int SDCARD_STATUS_ERROR = 0xF0;

  byte[] model = new byte[16];
  byte[] vendor = new byte[16];
  byte[] fw_version = new byte[4];
  int api_version = 0;

  long total = 0;
  long free = 0;

  int sd_card_status = 0;
  int need_upgrade = 0;
  byte[] remote_version = new byte[4];
  byte[] mcu_version = new byte[16];

  public Ex_IOCTRLDeviceInfoResp() {
    super();
    reset();
  }

  /**
   * Returns the bytes before the first zero as a string, or empty if the first byte is zero:
   * 'A','B',0,'C' gives AB.
   */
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

  public void setData(byte[] bts, int offset) {
    // A null buffer or one shorter than 56 bytes clears the parsed fields instead.
    if (bts == null || bts.length < LEN_HEAD) {
      reset();
      return;
    }

    System.arraycopy(bts, offset, model, 0, model.length);
    offset += model.length;

    System.arraycopy(bts, offset, vendor, 0, model.length);
    offset += vendor.length;

    System.arraycopy(bts, offset, fw_version, 0, fw_version.length);
    offset += fw_version.length;

    // Four bytes are assembled little-endian, so 01 00 00 00 gives 1.
    api_version = (bts[offset++] & 0xFF) | (bts[offset++] & 0xFF) << 8 | (bts[offset++] & 0xFF) << 16 | (bts[offset++] & 0xFF) << 24;

    // The shifted bytes form an int that is then widened to long, so a top byte of 0x80 or more
    // comes out negative, and the MB getters then show 0 MB.
    total = (bts[offset++] & 0xFF) | (bts[offset++] & 0xFF) << 8 | (bts[offset++] & 0xFF) << 16 | (bts[offset++] & 0xFF) << 24;

    free = (bts[offset++] & 0xFF) | (bts[offset++] & 0xFF) << 8 | (bts[offset++] & 0xFF) << 16 | (bts[offset++] & 0xFF) << 24;

    sd_card_status = bts[offset] & 0xFF;
    offset += 1;

    need_upgrade = bts[offset] & 0xFF;

    // An 88-byte buffer skips three bytes after the upgrade flag, then reads the server version at
    // 52 and a 16-byte MCU version at 56. A 56-byte buffer skips one byte and reads only the
    // server version at 50. Other lengths leave both unchanged.
    if (bts.length == MCU_LEN_HEAD) {
      offset += 3;
      System.arraycopy(bts, offset, remote_version, 0, remote_version.length);
      offset += remote_version.length;
      System.arraycopy(bts, offset, mcu_version, 0, mcu_version.length);
    } else if(bts.length == LEN_HEAD) {
      offset += 1;
      System.arraycopy(bts, offset, remote_version, 0, remote_version.length);
    }
  }

  // formats the version bytes from last to first, separated by dots
  public static String fwverToString(byte[] bytes) {
    String fwver = "";
    for (int i = bytes.length - 1; i >= 0; i--) {
      int value = bytes[i] & 0XFF;
      if (i >= 1) {
        fwver += value + ".";
      } else {
        fwver += value;
      }
    }
    return fwver;
  }

  /**
   * True when the last byte, the first number in the printed version, is at least 1; an empty
   * array counts as not new.
   */
  public static boolean FirmwareIsNew(byte fw_ver[]) {

      int firmware_version_last = 0;

       if (fw_ver.length >= 1) {
         firmware_version_last = fw_ver[fw_ver.length - 1] & 0xFF;
         Log.v("firmware version first bit", String.valueOf(firmware_version_last));
       }
      if (firmware_version_last >= 1)
         return true;
       else
          return false;

  }

  /**
   * Weighs the bytes as digits, highest index first: index bytes 7,3,0,1 score 1000+0+30+7=1037
   * and pass. Arrays of any other length score 0 and return false.
   */
  public static boolean FirmwareIsSupportMultiHD(byte fw_ver[]) {

    int firmware_version_check = 0;

    if (fw_ver.length == 4) {
      firmware_version_check = (fw_ver[3] & 0xFF) * 1000 +
              (fw_ver[2] & 0xFF) * 100 +
              (fw_ver[1] & 0xFF) * 10 +
              (fw_ver[0] & 0xFF);
      Log.v("firmware version first bit", String.valueOf(firmware_version_check));
    }

    if (firmware_version_check >= 1037)
       return true;
    else
          return false;

  }

  /**
   * SD status, the upgrade flag and the server and MCU version bytes are left as they were.
   */
  protected void reset() {
    Arrays.fill(model, (byte) 0x00);
    Arrays.fill(vendor, (byte) 0x00);
    Arrays.fill(fw_version, (byte) 0x00);
    api_version = 0;
    total = 0;
    free = 0;
  }

  public String getModel() {
    return bytesToString(model);
  }

  public String getVendor() {
    return bytesToString(vendor);
  }

  public String getMcuVersion() {
    return bytesToString(mcu_version);
  }

  public String getFWVersion() {
    return fwverToString(fw_version);
  }

  public FWVersion getFWVersionObj() {
    return FWVersion.create(true, fw_version);
  }

  public boolean isNewFirmware() {
    return FirmwareIsNew(fw_version);
  }

  public boolean isSupportMultiHD() {
    return FirmwareIsSupportMultiHD(fw_version);
  }

  public int getAPIVersion() {
    return api_version;
  }

  public long getTotal() {
    return total;
  }

  public long getFree() {
    return free;
  }

  /**
   * total is taken as megabytes and scaled by 1,000,000 before formatting; zero or negative values
   * show 0 MB.
   */
  public String getTotalInMB() {
    String k  = "0 MB";
    if (total > 0)
       k = Packet.humanReadableByteCount(total * 1000 * 1000, true);

    return k;
  }

  public String getFreeInMB() {
    String k  = "0 MB";
    if (free > 0)
       k = Packet.humanReadableByteCount(free * 1000 * 1000, true);
    return k;
  }

  public int getSdCardStatus() {
    return sd_card_status;
  }

  public boolean firmwareNeedUpgrade() {
    return need_upgrade == 1;
  }

  public String getServerFwVersion() {
    return fwverToString(remote_version);
  }
}
