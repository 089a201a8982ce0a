/*
 * Reads and writes a 16-byte audio setting block, with output settings at bytes 0 to 5 and input
 * settings at bytes 9 to 14. getData, also run by the byte constructor, copies each byte into its
 * field. Only the output volume is exposed, shifted down by one. setOutVolume builds a fresh
 * request that carries just the volume, shifted up by one, with every other byte zero.
 */
package com.fenvarel.camera.p2p.extend;

import java.util.Arrays;

public class Ex_IOCTRLDoorbellSpeakerVolume {

  public static final int SET_AUDIO_SETTING_REQ = 0xC6;  // 198
  public static final int SET_AUDIO_SETTING_RESP = 0xC7; // 199
  public static final int GET_AUDIO_SETTING_REQ = 0xC8;  // 200
  public static final int GET_AUDIO_SETTING_RESP = 0xC9; // 201

  public static final int LEN_HEAD = 16;

  private byte out_CODECID = 0;  // audio out format
  private byte out_SAMPLERATE = 0;
  private byte out_DATABITS = 0;
  private byte out_CHANNEL = 0;
  private int out_VOLUME = 0;
  private byte out_ECC = 0;

  private byte in_CODECID = 0;   // audio in format
  private byte in_SAMPLERATE = 0;
  private byte in_DATABITS = 0;
  private byte in_CHANNEL = 0;
  private byte in_VOLUME = 0;
  private byte in_ECC = 0;

  public Ex_IOCTRLDoorbellSpeakerVolume() {
    reset();
  }

  public Ex_IOCTRLDoorbellSpeakerVolume(byte[] byts) {
    getData(byts);
  }

  private void reset() {
    out_CODECID = 0;
    out_SAMPLERATE = 0;
    out_DATABITS = 0;
    out_CHANNEL = 0;
    out_VOLUME = 0;
    out_ECC = 0;

    in_CODECID = 0;
    in_SAMPLERATE = 0;
    in_DATABITS = 0;
    in_CHANNEL = 0;
    in_VOLUME = 0;
    in_ECC = 0;
  }

  /**
   * Needs at least 15 bytes or an index exception is thrown; bytes 6 to 8 and 15 are not read.
   */
  public void getData(byte[] byts) {
    out_CODECID = byts[0];
    out_SAMPLERATE = byts[1];
    out_DATABITS = byts[2];
    out_CHANNEL = byts[3];
    // The byte is sign-extended, so stored values of 128 and above become negative and
    // getOutVolume reports them as 0.
    out_VOLUME = byts[4];
    out_ECC = byts[5];

    in_CODECID = byts[9];
    in_SAMPLERATE = byts[10];
    in_DATABITS = byts[11];
    in_CHANNEL = byts[12];
    in_VOLUME = byts[13];
    in_ECC = byts[14];
  }
  public int getOutVolume() {
    int volume = out_VOLUME;
    // The device value is one higher than the volume shown: a stored 5 returns 4, and 0 or below
    // returns 0.
    if (volume > 0)
       volume = volume - 1;
    else
       volume = 0;

    return volume;
  }
  public byte[] setOutVolume(int volume) {
    byte[] vol = new byte[LEN_HEAD];

    Arrays.fill(vol, (byte) 0x00);

    // Adds one to match getOutVolume, so volume 4 is sent as 5; the byte cast keeps only the low
    // eight bits.
    vol[4] = (byte)(volume + 1);

    return vol;
  }
}
