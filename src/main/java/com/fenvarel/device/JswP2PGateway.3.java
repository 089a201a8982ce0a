package com.fenvarel.device;

import com.syrevio.util.AESCodec;
import com.syrevio.util.AESUtils;
import com.syrevio.util.PwdHashCode;
import com.fenvarel.enums.DeviceArmTypeEnum;
import com.fenvarel.enums.DeviceStatusEnum;
import com.fenvarel.enums.GatewayCmdEnum;
import com.fenvarel.enums.GeneralResultEnum;
import com.fenvarel.exception.JswGeneralException;
import com.fenvarel.ifaces.IJswGatewayApi;
import com.fenvarel.ifaces.OnGatewayCityInfoListener;
import com.fenvarel.ifaces.OnGatewayListener;
import com.fenvarel.ifaces.OnGatewayPropListener;
import com.fenvarel.ifaces.OnGatewaySirenPropListener;
import com.fenvarel.ifaces.OnGatewayTimeListener;
import com.fenvarel.ifaces.OnGatewayTimeZoneListener;
import com.jswutils.MLog;
import com.p2p.pppp_api.JswGatewayBase;
import com.p2p.pppp_api.JswP2PGatewayReadResult;
import java.util.Arrays;

/**
 * Gateway-specific session over the P2P device link: answers the gateway's authentication
 * challenge and turns each incoming gateway packet into listener callbacks and cached arm state.
 */
public class JswP2PGateway extends JswP2PDevice implements IJswGatewayApi {
    /** 网关状态监听器 */
    private OnGatewayListener gatewayListener = null;

    /** 私有属性 */
    private static final MLog Log = new MLog(true); // 输出调试信息开关

    /**
     * When true, packets with a command not matched below are also parsed as sub-device tree data.
     * Commands 9, 10 and 13 are parsed either way.
     */
    boolean isFetchSubdeviceList;

    protected byte[] m_bytSessionKey;

    /**
     * One result object is reused for every read, so its header and data buffer hold only the
     * latest packet until the next read overwrites them.
     */
    private final JswP2PGatewayReadResult readResult = new JswP2PGatewayReadResult();

    /**
     * Passed to every send. The encrypted challenge handler clears it before replying, and nothing
     * shown sets it back to true.
     */
    private boolean enableEncrypt;

    // 网关布防状态
    private DeviceArmTypeEnum armType = DeviceArmTypeEnum.DISARM;
    //是否是第一次去取网关的状态
    private boolean isFirstGetGwState;

    private OnGatewayCityInfoListener gatewayCityInfoListener;
    private OnGatewayPropListener gatewayPropListener;
    private OnGatewaySirenPropListener sirenPropListener;
    /**
     * Drives firmware upgrade steps from replies 69, 70 and 71. It may be null, in which case
     * those replies are only logged.
     */
    FirmwareUpdater updater;
    private OnGatewayTimeListener onGatewayTimeListener;
    private OnGatewayTimeZoneListener onGatewayTimeZoneListener;

    /**
     * Reads one gateway packet and dispatches on its command code. Returns false only when the
     * session has closed, so the caller can stop reading. Every other path returns true, including
     * cases that break and any other error type caught below.
     */
    @Override
    protected boolean handleIoctrl() {
        try {
            // Channel 0 and a read limit of 500 on every poll. The session key is the same one
            // later passed to each send.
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
                            // Error code 1 maps to ONLY_SERCURITY_SET and 2 maps to
                            // ONLY_ADMIN_SET. Any other non-zero code maps to SET_PWD_FAIL.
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
                    handleAuthReq(readResult);
                    return true;
                // 认证相关信息
                case 87:
                    handleAuthReqEnc(readResult);
                    return true;
                // 认证成功
                case 88:
                    handleAuthOkEnc(readResult);
                    return true;
                // 认证失败
                case 8:
                    if (connectListener != null) {
                        // Error code 3 is reported as too many users. Every other code is reported
                        // as a plain authentication failure.
                        if (readResult.getHeader().getErrCode() == 3) {
                            connectListener.OnConnectFail(this, GeneralResultEnum.TOO_MUCH_USERS);
                        } else {
                            connectListener.OnConnectFail(this, GeneralResultEnum.AUTH_FAIL);
                        }
                    }
                    return true;
                // 认证成功，可以控制外设
                case 7:
                    // Marks the device ready before telling the listener, so anything the listener
                    // calls already sees READY.
                    status = DeviceStatusEnum.READY;
                    isFirstGetGwState = true;
                    if (connectListener != null)
                        connectListener.OnAuthSuccess(this);
                    return true;
                // 子设备列表（无条件处理）
                case 9:
                case 10:
                case 13:
                    // These three commands always go to the tree parser, unlike unknown commands,
                    // which need isFetchSubdeviceList.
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
                    // The success callback fires after parsing whatever the error code is. The
                    // same holds for the push selection reply below.
                    handleGetPushStringLanguageID(readResult);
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
                    // The arm state comes from the first 4 bytes of the data buffer and is cached
                    // even when no listener is set.
                    armType = DeviceArmTypeEnum.getInstance(JswGatewayBase.bytesToInt(
                            readResult.getDataBuf(), 0, 4));
                    if (gatewayListener != null) {
                        // The first-state flag is set only when a listener is present.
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
                    Log.w("JswP2PGateway", "ErrCode= " + readResult.getHeader().getErrCode());
                    if (gatewayCityInfoListener != null) {
                        // On a city info error the request is sent again with the stored listener.
                        // If the gateway keeps failing, this repeats with every error reply.
                        fetchCityInfo(gatewayCityInfoListener);
                    }
                    break;
                case 48:
                    handleScheduleList(readResult);
                    break;
                case 68:
                    // The gateway time is read from the first 4 data bytes into a long.
                    long time = JswGatewayBase.bytesToLong(
                            readResult.getDataBuf(), 0, 4);
                    if (onGatewayTimeListener != null) {
                        onGatewayTimeListener.onTime(time);
                    }
                    break;
                case 54:
                    // The time zone is read from the first 2 data bytes as a short.
                    short timezone = JswGatewayBase.bytesToShort(
                            readResult.getDataBuf(), 0, 2);
                    if (onGatewayTimeZoneListener != null) {
                        onGatewayTimeZoneListener.onTimeZone(timezone);
                    }
                    break;
                case 94:
                    handleFetchExtraSetting(readResult);
                    break;
                case 70:
                    // The firmware steps chain through the replies: 69 leads to start, 70 leads to
                    // send, and 71 leads to finish. Any non-zero error code ends the upgrade
                    // through notifyFail, but only if an updater exists.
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
                    // Unknown commands are dropped unless a sub-device fetch is in progress.
                    // Either way this returns true without reaching the code after the switch.
                    if (isFetchSubdeviceList) {
                        Log.d("JswP2PGateway", "P2PGatewayCmdType.CMD_DEVTREE");
                        handleDevTree(readResult);
                    }
                    return true;
            }
        } catch (JswGeneralException ex) {
            Log.w("JswP2PGateway", "ErrorType= " + ex.getErrorType());
            // Only the three session-closed types end reading. Any other error type is logged and
            // the loop continues.
            switch (ex.getErrorType()) {
                // 会话已关闭
                case SESSION_CLOSED_CALLED: // 用户主动调用
                case SESSION_CLOSED_REMOTE: // 对方关闭
                case SESSION_CLOSED_TIMEOUT: // 超时
                    Log.d("JswP2PGateway", "Recv Ioctrl error= " + ex.getMessage());
                    if (gatewayListener != null) {
                        // Teardown and the disconnect callback both happen only when a gateway
                        // listener is registered. The method returns false in either case.
                        readyToStopConnect();
                        gatewayListener.onDisconnect(ex.getErrorType());
                    }
                    return false;
            }
        }
        return true;
    }


    /**
     * Answers plain challenge 6 with a digest of the password. A null password is replaced by an
     * empty string and stored back in the field.
     */
    private void handleAuthReq(JswP2PGatewayReadResult result) throws JswGeneralException {
        if (password == null) password = "";
        byte[] digest = AESUtils.encryptAES(password);
        if (digest != null) {
            p2pcmd.sendGatewayData(enableEncrypt, sessionHandle, m_bytSessionKey, (byte) 0, 6, 0,
                    digest, digest.length);
        } else {
            // If no digest can be produced, a 4-byte zero payload is sent instead, so the gateway
            // still receives a reply to command 6.
            byte[] buf = new byte[4];
            for (int i = 0; i < 4; i++) {
                buf[i] = 0;
            }
            p2pcmd.sendGatewayData(enableEncrypt, sessionHandle, m_bytSessionKey, (byte) 0, 6, 0,
                    buf, 4);
        }
    }

    /**
     * Answers encrypted challenge 87. The first 16 data bytes are AES-128 encrypted with a key
     * hashed from the DID and the password, and the result is sent back under command 87.
     */
    private void handleAuthReqEnc(JswP2PGatewayReadResult result) throws JswGeneralException {
        Log.d("JswP2PGateway", "CM_AUTH_ENCRYPT, DataSize==" + result.getDataSize());
        int nEncSize = 0;
        // Cleared before the reply is sent, so this reply and every later send go out with
        // encryption off.
        enableEncrypt = false;
        if (password == null) password = "";
        byte[] nDecBuf = new byte[32];
        // String.getBytes() uses the platform default charset. A non-ASCII DID or password
        // therefore gives a key that depends on that charset.
        byte[] m_PwdHashCode = PwdHashCode.gen_hashcode(getDid().getBytes(), password.getBytes());
        byte[] nMd5Buf = new byte[20];
        Arrays.fill(nDecBuf, (byte) 0);
        // The challenge must carry at least 16 data bytes. With fewer, arraycopy throws an index
        // exception, which the catch for JswGeneralException does not handle.
        System.arraycopy(result.getDataBuf(), 0, nMd5Buf, 0, 16);
        // Only 16 of the 20 buffer bytes are fed in. The ciphertext goes into the 32-byte buffer.
        nEncSize = AESCodec.AES_Encrypt(128, nMd5Buf, 16, m_PwdHashCode, m_PwdHashCode.length, nDecBuf);
        // On success only the first 16 ciphertext bytes are sent. If encryption returns 0 or less,
        // the whole 32-byte buffer is sent as it stands.
        if (nEncSize > 0) {
            Log.d("JswP2PGateway", "CM_AUTH_ENCRYPT, EncSize==" + nEncSize);
            p2pcmd.sendGatewayData(enableEncrypt, sessionHandle, m_bytSessionKey, (byte) 0, 87, 0, nDecBuf, 16);
        } else {
            p2pcmd.sendGatewayData(enableEncrypt, sessionHandle, m_bytSessionKey, (byte) 0, 87, 0, nDecBuf, 32);
        }
    }
}
