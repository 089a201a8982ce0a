package com.fenvarel.device;

import com.fenvarel.enums.GatewayCmdEnum;
import com.fenvarel.enums.GeneralResultEnum;
import com.fenvarel.enums.JswSubDeviceModelEnum;
import com.fenvarel.enums.SubDeviceStatusEnum;
import com.fenvarel.ifaces.IJswGatewayApi;
import com.fenvarel.ifaces.IJswSubDevice;
import com.fenvarel.ifaces.OnGatewayInevitabilityListener;
import com.fenvarel.ifaces.OnGatewayListener;
import com.fenvarel.ifaces.OnGatewayScheduleListener;
import com.fenvarel.info.JswHotKeyInfo;
import com.fenvarel.info.JswHotKeyTarget;
import com.fenvarel.info.JswScenario;
import com.fenvarel.info.JswScenarioAction;
import com.fenvarel.info.JswSchedule;
import com.fenvarel.info.JswZoneInfo;
import com.jswutils.MLog;
import com.p2p.pppp_api.JswGatewayArmtable;
import com.p2p.pppp_api.JswGatewayBase;
import com.p2p.pppp_api.JswGatewayDev;
import com.p2p.pppp_api.JswGatewayEvent;
import com.p2p.pppp_api.JswGatewayHotKey;
import com.p2p.pppp_api.JswGatewayLink;
import com.p2p.pppp_api.JswGatewayLinkTarget;
import com.p2p.pppp_api.JswGatewaySchedule;
import com.p2p.pppp_api.JswGatewayZone;
import com.p2p.pppp_api.JswP2PGatewayReadResult;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * P2P gateway that keeps local copies of its sub devices, zones, hot keys and schedules. It
 * rebuilds them from binary gateway replies and reports results through the listeners.
 */
public class JswP2PGateway extends JswP2PDevice implements IJswGatewayApi {

    private final static MLog Log = new MLog(true);

    /**
     * Selects which gateway device record layout and length handleDevTree uses.
     */
    private boolean isNewGatewayPropDataStructure;
    private String location;

    private List<JswSubDevice> subDeviceList = new ArrayList<>();
    private List<JswSchedule> scheduleList = new ArrayList<>();
    private List<JswZoneInfo> zoneList = new ArrayList<>();
    private List<JswHotKeyInfo> hotkeyInfoList = new ArrayList<>();

    private OnGatewayListener gatewayListener = null;

    /**
     * Shared buffer filled by the read path. handleUpdateSensor reads from this field directly.
     */
    private final JswP2PGatewayReadResult readResult = new JswP2PGatewayReadResult();

    private OnGatewayInevitabilityListener mOnGatewayInevitabilityListener;
    /**
     * When true, a command 9 device tree reply is not reported as FETCH_SUBDEVICE and does not
     * start a battery fetch.
     */
    private boolean isDevInit;


    private void handleAbortOutInevitabilityStatus(JswP2PGatewayReadResult readResult) {
        Log.d("JswP2PGateway", "handleAbortOutInevitabilityStatus(): count= " + readResult.getHeader().getCount() + ", err= " + readResult.getHeader().getErrCode());
        // Only a reply whose count is exactly 1 counts as a successful abort. Any other count is
        // only logged.
        if (1 == readResult.getHeader().getCount()) {
            if (mOnGatewayInevitabilityListener != null) {
                mOnGatewayInevitabilityListener.onAbortSuccess();
            }
        }
    }

    private void handleTimeoutInevitabilityStatus(JswP2PGatewayReadResult readResult) {
        Log.d("JswP2PGateway", "handleTimeoutInevitabilityStatus(): count= " + readResult.getHeader().getCount() + ", err= " + readResult.getHeader().getErrCode());
        // The timeout listener fires only when count is exactly 1.
        if (1 == readResult.getHeader().getCount()) {
            if (mOnGatewayInevitabilityListener != null) {
                mOnGatewayInevitabilityListener.onTimeoutReceived();
            }
        }
    }

    // Reads the events from the gateway's own read result buffer (the field), not from the argument
    private void handleUpdateSensor(JswP2PGatewayReadResult result) {
        List<JswSubDevice> updateList = new ArrayList<>();// update device list

        int eventCount = readResult.getHeader().getCount();
        JswGatewayEvent event = new JswGatewayEvent();
        JswSubDevice dev = null;

        Log.d("JswP2PGateway", "Event count=" + eventCount);

        int offset = 0;
        for (int i = 0; i < eventCount; i++) {
            // Each event record is 16 bytes. Parsing stops at the first record that is short or
            // that setData rejects, and the remaining events are ignored.
            if (readResult.getDataSize() < offset + 16) {
                break;
            }

            if (!event.setData(readResult.getDataBuf(), offset)) {
                break;
            }

            JswSubDeviceModelEnum _dev = JswSubDeviceModelEnum.getInstanceById(event.getProdtype());
            // Events from the gateway itself update the gateway device and are not looked up in
            // the sub device list.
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
                    // The status is applied even when UNKNOWN, but the listener is only told about
                    // recognised statuses.
                    if (status != SubDeviceStatusEnum.UNKNOWN) {
                        gatewayListener.onDeviceStatusChanged(dev, status);
                    }

                }
            }
            offset += 16;
        }

    }


    private void handleZone(JswP2PGatewayReadResult readResult) {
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
                    // A matched zone is taken out of the old list so the same object is reused.
                    // Any zone absent from this reply is dropped when zoneList is replaced below.
                    zoneList.remove(j);
                    break;
                }
            }
            if (t_zone == null) {
                t_zone = new JswZoneInfo();
            }

            t_zone.setId(gwZone.getId());
            t_zone.setName(gwZone.getName());

            int devOffset = offset + 36;
            for (int j = 0; j < gwZone.getCount(); j++) {
                if (readResult.getDataSize() < devOffset + 4) {
                    break;
                }

                int did = JswGatewayBase.bytesToInt(readResult.getDataBuf(), devOffset, 4);
                Log.w("JswP2PGateway", "did= " + did);

                JswSubDevice jswSubDevice = (JswSubDevice) getSubDeviceById(did);
                if (null != jswSubDevice) {
                    // Devices are stored as clones, so later status updates to the live sub device
                    // do not show up in the zone's list.
                    t_zone.getDevList().add(jswSubDevice.clone());
                }

                devOffset += 4;
            }

            newZoneList.add(t_zone);

            // Each zone record is a 36-byte header followed by getCount() 4-byte device ids, so a
            // zone listing 3 devices advances the offset by 36 + 3 * 4 = 48.
            offset += 36 + gwZone.getCount() * 4;
        }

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

            // The reused hot key object keeps its identity, but its targets are rebuilt from this
            // reply so they are not appended twice.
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
                hotkeyTarget.setDevice(_findSubDeviceById(hotkeyTarget.getDid()));
                hotkeyInfo.getHotkeyTargetList().add(hotkeyTarget);
                devOffset += 16;
            }

            newHotkeyList.add(hotkeyInfo);
            // Each hot key record is a 48-byte header followed by getCount() 16-byte targets, so a
            // hot key with 2 targets advances the offset by 48 + 2 * 16 = 80.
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

    private OnGatewayScheduleListener scheduleListener;

    private void handleScheduleList(JswP2PGatewayReadResult readResult) {
        int count = readResult.getHeader().getCount();
        Log.d("JswP2PGateway", "ScheduleList count= " + count);

        // The list is cleared before parsing, so a short or failed reply leaves it partly filled
        // or empty. That list is still passed to the schedule listener.
        scheduleList.clear();
        int singleDataLen = 16;

        int offset = 0;

        for (int i = 0; i < count; i++) {
            // Each schedule record is a fixed 16 bytes.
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
        this.isDevInit = isDevInit;
    }

    private void handleDevTree(JswP2PGatewayReadResult readResult) {
        JswGatewayDev gwDev = new JswGatewayDev();

        boolean retVal = false;

        int count = readResult.getHeader().getCount();

        // Error code 4 means the pairing timed out. Nothing is parsed and no listener callback
        // fires for this reply.
        if (readResult.getHeader().getErrCode() == 4) {
            Log.w("JswP2PGateway", "- PAIR_TIME_OUT !!");
        } else {
            int offset = 0;
            for (int i = 0; i < count; i++) {
                // Record length depends on isNewGatewayPropDataStructure, so the flag must match
                // the gateway's layout or every offset after the first record is wrong.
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

            if (null != gatewayListener) {
                // Command 9 while the device is not initialising is reported as a list fetch and
                // is followed by a battery status fetch. Any other command counts as an add.
                if ((9 == readResult.getHeader().getCommand()) && (!isDevInit)) {
                    gatewayListener.onCmdSuccess(GatewayCmdEnum.FETCH_SUBDEVICE);
                    fetchSubDeviceBatteryStatus();
                } else {
                    if (readResult.getHeader().getErrCode() == 0) {
                        gatewayListener.onCmdSuccess(GatewayCmdEnum.ADD_SUBDEVICE);
                    } else {
                        // Only command 10 reports an add failure. Any non-zero error code still
                        // triggers a full sub-device list refresh.
                        if ((10 == readResult.getHeader().getCommand())) {// add subDevice fail callback
                            gatewayListener.onCmdFail(GatewayCmdEnum.ADD_SUBDEVICE, GeneralResultEnum.CMD_FAIL);
                        }
                        fetchSubDeviceList();
                    }
                }
            }

            if (retVal) {
                Log.d("JswP2PGateway", "Device Added");
                if (null != gatewayListener) {
                    gatewayListener.onSubDeviceCountChanged();
                }
            }
        }
    }

    private void handleDeleteDev(JswP2PGatewayReadResult readResult) {
        int count = readResult.getHeader().getCount();

        int offset = 0;
        boolean retVal = false;
        for (int i = 0; i < count; i++) {
            // Each removed id is a 4-byte integer. Ids not found locally are ignored.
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

            // Count change is reported only when at least one local device was actually removed.
            if (retVal) {
                Log.d("JswP2PGateway", "Device removed");
                gatewayListener.onSubDeviceCountChanged();
            }
        }

    }

    private void _setActionStatus(JswScenarioAction action, int value) {
        switch (action.getType()) {
            case DOORCHIME:
                // Door chime actions take the whole value as the preset, with no bit decoding.
                action.setPreset(value);
                break;
            default:
                // Bits 0x01, 0x02 and 0x04 set on, record and preview, and 0x40 sets doorbell
                // ring. For example, 0x0D gives on, preview, no record and preset 1.
                action.setOn((value & 0x01) > 0);
                action.setPreview((value & 0x04) > 0);
                action.setRecord((value & 0x02) > 0);
                int preset = 0;
                // The preset bits are checked in priority order, so 0x08 wins over 0x10 and 0x20.
                // With none of them set, the preset is 0.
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
                // Each link target is 8 bytes and starts right after the 12-byte link header.
                if (readResult.getDataSize() < devOffset + 8) {
                    break;
                }

                Log.d("JswP2PGateway", "Data pos " + devOffset);
                target.setData(readResult.getDataBuf(), devOffset);

                IJswSubDevice subDev = getSubDeviceById(target.getId());

                // A target with this fixed id is not in the sub device list, so a gateway device
                // named "Gateway Doorbell" is built for it.
                if (target.getId() == 13572468) {
                    subDev = new JswSubDevice(JswSubDeviceModelEnum.GATEWAY, "Gateway Doorbell", "", 13572468);
                }

                Log.d("JswP2PGateway", " - Dev= " + target.getId() + ", Enable= " + target.getEnable());

                // Targets whose device is unknown are skipped, so the action list can be shorter
                // than the target count the gateway sent.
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

                // Sun types other than 1 and 2 leave the main device as looked up by id, which may
                // be null, but the scenario is still listed.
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

                // Ordinary scenarios whose main device is not in the sub device list are left out
                // of the menu.
                if (mainSubDevice != null) {
                    scenarioList.add(scenario);
                }
            }

            // Menu records are a fixed 12 bytes each, and no target data follows them here.
            offset += 12;
        }

        if (null != gatewayListener) {
            // The menu is delivered even when the error code is non-zero, and it can be empty.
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
        int count = readResult.getHeader().getCount();
        JswGatewayArmtable armtable = new JswGatewayArmtable();

        Log.d("JswP2PGateway", "Armtable count=" + count);

        int offset = 0;
        for (int i = 0; i < count; i++) {
            // Each arm table record is 8 bytes. Ids without a matching sub device are skipped.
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


    private void setSubDeviceFlag(JswSubDevice device, byte flag) {
        // Every flag bit both sets and clears its list membership, so a flag of 0x05 puts the
        // device in the arm and panic lists and removes it from the others. Bits above 0x10 are
        // ignored.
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


    private boolean parseSubDevice(JswGatewayDev gwDev, int cmd) {
        boolean retVal = false;
        JswSubDeviceModelEnum devType = null;

        if (null != gwDev) {
            devType = JswSubDeviceModelEnum.getInstanceById(gwDev.getModel());
            String name = gwDev.getName();
            int id = gwDev.getId();
            String location = gwDev.getLocation();
            short armStatus = gwDev.getArmStatus();

            // Model 13 is built as a JswSubDeviceIpCamV2 from its camera id and password. It gets
            // no status or ext values, only the arm flags.
            if (gwDev.getModel() == 13) {
                String camDid = gwDev.getCamDid();
                String camPwd = gwDev.getCamPwd();

                JswSubDeviceIpCamV2 newIPC = new JswSubDeviceIpCamV2(name, location, id, camDid, camPwd);
                setSubDeviceFlag(newIPC, (byte) armStatus);
                // The result of _updateSubDevice is passed back, and handleDevTree uses it to
                // decide whether to report a sub device count change.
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
        // Matches on serial id and skips null entries. It returns the live list object, or null
        // when no device matches.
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

}
