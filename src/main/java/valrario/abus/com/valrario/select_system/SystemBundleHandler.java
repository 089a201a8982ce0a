/*
 * Keeps the gateway systems in the private preferences file "enc_gateway_list", one entry per DID,
 * each an AES-encrypted, Base64-encoded string of fields joined by ";". The field order is
 * password (itself encrypted), name, city, woeid, location, authorization time and city-info JSON.
 * updateSystem writes that format; getSystemLists and getSystem decrypt and split it, and
 * parseSystem turns the fields back into a SystemCardBundle, accepting shorter records. transOld
 * and transOldFrom1319 read comma-separated records, plain from "gateway_list" or encrypted from
 * "enc_gateway_list", and rewrite each one through updateSystem. One instance is created on the
 * first getInstance call.
 */
package valrario.abus.com.valrario.select_system;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Base64;

import com.syrevio.util.AESUtils;
import com.google.gson.Gson;
import com.p2p.pppp_api.JswGatewayCityInfo;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.Map;

import valrario.abus.com.valrario.tools.Constant;
import valrario.abus.com.valrario.tools.MLog;

/*************************************************
 * Handler for the systems stored in shared preferences
 *************************************************/
public class SystemBundleHandler {
    private static SystemBundleHandler mSystemBundleHandler;
    private final MLog mLog = new MLog(true, false);
    private final String TAG = getClass().getSimpleName() + "@" + Integer.toHexString(hashCode());

    /**
     * The Unicode replacement character: parseSystem rejects fields containing it and updateSystem
     * skips writing a record that contains it.
     */
    final String strangeChar = "\uFFFD";
    /**
     * Older records separate fields with a comma, current ones with a semicolon.
     */
    final String OLD_DB_SPLIT = ",";
    final String NEW_DB_SPLIT = ";";

    private SystemBundleHandler() {
    }
    public static SystemBundleHandler getInstance() {
        if (mSystemBundleHandler == null) {
            mSystemBundleHandler = new SystemBundleHandler();
        }
        return mSystemBundleHandler;
    }

    /**
     * Callers getSystemLists and getSystem catch the NullPointerException thrown for a rejected
     * field; the two migration methods do not.
     */
    private SystemCardBundle parseSystem(String deviceDID, String[] strArray) throws NullPointerException {

        // check strange character if available
        for (String str : strArray) {
            if (str.contains(strangeChar)) {
                mLog.w(TAG, "NullPointerException()! ");
                throw new NullPointerException(str);
            }
        }

        SystemCardBundle b = new SystemCardBundle();
        mLog.d(TAG, "- strArray.length=" + strArray.length);
        b.setDeviceDID(deviceDID);

        String codeAESToStr = null;
        String nameAESToStr = null;

        // Any exception from decrypting is ignored, and a null or failed result leaves the stored
        // text as the password.
        try {
            codeAESToStr = decrypt(strArray[0]);
        } catch (Exception e) {
        }

        if (codeAESToStr == null) {
            codeAESToStr = strArray[0];
        }

        b.setPwd(codeAESToStr);

        try {
            nameAESToStr = decrypt(strArray[1]);
        } catch (Exception e) {
        }

        if (nameAESToStr == null || nameAESToStr.isEmpty()) { // decrypt gives "" for a name stored plain
            nameAESToStr = strArray[1];
        }

        b.setName(nameAESToStr);

        // City and woeid are set only when both are present, so a three-field record keeps
        // neither.
        if (strArray.length > 3) {
            b.setCity(strArray[2]);
            b.setWoeid(strArray[3]);
        }

        if (strArray.length > 4) {
            String location = strArray[4];
            // A value of at most two characters is taken as an index into Constant.roomsName, so
            // "3" becomes roomsName[3]. Numbers out of range are kept as text. A non-numeric short
            // value is also kept as text.
            if (location.length() <= 2) {
                try {
                    int locNum = Integer.parseInt(location);
                    if (locNum >= 0 && locNum < Constant.roomsName.length) {
                        location = Constant.roomsName[locNum];
                    }
                } catch (NumberFormatException e) {
                }
            }
            b.setLocation(location);
        }

        // An unparsable authorization time is stored as 0.
        if (strArray.length > 5) {
            try {
                long authTime = Long.parseLong(strArray[5]);
                b.setAuthorizationTime(authTime);
            } catch (NumberFormatException e) {
                mLog.w(TAG, "parseSystem(): Invalid authorization time! " + strArray[5]);
                b.setAuthorizationTime(0L);
            }
        }

        if (strArray.length > 6) {
            Gson gson = new Gson();
            String str = strArray[6];
            // Gson writes null city info as "null", which is skipped here; otherwise the text from
            // the first "{" to the first "}" inclusive is parsed.
            if (!str.contains("null")) {
                String strCityInfo = str.substring(str.indexOf("{"), str.indexOf("}") + 1);
                JswGatewayCityInfo cityInfo = gson.fromJson(strCityInfo, JswGatewayCityInfo.class);
                b.setGwCityInfo(cityInfo);
            }
        }

        mLog.d(TAG, "- name=" + b.getName());

        return b;
    }

    private void transOld(Context context) {
        mLog.d(TAG, "transOld()");
        // Values in this file are unencrypted; records with fewer than two comma-separated fields
        // are skipped.
        Map AllValues = context.getSharedPreferences("gateway_list", Context.MODE_PRIVATE).getAll();
        for (Iterator<String> keys = AllValues.keySet().iterator(); keys.hasNext(); ) {
            String deviceDID = keys.next();
            String devInfo = (String) AllValues.get(deviceDID);
            String[] strArray = devInfo.split(OLD_DB_SPLIT);
            if (strArray.length < 2) continue;

            SystemCardBundle b = parseSystem(deviceDID, strArray);
            updateSystem(context, b);
        }
    }

    private void transOldFrom1319(Context context) {
        mLog.d(TAG, "transOldFrom1319()");
        // Entries here are decrypted as a whole, then split on the older comma separator.
        Map GateWayInfoMap = context.getSharedPreferences("enc_gateway_list", Context.MODE_PRIVATE).getAll();
        for (Iterator<String> keys = GateWayInfoMap.keySet().iterator(); keys.hasNext(); ) {
            String deviceDID = keys.next();
            String tmpcode = (String) GateWayInfoMap.get(deviceDID);
            mLog.d(TAG, "- input= " + tmpcode);

            String codeAESToStr = decrypt(tmpcode);
            mLog.d(TAG, "- decrp= " + codeAESToStr);

            String[] strArray = codeAESToStr.split(OLD_DB_SPLIT);

            mLog.d(TAG, "- strArray.length=" + strArray.length);

            if (strArray.length < 2) continue;

            SystemCardBundle b = parseSystem(deviceDID, strArray);
            updateSystem(context, b);
        }
    }

    public ArrayList<SystemCardBundle> getSystemLists(Context context) {
        mLog.d(TAG, "getSystemLists()");
        ArrayList<SystemCardBundle> devList = new ArrayList<SystemCardBundle>();
        // Every entry is read; parse failures do not stop the loop.
        Map GateWayInfoMap = context.getSharedPreferences("enc_gateway_list", Context.MODE_PRIVATE).getAll();
        for (Iterator<String> keys = GateWayInfoMap.keySet().iterator(); keys.hasNext(); ) {
            String deviceDID = keys.next();
            String tmpcode = (String) GateWayInfoMap.get(deviceDID);
            mLog.d(TAG, "- decrypt input=" + tmpcode);

            String decrpString = decrypt(tmpcode);
            mLog.d(TAG, "- decrp=" + decrpString);

            String[] strArray = decrpString.split(NEW_DB_SPLIT);

            SystemCardBundle b = null;
            try {
                b = parseSystem(deviceDID, strArray);
            } catch (NullPointerException e) {
                mLog.w(TAG, "getSystemLists(), NullPointerException, e=" + e.toString());
            }

            // When parsing threw, b is still null here and is added, so the returned list can hold
            // null entries.
            devList.add(b);
        }
        mLog.d(TAG, "- devList.size=" + devList.size());
        return devList;
    }

    public SystemCardBundle getSystem(Context context, String deviceDID) throws NullPointerException {
        mLog.d(TAG, "getSystem()");
        SystemCardBundle b = null;

        SharedPreferences sharedPref = context.getSharedPreferences("enc_gateway_list", Context.MODE_PRIVATE);
        Map<String, ?> datas = sharedPref.getAll();
        // Returns null for an unknown DID, a value of length one or less, or fewer than three
        // fields.
        String allDataOfAsystem = (String) datas.get(deviceDID);
        if (allDataOfAsystem != null) {
            if (allDataOfAsystem.length() > 1) {
                // encrypted data of a system

                mLog.d(TAG, "- decrypt data= " + allDataOfAsystem);
                String decrpString = decrypt(allDataOfAsystem);
                String[] strArray = decrpString.split(NEW_DB_SPLIT);

                mLog.d(TAG, "strArray.length=" + strArray.length);

                if (strArray.length > 2) {
                    try {
                        b = parseSystem(deviceDID, strArray);
                    } catch (NullPointerException e) {
                        mLog.w(TAG, "getSystem(), NullPointerException, e= " + e.toString());
                    }
                }
            }
        }
        return b;
    }

    public void updateSystem(Context context, SystemCardBundle b) {
        mLog.d(TAG, "updateSystem()");
        SharedPreferences sharedPref;
        SharedPreferences.Editor editor;
        sharedPref = context.getSharedPreferences("enc_gateway_list", Context.MODE_PRIVATE);
        editor = sharedPref.edit();

        Gson gson = new Gson();
        // Null city info serializes as "null", which parseSystem recognises and skips.
        String jsonId = gson.toJson(b.getGwCityInfo());

        StringBuilder sb = new StringBuilder();
        sb.append(encrypt(b.getPwd())).append(NEW_DB_SPLIT);
        // Semicolons are removed from the name and commas in the city become "@", so neither can
        // shift the field split when read back.
        sb.append(b.getName().replace(NEW_DB_SPLIT, "")).append(NEW_DB_SPLIT);
        sb.append(b.getCity().replace(OLD_DB_SPLIT, "@")).append(NEW_DB_SPLIT);
        sb.append(b.getWoeid()).append(NEW_DB_SPLIT);
        sb.append(b.getLocation()).append(NEW_DB_SPLIT);
        sb.append(b.getAuthorizationTime()).append(NEW_DB_SPLIT);
        sb.append(jsonId);

        String input = sb.toString();

        // Such a record would be rejected on reading, so nothing is written and the call returns
        // silently.
        if (input.contains(strangeChar)) {
            return;
        }
        String dataOfAsystem = encrypt(input);

        mLog.d(TAG, "- share preference encrypt data= " + dataOfAsystem);

        // The DID is the key, so saving an existing system overwrites its entry.
        editor.putString(b.getDeviceDID(), dataOfAsystem).commit();
    }

    public void removeSystem(Context context, String dev_DID) {
        SharedPreferences sharedPref = context.getSharedPreferences("enc_gateway_list", Context.MODE_PRIVATE);
        sharedPref.edit().remove(dev_DID).commit();
    }

    private String encrypt(String input) {
        String encPin;
        encPin = Base64.encodeToString(AESUtils.encryptAES(input), Base64.DEFAULT);
        mLog.d(TAG, "- encrypt(), encPin=" + encPin);
        return encPin;
    }

    public String decrypt(String encPin) {
        // Bad Base64 or decryption failures surface as exceptions from here; parseSystem catches
        // them, the list readers do not.
        String decOut = AESUtils.decryptAES(Base64.decode(encPin, Base64.DEFAULT));
        mLog.d(TAG, "- decrypt()");
        return decOut;
    }
}
