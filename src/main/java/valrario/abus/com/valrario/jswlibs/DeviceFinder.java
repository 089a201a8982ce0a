/*
 * Wraps a device finder from the fenvarel library for one activity. setFinder builds the finder
 * through FinderFactory for a model and vendor, and must run before the other methods, which all
 * use the finder field directly.
 */
package valrario.abus.com.valrario.jswlibs;

import com.fenvarel.enums.JswP2PDeviceModelEnum;
import com.fenvarel.enums.VendorEnum;
import com.fenvarel.finder.FinderFactory;
import com.fenvarel.ifaces.IJswDeviceFinder;
import com.fenvarel.ifaces.OnDeviceSearchListener;

import valrario.abus.com.valrario.basic.BasicActivity;

public class DeviceFinder {
    IJswDeviceFinder finder;
    private BasicActivity activity;

    public DeviceFinder(BasicActivity activity) {
        this.activity = activity;
    }

    public void setFinder(JswP2PDeviceModelEnum model, VendorEnum vendor) {
        finder = FinderFactory.createDeviceFinder(activity, model, vendor);
    }

    public void setOnDeviceSearchListener(OnDeviceSearchListener listener) {
        finder.setListener(listener);
    }

    public void startSearch(int period_second) {
        finder.searchForDevices(period_second);
    }

    public void stopSearch() {
        finder.stopSearch();
        // Clears the listener after stopping so the old listener gets no further results.
        finder.setListener(null);
    }
}
