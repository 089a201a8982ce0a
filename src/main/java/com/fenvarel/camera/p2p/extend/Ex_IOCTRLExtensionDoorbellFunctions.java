/*
 * Holds four relay settings for a doorbell extension. getData reads them from the first four
 * bytes, and setData builds an eight-byte request from three values. The position methods
 * translate the first three relay values into list positions, each with its own mapping.
 */
package com.fenvarel.camera.p2p.extend;

import java.util.Arrays;

public class Ex_IOCTRLExtensionDoorbellFunctions {

  public static final int SET_RVDP_EXTERN_RELAY_REQ = 0xC2; // 194
  public static final int SET_RVDP_EXTERN_RELAY_RESP = 0xC3; // 195
  public static final int GET_RVDP_EXTERN_RELAY_REQ = 0xC4; // 196
  public static final int GET_RVDP_EXTERN_RELAY_RESP = 0xC5; // 197

  public static final int LEN_HEAD = 8;

  public int relay_1 = 0;
  public int relay_2 = 0;
  public int relay_3 = 0;
  public int relay_4 = 0;

  public Ex_IOCTRLExtensionDoorbellFunctions() {
  }


  public void getData(byte[] data) {
    int offset = 0;
    // Bytes are sign-extended, so values above 127 read as negative; the array needs at least four
    // bytes.
    relay_1 = data[offset];
    offset += 1;

    relay_2 = data[offset];
    offset += 1;

    relay_3 = data[offset];
    offset += 1;

    relay_4 = data[offset];
    offset += 1;

    return;
  }

  /**
   * Parameters are written out of their declared order: recid1 to byte 0, recid2 to byte 1 and
   * recid3 to byte 2, with bytes 3 to 7 left zero.
   */
  public byte[] setData(int recid3, int recid1, int recid2) {

    byte[] data = new byte[LEN_HEAD];
    Arrays.fill(data, (byte) 0x00);

    int offset = 0;

    data[offset] = (byte) recid1;
    offset += 1;

    data[offset] = (byte) recid2;
    offset += 1;

    data[offset] = (byte) recid3;

    return data;
  }

    // maps the relay mode to its position in the selection list
    public int getRelay_1Pos() {

        int postion = 0;

        // Value 1 maps to position 0, 3 maps to 1, and anything else, including 0, maps to 2.
        switch (relay_1)
        {
            case 1:
                postion = 0;
                break;
            case 3:
                postion = 1;
                break;
            default:
                postion = 2;
                break;
        }

        return postion;
    }

    public int getRelay_2Pos() {

        int postion = 0;

        // Value 3 maps to 1, 5 maps to 2, and any other value maps to 0.
        switch (relay_2)
        {
            case 3:
                postion = 1;
                break;
            case 5:
                postion = 2;
                break;
            default:
                postion = 0;
                break;
        }

        return postion;
    }

    public int getRelay_3Pos() {

        int postion = 0;

        // Value 0 maps to 0, 1 to 1 and 5 to 3, and any other value maps to 2, so position 2
        // covers every unlisted mode.
        switch (relay_3)
        {
            case 0:
                postion = 0;
                break;
            case 1:
                postion = 1;
                break;
            case 5:
                postion = 3;
                break;
            default:
                postion = 2;
                break;
        }

        return postion;
    }

}
