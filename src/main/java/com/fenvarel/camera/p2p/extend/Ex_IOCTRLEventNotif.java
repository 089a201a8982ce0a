/*
 * Decodes an event notification by reading a little-endian channel number from bytes 0 to 3 and an
 * event type from bytes 4 to 7. The other fields keep their initial values.
 */
package com.fenvarel.camera.p2p.extend;

import com.p2p.extend.Packet;

public class Ex_IOCTRLEventNotif {

  public static final int LEN_HEAD = 24;

  int channel = 0;
  int eventType = 0;
  byte stUTCTime[] = new byte[8];
  int utcSec = 0;
  byte sensorType = 0;
  Ex_DayTime_t eventTime;

  public Ex_IOCTRLEventNotif(byte[] btsNotif) {
    channel = Packet.byteArrayToInt_Little(btsNotif, 0);
    eventType = Packet.byteArrayToInt_Little(btsNotif, 4);
  }

  public int getCamIndex() {
    return channel;
  }

  public int getEventType() {
    return eventType;
  }

}
