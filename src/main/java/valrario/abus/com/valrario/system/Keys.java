/*
 * Holds shared constants only: string keys and integer codes that other classes pass between them,
 * with no logic apart from the hotkey offsets.
 */
package valrario.abus.com.valrario.system;

public class Keys {

    /**
     * The string values are the text that matching code compares, so changing one changes what
     * that code sees.
     */
    public static final String KEY = "key";
    public static final String KEY_PASSWORD = "PWD";

    public static final String KEYS_GET_SUB_DEVICE = "getsubdevice";
    public static final String KEY_SUB_FRAGMENT = "subfragment";
    public static final String KEY_SUB_SERIAL_ID = "subSerialid";

    /**
     * These follow each other directly, 100 and 101.
     */
    public static final int KEY_GET_SUB = 100;
    public final static int KEY_GET_SUB_LIST = 101;

    public static final String KEY_AUTO_LOGIN = "auto_login";

    // ================= Fragment ============================
    public static final int VALUE_TO_PREFERENCE = 0x1000;
    /**
     * Every int code in this class is distinct. That matters when codes are used as case labels,
     * because Java rejects duplicate labels in one switch.
     */
    public static final int VALUE_TO_CONTACTS = 0x1001;

    public static final int VALUE_TO_HOTKEYS = 0x1002;
    /**
     * These are derived values: 0x1002 + 1 = 0x1003, up to 0x1002 + 4 = 0x1006, so
     * VALUE_TO_MAIN_PANEL at 0x1007 comes straight after. Moving VALUE_TO_HOTKEYS shifts all four
     * and can collide with 0x1007.
     */
    public static final int VALUE_TO_HOTKEYS_PANIC = VALUE_TO_HOTKEYS + 1;
    public static final int VALUE_TO_HOTKEYS_CAMERA = VALUE_TO_HOTKEYS + 2;
    public static final int VALUE_TO_HOTKEYS_HOTKEY = VALUE_TO_HOTKEYS + 3;
    public static final int VALUE_TO_HOTKEYS_COMPONENTS = VALUE_TO_HOTKEYS + 4;
    public static final int VALUE_TO_MAIN_PANEL = 0x1007;
    public static final int VALUE_TO_SELECT_ROOM = 0x1008;

    public static final int VALUE_TO_MANAGE_COMPONENTS = 0x1009;
    /**
     * The hex sequence continues from 0x100A to 0x100F, the next values after 0x1009.
     */
    public static final int VALUE_TO_MANAGE_COMPONENTS_CAMERA = 0x100A;
    public static final int VALUE_TO_MANAGE_COMPONENTS_POWER_SWITCH = 0x100B;
    public static final int VALUE_TO_MANAGE_COMPONENTS_MAGNETIC_CONTACT = 0x100C;
    public static final int VALUE_TO_MANAGE_COMPONENTS_PIR = 0x100D;
    public static final int VALUE_TO_MANAGE_OUTDOOR_SIREN = 0x100E;
    public static final int VALUE_TO_MANAGE_REMOTE_KEY = 0x100F;

    public static final int VALUE_TO_ADD_COMPONENT = 0x1010;
    public static final int VALUE_TO_ADD_CAMERA = 0x1011;
    public static final int VALUE_TO_ADD_POWER_SWITCH = 0x1012;
    public static final int VALUE_TO_ADD_MAG = 0x1013;
    public static final int VALUE_TO_ADD_PIR = 0x1014;
    public static final int VALUE_TO_ADD_SIREN = 0x1015;
    public static final int VALUE_TO_ADD_REMOTE = 0x1016;
    /**
     * This jumps to 0x1050, outside the 0x1010–0x1016 run of the other add codes.
     */
    public static final int VALUE_TO_ADD_WATERLEAK = 0x1050;

    public static final int VALUE_TO_MANAGE_WATERLEAK = 0x1051;

    public static final int VALUE_TO_MANUAL = 0x1052;

    /**
     * These continue from 0x1017 up to 0x1020, right after VALUE_TO_ADD_REMOTE at 0x1016.
     */
    public static final int VALUE_TO_ADVANCED_SETTINGS = 0x1017;
    public static final int VALUE_TO_ADVANCED_NETWORK = 0x1018;
    public static final int VALUE_TO_ADVANCED_SECURITY = 0x1019;
    public static final int VALUE_TO_ADVANCED_PROTECTION = 0x101A;
    public static final int VALUE_TO_ADVANCED_ABOUT = 0x101B;
    public static final int VALUE_TO_ADVANCED_NOTIFICATIONS = 0x101C;
    public static final int VALUE_TO_ADVANCED_ARM = 0x101D;
    public static final int VALUE_TO_ADVANCED_PARTARM = 0x101E;
    public static final int VALUE_TO_ADVANCED_DISARM = 0x101F;
    public static final int VALUE_TO_ADVANCED_FIREWARE_UPDATE = 0x1020;

    public static final int VALUE_TO_ROOMS_ICON_SELECT = 0x1021;

    /**
     * These sit in the 0x145–0x149 range, well below the 0x1000 block of the other screen codes.
     */
    public static final int VALUE_TO_ADVANCED_NOTIFICATIONS_USE_LANGUAGE = 0x146;
    public static final int VALUE_TO_ADVANCED_NOTIFICATIONS_SELECTION_TYPE = 0x147;
    public static final int VALUE_TO_ADVANCED_NOTIFICATIONS_EMAIL = 0x148;
    public static final int VALUE_TO_ADVANCED_NOTIFICATIONS_SMS = 0x149;

    public static final int VALUE_TO_ADVANCE_CAMERA_WIFI = 0x145;


    /**
     * The schedule and scenario codes take 0x1023–0x1028, and VALUE_TO_ADD_CONTACTS fills 0x1022
     * just below them.
     */
    public static final int VALUE_TO_SCHEDULE = 0x1023;
    public static final int VALUE_TO_SCHEDULE_SETUP1 = 0x1024;
    public static final int VALUE_TO_SCHEDULE_SETUP2 = 0x1025;

    public static final int VALUE_TO_SCENARIOS = 0x1026;
    public static final int VALUE_TO_SCENARIOS_SETTING = 0x1027;
    public static final int VALUE_TO_SCENARIOS_SETTING_THEN = 0x1028;

    public static final int VALUE_TO_ADD_CONTACTS = 0x1022;

    /**
     * These are listed in descending order. Because the values are hex, 0x1059 and 0x1060 are not
     * adjacent, and 0x105A–0x105F are unused in this class.
     */
    public static final int VALUE_TO_ADD_BUTTON = 0x1057;
    public static final int VALUE_TO_ADD_DOORCHIME = 0x1056;
    public static final int VALUE_TO_ADD_VIBRATION = 0x1055;

    public static final int VALUE_TO_MANAGE_BUTTON = 0x1060;
    public static final int VALUE_TO_MANAGE_DOORCHIME = 0x1059;
    public static final int VALUE_TO_MANAGE_VIBRATION = 0x1058;

    /**
     * Smoke and keypad take 0x1029–0x1032, between the contacts and camera codes.
     */
    public static final int VALUE_TO_ADD_KEYPAD = 0x1030;
    public static final int VALUE_TO_ADD_SMOKE = 0x1029;
    public static final int VALUE_TO_MANAGE_KEYPAD = 0x1032;
    public static final int VALUE_TO_MANAGE_SMOKE = 0x1031;

    /**
     * The run goes from 0x1039 to 0x1040, skipping 0x103A–0x103F, and ends at 0x1044.
     */
    public static final int VALUE_TO_ADVANCE_CAMERA_MAIN = 0x1033;
    public static final int VALUE_TO_ADVANCE_CAMERA_ADMIN = 0x1034;
    public static final int VALUE_TO_ADVANCE_CAMERA_DAYLIGHT = 0x1035;
    public static final int VALUE_TO_ADVANCE_CAMERA_DETECT = 0x1036;
    public static final int VALUE_TO_ADVANCE_CAMERA_DEVINFO = 0x1037;
    public static final int VALUE_TO_ADVANCE_CAMERA_ENVIRONMENT = 0x1038;
    public static final int VALUE_TO_ADVANCE_CAMERA_LOWLIGHT = 0x1039;
    public static final int VALUE_TO_ADVANCE_CAMERA_ORIENTATION = 0x1040;
    public static final int VALUE_TO_ADVANCE_CAMERA_OVERWRITE = 0x1041;
    public static final int VALUE_TO_ADVANCE_CAMERA_SECURITY = 0x1042;
    public static final int VALUE_TO_ADVANCE_CAMERA_TIMEZONE = 0x1043;
    public static final int VALUE_TO_ADVANCE_CAMERA_VIDEOQUALITY = 0x1044;

    /**
     * These fill 0x1053 and 0x1054, between VALUE_TO_MANUAL at 0x1052 and VALUE_TO_ADD_VIBRATION
     * at 0x1055.
     */
    public final static int VALUE_TO_ADVANCE_CAMERA_TIME_STAMP = 0x1054;
    public final static int VALUE_TO_ADVANCE_CAMERA_MOTION_MASKING = 0x1053;

    public final static int VALUE_TO_ADVANCE_CAMERA_MELODY_SETTINGS_TRACKS = 0x1061;
    public final static int VALUE_TO_ADVANCE_CAMERA_MELODY_SETTINGS_VOLUMN = 0x1062;
    public final static int VALUE_TO_ADVANCE_CAMERA_MELODY_SETTINGS_SPEAKER_VOLUMN = 0x1063;
    public final static int VALUE_TO_ADVANCE_CAMERA_MELODY_SETTINGS_DOOR_BELL_SETTING = 0x1064;
    public final static int VALUE_TO_ADVANCE_CAMERA_MELODY_SETTINGS_DOOR_UNLOCK_DELAY = 0x1065;
    public final static int VALUE_TO_ADVANCE_CAMERA_MELODY_SETTINGS_IS_ENABLE = 0x1066;

    /**
     * The sensor setup codes run 0x1067–0x1074, continuing directly after the melody codes that
     * end at 0x1066.
     */
    public final static int VALUE_TO_ADVANCE_CAMERA_SENSOR_SETUP_SENSOR_LIST = 0x1067;
    public final static int VALUE_TO_ADVANCE_CAMERA_SENSOR_SETUP_SENSOR_ADD_COMPONENT = 0x1068;
    public final static int VALUE_TO_ADVANCE_CAMERA_SENSOR_SETUP_SENSOR_ADD_COMPONENT_REMOTE = 0x1069;
    public final static int VALUE_TO_ADVANCE_CAMERA_SENSOR_SETUP_SENSOR_ADD_COMPONENT_MAG = 0x1070;
    public final static int VALUE_TO_ADVANCE_CAMERA_SENSOR_SETUP_SENSOR_ADD_COMPONENT_TAG = 0x1071;

    public final static int VALUE_TO_ADVANCE_CAMERA_SENSOR_SETUP_SENSOR_EDIT_COMPONENT_REMOTE = 0x1072;
    public final static int VALUE_TO_ADVANCE_CAMERA_SENSOR_SETUP_SENSOR_EDIT_COMPONENT_MAG = 0x1073;
    public final static int VALUE_TO_ADVANCE_CAMERA_SENSOR_SETUP_SENSOR_EDIT_COMPONENT_TAG = 0x1074;

    public final static int VALUE_TO_ADVANCE_CAMERA_SIREN_ARM_SETTING_VOLUME = 0x1075;
    public final static int VALUE_TO_ADVANCE_CAMERA_SIREN_ARM_SETTING_DURATION = 0x1076;

    /**
     * These take 0x1077 and 0x1078. VALUE_TO_GPS_LOCATION at 0x1080 leaves 0x1079 and
     * 0x107A–0x107F unused.
     */
    public final static int VALUE_TO_ADVANCED_24H_ALARM = 0x1077;
    public final static int VALUE_TO_ADVANCED_INEVITABILITY = 0x1078;

    public static final String KEY_AUTO_LOGIN_SYSTEM = "auto_login_system";

    public static final String KEY_TOAST_MESSAGE = "toastmsg";

    public static final String KEY_PARCELABLE = "parcelable";

    public static final String KEY_NAME = "name";

    public static final String KEY_INDEX = "index";

    /**
     * These small codes are separate from the 0x1000-range screen codes.
     */
    public static final int VALUE_CLOSE_WINDOW = 0x55;

    public static final int VALUE_LOG_OUT_NOT_DIS_AUTO = 0x98;
    public static final int VALUE_LOG_OUT = 0x99;

    public static final int VALUE_TO_GPS_LOCATION = 0x1080;
}
