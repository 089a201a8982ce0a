package com.fenvarel.device;

import com.syrevio.util.AESCodec;
import com.syrevio.util.PwdHashCode;
import com.fenvarel.enums.DeviceStatusEnum;
import com.fenvarel.enums.GatewayCmdEnum;
import com.fenvarel.enums.GeneralResultEnum;
import com.fenvarel.enums.JswSubDeviceModelEnum;
import com.fenvarel.enums.PushStringLanguageEnum;
import com.fenvarel.enums.SubDeviceStatusEnum;
import com.fenvarel.event.JswEventInfo;
import com.fenvarel.exception.JswGeneralException;
import com.fenvarel.ifaces.IJswGatewayApi;
import com.fenvarel.ifaces.OnEventListListener;
import com.fenvarel.ifaces.OnGatewayCityInfoListener;
import com.fenvarel.ifaces.OnGatewayExtraSettingListener;
import com.fenvarel.ifaces.OnGatewayInevitabilityListener;
import com.fenvarel.ifaces.OnGatewayListener;
import com.fenvarel.ifaces.OnGatewayMCUListener;
import com.fenvarel.ifaces.OnGatewayNetInfoListener;
import com.fenvarel.ifaces.OnGatewayNotificationListener;
import com.fenvarel.ifaces.OnGatewayPropListener;
import com.fenvarel.ifaces.OnGatewaySettingListener;
import com.fenvarel.ifaces.OnGatewaySirenPropListener;
import com.fenvarel.ifaces.OnGatewayTempHumidListener;
import com.fenvarel.info.JswGatewayInfo;
import com.fenvarel.info.JswGatewayNetInfo;
import com.fenvarel.info.JswGatewayOtherInfo;
import com.fenvarel.info.JswNotificationInfo;
import com.fenvarel.info.JswSirenInfo;
import com.jswutils.MLog;
import com.p2p.pppp_api.JswGatewayBase;
import com.p2p.pppp_api.JswGatewayCityInfo;
import com.p2p.pppp_api.JswGatewayDevBatteryLow;
import com.p2p.pppp_api.JswGatewayEvent;
import com.p2p.pppp_api.JswGatewayExtraSetting;
import com.p2p.pppp_api.JswGatewayNet;
import com.p2p.pppp_api.JswGatewayProp;
import com.p2p.pppp_api.JswGatewayPush;
import com.p2p.pppp_api.JswGatewayPushSelection;
import com.p2p.pppp_api.JswGatewayPushStringLanguage;
import com.p2p.pppp_api.JswGatewaySirenProp;
import com.p2p.pppp_api.JswGatewayTemp;
import com.p2p.pppp_api.JswP2PGatewayReadResult;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class JswP2PGateway extends JswP2PDevice implements IJswGatewayApi {
    private static final MLog Log = new MLog(true);
    private List<JswSubDevice> subDeviceList = new ArrayList<>();
    private OnGatewayListener gatewayListener = null;

    private final JswP2PGatewayReadResult readResult = new JswP2PGatewayReadResult();
    private boolean enableEncrypt;
    private boolean isFirstGetGwState;
    private int eventWaitCount;
    private boolean isLowBattery;
    private OnGatewayCityInfoListener gatewayCityInfoListener;
    OnGatewaySettingListener settingListener;
    OnGatewayNetInfoListener netListener;
    OnGatewayTempHumidListener TempHumidlistener;
    protected byte[] m_bytSessionKey;

    /**
     * Runs when the gateway answers authentication with encryption. The reply must carry at least
     * 16 bytes. Success is decided only by a positive return from AES_Decrypt. A shorter reply or
     * a non-positive return leaves status, enableEncrypt and every listener untouched, so no
     * failure callback is raised here.
     */
    private void handleAuthOkEnc(JswP2PGatewayReadResult m_readResult)throws JswGeneralException {
        if(m_readResult.getDataSize() >= 16) {
            // The key material comes from the DID and password bytes, so a changed password gives
            // a different hash and the decrypt check fails.
            byte[] m_bytHashCode = PwdHashCode.gen_hashcode(getDid().getBytes(), password.getBytes());
            // Only the first 16 bytes are filled from the reply, and exactly 16 are passed to the
            // decrypt call.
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
     * Created on first use and then reused, so every event from the gateway itself maps to the
     * same sub-device object.
     */
    private JswSubDevice getGwDevice() {
        if(gatewaySubDevice==null) {
            gatewaySubDevice = new JswSubDevice(JswSubDeviceModelEnum.GATEWAY,"System","", 13572468);
        }
        return gatewaySubDevice;
    }

    /**
     * Returns null when a non-gateway event's id matches no known sub-device. Callers must handle
     * that.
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
            // The event time arrives in seconds. The long literal keeps the product in long
            // arithmetic, e.g. 1,700,000,000 s becomes 1,700,000,000,000 ms without int overflow.
            long time = gwEvent.getTime() * 1000L;
            Date eventTime = new Date(time);
            eventInfo = new JswEventInfo(subDev.getType(), subDev.getName(), subDev.getLocation(), "", eventTime);
            eventInfo.setSubDeviceId(subDev.getSerialId());
            eventInfo.setEventStatus(gwEvent.getStatus());
            eventInfo.setArmStatus(gwEvent.getGwstate());
        }
        return eventInfo;
    }

    private boolean isGetGatewayEventList;
    private OnEventListListener eventListListener;

    // Reads from the readResult field; the parameter is not used
    private void handleEventList(JswP2PGatewayReadResult result) {
        List<JswEventInfo> eventList = new ArrayList<>();

        // Each event record is 16 bytes. Parsing stops at the first record that does not fit or
        // fails to parse. For example, a count of 5 with 40 data bytes yields records at offsets 0
        // and 16 only, because the third would need 48 bytes.
        int numItems = readResult.getHeader().getCount();
        // One parser object is reused for every record. parseEvent copies its values into a new
        // JswEventInfo, so earlier results are not overwritten.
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

                // Unmatched sub-devices and events with UNKNOWN status are dropped, so the list
                // passed on can be shorter than the header count.
                if(event != null && event.getSubDeviceStatus() != SubDeviceStatusEnum.UNKNOWN) {
                    eventList.add(event);
                }

                offset += 16;
            }else {
                break;
            }
        }
        // Called for every page, including an empty one.
        if(eventListListener!=null) {
            Log.d("JswP2PGateway", "After Filter, OnEventSearchResult= "+eventList.size());
            eventListListener.OnEventSearchResult(eventList);
        }

        // An empty page ends one search. Finish is reported only once eventWaitCount reaches zero
        // or below, so with the counter at 2 the first empty page only lowers it to 1.
        if(numItems==0) {
            isGetGatewayEventList = true;
            Log.d("JswP2PGateway", "Event Finish");
            --eventWaitCount;
            if(eventListListener!=null && eventWaitCount<=0) {
                Log.d("JswP2PGateway", "Totally Finish");
                eventListListener.OnEventSearchFinish();
            }
        }else {
            Log.d("JswP2PGateway", "Event Continue");
        }
    }

    private OnGatewaySirenPropListener sirenPropListener;

    private void handleGatewaySirenProp(JswP2PGatewayReadResult readResult) {
        // With errCode 0 but a null parse result, neither the success nor the fail callback fires.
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
        if(readResult.getHeader().getErrCode()==0) {
            JswGatewayInfo gatewayInfo = JswGatewayProp.setData(readResult.getDataBuf());
            if(gatewayInfo!=null) {
                Log.d("JswP2PGateway", "Firmware Ver= "+(int) gatewayInfo.getVersion());
                // Stored as a decimal string. handleNotification later parses it back to an int.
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

    private boolean isNewGatewayPropDataStructure;
    private JswSubDevice gatewaySubDevice;
    private OnGatewayPropListener gatewayPropListener;

    private void handleTempHumid(JswP2PGatewayReadResult readResult) {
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

    private OnGatewayNotificationListener notificationListener;

    private void handleNotification(JswP2PGatewayReadResult readResult) {
        JswNotificationInfo notification;
        // firmwareVersion must hold a decimal integer string. Otherwise, including null,
        // Integer.valueOf throws NumberFormatException. Version 209 and above use the newer push
        // layout.
        if(Integer.valueOf(this.firmwareVersion).intValue() >= 209){
            notification = JswGatewayPush.parseDataAfterFW209(readResult.getDataBuf());
        }else{
            notification = JswGatewayPush.parseData(readResult.getDataBuf());
        }
        // The notification listener is called whatever the errCode is. Success or failure goes
        // only to gatewayListener.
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
        // Reads 4 bytes at offset 4, so the buffer needs at least 8 bytes. The value reaches
        // settingListener before errCode is checked.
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

    private OnGatewayMCUListener mMcuListener;

    private void handleMcuVersion(JswP2PGatewayReadResult readResult) {
        byte[] strVersion = new byte[4];
        // The buffer needs at least 4 bytes, or arraycopy throws IndexOutOfBoundsException.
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
            // instanceof also acts as a null check on the listener.
            if (this.onGatewayExtraSettingListener instanceof OnGatewayExtraSettingListener) {
                onGatewayExtraSettingListener.onExtraSettingEvent(extraSetting);
            }
        }

    }

    private OnGatewayExtraSettingListener onGatewayExtraSettingListener;

    private void handleFetchBatteryLowList(JswP2PGatewayReadResult readResult) {
        Log.d("JswP2PGateway", "handleFetchBatteryLowList(): "+readResult.getHeader().getCount()+", errCode= "+readResult.getHeader().getErrCode());
        // All flags are cleared first, so any sub-device missing from this reply ends up not low
        // on battery.
        this.isLowBattery = false;
        for(JswSubDevice subDevice: this.subDeviceList){
            subDevice.setLowBattery(false);
        }

        int numItems = readResult.getHeader().getCount();
        JswGatewayDevBatteryLow gatewayDevBatteryLow = new JswGatewayDevBatteryLow();
        int offset=0;
        int i;
        for(i=0;i<numItems;i++){
            // Each battery record is 28 bytes. Parsing stops at the first record that does not fit
            // or fails to parse.
            if(readResult.getDataSize() >= offset+28) {
                if(!gatewayDevBatteryLow.setData(readResult.getDataBuf(),offset)){
                    break;
                }
                Log.d("JswP2PGateway", "devBattery.getId(): " + gatewayDevBatteryLow.getId());
                Log.d("JswP2PGateway", "devBattery.getModel(): " + gatewayDevBatteryLow.getModel());

                JswSubDevice subDevice = _findSubDeviceById(gatewayDevBatteryLow.getId());
                // A record whose model is 0xFF sets isLowBattery. A record whose id matches a
                // known sub-device marks that sub-device.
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
        if(readResult.getHeader().getErrCode() == 0){
            if(this.gatewayListener!=null) {
                this.gatewayListener.onCmdSuccess(GatewayCmdEnum.CLEAR_SUBDEVICE_LOW_BATTERY);
            }
            // onCmdSuccess fires before a fresh battery-status fetch is issued, so listeners see
            // the old flags until that fetch is answered.
            this.fetchSubDeviceBatteryStatus();
        }else if(this.gatewayListener!=null){
            this.gatewayListener.onCmdFail(GatewayCmdEnum.CLEAR_SUBDEVICE_LOW_BATTERY, GeneralResultEnum.CMD_FAIL);
        }
    }

    private PushStringLanguageEnum pushStringLanguageID;

    private void handleGetPushStringLanguageID(JswP2PGatewayReadResult readResult) {
        Log.d("JswP2PGateway", "handlePushStringLanguageID(): "+readResult.getHeader().getCount()+" err="+readResult.getHeader().getErrCode());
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
        // Both the city-info parse and its listener depend on gatewayListener being set. With
        // gatewayListener null, nothing is delivered.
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
        // -1 stands for a missing or too-short reply of fewer than 4 bytes.
        result = (data != null && data.length >= 4)?
                JswGatewayBase.bytesToInt(data, 0, 4): -1;
        Log.i("sctOTP", "handleSetRemoteAccess, result:"+result);
    }

    private void handleGetRemoteAccess(JswP2PGatewayReadResult readResult) {
        int result;
        byte[] data = readResult.getDataBuf();
        result = (data != null && data.length >= 4)?
                JswGatewayBase.bytesToInt(data, 0, 4): -1;
        Log.i("sctOTP", "handleGetRemoteAccess, result:"+result);
        if(this.onGatewayExtraSettingListener instanceof OnGatewayExtraSettingListener) {
            // Only a value of exactly 1 is reported as true. -1 and any other value give false.
            this.onGatewayExtraSettingListener.onRemoteAccessResponded(result==1?true:false);
        }
    }

    private void handleOtpGenerated(JswP2PGatewayReadResult readResult) {

        String otpStr=null;
        byte[] data = readResult.getDataBuf();
        // With fewer than 4 bytes, no callback fires at all. Otherwise the OTP is passed on as its
        // decimal string, e.g. 42 becomes "42".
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

    private OnGatewayInevitabilityListener mOnGatewayInevitabilityListener;

    private void handleCheckInevitabilityStatus(JswP2PGatewayReadResult readResult) {
        int retCount = readResult.getHeader().getCount();
        Log.d("JswP2PGateway", "handleCheckInevitabilityStatus(): count= "+retCount+", err= "+readResult.getHeader().getErrCode());
        byte[] data = readResult.getDataBuf();
        // Each DID takes 4 bytes. The loop stops at the first one that does not fit, e.g. a count
        // of 3 with 8 bytes logs two DIDs. The listener is called either way.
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
        int retCount = readResult.getHeader().getCount();
        Log.d("JswP2PGateway", "handleGetInevitabilityStatus(): count= "+retCount+", err= "+readResult.getHeader().getErrCode());

        // Layout: status at byte 0, time at byte 4, then DIDs from byte 8 in 4-byte steps. A count
        // of zero or less means onNormalSituation.
        if(retCount>0) {
            byte[] data = readResult.getDataBuf();
            // Fewer than 8 bytes returns silently, so neither listener callback fires.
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
                // DID i sits at 8+4i, so it needs at least 12+4i bytes. For i=0 that is 12.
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
        // The listener callbacks happen before the length check below, so they fire even for a
        // short buffer.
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
        // The fixed layout ends with the byte at index 258, so a buffer shorter than 259 bytes
        // returns before any field is read.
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
}
