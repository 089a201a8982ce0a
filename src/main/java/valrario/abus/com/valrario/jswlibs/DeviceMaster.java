/*
 * Holds a shared static GatewayMaster reference and two firmware version constants, and changes a
 * saved system's password by loading its SystemCardBundle by id, setting the new password and
 * writing the bundle back through SystemBundleHandler.
 */
package valrario.abus.com.valrario.jswlibs;

import android.content.Context;

import valrario.abus.com.valrario.select_system.SystemBundleHandler;
import valrario.abus.com.valrario.select_system.SystemCardBundle;

public class DeviceMaster {
    public static GatewayMaster gatewayMaster;
    public static final int FW_VERSION_R5 = 510, FW_VERSION = 240;



    public static void changePwd(Context context,String systemId,String newPwd){
        SystemCardBundle bundle= SystemBundleHandler.getInstance().getSystem(context,systemId);
        bundle.setPwd(newPwd);
        SystemBundleHandler.getInstance().updateSystem(context,bundle);
    }
}
