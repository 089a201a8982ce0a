/*
 * Holds SMTP mail settings, filled either by parsing a 264-byte response or from values passed in
 * directly. The parser reads fixed-width, NUL-padded fields in order: a 64-byte server name, a
 * 4-byte little-endian port, a 1-byte SSL flag plus 3 padding bytes, an 80-byte user name, a
 * 32-byte password and an 80-byte receiver address.
 */
package com.fenvarel.camera.p2p.extend;

public class Ex_IOCTRLGetEmailResp {
  public static final int LEN_HEAD = 264;

  String smtp_svr = "";
  int smtp_port = 25;
  byte bSSL = 0;
  String username = "";
  String password = "";
  String receiver_email = "";

  public Ex_IOCTRLGetEmailResp() {
    super();
  }

  public void setData(byte[] bts, int offset) {
    if (bts == null || bts.length < LEN_HEAD) {
      reset();
      return;
    }

    smtp_svr = bytesToString(bts, offset, 64);
    offset += 64;
    smtp_port = com.p2p.extend.Packet.byteArrayToInt_Little(bts, offset);
    offset += 4;
    // A zero port falls back to 25, the same default reset uses.
    if (smtp_port == 0) {
      smtp_port = 25;
    }
    bSSL = bts[offset];
    offset += 1;
    // Skips three padding bytes so the user name starts 72 bytes after the starting offset.
    offset += 3;
    username = bytesToString(bts, offset, 80);
    offset += 80;
    password = bytesToString(bts, offset, 32);
    offset += 32;
    receiver_email = bytesToString(bts, offset, 80);
  }

  public void setData(String _smtp_svr, int _smtp_port, boolean _bSSL,String _username, String _password, String _receiver_email) {

    smtp_svr = _smtp_svr;
    smtp_port = _smtp_port;
    bSSL = (byte)(_bSSL ? 1 : 0);
    username  = _username;
    password  = _password;
    receiver_email  = _receiver_email;

  }

  /**
   * Reads up to length bytes from begin and stops at the first zero: 'a','b',0 with length 3 gives
   * ab, and a leading zero gives an empty string.
   */
  public static String bytesToString(byte[] bytes, int begin, int length) {
    int i = begin;
    while (i < (begin + length) && bytes[i] != 0x00) {
      i++;
    }
    if (i == begin) {
      return "";
    }

    return new String(bytes, begin, i - begin);
  }

  public void reset() {
    smtp_svr = "";
    smtp_port = 25;
    bSSL = 0;
    username = "";
    password = "";
    receiver_email = "";
  }

  public String getEmailSvr() {
    return smtp_svr;
  }

  public int getEmailSvrPort() {
    return smtp_port;
  }

  /**
   * Any nonzero flag byte counts as SSL.
   */
  public boolean isSSL() {
    return bSSL != 0;
  }

  public String getUsername() {
    return username;
  }

  public String getPassword() {
    return password;
  }

  public String getRecverMail() {
    return receiver_email;
  }
}
