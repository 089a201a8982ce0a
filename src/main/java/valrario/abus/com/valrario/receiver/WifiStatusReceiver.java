/*
 * Receives supplicant-state and connectivity broadcasts, checks whether any network is usable, and
 * reports the result to one optional listener. The check tries Wi-Fi state first, then the active
 * network on API 23 and later, then mobile state, and stops at the first connected result. The
 * constructor's Context is used only to get the ConnectivityManager. Until setmIWifiStatusListener
 * is called, broadcasts are only logged.
 */
package valrario.abus.com.valrario.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;
import android.os.Build;

import valrario.abus.com.valrario.tools.MLog;

public class WifiStatusReceiver extends BroadcastReceiver {

    private MLog mLog = new MLog(true, true);
    private final String TAG = this.getClass().getSimpleName() + "@" + Integer.toHexString(this.hashCode());

    private final Context mContext;
    private IWifiStatusListener mIWifiStatusListener;

    public WifiStatusReceiver(Context mContext) {
        super();
        this.mContext = mContext;
    }

    public interface IWifiStatusListener {
        void onWifiStatus(boolean isConnect);
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        // A switch on a null String throws NullPointerException, so an intent without an action is
        // ignored here.
        if (action == null) {
            return;
        }
        switch (action) {
            // Both handled actions run the same check. The boolean reported reflects any
            // connection, not only Wi-Fi.
            case WifiManager.SUPPLICANT_STATE_CHANGED_ACTION:
                mLog.d(TAG, "intent.getAction()= SUPPLICANT_STATE_CHANGED_ACTION");
                if (mIWifiStatusListener != null) {
                    mIWifiStatusListener.onWifiStatus(isNetworkAvailable());
                }

                break;
            case ConnectivityManager.CONNECTIVITY_ACTION:
                mLog.d(TAG, "intent.getAction()= CONNECTIVITY_ACTION");
                if (mIWifiStatusListener != null) {
                    mIWifiStatusListener.onWifiStatus(isNetworkAvailable());
                }
                break;
            default:
                break;
        }
    }

    public void setmIWifiStatusListener(IWifiStatusListener mIWifiStatusListener) {
        this.mIWifiStatusListener = mIWifiStatusListener;
    }

    /**
     * Returns true at the first connected source. For example, if Wi-Fi is DISCONNECTED and no
     * active network is connected but mobile is CONNECTED, the result is true.
     */
    private boolean isNetworkAvailable() {

        ConnectivityManager connManager = (ConnectivityManager) mContext.getSystemService(Context.CONNECTIVITY_SERVICE);

        NetworkInfo networkInfo = connManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
        // A device with no Wi-Fi network info is treated as DISCONNECTED rather than failing.
        NetworkInfo.State state = networkInfo != null ? networkInfo.getState() : NetworkInfo.State.DISCONNECTED;

        mLog.d(TAG, "Wifi Connected　state= " + state.toString());
        if (NetworkInfo.State.CONNECTED == state) {
            mLog.d(TAG, "Wifi Connected SUCCESS");
            return true;
        }

        // VERSION_CODES.M is API 23. Below it, only the per-type Wi-Fi and mobile states are
        // consulted.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            NetworkInfo info = connManager.getActiveNetworkInfo();
            mLog.d(TAG, "android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.M");
            mLog.d(TAG, "connManager.getActiveNetworkInfo()= " + info);
            if (info != null) {
                mLog.d(TAG, "connManager.getActiveNetworkInfo().isConnected()= " + info.isConnected());
                if (info.isConnected()) {
                    return true;
                }
            }
        }

        // A null result for TYPE_MOBILE, as on a device without mobile networking, falls back to
        // DISCONNECTED.
        if (connManager.getNetworkInfo(ConnectivityManager.TYPE_MOBILE) != null) {
            state = connManager.getNetworkInfo(ConnectivityManager.TYPE_MOBILE).getState();
        } else {
            state = NetworkInfo.State.DISCONNECTED;
        }
        mLog.d(TAG, "Mobile Connected　state= " + state.toString());

        if (NetworkInfo.State.CONNECTED == state) {
            mLog.d(TAG, "Mobile Connected SUCCESS");
            return true;
        }

        return false;
    }

}
