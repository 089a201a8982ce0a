package com.fenvarel.device;
import com.fenvarel.enums.DeviceStatusEnum;
import com.fenvarel.enums.GatewayCmdEnum;
import com.fenvarel.enums.GeneralResultEnum;
import com.fenvarel.enums.JswSubDeviceModelEnum;
import com.fenvarel.enums.SubDeviceStatusEnum;
import com.fenvarel.exception.JswGeneralException;
import com.fenvarel.gatewayapi.JswCmdHandler;
import com.fenvarel.gatewayapi.JswGatewayCmd;
import com.fenvarel.ifaces.IJswGatewayApi;
import com.fenvarel.ifaces.IJswSubDevice;
import com.fenvarel.ifaces.IJswSubDeviceIpCamApi;
import com.fenvarel.ifaces.OnDeviceConnectListener;
import com.fenvarel.ifaces.OnGatewayListener;
import com.fenvarel.info.JswHotKeyInfo;
import com.fenvarel.info.JswZoneInfo;
import com.jswutils.MLog;
import com.p2p.pppp_api.JswGatewayArmtable;
import com.p2p.pppp_api.JswGatewayZone;
import java.util.ArrayList;
import java.util.List;

public class JswP2PGateway extends JswP2PDevice implements IJswGatewayApi
{
    private static final MLog           Log                 = new MLog(true);

    private final JswCmdHandler         cmdHandler          = new JswCmdHandler();

    private List<JswSubDevice>          subDeviceList       = new ArrayList<>();

    private List<JswZoneInfo>           zoneList            = new ArrayList<>();

    private List<JswHotKeyInfo>         hotkeyInfoList      = new ArrayList<>();

    private OnGatewayListener           gatewayListener     = null;

    private boolean                     enableEncrypt;

    protected byte[]                    m_bytSessionKey;

    /**
     * 添加子设备
     */
    private boolean _addSubDevice(JswSubDevice device)
    {
        if (device == null) {
            return false;
        }
        // A device is rejected when isSame matches one already held; null slots are skipped.
        for(int i = 0; i < subDeviceList.size(); i++) {
            JswSubDevice dev = subDeviceList.get(i);
            if ( (dev != null) && (dev.isSame(device))) {
                return false;
            }
        }
        // The camera listener is attached before the device becomes visible in the list.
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
        // Removes only the first device with this serial id.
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
        if (device == null) {
            return false;
        }
        // Devices of UNKNOWN type are never stored or updated.
        if (device.getType() == JswSubDeviceModelEnum.UNKNOWN) {
            return false;
        }
        for(int i = 0; i < subDeviceList.size(); i++) {
            JswSubDevice dev = subDeviceList.get(i);
            // Fields are copied into the held instance instead of replacing it, so references to
            // it stay valid.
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
                // Camera id and password are copied only when both the held and the new device are
                // V2 cameras.
                if ( (dev instanceof JswSubDeviceIpCamV2) && (device instanceof JswSubDeviceIpCamV2)) {
                    JswSubDeviceIpCamV2 leftDev = (JswSubDeviceIpCamV2) dev;
                    JswSubDeviceIpCamV2 rightDev = (JswSubDeviceIpCamV2) device;
                    leftDev.setCamDid(rightDev.getCamDid());
                    leftDev.setCamPassword(rightDev.getCamPassword());
                }

                return true;
            }
        }
        // With no match, this acts as an add, so the method returns true for a new device as well
        // as for an updated one.
        if (device instanceof JswSubDeviceIpCamV2) {
            ((JswSubDeviceIpCamV2) device).setListener(ipCamListener);
        }
        subDeviceList.add(device);
        return true;
    }

    @Override
    public void connect(OnDeviceConnectListener l)
    {
        // The base connection is started before the command handler, so queued commands run on a
        // connection that is already being set up.
        super.connect(l);
        cmdHandler.start();
    }

    @Override
    public void disconnect() {
        // The base session is closed first, then cameras are stopped, status is reset to NULL and
        // the command handler is stopped.
        super.disconnect();
        readyToStopConnect();
    }

    private void readyToStopConnect()
    {
        stopAutoConnectCamera();
        disconnectCamera();
        status = DeviceStatusEnum.NULL;

        cmdHandler.stop();
    }

    OnDeviceConnectListener fakeConnectListener;
    private void fakeConnect()
    {
        try {
            // Each step blocks the calling thread for about 500 ms, about 1 s in all. An interrupt
            // is printed and the sequence goes on.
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
        if( iDevice instanceof JswSubDeviceIpCamV2) {
            JswSubDeviceIpCamV2 camDevice = (JswSubDeviceIpCamV2) iDevice;
            camDevice.connect();
        }
    }

    @Override
    public void setIpCamDisconnect(final IJswSubDevice iDevice)
    {
        if (iDevice instanceof JswSubDeviceIpCamV2)
        {
            JswSubDeviceIpCamV2 camDevice = (JswSubDeviceIpCamV2) iDevice;
            Log.d("JswP2PGateway", "Disconnect dev Name= "+ iDevice.getName());
            // The camera is marked disconnected and the listener is told before the camera's own
            // disconnect runs.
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
        // Returns null for anything that is not a V2 camera, so callers must check the result.
        if ( (iDevice != null) && (iDevice instanceof JswSubDeviceIpCamV2) ) {
            return (JswSubDeviceIpCamV2)iDevice;
        }
        return null;
    }

    private boolean isInList(List<IJswSubDevice> iDevList, int serialId)
    {
        // Matches by serial id only; a null entry in iDevList throws.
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
        // Every held sub-device not found in iDevList has this flag cleared. The full table is
        // then resent, carrying the other four flags unchanged.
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


    /**
     * Packs the five list memberships into one bit mask: arm 1, part-arm 2, panic 4, record 8,
     * 24-hour alarm 16. For example, a device in the arm and record lists gives 1 + 8 = 9, and a
     * device in no list gives 0.
     */
    private short _getFlagOfSubDevice(JswSubDevice subDevice)
    {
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
        // The whole table is built now, at call time, so the queued command sends the flags as
        // they are here, not as they are when it runs. With an empty device list, count is 0 and a
        // zero-length payload is still sent.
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

        // The queued command reads enableEncrypt, sessionHandle and m_bytSessionKey only when the
        // handler runs it, so it uses the session as it stands then.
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
        // Throws NumberFormatException when firmwareVersion is not a plain decimal integer. From
        // version 218 on, the hot key list is fetched instead of the zone list.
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
                        // The listener gets CMD_FAIL here, not the exception's own error type.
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
        // Throws IndexOutOfBoundsException for an index outside 0 to getZoneCount() - 1.
        return zoneList.get(index);
    }

    private JswZoneInfo getZoneById(int id)
    {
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
        JswZoneInfo oldZoneInfo = getZoneById(zoneInfo.getId());
        // Copies into the object already in zoneList so other holders of it see the change. The
        // same-instance check matters: clearing a list and then copying from that same list would
        // leave it empty.
        if ( (oldZoneInfo != null) && (oldZoneInfo != zoneInfo)) {
            Log.d("JswP2PGateway","Update info " + oldZoneInfo.getId() + " oldsize=" + oldZoneInfo.getDevList().size()+ " newsize=" + zoneInfo.getDevList().size());
            oldZoneInfo.setName(zoneInfo.getName());

            oldZoneInfo.getDevList().clear();
            for(int i = 0; i < zoneInfo.getDevList().size(); i++) {
                oldZoneInfo.getDevList().add(zoneInfo.getDevList().get(i));
            }
        }

        // The zone is sent with command 38 even when no zone with its id is held locally; a null
        // zoneInfo throws before anything is queued.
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
        int maxZoneId = 0;
        // Walks zoneList in stored order and stops at the first id gap, so the result is only the
        // lowest free id if the list is sorted by ascending id. For example, ids 1,2,4 give 3, ids
        // 1,2,3 give 4, an empty list gives 1, and a list starting at 3 gives 1.
        for(int i = 0; i< getZoneCount(); i++)
        {
            JswZoneInfo zoneInfo = getZoneInfo(i);
            if (zoneInfo.getId() - maxZoneId > 1  ) {
                break;
            }
            maxZoneId = zoneInfo.getId();
        }

        int idIndex = maxZoneId +1;
        // The new zone is only returned; it is not added to zoneList here.
        JswZoneInfo zoneInfo = new JswZoneInfo();
        zoneInfo.setId(idIndex);
        zoneInfo.setName("Zone "+ zoneInfo.getId());
        return zoneInfo;
    }

    @Override
    public void addZoneInfo(JswZoneInfo zoneInfo)
    {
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
        // An out-of-range index throws here, before anything is queued. The zone stays in
        // zoneList; only the gateway is told.
        final JswZoneInfo zoneInfo = zoneList.get(index);
        Log.d("JswP2PGateway", "Remove zone "+ index +" id="+ zoneInfo.getId()+" P="+ zoneInfo);

        // Removal goes through the same command 38 as add and update. The -1 given to
        // JswGatewayZone is what sets it apart from the full zone data those send.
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
        // Throws IndexOutOfBoundsException for an index outside 0 to getHotKeyCount() - 1.
        return hotkeyInfoList.get(index);
    }

    /******************* IpCam Listener ******************/
    JswSubDeviceIpCamV2.SubDeviceListener ipCamListener;

}
