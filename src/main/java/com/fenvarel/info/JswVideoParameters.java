/*
 * Holds video quality, environment, orientation and brightness values. Static helpers build the
 * 8-byte request payload for each setting and map a quality code reported by the device to a
 * selection index. Eight models, GMAPP through GMAPP5 and GMPT through GMPT3, get a four-level
 * quality scale, and every other model gets two levels.
 */
package com.fenvarel.info;

import com.fenvarel.enums.DeviceModelEnum;
import com.fenvarel.camera.p2p.extend.Ex_IOCTRLGetVideoBrightnessResp;
import com.p2p.extend.Packet;

import java.util.Arrays;

public class JswVideoParameters {
    private int videoQuality = 0;
    private int environment = 0;
    private int orientation = 0;
    private int brightness = 0;

    public JswVideoParameters() {
    }

    public int getVideoQuality() {
        return this.videoQuality;
    }

    public void setVideoQuality(int quality) {
        this.videoQuality = quality;
    }

    public int getEnvironment() {
        return this.environment;
    }

    public void setEnvironment(int env) {
        this.environment = env;
    }

    /**
     * For other models, code 4 maps to 1 and everything else to 0. For the listed models: 4 gives
     * 1, 6 gives 2, and 5, 7 or 8 give 3 when hd is set and 2 otherwise. Any other code, including
     * 2 and below, gives 0. For example, code 7 with hd false gives 2.
     */
    public static int transformVideoQualityToIndex(DeviceModelEnum modelEnum, boolean hd, int videoQualityByte) {
        byte qualityIndex = 0;
        if (modelEnum != DeviceModelEnum.GMAPP && modelEnum != DeviceModelEnum.GMAPP4 && modelEnum != DeviceModelEnum.GMAPP2 && modelEnum != DeviceModelEnum.GMAPP5 && modelEnum != DeviceModelEnum.GMPT && modelEnum != DeviceModelEnum.GMPT2 && modelEnum != DeviceModelEnum.GMPT3 && modelEnum != DeviceModelEnum.GMAPP3) {
            if (videoQualityByte > 2) {
                if (videoQualityByte == 4) {
                    qualityIndex = 1;
                } else {
                    qualityIndex = 0;
                }
            }
        } else if (videoQualityByte > 2) {
            if (videoQualityByte == 4) {
                qualityIndex = 1;
            } else if (videoQualityByte == 5) {
                if (hd) {
                    qualityIndex = 3;
                } else {
                    qualityIndex = 2;
                }
            } else if (videoQualityByte == 6) {
                qualityIndex = 2;
            } else if (videoQualityByte == 7) {
                if (hd) {
                    qualityIndex = 3;
                } else {
                    qualityIndex = 2;
                }
            } else if (videoQualityByte == 8) {
                if (hd) {
                    qualityIndex = 3;
                } else {
                    qualityIndex = 2;
                }
            } else {
                qualityIndex = 0;
            }
        } else {
            qualityIndex = 0;
        }

        return qualityIndex;
    }

    /**
     * Byte 1 is always 1 and byte 2 carries the code. Index 0 gives 2, and index 1 (or any nonzero
     * index on other models) gives 4. On the listed models with hd, index 2 gives 6 and 3 gives 5,
     * each mapping back to the same index through transformVideoQualityToIndex. Any higher index
     * leaves byte 2 at 0. Without hd, every index of 2 or more gives 5.
     */
    public static byte[] getQualityReqData(int videoQuality, DeviceModelEnum modelEnum, boolean hd) {
        byte[] data = new byte[8];
        Arrays.fill(data, (byte) 0);
        data[1] = 1;
        if (modelEnum != DeviceModelEnum.GMAPP && modelEnum != DeviceModelEnum.GMAPP4 && modelEnum != DeviceModelEnum.GMAPP2 && modelEnum != DeviceModelEnum.GMAPP5 && modelEnum != DeviceModelEnum.GMPT && modelEnum != DeviceModelEnum.GMPT2 && modelEnum != DeviceModelEnum.GMPT3 && modelEnum != DeviceModelEnum.GMAPP3) {
            if (videoQuality == 0) {
                data[2] = 2;
            } else {
                data[2] = 4;
            }
        } else if (videoQuality == 0) {
            data[2] = 2;
        } else if (videoQuality == 1) {
            data[2] = 4;
        } else if (hd) {
            if (videoQuality == 2) {
                data[2] = 6;
            } else if (videoQuality == 3) {
                data[2] = 5;
            }
        } else {
            data[2] = 5;
        }

        return data;
    }

    /**
     * Byte 1 is 4 and the environment goes in byte 4, keeping only its low 8 bits. For example,
     * 257 is sent as 1.
     */
    public static byte[] getEnvirionmentData(int environment) {
        byte[] data = new byte[8];
        Arrays.fill(data, (byte) 0);
        data[0] = 0;
        data[1] = 4;
        data[4] = (byte) environment;
        return data;
    }

    public int getOrientation() {
        return this.orientation;
    }

    public void setOrientation(int ori) {
        this.orientation = ori;
    }

    /**
     * Byte 1 is 2 and the orientation goes in byte 3, keeping only its low 8 bits.
     */
    public static byte[] getOrientationData(int orientation) {
        byte[] data = new byte[8];
        Arrays.fill(data, (byte) 0);
        data[1] = 2;
        data[3] = (byte) orientation;
        return data;
    }

    public int getBrightness() {
        return this.brightness;
    }

    public void setBrightness(int bri) {
        brightness = bri;
    }

    /**
     * Byte 0 is 1. The brightness level is mapped through getBrightnessArrayValue, and the first
     * four bytes of its little-endian form fill bytes 1 to 4.
     */
    public static byte[] getBrightnessData(int brightness) {
        byte[] data = new byte[8];
        Arrays.fill(data, (byte) 0);
        data[0] = 1;
        Ex_IOCTRLGetVideoBrightnessResp br = new Ex_IOCTRLGetVideoBrightnessResp();
        int value = br.getBrightnessArrayValue(brightness);
        byte[] bdata = Packet.intToByteArray_Little(value);
        System.arraycopy(bdata, 0, data, 1, 4);
        return data;
    }
}
