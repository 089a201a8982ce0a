/*
 * Decodes seven on/off setting bytes, one per flag in the order the fields are declared, and
 * reports each one as a boolean.
 */
package com.fenvarel.camera.p2p.extend;

public class Ex_IOCTRLOnOffValue {
    public static final int LEN_HEAD = 8;

    byte bEmailAlert = 0;
    byte bEventNotify = 0;
    byte bManuRecStatus = 0;
    byte bAutoDelRec = 0;
    byte bSoftAP = 0;
    byte bSdStatus = 0;
    byte bWiFiEnable = 0;


    /**
     * Reads data[0] to data[6] without checks, so data must hold at least 7 bytes; null throws
     * NullPointerException.
     */
    public void setData(byte[] data) {
        bEmailAlert = data[0];
        bEventNotify = data[1];
        bManuRecStatus = data[2];
        bAutoDelRec = data[3];
        bSoftAP = data[4];
        bSdStatus = data[5];
        bWiFiEnable = data[6];
    }

    public boolean getEmailAlertSetting()
    {
        // Any nonzero byte counts as on, not only 1; every getter below follows the same rule.
        return bEmailAlert != 0;
    }

    public boolean getEventNotifySetting()
    {
        return bEventNotify != 0;
    }

    public boolean getManuRecStatusSetting()
    {
        return bManuRecStatus != 0;
    }

    public boolean getAutoDelRecSetting()
    {
        return bAutoDelRec != 0;
    }

    public boolean getSoftAPSetting()
    {
        return bSoftAP != 0;
    }

    public boolean getSdStatus()
    {
        return bSdStatus != 0;
    }

    public boolean isWiFiEnabled()
    {
        return bWiFiEnable != 0;
    }

}
