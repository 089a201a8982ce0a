/*
 * Holds a sub-device's serial id, the device object and its status so they can be passed between
 * Android components. Only the serial id goes through a Parcel, so a rebuilt instance has a null
 * device and a null status. getKeyValue turns the status and serial id into a string key.
 */
package valrario.abus.com.valrario.parcelables;

import android.os.Parcel;
import android.os.Parcelable;

import com.fenvarel.enums.SubDeviceStatusEnum;
import com.fenvarel.ifaces.IJswSubDevice;

import valrario.abus.com.valrario.tools.MLog;

public class SubDeviceParcelable implements Parcelable {

    private MLog mLog = new MLog(true, true);
    private final String TAG = this.getClass().getSimpleName() + "@" + Integer.toHexString(this.hashCode());

    private int serialId;

    private IJswSubDevice subDevice;
    private SubDeviceStatusEnum subDeviceStatusEnum;


    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        // Only serialId is written. createFromParcel reads back exactly one int, so any field
        // added here needs a matching read in the same order.
        parcel.writeInt(serialId);
    }

    public String getKeyValue() {
        if (subDeviceStatusEnum == SubDeviceStatusEnum.LOW_BATTERY) {

            return subDeviceStatusEnum.toString() + "@" + getSerialId();
        }

        return "Sensor" + "@" + getSerialId();
    }

    public static final Creator<SubDeviceParcelable> CREATOR = new Creator<SubDeviceParcelable>() {
        @Override
        public SubDeviceParcelable createFromParcel(Parcel in) {
            // The rebuilt object gets only the serial id back. subDevice and subDeviceStatusEnum
            // stay null until their setters are called.
            SubDeviceParcelable subDeviceParcelable = new SubDeviceParcelable();
            subDeviceParcelable.setSerialId(in.readInt());
            return subDeviceParcelable;
        }

        @Override
        public SubDeviceParcelable[] newArray(int size) {
            return new SubDeviceParcelable[size];
        }
    };

    public int getSerialId() {
        return serialId;
    }

    public void setSerialId(int serialId) {
        this.serialId = serialId;
    }

    public IJswSubDevice getSubDevice() {
        return subDevice;
    }

    public void setSubDevice(IJswSubDevice subDevice) {
        this.subDevice = subDevice;
    }

    public SubDeviceStatusEnum getSubDeviceStatusEnum() {
        return subDeviceStatusEnum;
    }

    public void setSubDeviceStatusEnum(SubDeviceStatusEnum subDeviceStatusEnum) {
        this.subDeviceStatusEnum = subDeviceStatusEnum;
    }

}
