/*
 * Holds one card's data, a camera device with its display name and the space it belongs to, which
 * CameraCardAdapter reads to fill each card.
 */
package valrario.abus.com.valrario.camera;

import com.fenvarel.ifaces.IJswSubDevice;

public class CameraCardBundle {
    private String cameraName;
    private String space;
    private IJswSubDevice camera;


    public String getCameraName() {
        return cameraName;
    }

    public void setCameraName(String cameraName) {
        this.cameraName = cameraName;
    }

    /**
     * The space text is shown on the card and also selects the room icon.
     */
    public String getSpace() {
        return space;
    }

    public void setSpace(String space) {
        this.space = space;
    }

    public IJswSubDevice getCamera() {
        return camera;
    }

    public void setCamera(IJswSubDevice camera) {
        this.camera = camera;
    }
}
