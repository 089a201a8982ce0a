/*
 * Decodes the device's 16-byte reply to a remove request into a result code and the counts of
 * removed files and directories. All three are read as little-endian 32-bit ints starting at the
 * given offset.
 */
package com.fenvarel.camera.p2p.extend;

public class Ex_IOCTRLRemoveEventResp
{
    public final static int LEN_HEAD = 16;
    int result=1;

    int RemovedFiles=0;
    int RemovedDirs=0;
    /**
     * These are the values a short or null buffer leaves behind: result 1 and zero counts.
     */
    private void reset()
    {
        result = 1;
        RemovedFiles = 0;
        RemovedDirs = 0;
    }

    public void setData(byte[] bytes, int offset)
    {
        if (bytes == null || bytes.length < LEN_HEAD) {
            reset();
            return;
        }

        // three little-endian 32-bit values
        int t=offset;
        // Each byte is masked before shifting so sign extension cannot spill into higher bits;
        // bytes 02 01 00 00 give 0x0102 = 258.
        result = (bytes[t++] & 0xFF) | ((bytes[t++] & 0xFF) << 8) | ((bytes[t++] & 0xFF) << 16) | ((bytes[t++] & 0xFF) << 24);
        RemovedFiles = (bytes[t++] & 0xFF) | ((bytes[t++] & 0xFF) << 8) | ((bytes[t++] & 0xFF) << 16) | ((bytes[t++] & 0xFF) << 24);
        RemovedDirs = (bytes[t++] & 0xFF) | ((bytes[t++] & 0xFF) << 8) | ((bytes[t++] & 0xFF) << 16) | ((bytes[t++] & 0xFF) << 24);
    }

    public int getResult()
    {
        return result;
    }

    public int getRemovedFiles()
    {
        return RemovedFiles;
    }

    public int getRemovedDirs()
    {
        return RemovedDirs;
    }
}
