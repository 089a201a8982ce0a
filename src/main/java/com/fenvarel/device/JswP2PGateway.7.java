package com.fenvarel.device;
import com.fenvarel.enums.GatewayCmdEnum;
import com.fenvarel.enums.GeneralResultEnum;
import com.fenvarel.enums.JswSubDeviceModelEnum;
import com.fenvarel.enums.WeekdayEnum;
import com.fenvarel.exception.JswGeneralException;
import com.fenvarel.gatewayapi.JswCmdHandler;
import com.fenvarel.gatewayapi.JswGatewayCmd;
import com.fenvarel.ifaces.IJswGatewayApi;
import com.fenvarel.ifaces.IJswSubDevice;
import com.fenvarel.ifaces.OnGatewayListener;
import com.fenvarel.ifaces.OnGatewayNotificationListener;
import com.fenvarel.ifaces.OnGatewayScheduleListener;
import com.fenvarel.info.JswHotKeyInfo;
import com.fenvarel.info.JswNotificationInfo;
import com.fenvarel.info.JswSchedule;
import com.fenvarel.info.JswZoneInfo;
import com.jswutils.MLog;
import com.p2p.pppp_api.JswGatewayBase;
import com.p2p.pppp_api.JswGatewayHotKey;
import com.p2p.pppp_api.JswGatewayPush;
import com.p2p.pppp_api.JswGatewaySchedule;
import com.p2p.pppp_api.JswGatewayZone;
import com.p2p.pppp_api.JswP2PCmd;
import java.util.ArrayList;
import java.util.List;

/**
 * Gateway operations built on a P2P device session. Each public method builds its payload and
 * queues a command on cmdHandler, so the send happens later and the method returns without a
 * result. Send failures reach gatewayListener.onCmdFail only when a listener is set and the method
 * reports them.
 */
public class JswP2PGateway extends JswP2PDevice implements IJswGatewayApi {
	static private final MLog Log = new MLog(true);
	private boolean enableEncrypt = false;
	private final JswCmdHandler cmdHandler = new JswCmdHandler();
	protected byte[] m_bytSessionKey;
	private OnGatewayScheduleListener scheduleListener;
	private OnGatewayNotificationListener notificationListener;
	private List<JswSchedule> scheduleList = new ArrayList<JswSchedule>();
	private List<JswHotKeyInfo> hotkeyInfoList = new ArrayList<JswHotKeyInfo>();
	private OnGatewayListener gatewayListener = null;

	@Override
	public void updateHotKeyInfo(final JswHotKeyInfo hotkeyInfo) {
		Log.d("JswP2PGateway", "updateHotKeyInfo()");

		JswHotKeyInfo hotKeyInfo = getHotKeyById(hotkeyInfo.getHotkeyId());

		// The identity check matters: if the caller passes the cached instance itself, clear()
		// below would empty the very list being copied, and the hotkey would end up with no
		// targets.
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

		// The payload is built from the caller's object, not the cached one, and is fixed now.
		// Later edits to hotkeyInfo do not change what is sent.
		final byte[] data = JswGatewayHotKey.toFullHotKeyData(hotkeyInfo);

		JswGatewayCmd c = new JswGatewayCmd() {
			@Override
			public void run() {
				try {
					// Add, update and remove of hotkeys all use command 111. Only the payload
					// tells them apart.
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

		// Picks the first unused id after a run of consecutive ids. For ids 1,2,4 it gives 3; for
		// 1,2,3 it gives 4; for an empty list or a first id of 3 it gives 1. This relies on the
		// list being in ascending id order. Otherwise it can return an id already in use.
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

		if (hotkeyInfoList == null) return;
		// Guards only the upper bound. A negative pos still throws from get().
		if (hotkeyInfoList.size() <= pos) return;
		JswHotKeyInfo hotkeyInfo = hotkeyInfoList.get(pos);

		Log.d("JswP2PGateway", "Remove hotkey index= " + pos + ", id=" + hotkeyInfo.getHotkeyId() + ", P= " + hotkeyInfo);

		// A removal is sent as a hotkey record carrying -1 in the last field. The cached
		// hotkeyInfoList is not changed here.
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

		// The list is emptied now, before the gateway replies. Until it is refilled,
		// createNewSchedule and the overlap checks see no schedules.
		scheduleList.clear();

		// Fetch Schedule List
		final byte[] data = new byte[4];
		// The serial id is packed into the 4-byte payload.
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
		// Same first-gap id search as createNewHotKeyInfo, and it also needs scheduleList in
		// ascending id order.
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
		// Times are compared as minutes since midnight, e.g. 08:30 becomes 510.
		int srcStartTime = srcSchedule.getStartHour() * 60 + srcSchedule.getStartMinute();
		int srcEndTime = srcSchedule.getEndHour() * 60 + srcSchedule.getEndMinute();
		int dstStartTime = dstSchedule.getStartHour() * 60 + dstSchedule.getStartMinute();
		int dstEndTime = dstSchedule.getEndHour() * 60 + dstSchedule.getEndMinute();

		// Two schedules clash only on a weekday both repeat on. The bounds are inclusive, so
		// 08:00–09:00 and 09:00–10:00 count as overlapping.
		for (int r = 0; r < 7; r++) {
			WeekdayEnum day = WeekdayEnum.getInstance(r);
			if (srcSchedule.getRepeat(day) && dstSchedule.getRepeat(day)) {
				// The first two clauses catch a src endpoint inside dst. The third catches dst
				// starting inside src, which covers dst lying wholly within src.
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
			// A schedule never clashes with its own stored version, so an update can keep its old
			// time slot.
			if (schedule.getId() == scheduleInfo.getId()) continue;
			if (isDuplicateSchedule(scheduleInfo, schedule)) return true;
		}
		return false;
	}

	@Override
	public void addSchedule(IJswSubDevice subDevice, JswSchedule scheduleInfo) {
		// The caller's schedule is changed even when a check below rejects it.
		scheduleInfo.setDevId(subDevice.getSerialId());

		// The checks run in this order: time range, then overlap, then id already present. Only
		// the first failure is reported.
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
					// Add and update both send command 46. Add differs only in the local check
					// that the id is not yet cached.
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
		scheduleInfo.setDevId(subDevice.getSerialId());

		// An unknown id returns silently, with no onCmdFail callback.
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
		scheduleInfo.setDevId(subDevice.getSerialId());

		// Unlike add, update does not require the id to exist in scheduleList.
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
		// Each call replaces the stored listener. The request has no payload, and send failures
		// are not reported.
		this.notificationListener = listener;

		JswGatewayCmd c = new JswGatewayCmd() {
			@Override
			public void run() {
				try {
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
				// The payload is built when the command runs, so it uses the firmwareVersion and
				// info contents at that moment. Versions of 209 and above use the newer layout.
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
		// Models other than the power switch and the sirens keep -1. The command is still queued
		// but sends nothing and reports nothing.
		int type = -1;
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

		final byte[] data = new JswGatewayZone(info).getIdData();

		JswGatewayCmd c = new JswGatewayCmd() {
			@Override
			public void run() {
				try {
					// Command 36 is sent with only the zone id as payload.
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

}
