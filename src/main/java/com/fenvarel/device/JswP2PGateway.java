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

/**
 * Gateway device that queues most requests to the gateway on a JswCmdHandler. A queued command
 * reads enableEncrypt, sessionHandle and m_bytSessionKey when it runs, not when it is queued.
 */
public class JswP2PGateway extends JswP2PDevice implements IJswGatewayApi {

	/**
	 * Runs fakeConnect once on its own thread. The timeOut passed in replaces the default of 2.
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
			// Clears the outer reference once fakeConnect returns, so a null fakeConnectThread
			// means this thread has finished or never started.
			fakeConnectThread = null;
		}
	}

	/**
	 * Runs fakePair once on its own thread. The timeOut passed in replaces the default of 30.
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
			// Clears the outer reference once fakePair returns, so a null fakePairThread means
			// this thread has finished or never started.
			fakePairThread = null;
		}
	}

	private static final String TAG = "JswP2PGateway";

	private static final MLog Log = new MLog(true);

	/**
	 * 32-byte key passed with every gateway send, together with enableEncrypt.
	 */
	protected byte[] m_bytSessionKey = new byte[32];
	private String location;
	private boolean isLowBattery = false;

    private PushStringLanguageEnum pushStringLanguageID = PushStringLanguageEnum.LAN_ID_ENGLISH;

	private final JswCmdHandler cmdHandler = new JswCmdHandler();

	/***
	 * List of sub devices
	 */
	private List<JswSubDevice> subDeviceList = new ArrayList<JswSubDevice>();
	private Map<String, Handler> eventWaitConnectHandlerMap = new HashMap<String, Handler>();	//结构为：[camDid, handler]，用于获取事件时等待摄像头连接结果

    private OnGatewayCityInfoListener gatewayCityInfoListener = null;
	private OnGatewayPropListener gatewayPropListener = null;

	private OnGatewaySirenPropListener sirenPropListener = null;

	private OnGatewayMCUListener mMcuListener = null;

	private OnGatewayInevitabilityListener mOnGatewayInevitabilityListener = null;

	boolean isFetchSubdeviceList;
	private boolean isNewGatewayPropDataStructure;
	private boolean panicing;
	private boolean recording;
	private DeviceArmTypeEnum armType = DeviceArmTypeEnum.DISARM;
	private boolean isSearchEvent = false;
	private List<JswSchedule> scheduleList = new ArrayList<JswSchedule>();
	private List<JswContactInfo> contactList = new ArrayList<JswContactInfo>();
	private List<JswZoneInfo> zoneList = new ArrayList<JswZoneInfo>();
	private List<JswHotKeyInfo> hotkeyInfoList = new ArrayList<JswHotKeyInfo>();
	private OnGatewayListener gatewayListener = null;
	private final JswP2PGatewayReadResult readResult = new JswP2PGatewayReadResult();
	private final int AUTH_TIMEOUT = 500;
	private final int STREAM_TIMEOUT = 500;
	private boolean enableEncrypt = false;
	private int eventWaitCount = 0;
	private boolean isFirstGetGwState = false;
	private OnEventListListener eventListListener = null;
	private boolean isGetGatewayEventList = false;
	private ThreadGetEventList getEventListThread = null;
	private OnSubDevicePairListener pairListener = null;
	ThreadFakePairDev fakePairThread = null;
	private JswSubDevice gatewaySubDevice = null;
	private boolean isDevInit = false;
	OnDeviceConnectListener fakeConnectListener = null;
	ThreadFakeConnectDev fakeConnectThread = null;

	/***
	 * Reports IP camera connection results and wakes up a handler waiting for that camera
	 */
	JswSubDeviceIpCamV2.SubDeviceListener ipCamListener = new JswSubDeviceIpCamV2.SubDeviceListener() {
		@Override
		public void onConnectSuccess(JswSubDeviceIpCamV2 cam) {
			Log.d(TAG, "Connect Success, dev Name= " + cam.getName());
			cam.setConnected(true);
			if (gatewayListener != null)
				gatewayListener.onDeviceStatusChanged(cam, SubDeviceStatusEnum.CONNECTED);

			Log.d(TAG, "getEventList, onConnectSuccess - 1, cam=" + cam.getName());
			String camDid = cam.getCamDid();
			// The map holds at most one handler per camera DID, so a second registration for the
			// same camera replaces the first.
			Handler handler = eventWaitConnectHandlerMap.get(camDid);
			if (handler != null) {
				Log.d(TAG, "getEventList, onConnectSuccess - 2, cam=" + cam.getName());
				// Message 1 means connected. onConnectFail sends 0 instead.
				handler.sendEmptyMessage(1);
				// Removing the entry means each registered handler is woken at most once. A later
				// result for the same camera is only logged.
				eventWaitConnectHandlerMap.remove(camDid);
			} else {
				Log.w(TAG, "getEventList, onConnectSuccess, did=" + cam.getCamDid() + ", cam=" + cam.getName());
			}
		}

		@Override
		public void onConnectFail(JswSubDeviceIpCamV2 cam) {
			cam.setConnected(false);
			Log.d(TAG, "Connect  Fail, dev Name= " + cam.getName());
			if (gatewayListener != null)
				gatewayListener.onDeviceStatusChanged(cam, SubDeviceStatusEnum.DISCONNECTED);

			Log.d(TAG, "getEventList, onConnectFail - 1, cam=" + cam.getName());
			String camDid = cam.getCamDid();
			Handler handler = eventWaitConnectHandlerMap.get(camDid);
			// Wakes the waiting handler with 0 so it stops waiting instead of hanging until some
			// timeout.
			if (handler != null) {
				Log.d(TAG, "getEventList, onConnectFail - 2, cam=" + cam.getName());
				handler.sendEmptyMessage(0);
				eventWaitConnectHandlerMap.remove(camDid);
			} else {
				Log.w(TAG, "getEventList, onConnectFail, did=" + cam.getCamDid() + ", cam=" + cam.getName());
			}
		}
	};

	private OnGatewayScheduleListener scheduleListener = null;
	private JswNotificationInfo notiInfo = new JswNotificationInfo();
	private OnGatewayNotificationListener notificationListener = null;
	OnGatewaySettingListener settingListener = null;
	OnGatewayNetInfoListener netListener = null;
	OnGatewayTempHumidListener TempHumidlistener = null;
	ThreadAutoCamera autoCameraThread = null;
	boolean autoCamera = false;
	FirmwareUpdater updater = null;
	private OnGatewayTimeListener onGatewayTimeListener = null;
	private OnGatewayTimeZoneListener onGatewayTimeZoneListener = null;
	private OnGatewayExtraSettingListener onGatewayExtraSettingListener = null;

	/***
	 * Constructor
	 */
	public JswP2PGateway(String did, String userName, String password) {
		super(JswP2PDeviceModelEnum.JSW_P2P_DEVICE_GATEWAY, did, userName, password);
	}

	public boolean isLowBattery() {
		return isLowBattery;
	}

    /***
     * Set listener
     * @param l
     */
    @Override
    public void setListener(OnGatewayListener l) {
        // Null is accepted. Queued commands then fail without telling anyone, because every
        // onCmdFail call is guarded.
        gatewayListener = l;

        Log.d(TAG, "Set Listener" + gatewayListener);

        if (gatewayListener == null) {
	    	Log.d(TAG, "Listener is null");
        }
    }

	@Override
	public void fetchSubDeviceList() {
		Log.d(TAG, "fetchSubDeviceList()");

		// Set before the command is queued and not reset when the send fails.
		isFetchSubdeviceList = true;

		JswGatewayCmd cmd = new JswGatewayCmd() {
	        @Override
	        public void run() {
				try {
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
    	// The device wrapper is built now. Its bytes are produced when the command runs, using the
    	// value isNewGatewayPropDataStructure has at that time.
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
		// No range check. An out-of-range position throws IndexOutOfBoundsException from List.get.
		return subDeviceList.get(position);
	}

	/**
	 * Linear scan by serial id. Returns the first match, or null when no sub device has that id.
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
		// A bad position throws here. The null check below only covers a null entry in the list.
		JswSubDevice dev = subDeviceList.get(position);
		if (dev == null) {
			return;
		}

		if (dev.getType() == JswSubDeviceModelEnum.IPCAM) {
			// The IP camera is disconnected at once on the caller's thread, before the delete
			// command is even queued.
			setIpCamDisconnect(dev);
		}

		final JswGatewayDev data = new JswGatewayDev(dev);

		JswGatewayCmd cmd = new JswGatewayCmd() {
	        @Override
	        public void run() {
				try {
					// Only the id bytes are sent for a delete. The device stays in subDeviceList
					// in this method.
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
		// Throws for an out-of-range position, so the null check below only catches a null entry.
		final JswSubDevice dev = subDeviceList.get(position);
		Log.d(TAG, "clearLowBattery(" + position + "): " + 
				(dev == null ? null : dev.getName()));
		
		if (dev == null)
			return;
		
		JswGatewayCmd cmd = new JswGatewayCmd() {
	        @Override
	        public void run() {
				try {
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
	 * Same command as clearLowBattery, but it takes the device itself and passes 255 as the third
	 * value instead of 0.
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
		Log.d(TAG, "setPushStringLanguage(): PushStringLanguage=" + pushStringLanguage);
		JswGatewayPushStringLanguage data = new JswGatewayPushStringLanguage(pushStringLanguage);
		// Sent directly on the caller's thread, not queued. It can go out ahead of commands still
		// waiting in cmdHandler, and a failure is only printed.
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
					// A failure here is only printed and never reported through onCmdFail.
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
					// A failure here is only printed and never reported through onCmdFail.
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
		// The selection type is computed now, so changing notificationArray after this call has no
		// effect on what is sent.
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
					// gatewayCityInfo is read when the command runs, so changes made to it before
					// then are sent.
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
		// Replaces any listener from an earlier call, including one whose request is still queued.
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
}
