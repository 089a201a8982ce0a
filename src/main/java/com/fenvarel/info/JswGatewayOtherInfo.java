/*
 * Holds assorted gateway identity and version details in private fields reached only through
 * matching getters and setters. Setters assign the argument directly, so null and any length or
 * format are accepted and stored as given.
 */
package com.fenvarel.info;

/**
 * Note: gateway other info
 */
public class JswGatewayOtherInfo {
    /**
     * The four short fields default to 0; the ten String fields stay null until set, so readers
     * must handle null.
     */
    private short country_code;
    private short BSP_Version;
    private short GW_MCU_ver;
    private short GW_FW_ver;
    private String CRCkey;
    private String SN;
    private String HW_version;
    private String APILicense;
    private String Vendor;
    private String deadline;
    private String MacAddr;
    private String order;
    private String model;
    private String did;

    public String getOrder() {
        return order;
    }

    public void setOrder(String order) {
        this.order = order;
    }

    public String getModel() {
        return model;
    }

    public void setModel(String model) {
        this.model = model;
    }

    public String getVendor() {
        return Vendor;
    }

    public void setVendor(String vendor) {
        Vendor = vendor;
    }

    public String getHW_version() {
        return HW_version;
    }

    public void setHW_version(String hW_version) {
        this.HW_version = hW_version;
    }

    /**
     * did is kept as text here, unlike the int did in JswHotKeyTarget, so comparing the two needs
     * a conversion.
     */
    public String getDid() {
        return did;
    }

    public void setDid(String dev_did) {
        this.did = dev_did;
    }

    public String getAPILicense() {
        return APILicense;
    }

    public void setAPILicense(String aPILicense) {
        APILicense = aPILicense;
    }

    public String getCRCkey() {
        return CRCkey;
    }

    public void setCRCkey(String cRCkey) {
        CRCkey = cRCkey;
    }

    /**
     * MacAddr is stored exactly as passed; no separator or letter case is imposed.
     */
    public String getMacAddr() {
        return MacAddr;
    }

    public void setMacAddr(String macAddr) {
        MacAddr = macAddr;
    }

    public short getCountry_code() {
        return country_code;
    }

    public void setCountry_code(short country_code) {
        this.country_code = country_code;
    }

    public short getBSP_Version() {
        return BSP_Version;
    }

    public void setBSP_Version(short bSP_Version) {
        BSP_Version = bSP_Version;
    }

    public String getSN() {
        return SN;
    }

    public void setSN(String sN) {
        SN = sN;
    }

    /**
     * deadline is stored as an unparsed string.
     */
    public String getDeadline() {
        return deadline;
    }

    public void setDeadline(String deadline) {
        this.deadline = deadline;
    }

    public short getGW_MCU_ver() {
        return GW_MCU_ver;
    }

    public void setGW_MCU_ver(short gW_MCU_ver) {
        GW_MCU_ver = gW_MCU_ver;
    }

    public short getGW_FW_ver() {
        return GW_FW_ver;
    }

    public void setGW_FW_ver(short gW_FW_ver) {
        GW_FW_ver = gW_FW_ver;
    }
}
