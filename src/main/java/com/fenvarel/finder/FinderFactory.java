/*
 * Builds a device finder. Each call returns a new JswDeviceFinder for the given context, device
 * model and vendor, with nothing shared between calls.
 */
package com.fenvarel.finder;

import android.content.Context;

import com.fenvarel.enums.JswP2PDeviceModelEnum;
import com.fenvarel.enums.VendorEnum;
import com.fenvarel.ifaces.IJswDeviceFinder;

/**
* Create new JswDeviceFinder
**/
public class FinderFactory {
    public static IJswDeviceFinder createDeviceFinder(Context context, JswP2PDeviceModelEnum type, VendorEnum vendorEnum){
        return new JswDeviceFinder(context, type, vendorEnum);
    }
}
