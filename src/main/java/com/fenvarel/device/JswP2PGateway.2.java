package com.fenvarel.device;

import android.os.Handler;
import android.os.Message;
import com.fenvarel.enums.DeviceArmTypeEnum;
import com.fenvarel.enums.DeviceModelEnum;
import com.fenvarel.enums.GatewayCmdEnum;
import com.fenvarel.enums.JswSubDeviceModelEnum;
import com.fenvarel.enums.PushStringLanguageEnum;
import com.fenvarel.enums.VendorEnum;
import com.fenvarel.event.JswEventInfo;
import com.fenvarel.exception.JswGeneralException;
import com.fenvarel.gatewayapi.JswCmdHandler;
import com.fenvarel.gatewayapi.JswGatewayCmd;
import com.fenvarel.ifaces.IJswGatewayApi;
import com.fenvarel.ifaces.IJswSubDevice;
import com.fenvarel.ifaces.OnEventListListener;
import com.fenvarel.ifaces.OnGatewayInevitabilityListener;
import com.fenvarel.ifaces.OnGatewayListener;
import com.fenvarel.ifaces.OnSubDevicePairListener;
import com.fenvarel.info.JswScenario;
import com.fenvarel.info.JswScenarioAction;
import com.jswutils.MLog;
import com.p2p.pppp_api.JswGatewayBase;
import com.p2p.pppp_api.JswGatewayDev;
import com.p2p.pppp_api.JswGatewayLink;
import com.p2p.pppp_api.JswGatewayLinkTarget;
import com.p2p.pppp_api.JswP2PCmd;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.Random;

/**
 * GATEWAY。
 * 
 */
public class JswP2PGateway extends JswP2PDevice implements IJswGatewayApi
{
	private static final MLog Log = new MLog(true);

	/**
	 * Local arm state starts as DISARM. setArmType queues a command but does not change this
	 * field.
	 */
	private DeviceArmTypeEnum armType = DeviceArmTypeEnum.DISARM;
	private PushStringLanguageEnum pushStringLanguageID;

	private final JswCmdHandler cmdHandler = new JswCmdHandler();

	// List of sub-devices that connected to the gateway
	private List<JswSubDevice> subDeviceList = new ArrayList<JswSubDevice>();

	private boolean isNewGatewayPropDataStructure = false;
	private OnGatewayListener gatewayListener = null;

	private boolean enableEncrypt;
	protected byte[] m_bytSessionKey;

	// ADD/DEL SUB-DEVICE POS.
	private OnSubDevicePairListener pairListener;
	// ADD/DEL SUB-DEVICE NEG.

	// SET/GET INEVITABILITY STATUS POS.
	private OnGatewayInevitabilityListener mOnGatewayInevitabilityListener;
	// SET/GET INEVITABILITY STATUS NEG.

	// EVENT MANAGEMENT POS.
	private OnEventListListener eventListListener;
	// 标记是否执行了获取网关事件的操作
	private boolean isGetGatewayEventList;
	// 获取事件列表的线程
	private ThreadGetEventList getEventListThread;
	// 尚未返回结果的事件列表请求数
	private int eventWaitCount;
	// 未连接的摄像头按DID等待连接结果的Handler
	private Map<String, Handler> eventWaitConnectHandlerMap;
	// EVENT MANAGEMENT NEG.

	/**
	 * 将预警状态信息排入发送队列，发送到网关。
	 */
	@Override
	public void checkInevitabilityStatus(final int inevitabilityInfo)
	{
		Log.w("JswP2PGateway", "checkInevitabilityStatus()");
		final byte[] dataSend = new byte[4];
		// Payload is the single 4-byte int written at offset 0.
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
		// The command runs later from cmdHandler's queue. enableEncrypt, sessionHandle and
		// m_bytSessionKey are read from the fields when it runs, not when it is queued. A send
		// failure is only printed.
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
		// The listener is told before the abort command is queued, so it hears of it before
		// anything is sent.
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
		// Only notifies the listener. Nothing is sent to the gateway here.
		Log.d("JswP2PGateway", "inevitabilityArmAnyway()");
		if (null != mOnGatewayInevitabilityListener)
		{
			mOnGatewayInevitabilityListener.onArmAnyway(arm);
		}
	}

	/**
	 * Packs one action into the flag word: on=1, record=2, preview=4, preset 1/2/3 = 8/16/32,
	 * doorbell ring=64. For example, on + record + preset 2 gives 1+2+16 = 19. Presets outside 1
	 * to 3 add nothing. DOORCHIME actions send the preset number itself instead of bits.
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
		IJswSubDevice mainDevice = scenario.getMainDevice();
		int cnt = actionList.size();
		// The scenario carries the new action count before JswGatewayLink is built from it.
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

		// Only the first 12 bytes of the link data are used as the header.
		System.arraycopy(SceneInfoArray, 0, dataByte, 0, 12);

		// Targets start right after the header and each takes 8 bytes. With 3 actions they sit at
		// offsets 12, 20 and 28, and the buffer is 36 bytes long.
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

	private byte[] scenarioToData(JswScenario scenario)
	{
		IJswSubDevice mainDevice = scenario.getMainDevice();
		JswGatewayLink mLink = new JswGatewayLink(scenario, mainDevice.getType());

		// Header only, with no target entries. The enable flag travels in these 12 bytes.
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
						p2pcmd.sendGatewayData(enableEncrypt, sessionHandle, m_bytSessionKey, (byte) 0, 19,
								0, null, 0);
					} catch (JswGeneralException e)
					{
						e.printStackTrace();
					}
				}
			}
		};
		cmdHandler.addToCmdQueue(cmd);
	}

	@Override
	public void fetchScenarioActions(JswScenario targetScenario)
	{
		Log.d("JswP2PGateway", "fetchScnearioAction, dev ID= " + targetScenario.getMainDevice().getSerialId());
		byte[] mData;
		// The payload always starts with the 4-byte serial id. GATEWAY adds sun type and time
		// shift as one byte each, keeping only their low 8 bits. BUTTON, DOOR_SENSOR and IPCAM add
		// a 2-byte state of 1 or 0.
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

		// The switch assigns mData in every branch, so it is copied into a final local for the
		// queued command to capture.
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
					}
				}
			}
		};
		cmdHandler.addToCmdQueue(cmd);
	}

	@Override
	public void updateScenario(JswScenario targetScenario, List<JswScenarioAction> actionList)
	{
		// A null scenario or main device returns without sending. actionList must be non-null,
		// since it is read on the next line.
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
		// An empty action list produces a 12-byte header with an action count of 0.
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

		// The flag is written into the caller's scenario before serializing, so the header sent
		// carries the new value.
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
		// Resets the per-request state and starts the worker thread before any request goes out.
		isGetGatewayEventList = false;
		eventListListener = listener;
		eventWaitCount = 0;
		getEventListThread = new ThreadGetEventList();
		getEventListThread.start();

		if (null != startDate && null != endDate)
		{
			byte[] mData;
			// Date.getTime() is in milliseconds and the gateway gets whole seconds, truncated. For
			// example, 1,700,000,999 ms becomes 1,700,000 s.
			long sTime = startDate.getTime() / 1000;
			long eTime = endDate.getTime() / 1000;
			mData = getTimeBytes(sTime, eTime);
			try
			{
				// Every outstanding request raises eventWaitCount before it is sent. The finish
				// callback fires only when the count falls to zero or below, so no caller sees
				// zero early.
				eventWaitCount++;
				// Unlike most commands here, this is sent directly on the calling thread rather
				// than through cmdHandler.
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
				eventWaitCount++;
				Log.d("JswP2PGateway", "Get GATEWAY Event withOUT time interval.");
				p2pcmd.sendGatewayData(enableEncrypt, sessionHandle, m_bytSessionKey, (byte) 0, 16, 0, null, 0);
			} catch (JswGeneralException e)
			{
				e.printStackTrace();
			}
		}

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
									// For DWH and DWS models the event name gets the 1-based
									// camera index. For example, index 0 becomes "Name-1".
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
							// Decrements for each camera that finishes. The caller's finish is
							// reported once, when the count reaches zero or below.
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

					};
					if (cam.isConnected())
					{
						Log.d("JswP2PGateway", "getEventList, isConnected=true" + ", cam=" + cam.getName());
						// The count is raised before the call, so a camera that finishes
						// immediately cannot drive the total to zero too soon.
						eventWaitCount++;
						cam.getEventList(startDate, endDate, camListener);
					}
					else
					{
						Log.d("JswP2PGateway", "getEventList, isConnected=false" + ", cam=" + cam.getName());
						// A disconnected camera is counted now. Its handler either fetches its
						// events or counts it as finished once a message arrives.
						eventWaitCount++;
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
						// Keyed by camera DID, so a later request for the same DID replaces the
						// earlier handler.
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
			// Sent directly on the calling thread, not through cmdHandler.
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
		// An arm value matching none of the three cases, including null, leaves cmd at 0, and 0 is
		// what gets sent.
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


	/**
	 * Blocks the calling thread for 3000 ms, then reports a random id as the paired device.
	 * pairListener must be set.
	 */
	private void fakePair()
	{
		try
		{
			Thread.sleep(3000);
		} catch (InterruptedException e)
		{
			e.printStackTrace();
		}
		pairListener.OnPairSuccess(createRandomDid());
	}

	private int createRandomDid()
	{
		Random rd = new Random();
		// The id may be any int, including negative values and zero.
		return rd.nextInt();
	}

	/**
	 * 将子设备信息发送到网关进行配对。
	 */
	@Override
	public void pairSubDevice(IJswSubDevice iDev, VendorEnum vendorEnum)
	{
		final JswGatewayDev subdev = new JswGatewayDev(iDev);

		JswGatewayCmd cmd = new JswGatewayCmd() {
			@Override
			public void run()
			{
				try
				{
					// Built inside run(), so the data layout follows isNewGatewayPropDataStructure
					// at send time, not at enqueue time.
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
		// Encoded with the platform default charset. A null adminPwd throws here, before anything
		// is queued.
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

}
