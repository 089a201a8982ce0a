/*
 * Holds device data shared between pages. The two static lists are shared by every instance, while
 * deviceList and deviceBundles belong to the instance that MainActivity creates in onCreate.
 */
package valrario.abus.com.valrario;

import com.fenvarel.camera.p2p.extend.SensorInfo;
import com.fenvarel.finder.JswDeviceSearchResult;
import com.fenvarel.ifaces.IJswSubDevice;

import java.util.ArrayList;
import java.util.List;

import valrario.abus.com.valrario.select_system.SystemCardBundle;

public class DeviceListCache {
	public static ArrayList<IJswSubDevice> subDeviceList = new ArrayList<>();
	public static ArrayList<SensorInfo> cameraSensorList = new ArrayList<>();
	public List<JswDeviceSearchResult> deviceList;
	public ArrayList<SystemCardBundle> deviceBundles;
}
