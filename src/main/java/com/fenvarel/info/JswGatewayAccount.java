/*
 * Holds two password strings, admin and login, each null until its setter runs; getters return
 * exactly what was stored, with no checking.
 */
package com.fenvarel.info;

/**
 * Note: gateway account passwords
 */
public class JswGatewayAccount  {
    private String adminPassword;
    private String loginPassword;

    public String getAdminPassword() {
        return adminPassword;
    }

    public void setAdminPassword(String adminPassword) {
        this.adminPassword = adminPassword;
    }

    public String getLoginPassword() {
        return loginPassword;
    }

    public void setLoginPassword(String loginPassword) {
        this.loginPassword = loginPassword;
    }
}
