/*
 * Carries a low-battery notice for one device as a fixed 28-byte record of id, time and model, 4
 * bytes each, followed by 16 reserved bytes. setData reads the three ints from a received buffer,
 * and getData builds the same layout for sending with the reserved bytes left zero. Both methods
 * walk the fields in the same order, so they stay in step only while that order matches.
 */
package com.p2p.pppp_api;

import java.util.Arrays;

public class JswGatewayDevBatteryLow extends JswGatewayBase {
    /**
     * ID  (4 bytes)
     * TIME (4 bytes)
     * MODEL (4 bytes)
     * RESERVE (16 bytes)
     */
    public static final int LEN_HEAD =  Integer.SIZE/8 * 3  + 16;


    /**
     * device id (int)
     */
    private int id;

    /**
     * time  (int)
     */
    private int time;

    /**
     * model (int)
     */
    private int model =0;

    public JswGatewayDevBatteryLow(){
    }

    public JswGatewayDevBatteryLow(int id, int time, int model) {
        this.id = id;
        this.time = time;
        this.model = model;
    }

    @Override
    public boolean setData(byte[] bData, int offset) {
        // Needs at least 28 bytes from offset on; the reserved tail is counted in this length
        // check but is never read.
        if (bData == null ||(bData.length - offset) < LEN_HEAD) {
            return false;
        }

        id = bytesToInt(bData, offset, 4);
        offset += 4;
        time = bytesToInt(bData, offset, 4);
        offset += 4;
        model = bytesToInt(bData, offset, 4);

        return true;
    }

    public byte[] getData() {
        byte[] data = new byte[LEN_HEAD];
        Arrays.fill(data, (byte)0);

        int offset = 0;
        setBytesOfInt(data, offset, id);
        offset += 4;
        setBytesOfInt(data, offset, time);
        offset += 4;
        setBytesOfInt(data, offset, model);


        return data;
    }

    public int getId() {
        return id;
    }

    public int getModel() {
        return model;
    }

    public int getTime() {
        return time;
    }

    @Override
    public String toString() {
        return  this.getClass().getSimpleName() + "@" +Integer.toHexString(hashCode())
                 + "[id=" + id + ", time=" + time +", model=" + model
                + "]";
    }
}
