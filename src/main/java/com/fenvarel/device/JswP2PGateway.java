/*
 * Client side of an alarm gateway reached over a P2P session. Public methods encode requests into
 * small byte payloads and mostly hand them to cmdHandler as JswGatewayCmd objects. handleIoctrl
 * reads one reply packet at a time into the shared readResult and dispatches on its command code.
 * The reply handlers rebuild local caches of sub devices, zones, hot keys, schedules and arm state
 * from fixed-size binary records, then report through whichever listeners the matching request
 * stored. The session must first pass authentication (commands 6, 7, 8, 87 and 88). A gateway
 * property reply should come before sub device, notification and zone work, because it sets
 * firmwareVersion and the record layout those paths read. Event searches merge the gateway's paged
 * reply with per-camera searches through a wait count guarded by eventWaitLock.
 */
package com.fenvarel.device;
import android.os.Handler;
import com.fenvarel.enums.DeviceArmTypeEnum;
import com.fenvarel.enums.GatewayCmdEnum;
import com.fenvarel.enums.JswP2PDeviceModelEnum;
import com.fenvarel.enums.JswSubDeviceModelEnum;
import com.fenvarel.enums.PushStringLanguageEnum;
import com.fenvarel.enums.SubDeviceStatusEnum;
import com.fenvarel.exception.JswGeneralException;
import com.fenvarel.gatewayapi.JswCmdHandler;
import com.fenvarel.gatewayapi.JswGatewayCmd;
import com.fenvarel.ifaces.IJswGatewayApi;
import com.fenvarel.ifaces.IJswSubDevice;
import com.fenvarel.ifaces.OnDeviceConnectListener;
import com.fenvarel.ifaces.OnEventListListener;
import com.fenvarel.ifaces.OnGatewayCityInfoListener;
import com.fenvarel.ifaces.OnGatewayExtraSettingListener;
import com.fenvarel.ifaces.OnGatewayInevitabilityListener;
import com.fenvarel.ifaces.OnGatewayListener;
import com.fenvarel.ifaces.OnGatewayMCUListener;
import com.fenvarel.ifaces.OnGatewayNetInfoListener;
import com.fenvarel.ifaces.OnGatewayNotificationListener;
import com.fenvarel.ifaces.OnGatewayPropListener;
import com.fenvarel.ifaces.OnGatewayScheduleListener;
import com.fenvarel.ifaces.OnGatewaySettingListener;
import com.fenvarel.ifaces.OnGatewaySirenPropListener;
import com.fenvarel.ifaces.OnGatewayTempHumidListener;
import com.fenvarel.ifaces.OnGatewayTimeListener;
import com.fenvarel.ifaces.OnGatewayTimeZoneListener;
import com.fenvarel.ifaces.OnSubDevicePairListener;
import com.fenvarel.info.JswContactInfo;
import com.fenvarel.info.JswHotKeyInfo;
import com.fenvarel.info.JswNotificationInfo;
import com.fenvarel.info.JswSchedule;
import com.fenvarel.info.JswZoneInfo;
import com.jswutils.MLog;
import com.p2p.pppp_api.JswGatewayCityInfo;
import com.p2p.pppp_api.JswGatewayDev;
import com.p2p.pppp_api.JswGatewayDevBatteryLow;
import com.p2p.pppp_api.JswGatewayPushSelection;
import com.p2p.pppp_api.JswGatewayPushStringLanguage;
import com.p2p.pppp_api.JswP2PGatewayReadResult;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import android.content.Context;
import android.os.Message;
import com.fenvarel.enums.DeviceModelEnum;
import com.fenvarel.enums.DeviceStatusEnum;
import com.fenvarel.enums.GeneralResultEnum;
import com.fenvarel.enums.VendorEnum;
import com.fenvarel.enums.WeekdayEnum;
import com.fenvarel.event.JswEventInfo;
import com.fenvarel.finder.JswDeviceSearchResult;
import com.fenvarel.ifaces.IJswSubDeviceIpCamApi;
import com.fenvarel.ifaces.OnJswGatewayUpdate;
import com.fenvarel.info.JswGatewayInfo;
import com.fenvarel.info.JswGatewayNetInfo;
import com.fenvarel.info.JswGatewayOtherInfo;
import com.fenvarel.info.JswHotKeyTarget;
import com.fenvarel.info.JswScenario;
import com.fenvarel.info.JswScenarioAction;
import com.fenvarel.info.JswSirenInfo;
import com.p2p.pppp_api.JswGatewayAcct;
import com.p2p.pppp_api.JswGatewayArmtable;
import com.p2p.pppp_api.JswGatewayBase;
import com.p2p.pppp_api.JswGatewayEvent;
import com.p2p.pppp_api.JswGatewayExtraSetting;
import com.p2p.pppp_api.JswGatewayHotKey;
import com.p2p.pppp_api.JswGatewayLink;
import com.p2p.pppp_api.JswGatewayLinkTarget;
import com.p2p.pppp_api.JswGatewayNet;
import com.p2p.pppp_api.JswGatewayProp;
import com.p2p.pppp_api.JswGatewayPush;
import com.p2p.pppp_api.JswGatewaySchedule;
import com.p2p.pppp_api.JswGatewaySirenProp;
import com.p2p.pppp_api.JswGatewayTemp;
import com.p2p.pppp_api.JswGatewayZone;
import com.p2p.pppp_api.JswP2PCmd;
import com.syrevio.util.AESCodec;
import com.syrevio.util.AESUtils;
import com.syrevio.util.PwdHashCode;
import java.io.IOException;
import java.io.InputStream;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.Random;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Gateway device that queues most requests to the gateway on a JswCmdHandler. A queued command
 * reads enableEncrypt, sessionHandle and m_bytSessionKey when it runs, not when it is queued.
 *
 * Gateway-specific session over the P2P device link: answers the gateway's authentication
 * challenge and turns each incoming gateway packet into listener callbacks and cached arm state.
 *
 * P2P gateway that keeps local copies of its sub devices, zones, hot keys and schedules. It
 * rebuilds them from binary gateway replies and reports results through the listeners.
 *
 * Gateway operations built on a P2P device session. Each public method builds its payload and
 * queues a command on cmdHandler, so the send happens later and the method returns without a
 * result. Send failures reach gatewayListener.onCmdFail only when a listener is set and the method
 * reports them.
 *
 * Every gateway request is wrapped in a JswGatewayCmd and queued on cmdHandler, so requests are
 * sent in the order they were issued. Send failures are caught inside each command and never reach
 * the caller.
 */
public class JswP2PGateway extends JswP2PDevice implements IJswGatewayApi {

	/**
	 * Runs fakeConnect on its own thread, which reports connect success and then auth success to
	 * fakeConnectListener after two half-second sleeps. When it finishes it clears
	 * fakeConnectThread, so a later caller can tell that no such thread is running.
	 */
	class ThreadFakeConnectDev extends Thread {
		int timeOut = 2;

		ThreadFakeConnectDev(int timeOut) {
			this.timeOut = timeOut;
		}

		@Override
		public void run() {
			super.run();
			fakeConnect();
			fakeConnectThread = null;
		}
	}

	/**
	 * Runs fakePair on its own thread and then clears fakePairThread. fakePair waits three seconds
	 * and then reports a pairing success with an id from Random.nextInt, so the id can be any int,
	 * negative ones included.
	 */
	class ThreadFakePairDev extends Thread {
		int timeOut = 30;

		ThreadFakePairDev(int timeOut) {
			this.timeOut = timeOut;
		}

		@Override
		public void run() {
			super.run();
			fakePair();
			fakePairThread = null;
		}
	}

	private static final String TAG = "JswP2PGateway";

	// 输出调试信息开关
	private static final MLog Log = new MLog(true);

	/**
	 * Key buffer passed to every send and to every read. handleAuthOkEnc decrypts the session key
	 * straight into this array. A command queued before authentication but run after it therefore
	 * uses the new key, because each command reads the field when it runs.
	 */
	protected byte[] m_bytSessionKey = new byte[32];
	private String location;
	private boolean isLowBattery = false;

    /**
     * Cached push language. It starts as English and is replaced only when a command 98 reply with
     * error code 0 is parsed by handleGetPushStringLanguageID.
     */
    private PushStringLanguageEnum pushStringLanguageID = PushStringLanguageEnum.LAN_ID_ENGLISH;

	/**
	 * Started by connect and stopped by readyToStopConnect, which runs on disconnect and also when
	 * handleIoctrl sees the session close. Most request methods do nothing but add a command to
	 * it.
	 */
	private final JswCmdHandler cmdHandler = new JswCmdHandler();

	/***
	 * List of sub devices
	 */
	// List of sub-devices that connected to the gateway
	private List<JswSubDevice> subDeviceList = new CopyOnWriteArrayList<JswSubDevice>();
	// 未连接的摄像头按DID等待连接结果的Handler
	private Map<String, Handler> eventWaitConnectHandlerMap = new HashMap<String, Handler>();	//结构为：[camDid, handler]，用于获取事件时等待摄像头连接结果

    /**
     * Set by fetchCityInfo and kept afterwards. A command 104 reply reuses it to queue a new city
     * fetch. handleCityInfo calls it only when gatewayListener is also set, because that check
     * encloses the city callback.
     */
    private OnGatewayCityInfoListener gatewayCityInfoListener = null;
	/**
	 * Set by getGatewayProp, which ignores a null listener. Replies 60, 61 and 120 report here,
	 * and so do send failures of getGatewayProp and setGatewayProp.
	 */
	private OnGatewayPropListener gatewayPropListener = null;

	/**
	 * Set only by getSirenProp. Results of setSirenProp (the reply to command 62 and send
	 * failures) go to whatever listener the last getSirenProp call left here.
	 */
	private OnGatewaySirenPropListener sirenPropListener = null;

	/**
	 * Set by getGatewayMCUVersion. handleMcuVersion formats and reports the version only while
	 * this is non-null.
	 */
	private OnGatewayMCUListener mMcuListener = null;

	/**
	 * Set only through setOnGatewayInevitabilityListener. The reply handlers for commands 500 to
	 * 503, abortInevitability and inevitabilityArmAnyway all check it for null before calling it.
	 */
	private OnGatewayInevitabilityListener mOnGatewayInevitabilityListener = null;

	/**
	 * Raised by fetchSubDeviceList and cleared when a command 9 reply arrives. While it is raised,
	 * handleIoctrl passes any command code it has no case for to handleDevTree.
	 */
	boolean isFetchSubdeviceList;
	/**
	 * Chooses the sub device record layout for JswGatewayDev, both when encoding and when
	 * decoding. handleGatewayProp sets it to true for firmware version 139 or higher. Until a
	 * property reply arrives it stays false and the older layout is used.
	 */
	private boolean isNewGatewayPropDataStructure;
	private boolean panicing;
	private boolean recording;
	/**
	 * Local arm state starts as DISARM. setArmType queues a command but does not change this
	 * field.
	 */
	// 网关布防状态
	private DeviceArmTypeEnum armType = DeviceArmTypeEnum.DISARM;
	private boolean isSearchEvent = false;
	/**
	 * Holds the schedules of the sub device last passed to fetchScheduleList, in the order the
	 * gateway sent them. createNewSchedule, _findScheduleById and the overlap checks all read this
	 * list.
	 */
	private List<JswSchedule> scheduleList = new ArrayList<JswSchedule>();
	private List<JswContactInfo> contactList = new ArrayList<JswContactInfo>();
	/**
	 * Rebuilt and then sorted by handleZone. getZoneInfo and removeZoneInfo take positions in this
	 * sorted order, so an index is only meaningful until the next zone reply.
	 */
	private List<JswZoneInfo> zoneList = new ArrayList<JswZoneInfo>();
	/**
	 * Rebuilt and sorted by handleHotKey. getHotKeyInfo and removeHotKeyInfo take positions in
	 * this order, so an index is only meaningful until the next hot key reply.
	 */
	private List<JswHotKeyInfo> hotkeyInfoList = new ArrayList<JswHotKeyInfo>();
	/** 网关状态监听器 */
	private OnGatewayListener gatewayListener = null;
	/**
	 * One result object is reused for every read, so its header and data buffer hold only the
	 * latest packet until the next read overwrites them. handleUpdateSensor reads from this field directly.
	 */
	private final JswP2PGatewayReadResult readResult = new JswP2PGatewayReadResult();
	private final int AUTH_TIMEOUT = 500;
	private final int STREAM_TIMEOUT = 500;
	/**
	 * Passed to every send. The encrypted challenge handler clears it before replying.
	 */
	private boolean enableEncrypt = false;
	// 尚未返回结果的事件列表请求数
	private int eventWaitCount = 0;
	/**
	 * Guards eventWaitCount, eventListListener and getEventListThread. The caller of getEventList,
	 * the reader thread, camera callbacks and ThreadGetEventList all touch these fields.
	 */
	private final Object eventWaitLock = new Object();
	//是否是第一次去取网关的状态
	private boolean isFirstGetGwState = false;
	/**
	 * Replaced by each getEventList call. Gateway pages and camera results are both delivered to
	 * the current value, so a second search also receives late results belonging to the first one.
	 */
	private OnEventListListener eventListListener = null;
	// 标记是否执行了获取网关事件的操作
	private boolean isGetGatewayEventList = false;
	// 获取事件列表的线程
	private ThreadGetEventList getEventListThread = null;
	private OnSubDevicePairListener pairListener = null;
	ThreadFakePairDev fakePairThread = null;
	/**
	 * Built on first use by getGwDevice and shared by every event record whose product type is
	 * GATEWAY. Status updates for the gateway itself therefore all land on this one object.
	 */
	private JswSubDevice gatewaySubDevice = null;
	/**
	 * When true, a command 9 reply no longer reports FETCH_SUBDEVICE success and no longer
	 * triggers a battery fetch. handleDevTree then reports the reply through the error-code
	 * branch, as it does for an add.
	 */
	private boolean isDevInit = false;
	OnDeviceConnectListener fakeConnectListener = null;
	ThreadFakeConnectDev fakeConnectThread = null;

	/***
	 * Reports IP camera connection results and wakes up a handler waiting for that camera
	 */
	JswSubDeviceIpCamV2.SubDeviceListener ipCamListener = new JswSubDeviceIpCamV2.SubDeviceListener() {
		// Marks the camera connected and reports CONNECTED. If getEventList left a handler under
		// this camera's DID, the handler gets what 1, which starts the camera's event fetch. The
		// map entry is then removed, so each waiting handler is woken at most once.
		@Override
		public void onConnectSuccess(JswSubDeviceIpCamV2 cam) {
			Log.d(TAG, "Connect Success, dev Name= " + cam.getName());
			cam.setConnected(true);
			if (gatewayListener != null)
				gatewayListener.onDeviceStatusChanged(cam, SubDeviceStatusEnum.CONNECTED);

			Log.d(TAG, "getEventList, onConnectSuccess - 1, cam=" + cam.getName());
			String camDid = cam.getCamDid();
			Handler handler = eventWaitConnectHandlerMap.get(camDid);
			if (handler != null) {
				Log.d(TAG, "getEventList, onConnectSuccess - 2, cam=" + cam.getName());
				handler.sendEmptyMessage(1);
				eventWaitConnectHandlerMap.remove(camDid);
			} else {
				Log.w(TAG, "getEventList, onConnectSuccess, did=" + cam.getCamDid() + ", cam=" + cam.getName());
			}
		}

		// Marks the camera disconnected and reports DISCONNECTED. A waiting handler gets what 0,
		// so it counts this camera as finished instead of fetching its events. The map entry is
		// then removed.
		@Override
		public void onConnectFail(JswSubDeviceIpCamV2 cam) {
			cam.setConnected(false);
			Log.d(TAG, "Connect  Fail, dev Name= " + cam.getName());
			if (gatewayListener != null)
				gatewayListener.onDeviceStatusChanged(cam, SubDeviceStatusEnum.DISCONNECTED);

			Log.d(TAG, "getEventList, onConnectFail - 1, cam=" + cam.getName());
			String camDid = cam.getCamDid();
			Handler handler = eventWaitConnectHandlerMap.get(camDid);
			if (handler != null) {
				Log.d(TAG, "getEventList, onConnectFail - 2, cam=" + cam.getName());
				handler.sendEmptyMessage(0);
				eventWaitConnectHandlerMap.remove(camDid);
			} else {
				Log.w(TAG, "getEventList, onConnectFail, did=" + cam.getCamDid() + ", cam=" + cam.getName());
			}
		}
	};

	/**
	 * Set by fetchScheduleList. After each command 48 reply it receives the whole rebuilt
	 * scheduleList, after gatewayListener has heard the result.
	 */
	private OnGatewayScheduleListener scheduleListener = null;
	private JswNotificationInfo notiInfo = new JswNotificationInfo();
	/**
	 * Set by fetchNotificationInfo. handleNotification passes it the parsed notification before
	 * reporting the result to gatewayListener.
	 */
	private OnGatewayNotificationListener notificationListener = null;
	/**
	 * Set by getPowerAdapterAutoOffTime. handleAutoOff gives it the auto-off value from each
	 * command 41 reply.
	 */
	OnGatewaySettingListener settingListener = null;
	/**
	 * Set by getGatewayNetInfo. handleNetwork calls it only when the parsed network info is
	 * non-null.
	 */
	OnGatewayNetInfoListener netListener = null;
	/**
	 * Set by getTempAndHumid. handleTempHumid gives it the temperature and humidity parsed from
	 * each command 52 reply.
	 */
	OnGatewayTempHumidListener TempHumidlistener = null;
	/**
	 * Non-null while a ThreadAutoCamera is running; the thread clears it when its loop ends.
	 * startAutoConnectCamera starts a new thread only when this is null.
	 */
	ThreadAutoCamera autoCameraThread = null;
	/**
	 * Loop flag for ThreadAutoCamera. It is volatile so that a stop issued on another thread is
	 * seen by the loop, which exits after its current 15-second sleep.
	 */
	volatile boolean autoCamera = false;
	/**
	 * The updater created by the latest updateFirmware call. Replies 69, 70 and 71 in handleIoctrl
	 * drive it through start, send and finish, or call notifyFail.
	 */
	FirmwareUpdater updater = null;
	private OnGatewayTimeListener onGatewayTimeListener = null;
	private OnGatewayTimeZoneListener onGatewayTimeZoneListener = null;
	/**
	 * Set by fetchExtraSetting. handleFetchExtraSetting, handleGetRemoteAccess and
	 * handleOtpGenerated report through it.
	 */
	private OnGatewayExtraSettingListener onGatewayExtraSettingListener = null;

	/***
	 * Constructor
	 */
	public JswP2PGateway(String did, String userName, String password) {
		// Fixes the device model to the gateway type. The command queue is not started here but in
		// connect.
		super(JswP2PDeviceModelEnum.JSW_P2P_DEVICE_GATEWAY, did, userName, password);
	}

	/**
	 * True after the latest battery-low reply held a record with model 0xFF.
	 * handleFetchBatteryLowList resets it to false before it parses each reply.
	 */
	public boolean isLowBattery() {
		return isLowBattery;
	}

    /***
     * Set listener
     * @param l
     */
    @Override
    public void setListener(OnGatewayListener l) {
        // Queued commands read gatewayListener when they run, not when they were queued. Replacing
        // or clearing the listener therefore also changes where failures of already queued
        // commands are reported.
        gatewayListener = l;

        Log.d(TAG, "Set Listener" + gatewayListener);

        if (gatewayListener == null) {
	    	Log.d(TAG, "Listener is null");
        }
    }

	@Override
	public void fetchSubDeviceList() {
		Log.d(TAG, "fetchSubDeviceList()");

		// Raised before queuing, so the flag is already set when the reply is read. handleIoctrl
		// clears it when the command 9 reply arrives.
		isFetchSubdeviceList = true;

		JswGatewayCmd cmd = new JswGatewayCmd() {
	        @Override
	        public void run() {
				try {
					// Command 9 with no payload. handleIoctrl's case 9 sends the reply into
					// handleDevTree, which reports FETCH_SUBDEVICE and then queues a battery
					// status fetch.
					p2pcmd.sendGatewayData(enableEncrypt, sessionHandle, m_bytSessionKey, (byte) 0, 9, 0, null,0);
				} catch (JswGeneralException e) {
					e.printStackTrace();
					if (gatewayListener != null)
						gatewayListener.onCmdFail(GatewayCmdEnum.FETCH_SUBDEVICE, e.getErrorType());
				}
			}
        };
        cmdHandler.addToCmdQueue(cmd);
    }

	@Override
    public int getSubDeviceListCount() {
    	return subDeviceList.size();
    }

	/***
	 * Update sub device status to gateway
	 * @param dev
	 */
	@Override
    public void updateSubDevice(IJswSubDevice dev) {
    	// The JswGatewayDev snapshot of the device is taken now. Its byte layout is chosen when
    	// the command runs, from isNewGatewayPropDataStructure at that moment.
    	final JswGatewayDev data = new JswGatewayDev(dev);

    	JswGatewayCmd cmd = new JswGatewayCmd() {
	        @Override
	        public void run() {
				try {
					byte[] outputData = data.getData(isNewGatewayPropDataStructure);
					p2pcmd.sendGatewayData(enableEncrypt, sessionHandle, m_bytSessionKey, (byte) 0, 13, 1, outputData,outputData.length);
				} catch (JswGeneralException e) {
					e.printStackTrace();
					if (gatewayListener != null)
						gatewayListener.onCmdFail(GatewayCmdEnum.UPDATE_SUBDEVICE, e.getErrorType());
				}
			}
        };
        cmdHandler.addToCmdQueue(cmd);
    }

	@Override
	public void getDeviceInfo() {
		JswGatewayCmd cmd = new JswGatewayCmd() {
			@Override
			public void run() {
				try {
					// Command 120 with no payload. The reply is handled by handleGatwayInfo, which
					// reports the extra gateway info to gatewayPropListener.
					p2pcmd.sendGatewayData(enableEncrypt, sessionHandle, m_bytSessionKey, (byte) 0, 120, 0, null,0);
				} catch (JswGeneralException e) {
					e.printStackTrace();
					if (gatewayListener != null)
						gatewayListener.onCmdFail(GatewayCmdEnum.FETCH_SUBDEVICE_BATTERY_STATUS, e.getErrorType());
				}
			}
		};
		cmdHandler.addToCmdQueue(cmd);
	}

	@Override
	public IJswSubDevice getSubDevice(int position) {
		// A position outside the list throws IndexOutOfBoundsException from the list's get.
		return subDeviceList.get(position);
	}

	/**
	 * Linear scan that returns the first device whose serial id matches, or null. Unlike
	 * _findSubDeviceById it does not skip null entries.
	 */
	private JswSubDevice _getSubDeviceById(int id) {
		for (int i = 0; i < subDeviceList.size(); i++) {
			JswSubDevice dev = subDeviceList.get(i);
			if (dev.getSerialId() == id) {
				return dev;
			}
		}

		return null;
	}

	@Override
	public IJswSubDevice getSubDeviceById(int id) {
		return _getSubDeviceById(id);
	}

	@Override
	public void removeSubDevice(int position) {
		// An out-of-range position throws from get before the null check is reached. The device
		// stays in subDeviceList until handleDeleteDev processes the gateway's command 14 reply.
		JswSubDevice dev = subDeviceList.get(position);
		if (dev == null) {
			return;
		}

		// A camera is disconnected at once, before the delete is queued. Listeners therefore get
		// DISCONNECTED even if the delete later fails.
		if (dev.getType() == JswSubDeviceModelEnum.IPCAM) {
			setIpCamDisconnect(dev);
		}

		final JswGatewayDev data = new JswGatewayDev(dev);

		JswGatewayCmd cmd = new JswGatewayCmd() {
	        @Override
	        public void run() {
				try {
					// Only the id bytes go out; the other device fields play no part in a delete.
					byte[] outputData = data.getIdBytes();
					Log.d(TAG, "Delete ID=" + data.getId());
					p2pcmd.sendGatewayData(enableEncrypt, sessionHandle, m_bytSessionKey, (byte) 0, 14, 1,outputData, outputData.length);
				} catch (JswGeneralException e) {
					e.printStackTrace();
					if (gatewayListener != null)
						gatewayListener.onCmdFail(GatewayCmdEnum.REMOVE_SUBDEVICE, e.getErrorType());
				}
			}
        };
        cmdHandler.addToCmdQueue(cmd);

	}

    /***
     * Fetch sub device battery status.
     */
	@Override
	public void fetchSubDeviceBatteryStatus() {
    	JswGatewayCmd cmd = new JswGatewayCmd() {
	        @Override
	        public void run() {
				try {
					// Command 96 with no payload. The reply goes to handleFetchBatteryLowList,
					// which first clears every low-battery flag and then sets the listed ones
					// again.
					p2pcmd.sendGatewayData(enableEncrypt, sessionHandle, m_bytSessionKey, (byte) 0, 96, 0, null,0);
				} catch (JswGeneralException e) {
					e.printStackTrace();
					if (gatewayListener != null)
						gatewayListener.onCmdFail(GatewayCmdEnum.FETCH_SUBDEVICE_BATTERY_STATUS, e.getErrorType());
				}
			}

        };
        cmdHandler.addToCmdQueue(cmd);
    }
	
	/***
	 * Clear low battery warning.
	 * @param position
	 */
	@Override
	public void clearLowBattery(int position) {
		// An out-of-range position throws from get. The null check only covers a null entry, which
		// the log line also allows for.
		final JswSubDevice dev = subDeviceList.get(position);
		Log.d(TAG, "clearLowBattery(" + position + "): " + 
				(dev == null ? null : dev.getName()));
		
		if (dev == null)
			return;
		
		JswGatewayCmd cmd = new JswGatewayCmd() {
	        @Override
	        public void run() {
				try {
					// Built inside run, so the serial id is read from the device when the command
					// is sent. Both trailing arguments are 0 here; clearGatewayLowattery passes
					// 255 as the last one instead.
					JswGatewayDevBatteryLow data = new JswGatewayDevBatteryLow(dev.getSerialId(), 0, 0);

					byte[] idata = data.getData();

					p2pcmd.sendGatewayData(enableEncrypt, sessionHandle, m_bytSessionKey, (byte) 0, 97, 1, idata,idata.length);
				} catch (JswGeneralException e) {
					e.printStackTrace();
					if (gatewayListener != null)
						gatewayListener.onCmdFail(GatewayCmdEnum.CLEAR_SUBDEVICE_LOW_BATTERY, e.getErrorType());
				}
			}
        };
        cmdHandler.addToCmdQueue(cmd);
	}

	/**
	 * Sends the same command 97 as clearLowBattery, but takes the device directly instead of a
	 * list position and passes 255 as the last JswGatewayDevBatteryLow argument. The reply goes
	 * through handleBatteryLowClear, as for clearLowBattery.
	 */
	public void clearGatewayLowattery(IJswSubDevice dev) {
		final IJswSubDevice subDevice = dev;
		JswGatewayCmd cmd = new JswGatewayCmd() {
			@Override
			public void run() {
				try {
					JswGatewayDevBatteryLow data = new JswGatewayDevBatteryLow(subDevice.getSerialId(), 0, 255);

					byte[] idata = data.getData();

					p2pcmd.sendGatewayData(enableEncrypt, sessionHandle, m_bytSessionKey, (byte) 0, 97, 1, idata,idata.length);
				} catch (JswGeneralException e) {
					e.printStackTrace();
					if (gatewayListener != null)
						gatewayListener.onCmdFail(GatewayCmdEnum.CLEAR_SUBDEVICE_LOW_BATTERY, e.getErrorType());
				}
			}
		};
		cmdHandler.addToCmdQueue(cmd);
	}

	@Override
	public void setPushStringLanguage(int pushStringLanguage) {
		// Unlike most requests, this one is sent at once on the caller's thread instead of being
		// queued. It can therefore go out ahead of commands still waiting in cmdHandler, and a
		// send failure is only printed.
		Log.d(TAG, "setPushStringLanguage(): PushStringLanguage=" + pushStringLanguage);
		JswGatewayPushStringLanguage data = new JswGatewayPushStringLanguage(pushStringLanguage);
		try {
			Log.d(TAG, "outputData" + data.getIdBytes());
			p2pcmd.sendGatewayData(enableEncrypt, sessionHandle, m_bytSessionKey, (byte) 0, 99, 0, data.getIdBytes(),data.getIdBytes().length);
		} catch (JswGeneralException e) {
			e.printStackTrace();
		}
	}

	@Override
	public void fetchPushStringLanguage(){
		Log.d(TAG, "fetchPushStringLanguage");
		JswGatewayCmd cmd = new JswGatewayCmd() {
			@Override
			public void run() {
				try {
					// Command 98 with no payload. handleIoctrl updates pushStringLanguageID from
					// the reply when its error code is 0, but reports GET_PUSH_STRING_LANGUAGE
					// success to gatewayListener whatever the error code.
					p2pcmd.sendGatewayData(enableEncrypt, sessionHandle, m_bytSessionKey, (byte) 0, 98, 0, null,0);
				} catch (JswGeneralException e) {
					e.printStackTrace();
				}
			}
		};
		cmdHandler.addToCmdQueue(cmd);
	}

	@Override
	public void fetchPushSelection(){
		Log.d(TAG, "fetchPushSelection1");
		JswGatewayCmd cmd = new JswGatewayCmd() {
			@Override
			public void run() {
				try {
					// Command 100. handleIoctrl reports GET_PUSH_SELECTION success whatever the
					// reply's error code.
					p2pcmd.sendGatewayData(enableEncrypt, sessionHandle, m_bytSessionKey, (byte) 0, 100, 0, null,0);
				} catch (JswGeneralException e) {
					e.printStackTrace();
				}
			}
		};
		cmdHandler.addToCmdQueue(cmd);
	}

	@Override
	public void setPushSelection(final int[] notificationArray){
		Log.d(TAG, "setPushSelection");
		// The selection type is computed from the array at call time. Only the resulting int is
		// captured, and it is encoded into bytes when the command runs.
		final int pushSelectionType =JswGatewayPushSelection.fetchPushSelectionSettingType(notificationArray);
		JswGatewayCmd cmd = new JswGatewayCmd() {
			@Override
			public void run() {
				try {
					byte[] msgbyte = JswGatewayPushSelection.getBytes(pushSelectionType);
					p2pcmd.sendGatewayData(enableEncrypt, sessionHandle, m_bytSessionKey, (byte) 0, 101, 0, msgbyte,msgbyte.length);
				} catch (JswGeneralException e) {
					e.printStackTrace();
				}
			}
		};
		cmdHandler.addToCmdQueue(cmd);
	}

	@Override
	public void setCityInfo(final JswGatewayCityInfo gatewayCityInfo) {
		Log.d(TAG, "setCityInfo");
		JswGatewayCmd cmd = new JswGatewayCmd() {
			@Override
			public void run() {
				try {
					// The city info object is encoded when the command runs, so changes made to it
					// after this call but before the send are included.
					byte[] outmsg = gatewayCityInfo.getDatabyte();
					p2pcmd.sendGatewayData(enableEncrypt, sessionHandle, m_bytSessionKey, (byte) 0, 104, 0, outmsg,outmsg.length);
				} catch (JswGeneralException e) {
					e.printStackTrace();
				}
			}
		};
		cmdHandler.addToCmdQueue(cmd);
	}

	@Override
	public void fetchCityInfo(OnGatewayCityInfoListener listener){
		// The listener is stored before queuing and kept after the reply. Any command 104 reply
		// reuses it to queue another fetch through this method.
		gatewayCityInfoListener = listener;
		Log.d(TAG, "fetchCityInfo()");
		JswGatewayCmd cmd = new JswGatewayCmd() {
			@Override
			public void run() {
				try {
					p2pcmd.sendGatewayData(enableEncrypt, sessionHandle, m_bytSessionKey, (byte) 0, 103, 0, null,0);
				} catch (JswGeneralException e) {
					e.printStackTrace();
				}
			}
		};
		cmdHandler.addToCmdQueue(cmd);

	}

	public void setOnGatewayInevitabilityListener(OnGatewayInevitabilityListener listener){
		mOnGatewayInevitabilityListener=listener;
	}

	/**
	 * 将预警状态信息排入发送队列，发送到网关。
	 */
	@Override
	public void checkInevitabilityStatus(final int inevitabilityInfo)
	{
		Log.w("JswP2PGateway", "checkInevitabilityStatus()");
		// The int is packed into four bytes by JswGatewayBase.setBytesOfInt at call time. The
		// value reaches the gateway as command 500, whose reply calls onCheckActivate.
		final byte[] dataSend = new byte[4];
		JswGatewayBase.setBytesOfInt(dataSend, 0, inevitabilityInfo);

		JswGatewayCmd cmd = new JswGatewayCmd() {
			@Override
			public void run()
			{
				try
				{
					p2pcmd.sendGatewayData(enableEncrypt, sessionHandle, m_bytSessionKey, (byte) 0, 500,
							0, dataSend, dataSend.length);
				} catch (JswGeneralException e)
				{
					e.printStackTrace();
				}
			}
		};
		cmdHandler.addToCmdQueue(cmd);
	}

	/**
	 * 获取网关的预警状态。
	 */
	@Override
	public void getInevitabilityStatus()
	{
		Log.d("JswP2PGateway", "getInevitabilityStatus()");

		JswGatewayCmd cmd = new JswGatewayCmd() {
			@Override
			public void run()
			{
				try
				{
					// Command 501 with no payload. The reply goes to handleGetInevitabilityStatus,
					// which reports either onInevitability with a status and time, or
					// onNormalSituation.
					p2pcmd.sendGatewayData(enableEncrypt, sessionHandle, m_bytSessionKey, (byte) 0,
							501, 0, null, 0);
				} catch (JswGeneralException e)
				{
					e.printStackTrace();
				}
			}
		};
		cmdHandler.addToCmdQueue(cmd);

	}

	/**
	 * 中断预警。
	 */
	@Override
	public void abortInevitability()
	{
		Log.d("JswP2PGateway", "abortInevitability()");
		// The listener hears onAbortSend at call time, before the abort is even queued.
		// onAbortSuccess comes later, from a command 503 reply whose count is exactly 1.
		if (null != mOnGatewayInevitabilityListener)
		{
			mOnGatewayInevitabilityListener.onAbortSend();
		}

		JswGatewayCmd cmd = new JswGatewayCmd() {
			@Override
			public void run()
			{
				try
				{
					p2pcmd.sendGatewayData(enableEncrypt, sessionHandle, m_bytSessionKey, (byte) 0, 503, 0,
							null, 0);
				} catch (JswGeneralException e)
				{
					e.printStackTrace();
				}
			}
		};
		cmdHandler.addToCmdQueue(cmd);
	}

	/**
	 * 无条件警报。
	 */
	@Override
	public void inevitabilityArmAnyway(DeviceArmTypeEnum arm)
	{
		Log.d("JswP2PGateway", "inevitabilityArmAnyway()");
		// Sends nothing to the gateway. It only passes the chosen arm type to the inevitability
		// listener, if one is set.
		if (null != mOnGatewayInevitabilityListener)
		{
			mOnGatewayInevitabilityListener.onArmAnyway(arm);
		}
	}

	/**
	 * Packs one action into the flag int of a link target. DOORCHIME actions send their preset
	 * value unchanged. Other actions add 1 for on, 2 for record, 4 for preview, 8, 16 or 32 for
	 * presets 1, 2 or 3, and 64 for doorbell ring. Example: an action that is on, recording and on
	 * preset 2 gives 1 + 2 + 16 = 19. _setActionStatus decodes the same bits.
	 */
	private int getScenarioActionFlag(JswScenarioAction action)
	{
		int ret = 0;

		switch (action.getType())
		{
			case DOORCHIME:
				ret = action.getPreset();
				break;
			default:
				if (action.isOn())
				{
					ret += 1;
				}
				if (action.isPreview())
				{
					ret += 4;
				}
				if (action.isRecord())
				{
					ret += 2;
				}
				if (1 == action.getPreset())
				{
					ret += 8;
				}
				if (2 == action.getPreset())
				{
					ret += 16;
				}
				if (3 == action.getPreset())
				{
					ret += 32;
				}
				if (action.getIsDoorbellRing())
				{
					ret += 64;
				}
				break;
		}
		Log.d("JswP2PGateway", "getScenarioActionFlag =" + ret);
		return ret;
	}

	/**
	 * convert the info to byteArray for cmdData
	 * 
	 */
	private byte[] scenarioToDataWithAction(JswScenario scenario, List<JswScenarioAction> actionList)
	{
		// Sets the action count on the scenario first, so the link header built from it carries
		// the same count as the targets that follow. Example: 3 actions give 8 * 3 + 12 = 36
		// bytes, with targets at offsets 12, 20 and 28. An empty list gives only the header. A
		// scenario without a main device throws at getType.
		IJswSubDevice mainDevice = scenario.getMainDevice();
		int cnt = actionList.size();
		scenario.setActionCount(cnt);
		JswGatewayLink mLink = new JswGatewayLink(scenario, mainDevice.getType());

		// 12-byte link header followed by one 8-byte target per action
		byte[] dataByte = new byte[8 * actionList.size() + 12];
		byte[] SceneInfoArray = mLink.getData();

		if (mainDevice.getType() == JswSubDeviceModelEnum.GATEWAY)
		{
			Log.d("JswP2PGateway", "ID= " + mainDevice.getSerialId() + ", LInk enable= " + mLink.isEnable() + ", LInk TimeShift= "
					+ mLink.getTimeShift() + ", LInk SunType= " + mLink.getSunType() + ", count= " + mLink.getTargetCount());
		}
		else
		{
			Log.d("JswP2PGateway", "ID= " + mainDevice.getSerialId() + ", LInk enable= " + mLink.isEnable() + ", LInk isON= " + mLink.isOn()
					+ ", count= " + cnt);
		}

		// Only the first 12 bytes of the link data are copied into the header slot. getData must
		// therefore return at least 12 bytes, or arraycopy throws.
		System.arraycopy(SceneInfoArray, 0, dataByte, 0, 12);

		int j = 12;
		for (int i = 0; i < actionList.size(); i++)
		{
			JswScenarioAction action = actionList.get(i);
			JswGatewayLinkTarget mLinkTarget = new JswGatewayLinkTarget(action.getSerialId(), getScenarioActionFlag(action));
			byte[] info = mLinkTarget.getData();
			System.arraycopy(info, 0, dataByte, j, 8);
			j += 8;
		}
		return dataByte;
	}

	/**
	 * Header-only form with no targets, used by setScenarioEnable. It also needs a main device,
	 * and link data of at least 12 bytes.
	 */
	private byte[] scenarioToData(JswScenario scenario)
	{
		IJswSubDevice mainDevice = scenario.getMainDevice();
		JswGatewayLink mLink = new JswGatewayLink(scenario, mainDevice.getType());

		byte[] dataByte = new byte[12];
		byte[] SceneInfoArray = mLink.getData();
		System.arraycopy(SceneInfoArray, 0, dataByte, 0, 12);
		return dataByte;
	}

	@Override
	public void fetchScenarioMenu()
	{
		Log.d("JswP2PGateway", "fetchScnearioMenu");
		JswGatewayCmd cmd = new JswGatewayCmd() {
			@Override
			public void run()
			{
				{
					try
					{
						// Command 19 with no payload. handleScenarioMenu rebuilds the scenario
						// list from the reply and passes it to onScenarioMenu.
						p2pcmd.sendGatewayData(enableEncrypt, sessionHandle, m_bytSessionKey, (byte) 0, 19,
								0, null, 0);
					} catch (JswGeneralException e)
					{
						e.printStackTrace();
						if (null != gatewayListener)
						{
							gatewayListener.onCmdFail(GatewayCmdEnum.FETCH_SCENARIO_MENU, e.getErrorType());
						}
					}
				}
			}
		};
		cmdHandler.addToCmdQueue(cmd);
	}

	@Override
	public void fetchScenarioActions(JswScenario targetScenario)
	{
		// The payload depends on the main device type. Java matches case labels whatever their
		// order, so the default branch, although written first, only covers types that are not
		// listed. GATEWAY sends 6 bytes: id, then sun type and time shift as single bytes, each
		// cut to its low 8 bits. BUTTON, DOOR_SENSOR and IPCAM send the id plus a short of 1 or 0
		// from isON.
		Log.d("JswP2PGateway", "fetchScnearioAction, dev ID= " + targetScenario.getMainDevice().getSerialId());
		byte[] mData;
		switch (targetScenario.getMainDevice().getType())
		{
			default:
				mData = new byte[4];
				JswGatewayBase.setBytesOfInt(mData, 0, targetScenario.getMainDevice().getSerialId());
				break;
			case GATEWAY:
				mData = new byte[4 + 1 + 1];
				JswGatewayBase.setBytesOfInt(mData, 0, targetScenario.getMainDevice().getSerialId());
				mData[4] = (byte) targetScenario.getSunType();
				mData[5] = (byte) targetScenario.getTimeShift();
				break;
			case BUTTON:

				mData = new byte[4 + 2];
				JswGatewayBase.setBytesOfInt(mData, 0, targetScenario.getMainDevice().getSerialId());
				JswGatewayBase.setBytesOfShort(mData, 4, (short) (targetScenario.isON() ? 1 : 0));
				Log.d("JswP2PGateway", " - isPress= " + targetScenario.isON());
				break;

			case DOOR_SENSOR:
				mData = new byte[4 + 2];
				JswGatewayBase.setBytesOfInt(mData, 0, targetScenario.getMainDevice().getSerialId());
				JswGatewayBase.setBytesOfShort(mData, 4, (short) (targetScenario.isON() ? 1 : 0));
				Log.d("JswP2PGateway", " - isON= " + targetScenario.isON());
				break;

			case IPCAM:
				mData = new byte[4 + 2];
				JswGatewayBase.setBytesOfInt(mData, 0, targetScenario.getMainDevice().getSerialId());
				JswGatewayBase.setBytesOfShort(mData, 4, (short) (targetScenario.isON() ? 1 : 0));
				Log.d("JswP2PGateway", " - isDoorKey= " + targetScenario.isON());
				break;
		}

		// Copied to a final local so the anonymous command can capture it. The bytes were already
		// built, so later changes to the scenario are not sent.
		final byte[] buffer = mData;
		JswGatewayCmd cmd = new JswGatewayCmd() {
			@Override
			public void run()
			{
				{
					try
					{
						p2pcmd.sendGatewayData(enableEncrypt, sessionHandle, m_bytSessionKey, (byte) 0, 21, 0,
								buffer, buffer.length);
					} catch (JswGeneralException e)
					{
						e.printStackTrace();
						if (null != gatewayListener)
						{
							gatewayListener.onCmdFail(GatewayCmdEnum.FETCH_SCENARIO_ACTION, e.getErrorType());
						}
					}
				}
			}
		};
		cmdHandler.addToCmdQueue(cmd);
	}

	@Override
	public void updateScenario(JswScenario targetScenario, List<JswScenarioAction> actionList)
	{
		// Returns silently when the scenario or its main device is null. actionList must not be
		// null, because its size is read for the log before encoding. The payload is built here at
		// call time.
		if (null == targetScenario || null == targetScenario.getMainDevice())
		{
			return;
		}
		Log.d("JswP2PGateway", "Update Scenario " + targetScenario.getMainDevice().getName() + ", ListSize= " + actionList.size());
		Log.d("JswP2PGateway", "Scenario " + targetScenario.getMainDevice().getName() + ", isEnable= " + targetScenario.isEnabled());
		final byte[] outputData = scenarioToDataWithAction(targetScenario, actionList);

		JswGatewayCmd cmd = new JswGatewayCmd() {
			@Override
			public void run()
			{
				{

					try
					{
						p2pcmd.sendGatewayData(enableEncrypt, sessionHandle, m_bytSessionKey, (byte) 0, 18, 1,
								outputData, outputData.length);
					} catch (JswGeneralException e)
					{
						e.printStackTrace();
						if (null != gatewayListener)
						{
							gatewayListener.onCmdFail(GatewayCmdEnum.REMOVE_SUBDEVICE, e.getErrorType());
						}
					}
				}
			}
		};
		cmdHandler.addToCmdQueue(cmd);
	}

	@Override
	public void removeScenario(JswScenario targetScenario)
	{
		Log.d("JswP2PGateway", "Remove Scenario ");
		// Removal is an update with no actions: a 12-byte header with action count 0 goes out as
		// command 18. A null scenario is ignored silently by updateScenario.
		updateScenario(targetScenario, new ArrayList<JswScenarioAction>());
	}

	@Override
	public void setScenarioEnable(final JswScenario targetScenario, boolean enable)
	{
		Log.d("JswP2PGateway", "Set scenario enable 2");
		if (null == targetScenario || null == targetScenario.getMainDevice())
		{
			return;
		}

		Log.d("JswP2PGateway", "Set scenario enable, id= " + targetScenario.getMainDevice().getSerialId() + ", isEnable= " + targetScenario.isEnabled()
				+ ", " + enable);

		// Changes the caller's scenario object before encoding, so the local object shows the new
		// state even if the send later fails. Only the 12-byte header is sent, as command 20.
		targetScenario.setEnabled(enable);

		final byte[] outputData = scenarioToData(targetScenario);

		JswGatewayCmd cmd = new JswGatewayCmd() {
			@Override
			public void run()
			{
				{

					try
					{
						p2pcmd.sendGatewayData(enableEncrypt, sessionHandle, m_bytSessionKey, (byte) 0, 20, 1,
								outputData, outputData.length);
					} catch (JswGeneralException e)
					{
						e.printStackTrace();
					}
				}
			}
		};
		cmdHandler.addToCmdQueue(cmd);
	}

	/**
	 * 请求网关事件列表，并可根据参数同时获取IPC的事件列表。startDate和endDate均不为null时按该时间区间请求，否则请求不带时间区间。
	 */
	@Override
	public void getEventList(Date startDate, Date endDate, boolean containNetworkCam, OnEventListListener listener)
	{
		// Each call resets the bookkeeping under the lock before anything is sent: a new listener,
		// a wait count of 0 and a new watchdog thread. An older ThreadGetEventList compares itself
		// with getEventListThread and leaves the count alone once a newer call has replaced it.
		isGetGatewayEventList = false;
		synchronized (eventWaitLock)
		{
			eventListListener = listener;
			eventWaitCount = 0;
			getEventListThread = new ThreadGetEventList();
		}
		getEventListThread.start();

		if (null != startDate && null != endDate)
		{
			byte[] mData;
			// Start and end become seconds since the epoch, and getTimeBytes writes the low 32
			// bits of each in little-endian order. This request goes out directly on the caller's
			// thread, not through cmdHandler.
			long sTime = startDate.getTime() / 1000;
			long eTime = endDate.getTime() / 1000;
			mData = getTimeBytes(sTime, eTime);
			try
			{
				// The gateway's slot in the wait count is added before sending. A reply handled
				// before the increment could otherwise finish the search early.
				synchronized (eventWaitLock) { eventWaitCount++; }
				p2pcmd.sendGatewayData(enableEncrypt, sessionHandle, m_bytSessionKey, (byte) 0, 16, 0, mData,
						mData.length);
			} catch (JswGeneralException e)
			{
				e.printStackTrace();
			}
		}
		else
		{
			try
			{
				synchronized (eventWaitLock) { eventWaitCount++; }
				Log.d("JswP2PGateway", "Get GATEWAY Event withOUT time interval.");
				p2pcmd.sendGatewayData(enableEncrypt, sessionHandle, m_bytSessionKey, (byte) 0, 16, 0, null, 0);
			} catch (JswGeneralException e)
			{
				e.printStackTrace();
			}
		}

		// Each camera adds one more slot to the wait count. Example: the gateway plus two cameras,
		// one connected and one not, gives a count of 3. OnEventSearchFinish reaches the caller
		// only after the gateway's empty end page or its timeout, and after both cameras have
		// finished.
		if (containNetworkCam)
		{
			for (JswSubDevice dev : subDeviceList)
			{
				if (dev instanceof JswSubDeviceIpCamV2)
				{
					Log.d("JswP2PGateway", "CAMERA!!!");
					final JswSubDeviceIpCamV2 cam = (JswSubDeviceIpCamV2) dev;
					final OnEventListListener camListener = new OnEventListListener() {
						@Override
						public void OnEventSearchResult(List<JswEventInfo> eventList)
						{
							if (null != eventListListener)
							{
								for (int i = 0; i < eventList.size(); i++)
								{
									JswEventInfo event = eventList.get(i);
									// DWH and DWS events get the channel number appended: camera
									// index 0 becomes "Name-1". Other models keep the plain camera
									// name.
									if (cam.getDevModel() == DeviceModelEnum.DWH || cam.getDevModel() == DeviceModelEnum.DWS)
									{
										event.setName(cam.getName() + "-" + (event.getCamIndex() + 1));
									}
									else
									{
										event.setName(cam.getName());
									}
									event.setSubDeviceId(cam.getSerialId());
									event.setLocation(cam.getLocation());
								}
								Log.d("JswP2PGateway", "Get Camera Event List size= " + eventList.size());
								eventListListener.OnEventSearchResult(eventList);
							}
						}

						@Override
						public void OnEventSearchFinish()
						{
							synchronized (eventWaitLock)
							{
								// Runs once per camera, after that camera finishes. Only the call
								// that brings the count to zero or below reports the finish.
								eventWaitCount--;
								Log.d("JswP2PGateway", "Get Camera Event List Finish wait= " + eventWaitCount);
								if (null != eventListListener)
								{
									if (eventWaitCount <= 0)
									{
										eventListListener.OnEventSearchFinish();
									}
								}
							}
						}

					};
					if (cam.isConnected())
					{
						Log.d("JswP2PGateway", "getEventList, isConnected=true" + ", cam=" + cam.getName());
						synchronized (eventWaitLock) { eventWaitCount++; }
						cam.getEventList(startDate, endDate, camListener);
					}
					else
					{
						Log.d("JswP2PGateway", "getEventList, isConnected=false" + ", cam=" + cam.getName());
						synchronized (eventWaitLock) { eventWaitCount++; }
						// A handler is stored under the camera DID. ipCamListener sends it what 1
						// on connect or what 0 on failure. A Handler built with only a Callback
						// binds to the calling thread's Looper, so this branch needs a caller on a
						// Looper thread. A second search replaces any handler already stored for
						// the same DID.
						String did = cam.getCamDid();
						// what == 1: camera connected, fetch its events; otherwise count it as finished
						Handler wait_handle = new Handler(new Handler.Callback() {
							@Override
							public boolean handleMessage(Message msg)
							{
								if (msg.what == 1)
								{
									Log.d("JswP2PGateway", "getEventList, isConnected=false" + ", what=1" + ", cam=" + cam.getName());
									cam.getEventList(startDate, endDate, camListener);
								}
								else
								{
									Log.d("JswP2PGateway", "getEventList, isConnected=false" + ", what=0" + ", cam=" + cam.getName());
									camListener.OnEventSearchFinish();
								}
								return true;
							}
						});
						eventWaitConnectHandlerMap.put(did, wait_handle);
					}
				}
			}
		}
		Log.d("JswP2PGateway", "Total Wait = " + eventWaitCount);
	}

	@Override
	public void clearEventList()
	{
		try
		{
			// Sends command 17 directly on the caller's thread. clearAllEvents sends the same
			// command through the queue instead.
			p2pcmd.sendGatewayData(enableEncrypt, sessionHandle, m_bytSessionKey, (byte) 0, 17, 0, null, 0);
		} catch (JswGeneralException e)
		{
			e.printStackTrace();
		}
	}

	/**
	 * 获取本地保存的布防控制状态。
	 */
	@Override
	public DeviceArmTypeEnum getArmType()
	{
		// Changes only when handleIoctrl processes a reply with command 24, 25, 26 or 33.
		return armType;
	}

	/**
	 * 获取本地保存的语种信息。
	 */
	public PushStringLanguageEnum getPushStringLanguageID()
	{
		return pushStringLanguageID;
	}

	/**
	 * 设置系统布防状态。
	 */
	@Override
	public void setArmType(DeviceArmTypeEnum arm)
	{
		// ARM maps to 24, DISARM to 25 and PARTARM to 26. The same codes come back in
		// handleIoctrl, where they update armType and call onArmStatusChanged.
		int cmd = 0;
		if (DeviceArmTypeEnum.ARM == arm)
		{
			cmd = 24;
		}
		else if (DeviceArmTypeEnum.PARTARM == arm)
		{
			cmd = 26;
		}
		else if (DeviceArmTypeEnum.DISARM == arm)
		{
			cmd = 25;
		}

		Log.d("JswP2PGateway", "Set Arm Type: " + cmd);

		final int fCmd = cmd;
		JswGatewayCmd cmdq = new JswGatewayCmd() {
			@Override
			public void run()
			{
				try
				{
					p2pcmd.sendGatewayData(enableEncrypt, sessionHandle, m_bytSessionKey, (byte) 0, fCmd, 0, null, 0);
				} catch (JswGeneralException e)
				{
					e.printStackTrace();
				}
			}
		};
		cmdHandler.addToCmdQueue(cmdq);
	}


	private void fakePair()
	{
		try
		{
			// Blocks its thread for three seconds, then reports success with an id from
			// createRandomDid.
			Thread.sleep(3000);
		} catch (InterruptedException e)
		{
			e.printStackTrace();
		}
		pairListener.OnPairSuccess(createRandomDid());
	}

	private int createRandomDid()
	{
		// Uses a new Random on each call, so the id can be any int, negative values included.
		Random rd = new Random();
		return rd.nextInt();
	}

	/**
	 * 将子设备信息发送到网关进行配对。
	 */
	@Override
	public void pairSubDevice(IJswSubDevice iDev, VendorEnum vendorEnum)
	{
		// The device snapshot is taken now, and its layout is chosen when the command runs. The
		// gateway answers with reply 10, which handleDevTree reports as ADD_SUBDEVICE, or with
		// reply 12, which reports DEVICE_EXIST.
		final JswGatewayDev subdev = new JswGatewayDev(iDev);

		JswGatewayCmd cmd = new JswGatewayCmd() {
			@Override
			public void run()
			{
				try
				{
					byte[] data = subdev.getData(isNewGatewayPropDataStructure);
					p2pcmd.sendGatewayData(enableEncrypt, sessionHandle, m_bytSessionKey, (byte) 0, 10, 1, data,
							data.length);
				} catch (JswGeneralException e)
				{
					e.printStackTrace();
					if (null != gatewayListener)
					{
						gatewayListener.onCmdFail(GatewayCmdEnum.ADD_SUBDEVICE, e.getErrorType());
					}
				}
			}
		};
		cmdHandler.addToCmdQueue(cmd);
	}

    // 网关取消子设备的配对过程。
	@Override
	public void stopPairSubDevice()
	{
		// Command 11 with a count of 1 and no payload. A send failure is reported under
		// ADD_SUBDEVICE.
		JswGatewayCmd cmdq = new JswGatewayCmd() {
			@Override
			public void run()
			{
				try
				{
					p2pcmd.sendGatewayData(enableEncrypt, sessionHandle, m_bytSessionKey, (byte) 0, 11, 1, null, 0);
				} catch (JswGeneralException e)
				{
					e.printStackTrace();
					if (null != gatewayListener)
					{
						gatewayListener.onCmdFail(GatewayCmdEnum.ADD_SUBDEVICE, e.getErrorType());
					}
				}
			}
		};
		cmdHandler.addToCmdQueue(cmdq);
	}


	@Override
	public void checkAdminPassword(String adminPwd)
	{
		// getBytes uses the platform default charset. The reply to command 66 reports either
		// CHECK_ADMIN_PWD success or WRONG_PASSWORD.
		final byte[] outputData = adminPwd.getBytes();

		JswGatewayCmd cmd = new JswGatewayCmd() {
			@Override
			public void run()
			{
				try
				{
					p2pcmd.sendGatewayData(enableEncrypt, sessionHandle, m_bytSessionKey, (byte) 0, 66, 1,
							outputData, outputData.length);
				} catch (JswGeneralException e)
				{
					e.printStackTrace();
					if (null != gatewayListener)
					{
						gatewayListener.onCmdFail(GatewayCmdEnum.CHECK_ADMIN_PWD, e.getErrorType());
					}
				}
			}
		};
		cmdHandler.addToCmdQueue(cmd);
	}

    /**
     * Reads one gateway packet into readResult, waiting up to 500 ms, and dispatches on its
     * command code. It returns false only when the session is closed by this side, by the remote
     * side or by a timeout. Every other outcome returns true, including other read errors and the
     * cases that end in break. Handlers run on the thread that calls this method, so listener
     * callbacks arrive there.
     */
    @Override
    protected boolean handleIoctrl() {
        try {
            p2pcmd.readGatewayData(sessionHandle, m_bytSessionKey, (byte) 0,
                    readResult, 500, false);
            int command = readResult.getHeader().getCommand();
            Log.w("JswP2PGateway", "recv IO sessionHandle = " + sessionHandle + ", CMD = " + command);
            switch (command) {
                // 设置网络参数
                case 56:
                    if (gatewayListener != null) {
                        if (readResult.getHeader().getErrCode() == 0) {
                            Log.d("JswP2PGateway", "Set Network Success");
                            gatewayListener
                                    .onCmdSuccess(GatewayCmdEnum.SET_NETWORK);
                        } else {
                            Log.d("JswP2PGateway", "Set Network Fail");
                            gatewayListener.onCmdFail(GatewayCmdEnum.SET_NETWORK,
                                    GeneralResultEnum.CMD_FAIL);
                        }
                    }
                    return true;
                // 设置报警项
                case 49:
                    if (gatewayListener != null) {
                        if (readResult.getHeader().getErrCode() == 0) {
                            gatewayListener
                                    .onCmdSuccess(GatewayCmdEnum.SET_NOTIFICATION);
                        } else {
                            gatewayListener
                                    .onCmdFail(GatewayCmdEnum.SET_NOTIFICATION,
                                            GeneralResultEnum.CMD_FAIL);
                        }
                    }
                    return true;
                // 修改密码
                case 59:
                    if (gatewayListener != null) {
                        if (readResult.getHeader().getErrCode() == 0) {
                            Log.d("JswP2PGateway", "Change Password Success");
                            gatewayListener
                                    .onCmdSuccess(GatewayCmdEnum.CHANGE_PASSWORD);
                        } else {
                            Log.d("JswP2PGateway", "Change Pwd Fail" + "　code=" + readResult.getHeader().getErrCode());
                            if (1 == readResult.getHeader().getErrCode()) {
                                gatewayListener.onCmdFail(GatewayCmdEnum.CHANGE_PASSWORD, GeneralResultEnum
                                        .ONLY_SERCURITY_SET);
                            } else if (2 == readResult.getHeader().getErrCode()) {
                                gatewayListener.onCmdFail(GatewayCmdEnum.CHANGE_PASSWORD, GeneralResultEnum
                                        .ONLY_ADMIN_SET);
                            } else {
                                gatewayListener.onCmdFail(
                                        GatewayCmdEnum.CHANGE_PASSWORD,
                                        GeneralResultEnum.SET_PWD_FAIL);
                            }
                        }
                    }
                    return true;
                // 检验管理员密钥
                case 66:
                    if (gatewayListener != null) {
                        if (readResult.getHeader().getErrCode() == 0) {
                            Log.d("JswP2PGateway", "Check Pwd Success");
                            gatewayListener
                                    .onCmdSuccess(GatewayCmdEnum.CHECK_ADMIN_PWD);
                        } else {
                            Log.d("JswP2PGateway", "Check Pwd Fail");
                            gatewayListener.onCmdFail(
                                    GatewayCmdEnum.CHECK_ADMIN_PWD,
                                    GeneralResultEnum.WRONG_PASSWORD);
                        }
                    }
                    return true;

                // 认证相关信息
                case 6:
                    // Challenge of the unencrypted scheme. handleAuthReq answers it with command
                    // 6, and the gateway then sends 7 for success or 8 for failure.
                    handleAuthReq(readResult);
                    return true;
                // 认证相关信息
                case 87:
                    // Challenge of the encrypted scheme. handleAuthReqEnc answers with command 87,
                    // and a later 88 carries the encrypted session key.
                    handleAuthReqEnc(readResult);
                    return true;
                // 认证成功
                case 88:
                    handleAuthOkEnc(readResult);
                    return true;
                // 认证失败
                case 8:
                    if (connectListener != null) {
                        // Error code 3 maps to TOO_MUCH_USERS; every other code is reported as
                        // AUTH_FAIL.
                        if (readResult.getHeader().getErrCode() == 3) {
                            connectListener.OnConnectFail(this, GeneralResultEnum.TOO_MUCH_USERS);
                        } else {
                            connectListener.OnConnectFail(this, GeneralResultEnum.AUTH_FAIL);
                        }
                    }
                    return true;
                // 认证成功，可以控制外设
                case 7:
                    // Success of the unencrypted scheme. The device becomes READY without any
                    // change to enableEncrypt.
                    status = DeviceStatusEnum.READY;
                    isFirstGetGwState = true;
                    if (connectListener != null)
                        connectListener.OnAuthSuccess(this);
                    return true;
                // 子设备列表（无条件处理）
                case 9:
                    // Clears the fetch flag and then falls through. Sub device list (9), add (10)
                    // and update (13) replies therefore all share handleDevTree.
                    isFetchSubdeviceList = false;
                case 10:
                case 13:
                    handleDevTree(readResult);
                    return true;
                // 设备已存在
                case 12:
                    if (gatewayListener != null) {
                        gatewayListener.onCmdFail(GatewayCmdEnum.ADD_SUBDEVICE,
                                GeneralResultEnum.DEVICE_EXIST);
                    }
                    return true;
                // 电量低列表查询
                case 96:
                    handleFetchBatteryLowList(readResult);
                    return true;
                // 清除电量低列表
                case 97:
                    handleBatteryLowClear(readResult);
                    return true;

                // 获取报警推送语言
                case 98:
                    handleGetPushStringLanguageID(readResult);
                    // GET_PUSH_STRING_LANGUAGE success is reported even when the error code is not
                    // 0. Only the update of the cached language depends on the error code.
                    if (gatewayListener != null) {
                        gatewayListener
                                .onCmdSuccess(GatewayCmdEnum.GET_PUSH_STRING_LANGUAGE);
                    }
                    return true;
                // 设置报警推送语言
                case 99:
                    if (gatewayListener != null) {
                        gatewayListener
                                .onCmdSuccess(GatewayCmdEnum.SET_PUSH_STRING_LANGUAGE);
                    }
                    return true;
                // 获取报警推送事件
                case 100:
                    // GET_PUSH_SELECTION success is reported whatever the error code in the reply.
                    handleGetPushSelection(readResult);

                    if (gatewayListener != null) {
                        gatewayListener
                                .onCmdSuccess(GatewayCmdEnum.GET_PUSH_SELECTION);
                    }
                    return true;
                // 设置推送事件
                case 101:
                    if (gatewayListener != null) {
                        gatewayListener
                                .onCmdSuccess(GatewayCmdEnum.SET_PUSH_SELECTION);
                    }
                    return true;
                // Cases ending in break leave the switch and reach the return true after the try
                // block.
                case 107:
                    handleOtpGenerated(readResult);
                    break;
                case 105:
                    handleSetRemoteAccess(readResult);
                    break;
                case 106:
                    handleGetRemoteAccess(readResult);
                    break;
                case 39:
                    handleZone(readResult);
                    break;
                case 60:
                    handleGatewayProp(readResult);
                    break;
                //设置网关属性
                case 61:
                    if (gatewayPropListener != null) {
                        Log.d("JswP2PGateway", "P2PGatewayCmdType.CMD_SETGWPROP");
                        if (readResult.getHeader().getErrCode() == 0) {
                            Log.d("JswP2PGateway", "gatewayPropListener.onSetGatewayPropSuccess()");
                            gatewayPropListener.onSetGatewayPropSuccess();
                        } else {
                            Log.d("JswP2PGateway", "gatewayPropListener.onSetGatewayPropSuccess()");
                            gatewayPropListener.onSetGatewayPropFail(GeneralResultEnum
                                    .CMD_FAIL);
                        }
                    }
                    break;
                //设置警号属性
                case 62:
                    if (sirenPropListener != null) {
                        if (readResult.getHeader().getErrCode() == 0) {
                            sirenPropListener.onSetGatewaySirenSuccess();
                        } else {
                            sirenPropListener.onSetGatewaySirenFail(GeneralResultEnum.CMD_FAIL);
                        }
                    }
                    break;
                case 63:
                    handleGatewaySirenProp(readResult);
                    break;
                case 64:
                    if (gatewayListener != null) {
                        gatewayListener
                                .onCmdSuccess(GatewayCmdEnum.SET_ENTRYDELAY);
                    }
                    return true;
                case 65:
                    if (gatewayListener != null) {
                        gatewayListener
                                .onCmdSuccess(GatewayCmdEnum.SET_EXITDELAY);
                    }
                    return true;
                // 无需处理
                case 18:
                    return true;
                case 19:
                    handleScenarioMenu(readResult);
                    break;
                case 21:
                    handleScenarioAction(readResult);
                    break;
                case 23:
                    handleArmTable(readResult);
                    break;
                case 24:
                    // Replies 24, 25 and 26 set the cached arm state whenever they arrive,
                    // whichever call or device caused them.
                    armType = DeviceArmTypeEnum.ARM;
                    if (gatewayListener != null) {
                        gatewayListener.onArmStatusChanged(armType);
                    }
                    break;
                case 25:
                    armType = DeviceArmTypeEnum.DISARM;
                    if (gatewayListener != null) {
                        gatewayListener.onArmStatusChanged(armType);
                    }
                    break;
                case 26:
                    armType = DeviceArmTypeEnum.PARTARM;
                    if (gatewayListener != null) {
                        gatewayListener.onArmStatusChanged(armType);
                    }
                    break;
                // 网关当前布防状态
                case 33:
                    // The state is the first 4 bytes of data, read as an int and mapped by
                    // DeviceArmTypeEnum.getInstance. armType changes even without a listener, but
                    // isFirstGetGwState is set only when one is present.
                    armType = DeviceArmTypeEnum.getInstance(JswGatewayBase.bytesToInt(
                            readResult.getDataBuf(), 0, 4));
                    if (gatewayListener != null) {
                        isFirstGetGwState = true;
                        gatewayListener.onArmStatusChanged(armType);
                    }
                    break;
                case 27:
                    //退出延迟
                    if (gatewayListener != null) {
                        gatewayListener.onDelayExit();
                    }
                    break;
                case 28:
                    //进入延迟
                    if (gatewayListener != null) {
                        gatewayListener.onDelayEntry();
                    }
                    break;
                case 29:
                    //门打开
                    if (gatewayListener != null) {
                        gatewayListener.onDoorOpen();
                    }
                    break;
                case 30:
                    //紧急报警
                    if (gatewayListener != null) {
                        gatewayListener.onPanic();
                    }
                    break;
                case 31:
                    //警号报警开始
                    if (gatewayListener != null) {
                        gatewayListener.onAlarmOn();
                    }
                    break;
                case 32:
                    //警号报警结束
                    if (gatewayListener != null) {
                        gatewayListener.onAlarmOff();
                    }
                    break;
                case 14:
                    //删除子设备
                    handleDeleteDev(readResult);
                    break;
                case 500:
                    handleCheckInevitabilityStatus(readResult);
                    break;
                case 501:
                    handleGetInevitabilityStatus(readResult);
                    break;
                case 502:
                    handleTimeoutInevitabilityStatus(readResult);
                    break;
                case 503:
                    handleAbortOutInevitabilityStatus(readResult);
                    break;
                case 112:
                    handleHotKey(readResult);
                    break;
                case 52:
                    handleTempHumid(readResult);
                    break;
                case 120:
                    handleGatwayInfo(readResult);
                    break;
                case 103:
                    handleCityInfo(readResult);
                    break;
                // 出错时重新获取城市信息
                case 104:
                    // Any 104 reply, success or failure, leads to a new city fetch when a city
                    // listener is stored. fetchCityInfo queues command 103, whose reply goes to
                    // handleCityInfo.
                    Log.w("JswP2PGateway", "ErrCode= " + readResult.getHeader().getErrCode());
                    if (gatewayCityInfoListener != null) {
                        fetchCityInfo(gatewayCityInfoListener);
                    }
                    break;
                case 48:
                    handleScheduleList(readResult);
                    break;
                case 68:
                    // The gateway time is the first 4 bytes of data, widened to long.
                    long time = JswGatewayBase.bytesToLong(
                            readResult.getDataBuf(), 0, 4);
                    if (onGatewayTimeListener != null) {
                        onGatewayTimeListener.onTime(time);
                    }
                    break;
                case 54:
                    short timezone = JswGatewayBase.bytesToShort(
                            readResult.getDataBuf(), 0, 2);
                    if (onGatewayTimeZoneListener != null) {
                        onGatewayTimeZoneListener.onTimeZone(timezone);
                    }
                    break;
                case 94:
                    handleFetchExtraSetting(readResult);
                    break;
                // Firmware chain: a 69 reply with error code 0 calls start, which queues 70. A 70
                // reply calls send, which streams chunks as command 72 and then queues 71. A 71
                // reply calls finish. A non-zero error code at any step calls notifyFail with
                // FW_UPDATE_FAIL.
                case 70:
                    if (readResult.getHeader().getErrCode() == 0
                            && updater != null) {
                        updater.send();
                    } else {
                        Log.d("JswP2PGateway", " CMD_FW_START Fail=" + readResult.getHeader().getErrCode());
                        if (updater != null) {
                            updater.notifyFail(GeneralResultEnum.FW_UPDATE_FAIL);
                        }
                    }
                    break;
                case 71:
                    if (readResult.getHeader().getErrCode() == 0
                            && updater != null) {
                        updater.finish();
                    } else {
                        Log.d("JswP2PGateway", " CMD_FW=" + readResult.getHeader().getErrCode());
                        if (updater != null) {
                            updater.notifyFail(GeneralResultEnum.FW_UPDATE_FAIL);
                        }
                    }
                    break;
                case 69:
                    if (readResult.getHeader().getErrCode() == 0 && updater != null) {
                        updater.start();
                    } else {
                        Log.d("JswP2PGateway", " CMD_FW Fail=" + readResult.getHeader().getErrCode());
                        if (updater != null) {
                            updater.notifyFail(GeneralResultEnum.FW_UPDATE_FAIL);
                        }
                    }
                    break;
                case 15:
                    handleUpdateSensor(readResult);
                    break;
                case 50:
                    handleNotification(readResult);
                    break;
                case 73:
                    handleMcuVersion(readResult);
                    break;
                case 57:
                    handleNetwork(readResult);
                    break;
                case 16:
                    handleEventList(readResult);
                    break;
                case 41:
                    handleAutoOff(readResult);
                    break;
                // 其余命令视为子设备列表
                default:
                    // When the flag is down, the packet is dropped without any callback.
                    if (isFetchSubdeviceList) {
                        Log.d("JswP2PGateway", "P2PGatewayCmdType.CMD_DEVTREE");
                        handleDevTree(readResult);
                    }
                    return true;
            }
        } catch (JswGeneralException ex) {
            Log.w("JswP2PGateway", "ErrorType= " + ex.getErrorType());
            // Only the three session-closed error types end the connection. Other error types
            // leave the switch, and the method still returns true.
            switch (ex.getErrorType()) {
                // 会话已关闭
                case SESSION_CLOSED_CALLED: // 用户主动调用
                case SESSION_CLOSED_REMOTE: // 对方关闭
                case SESSION_CLOSED_TIMEOUT: // 超时
                    Log.d("JswP2PGateway", "Recv Ioctrl error= " + ex.getMessage());
                    readyToStopConnect();
                    if (gatewayListener != null) {
                        // The disconnect callback happens only when a gateway listener is
                        // registered. The method returns false in either case.
                        gatewayListener.onDisconnect(ex.getErrorType());
                    }
                    return false;
            }
        }
        return true;
    }


    /**
     * Answers the challenge with the AES digest of the password from AESUtils. A null password is
     * replaced by an empty string first. If encryptAES returns null, four zero bytes are sent
     * instead. The challenge data in result is not read.
     */
    private void handleAuthReq(JswP2PGatewayReadResult result) throws JswGeneralException {
        if (password == null) password = "";
        byte[] digest = AESUtils.encryptAES(password);
        if (digest != null) {
            p2pcmd.sendGatewayData(enableEncrypt, sessionHandle, m_bytSessionKey, (byte) 0, 6, 0,
                    digest, digest.length);
        } else {
            byte[] buf = new byte[4];
            for (int i = 0; i < 4; i++) {
                buf[i] = 0;
            }
            p2pcmd.sendGatewayData(enableEncrypt, sessionHandle, m_bytSessionKey, (byte) 0, 6, 0,
                    buf, 4);
        }
    }

    /**
     * Turns encryption off so this reply goes out unencrypted, then hashes the DID together with
     * the password. The first 16 bytes of the challenge are AES-128 encrypted with that hash. A
     * positive result sends the first 16 encrypted bytes as command 87; otherwise the full 32-byte
     * output buffer is sent as it is. The challenge must be at least 16 bytes, or arraycopy
     * throws.
     */
    private void handleAuthReqEnc(JswP2PGatewayReadResult result) throws JswGeneralException {
        Log.d("JswP2PGateway", "CM_AUTH_ENCRYPT, DataSize==" + result.getDataSize());
        int nEncSize = 0;
        enableEncrypt = false;
        if (password == null) password = "";
        byte[] nDecBuf = new byte[32];
        byte[] m_PwdHashCode = PwdHashCode.gen_hashcode(getDid().getBytes(), password.getBytes());
        byte[] nMd5Buf = new byte[20];
        Arrays.fill(nDecBuf, (byte) 0);
        System.arraycopy(result.getDataBuf(), 0, nMd5Buf, 0, 16);
        nEncSize = AESCodec.AES_Encrypt(128, nMd5Buf, 16, m_PwdHashCode, m_PwdHashCode.length, nDecBuf);
        if (nEncSize > 0) {
            Log.d("JswP2PGateway", "CM_AUTH_ENCRYPT, EncSize==" + nEncSize);
            p2pcmd.sendGatewayData(enableEncrypt, sessionHandle, m_bytSessionKey, (byte) 0, 87, 0, nDecBuf, 16);
        } else {
            p2pcmd.sendGatewayData(enableEncrypt, sessionHandle, m_bytSessionKey, (byte) 0, 87, 0, nDecBuf, 32);
        }
    }

    /**
     * Decrypts the first 16 bytes of the reply with the same DID and password hash, writing
     * straight into m_bytSessionKey. On success it turns encryption on and marks the device READY.
     * A reply shorter than 16 bytes, or a decrypt that returns 0 or less, changes no state and
     * gives no callback.
     */
    private void handleAuthOkEnc(JswP2PGatewayReadResult m_readResult)throws JswGeneralException {
        if(m_readResult.getDataSize() >= 16) {
            byte[] m_bytHashCode = PwdHashCode.gen_hashcode(getDid().getBytes(), password.getBytes());
            byte[] pRecvNonce = new byte[20];
            {
                System.arraycopy(m_readResult.getDataBuf(), 0, pRecvNonce, 0, 16);
                if(AESCodec.AES_Decrypt(128, pRecvNonce, 16, m_bytHashCode, m_bytHashCode.length, m_bytSessionKey) > 0) {
                    Log.d("JswP2PGateway","Auth Success");
                    enableEncrypt = true;
                    status = DeviceStatusEnum.READY;
                    isFirstGetGwState = true;
                    if(connectListener!=null) {
                        connectListener.OnAuthSuccess(this);
                    }
                }
            }
        }

    }

    /**
     * Created on first use and then reused. It stands in for the gateway in events and status
     * updates.
     */
    private JswSubDevice getGwDevice() {
        if(gatewaySubDevice==null) {
            gatewaySubDevice = new JswSubDevice(JswSubDeviceModelEnum.GATEWAY,"System","", 13572468);
        }
        return gatewaySubDevice;
    }

    /**
     * Turns one event record into a JswEventInfo using the local sub device's type, name and
     * location. The record time is in seconds and becomes milliseconds, so 1000 becomes 1000000
     * ms. Records for ids missing from subDeviceList give null.
     */
    private JswEventInfo parseEvent(JswGatewayEvent gwEvent) {
        JswSubDevice subDev;
        JswSubDeviceModelEnum model = JswSubDeviceModelEnum.getInstanceById(gwEvent.getProdtype());
        if(model==JswSubDeviceModelEnum.GATEWAY) {
            subDev = getGwDevice();
        }else {
            subDev = _findSubDeviceById(gwEvent.getId());
        }
        if(subDev!=null) {
            Log.d("JswP2PGateway", "subDev= ["+subDev.getName()+"]");
        }

        JswEventInfo eventInfo = null;
        if(subDev!=null) {
            long time = gwEvent.getTime() * 1000L;
            Date eventTime = new Date(time);
            eventInfo = new JswEventInfo(subDev.getType(), subDev.getName(), subDev.getLocation(), "", eventTime);
            eventInfo.setSubDeviceId(subDev.getSerialId());
            eventInfo.setEventStatus(gwEvent.getStatus());
            eventInfo.setArmStatus(gwEvent.getGwstate());
        }
        return eventInfo;
    }

    // Reads from the readResult field; the parameter is not used
    private void handleEventList(JswP2PGatewayReadResult result) {
        // Reads 16-byte event records from the start of the data. Example: count 3 with 40 bytes
        // of data parses the records at offsets 0 and 16, then stops because the third needs 48
        // bytes. A failed setData also stops the loop early.
        List<JswEventInfo> eventList = new ArrayList<>();

        int numItems = readResult.getHeader().getCount();
        JswGatewayEvent gwEvent = new JswGatewayEvent();
        Date date = new Date() ;
        Log.d("JswP2PGateway", "Event count= "+numItems);
        int offset=0;
        int i;
        for(i=0; i<numItems; ++i) {
            if( readResult.getDataSize() >= offset+16) {
                if(!gwEvent.setData(readResult.getDataBuf(), offset)) {
                    break;
                }
                JswEventInfo event = parseEvent(gwEvent);
                if(event!=null) {
                    Log.d("JswP2PGateway", "- info= "+event.getName()+", info.getSubDeviceStatus()= "+event.getSubDeviceStatus());
                }

                // Events with no local device or with UNKNOWN status are dropped, so
                // OnEventSearchResult can receive an empty list.
                if(event != null && event.getSubDeviceStatus() != SubDeviceStatusEnum.UNKNOWN) {
                    eventList.add(event);
                }

                offset += 16;
            }else {
                break;
            }
        }
        if(eventListListener!=null) {
            Log.d("JswP2PGateway", "After Filter, OnEventSearchResult= "+eventList.size());
            eventListListener.OnEventSearchResult(eventList);
        }

        // Only a page with count 0 ends the gateway's part of the search. It tells the watchdog to
        // stop waiting and takes one slot off the wait count. Pages that carry records, the last
        // one included, leave the count unchanged.
        if(numItems==0) {
            synchronized (eventWaitLock) {
                isGetGatewayEventList = true;
                Log.d("JswP2PGateway", "Event Finish");
                --eventWaitCount;
                if(eventListListener!=null && eventWaitCount<=0) {
                    Log.d("JswP2PGateway", "Totally Finish");
                    eventListListener.OnEventSearchFinish();
                }
            }
        }else {
            Log.d("JswP2PGateway", "Event Continue");
        }
    }

    private void handleGatewaySirenProp(JswP2PGatewayReadResult readResult) {
        // Parses only when the error code is 0. If setData returns null, no callback is made at
        // all.
        if(readResult.getHeader().getErrCode()==0) {
            JswSirenInfo sirenInfo = JswGatewaySirenProp.setData(readResult.getDataBuf());
            if(sirenInfo!=null) {
                if(sirenPropListener!=null) {
                    sirenPropListener.onGatewaySirenProp(sirenInfo);
                }
            }
        }else { // Error, errCode != 0
            if(sirenPropListener!=null) {
                sirenPropListener.onGatewaySirenFail(GeneralResultEnum.CMD_FAIL);
            }
        }
    }

    private void handleGatewayProp(JswP2PGatewayReadResult readResult) {
        // Besides reporting, this is where firmwareVersion gets its value, as the decimal string
        // of getVersion. Example: version 139 gives "139" and switches sub device records to the
        // newer layout, while 138 keeps the older one. The notification (209) and zone versus hot
        // key (218) choices parse this string later.
        if(readResult.getHeader().getErrCode()==0) {
            JswGatewayInfo gatewayInfo = JswGatewayProp.setData(readResult.getDataBuf());
            if(gatewayInfo!=null) {
                Log.d("JswP2PGateway", "Firmware Ver= "+(int) gatewayInfo.getVersion());
                firmwareVersion = "" + (int) gatewayInfo.getVersion();    // we get the firmware here
                isNewGatewayPropDataStructure = gatewayInfo.getVersion()>=139;
            }

            if(gatewayInfo!=null) {
                if (gatewayPropListener != null) {
                    gatewayPropListener.onGatewayProp(gatewayInfo);
                }
            }
        }else { // Error, errCode != 0
            if(gatewayPropListener!=null) {
                gatewayPropListener.onGatewayPropFail(GeneralResultEnum.CMD_FAIL);
            }
        }
    }

    private void handleTempHumid(JswP2PGatewayReadResult readResult) {
        // No error-code check: the buffer is parsed and reported whatever the reply's error code.
        JswGatewayTemp tempHumid = new JswGatewayTemp();
        tempHumid.setData(readResult.getDataBuf());
        if(TempHumidlistener!=null) {
            TempHumidlistener.OnTempAndHumid(tempHumid.getTemp(),tempHumid.getHumid());
        }
    }

    private void handleNetwork(JswP2PGatewayReadResult readResult) {
        Log.d("JswP2PGateway", "handleNetwork");
        JswGatewayNetInfo gatewayNetInfo = JswGatewayNet.setData(readResult.getDataBuf());
        if(netListener!=null && gatewayNetInfo!=null) {
            netListener.OnGatewayNetInfo(gatewayNetInfo);
        }
    }

    private void handleNotification(JswP2PGatewayReadResult readResult) {
        JswNotificationInfo notification;
        // Integer.valueOf needs firmwareVersion to hold a decimal number, which handleGatewayProp
        // provides. Versions of 209 and above use the newer parser. The notification listener is
        // called before the error code is checked.
        if(Integer.valueOf(this.firmwareVersion).intValue() >= 209){
            notification = JswGatewayPush.parseDataAfterFW209(readResult.getDataBuf());
        }else{
            notification = JswGatewayPush.parseData(readResult.getDataBuf());
        }
        if(notificationListener!=null) {
            notificationListener.onNotificationInfo(notification);
        }
        if(gatewayListener!=null) {
            if(readResult.getHeader().getErrCode()==0) {
                gatewayListener.onCmdSuccess(GatewayCmdEnum.GET_NOTIFICATION);
            }else {
                gatewayListener.onCmdFail(GatewayCmdEnum.GET_NOTIFICATION, GeneralResultEnum.CMD_FAIL);
            }
        }
    }

    private void handleAutoOff(JswP2PGatewayReadResult readResult) {
        // The value comes from bytes 4 to 7 of the data. The setting listener gets it whatever the
        // error code, and only after that is the result reported.
        int autoOff = JswGatewayBase.bytesToInt(readResult.getDataBuf(), 4, 4);
        if(settingListener!=null) {
            settingListener.onAutoOffTime(autoOff);
        }
        if(gatewayListener!=null) {
            if(readResult.getHeader().getErrCode()==0) {
                gatewayListener.onCmdSuccess(GatewayCmdEnum.GET_PA_AUTOOFF);
            }else {
                gatewayListener.onCmdFail(GatewayCmdEnum.GET_PA_AUTOOFF, GeneralResultEnum.CMD_FAIL);
            }
        }
    }

    private void handleMcuVersion(JswP2PGatewayReadResult readResult) {
        // Copies the first 4 bytes, so the data must be at least 4 bytes long. fwverToString turns
        // them into a dotted string.
        byte[] strVersion = new byte[4];
        System.arraycopy(readResult.getDataBuf(), 0, strVersion, 0, (int) 4);
        if(mMcuListener!= null) {
            String szRetValue = fwverToString(strVersion);
            Log.d("JswP2PGateway", "Result Version=" + szRetValue);
            mMcuListener.onMcuVersion(szRetValue);
        }
    }

    private void handleFetchExtraSetting(JswP2PGatewayReadResult readResult) {
        JswGatewayExtraSetting extraSetting = null;
        extraSetting = JswGatewayExtraSetting.parseData(readResult.getDataBuf());
        Log.d("JswP2PGateway", "handleFetchExtraSetting(): " + extraSetting);
        if (extraSetting != null) {
            // instanceof is false for null, so this test doubles as the null check.
            if (this.onGatewayExtraSettingListener instanceof OnGatewayExtraSettingListener) {
                onGatewayExtraSettingListener.onExtraSettingEvent(extraSetting);
            }
        }

    }

    private void handleFetchBatteryLowList(JswP2PGatewayReadResult readResult) {
        Log.d("JswP2PGateway", "handleFetchBatteryLowList(): "+readResult.getHeader().getCount()+", errCode= "+readResult.getHeader().getErrCode());
        // All flags are reset first, so after this only the devices listed in this reply are
        // marked low.
        this.isLowBattery = false;
        for(JswSubDevice subDevice: this.subDeviceList){
            subDevice.setLowBattery(false);
        }

        int numItems = readResult.getHeader().getCount();
        JswGatewayDevBatteryLow gatewayDevBatteryLow = new JswGatewayDevBatteryLow();
        int offset=0;
        int i;
        // Each record takes 28 bytes. Example: count 2 with 56 bytes reads the records at 0 and
        // 28. A record with model 0xFF marks the gateway itself low; a record whose id matches a
        // sub device marks that device low.
        for(i=0;i<numItems;i++){
            if(readResult.getDataSize() >= offset+28) {
                if(!gatewayDevBatteryLow.setData(readResult.getDataBuf(),offset)){
                    break;
                }
                Log.d("JswP2PGateway", "devBattery.getId(): " + gatewayDevBatteryLow.getId());
                Log.d("JswP2PGateway", "devBattery.getModel(): " + gatewayDevBatteryLow.getModel());

                JswSubDevice subDevice = _findSubDeviceById(gatewayDevBatteryLow.getId());
                if(gatewayDevBatteryLow.getModel() == 0xFF)this.isLowBattery = true;
                if(subDevice != null)subDevice.setLowBattery(true);
                offset += 28;
            }else {
                break;
            }
        }
        if(this.gatewayListener!=null) {
            if(readResult.getHeader().getErrCode()==0) {
                this.gatewayListener.onCmdSuccess(GatewayCmdEnum.FETCH_SUBDEVICE_BATTERY_STATUS);
            }else {
                this.gatewayListener.onCmdFail(GatewayCmdEnum.FETCH_SUBDEVICE_BATTERY_STATUS, GeneralResultEnum.CMD_FAIL);
            }
        }
    }

    private void handleBatteryLowClear(JswP2PGatewayReadResult readResult) {
        Log.d("JswP2PGateway", "handleBatteryLowClear(): "+readResult.getHeader().getCount()+" err="+readResult.getHeader().getErrCode());
        // On success the battery list is fetched again with command 96, whose reply resets and
        // rebuilds every flag. The success callback therefore arrives before the flags have been
        // refreshed.
        if(readResult.getHeader().getErrCode() == 0){
            if(this.gatewayListener!=null) {
                this.gatewayListener.onCmdSuccess(GatewayCmdEnum.CLEAR_SUBDEVICE_LOW_BATTERY);
            }
            this.fetchSubDeviceBatteryStatus();
        }else if(this.gatewayListener!=null){
            this.gatewayListener.onCmdFail(GatewayCmdEnum.CLEAR_SUBDEVICE_LOW_BATTERY, GeneralResultEnum.CMD_FAIL);
        }
    }

    private void handleGetPushStringLanguageID(JswP2PGatewayReadResult readResult) {
        Log.d("JswP2PGateway", "handlePushStringLanguageID(): "+readResult.getHeader().getCount()+" err="+readResult.getHeader().getErrCode());
        // The cached language changes only when the error code is 0.
        if(readResult.getHeader().getErrCode() == 0){
            JswGatewayPushStringLanguage jswGatewayPushStringLanguage = new JswGatewayPushStringLanguage();
            jswGatewayPushStringLanguage.setData(readResult.getDataBuf());
            this.pushStringLanguageID = jswGatewayPushStringLanguage.getPushStringLanguageID();
        }

    }

    private void handleGetPushSelection(JswP2PGatewayReadResult readResult) {
        Log.d("JswP2PGateway", "handleGetPushSelection(): "+readResult.getHeader().getCount()+" err="+readResult.getHeader().getErrCode());
        if(readResult.getHeader().getErrCode() == 0){
            JswGatewayPushSelection jswGatewayPushSelection = new JswGatewayPushSelection();
            jswGatewayPushSelection.setData(readResult.getDataBuf());
        }
    }

    private void handleCityInfo(JswP2PGatewayReadResult readResult) {
        Log.d("JswP2PGateway", "handleCityInfo: "+readResult.getHeader().getCount()+", err= "+readResult.getHeader().getErrCode());
        // Every callback here, the city listener included, depends on gatewayListener being set.
        if(this.gatewayListener!=null) {
            if(readResult.getHeader().getErrCode() == 0){
                this.gatewayListener.onCmdSuccess(GatewayCmdEnum.GET_CITY_INFO);
                JswGatewayCityInfo gatewayCityInfo = new JswGatewayCityInfo();
                gatewayCityInfo.setData(readResult.getDataBuf());
                if(this.gatewayCityInfoListener != null){
                    this.gatewayCityInfoListener.onGatewayCityLaAndLongAndWoeid(gatewayCityInfo);
                }
            }else {
                this.gatewayListener.onCmdFail(GatewayCmdEnum.GET_CITY_INFO, GeneralResultEnum.CMD_FAIL);
            }
        }
    }

    private void handleSetRemoteAccess(JswP2PGatewayReadResult readResult) {
        int result;
        byte[] data = readResult.getDataBuf();
        // Falls back to -1 when the data is null or shorter than 4 bytes. The result is only
        // logged.
        result = (data != null && data.length >= 4)?
                JswGatewayBase.bytesToInt(data, 0, 4): -1;
        Log.i("sctOTP", "handleSetRemoteAccess, result:"+result);
    }

    private void handleGetRemoteAccess(JswP2PGatewayReadResult readResult) {
        int result;
        byte[] data = readResult.getDataBuf();
        // Falls back to -1 for short data. Only a result of exactly 1 is reported as true.
        result = (data != null && data.length >= 4)?
                JswGatewayBase.bytesToInt(data, 0, 4): -1;
        Log.i("sctOTP", "handleGetRemoteAccess, result:"+result);
        if(this.onGatewayExtraSettingListener instanceof OnGatewayExtraSettingListener) {
            this.onGatewayExtraSettingListener.onRemoteAccessResponded(result==1?true:false);
        }
    }

    private void handleOtpGenerated(JswP2PGatewayReadResult readResult) {

        String otpStr=null;
        byte[] data = readResult.getDataBuf();
        // Falls back to -1 when the data is short, but the listener is called only when 4 bytes
        // are present. Integer.toString gives the plain decimal form, so 42 becomes "42" with no
        // leading zeros.
        int otp = (data != null && data.length >= 4)?
                JswGatewayBase.bytesToInt(data, 0, 4): -1;
        if(data != null && data.length >= 4){
            if(this.onGatewayExtraSettingListener instanceof OnGatewayExtraSettingListener) {
                otpStr = Integer.toString(otp);
                this.onGatewayExtraSettingListener.onOtpGenerated(otpStr);
            }
        }
        // The OTP value itself is not logged
        Log.i("sctOTP", " handleOtpGenerated, " + " OTP=" + (otpStr != null ? "****" : null));
    }

    private void handleCheckInevitabilityStatus(JswP2PGatewayReadResult readResult) {
        // Each id in the reply takes 4 bytes and is only logged. onCheckActivate is called
        // whatever the count or error code.
        int retCount = readResult.getHeader().getCount();
        Log.d("JswP2PGateway", "handleCheckInevitabilityStatus(): count= "+retCount+", err= "+readResult.getHeader().getErrCode());
        byte[] data = readResult.getDataBuf();
        for(int i=0; i<retCount; ++i) {
            if(data == null || data.length < i*4+4) {
                break;
            }
            int did = JswGatewayBase.bytesToInt(data, i*4, 4);
            Log.w("JswP2PGateway", "DID= "+did);
        }

        if(mOnGatewayInevitabilityListener!=null) {
            mOnGatewayInevitabilityListener.onCheckActivate();
        }
    }

    private void handleGetInevitabilityStatus(JswP2PGatewayReadResult readResult) {
        // Layout: status at offset 0, time at 4, then one 4-byte id per count starting at 8.
        // Example: count 2 needs 16 bytes to read both ids; with only 12 bytes, only the first is
        // read. Count 0 reports onNormalSituation. A positive count with data shorter than 8 bytes
        // returns without any callback.
        int retCount = readResult.getHeader().getCount();
        Log.d("JswP2PGateway", "handleGetInevitabilityStatus(): count= "+retCount+", err= "+readResult.getHeader().getErrCode());

        if(retCount>0) {
            byte[] data = readResult.getDataBuf();
            if(data == null || data.length < 8) {
                return;
            }
            int offset = 0;
            int status = JswGatewayBase.bytesToInt(data, offset, 4);
            offset += 4;
            int time = JswGatewayBase.bytesToInt(data, offset, 4);
            offset += 4;
            Log.w("JswP2PGateway", "Status= "+status);
            Log.w("JswP2PGateway", "Time= "+time);
            for(int i=0; i<retCount; ++i) {
                if(data.length < i*4+12) {
                    break;
                }
                int did = JswGatewayBase.bytesToInt(data, i*4+8, 4);
                Log.w("JswP2PGateway", "DID= "+did);
            }
            if(mOnGatewayInevitabilityListener!=null) {
                mOnGatewayInevitabilityListener.onInevitability(status, time);
            }
        }else {
            if(mOnGatewayInevitabilityListener!=null) {
                mOnGatewayInevitabilityListener.onNormalSituation();
            }
        }
    }

    private void handleGatwayInfo(JswP2PGatewayReadResult readResult) {
        JswGatewayOtherInfo gatewayInfo = null;
        Log.d("JswP2PGateway", "handleAbortOutInevitabilityStatus(): count= "+readResult.getHeader().getCount()+", err= "+readResult.getHeader().getErrCode());
        // The parsed info reaches gatewayPropListener only when the error code is 0 and
        // setOtherInfoData returns non-null.
        if(readResult.getHeader().getErrCode()==0) {
            gatewayInfo = JswGatewayProp.setOtherInfoData(readResult.getDataBuf());
            if(gatewayInfo!=null) {
                if(gatewayPropListener!=null) {
                    gatewayPropListener.onGatewayPropOther(gatewayInfo);
                }
            }
        } else {
            if(gatewayPropListener!=null) {
                gatewayPropListener.onGatewayPropFail(GeneralResultEnum.CMD_FAIL);
            }
        }

        byte[] infoData = readResult.getDataBuf();
        if(infoData == null || infoData.length < 259) {
            return;
        }
        String gwver = JswGatewayBase.bytesToString(readResult.getDataBuf(), 0, 32);
        String gwDesc =  JswGatewayBase.bytesToString(readResult.getDataBuf(), 32, 32);
        String bootVer =  JswGatewayBase.bytesToString(readResult.getDataBuf(), 64, 32);
        String bootInfo =  JswGatewayBase.bytesToString(readResult.getDataBuf(), 96, 32);
        String wlanInfo =  JswGatewayBase.bytesToString(readResult.getDataBuf(), 128, 16);
        String wlanMac =  JswGatewayBase.bytesToString(readResult.getDataBuf(), 144, 16);
        String DHCPInfo =  JswGatewayBase.bytesToString(readResult.getDataBuf(), 160, 32);
        String pppIp =  JswGatewayBase.bytesToString(readResult.getDataBuf(), 192, 32);
        byte dtype = readResult.getDataBuf()[224];
        byte typeFlag = readResult.getDataBuf()[225];

        String cashPhone =  JswGatewayBase.bytesToString(readResult.getDataBuf(), 225, 16);
        String backendId =  JswGatewayBase.bytesToString(readResult.getDataBuf(), 241, 16);
        byte gsmSN = readResult.getDataBuf()[257];
        byte gsmBand = readResult.getDataBuf()[258];


    }


    private void handleAbortOutInevitabilityStatus(JswP2PGatewayReadResult readResult) {
        Log.d("JswP2PGateway", "handleAbortOutInevitabilityStatus(): count= " + readResult.getHeader().getCount() + ", err= " + readResult.getHeader().getErrCode());
        // The abort counts as successful only when the reply's count is exactly 1; otherwise the
        // reply is only logged.
        if (1 == readResult.getHeader().getCount()) {
            if (mOnGatewayInevitabilityListener != null) {
                mOnGatewayInevitabilityListener.onAbortSuccess();
            }
        }
    }

    private void handleTimeoutInevitabilityStatus(JswP2PGatewayReadResult readResult) {
        Log.d("JswP2PGateway", "handleTimeoutInevitabilityStatus(): count= " + readResult.getHeader().getCount() + ", err= " + readResult.getHeader().getErrCode());
        // The timeout is reported only when the reply's count is exactly 1.
        if (1 == readResult.getHeader().getCount()) {
            if (mOnGatewayInevitabilityListener != null) {
                mOnGatewayInevitabilityListener.onTimeoutReceived();
            }
        }
    }

    // Reads the events from the gateway's own read result buffer (the field), not from the argument
    private void handleUpdateSensor(JswP2PGatewayReadResult result) {
        List<JswSubDevice> updateList = new ArrayList<>();// update device list

        // Handles each 16-byte record in turn. Gateway-type records go to the shared gateway
        // device and the rest go to the matching sub device. The status is decoded from the
        // product type and status pair, then applied along with the raw event. Records for unknown
        // ids are skipped but still move the offset forward.
        int eventCount = readResult.getHeader().getCount();
        JswGatewayEvent event = new JswGatewayEvent();
        JswSubDevice dev = null;

        Log.d("JswP2PGateway", "Event count=" + eventCount);

        int offset = 0;
        for (int i = 0; i < eventCount; i++) {
            if (readResult.getDataSize() < offset + 16) {
                break;
            }

            if (!event.setData(readResult.getDataBuf(), offset)) {
                break;
            }

            JswSubDeviceModelEnum _dev = JswSubDeviceModelEnum.getInstanceById(event.getProdtype());
            if (JswSubDeviceModelEnum.GATEWAY == _dev) {
                dev = getGwDevice();
            } else {
                dev = _findSubDeviceById(event.getId());
            }
            if (null != dev) {
                SubDeviceStatusEnum status = SubDeviceStatusEnum.getInstance(event.getProdtype(), event.getStatus());
                dev.applyStatus(status);
                dev.setGatewayEvent(event);
                Log.d("JswP2PGateway", "Update " + dev.getName() + " " + status.toString()
                        + "(" + event.getStatus() + ")");

                if (null != gatewayListener) {
                    // UNKNOWN statuses are still applied to the device but are not reported.
                    if (status != SubDeviceStatusEnum.UNKNOWN) {
                        gatewayListener.onDeviceStatusChanged(dev, status);
                    }

                }
            }
            offset += 16;
        }

    }


    private void handleZone(JswP2PGatewayReadResult readResult) {
        // Zone records have variable length: a 36-byte header plus 4 bytes per member id. Example:
        // a first zone with 2 members sits at offset 0, so the next zone starts at 36 + 2 * 4 =
        // 44. A local zone with the same id is reused and taken out of zoneList, so objects
        // callers already hold get the new data.
        int count = readResult.getHeader().getCount();
        Log.d("JswP2PGateway", "ZoneList count= " + count);

        JswGatewayZone gwZone = new JswGatewayZone();
        List<JswZoneInfo> newZoneList = new ArrayList<>();

        int offset = 0;
        for (int i = 0; i < count; i++) {
            if (readResult.getDataSize() < offset + 36) {
                break;
            }

            gwZone.setData(readResult.getDataBuf(), offset);

            JswZoneInfo t_zone = null;
            for (int j = 0; j < zoneList.size(); j++) {
                JswZoneInfo zone = zoneList.get(j);
                if (zone.getId() == gwZone.getId()) {
                    t_zone = zone;
                    zoneList.remove(j);
                    break;
                }
            }
            if (t_zone == null) {
                t_zone = new JswZoneInfo();
            }

            t_zone.setId(gwZone.getId());
            t_zone.setName(gwZone.getName());
            t_zone.getDevList().clear();

            int devOffset = offset + 36;
            for (int j = 0; j < gwZone.getCount(); j++) {
                if (readResult.getDataSize() < devOffset + 4) {
                    break;
                }

                int did = JswGatewayBase.bytesToInt(readResult.getDataBuf(), devOffset, 4);
                Log.w("JswP2PGateway", "did= " + did);

                JswSubDevice jswSubDevice = (JswSubDevice) getSubDeviceById(did);
                if (null != jswSubDevice) {
                    // Members are the results of clone(), not the live entries of subDeviceList.
                    // Ids that have no local device are skipped.
                    t_zone.getDevList().add(jswSubDevice.clone());
                }

                devOffset += 4;
            }

            newZoneList.add(t_zone);

            // The offset moves by the declared member count, even when the member loop stopped
            // early because the data ran short.
            offset += 36 + gwZone.getCount() * 4;
        }

        // zoneList is refilled in place instead of being replaced. Zones missing from this reply
        // are dropped, and the order comes from JswZoneInfo's own comparison.
        zoneList.clear();
        for (int i = 0; i < newZoneList.size(); i++) {
            zoneList.add(newZoneList.get(i));
        }
        Collections.sort(zoneList); // 排序

        if (null != gatewayListener) {
            if (0 == readResult.getHeader().getErrCode()) {
                gatewayListener.onCmdSuccess(GatewayCmdEnum.FETCH_ZONE);// zone变化
            } else {
                gatewayListener.onCmdFail(GatewayCmdEnum.FETCH_ZONE, GeneralResultEnum.CMD_FAIL);
            }
        }
    }

    private void handleHotKey(JswP2PGatewayReadResult readResult) {
        // Hot key records are a 48-byte header plus 16 bytes per target. Example: a key with 3
        // targets spans 48 + 3 * 16 = 96 bytes, so the next key starts at 96. Existing
        // JswHotKeyInfo objects are reused by id, as zones are.
        int count = readResult.getHeader().getCount();

        Log.d("JswP2PGateway", "HotKeyList count= " + count);

        JswGatewayHotKey hotkey = new JswGatewayHotKey();
        List<JswHotKeyInfo> newHotkeyList = new ArrayList<>();// list更新

        int offset = 0;
        for (int i = 0; i < count; i++) {
            if (readResult.getDataSize() < offset + 48) {
                break;
            }

            hotkey.setData(readResult.getDataBuf(), offset);

            JswHotKeyInfo hotkeyInfo = null;
            for (int j = 0; j < hotkeyInfoList.size(); j++) {
                JswHotKeyInfo info = hotkeyInfoList.get(j);
                if (info.getHotkeyId() == hotkey.getHotkeyId()) {
                    hotkeyInfo = info;
                    hotkeyInfoList.remove(j);
                    break;
                }
            }
            if (hotkeyInfo == null) {
                hotkeyInfo = new JswHotKeyInfo();
            }

            hotkeyInfo.getHotkeyTargetList().clear();
            hotkeyInfo.setHotkeyId(hotkey.getHotkeyId());
            hotkeyInfo.setName(hotkey.getName());

            int devOffset = offset + 48;
            for (int j = 0; j < hotkey.getCount(); j++) {
                if (readResult.getDataSize() < devOffset + 16) {
                    break;
                }

                JswHotKeyTarget hotkeyTarget = new JswHotKeyTarget();
                hotkeyTarget.setData(readResult.getDataBuf(), devOffset);
                // A target whose device id is unknown is still kept, with whatever
                // _findSubDeviceById returned, which is null.
                hotkeyTarget.setDevice(_findSubDeviceById(hotkeyTarget.getDid()));
                hotkeyInfo.getHotkeyTargetList().add(hotkeyTarget);
                devOffset += 16;
            }

            newHotkeyList.add(hotkeyInfo);
            offset += 48 + hotkey.getCount() * 16;
        }

        hotkeyInfoList.clear();
        for (int i = 0; i < newHotkeyList.size(); i++) {
            hotkeyInfoList.add(newHotkeyList.get(i));
        }
        Collections.sort(hotkeyInfoList); // 排序

        if (null != gatewayListener) {
            if (0 == readResult.getHeader().getErrCode()) {
                gatewayListener.onCmdSuccess(GatewayCmdEnum.FETCH_HOTKEY);
            } else {
                gatewayListener.onCmdFail(GatewayCmdEnum.FETCH_HOTKEY, GeneralResultEnum.CMD_FAIL);
            }
        }
    }

    private void handleScheduleList(JswP2PGatewayReadResult readResult) {
        // The list is cleared before parsing, so a reply with count 0 or with short data leaves it
        // empty. Each schedule record is 16 bytes long.
        int count = readResult.getHeader().getCount();
        Log.d("JswP2PGateway", "ScheduleList count= " + count);

        scheduleList.clear();
        int singleDataLen = 16;

        int offset = 0;

        for (int i = 0; i < count; i++) {
            if (readResult.getDataSize() < offset + singleDataLen) {
                break;
            }

            JswSchedule schedule = JswGatewaySchedule.parseData(readResult.getDataBuf(), offset);

            scheduleList.add(schedule);

            offset += singleDataLen;

            Log.d("JswP2PGateway", "GetSchedule ID=" + schedule.getId());
        }

        if (null != gatewayListener) {
            if (0 == readResult.getHeader().getErrCode()) {
                gatewayListener.onCmdSuccess(GatewayCmdEnum.FETCH_SCHEDULE);
            } else {
                gatewayListener.onCmdFail(GatewayCmdEnum.FETCH_SCHEDULE, GeneralResultEnum.CMD_FAIL);
            }
        }


        if (null != scheduleListener) {
            scheduleListener.onScheduleList(scheduleList);
        }

    }

    // 是否设备初始化
    public void setIsDevInit(boolean isDevInit) {
        // While set, command 9 replies are reported through the error-code branch of handleDevTree
        // instead of as FETCH_SUBDEVICE.
        this.isDevInit = isDevInit;
    }

    private void handleDevTree(JswP2PGatewayReadResult readResult) {
        // The record length follows the layout flag through JswGatewayDev.getLen. Error code 4 is
        // only logged: nothing is parsed and no callback is made.
        JswGatewayDev gwDev = new JswGatewayDev();

        boolean retVal = false;

        int count = readResult.getHeader().getCount();

        if (readResult.getHeader().getErrCode() == 4) {
            Log.w("JswP2PGateway", "- PAIR_TIME_OUT !!");
        } else {
            int offset = 0;
            for (int i = 0; i < count; i++) {
                if (readResult.getDataSize() < offset + JswGatewayDev.getLen(isNewGatewayPropDataStructure)) {
                    break;
                }

                if (!gwDev.setData(readResult.getDataBuf(), offset, isNewGatewayPropDataStructure)) {
                    // 数据有问题
                    break;
                }

                if (parseSubDevice(gwDev, readResult.getHeader().getCommand())) {
                    retVal = true;
                }

                offset = offset + JswGatewayDev.getLen(isNewGatewayPropDataStructure);
            }

            // Reply 9 without isDevInit reports FETCH_SUBDEVICE and queues a battery fetch.
            // Otherwise error code 0 reports ADD_SUBDEVICE; this covers add (10), update (13) and
            // 9 with isDevInit.
            if (null != gatewayListener) {
                if ((9 == readResult.getHeader().getCommand()) && (!isDevInit)) {
                    gatewayListener.onCmdSuccess(GatewayCmdEnum.FETCH_SUBDEVICE);
                    fetchSubDeviceBatteryStatus();
                } else {
                    if (readResult.getHeader().getErrCode() == 0) {
                        gatewayListener.onCmdSuccess(GatewayCmdEnum.ADD_SUBDEVICE);
                    } else {
                        if ((10 == readResult.getHeader().getCommand())) {// add subDevice fail callback
                            gatewayListener.onCmdFail(GatewayCmdEnum.ADD_SUBDEVICE, GeneralResultEnum.CMD_FAIL);
                        }
                        // A failure refetches the whole list to bring the local cache back in
                        // line. This happens only when a listener is set, and the fail callback
                        // goes out only for an add (10).
                        fetchSubDeviceList();
                    }
                }
            }

            // parseSubDevice also returns true when an existing device was merely updated, so
            // onSubDeviceCountChanged can fire even though the count stayed the same.
            if (retVal) {
                Log.d("JswP2PGateway", "Device Added");
                if (null != gatewayListener) {
                    gatewayListener.onSubDeviceCountChanged();
                }
            }
        }
    }

    private void handleDeleteDev(JswP2PGatewayReadResult readResult) {
        // Each id takes 4 bytes. Ids that are not in the local list are ignored.
        int count = readResult.getHeader().getCount();

        int offset = 0;
        boolean retVal = false;
        for (int i = 0; i < count; i++) {
            if (readResult.getDataSize() < offset + 4) {
                break;
            }

            int id = JswGatewayBase.bytesToInt(readResult.getDataBuf(), offset, 4);
            if (_removeSubDeviceById(id)) {
                retVal = true;
            }

            offset += 4;
        }

        if (null != gatewayListener) {
            if (0 == readResult.getHeader().getErrCode()) {
                gatewayListener.onCmdSuccess(GatewayCmdEnum.REMOVE_SUBDEVICE);
            } else {
                gatewayListener.onCmdFail(GatewayCmdEnum.REMOVE_SUBDEVICE, GeneralResultEnum.CMD_FAIL);
            }

            if (retVal) {
                Log.d("JswP2PGateway", "Device removed");
                // The count-changed callback depends on gatewayListener, as the result callback
                // above does.
                gatewayListener.onSubDeviceCountChanged();
            }
        }

    }

    private void _setActionStatus(JswScenarioAction action, int value) {
        // Reverse of getScenarioActionFlag. The preset bits are tested in the order 8, 16, 32, so
        // the first one set wins. Example: 19 gives on, record and preset 2; 0x18 gives preset 1,
        // because 0x08 is tested first.
        switch (action.getType()) {
            case DOORCHIME:
                action.setPreset(value);
                break;
            default:
                action.setOn((value & 0x01) > 0);
                action.setPreview((value & 0x04) > 0);
                action.setRecord((value & 0x02) > 0);
                int preset = 0;
                if ((value & 0x08) > 0) {
                    preset = 1;
                } else if ((value & 0x10) > 0) {
                    preset = 2;
                } else if ((value & 0x20) > 0) {
                    preset = 3;
                }
                action.setPreset(preset);

                action.setIsDoorbellRing((value & 0x40) > 0);
                break;

        }
    }


    private void handleScenarioAction(JswP2PGatewayReadResult readResult) {
        Log.d("JswP2PGateway", "handleScenarioAction()");

        // Targets are 8 bytes each and follow the 12-byte header of the first link. Targets whose
        // ids are unknown are dropped, so the action list can be shorter than the target count.
        // The result and the actions are reported even when the data was too short to parse.
        int count = readResult.getHeader().getCount();
        JswGatewayLink link = new JswGatewayLink();
        JswGatewayLinkTarget target = new JswGatewayLinkTarget();

        Log.d("JswP2PGateway", " - Scenario count= " + count);

        int offset = 0, devOffset = 0;
        int targetCountInData = 0;

        // Only the first scenario in the data is handled
        for (int i = 0; i < 1; i++) {
            List<JswScenarioAction> actionList = new ArrayList<>();// 动作列表

            if (readResult.getDataSize() < offset + 12) {
                break;
            }

            link.setData(readResult.getDataBuf(), offset);

            devOffset = offset + 12;

            targetCountInData = link.getTargetCount();

            Log.d("JswP2PGateway", " - Target Count= " + targetCountInData + ", link id= " + link.getId());

            JswScenario scenario = new JswScenario();

            JswSubDevice mainSubDevice = (JswSubDevice) getSubDeviceById(link.getId());
            if (mainSubDevice != null) {
                scenario.setMainDevice(mainSubDevice.clone());
            }

            scenario.setActionCount(link.getTargetCount());
            scenario.setEnabled(link.isEnable());

            for (int j = 0; j < targetCountInData; j++) {
                if (readResult.getDataSize() < devOffset + 8) {
                    break;
                }

                Log.d("JswP2PGateway", "Data pos " + devOffset);
                target.setData(readResult.getDataBuf(), devOffset);

                IJswSubDevice subDev = getSubDeviceById(target.getId());

                // The id getGwDevice uses is mapped to a fresh gateway device named "Gateway
                // Doorbell", replacing any lookup result.
                if (target.getId() == 13572468) {
                    subDev = new JswSubDevice(JswSubDeviceModelEnum.GATEWAY, "Gateway Doorbell", "", 13572468);
                }

                Log.d("JswP2PGateway", " - Dev= " + target.getId() + ", Enable= " + target.getEnable());

                if (subDev != null) {
                    JswScenarioAction action = new JswScenarioAction(subDev);
                    _setActionStatus(action, target.getEnable());

                    actionList.add(action);
                }

                devOffset += 8;
            }

            Log.d("JswP2PGateway", "onScenarioActions ");
            if (null != gatewayListener) {
                Log.d("JswP2PGateway", "onScenarioActions callback, list= " + actionList.size());
                gatewayListener.onScenarioActions(actionList);
            }

            offset += 12;
        }


        if (null != gatewayListener) {
            if (0 == readResult.getHeader().getErrCode()) {
                gatewayListener.onCmdSuccess(GatewayCmdEnum.FETCH_SCENARIO_ACTION);
            } else {
                gatewayListener.onCmdFail(GatewayCmdEnum.FETCH_SCENARIO_ACTION, GeneralResultEnum.CMD_FAIL);
            }
        }
    }


    private void handleScenarioMenu(JswP2PGatewayReadResult readResult) {
        Log.d("JswP2PGateway", "handleScenarioMenu()");

        // Menu records are 12 bytes each, with no target data in between. A scenario whose main
        // device is unknown is left out, except for the id getGwDevice uses, which is always kept.
        // Sun type 1 or 2 gives a Sunrise or Sunset main device; other values keep the lookup
        // result.
        int count = readResult.getHeader().getCount();
        JswGatewayLink link = new JswGatewayLink();

        List<JswScenario> scenarioList = new ArrayList<>();

        Log.d("JswP2PGateway", "Scenario count= " + count);

        int offset = 0;
        for (int i = 0; i < count; i++) {
            if (readResult.getDataSize() < offset + 12) {
                break;
            }

            link.setData(readResult.getDataBuf(), offset);

            int targetCountInData = link.getTargetCount();

            Log.d("JswP2PGateway", "Scenario Link id= " + link.getId()
                    + ", Target Count= " + targetCountInData + ", IsEnable= " + link.isEnable() + ", isEnable= " + link.isOn());

            JswScenario scenario = new JswScenario();

            JswSubDevice mainSubDevice = (JswSubDevice) getSubDeviceById(link.getId());
            if (mainSubDevice != null) {
                scenario.setMainDevice(mainSubDevice.clone());
            }

            Log.d("JswP2PGateway", " - ID= " + link.getId() + ", SubDev= " + mainSubDevice);
            scenario.setActionCount(link.getTargetCount());
            scenario.setEnabled(link.isEnable());

            // Sunrise / sunset scenarios use this fixed id
            if (link.getId() == Integer.valueOf("13572468").intValue()) {
                scenario.setTimeShift(link.getTimeShift());
                scenario.setSunType(link.getSunType());

                switch (link.getSunType()) {
                    case 1:
                        scenario.setMainDevice(new JswSubDevice(JswSubDeviceModelEnum.GATEWAY, "Sunrise", "", 13572468));
                        break;
                    case 2:
                        scenario.setMainDevice(new JswSubDevice(JswSubDeviceModelEnum.GATEWAY, "Sunset", "", 13572468));
                        break;
                }
                scenarioList.add(scenario);
            } else {
                scenario.setON(link.isOn());

                if (mainSubDevice != null) {
                    scenarioList.add(scenario);
                }
            }

            offset += 12;
        }

        if (null != gatewayListener) {
            gatewayListener.onScenarioMenu(scenarioList);
        }

        if (null != gatewayListener) {
            if (0 == readResult.getHeader().getErrCode()) {
                gatewayListener.onCmdSuccess(GatewayCmdEnum.FETCH_SCENARIO_MENU);
            } else {
                gatewayListener.onCmdFail(GatewayCmdEnum.FETCH_SCENARIO_MENU, GeneralResultEnum.CMD_FAIL);
            }
        }
    }

    private void handleArmTable(JswP2PGatewayReadResult readResult) {
        // Each entry is 8 bytes: an id and a flag. Unknown ids are skipped, and devices missing
        // from the reply keep their previous flags.
        int count = readResult.getHeader().getCount();
        JswGatewayArmtable armtable = new JswGatewayArmtable();

        Log.d("JswP2PGateway", "Armtable count=" + count);

        int offset = 0;
        for (int i = 0; i < count; i++) {
            if (readResult.getDataSize() < offset + 8) {
                break;
            }

            armtable.setData(readResult.getDataBuf(), offset);

            JswSubDevice dev = _getSubDeviceById(armtable.getId());
            if (null != dev) {
                setSubDeviceFlag(dev, (byte) armtable.getFlag());
            }

            offset += 8;
        }

        if (null != gatewayListener) {
            if (0 == readResult.getHeader().getErrCode()) {
                gatewayListener.onCmdSuccess(GatewayCmdEnum.FETCH_ARM_TABLE);
            } else {
                gatewayListener.onCmdFail(GatewayCmdEnum.FETCH_ARM_TABLE, GeneralResultEnum.CMD_FAIL);
            }
        }
    }


    /**
     * Bits: 0x01 arm, 0x02 partial arm, 0x04 panic, 0x08 record, 0x10 24-hour alarm. Every flag is
     * written, so a bit that is absent clears its flag. Example: 0x05 sets arm and panic and
     * clears the other three.
     */
    private void setSubDeviceFlag(JswSubDevice device, byte flag) {
        if ((flag & 0x01) > 0)
            device.setInArmList(true);
        else
            device.setInArmList(false);

        if ((flag & 0x02) > 0)
            device.setInPartArmList(true);
        else
            device.setInPartArmList(false);

        if ((flag & 0x04) > 0)
            device.setInPanicList(true);
        else
            device.setInPanicList(false);

        if ((flag & 0x08) > 0)
            device.setInRecordList(true);
        else
            device.setInRecordList(false);

        if ((flag & 0x10) > 0)
            device.setIn24h_AlarmList(true);
        else
            device.setIn24h_AlarmList(false);
    }


    /**
     * Model 13 builds a camera from the DID and password; its status and ext values are not
     * applied. Other models get their status and ext values. The result is whatever
     * _updateSubDevice returns, which is false for a null record or an UNKNOWN type.
     */
    private boolean parseSubDevice(JswGatewayDev gwDev, int cmd) {
        boolean retVal = false;
        JswSubDeviceModelEnum devType = null;

        if (null != gwDev) {
            devType = JswSubDeviceModelEnum.getInstanceById(gwDev.getModel());
            String name = gwDev.getName();
            int id = gwDev.getId();
            String location = gwDev.getLocation();
            short armStatus = gwDev.getArmStatus();

            if (gwDev.getModel() == 13) {
                String camDid = gwDev.getCamDid();
                String camPwd = gwDev.getCamPwd();

                JswSubDeviceIpCamV2 newIPC = new JswSubDeviceIpCamV2(name, location, id, camDid, camPwd);
                setSubDeviceFlag(newIPC, (byte) armStatus);
                retVal = _updateSubDevice(newIPC);
            } else {
                int ext1 = gwDev.getExt1();
                int ext2 = gwDev.getExt2();

                JswSubDevice newGenDev = new JswSubDevice(devType, name, location, id);
                SubDeviceStatusEnum devStatus = SubDeviceStatusEnum.getInstance(gwDev.getModel(), gwDev.getStatus());
                Log.d("JswP2PGateway", "Device(" + name + "), Status= " + (int) gwDev.getStatus());
                newGenDev.applyStatus(devStatus);
                newGenDev.setExt1(ext1);
                newGenDev.setExt2(ext2);

                setSubDeviceFlag(newGenDev, (byte) armStatus);
                retVal = _updateSubDevice(newGenDev);
            }
        }

        return retVal;
    }

    //======== private method ========
    private JswSubDevice _findSubDeviceById(int id) {
        // Linear scan that skips null entries and returns the first device whose serial id
        // matches, or null.
        for (int i = 0; i < subDeviceList.size(); i++) {
            JswSubDevice item = subDeviceList.get(i);
            if (null != item) {
                if (item.getSerialId() == id) {
                    return item;
                }
            }
        }

        return null;
    }

    /**
     * 添加子设备
     */
    private boolean _addSubDevice(JswSubDevice device)
    {
        // Refuses null and any device that isSame reports as already present. A camera gets
        // ipCamListener before it is added, so its connect results reach any waiting event search.
        if (device == null) {
            return false;
        }
        for(int i = 0; i < subDeviceList.size(); i++) {
            JswSubDevice dev = subDeviceList.get(i);
            if ( (dev != null) && (dev.isSame(device))) {
                return false;
            }
        }
        if (device instanceof JswSubDeviceIpCamV2) {
            ((JswSubDeviceIpCamV2) device).setListener(ipCamListener);
        }
        subDeviceList.add(device);
        return true;
    }


    /**
     * 根据序号删除子设备
     */
    private boolean _removeSubDeviceById(int serialId)
    {
        // Removes only the first device whose serial id matches and reports whether one was found.
        for(int i = 0; i < subDeviceList.size(); i++) {
            JswSubDevice dev = subDeviceList.get(i);
            if ((dev != null) && (dev.getSerialId() == serialId)) {
                subDeviceList.remove(i);
                return true;
            }
        }
        return false;
    }

    /**
     * 更新子设备
     */
    private boolean _updateSubDevice(JswSubDevice device)
    {
        // UNKNOWN types are refused. For a device already present, the fields are copied into the
        // existing object instead of replacing it. Its identity, listener and connection state
        // therefore stay; only name, location, ext values, list flags, low battery and a camera's
        // DID and password change.
        if (device == null) {
            return false;
        }
        if (device.getType() == JswSubDeviceModelEnum.UNKNOWN) {
            return false;
        }
        for(int i = 0; i < subDeviceList.size(); i++) {
            JswSubDevice dev = subDeviceList.get(i);
            if ( (dev != null) && (dev.isSame(device)) ) {
                dev.setName(device.getName());
                dev.setLocation(device.getLocation());
                dev.setExt1(device.getExt1());
                dev.setExt2(device.getExt2());

                dev.setInArmList(device.isInArmList());
                dev.setInPartArmList(device.isInPartArmList());
                dev.setInPanicList(device.isInPanicList());
                dev.setInRecordList(device.isInRecordList());
                dev.setIn24h_AlarmList(device.isIn24h_AlarmList());
                dev.setLowBattery(device.isLowBattery());
                if ( (dev instanceof JswSubDeviceIpCamV2) && (device instanceof JswSubDeviceIpCamV2)) {
                    JswSubDeviceIpCamV2 leftDev = (JswSubDeviceIpCamV2) dev;
                    JswSubDeviceIpCamV2 rightDev = (JswSubDeviceIpCamV2) device;
                    leftDev.setCamDid(rightDev.getCamDid());
                    leftDev.setCamPassword(rightDev.getCamPassword());
                }

                return true;
            }
        }
        // A new device is appended at the end; a camera gets ipCamListener first.
        if (device instanceof JswSubDeviceIpCamV2) {
            ((JswSubDeviceIpCamV2) device).setListener(ipCamListener);
        }
        subDeviceList.add(device);
        return true;
    }

    @Override
    public void connect(OnDeviceConnectListener l)
    {
        // The command queue starts only after the base connect returns.
        super.connect(l);
        cmdHandler.start();
    }

    @Override
    public void disconnect() {
        super.disconnect();
        readyToStopConnect();
    }

    private void readyToStopConnect()
    {
        // Order: the auto-connect flag goes off, each connected camera is disconnected with a
        // DISCONNECTED callback, status becomes NULL, and then the queue stops. handleIoctrl also
        // calls this when the session closes.
        stopAutoConnectCamera();
        disconnectCamera();
        status = DeviceStatusEnum.NULL;

        cmdHandler.stop();
    }
    private void fakeConnect()
    {
        // Sleeps for half a second before each callback, then calls fakeConnectListener when it is
        // set.
        try {
            Thread.sleep(500);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }

        if (fakeConnectListener != null)
        {
            fakeConnectListener.OnConnectSuccess(this);
        }

        try {
            Thread.sleep(500);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }

        if (fakeConnectListener != null)
        {
            fakeConnectListener.OnAuthSuccess(this);
        }
    }

    @Override
    public void setIpCamConnect(final IJswSubDevice iDevice)
    {
        // Only JswSubDeviceIpCamV2 objects are connected; other devices are ignored. The result
        // arrives later through ipCamListener.
        if( iDevice instanceof JswSubDeviceIpCamV2) {
            JswSubDeviceIpCamV2 camDevice = (JswSubDeviceIpCamV2) iDevice;
            camDevice.connect();
        }
    }

    @Override
    public void setIpCamDisconnect(final IJswSubDevice iDevice)
    {
        // The camera is marked disconnected and reported before disconnect is called on it.
        if (iDevice instanceof JswSubDeviceIpCamV2)
        {
            JswSubDeviceIpCamV2 camDevice = (JswSubDeviceIpCamV2) iDevice;
            Log.d("JswP2PGateway", "Disconnect dev Name= "+ iDevice.getName());
            camDevice.setConnected(false);

            if (gatewayListener != null) {
                gatewayListener.onDeviceStatusChanged(camDevice, SubDeviceStatusEnum.DISCONNECTED);
            }
            camDevice.disconnect();
        }
    }

    @Override
    public IJswSubDeviceIpCamApi getIpCamApi(IJswSubDevice iDevice)
    {
        // instanceof is already false for null. The camera object itself is returned as its API.
        if ( (iDevice != null) && (iDevice instanceof JswSubDeviceIpCamV2) ) {
            return (JswSubDeviceIpCamV2)iDevice;
        }
        return null;
    }

    private boolean isInList(List<IJswSubDevice> iDevList, int serialId)
    {
        // Linear scan matching on serial id only.
        for(int i=0; i < iDevList.size(); i++) {
            IJswSubDevice iDev = iDevList.get(i);
            if (iDev.getSerialId() == serialId) {
                return true;
            }
        }
        return false;
    }

    @Override
    public void setArmTable(List<IJswSubDevice> iDevList)
    {
        // Replaces the membership outright: each local device is in the arm list exactly when its
        // serial id appears in iDevList. Example: local devices A and B with the list [A] gives A
        // in and B out. _setArmTable then sends all five flags for every device.
        for(int i =0; i < subDeviceList.size(); i++) {
            JswSubDevice iDev = subDeviceList.get(i);
            iDev.setInArmList(isInList(iDevList, iDev.getSerialId()));
        }
        _setArmTable();
    }

    @Override
    public void setPartArmTable(List<IJswSubDevice> iDevList)
    {
        for(int i =0; i < subDeviceList.size(); i++) {
            JswSubDevice iDev = subDeviceList.get(i);
            iDev.setInPartArmList(isInList(iDevList, iDev.getSerialId()));
        }
        _setArmTable();
    }

    @Override
    public void setPanicTable(List<IJswSubDevice> iDevList)
    {
        for(int i =0; i < subDeviceList.size(); i++) {
            JswSubDevice iDev = subDeviceList.get(i);
            iDev.setInPanicList(isInList(iDevList, iDev.getSerialId()));
        }
        _setArmTable();
    }

    @Override
    public void setRecordTable(List<IJswSubDevice> iDevList)
    {
        for(int i =0; i < subDeviceList.size(); i++) {
            JswSubDevice iDev = subDeviceList.get(i);
            iDev.setInRecordList(isInList(iDevList, iDev.getSerialId()));
        }
        _setArmTable();
    }

    @Override
    public void set24h_AlarmTable(List<IJswSubDevice> iDevList)
    {
        for(int i =0; i < subDeviceList.size(); i++) {
            JswSubDevice iDev = subDeviceList.get(i);
            iDev.setIn24h_AlarmList(isInList(iDevList, iDev.getSerialId()));
        }
        _setArmTable();
    }


    private short _getFlagOfSubDevice(JswSubDevice subDevice)
    {
        // Reverse of setSubDeviceFlag. Example: a device in the arm and record lists gives 1 + 8 =
        // 9.
        short flag = 0;
        if (subDevice.isInArmList()) {
            flag ++;
        }
        if (subDevice.isInPartArmList()) {
            flag += 2;
        }
        if (subDevice.isInPanicList()) {
            flag += 4;
        }
        if (subDevice.isInRecordList()) {
            flag += 8;
        }
        if (subDevice.isIn24h_AlarmList()) {
            flag += 16;
        }
        return flag;
    }


    private void _setArmTable()
    {
        // The whole table is built at call time from the current flags, 8 bytes per device, and
        // the device count goes in the count field. Example: 3 devices give 24 bytes with count 3;
        // an empty list sends 0 bytes with count 0.
        final byte outputData[] = new byte[8 * subDeviceList.size()];
        final int count = subDeviceList.size();

        int offset = 0;
        for(int i = 0; i< subDeviceList.size(); i++)
        {
            JswSubDevice iDev = subDeviceList.get(i);
            Log.d("JswP2PGateway", "Flag ="+ _getFlagOfSubDevice(iDev));

            JswGatewayArmtable iArmtable = new JswGatewayArmtable(iDev.getSerialId(), _getFlagOfSubDevice(iDev),(short)0);
            byte[] bytTemp = iArmtable.getData();

            // each arm table entry takes 8 bytes
            System.arraycopy(bytTemp, 0, outputData, offset, 8);
            offset += 8;
        }

        JswGatewayCmd cmd = new JswGatewayCmd() {
            @Override
            public void run() {
                try {
                    p2pcmd.sendGatewayData(enableEncrypt, sessionHandle, m_bytSessionKey,(byte)0,
                            22, count, outputData, outputData.length);
                }
                catch (JswGeneralException e)
                {
                    e.printStackTrace();
                    if (gatewayListener != null) {
                        gatewayListener.onCmdFail(GatewayCmdEnum.SET_ARM_TABLE, e.getErrorType());
                    }
                }
            }
        };

        cmdHandler.addToCmdQueue(cmd);
    }

    @Override
    public void fetchArmTable()
    {
        Log.d("JswP2PGateway", "fetchArmTable");
        JswGatewayCmd cmd = new JswGatewayCmd() {
            @Override
            public void run() {
                try {
                    // Command 23; handleArmTable applies the flags from the reply.
                    p2pcmd.sendGatewayData(enableEncrypt, sessionHandle, m_bytSessionKey,
                            (byte)0, 23, 0, null, 0);
                } catch (JswGeneralException e) {
                    e.printStackTrace();
                    if (gatewayListener != null) {
                        gatewayListener.onCmdFail(GatewayCmdEnum.FETCH_ARM_TABLE, e.getErrorType());
                    }
                }
            }
        };

        cmdHandler.addToCmdQueue(cmd);
    }


    @Override
    public void doRecording()
    {
        Log.d("JswP2PGateway", "Do  Record");
        JswGatewayCmd cmd = new JswGatewayCmd() {
            @Override
            public void run() {
                try {
                    // Command 80 with no payload.
                    p2pcmd.sendGatewayData(enableEncrypt, sessionHandle, m_bytSessionKey,
                            (byte)0, 80, 0, null, 0);
                } catch (JswGeneralException e) {
                    e.printStackTrace();
                    if (gatewayListener != null) {
                        gatewayListener.onCmdFail(GatewayCmdEnum.DO_RECORD, e.getErrorType());
                    }
                }
            }
        };

        cmdHandler.addToCmdQueue(cmd);
    }

    @Override
    public void doPanic()
    {
        Log.d("JswP2PGateway", "Do  Panic");
        JswGatewayCmd cmd = new JswGatewayCmd() {
            @Override
            public void run() {
                try {
                    // Command 30 with no payload. The gateway's own command 30 message is reported
                    // as onPanic.
                    p2pcmd.sendGatewayData(enableEncrypt, sessionHandle, m_bytSessionKey,
                            (byte)0, 30, 0, null, 0);
                } catch (JswGeneralException e) {
                    e.printStackTrace();
                    if (gatewayListener != null) {
                        gatewayListener.onCmdFail(GatewayCmdEnum.DO_PANIC, e.getErrorType());
                    }
                }
            }
        };

        cmdHandler.addToCmdQueue(cmd);
    }

    @Override
    public void fetchArmState()
    {
        JswGatewayCmd cmd = new JswGatewayCmd() {
            @Override
            public void run() {
                try {
                    // Command 33. A send failure is swallowed without any callback; the reply sets
                    // armType.
                    p2pcmd.sendGatewayData(enableEncrypt, sessionHandle, m_bytSessionKey,
                            (byte)0, 33, 0, null, 0);
                } catch (JswGeneralException e) {
                }
            }
        };

        cmdHandler.addToCmdQueue(cmd);
    }

    @Override
    public void fetchZoneList() {
        Log.w("JswP2PGateway", "firmwareVersion= "+ firmwareVersion);
        // Integer.valueOf needs a numeric firmwareVersion, which handleGatewayProp supplies. From
        // version 218 on, this fetches the hot key list (112) instead of zones (39).
        int fwVersion = Integer.valueOf(firmwareVersion);
        if (fwVersion >= 218) {
            // fetch hot key list
            fetchHotKeyList();

        } else {
            JswGatewayCmd cmd = new JswGatewayCmd() {
                @Override
                public void run() {
                    try {
                        p2pcmd.sendGatewayData(enableEncrypt, sessionHandle, m_bytSessionKey,
                                (byte) 0, 39, 0,
                                null, 0);
                    } catch (JswGeneralException e) {
                        if (gatewayListener != null) {
                            gatewayListener.onCmdFail(GatewayCmdEnum.FETCH_ZONE, GeneralResultEnum.CMD_FAIL);
                        }
                    }
                }
            };

            cmdHandler.addToCmdQueue(cmd);
        }
    }

    @Override
    public int getZoneCount()
    {
        return zoneList.size();
    }

    @Override
    public JswZoneInfo getZoneInfo(int index)
    {
        return zoneList.get(index);
    }

    private JswZoneInfo getZoneById(int id)
    {
        // Linear scan by id that returns the first match, or null.
        for(int i = 0; i < zoneList.size(); i++)
        {
            JswZoneInfo zoneInfo = zoneList.get(i);
            if (zoneInfo.getId() == id) {
                return zoneInfo;
            }
        }
        return null;
    }

    private JswHotKeyInfo getHotKeyById(int hotkeyId)
    {
        // Linear scan by hot key id that returns the first match, or null.
        for(int i =0; i< hotkeyInfoList.size(); i++)
        {
            JswHotKeyInfo hotKeyInfo = hotkeyInfoList.get(i);
            if (hotKeyInfo.getHotkeyId() == hotkeyId )
                return hotKeyInfo;
        }

        return null;
    }

    @Override
    public void updateZoneInfo(JswZoneInfo zoneInfo)
    {
        Log.d("JswP2PGateway", "Entry updateZoneInfo");
        // When a different local object has the same id, its name and members are copied over, so
        // the cached list shows the change before the gateway replies. If the caller passed the
        // cached object itself, there is nothing to copy. The argument is encoded in full as
        // command 38.
        JswZoneInfo oldZoneInfo = getZoneById(zoneInfo.getId());
        if ( (oldZoneInfo != null) && (oldZoneInfo != zoneInfo)) {
            Log.d("JswP2PGateway","Update info " + oldZoneInfo.getId() + " oldsize=" + oldZoneInfo.getDevList().size()+ " newsize=" + zoneInfo.getDevList().size());
            oldZoneInfo.setName(zoneInfo.getName());

            oldZoneInfo.getDevList().clear();
            for(int i = 0; i < zoneInfo.getDevList().size(); i++) {
                oldZoneInfo.getDevList().add(zoneInfo.getDevList().get(i));
            }
        }

        final byte[] data = JswGatewayZone.toFullZoneData(zoneInfo);
        JswGatewayCmd cmd = new JswGatewayCmd() {
            @Override
            public void run() {
                try {
                    p2pcmd.sendGatewayData(enableEncrypt, sessionHandle, m_bytSessionKey,
                            (byte)0, 38, 1, data, data.length);
                } catch (JswGeneralException e) {
                    if (gatewayListener != null) {
                        gatewayListener.onCmdFail(GatewayCmdEnum.ADD_ZONE, GeneralResultEnum.CMD_FAIL);
                    }
                }
            }
        };

        cmdHandler.addToCmdQueue(cmd);
        Log.d("JswP2PGateway", "Leave updateZoneInfo");
    }

    @Override
    public JswZoneInfo createNewZoneInfo()
    {
        // Looks for the first gap in the ids, which assumes ascending order as left by handleZone.
        // Example: ids 1, 2, 4 stop at 4 because 4 - 2 > 1, giving id 3. An empty list gives 1,
        // and a first id of 3 gives 1.
        int maxZoneId = 0;
        for(int i = 0; i< getZoneCount(); i++)
        {
            JswZoneInfo zoneInfo = getZoneInfo(i);
            if (zoneInfo.getId() - maxZoneId > 1  ) {
                break;
            }
            maxZoneId = zoneInfo.getId();
        }

        int idIndex = maxZoneId +1;
        JswZoneInfo zoneInfo = new JswZoneInfo();
        zoneInfo.setId(idIndex);
        zoneInfo.setName("Zone "+ zoneInfo.getId());
        return zoneInfo;
    }

    @Override
    public void addZoneInfo(JswZoneInfo zoneInfo)
    {
        // Sends the same command 38 as updateZoneInfo. zoneList does not change until the next
        // zone reply.
        final byte[] data = JswGatewayZone.toFullZoneData(zoneInfo);
        JswGatewayCmd cmd = new JswGatewayCmd() {
            @Override
            public void run() {
                try {
                    p2pcmd.sendGatewayData(enableEncrypt, sessionHandle, m_bytSessionKey,
                            (byte)0, 38, 1, data, data.length);
                } catch (JswGeneralException e) {
                    if (gatewayListener != null) {
                        gatewayListener.onCmdFail(GatewayCmdEnum.ADD_ZONE, GeneralResultEnum.CMD_FAIL);
                    }
                }
            }
        };
        cmdHandler.addToCmdQueue(cmd);

    }


    @Override
    public void removeZoneInfo(final int index)
    {
        // An out-of-range index throws from get. The zone header is sent with -1 as the last
        // constructor argument and no member ids; zoneList is left unchanged.
        final JswZoneInfo zoneInfo = zoneList.get(index);
        Log.d("JswP2PGateway", "Remove zone "+ index +" id="+ zoneInfo.getId()+" P="+ zoneInfo);

        final JswGatewayZone gatewayZone = new JswGatewayZone(zoneInfo.getName(), (short)zoneInfo.getId(),(short) -1);
        final byte[] data = gatewayZone.getData();

        JswGatewayCmd cmd = new JswGatewayCmd() {
            @Override
            public void run() {
                try {
                    Log.d("JswP2PGateway", "Remove Zone");
                    p2pcmd.sendGatewayData(enableEncrypt, sessionHandle, m_bytSessionKey,
                            (byte)0, 38, 1, data, data.length);
                } catch (JswGeneralException e) {
                    Log.d("JswP2PGateway", "RemoveZone Fail="+ e.toString());
                    if (gatewayListener != null) {
                        gatewayListener.onCmdFail(GatewayCmdEnum.REMOVE_ZONE, GeneralResultEnum.CMD_FAIL);
                    }
                }
            }
        };

        cmdHandler.addToCmdQueue(cmd);
    }


    /***************** Key ***************************/
    @Override
    public void fetchHotKeyList() {
        Log.w("JswP2PGateway", "fetchHotKeyList()");
        JswGatewayCmd cmd = new JswGatewayCmd() {
            @Override
            public void run() {
                try {
                    // Command 112; handleHotKey rebuilds hotkeyInfoList from the reply.
                    p2pcmd.sendGatewayData(enableEncrypt, sessionHandle, m_bytSessionKey,
                            (byte) 0, 112, 0,
                            null, 0);
                } catch (JswGeneralException e) {
                    if (gatewayListener != null) {
                        gatewayListener.onCmdFail(GatewayCmdEnum.FETCH_HOTKEY, GeneralResultEnum.CMD_FAIL);
                    }
                }
            }
        };

        cmdHandler.addToCmdQueue(cmd);
    }

    @Override
    public int getHotKeyCount()
    {
        return hotkeyInfoList.size();
    }

    @Override
    public JswHotKeyInfo getHotKeyInfo(int index)
    {
        return hotkeyInfoList.get(index);
    }

	@Override
	public void updateHotKeyInfo(final JswHotKeyInfo hotkeyInfo) {
		Log.d("JswP2PGateway", "updateHotKeyInfo()");

		// Same merge as updateZoneInfo: a different local object with the same id takes the new
		// name and targets. The argument is then sent in full as command 111.
		JswHotKeyInfo hotKeyInfo = getHotKeyById(hotkeyInfo.getHotkeyId());

		if (hotKeyInfo != null && hotKeyInfo != hotkeyInfo) {

			Log.d("JswP2PGateway","Update info index= " + hotKeyInfo.getHotkeyId() + ", oldsize= "
					+ hotKeyInfo.getHotkeyTargetList().size() + ", newsize= " + hotkeyInfo.getHotkeyTargetList().size());

			hotKeyInfo.setName(hotkeyInfo.getName());

			hotKeyInfo.getHotkeyTargetList().clear();

			for (int i=0;i<hotkeyInfo.getHotkeyTargetList().size();i++)
			{
				hotKeyInfo.getHotkeyTargetList().add(hotkeyInfo.getHotkeyTargetList().get(i));
			}

		}

		final byte[] data = JswGatewayHotKey.toFullHotKeyData(hotkeyInfo);

		JswGatewayCmd c = new JswGatewayCmd() {
			@Override
			public void run() {
				try {
					p2pcmd.sendGatewayData(enableEncrypt,sessionHandle
							,m_bytSessionKey,(byte)0, 111, 1, data, data.length);
				} catch (JswGeneralException e) {
					if (gatewayListener!=null)
						gatewayListener.onCmdFail(GatewayCmdEnum.UPDATE_HOTKEY, GeneralResultEnum.CMD_FAIL);
				}
			}
		};
		cmdHandler.addToCmdQueue(c);
	}

	@Override
	public JswHotKeyInfo createNewHotKeyInfo() {

		// Same gap search as createNewZoneInfo, over the hot key list sorted by handleHotKey.
		// Example: ids 1, 3 give 2; an empty list gives 1.
		int smallest = 0;

		for (int i = 0; i < getHotKeyCount(); i++)
		{
			JswHotKeyInfo info = getHotKeyInfo(i);

			if ((info.getHotkeyId() - smallest > 1)) break;

			smallest = info.getHotkeyId();
		}

		smallest++;

		JswHotKeyInfo info = new JswHotKeyInfo();

		info.setHotkeyId(smallest);

		info.setName("HotKey " + info.getHotkeyId());

		return info;
	}

	@Override
	public void addHotKeyInfo(JswHotKeyInfo info) {
		Log.d("JswP2PGateway", "addHotKeyInfo()");


		// Sends the same command 111 as updateHotKeyInfo. hotkeyInfoList does not change until the
		// next hot key reply.
		final byte[] data = JswGatewayHotKey.toFullHotKeyData(info);

		JswGatewayCmd c = new JswGatewayCmd() {
			@Override
			public void run() {
				try {
					p2pcmd.sendGatewayData(enableEncrypt,sessionHandle
							,m_bytSessionKey,(byte)0, 111, 1, data, data.length);
				} catch (JswGeneralException e) {
					if (gatewayListener!=null)
						gatewayListener.onCmdFail(GatewayCmdEnum.ADD_HOTKEY, GeneralResultEnum.CMD_FAIL);
				}
			}
		};
		cmdHandler.addToCmdQueue(c);
	}

	@Override
	public void removeHotKeyInfo(int pos) {
		Log.d("JswP2PGateway", "removeHotKeyInfo()");

		// Positions outside the list return silently, whereas removeZoneInfo throws in that case.
		// The key header is sent with -1 as the last argument.
		if (hotkeyInfoList == null) return;
		if (hotkeyInfoList.size() <= pos) return;
		JswHotKeyInfo hotkeyInfo = hotkeyInfoList.get(pos);

		Log.d("JswP2PGateway", "Remove hotkey index= " + pos + ", id=" + hotkeyInfo.getHotkeyId() + ", P= " + hotkeyInfo);

		final byte[] data = new JswGatewayHotKey(
				hotkeyInfo.getName(),
				(short) hotkeyInfo.getHotkeyId(),
				(short) -1).getData();

		JswGatewayCmd c = new JswGatewayCmd() {
			@Override
			public void run() {
				try {
					Log.d("JswP2PGateway", "Remove Hotkey");

					p2pcmd.sendGatewayData(enableEncrypt,sessionHandle
							,m_bytSessionKey,(byte)0, 111, 1, data, data.length);
				} catch (JswGeneralException e) {
					Log.d("JswP2PGateway", "Remove Hotkey Fail= " + e.toString());
					if (gatewayListener!=null)
						gatewayListener.onCmdFail(GatewayCmdEnum.REMOVE_HOTKEY, GeneralResultEnum.CMD_FAIL);
				}
			}
		};

		cmdHandler.addToCmdQueue(c);

	}

	@Override
	public void startHotKey(JswHotKeyInfo hotKeyInfo) {
		Log.d("JswP2PGateway", "startHotKey()");

		// Only the hot key id is sent, as command 109.
		final byte[] data = new JswGatewayHotKey(hotKeyInfo).getIdData();

		JswGatewayCmd c = new JswGatewayCmd() {
			@Override
			public void run() {
				try {
					p2pcmd.sendGatewayData(enableEncrypt, sessionHandle
							, m_bytSessionKey, (byte) 0, 109, 1, data, data.length);
				} catch (JswGeneralException e) {
					e.printStackTrace();
					if (gatewayListener != null)
						gatewayListener.onCmdFail(GatewayCmdEnum.START_HOTKEY, e.getErrorType());
				}
			}
		};

		cmdHandler.addToCmdQueue(c);

	}

	@Override
	public void stopHotKey(JswHotKeyInfo hotKeyInfo) {
		Log.d("JswP2PGateway", "stopHotKey()");

		// Only the hot key id is sent, as command 110.
		final byte[] data = new JswGatewayHotKey(hotKeyInfo).getIdData();

		JswGatewayCmd c = new JswGatewayCmd() {
			@Override
			public void run() {
				try {
					p2pcmd.sendGatewayData(enableEncrypt,sessionHandle
							,m_bytSessionKey,(byte)0, 110, 1, data, data.length);
				} catch (JswGeneralException e) {
					e.printStackTrace();
					if (gatewayListener != null)
						gatewayListener.onCmdFail(GatewayCmdEnum.STOP_HOTKEY, e.getErrorType());
				}
			}
		};
		cmdHandler.addToCmdQueue(c);
	}

	@Override
	public void fetchScheduleList(IJswSubDevice subDevice, OnGatewayScheduleListener listener) {
		this.scheduleListener = listener;

		// Cleared at once, so until the command 48 reply arrives createNewSchedule sees an empty
		// list and returns id 1.
		scheduleList.clear();

		// Fetch Schedule List
		final byte[] data = new byte[4];
		JswGatewayBase.setBytesOfInt(data, 0, subDevice.getSerialId());

		JswGatewayCmd c = new JswGatewayCmd() {
			@Override
			public void run() {
				try {
					p2pcmd.sendGatewayData(enableEncrypt,sessionHandle
							,m_bytSessionKey,(byte)0, 48, 1, data, data.length);
				} catch (JswGeneralException e) {
					e.printStackTrace();
					if (gatewayListener != null)
						gatewayListener.onCmdFail(GatewayCmdEnum.FETCH_SCHEDULE, e.getErrorType());
				}
			}
		};
		cmdHandler.addToCmdQueue(c);
	}

	@Override
	public JswSchedule createNewSchedule(IJswSubDevice subDevice) {
		// Gap search in the order the gateway sent the schedules. Example: ids 1, 2, 5 give 3; an
		// empty list gives 1.
		int smallest = 0;

		for (int i = 0; i < scheduleList.size(); i++) {
			JswSchedule schedule = scheduleList.get(i);
			if ((schedule.getId() - smallest > 1)) break;
			smallest = schedule.getId();
		}

		smallest++;

		Log.d("JswP2PGateway", "Create New Schedule Id = " + smallest);

		JswSchedule schedule = new JswSchedule();

		schedule.setId(smallest);

		return schedule;
	}

	private JswSchedule _findScheduleById(int scheduleId) {
		// Linear scan by id that returns the first match, or null.
		int pos = 0;
		for (; pos < scheduleList.size(); pos++) {
			JswSchedule schedule = scheduleList.get(pos);
			Log.d("JswP2PGateway", "check id = " + schedule.getId());
			if (schedule.getId() == scheduleId) return schedule;
		}

		return null;
	}

	private boolean isDuplicateSchedule(
			JswSchedule srcSchedule,
			JswSchedule dstSchedule) {
		// Times become minutes since midnight, so 8:30 is 510. Days are checked only where both
		// schedules repeat.
		int srcStartTime = srcSchedule.getStartHour() * 60 + srcSchedule.getStartMinute();
		int srcEndTime = srcSchedule.getEndHour() * 60 + srcSchedule.getEndMinute();
		int dstStartTime = dstSchedule.getStartHour() * 60 + dstSchedule.getStartMinute();
		int dstEndTime = dstSchedule.getEndHour() * 60 + dstSchedule.getEndMinute();

		for (int r = 0; r < 7; r++) {
			WeekdayEnum day = WeekdayEnum.getInstance(r);
			if (srcSchedule.getRepeat(day) && dstSchedule.getRepeat(day)) {
				// Between them, the three tests catch any overlap of two ranges, endpoints
				// included. Example: 8:00 to 9:00 (480 to 540) and 9:00 to 10:00 (540 to 600)
				// overlap at 540.
				if ((srcStartTime >= dstStartTime
						&& srcStartTime <= dstEndTime)
						|| (srcEndTime >= dstStartTime
						&& srcEndTime <= dstEndTime)
						|| (dstStartTime >= srcStartTime
						&& dstStartTime <= srcEndTime))
					return true;
			}
		}
		return false;
	}

	private boolean isDuplicateSchedule(JswSchedule scheduleInfo) {
		for (int i = 0; i < scheduleList.size(); i++) {
			JswSchedule schedule = scheduleList.get(i);
			// A schedule with the same id is skipped, so an update does not clash with its own old
			// copy.
			if (schedule.getId() == scheduleInfo.getId()) continue;
			if (isDuplicateSchedule(scheduleInfo, schedule)) return true;
		}
		return false;
	}

	@Override
	public void addSchedule(IJswSubDevice subDevice, JswSchedule scheduleInfo) {
		// The device id is written into the caller's object first. The checks then run in order:
		// time range, overlap, existing id. Each failure reports a different result and sends
		// nothing.
		scheduleInfo.setDevId(subDevice.getSerialId());

		if (scheduleInfo.isCorrectTimeRange() == false) {
			if (gatewayListener != null)
				gatewayListener.onCmdFail(GatewayCmdEnum.ADD_SCHEDULE, GeneralResultEnum.WRONG_TIMERANGE);
			return;
		}

		if (isDuplicateSchedule(scheduleInfo)) {
			if (gatewayListener != null)
				gatewayListener.onCmdFail(GatewayCmdEnum.ADD_SCHEDULE, GeneralResultEnum.DUPLICATE_SCHEDULE);
			return;
		}

		if (_findScheduleById(scheduleInfo.getId()) != null) {
			if (gatewayListener != null)
				gatewayListener.onCmdFail(GatewayCmdEnum.ADD_SCHEDULE, GeneralResultEnum.ALREADY_EXIST);
			return;
		}

		Log.d("JswP2PGateway", "Add Schedule id=" + scheduleInfo.getId());

		final byte[] data = JswGatewaySchedule.getData(scheduleInfo);

		JswGatewayCmd c = new JswGatewayCmd() {
			@Override
			public void run() {
				try {
					p2pcmd.sendGatewayData(enableEncrypt, sessionHandle
							, m_bytSessionKey, (byte) 0, 46, 1, data, data.length);
				} catch (JswGeneralException e) {
					e.printStackTrace();
					if (gatewayListener != null)
						gatewayListener.onCmdFail(GatewayCmdEnum.ADD_SCHEDULE, e.getErrorType());
				}
			}
		};
		cmdHandler.addToCmdQueue(c);
	}

	@Override
	public void removeSchedule(IJswSubDevice subDevice, JswSchedule scheduleInfo) {
		// An id missing from the local list returns silently. Otherwise the full record is sent as
		// command 47.
		scheduleInfo.setDevId(subDevice.getSerialId());

		if (_findScheduleById(scheduleInfo.getId()) == null) {
			return;
		}

		Log.d("JswP2PGateway", "Remove Schedule id=" + scheduleInfo.getId());

		final byte[] data = JswGatewaySchedule.getData(scheduleInfo);

		JswGatewayCmd c = new JswGatewayCmd() {
			@Override
			public void run() {
				try {
					p2pcmd.sendGatewayData(enableEncrypt, sessionHandle
							, m_bytSessionKey, (byte) 0, 47, 1, data, data.length);
				} catch (JswGeneralException e) {
					e.printStackTrace();
					if (gatewayListener != null)
						gatewayListener.onCmdFail(GatewayCmdEnum.REMOVE_SCHEDULE, e.getErrorType());
				}
			}
		};
		cmdHandler.addToCmdQueue(c);
	}

	@Override
	public void updateSchedule(IJswSubDevice subDevice, JswSchedule scheduleInfo) {
		// Uses the same command 46 as addSchedule, but skips the existing-id check that
		// addSchedule makes.
		scheduleInfo.setDevId(subDevice.getSerialId());

		if (scheduleInfo.isCorrectTimeRange() == false) {
			if (gatewayListener != null)
				gatewayListener.onCmdFail(GatewayCmdEnum.UPDATE_SCHEDULE, GeneralResultEnum.WRONG_TIMERANGE);
			return;
		}

		if (isDuplicateSchedule(scheduleInfo)) {
			if (gatewayListener != null)
				gatewayListener.onCmdFail(GatewayCmdEnum.UPDATE_SCHEDULE, GeneralResultEnum.DUPLICATE_SCHEDULE);
			return;
		}

		Log.d("JswP2PGateway", "Update Schedule id=" + scheduleInfo.getId() + " isEnable" + scheduleInfo.isActive());

		final byte[] data = JswGatewaySchedule.getData(scheduleInfo);

		JswGatewayCmd c = new JswGatewayCmd() {
			@Override
			public void run() {
				try {
					p2pcmd.sendGatewayData(enableEncrypt, sessionHandle
							, m_bytSessionKey, (byte) 0, 46, 1, data, data.length);
				} catch (JswGeneralException e) {
					e.printStackTrace();
					if (gatewayListener != null)
						gatewayListener.onCmdFail(GatewayCmdEnum.UPDATE_SCHEDULE, e.getErrorType());
				}
			}
		};
		cmdHandler.addToCmdQueue(c);
	}

	@Override
	public void fetchNotificationInfo(OnGatewayNotificationListener listener) {
		this.notificationListener = listener;

		JswGatewayCmd c = new JswGatewayCmd() {
			@Override
			public void run() {
				try {
					// Command 50. A send failure is swallowed; the reply goes to
					// handleNotification.
					p2pcmd.sendGatewayData(enableEncrypt, sessionHandle
							, m_bytSessionKey, (byte) 0, 50, 0, null, 0);
				} catch (JswGeneralException e) {
				}
			}
		};
		cmdHandler.addToCmdQueue(c);
	}

	@Override
	public void setNotificationInfo(final JswNotificationInfo info) {

		JswGatewayCmd c = new JswGatewayCmd() {
			@Override
			public void run() {
				// The layout is chosen when the command runs, from firmwareVersion at that time;
				// the info object is encoded at the same moment.
				byte[] data = null;
				if (Integer.valueOf(firmwareVersion) >= 209) {
					data = JswGatewayPush.getDataAfterFW209(info);
				} else {
					data = JswGatewayPush.getData(info);
				}
				try {
					p2pcmd.sendGatewayData(enableEncrypt, sessionHandle
							, m_bytSessionKey, (byte) 0, 49, 1, data, data.length);
				} catch (JswGeneralException e) {
				}
			}
		};
		cmdHandler.addToCmdQueue(c);

	}

	@Override
	public void setSubDeviceOnOff(IJswSubDevice device, boolean on) {
		final byte[] data = new byte[4];
		JswGatewayBase.setBytesOfInt(data, 0, device.getSerialId());

		Log.d("JswP2PGateway", "ID="+device.getSerialId());
		Log.d("JswP2PGateway", "Data="+data.toString());
		int type = -1;
		// POWER_SWITCH uses 42 for on and 43 for off; indoor and outdoor sirens use 44 and 45. Any
		// other type leaves -1, and the queued command then sends nothing.
		if (device.getType() == JswSubDeviceModelEnum.POWER_SWITCH) {
			type = on ? 42
					: 43;
		} else if (device.getType() == JswSubDeviceModelEnum.SIREN_INDOOR
				|| device.getType() == JswSubDeviceModelEnum.SIREN_OUTDOOR) {
			type = on ? 44
					: 45;
		}

		final int cmdType = type;
		JswGatewayCmd c = new JswGatewayCmd() {
			@Override
			public void run() {
				try {
					if (cmdType>0) p2pcmd.sendGatewayData(enableEncrypt, sessionHandle
							, m_bytSessionKey, (byte) 0, cmdType, 1, data, data.length);
				} catch (JswGeneralException e) {
					e.printStackTrace();
				}
			}
		};

		cmdHandler.addToCmdQueue(c);
	}

	@Override
	public void startZone(final JswZoneInfo info) {

		// Only the zone id is sent, as command 36.
		final byte[] data = new JswGatewayZone(info).getIdData();

		JswGatewayCmd c = new JswGatewayCmd() {
			@Override
			public void run() {
				try {
					p2pcmd.sendGatewayData(enableEncrypt,sessionHandle
							,m_bytSessionKey,(byte)0, 36, 1, data, data.length);
				} catch (JswGeneralException e) {
					e.printStackTrace();
					if (gatewayListener != null)
						gatewayListener.onCmdFail(GatewayCmdEnum.START_ZONE, e.getErrorType());
				}
			}
		};
		cmdHandler.addToCmdQueue(c);
	}
   
   @Override
   public void stopZone(final JswZoneInfo zone)
   {
      // Only the zone id is sent, as command 37.
      final byte[] data = new JswGatewayZone(zone).getIdData();
      JswGatewayCmd cmd = new JswGatewayCmd()
      {
          @Override
          public void run()
          {
              try
              {
                  p2pcmd.sendGatewayData(enableEncrypt,sessionHandle,m_bytSessionKey, (byte) 0,37,1,data,data.length);
              }
              catch (JswGeneralException e)
              {
            	  e.printStackTrace();
            	  if(gatewayListener != null) {
            	      gatewayListener.onCmdFail(GatewayCmdEnum.STOP_ZONE, e.getErrorType());
            	  }
              }
          }
       };
       cmdHandler.addToCmdQueue(cmd);
   }

   @Override
   public void setPowerAdapterAutoOffTime(final IJswSubDevice sub,final int time)
   {
	   Log.d("JswP2PGateway","Set AutoOnOff="+time);
	   // 8 bytes: the serial id at offset 0 and the time at offset 4. The gateway's reply is not
	   // handled by a dedicated case.
	   final byte[] data = new byte[8];

       JswGatewayBase.setBytesOfInt(data,0,sub.getSerialId());
       JswGatewayBase.setBytesOfInt(data,4,time);
       
       JswGatewayCmd cmd = new JswGatewayCmd()
       {
           @Override
           public void run()
           {
               try
               {
                   p2pcmd.sendGatewayData(enableEncrypt,sessionHandle,m_bytSessionKey, (byte) 0,40,1,data,data.length);
               }
               catch (JswGeneralException e)
               {
            	  if(gatewayListener != null) {
            	      gatewayListener.onCmdFail(GatewayCmdEnum.SET_PA_AUTOOFF, e.getErrorType());
            	  }
                  e.printStackTrace();
               }
           }
        };
        cmdHandler.addToCmdQueue(cmd);
	}
   @Override
   public void getPowerAdapterAutoOffTime(final IJswSubDevice sub,OnGatewaySettingListener listener)
   {
       // The listener is stored before queuing. handleAutoOff passes it the value from bytes 4 to
       // 7 of the command 41 reply.
       settingListener = listener;
	   
       final byte[] data = new byte[4];
       JswGatewayBase.setBytesOfInt(data,0,sub.getSerialId());

       Log.d("JswP2PGateway","GET PA AUTO OFF ID="+sub.getSerialId());
       Log.d("JswP2PGateway","Data="+data);
       
       JswGatewayCmd cmd = new JswGatewayCmd()
       {
           @Override
           public void run()
           {
               try
               {
                   p2pcmd.sendGatewayData(enableEncrypt,sessionHandle,m_bytSessionKey, (byte) 0,41,1,data,data.length);
               }
               catch (JswGeneralException e)
               {
            	  if(gatewayListener != null) {
                      gatewayListener.onCmdFail(GatewayCmdEnum.GET_PA_AUTOOFF, e.getErrorType());
            	  }
                  e.printStackTrace();
               }
           }
        };
        cmdHandler.addToCmdQueue(cmd);
   }
   @Override
   public void getGatewayNetInfo(OnGatewayNetInfoListener listener)
   {
	   // Command 57. A send failure is swallowed; handleNetwork parses the reply.
	   netListener = listener;
	   JswGatewayCmd cmd = new JswGatewayCmd()
       {
           @Override
           public void run()
           {
               try
               {
                   p2pcmd.sendGatewayData(enableEncrypt,sessionHandle,m_bytSessionKey, (byte) 0,57,0,null,0);
               }
               catch (JswGeneralException e)
               {               
               }
           }
        };
        cmdHandler.addToCmdQueue(cmd);
   }
   
   @Override
   public void setGatewayNetInfo(JswGatewayNetInfo net)
   {	   
	   Log.d("JswP2PGateway","Set Networ= "+net.isDHCP());
	   // With DHCP on, the caller's object has its static fields blanked before encoding; the
	   // object itself is changed.
	   if(net.isDHCP()){
		   net.setIp("");
		   net.setDns("");
		   net.setMask("");
		   net.setGateway("");
	   }
	   
       final byte[] data = JswGatewayNet.getData(net);
 
       JswGatewayCmd cmd = new JswGatewayCmd()
       {
           @Override
           public void run()
           {
               try
               {
                   p2pcmd.sendGatewayData(enableEncrypt,sessionHandle,m_bytSessionKey, (byte) 0,56,1,data,data.length);
               }
               catch (JswGeneralException e)
               {
                  e.printStackTrace();
               }
           }
        };
        cmdHandler.addToCmdQueue(cmd);
   }
   @Override
   public void getGatewayProp(OnGatewayPropListener listener)
   {
	   // A null listener sends nothing and keeps the previous listener.
	   if(listener ==null) return;
	   
	   gatewayPropListener = listener;
	   JswGatewayCmd cmd = new JswGatewayCmd()
       {
           @Override
           public void run()
           {
               try
               {
                   p2pcmd.sendGatewayData(enableEncrypt,sessionHandle,m_bytSessionKey, (byte) 0,60,0,null,0);
               }
               catch (JswGeneralException e)
               {
                  if(gatewayPropListener != null) gatewayPropListener.onGatewayPropFail(GeneralResultEnum.CMD_FAIL);
               }
           }
        };
        cmdHandler.addToCmdQueue(cmd);
   }
   @Override
   public void getGatewayMCUVersion(OnGatewayMCUListener listener)
   {
	   // A null listener sends nothing. Otherwise handleMcuVersion reports the reply to command
	   // 73.
	   if(listener == null) return;
	   
	   mMcuListener = listener;
	   JswGatewayCmd cmd = new JswGatewayCmd()
       {
           @Override
           public void run()
           {
               try
               {
                   p2pcmd.sendGatewayData(enableEncrypt,sessionHandle,m_bytSessionKey, (byte) 0,73,0,null,0);
               }
               catch (JswGeneralException e)
               {
            	   if(mMcuListener != null) mMcuListener.onMcuVersionFail(GeneralResultEnum.CMD_FAIL);
               }
           }
        };
        cmdHandler.addToCmdQueue(cmd);
   }
   
   @Override
   public void setGatewayProp(JswGatewayInfo info)
   {
       // Encoded at call time and sent as command 61. Reply 61 reports to gatewayPropListener.
       final byte[] data = JswGatewayProp.getData(info);
 
       JswGatewayCmd cmd = new JswGatewayCmd()
       {
           @Override
           public void run()
           {
               try
               {
                   p2pcmd.sendGatewayData(enableEncrypt,sessionHandle,m_bytSessionKey, (byte) 0,61,1,data,data.length);
               }
               catch (JswGeneralException e)
               {
            	   if(gatewayPropListener!=null) gatewayPropListener.onSetGatewayPropFail(GeneralResultEnum.CMD_FAIL);
                  e.printStackTrace();
               }
           }
        };
        cmdHandler.addToCmdQueue(cmd);
   }
   @Override
   public void getSirenProp(IJswSubDevice sub,OnGatewaySirenPropListener listener)
   {
       // Sends the 4-byte serial id as command 63. handleGatewaySirenProp parses the reply.
       final byte[] data = new byte[4];
       JswGatewayBase.setBytesOfInt(data,0,sub.getSerialId());
       
       sirenPropListener = listener;
       
       JswGatewayCmd cmd = new JswGatewayCmd()
       {
           @Override
           public void run()
           {
               try
               {
                   p2pcmd.sendGatewayData(enableEncrypt,sessionHandle,m_bytSessionKey,(byte) 0,63,1,data,data.length);
               }
               catch (JswGeneralException e)
               {
            	  if(sirenPropListener !=null) sirenPropListener.onGatewaySirenFail(GeneralResultEnum.CMD_FAIL);
               }
           }
        };
        cmdHandler.addToCmdQueue(cmd);
   }
   @Override
   public void setSirenProp(IJswSubDevice sub,JswSirenInfo info)
   {
       // The sub argument is not encoded; only the siren info goes out, as command 62.
       final byte[] data = JswGatewaySirenProp.getData(info);
 
       JswGatewayCmd cmd = new JswGatewayCmd()
       {
           @Override
           public void run()
           {
               try
               {
                   p2pcmd.sendGatewayData(enableEncrypt,sessionHandle,m_bytSessionKey, (byte) 0,62,1,data,data.length);
               }
               catch (JswGeneralException e)
               {
            	   if(sirenPropListener !=null) sirenPropListener.onSetGatewaySirenFail(GeneralResultEnum.CMD_FAIL);
                  e.printStackTrace();
               }
           }
        };
        cmdHandler.addToCmdQueue(cmd);
   }
   @Override
   public void getTempAndHumid(OnGatewayTempHumidListener listener)
   {
	   // Command 52 with no payload. A send failure is swallowed.
	   TempHumidlistener = listener;
	   
	   JswGatewayCmd cmd = new JswGatewayCmd()
       {
           @Override
           public void run()
           {
               try
               {
                   p2pcmd.sendGatewayData(enableEncrypt,sessionHandle,m_bytSessionKey, (byte) 0,52,0,null,0);
               }
               catch (JswGeneralException e)
               {               
               }
           }
        };
        cmdHandler.addToCmdQueue(cmd);
   }
   
   @Override
   public void changePassword(String oldAcct,String oldPwd,String newAcct,String newPwd)
   {
       // Encoded at call time. Reply 59 maps error 1 to ONLY_SERCURITY_SET, error 2 to
       // ONLY_ADMIN_SET and other errors to SET_PWD_FAIL.
       final byte[] outputData = JswGatewayAcct.getData(
    		   oldAcct,
    		   oldPwd,
    		   newAcct,
    		   newPwd);
       
       JswGatewayCmd cmd = new JswGatewayCmd()
       {
           @Override
           public void run()
           {
               try
               {
                   p2pcmd.sendGatewayData(enableEncrypt,sessionHandle,m_bytSessionKey, (byte) 0,59,1,outputData,outputData.length);
               }
               catch (JswGeneralException e)
               {
            	  e.printStackTrace();
            	  if(gatewayListener != null) {
            	      gatewayListener.onCmdFail(GatewayCmdEnum.CHANGE_PASSWORD, e.getErrorType());
            	  }
               }
           }
        };
        cmdHandler.addToCmdQueue(cmd);
   }
	@Override
	public void startAutoConnectCamera()
	{
	    // The flag is raised even when a thread already exists, so a thread still sleeping after a
	    // stop keeps looping.
	    autoCamera = true;
	    if(autoCameraThread == null)
	    {
	    	autoCameraThread = new ThreadAutoCamera();
	        autoCameraThread.start();
	    }
	}
	
	@Override
	public void stopAutoConnectCamera()
	{
	    Log.d("JswP2PGateway", "stopAutoConnectCamera");
		// Only lowers the flag. The thread exits after its current sleep and then clears
		// autoCameraThread.
		autoCamera = false;
	}
   
   @Override
   public void setExitDelay(final short time, boolean beep)
   {
	   // Only the low 8 bits of the delay are sent: 300 becomes 300 & 0xff = 44. The beep flag
	   // follows as 1 or 0.
	   Log.d("JswP2PGateway", "Set Exit Delay="+time);
	   
       // low byte of the delay, then the beep flag
       final byte[] outputData = {(byte) (time & 0xff), beep ? (byte) 1 : (byte) 0};
       
       JswGatewayCmd cmd = new JswGatewayCmd()
       {
           @Override
           public void run()
           {
               try
               {
                   p2pcmd.sendGatewayData(enableEncrypt,sessionHandle,m_bytSessionKey, (byte) 0,65,1,outputData,outputData.length);
               }
               catch (JswGeneralException e)
               {
                  e.printStackTrace();
                  if(gatewayListener != null) {
                      gatewayListener.onCmdFail(GatewayCmdEnum.SET_EXITDELAY, e.getErrorType());
                  }
               }
           }
        };
        cmdHandler.addToCmdQueue(cmd);
   }
   
   /**
    * 此接口已废弃，请使用带beep的参数
    */
   @Override
   @Deprecated
   public void setEntryDelay(final short time)
   {
	   // Two-byte short form with no beep byte. Both entry delay forms use command 64.
	   Log.d("JswP2PGateway", "Set Entry Delay="+time);
	   
       final byte[] outputData = new byte[2];
       JswGatewayBase.setBytesOfShort(outputData,0,time);
       
       JswGatewayCmd cmd = new JswGatewayCmd()
       {
           @Override
           public void run()
           {
               try
               {
                   p2pcmd.sendGatewayData(enableEncrypt,sessionHandle,m_bytSessionKey, (byte) 0,64,1,outputData,outputData.length);
               }
               catch (JswGeneralException e)
               {
            	  e.printStackTrace();
            	  if(gatewayListener != null) {
            	      gatewayListener.onCmdFail(GatewayCmdEnum.SET_ENTRYDELAY, e.getErrorType());
            	  }
               }
           }
        };
        cmdHandler.addToCmdQueue(cmd);
   }
   
   /*
    * Set Entry Delay and beep
    */
   @Override
   public void setEntryDelay(final short time, boolean beep) 
   {
	   // Only the low 8 bits of the delay are sent, followed by the beep flag.
	   Log.d("JswP2PGateway", "Set Entry Delay="+time);
	   Log.d("JswP2PGateway", "Set Entry Delay Beep= "+beep);
	   
       // low byte of the delay, then the beep flag
       final byte[] outputData = {(byte) (time & 0xff), beep ? (byte) 1 : (byte) 0};
       
       JswGatewayCmd cmd = new JswGatewayCmd()
       {
           @Override
           public void run()
           {
               try
               {
                   p2pcmd.sendGatewayData(enableEncrypt,sessionHandle,m_bytSessionKey, (byte) 0,64,1,outputData,outputData.length);
               }
               catch (JswGeneralException e)
               {
            	  e.printStackTrace();
            	  if(gatewayListener != null) {
            	      gatewayListener.onCmdFail(GatewayCmdEnum.SET_ENTRYDELAY, e.getErrorType());
            	  }
               }
           }
        };
        cmdHandler.addToCmdQueue(cmd);
   }
	@Override
	public void updateFirmware(Context context, int type, String file, OnJswGatewayUpdate listener)
	{
		// Each call builds a new updater and runs init, which reads the asset file and queues
		// command 69.
		updater = null;
		if(updater == null) {
			updater = new FirmwareUpdater(context, type, file, listener);
		}
		updater.init();
	}
	
	@Override
	public void cancelUpdateFirmware()
	{
		// Only sets the flag on the current updater. The send loop then stops, but it still queues
		// command 71.
		if(updater != null) updater.cancel();
	}
   
   @Override
   public void setTimezone(final short timezone)
   {
	   // Sent as a 2-byte short, command 55. fetchTimeZone reads command 54 back as a short.
	   Log.d("JswP2PGateway", "Set Timezone= "+timezone);
	   
       final byte[] outputData = new byte[2];
       JswGatewayBase.setBytesOfShort(outputData, 0, timezone);
       
       JswGatewayCmd cmd = new JswGatewayCmd()
       {
           @Override
           public void run()
           {
               try
               {
                   p2pcmd.sendGatewayData(enableEncrypt,sessionHandle,m_bytSessionKey, (byte) 0,55,1,outputData,outputData.length);
               }
               catch (JswGeneralException e)
               {
            	  e.printStackTrace();
               }
           }
        };
        cmdHandler.addToCmdQueue(cmd);
   }
   
   @Override
   public void setTime(final long time)
   {
	   Log.d("JswP2PGateway", "Set Time= "+time);
	   
       final byte[] outputData = new byte[4];
       // The long is cut to int, so values above 2147483647 wrap.
       JswGatewayBase.setBytesOfInt(outputData, 0, (int)time);
       
       JswGatewayCmd cmd = new JswGatewayCmd()
       {
           @Override
           public void run()
           {
               try
               {
                   p2pcmd.sendGatewayData(enableEncrypt,sessionHandle,m_bytSessionKey, (byte) 0,67,1,outputData,outputData.length);
               }
               catch (JswGeneralException e)
               {
            	  e.printStackTrace();
               }
           }
        };
        cmdHandler.addToCmdQueue(cmd);
   }
   @Override
   public void fetchTime(OnGatewayTimeListener listener) {
	   // Command 68. The reply's first 4 bytes go to the time listener.
	   Log.d("JswP2PGateway", "fetchTime(): "+listener);
	   
	   onGatewayTimeListener = listener;
	   
	   JswGatewayCmd cmd = new JswGatewayCmd() {
		   @Override
		   public void run() {
			   try {
				   p2pcmd.sendGatewayData(enableEncrypt,sessionHandle,m_bytSessionKey, (byte) 0,68,1,null,0);
			   } catch (JswGeneralException e) {
				   e.printStackTrace();
			   }
		   }
	   };
	   cmdHandler.addToCmdQueue(cmd);
   }
    @Override
    public void fetchTimeZone(OnGatewayTimeZoneListener listener) {
        Log.d("JswP2PGateway", "fetchTimeZone(): " + listener);
        onGatewayTimeZoneListener = listener;
        JswGatewayCmd cmd = new JswGatewayCmd() {
            @Override
            public void run() {
                try {
                    p2pcmd.sendGatewayData(enableEncrypt, sessionHandle, m_bytSessionKey, (byte) 0, 54, 0, null, 0);
                } catch (JswGeneralException e) {
                    e.printStackTrace();
                }
            }
        };
        cmdHandler.addToCmdQueue(cmd);
    }

    @Override
    public void fetchExtraSetting(OnGatewayExtraSettingListener listener) {
        // Command 94. handleFetchExtraSetting parses the reply.
        Log.d("JswP2PGateway", "fetchExtraSetting(): " + listener);
        onGatewayExtraSettingListener = listener;

        JswGatewayCmd cmd = new JswGatewayCmd() {
            @Override
            public void run() {
                try {
                    p2pcmd.sendGatewayData(enableEncrypt, sessionHandle, m_bytSessionKey, (byte) 0, 94, 0, null, 0);
                } catch (JswGeneralException e) {
                    e.printStackTrace();
                }
            }
        };
        cmdHandler.addToCmdQueue(cmd);
    }

    @Override
    public void setExtraSetting(JswGatewayExtraSetting setting) {
        Log.d("JswP2PGateway", "setExtraSetting(): daylightSaving= " + setting.isDaylightSaving()
                + ", inevitability= "
                + setting.isInevitability()
                + ", inevitability_sound= "
                + setting.isInevitabilitySound());
        // Encoded at call time and sent as command 95.
        final byte[] outputData = setting.getData();

        JswGatewayCmd cmd = new JswGatewayCmd() {
            @Override
            public void run() {
                try {
                    p2pcmd.sendGatewayData(enableEncrypt, sessionHandle, m_bytSessionKey, (byte) 0, 95, 1, outputData, outputData.length);
                } catch (JswGeneralException e) {
                    e.printStackTrace();
                }
            }
        };
        cmdHandler.addToCmdQueue(cmd);

    }

    @Override
    public void setMaintainMode(boolean enable) {
        // A short of 1 or 0, sent as command 35.
        final byte[] outputData = new byte[2];
        JswGatewayBase.setBytesOfShort(outputData, 0, (short) (enable ? 1 : 0));
        JswGatewayCmd cmd = new JswGatewayCmd() {
            @Override
            public void run() {
                try {
                    p2pcmd.sendGatewayData(enableEncrypt, sessionHandle, m_bytSessionKey, (byte) 0, 35, 1, outputData, outputData.length);
                } catch (JswGeneralException e) {
                    e.printStackTrace();
                }
            }
        };
        cmdHandler.addToCmdQueue(cmd);
    }

    @Override
    public void factionReset() {
        JswGatewayCmd cmd = new JswGatewayCmd() {
            @Override
            public void run() {
                try {
                    // Command 51 with no payload. A send failure is only printed.
                    p2pcmd.sendGatewayData(enableEncrypt, sessionHandle, m_bytSessionKey, (byte) 0, 51, 0, null, 0);
                } catch (JswGeneralException e) {
                    e.printStackTrace();
                }
            }
        };
        cmdHandler.addToCmdQueue(cmd);
    }

    @Override
    public void setTestMode(boolean enable) {
        final byte[] outputData = new byte[2];
        // A short of 1 or 0, sent as command 34.
        JswGatewayBase.setBytesOfShort(outputData, 0, (short) (enable ? 1 : 0));
        JswGatewayCmd cmd = new JswGatewayCmd() {
            @Override
            public void run() {
                try {
                    p2pcmd.sendGatewayData(enableEncrypt, sessionHandle, m_bytSessionKey, (byte) 0, 34, 1, outputData, outputData.length);
                } catch (JswGeneralException e) {
                    e.printStackTrace();
                }
            }
        };
        cmdHandler.addToCmdQueue(cmd);
    }

    @Override
    public void setServiceCenterToolStatus(boolean enable) {
        // An int of 1 or 0, sent as command 105. handleSetRemoteAccess only logs the reply.
        final byte[] outputData = new byte[4];
        JswGatewayBase.setBytesOfInt(outputData, 0, enable ? 1 : 0);
        JswGatewayCmd cmd = new JswGatewayCmd() {
            @Override
            public void run() {
                try {
                    int nRet = p2pcmd.sendGatewayData(enableEncrypt, sessionHandle, m_bytSessionKey,
                            (byte)0 ,
                            105 ,
                            1  ,
                            outputData , outputData.length );

                    Log.d("sctOTP", "Send [SET_REMOTE_ACCESS] to gateway, nRet = " + nRet);
                } catch (JswGeneralException e) {}

            }
        };
        cmdHandler.addToCmdQueue(cmd);
    }

    public void fetchServiceCenterToolStatus()
    {
        // Command 106. handleGetRemoteAccess reports true only for a result of 1.
        JswGatewayCmd cmd = new JswGatewayCmd() {
            @Override
            public void run() {
                try {
                    int nRet = p2pcmd.sendGatewayData(enableEncrypt, sessionHandle, m_bytSessionKey,
                            (byte)0 ,
                            106 ,
                            1  ,
                            null,  0);

                    Log.d("sctOTP", "Send [GET_REMOTE_ACCESS]  to gateway, nRet = " + nRet);
                } catch (JswGeneralException e) {}

            }
        };
        cmdHandler.addToCmdQueue(cmd);
    }

    public void fetchOnTimePassword()
    {

        // Command 107. handleOtpGenerated passes the result on as a decimal string.
        JswGatewayCmd cmd = new JswGatewayCmd() {
            @Override
            public void run() {
                try {
                    int nRet = p2pcmd.sendGatewayData(enableEncrypt, sessionHandle, m_bytSessionKey,
                            (byte)0 ,
                            107 ,
                            1  ,
                            null,  0);

                    Log.d("sctOTP", "Send [GENERATE_RANDOM_CODE]  to gateway, nRet = " + nRet);
                } catch (JswGeneralException e) {}

            }
        };
        cmdHandler.addToCmdQueue(cmd);
    }

    public String getLocation() {
        return location;
    }

    public void setLocation(String location) {
        this.location = location;
    }


    @Override
    public void clearAllEvents() {
        // Sends command 17 through the queue, unlike clearEventList.
        JswGatewayCmd cmd = new JswGatewayCmd() {
            @Override
            public void run() {
                try {
                    p2pcmd.sendGatewayData(enableEncrypt, sessionHandle, m_bytSessionKey, (byte) 0, 17, 0, null, 0);
                } catch (JswGeneralException e) {
                    e.printStackTrace();
                }
            }
        };
        cmdHandler.addToCmdQueue(cmd);
    }

    public void clearEventGetHandlers() {
        // Drops the waiting handlers, so cameras that connect later no longer start an event
        // fetch.
        eventWaitConnectHandlerMap.clear();
    }

    private String fwverToString(byte[] bytes) {

        String s = "";
        for (int i = 0; i < bytes.length; i++) {
            char c = (char) (bytes[i] & 0xff);
            if (i < bytes.length - 1) {
                s = s + c + ".";
            } else {
                s = s + c;
            }
        }
        return s;
    }

    private void disconnectCamera() {

        // setIpCamDisconnect does not remove devices from the list, so the index loop visits every
        // device.
        for (int i = 0; i < getSubDeviceListCount(); i++) {
            IJswSubDevice subdev = getSubDevice(i);
            if (subdev.getType() == JswSubDeviceModelEnum.IPCAM && subdev.isConnected()) {
                Log.d("JswP2PGateway", "Start Disconnect Cam " + subdev.getCamDid());
                setIpCamDisconnect(subdev);
            }
        }
    }

    private byte[] getTimeBytes(long date, long time) {
        // Little-endian, low 32 bits of each value. Example: 0x01020304 becomes 04 03 02 01;
        // higher bits are dropped.
        byte[] ret = new byte[8];

        ret[0] = (byte) (date & 0xFF);
        ret[1] = (byte) ((date >> 8) & 0xFF);
        ret[2] = (byte) ((date >> 16) & 0xFF);
        ret[3] = (byte) ((date >> 24) & 0xFF);
        ret[4] = (byte) (time & 0xFF);
        ret[5] = (byte) ((time >> 8) & 0xFF);
        ret[6] = (byte) ((time >> 16) & 0xFF);
        ret[7] = (byte) ((time >> 24) & 0xFF);

        return ret;
    }


    @Override
    public int getContactCount() {
        return 0;
    }

    @Override
    public JswContactInfo getContatct(int idx) {
        return null;
    }

    @Override
    public boolean isUseDHCP() {
        return false;
    }

    @Override
    public boolean isUseSystemAlarm() {
        return false;
    }

    @Override
    public void addContatct(JswContactInfo contatct) {

    }

    @Override
    public void clearAllContacts() {
    }

    @Override
    public void removeContact(int idx) {
    }

    @Override
    public void clearAllSubDevice() {
    }

    @Override
    public void fetchContactList() {
    }

    @Override
    public void enableDHCP(boolean action) {
    }

    /**
     * Streams a firmware file from the app assets. init queues the header (69), start queues 70,
     * send splits the buffer into 1400-byte command 72 chunks and then queues 71, and finish
     * reports completion. Replies in handleIoctrl move it from step to step.
     */
    private class FirmwareUpdater {
        private static final int MAX_SEND = 1400;
        boolean canceled = false;
        int count = 0;

        private String filename = "";
        private Context context;
        private OnJswGatewayUpdate listener = null;
        private int dataLeft = 0;
        private int version = 0;
        List<JswDeviceSearchResult> list = new ArrayList<JswDeviceSearchResult>();
        byte[] buffer = null;

        public FirmwareUpdater(Context context, int version, String filename, OnJswGatewayUpdate listener) {
            this.filename = filename;
            this.context = context;
            this.listener = listener;
            this.version = version;
        }

        public void init() {

            // Reads the whole asset, using available() as its size. An IOException reports
            // FW_UPDATE_FAIL_FILE and returns without queuing anything.
            canceled = false;

            try {
                InputStream is = context.getAssets().open(filename);
                int size;
                try {
                    size = is.available();
                    buffer = new byte[size];
                    int read = 0;
                    while (read < size) {
                        int n = is.read(buffer, read, size - read);
                        if (n < 0) {
                            throw new IOException("Unexpected end of file");
                        }
                        read += n;
                    }
                } finally {
                    is.close();
                }

                Log.d("JswP2PGateway", "FWUPDATE FILESIZE=" + size);

            } catch (IOException e) {

                Log.d("JswP2PGateway", "FWUPDATE FAIL=OpenFile");
                e.printStackTrace();
                if (listener != null) {
                    listener.onFail(GeneralResultEnum.FW_UPDATE_FAIL_FILE);
                }

                return;
            }

            dataLeft = buffer.length;

            long checksum = checkSum(buffer);
            Log.d("JswP2PGateway", "FWUPDATE CHECKSUM=" + checksum);

            // 16-byte header: the version at offset 0, the checksum cast to int at offset 4, and
            // zeros after that.
            final byte[] outputData = new byte[16];
            JswGatewayBase.setBytesOfInt(outputData, 0, version);
            JswGatewayBase.setBytesOfInt(outputData, 0 + 4, (int) checksum);

            JswGatewayCmd cmd = new JswGatewayCmd() {
                @Override
                public void run() {
                    try {
                        Log.d("JswP2PGateway", "FWUPDATE FW");

                        p2pcmd.sendGatewayData(enableEncrypt, sessionHandle, m_bytSessionKey, (byte) 0, 69, 1, outputData, outputData.length);

                    } catch (JswGeneralException e) {
                        e.printStackTrace();
                    }
                }
            };
            cmdHandler.addToCmdQueue(cmd);

        }

        public void start() {
            // After a cancel this does nothing. Otherwise the listener hears the total size before
            // command 70 is queued.
            if (canceled) {
                return;
            }

            if (listener != null) {
                listener.onStart(dataLeft);
            }

            JswGatewayCmd cmd = new JswGatewayCmd() {
                @Override
                public void run() {
                    try {
                        Log.d("JswP2PGateway", "FWUPDATE START");

                        p2pcmd.sendGatewayData(enableEncrypt, sessionHandle, m_bytSessionKey, (byte) 0, 70, 0, null, 0);

                    } catch (JswGeneralException e) {
                        e.printStackTrace();
                    }
                }
            };
            cmdHandler.addToCmdQueue(cmd);
        }

        public void notifyFail(GeneralResultEnum error) {

            // After a cancel, failures are no longer reported.
            if (canceled) {
                return;
            }

            if (listener != null) {
                listener.onFail(error);
            }

        }

        public void stop() {

            // Command 71. It is queued after the send loop, even when that loop ended because of a
            // cancel.
            JswGatewayCmd cmd = new JswGatewayCmd() {
                @Override
                public void run() {
                    try {
                        Log.d("JswP2PGateway", "FWUPDATE STOP");

                        p2pcmd.sendGatewayData(enableEncrypt, sessionHandle, m_bytSessionKey, (byte) 0, 71, 0, null, 0);

                    } catch (JswGeneralException e) {
                        e.printStackTrace();
                    }
                }
            };
            cmdHandler.addToCmdQueue(cmd);

        }

        public void finish() {

            // After a cancel the finish is not reported.
            if (canceled) {
                return;
            }

            Log.d("JswP2PGateway", "FWUPDATE FINISH");
            if (listener != null) {
                listener.onFinish();
            }
        }

        public void send() {

            Log.d("JswP2PGateway", "FWUPDATE SEND Thread Begin");

            // The loop runs on its own thread, with 100 ms between chunks. Each chunk is only
            // queued, so sends go out in queue order.
            count = 0;

            new Thread(new Runnable() {
                public void run() {
                    while (dataLeft()) {
                        if (canceled) {
                            break;
                        }
                        ＿send();

                        try {
                            Thread.sleep(100);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                    }
                    stop();
                }
            }).start();
        }

        private void ＿send() {
            if (canceled) {
                return;
            }

            Log.d("JswP2PGateway", "FWUPDATE SEND Thread Left=" + dataLeft);

            if (listener != null) {
                listener.onProgress(buffer.length - dataLeft);
            }

            // Example: a 3000-byte file is sent as 1400, 1400 and 200 bytes. onProgress reports 0,
            // 1400 and 2800 before each chunk.
            int sendSize = (dataLeft > MAX_SEND) ? MAX_SEND : dataLeft;
            final byte[] outputData = new byte[sendSize];

            System.arraycopy(buffer, buffer.length - dataLeft, outputData, 0, sendSize);
            dataLeft -= sendSize;

            JswGatewayCmd cmd = new JswGatewayCmd() {
                @Override
                public void run() {
                    try {
                        Log.d("JswP2PGateway", "FWUPDATE SEND SIZE=" + outputData.length);

                        p2pcmd.sendGatewayData(enableEncrypt, sessionHandle, m_bytSessionKey, (byte) 0, 72, 1, outputData, outputData.length);

                    } catch (JswGeneralException e) {
                        e.printStackTrace();
                    }
                }
            };
            cmdHandler.addToCmdQueue(cmd);
        }

        public boolean dataLeft() {
            // True while bytes remain to be queued.
            if (dataLeft > 0) {
                return true;
            } else {
                return false;
            }
        }

        private long checkSum(byte[] data) {

            // Sum of the unsigned byte values. Example: 0x01 and 0xFF give 1 + 255 = 256.
            long sum = 0;

            for (int i = 0; i < data.length; i++) {

                sum = sum + (data[i] & 0xff);
            }

            return sum;
        }

        public void cancel() {
            // Checked by start, notifyFail, finish, ＿send and the send loop.
            canceled = true;
        }
    }

    /**
     * Waits 5 seconds, then tries to connect every unconnected IPCAM every 15 seconds while
     * autoCamera is true. The CopyOnWriteArrayList iterator works on a snapshot, so devices added
     * during a pass are picked up in the next pass.
     */
    class ThreadAutoCamera extends Thread {

        @Override
        public void run() {
            try {
                Thread.sleep(5000);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            while (autoCamera) {
                Log.d("JswP2PGateway", "Trying cam connection...");
                for (IJswSubDevice subdev : subDeviceList) {
                    if (subdev.getType() == JswSubDeviceModelEnum.IPCAM && !subdev.isConnected()) {
                        Log.d("JswP2PGateway", "Start connect cam " + subdev.getCamDid());
                        setIpCamConnect(subdev);
                    }
                }

                try {
                    Thread.sleep(15000);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }

            }
            autoCameraThread = null;
        }
    }

    private class ThreadGetEventList extends Thread {

        /**
         * Watchdog for the gateway part of an event search. It polls every 100 ms until
         * handleEventList marks the end page. On timeout it frees the gateway's slot in the wait
         * count, but only while it is still the current thread.
         */
        public void run() {
            super.run();
            isGetGatewayEventList = false;
            Date start = new Date();
            // Wait up to about 15 seconds for the event list to arrive
            for (int i = 0; i < 150; i++) {
                try {
                    Thread.sleep(100);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                if (isGetGatewayEventList) {
                    break;
                }
            }
            synchronized (eventWaitLock) {
                if (!isGetGatewayEventList && getEventListThread == this) {
                    Log.d("JswP2PGateway", "Get Gateway Event Timeout");
                    eventWaitCount--;
                    if (eventListListener != null && eventWaitCount <= 0) {
                        Log.d("JswP2PGateway", "Totally Finish");
                        eventListListener.OnEventSearchFinish();
                    }
                }
                // Only the current thread resets the flag, so a replaced thread cannot clear a
                // newer search's state.
                if (getEventListThread == this) {
                    isGetGatewayEventList = false;
                }
            }
            Log.d("JswP2PGateway", "Leave  Get Gateway Event List thread getDid()");
        }

        public void stopThread() {
            Log.d("JswP2PGateway", "stop getGatewayEventListThread Entry");
            try {

                // join blocks the caller until run returns, which can take the full polling
                // window. getEventListThread is then cleared.
                if (this.isAlive()) {
                    try {
                        this.join();

                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
            } catch (NullPointerException e) {

            }
            getEventListThread = null;
            Log.d("JswP2PGateway", "stop GetEventList Thread Exit");
        }

    }
}
