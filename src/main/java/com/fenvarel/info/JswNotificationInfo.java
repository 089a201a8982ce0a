/*
 * Holds a device's notification preferences: email, push and SMS switches, five email address
 * slots, SMS route, key and number, and a service string. The constructor pre-fills the email
 * slots so that the index-based setter and getter can work on positions 0 to 4. Indices outside
 * that range are ignored when setting and read back as an empty string.
 */
package com.fenvarel.info;

import com.jswutils.MLog;

import java.util.ArrayList;
import java.util.List;

public class JswNotificationInfo {
    private static final MLog Log = new MLog(false);
    private static final int MAX_EMAIL = 5;
    private boolean useEmail = false;
    private boolean useNotification = false;
    /**
     * Static, so every instance shares it. Nothing in this class assigns it, so it is null until
     * set from outside.
     */
    public static int[] pushSelectionSettingArray;
    private List<String> emailAccount = new ArrayList<String>();
    private boolean useSMS = true;
    private short smsRoute = 1;
    private String smsKey = "xxxxx";
    private String smsNumber = "xxxxx";
    private String isp_service;

    /**
     * Seeds MAX_EMAIL empty strings so the list already has one entry per slot. setEmailAccount
     * relies on this to replace entries in place.
     */
    public JswNotificationInfo() {
        for (int i = 0; i < MAX_EMAIL; i++) {
            emailAccount.add("");
        }
    }

    public boolean isUseEmail() {
        return useEmail;
    }

    public void setUseEmail(boolean useEmail) {
        this.useEmail = useEmail;
    }

    public boolean isUseNotification() {
        return useNotification;
    }

    public void setUseNotification(boolean b) {
        this.useNotification = b;
    }

    /**
     * Remove-then-insert at the same index keeps the list size at exactly 5. For example, i=5 or
     * i=-1 changes nothing and logs nothing.
     */
    public void setEmailAccount(int i, String value) {
        if (i >= 0 && i < MAX_EMAIL) {
            emailAccount.remove(i);
            emailAccount.add(i, value);
            Log.d("JswNotification", "I=" + i + "  " + value);
        }

    }

    /**
     * An out-of-range index returns "", the same value an unset slot holds, so callers cannot tell
     * the two cases apart.
     */
    public String getEmailAccount(int i) {
        if (i >= 0 && i < MAX_EMAIL) {
            return emailAccount.get(i);
        }
        return "";

    }

    public int getMaxEmailAccount() {
        return MAX_EMAIL;
    }

    public boolean isUseSMS() {
        return useSMS;
    }

    public void setUseSMS(boolean useSMS) {
        this.useSMS = useSMS;
    }

    public short getSmsRoute() {
        return smsRoute;
    }

    public void setSmsRoute(short smsRoute) {
        this.smsRoute = smsRoute;
    }

    public String getSmsKey() {
        return smsKey;
    }

    public void setSmsKey(String smsKey) {
        this.smsKey = smsKey;
    }

    public String getSmsNumber() {
        return smsNumber;
    }

    public void setSmsNumber(String smsNumber) {
        this.smsNumber = smsNumber;
    }

    public void setIsp_service(String isp_service) {
        this.isp_service = isp_service;
    }

    public String getIsp_service() {
        return isp_service;
    }


}
