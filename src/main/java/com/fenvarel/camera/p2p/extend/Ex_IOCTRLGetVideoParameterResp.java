/*
 * Decodes a video-parameter reply of five consecutive unsigned bytes starting at offset: camera
 * index, a bit field, quality, orientation and environment. Only quality, orientation and
 * environment have getters, and the last two are clamped when read.
 */
package com.fenvarel.camera.p2p.extend;

public class Ex_IOCTRLGetVideoParameterResp {
    public static final int LEN_HEAD = 8;
    short cam_index = 0;
    short bit_field = 0;
    short quality = 0;
    short orientation = 0;
    short environment = 0;

    public Ex_IOCTRLGetVideoParameterResp() {

    }

    public void setData(byte[] raw_data, int offset) {
        // Null or short data (under 8 bytes) zeroes every field; offset + 4 must lie inside the
        // array.
        if (raw_data != null && raw_data.length >= LEN_HEAD) {
            this.cam_index = (short) (raw_data[offset] & 0xff);
            offset += 1;
            this.bit_field = (short) (raw_data[offset] & 0xff);
            offset += 1;
            this.quality = (short) (raw_data[offset] & 0xff);
            offset += 1;
            this.orientation = (short) (raw_data[offset] & 0xff);
            offset += 1;
            this.environment = (short) (raw_data[offset] & 0xff);
        } else {
            reset();
        }
    }

    private void reset() {
        this.cam_index = 0;
        this.bit_field = 0;
        this.quality = 0;
        this.orientation = 0;
        this.environment = 0;
    }

    public int getQuality() {
        return this.quality;
    }

    public int getOrientation() {
        // setData stores values from 0 to 255, so only values above 3 are reset here, e.g. 5
        // becomes 0. The reset is stored, so later calls also see 0.
        if (this.orientation < 0 || this.orientation > 3) {
            this.orientation = 0;
        }
        return this.orientation;
    }

    public int getEnvironment() {
        // Same clamp with the range 0 to 2: a stored 3 becomes 0.
        if (this.environment < 0 || this.environment > 2) {
            this.environment = 0;
        }
        return this.environment;
    }
}
