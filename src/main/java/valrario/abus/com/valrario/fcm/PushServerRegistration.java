/*
 * Registers this device with a push server through the shared ServerUtilities instance. regGCM
 * URL-encodes the stored unique ID, sets the server URL and asks for a registration token. On
 * success it saves the token in ServerUtilities.regId, calls registClient and then registers the
 * DIDs and names of all authorized systems. On failure it marks the client as not registered and
 * clears the DID list. The system list is kept in a field, so the asynchronous callback reads
 * whatever list the latest regGCM call stored.
 */
package valrario.abus.com.valrario.fcm;

import static android.content.ContentValues.TAG;

import android.content.Context;
import android.util.Log;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.iid.InstanceIdResult;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;

import valrario.abus.com.valrario.select_system.SystemCardBundle;

public class PushServerRegistration {
    private Context mActivity;
    private ArrayList<SystemCardBundle> mSystemList;

    private DeviceUniqueID mDeviceUniqueID;

    public PushServerRegistration(Context activity) {
        mActivity = activity;
        // Creating DeviceUniqueID may immediately store an ID or register its Wi-Fi retry
        // receiver.
        mDeviceUniqueID = new DeviceUniqueID(activity);
    }

    public void regGCM( String server_url, ArrayList<SystemCardBundle> systemList){
        mSystemList = systemList;

        // Null while no ID has been stored yet, for example while waiting for Wi-Fi; unique_id
        // then stays null when passed to getRegID.
        String id = mDeviceUniqueID.getPreference(DeviceUniqueID.KEY_UNIQUE_ID);
        String unique_id = null;
        try {
            if (id != null) {
                unique_id = URLEncoder.encode(id, "utf-8");
            }

        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }

        final ServerUtilities fcmUtil = ServerUtilities.getInstance();
        fcmUtil.setServerURL(server_url);

        fcmUtil.getRegID(mActivity, unique_id, new OnCompleteListener<InstanceIdResult>() {
            @Override
            public void onComplete(Task<InstanceIdResult> task) {
                if (!task.isSuccessful()) {
                    Log.w(TAG, "getInstanceId failed", task.getException());

                    fcmUtil.setRegisteredOnServer(mActivity, false);
                    fcmUtil.setDIDListOnServer(mActivity, null);
                    return;
                }
                // Get new Instance ID token
                ServerUtilities.regId = task.getResult().getToken();
                Log.d(TAG, "InstanceID Token received");
                fcmUtil.registClient();
                registerMapping();
            }

            // Registers all authorized systems (DIDs and URL-encoded names) with the push server
            private void registerMapping(){

                // Joins entries with commas, using single to put a separator before each entry
                // after the first. Only systems with an authorization time above 0 are included.
                // For example, systems ("D1","Home",t>0), ("D2","X",0) and ("D3","My Shop",t>0)
                // give "D1,D3" and "Home,My Shop", encoded as "Home%2CMy+Shop". With no authorized
                // system, both strings are sent empty.
                String allDid = "";
                String allName = "";
                String encodeAllName = "";
                boolean single = false;
                for( SystemCardBundle scb : mSystemList){

                    if( scb.getAuthorizationTime() > 0) {
                        if( single) {
                            allDid += ",";
                            allName += ",";
                        }

                        allDid += scb.getDeviceDID();
                        allName += scb.getName();
                        single = true;
                    }
                }

                try {
                    encodeAllName = URLEncoder.encode( allName, "utf-8");
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }

                Log.v(TAG, "- allDid= "+allDid);
                Log.v(TAG, "- encodeAllName= "+encodeAllName);

                ServerUtilities.getInstance().registerAllDevice( allDid, encodeAllName);
            }
        });
    }

    /**
     * Returns VALUE_UNIQUE_TYPE_IMEI, VALUE_UNIQUE_TYPE_MAC, or null when no ID has been stored
     * yet.
     */
    public String getUniqueIdType(){
        return mDeviceUniqueID.getPreference(DeviceUniqueID.KEY_UNIQUE_ID_TYPE);
    }

}
