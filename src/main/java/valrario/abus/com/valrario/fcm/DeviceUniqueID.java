/*
 * Stores one identifier for the device in the "omg_preference" shared preferences. It prefers the
 * telephony device ID and falls back to the wlan0 hardware address, written as colon-separated
 * hex. The constructor first attaches the given context as this object's base context, then tries
 * one save if no ID type is stored yet. If that save fails, it registers a receiver that retries
 * each time Wi-Fi turns on. KEY_UNIQUE_ID and KEY_UNIQUE_ID_TYPE are only written together in one
 * edit, so a stored type means an ID is stored too.
 */
package valrario.abus.com.valrario.fcm;

import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.wifi.WifiManager;
import android.telephony.TelephonyManager;
import android.util.Log;

import java.net.NetworkInterface;
import java.util.Collections;
import java.util.List;

public class DeviceUniqueID extends Application {
    private String TAG = DeviceUniqueID.class.getSimpleName();
    public static final String NAME_APP_PREFERENCE = "omg_preference";
    public static final String KEY_UNIQUE_ID = "key_unique_id";
    public static final String KEY_UNIQUE_ID_TYPE = "key_unique_id_type";
    public static final String VALUE_UNIQUE_TYPE_IMEI = "value_imei";
    public static final String VALUE_UNIQUE_TYPE_MAC = "value_mac";

    /**
     * Supplied context, used as the base context and for every shared-preferences read and write.
     */
    private Context mActivity;

    // Constructor
    public DeviceUniqueID(Context activity) {
        mActivity = activity;

        // Must come before the getPreference, getSystemService and registerReceiver calls below,
        // since this Application wrapper has no base context to delegate to until it is attached.
        attachBaseContext(mActivity);

        // If no unique ID could be stored yet, retry once Wi-Fi gets enabled
        if (getPreference(KEY_UNIQUE_ID_TYPE) == null) {
            if (!saveUniqueID()) {
                // The receiver retries on every Wi-Fi enable and is unregistered once an ID type
                // has been stored.
                WiFiBroadcastReceiver wifiReceiver = new WiFiBroadcastReceiver();
                registerReceiver(wifiReceiver, new IntentFilter(WifiManager.WIFI_STATE_CHANGED_ACTION));
            }
        }
    }

    /**
     * Returns true only when an ID was written. The device ID wins over the MAC even when both are
     * available. A SecurityException, such as when phone-state permission is missing, is only
     * logged and leaves imei null, so the MAC fallback is tried.
     */
    private boolean saveUniqueID() {//throws android.permission.READ_PHONE_STATE
        String imei = null;
        String mac = null;

        try{
            TelephonyManager tm = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
            if (tm != null) {
                imei = tm.getDeviceId();
            }

        }catch (SecurityException e){
            Log.w(TAG, e.toString());
            e.printStackTrace();
        }

        WifiManager mng = (WifiManager) getSystemService(Context.WIFI_SERVICE);
        // The MAC is only looked up when the Wi-Fi service reports connection info; otherwise mac
        // stays null.
        if (mng != null && mng.getConnectionInfo() != null) {
            mac = getWifiMacAddress();
        }

        if (imei != null) {
            mActivity.getSharedPreferences(NAME_APP_PREFERENCE, MODE_PRIVATE)
                    .edit()
                    .putString(KEY_UNIQUE_ID, imei)
                    .putString(KEY_UNIQUE_ID_TYPE, VALUE_UNIQUE_TYPE_IMEI)
                    .apply();
        }
        else if (mac != null && !mac.isEmpty()) {
            mActivity.getSharedPreferences(NAME_APP_PREFERENCE, MODE_PRIVATE)
                    .edit()
                    .putString(KEY_UNIQUE_ID, mac)
                    .putString(KEY_UNIQUE_ID_TYPE, VALUE_UNIQUE_TYPE_MAC)
                    .apply();
        }
        else{
            Log.w(TAG, "saveUniqueID(): Not availible!");
            return false;
        }
        return true;
    }

    /**
     * Finds the interface named wlan0, ignoring case, and prints each hardware byte as two
     * uppercase hex digits followed by a colon. For example, bytes 0x0A and 0xFF become "0A:FF:"
     * and then "0A:FF". It returns an empty string when no such interface exists, when it has no
     * hardware address, or when any exception occurs.
     */
    private String getWifiMacAddress() {
        try {
            String interfaceName = "wlan0";
            List<NetworkInterface> interfaces = Collections.list(NetworkInterface.getNetworkInterfaces());
            for (NetworkInterface intf : interfaces) {
                if (!intf.getName().equalsIgnoreCase(interfaceName)){
                    continue;
                }

                byte[] mac = intf.getHardwareAddress();
                if (mac==null){
                    return "";
                }

                StringBuilder buf = new StringBuilder();
                for (byte aMac : mac) {
                    buf.append(String.format("%02X:", aMac));
                }
                // Drops the trailing colon; the length check covers a zero-length address array.
                if (buf.length()>0) {
                    buf.deleteCharAt(buf.length()-1);
                }
                return buf.toString();
            }
        } catch (Exception e) {
            //Could not get mac address.
        }
        return "";
    }

    /**
     * Returns null when the key has never been stored.
     */
    public String getPreference(String key){
        return mActivity.getSharedPreferences(NAME_APP_PREFERENCE, MODE_PRIVATE)
                .getString(key, null);
    }


    /**
     * Registered only by the constructor after a failed save; it keeps listening until an ID type
     * is present.
     */
    private class WiFiBroadcastReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context ctx, Intent intent) {

            int wifiStateExtra = intent.getIntExtra(WifiManager.EXTRA_WIFI_STATE, WifiManager.WIFI_STATE_UNKNOWN);

            if (wifiStateExtra == WifiManager.WIFI_STATE_ENABLED) {
                String preference = getPreference(KEY_UNIQUE_ID_TYPE);

                // Short-circuit: if some other call already stored the type, the receiver just
                // unregisters without saving again; otherwise it unregisters only when this save
                // succeeds.
                if (preference != null || saveUniqueID()) {
                    DeviceUniqueID.this.unregisterReceiver(this);
                }
            }
        }
    }
}
