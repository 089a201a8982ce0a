/*
 * Decodes the device's reply to a delete request into three little-endian ints: a result code, a
 * removed-file count and a removed-directory count.
 */
package com.p2p.extend;

public class Ex_IOCTRLRemoveEventResq {
    public static final int LEN_HEAD = 16;

    /**
     * 1 is also the value reset restores, so a rejected input leaves result at 1 rather than 0.
     */
    int result = 1;
    int RemovedFiles = 0;
    int RemovedDirs = 0;

    public Ex_IOCTRLRemoveEventResq() {

    }
//---------------------------------------------------------------

    private void reset() {
        this.result = 1;
        this.RemovedFiles = 0;
        this.RemovedDirs = 0;


    }

    //----------------------------------------------------------------------------
    public void setData(byte[] data, int idx_start) {

        // Only the total length is checked against 16. The reads use idx_start + 12 bytes, which
        // the caller has to ensure for a nonzero offset.
        if (data == null || data.length < Ex_IOCTRLRemoveEventResq.LEN_HEAD) {
            this.reset();
            return;
        }

        // Bytes are assembled lowest first, so 02 01 00 00 gives 258. Each byte is masked with
        // 0xFF so that negative bytes do not spread sign bits.
        this.result = ((data[idx_start + 3] & 0xFF) << 24)
                | ((data[idx_start + 2] & 0xFF) << 16)
                | ((data[idx_start + 1] & 0xFF) << 8)
                | ((data[idx_start + 0] & 0xFF));
        idx_start += 4;
        this.RemovedFiles = ((data[idx_start + 3] & 0xFF) << 24)
                | ((data[idx_start + 2] & 0xFF) << 16)
                | ((data[idx_start + 1] & 0xFF) << 8)
                | ((data[idx_start + 0] & 0xFF));

        idx_start += 4;

        this.RemovedDirs = ((data[idx_start + 3] & 0xFF) << 24)
                | ((data[idx_start + 2] & 0xFF) << 16)
                | ((data[idx_start + 1] & 0xFF) << 8)
                | ((data[idx_start + 0] & 0xFF));
    }

    public int getResult() {
        return result;
    }

    public int getRemovedFiles() {

        return RemovedFiles;
    }

    public int getRemovedDirs() {
        return RemovedDirs;
    }

}
