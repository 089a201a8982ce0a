/*
 * Gathers the gateway protocol's numeric codes as static constants: channel numbers, bit flags for
 * arm state and scenarios, vibration sensor settings, command codes and device type codes. The
 * class holds no state and no methods, so callers read the values directly. The CMD_ codes fill
 * 0x0006 through 0x0048 once each. The CM_ codes carry on from 0x0049, with one separate block
 * starting at 0x01F4. Values in a group are not always declared in numeric order, so check the
 * number, not the position, before adding a code.
 */
package com.p2p.pppp_api;

public class P2PGatewayCmdType {

    /**
     * No constant here takes channel 1, so the three names map to 0, 2 and 3.
     */
    public static final byte CH_CTRL = 0;
    public static final byte CH_DATA = 2;
    public static final byte CH_FILE = 3;

    /**
     * Each arm state flag is a single bit of one byte, so flags combine with OR and are tested
     * with AND; for example ARM | RECORD gives 0x09, and 0x09 & FLAG_PANIC is 0. PANIC (0x04) is
     * declared after RECORD (0x08).
     */
    public static final byte FLAG_ARM = 0x01;
    public static final byte FLAG_PARTARM = 0x02;
    public static final byte FLAG_RECORD = 0x08;
    public static final byte FLAG_PANIC = 0x04;
    public static final byte FLAG_24H_ALARM = 0x10;

    /**
     * The scenario flags are seven separate bits, 0x01 to 0x40, so any mix of them fits in the low
     * seven bits of one byte; for example ON | RECORD | PRESET2 = 0x01 + 0x02 + 0x10 = 0x13.
     */
    public static final int FLAG_SCENARIO_ON =  0x01;
    public static final int FLAG_SCENARIO_RECORD =  0x02;
    public static final int FLAG_SCENARIO_PRIVIEW =  0x04;
    public static final int FLAG_SCENARIO_PRESET1 =  0x08;
    public static final int FLAG_SCENARIO_PRESET2 =  0x10;
    public static final int FLAG_SCENARIO_PRESET3 =  0x20;
    public static final int FLAG_SCENARIO_GATEWAY_DOORBELL = 0x40;

    public static final int API_VERSION = 10;

    /**
     * Each H_ level is 16 above the plain level of the same name; for example SET_HIGH is 3, and 3
     * + 16 = 19 for SET_H_HIGH. No constant here uses 2 or 6 to 18.
     */
    public static final int 	RE_VIBRATION_SET_TRIGGER_MODE			= 0;
    public static final int	    RE_VIBRATION_SET_TAMPER_MODE			= 1;
    public static final int	    RE_VIBRATION_SET_HIGH					= 3;
    public static final int	    RE_VIBRATION_SET_MIDDLE				= 4;
    public static final int	    RE_VIBRATION_SET_LOW					= 5;
    public static final int	    RE_VIBRATION_SET_H_HIGH				= 19;
    public static final int	    RE_VIBRATION_SET_H_MIDDLE				= 20;
    public static final int	    RE_VIBRATION_SET_H_LOW				= 21;

    /**
     * The first five codes are declared in falling order, 0x000a down to 0x0006, so CMD_AUTH,
     * CMD_AUTH_OK and CMD_AUTH_FAIL are 0x0006, 0x0007 and 0x0008.
     */
    public static final int CMD_NEWDEVICE      = 0x000a;
    public static final int CMD_DEVTREE        = 0x0009;
    public static final int CMD_AUTH_FAIL      = 0x0008;
    public static final int CMD_AUTH_OK        = 0x0007;
    public static final int CMD_AUTH        = 0x0006;
    public static final int CMD_DISCARDPAIRING	= 0x000b;
    public static final int CMD_EDITDEVICE	= 0x000d;
    public static final int CMD_PAIRINGEXIST	= 0x000c;
    public static final int CMD_DELETEDEVICE	= 0x000e;
    public static final int CMD_UPDATESENSOR	= 0x000f;
    public static final int CMD_GETEVENT	    = 0x0010;
    public static final int CMD_CLEAREVENT	    = 0x0011;
    public static final int CMD_SETLINK	        = 0x0012;
    public static final int CMD_GETLINKMENU	    = 0x0013;
    public static final int CMD_SETLINKMENU	    = 0x0014;
    public static final int CMD_GETSOURCELINK	= 0x0015;
    public static final int CMD_SETARMTABLE	= 0x0016;
    public static final int CMD_GETARMTABLE	= 0x0017;
    public static final int CMD_ARM = 0x0018;
    public static final int CMD_DISARM = 0x0019;
    public static final int CMD_PARTARM	= 0x001a;
    public static final int CMD_EXITDELAY	= 0x001b;
    public static final int CMD_ENTRYDELAY	= 0x001c;
    public static final int CMD_DOOROPEN	= 0x001d;
    public static final int CMD_PANIC	    = 0x001e;
    /**
     * CMD_SIREN_ON/OFF (0x001f, 0x0020) and CMD_SIRENON/OFF (0x002c, 0x002d) differ only by an
     * underscore but are distinct codes, so using one name for the other sends a different
     * command.
     */
    public static final int CMD_SIREN_ON	= 0x001f;
    public static final int CMD_SIREN_OFF	= 0x0020;
    public static final int CMD_GET_GWSTATE	= 0x0021;
    public static final int CMD_TESTMODE	= 0x0022;
    public static final int CMD_SERVICEMODE	= 0x0023;
    /**
     * CMD_SETZONE is declared first, but its value falls third among the four zone codes: 0x0024
     * start, 0x0025 stop, 0x0026 set, 0x0027 get all.
     */
    public static final int CMD_SETZONE	= 0x0026;
    public static final int CMD_STARTZONE	= 0x0024;
    public static final int CMD_STOPZONE	= 0x0025;
    public static final int CMD_GETALLZONE= 0x0027;
    public static final int CMD_PASETAUTOOFF	= 0x0028;
    public static final int CMD_PAGETAUTOOFF	= 0x0029;
    public static final int CMD_PAON	= 0x002a;
    public static final int CMD_PAOFF	= 0x002b;
    public static final int CMD_SIRENON	= 0x002c;
    public static final int CMD_SIRENOFF	= 0x002d;
    public static final int CMD_ADDSCHEDULE	= 0x002e;
    public static final int CMD_DELETESCHEDULE	= 0x002f;
    public static final int CMD_GETSCHEDULE= 0x0030;
    public static final int CMD_SETPUSHMESSAGE= 0x0031;
    public static final int CMD_GETPUSHMESSAGE= 0x0032	;
    public static final int CMD_FACTORYRESET	= 0x0033;
    public static final int CMD_GETTEMP	= 0x0034;
    public static final int CMD_SETTEMPLIMIT	= 0x0035;
    public static final int CMD_GETTIMEZONE	= 0x0036;
    public static final int CMD_SETTIMEZONE	= 0x0037;
    public static final int CMD_SETNETWORK	= 0x0038;
    public static final int CMD_GETNETWORK	= 0x0039;
    public static final int CMD_GETACCT	= 0x003a;
    public static final int CMD_SETACCT	= 0x003b;
    public static final int CMD_GETGWPROP	= 0x003c;
    public static final int CMD_SETGWPROP	= 0x003d;
    public static final int CMD_SETSIRENPROP	= 0x003e;
    public static final int CMD_GETSIRENPROP	= 0x003f;
    public static final int CMD_SETENTRYDELAY	= 0x0040;
    public static final int CMD_SETEXITDELAY	= 0x0041;
    public static final int CMD_ADMIN      = 0x0042;
    public static final int CMD_SETTIME	= 0x0043;
    public static final int CMD_GETTIME	= 0x0044;
    /**
     * The firmware codes 0x0045 to 0x0048 end the CMD_ range, and the MCU codes below carry on
     * from 0x0049.
     */
    public static final int CMD_FW = 0x0045;
    public static final int CMD_FW_START = 0x0046;
    public static final int CMD_FW_STOP = 0x0047;
    public static final int CMD_FW_SEND = 0x0048;

    /**
     * Device type codes run from 0x00 to 0x13, plus 0xff for the MCU. A Java byte is signed, so a
     * type read as a byte holding 0xff comes out as -1 and must be masked with & 0xff before it
     * equals TYPE_MCU.
     */
    public static final int TYPE_MCU         = 0xff;
    public static final int TYPE_UNKNOW        = 0x00;
    public static final int TYPE_SIREN_INDOOR  = 0x01;
    public static final int TYPE_SIREN_OUTDOOR = 0x02;
    public static final int TYPE_POWER_ADAPTER = 0x03;
    public static final int TYPE_PIR           = 0x04;
    public static final int TYPE_DOORMAG       = 0x05;
    public static final int TYPE_ONBOARD_TEMP  = 0x06;
    public static final int TYPE_TEMPERATURE   = 0x07;
    public static final int TYPE_REMOTE_CONTOL = 0x08;
    public static final int TYPE_SMOKE         = 0x09;
    public static final int TYPE_ACCELEROMETER = 0x0a;
    public static final int TYPE_WATERLEVEL    = 0x0b;
    public static final int TYPE_KEYPAD_JSW    = 0x0c;
    public static final int TYPE_IPCAM         = 0x0d;
    public static final int TYPE_GATEWAY       = 0x0e;
    public static final int TYPE_REMOTE_CONTROL_NEW = 0x0f;
    public static final int TYPE_KEYPAD_JSW_NEW = 0x10;
    public static final int TYPE_VIBRATION = 0x11;
    public static final int TYPE_DOORCHIME = 0x12;
    public static final int TYPE_BUTTON = 0x13;
    /**
     * These zone codes keep the same start, stop, set and get-all order as the CMD_ zone codes,
     * each 0x0049 higher; for example CMD_STARTZONE 0x0024 + 0x0049 = CM_STARTZONE2 0x006D.
     */
    public static final int CM_SETZONE2	= 0x006F;
    public static final int CM_STARTZONE2	= 0x006D;
    public static final int CM_STOPZONE2	= 0x006E;
    public static final int CM_GETALLZONE2	= 0x0070;
    /**
     * These four codes, 500 to 503 in decimal, are the only values in this class above 0xff, so
     * any field that carries them needs more than one byte.
     */
    public static final int CM_INEVITABILITY_CHECK	= 0x01F4;
    public static final int CM_GET_INEVITABILITY_STATUS	= 0x01F5;
    public static final int CM_INEVITABILITY_TIMEOUT	= 0x01F6;
    public static final int CM_INEVITABILITY_ABORT	= 0x01F7;
    public static final int CM_GET_MANIFEST	= 0x0078;
    public static final int CM_GET_PUSH_STR_LANG = 0x0062;
    public static final int CM_SET_PUSH_STR_LANG = 0x0063;
    public static final int CM_GET_PUSH_SELECTION1 = 0x0064;
    public static final int CM_SET_PUSH_SELECTION1 = 0x0065;
    public static final int CM_GET_BATT_LOW_LIST = 0x0060;
    public static final int CM_DEL_ONE_BATT_LOW = 0x0061;
    public static final int CM_GET_CITY_LATLNG = 0x0067;
    public static final int CM_SET_CITY_LATLNG = 0x0068;
    /**
     * Among the CM_ get/set pairs, only this one has the set code below the get code: 0x0069
     * against 0x006A.
     */
    public static final int CM_GET_REMOTE_ACCESS = 0x006A;
    public static final int CM_SET_REMOTE_ACCESS = 0x0069;
    public static final int CM_TEST_PUSH_NOTIFICATION = 0x006C;
    public static final int CM_GENERATE_RANDOM_CODE = 0x006B;
   	public static final int CM_GET_EXTRASETTING = 0x005E;
	public static final int CM_SET_EXTRASETTING = 0x005F;
	public static final int CM_MCU_CUSTOMER = 0x004a;
	public static final int CM_MCU_VERSION = 0x0049;
	public static final int CM_MCU_CHANNEL = 0x004b;
	public static final int CM_MCU_DEFAULT_SYNCWORD = 0x004c;
	public static final int CM_MCU_DID = 0x004d;
	public static final int CM_TESTSD = 0x004e;
	public static final int CM_LED = 0x004f;
	public static final int CM_CAMERA_ON = 0x0050;
	public static final int CM_CAMERA_SINGLE = 0x0051;
	/**
	 * The encrypted auth codes 0x0057 and 0x0058 keep the request-then-OK order of CMD_AUTH 0x0006
	 * and CMD_AUTH_OK 0x0007, and CM_DATA_ENCRYPT follows at 0x0059.
	 */
	public static final int CM_DATA_ENCRYPT = 0x0059;
	public static final int CM_AUTH_ENCRYPT = 0x0057;
	public static final int CM_AUTH_OK_ENCRYPT = 0x0058;
}
