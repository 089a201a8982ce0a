/*
 * Holds a device identifier paired with a flag saying whether auto zoom-in is on for it; the
 * public fields can be set directly, through the two-argument constructor or through the setters.
 */
package valrario.abus.com.valrario.bean;

public class DeviceAutoZoomInBean {
    public String devDid;
    public boolean isAutoZoomIn;

    public DeviceAutoZoomInBean() {

    }

    public DeviceAutoZoomInBean(String devDid, boolean isAutoZoomIn) {
        this.devDid = devDid;
        this.isAutoZoomIn = isAutoZoomIn;
    }

    public String getDevDid() {
        return devDid;
    }

    public void setDevDid(String devDid) {
        this.devDid = devDid;
    }

    public boolean isAutoZoomIn() {
        return isAutoZoomIn;
    }

    public void setAutoZoomIn(boolean autoZoomIn) {
        isAutoZoomIn = autoZoomIn;
    }
}
