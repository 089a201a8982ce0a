package valrario.abus.com.valrario.tools;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.webkit.MimeTypeMap;
import android.widget.GridView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import androidx.core.content.FileProvider;

import com.fenvarel.enums.JswP2PDeviceModelEnum;
import com.fenvarel.enums.JswSubDeviceModelEnum;
import com.fenvarel.enums.SubDeviceStatusEnum;
import com.fenvarel.ifaces.IJswSubDevice;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import valrario.abus.com.valrario.R;
import valrario.abus.com.valrario.jswlibs.DeviceMaster;

/**
 * App-wide helpers: device ID and password rules, room and status texts, view sizing, and opening
 * or exporting files.
 */
public class Tools {

    private static final MLog mLog = new MLog(true, true);
    private static final String TAG = "Tools";

    /** A device ID: 4 letters, 6 digits, 5 letters, e.g. ABCD-123456-EFGHI. */
    private static final String DID_FORMAT = "[a-zA-Z]{4}-[0-9]{6}-[a-zA-Z]{5}";
    /** Prefix by which a string resource names an asset instead of a web page. */
    private static final String ASSET_URL = "file:///android_asset/";

    private static Tools instance;

    public static synchronized Tools getInstance() {
        if (instance == null) {
            instance = new Tools();
        }
        return instance;
    }

    /**
     * Whether did can be added as a device of the given model. Without a model (engineering mode)
     * any non-empty ID passes; with one, the ID must have the device ID format. The code knows no
     * per-model ID rule beyond that.
     */
    public static boolean checkDidValid(String did, JswP2PDeviceModelEnum model) {
        if (did == null || did.isEmpty()) return false;
        return model == null || did.matches(DID_FORMAT);
    }

    /** Whether the whole password matches format, a regular expression (a *_code_format string). */
    public static boolean checkPassword(String password, String format) {
        return password.matches(format);
    }

    /** The room key stored for the room at index. */
    public static String toRoomString(int index) {
        return Constant.roomsKey[index];
    }

    /** The display name of a stored location: a room key becomes its name, other text stays. */
    public static String fromRoomString(String location) {
        for (int i = 0; i < Constant.roomsKey.length && i < Constant.roomsName.length; i++) {
            if (Constant.roomsKey[i].equals(location)) {
                return Constant.roomsName[i];
            }
        }
        return location;
    }

    /** Text for a status a device reported (events, troubles). */
    public static String getEventStatusString(SubDeviceStatusEnum status, Context context) {
        int res;
        switch (status) {
            case ON: res = R.string.status_on; break;
            case OFF: res = R.string.status_off; break;
            case LOCK: res = R.string.Feature2_MAG_Closed; break;
            case UNLOCK: res = R.string.Feature2_MAG_Open; break;
            case MOTION: res = R.string.status_motion; break;
            case TEMPER: res = R.string.Feature6_Tamper; break;
            case CAMERA: res = R.string.record; break;
            case RECORD: res = R.string.status_record; break;
            case LOW_BATTERY: res = R.string.Feature6_Battery_Low; break;
            case OUT_OF_RANGE:
            case SUPERVISION: res = R.string.Feature6_Lost_Signal; break;
            case CONNECTED: res = R.string.status_connected; break;
            case DISCONNECTED: res = R.string.status_disconnected; break;
            case DISARM: res = R.string.disarm; break;
            case ARM: res = R.string.arm; break;
            case PARTARM: res = R.string.partarm; break;
            case EXITDELAY: res = R.string.exit_delay; break;
            case ENTRYDELAY: res = R.string.entryDelay; break;
            case SERVICE_MODE: res = R.string.maintenance_mode; break;
            case TEST_MODE: res = R.string.test_mode; break;
            case PANIC: res = R.string.panic; break;
            default: return status.toString();
        }
        return context.getString(res);
    }

    /** Text for a device's present state: a trouble first, else what its type reports. */
    public static String getStatusString(IJswSubDevice device, Context context) {
        int res;
        if (device.isNoSignal()) {
            res = R.string.Feature6_Lost_Signal;
        } else if (device.isLowBattery()) {
            res = R.string.Feature6_Battery_Low;
        } else if (device.getType() == JswSubDeviceModelEnum.DOOR_SENSOR) {
            res = device.isLocked() ? R.string.Feature2_MAG_Closed : R.string.Feature2_MAG_Open;
        } else if (device.getType() == JswSubDeviceModelEnum.POWER_SWITCH) {
            res = device.isDeviceOn() ? R.string.status_on : R.string.status_off;
        } else if (device.getType() == JswSubDeviceModelEnum.IPCAM) {
            res = device.isConnected() ? R.string.status_connected : R.string.status_disconnected;
        } else {
            res = R.string.status_ok;
        }
        return context.getString(res);
    }

    /** Name of a device model. */
    public static String getModelString(JswSubDeviceModelEnum model, Context context) {
        int res;
        switch (model) {
            case SIREN_INDOOR:
            case SIREN_OUTDOOR: res = R.string.siren; break;
            case POWER_SWITCH: res = R.string.power_switch; break;
            case MOTION_SENSOR: res = R.string.pir; break;
            case DOOR_SENSOR: res = R.string.magnetic_contact; break;
            case REMOTE_KEY: res = R.string.remote_key; break;
            case SMOKE_SENSOR: res = R.string.smoke_sensor; break;
            case WATER_LEVEL: res = R.string.waterleak_Add_Component; break;
            case KEYPAD_JSW: res = R.string.keypad; break;
            case IPCAM: res = R.string.camera; break;
            case GATEWAY: res = R.string.Gateway; break;
            case VIBRATION: res = R.string.vibration; break;
            case DOORCHIME: res = R.string.doorchime; break;
            case BUTTON: res = R.string.button; break;
            case TAG: res = R.string.tag; break;
            default: return model.toString();
        }
        return context.getString(res);
    }

    /** A gateway master exists (a system was chosen). */
    public boolean gatewayMasterCheck() {
        return DeviceMaster.gatewayMaster != null;
    }

    /** A gateway master exists and holds its gateway, so gateway calls can be made. */
    public boolean gatewayProxyCheck() {
        return gatewayMasterCheck() && DeviceMaster.gatewayMaster.getGateway() != null;
    }

    public void hideKeyboard(Activity activity, View view) {
        InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }

    /** Shrinks the text size of tv until text fits into maxWidth pixels. */
    public void adjustTvTextSize(TextView tv, int maxWidth, String text) {
        if (text == null) return;
        float size = tv.getTextSize();
        while (size > 1 && tv.getPaint().measureText(text) > maxWidth) {
            size--;
            tv.getPaint().setTextSize(size);
        }
        tv.setTextSize(android.util.TypedValue.COMPLEX_UNIT_PX, size);
    }

    /** Makes a list inside a scroll view as tall as all its rows. */
    public void setListViewHeightBasedOnChildren(ListView listView) {
        ListAdapter adapter = listView.getAdapter();
        if (adapter == null) return;
        int height = 0;
        for (int i = 0; i < adapter.getCount(); i++) {
            height += measuredHeight(adapter.getView(i, null, listView));
        }
        setHeight(listView, height + listView.getDividerHeight() * Math.max(0, adapter.getCount() - 1));
    }

    /** Makes a grid with numColumns columns as tall as all its rows. */
    public static void setGridViewHeightBasedOnChildren(GridView gridView, int numColumns) {
        ListAdapter adapter = gridView.getAdapter();
        if (adapter == null) return;
        int columns = Math.max(1, numColumns);
        int height = 0, rows = 0;
        for (int i = 0; i < adapter.getCount(); i += columns, rows++) {
            height += measuredHeight(adapter.getView(i, null, gridView));
        }
        setHeight(gridView, height + gridView.getVerticalSpacing() * Math.max(0, rows - 1));
    }

    private static int measuredHeight(View item) {
        item.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
        return item.getMeasuredHeight();
    }

    private static void setHeight(View view, int height) {
        ViewGroup.LayoutParams params = view.getLayoutParams();
        params.height = height;
        view.setLayoutParams(params);
    }

    /**
     * Copies the app's shared-preference files to its external files folder (shared_prefs), where
     * they can be taken off the phone, e.g. with a debug log.
     */
    public void expSharedFile(Context context) {
        File from = new File(context.getApplicationInfo().dataDir, "shared_prefs");
        File to = context.getExternalFilesDir("shared_prefs");
        File[] files = from.listFiles();
        if (to == null || files == null) return;
        for (File f : files) {
            try (InputStream in = new FileInputStream(f)) {
                copy(in, new File(to, f.getName()));
            } catch (IOException e) {
                mLog.w(TAG, "expSharedFile(): " + f.getName() + ": " + e);
            }
        }
    }

    /** Opens a manual (a PDF among the app's assets) in a PDF viewer. */
    public void openManual(Activity activity, String fileName) {
        openAssetFileWithOtherApp(activity, fileName);
    }

    /**
     * Opens an asset in another app: it is copied to the cache and handed over through the app's
     * FileProvider. path may be given as a file:///android_asset/ address.
     */
    public static void openAssetFileWithOtherApp(Activity activity, String path) {
        String asset = path.startsWith(ASSET_URL) ? path.substring(ASSET_URL.length()) : path;
        File file = new File(activity.getCacheDir(), "shared/" + asset.substring(asset.lastIndexOf('/') + 1));
        try (InputStream in = activity.getAssets().open(asset)) {
            file.getParentFile().mkdirs();
            copy(in, file);
            Uri uri = FileProvider.getUriForFile(activity, activity.getPackageName() + ".fileprovider", file);
            String type = MimeTypeMap.getSingleton().getMimeTypeFromExtension(MimeTypeMap.getFileExtensionFromUrl(asset));
            activity.startActivity(new Intent(Intent.ACTION_VIEW).setDataAndType(uri, type)
                    .addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION));
        } catch (IOException | IllegalArgumentException | ActivityNotFoundException e) {
            mLog.w(TAG, "openAssetFileWithOtherApp(" + path + "): " + e);
        }
    }

    private static void copy(InputStream in, File to) throws IOException {
        try (OutputStream out = new FileOutputStream(to)) {
            byte[] buf = new byte[8192];
            for (int n; (n = in.read(buf)) > 0; ) {
                out.write(buf, 0, n);
            }
        }
    }
}
