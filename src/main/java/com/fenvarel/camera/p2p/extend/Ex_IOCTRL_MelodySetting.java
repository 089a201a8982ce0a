/*
 * Reads and writes doorbell melody settings: an 8-byte record of track, interval and volume bytes
 * followed by five reserved bytes. sendMelodySetting and fetchMelodySetting build request payloads
 * and hand them to the camera given to the constructor. setData stores a received record, and the
 * getters return the stored values limited to valid ranges.
 */
package com.fenvarel.camera.p2p.extend;

import com.fenvarel.camera.p2pcamera.P2PDev;
import com.jswutils.MLog;

import java.util.Arrays;

public class Ex_IOCTRL_MelodySetting {
    public final static int SET_RVDP_DOOR_BELL_REQ = 0x0061;
    public final static int SET_RVDP_DOOR_BELL_RESP = 0x0062;

    // Request device doorbell type
    public final static int GET_RVDP_DOOR_BELL_REQ = 0x0098;
    public final static int GET_RVDP_DOOR_BELL_RESP = 0x0099;

    public static final int LEN_HEAD = 8;
    private final String TAG = this.getClass().getSimpleName() + "@" + Integer.toHexString(hashCode());
    private static final MLog Log = new MLog(true);
	/*
    struct Melody_Setting
	{
		char   melody;
		char   interval;
		char  volume;
		char reserved[5];
	};
	 */

    private byte mMelodyTrack = 0;
    private byte mMelodyInterval = 0;
    private byte mMelodyVolume = 0;

    private P2PDev m_curCamera = null;

    public Ex_IOCTRL_MelodySetting() {
    }

    public Ex_IOCTRL_MelodySetting(P2PDev curCamera) {
        m_curCamera = curCamera;
    }

    private void reset() {
        mMelodyTrack = 0;
        mMelodyInterval = 0;
        mMelodyVolume = 0;
    }

    // track and volume are sent one-based, kept zero-based here
    public void setData(byte[] data) {
        mMelodyTrack = data[0];
        mMelodyInterval = data[1];
        mMelodyVolume = data[2];
        // For example, a received track 3 is stored as 2. A received 0 becomes -1, which
        // getMelodyTrack reports as 0.
        mMelodyTrack = (byte)(mMelodyTrack-1);
        mMelodyVolume = (byte)(mMelodyVolume-1);
    }

    public void sendMelodySetting(int track,int volume) {
        byte[] buffer = new byte[LEN_HEAD];
        Arrays.fill(buffer, (byte) 0);
        // Track 0 is sent as 1 and volume 2 as 3. The interval at byte 1 and the reserved bytes
        // are sent as zero.
        buffer[0] = (byte)(track+1);
        buffer[2] = (byte)(volume+1);
        m_curCamera.sendIOCtrl_outer(SET_RVDP_DOOR_BELL_REQ, buffer, LEN_HEAD);
    }
    public void fetchMelodySetting() {
        byte[] buffer = new byte[LEN_HEAD];
        Arrays.fill(buffer, (byte) 0);
        m_curCamera.sendIOCtrl_outer(GET_RVDP_DOOR_BELL_REQ, buffer, LEN_HEAD);
    }
    public int getMelodyTrack() {
        // Six tracks, 0 to 5, are accepted, and anything else falls back to 0. Volume below works
        // the same way with four levels, 0 to 3.
        if(mMelodyTrack < 0 || mMelodyTrack > 5){
            return 0;
        }
        return mMelodyTrack;
    }
    public int getMelodyVolume() {
        if(mMelodyVolume < 0 || mMelodyVolume > 3) {
            return 0;
        }
        return mMelodyVolume;
    }
}
