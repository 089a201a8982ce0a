/*
 * A mutable holder with one plain getter and setter per field and no checks, so any String field
 * may be null and authorizationTime 0 until it is set.
 */
package valrario.abus.com.valrario.select_system;

import com.p2p.pppp_api.JswGatewayCityInfo;

/**
 * One stored system (gateway): its DID, security code, name, city, woeid, room, time of the last
 * authorization and the city info sent to the gateway. SystemBundleHandler reads and writes it.
 */
public class SystemCardBundle {
    private String deviceDID;
    private String pwd;
    private String name;
    private String city;
    /**
     * Kept as text; this class neither parses nor checks it.
     */
    private String woeid;
    /**
     * The room; Tools.fromRoomString turns a stored room key into its display name and leaves any
     * other text unchanged.
     */
    private String location;
    /**
     * No unit is fixed here; it is whatever value the caller passes to setAuthorizationTime.
     */
    private long authorizationTime;
    /**
     * Stored by reference, so later changes to the passed object are seen through getGwCityInfo.
     */
    private JswGatewayCityInfo gwCityInfo;

    public String getDeviceDID() {
        return deviceDID;
    }

    public void setDeviceDID(String deviceDID) {
        this.deviceDID = deviceDID;
    }

    public String getPwd() {
        return pwd;
    }

    public void setPwd(String pwd) {
        this.pwd = pwd;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getCity() {
        return city;
    }

    public void setCity(String city) {
        this.city = city;
    }

    public String getWoeid() {
        return woeid;
    }

    public void setWoeid(String woeid) {
        this.woeid = woeid;
    }

    public String getLocation() {
        return location;
    }

    public void setLocation(String location) {
        this.location = location;
    }

    public long getAuthorizationTime() {
        return authorizationTime;
    }

    public void setAuthorizationTime(long authorizationTime) {
        this.authorizationTime = authorizationTime;
    }

    public JswGatewayCityInfo getGwCityInfo() {
        return gwCityInfo;
    }

    public void setGwCityInfo(JswGatewayCityInfo gwCityInfo) {
        this.gwCityInfo = gwCityInfo;
    }
}
