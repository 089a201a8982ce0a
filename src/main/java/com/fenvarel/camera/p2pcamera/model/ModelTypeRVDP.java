/*
 * Holds default capability flags for the RVDP family. Both ModelRVDP_ES and ModelSMH_T1R read
 * them, and isCameraHub stays false unless a subclass overrides it.
 */
package com.fenvarel.camera.p2pcamera.model;

public class ModelTypeRVDP {

    boolean bSupportLiveViewPassword = true;

    boolean bSupportIntercom = true;

    boolean bSupportRecordNow = true;

    boolean bSupportPTZ = false;

    boolean bSupportEmailNotify = true;

    boolean bSupportAdvancedSetting = true;

    boolean bSupportADPCM = false;

    boolean bSupportSwMotionDetect = false;

    boolean bSupportMultiHD = true;

    public boolean isCameraHub(){
        return false;
    }

}
