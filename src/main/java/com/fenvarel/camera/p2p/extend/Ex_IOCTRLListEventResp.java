/*
 * Holds only the fixed 12-byte header length for an event-list reply.
 */
package com.fenvarel.camera.p2p.extend;

public class Ex_IOCTRLListEventResp {
    public static final int LEN_HEAD = 12;
}
