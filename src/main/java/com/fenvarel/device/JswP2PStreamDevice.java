/*
 * Runs one camera session over a P2P link. It answers the camera's authentication challenge, sends
 * IOCTRL requests for live view, playback, download, PTZ, intercom, settings and firmware upload,
 * and decodes each IOCTRL reply that handleIoctrl reads, passing it by type to a handler that
 * reports through OnCameraListener. The status field gates streaming: READY after auth,
 * LIVE_STREAMING or PLAYBACK while the shared P2PStreamEngine runs, and NULL after an error that
 * was reported to a listener. Every outgoing request reuses the session key, encryption flag and
 * camIndex, so auth must finish first. Event listing and firmware image upload run on their own
 * threads.
 */
package com.fenvarel.device;

import android.content.Context;
import android.view.Surface;

import com.syrevio.util.AESCodec;
import com.syrevio.util.P2PDownloader;
import com.syrevio.util.P2PStreamEngine;
import com.fenvarel.enums.CamRecordStatusEnum;
import com.fenvarel.enums.DeviceModelEnum;
import com.fenvarel.enums.DeviceStatusEnum;
import com.fenvarel.enums.FormatExtStorageResult;
import com.fenvarel.enums.GeneralResultEnum;
import com.fenvarel.enums.IpCamCmdEnum;
import com.fenvarel.enums.JswP2PDeviceModelEnum;
import com.fenvarel.enums.JswSubDeviceModelEnum;
import com.fenvarel.enums.PlaybackStatusEnum;
import com.fenvarel.enums.PtMoveEnum;
import com.fenvarel.enums.UpdateFirmwareResult;
import com.fenvarel.enums.VendorEnum;
import com.fenvarel.event.JswEventInfo;
import com.fenvarel.exception.JswGeneralException;
import com.fenvarel.finder.FinderFactory;
import com.fenvarel.finder.JswDeviceSearchResult;
import com.fenvarel.ifaces.IJswDeviceFinder;
import com.fenvarel.ifaces.IJswStreamApi;
import com.fenvarel.ifaces.OnCameraListener;
import com.fenvarel.ifaces.OnDeviceSearchListener;
import com.fenvarel.ifaces.OnEventDownloadListener;
import com.fenvarel.ifaces.OnEventListListener;
import com.fenvarel.ifaces.OnStreamEngineListener;
import com.fenvarel.info.JswEmailInfo;
import com.fenvarel.info.JswIpCamDeviceInfo;
import com.fenvarel.info.JswMotionDetectInfo;
import com.fenvarel.info.JswTimezoneInfo;
import com.fenvarel.info.JswVideoParameters;
import com.fenvarel.info.JswWifiInfo;
import com.jswutils.MLog;
import com.fenvarel.camera.p2p.extend.Ex_DayTime_t;
import com.fenvarel.camera.p2p.extend.Ex_IOCTRLAVStream;
import com.fenvarel.camera.p2p.extend.Ex_IOCTRLDeviceInfoResp;
import com.fenvarel.camera.p2p.extend.Ex_IOCTRLFormatExtStorageResp;
import com.fenvarel.camera.p2p.extend.Ex_IOCTRLGetMotionDetectResp;
import com.fenvarel.camera.p2p.extend.Ex_IOCTRLGetVideoBrightnessResp;
import com.fenvarel.camera.p2p.extend.Ex_IOCTRLGetVideoParameterResp;
import com.fenvarel.camera.p2p.extend.Ex_IOCTRLListEventReq;
import com.fenvarel.camera.p2p.extend.Ex_IOCTRLPlayRecord;
import com.fenvarel.camera.p2p.extend.Ex_IOCTRLPlayRecordResp;
import com.p2p.extend.Packet;
import com.p2p.pppp_api.JswP2PReadResult;
import com.p2p.pppp_api.P2PCamChannelEnum;
import com.p2p.pppp_api.P2PCameraAuthTypeEnum;
import com.p2p.pppp_api.P2PCameraSteamIOTypeEnum;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

/**
 * Builds on JswP2PDevice and reuses the inherited session handle, p2pcmd sender, status, password
 * and connectListener, none of which are declared here.
 */
public class JswP2PStreamDevice extends JswP2PDevice implements IJswStreamApi{
    
	private static final String TAG="JswP2PCam";
	private static final MLog Log=new MLog(true);

	/**
	 * Read timeout for every IOCTRL poll in handleIoctrl, not only for auth; a TIMEOUT from that
	 * read counts as an idle poll, not as a failure.
	 */
	private final int AUTH_TIMEOUT=500;
	/**
	 * Timeout given to the stream engine for both live view and playback.
	 */
	private final int STREAM_TIMEOUT=500;
	/**
	 * Timeout given to P2PDownloader, twice the stream value.
	 */
	private final int DOWNLOAD_TIMEOUT=1000;
	
	/**
	 * Stays false until an AUTH_TYPE_OK reply decrypts the session key, and disconnect resets it.
	 * Every send and read passes it through, as do the engine and the downloader.
	 */
	private boolean enableEncrypt=false;
	/**
	 * The 32-byte session key is zeroed on each auth request and filled by AES_Decrypt on
	 * AUTH_TYPE_OK. The same array is handed to the stream engine and the downloader.
	 */
	protected byte[] m_bytSessionKey=new byte[32];
	/**
	 * Camera channel written into every AV stream request. setCamIndex, startPlayback and
	 * startDownload change it, so the stop commands that follow go to the camera chosen last.
	 */
	private int camIndex=0;	

	/**
	 * A single engine serves both live view and playback. The status checks in the start methods
	 * keep the two from running at once.
	 */
	private final P2PStreamEngine streamEngine;
	/**
	 * One result object is reused for every read, so a handler must finish with its data before
	 * the next handleIoctrl call overwrites it.
	 */
	private final JswP2PReadResult readResult;
	
	private boolean supportPtz=false;
	private boolean supportIntercom=false;
	private DeviceModelEnum devModel=DeviceModelEnum.UNKW;
	/**
	 * Hook whose value startStream passes to setAudioBitrate; here it is 8000.
	 */
	protected int getAudioSampleRate(){
		return DEFAULT_AUDIO_SAMPLE_RATE;
	}
	private final int DEFAULT_AUDIO_SAMPLE_RATE=8000;
	/**
	 * Set by handleDeviceInfo to true when the device reports a total storage size above zero.
	 */
	private boolean recordable=false;
	
	
	
	private OnCameraListener camListener=null;
	/**
	 * Copied from the device info reply, except that a WAPP model forces both of these flags to
	 * false.
	 */
	private boolean isSupportMultiHD=false;
	private boolean isNewFirmware=false;
	
	/**
	 * Registers as an IP camera P2P device and creates the stream engine and read buffer once, for
	 * the object's lifetime.
	 */
	public JswP2PStreamDevice(String did,String username,String secureCode){
		super(JswP2PDeviceModelEnum.JSW_P2P_DEVICE_IPCAM,did,username,secureCode);		
		streamEngine=new P2PStreamEngine();
		readResult=new JswP2PReadResult();
	}
	
	
	
	/**
	 * Playback and live view are stopped first because their stop commands still need the open
	 * session. Each is a no-op unless status matches, and clearing the encryption flag makes the
	 * next auth start from plain traffic.
	 */
	@Override
	public void disconnect() {
		stopPlayback();
		stopStream();
		enableEncrypt=false;
		super.disconnect();		
	}

	/**
	 * Reports a fixed count of three PT preset slots.
	 */
	@Override
	public int getPtConfigNumber() {
		return 3;
	}
	
	/**
	 * Works only from READY, and the status moves to LIVE_STREAMING before setup. The engine is
	 * started on the AVDATA_DtoC channel before start-video is sent, and a short pause separates
	 * the video and audio start requests.
	 */
	@Override
	public void startStream(android.view.Surface surface) {
		if(status==DeviceStatusEnum.READY){
			Log.d(TAG,"Start Stream Entry");
			status=DeviceStatusEnum.LIVE_STREAMING;
			try {
				// Live view uses no fixed delay; startPlayback sets 75 for DWH and DWS models.
				streamEngine.setFixedDelay(0);
				streamEngine.setListener(streamListener);
				streamEngine.setSessionHandle(sessionHandle);
				streamEngine.setSessionKey(m_bytSessionKey);
				streamEngine.setChannel(P2PCamChannelEnum.AVDATA_DtoC.getType());
				streamEngine.setCamIndex(camIndex);
				streamEngine.setEncrypt(enableEncrypt);
				streamEngine.setStreamTimeout(STREAM_TIMEOUT);	
				streamEngine.setAudioBitrate(getAudioSampleRate());
				streamEngine.startStream(surface);
				sendCmdStartVideo();
				try {
					Thread.sleep(20);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}						
				sendCmdStartAudio();				
			} catch (JswGeneralException e) {
				handleException(e);	
				return;
			}
			Log.d(TAG,"Start Stream End");
		}		
	}

	/**
	 * Only acts while LIVE_STREAMING and sets READY at once. The listener is detached before the
	 * engine stops so no callbacks arrive after stop, then stop-video and stop-audio go to the
	 * current camIndex.
	 */
	@Override
	public void stopStream() {
		if(status==DeviceStatusEnum.LIVE_STREAMING){
			Log.d(TAG,"Stop Stream");
			status=DeviceStatusEnum.READY;
			try {
				streamEngine.setListener(null);
				streamEngine.stopStream();       
				sendCmdStopVideo();
				sendCmdStopAudio();
			} catch (JswGeneralException e) {
			
				handleException(e);	
			}	
		}		
	}
	
	/**
	 * Reads one packet from the IOCTRL channel. Auth packets go to handleAuth, IOCTRL packets go
	 * to handleOtherIoctrl, and other IO types are dropped. Returns true on success or on a read
	 * timeout, and false after any other read error.
	 */
	@Override
	protected boolean handleIoctrl() {
		try {
			p2pcmd.readCamData(sessionHandle, m_bytSessionKey, P2PCamChannelEnum.IOCTRL.getType(),readResult, AUTH_TIMEOUT, enableEncrypt);
			if(P2PCameraSteamIOTypeEnum.SIO_TYPE_AUTH.getType()==readResult.getpStreamIOHead().getStreamIOType())
			{
				handleAuth(readResult);
			}
			else  if(P2PCameraSteamIOTypeEnum.SIO_TYPE_IOCTRL.getType()==readResult.getpStreamIOHead().getStreamIOType())
			{
				handleOtherIoctrl(readResult);
			}
		} catch (JswGeneralException e) {
			// A timeout only means no packet arrived within AUTH_TIMEOUT, so it returns true
			// without any change of state.
			if(e.getErrorType()==GeneralResultEnum.TIMEOUT)
				return true;
			Log.d(TAG,"Recv Ioctrl error="+e.getMessage());
			// The disconnect is reported, and status set to NULL, only when a camera listener is
			// set; otherwise the error is only logged.
			if(camListener!=null){
				status=DeviceStatusEnum.NULL;
				camListener.onDisconnect(e.getErrorType());
			}
			return false;
		}
		return true;
	}
	
	
	/**
	 * Handles the three auth packet types. REQ clears the key and answers the challenge, OK
	 * decrypts the session key, enables encryption and requests device info, and FAILED reports
	 * AUTH_FAIL to connectListener.
	 */
	private void handleAuth(JswP2PReadResult readResult) throws JswGeneralException{
		Log.d(TAG,"Handle auth type="+readResult.getStAuthHead().getAuthType());
		if(P2PCameraAuthTypeEnum.AUTH_TYPE_REQ.getType()==readResult.getStAuthHead().getAuthType()){
			Arrays.fill(m_bytSessionKey,(byte)0);
			sendPassword(readResult.getDataBuf());
			
		}else if(P2PCameraAuthTypeEnum.AUTH_TYPE_OK.getType()==readResult.getStAuthHead().getAuthType()){
			// An OK packet with fewer than 16 data bytes is ignored, leaving status and encryption
			// unchanged.
			if(readResult.getDataSize()>=16){
				byte[] key=password.getBytes();
				byte[] resp=new byte[20];
				System.arraycopy(readResult.getDataBuf(), 0, resp, 0, 16);
				// The first 16 reply bytes are AES-128 decrypted with the password bytes as key,
				// straight into m_bytSessionKey. Any result of zero or less leaves the device
				// unauthenticated, with no callback.
				if(AESCodec.AES_Decrypt(128,(byte [])resp, 16, (byte [])key, key.length, (byte [])m_bytSessionKey)>0){
					Log.d(TAG,"Auth Success");
					enableEncrypt=true;
					status=DeviceStatusEnum.READY;
					// Device info is requested right after auth, and OnAuthSuccess fires only when
					// that reply reaches handleDeviceInfo.
					sendDevInfoCmd();
				}
				
			}
		}else if(P2PCameraAuthTypeEnum.AUTH_TYPE_FAILED.getType()==readResult.getStAuthHead().getAuthType()){
			Log.d(TAG,"Auth Fail");
			connectListener.OnConnectFail(this, GeneralResultEnum.AUTH_FAIL);
		}
	}
	
	/**
	 * Sends IO code 0x05 with four zero bytes. It is used both after auth and by fetchDeviceInfo.
	 */
	private void sendDevInfoCmd() throws JswGeneralException{
		byte[] data = new byte[4];
		Arrays.fill(data,(byte) 0x00);
		sendIoCtrl(0x05, data, data.length);
	}
	
	
	/**
	 * The challenge buffer must hold at least 16 bytes, or the copy throws. Those 16 bytes are
	 * AES-128 encrypted with the password as key, and the first 16 bytes of the 32-byte output go
	 * back as AUTH_TYPE_RESP. If encryption fails, AUTH_FAIL is reported.
	 */
	private void sendPassword(byte[] pswd) throws JswGeneralException{
		byte[] data=new byte[32];
		byte[] key=password.getBytes();
		byte[] resp=new byte[20];
		Arrays.fill(data, (byte)0);
		System.arraycopy(pswd, 0, resp, 0, 16);
		if(AESCodec.AES_Encrypt(128, resp,16, key, key.length, data)>0){
			Log.d(TAG,"Send password ioctrl");
			p2pcmd.sendIOCtrl(sessionHandle, m_bytSessionKey, P2PCameraSteamIOTypeEnum.SIO_TYPE_AUTH.getType(),P2PCameraAuthTypeEnum.AUTH_TYPE_RESP.getType(),data, 16, enableEncrypt);	
		}else{
			connectListener.OnConnectFail(this, GeneralResultEnum.AUTH_FAIL);
		}	
		
	}
	
	/**
	 * Routes each IOCTRL reply by type to a handler; unlisted types are dropped without notice.
	 */
	private      void handleOtherIoctrl(JswP2PReadResult readResult){
		int type=readResult.getStIOCtrlHead().getIOCtrlType();
		Log.d(TAG,"Get IOCTRL TYPE="+type);
		switch(type){
		case 0x0006:
			handleDeviceInfo(readResult);
			break;
		case 0x000B:
			handleGetEventListIoctrl(readResult);
			break;
		case 0x008:
			handlePlaybackControll(readResult);
			break;
		case 0x012:
			if(camListener!=null){
				boolean ret=false;
				// Bytes are signed, so only 1 to 127 count as true; a byte of 0x80 reads as -128
				// and reports false.
				if(readResult.getDataBuf()[3]>0)
					ret=true;
				camListener.onCameraCommandSuccess(IpCamCmdEnum.FETCH_SDCARDOVERWRITE, ret);
			}
			break;
		case 0x01C:
			handleWifiInfo(readResult);
			break;
		case 0x16:			
			handleSetPassword(readResult);
			break;
		case 0x30:
			handleCheckAdminPassword(readResult);
			break;
		case 0x1A:			
			handleVideoParam(readResult);
			break;
		case 0x48:			
			if(camListener!=null){
				boolean ret=false;
				// Same signed test on byte 0: 1 to 127 reports the notify flag as enabled.
				if(readResult.getDataBuf()[0]>0)
					ret=true;
				camListener.onCameraCommandSuccess(IpCamCmdEnum.FETCH_NOTIFY, ret);
			}
			break;
		case 0x022:
			handleMotionDetectLevel(readResult);
			break;
		case 0x02E:
			handleEmail(readResult);
			break;
		case 0x028:
			handleFormat(readResult);
			break;
		case 0x032:
			handleSetAdminPassword(readResult);
			break;
		case 0x039:  
			handleTimezone(readResult);
			break;
			
		case 0x044:
			handleMotionDetectMode(readResult);
			break;
		case 0x04E:
			handleMotionDetectSensitivity(readResult);
			break;
		case 0x056:
			handleUpdateFirmware(readResult);
			break;
		case 0x081:
			handleBrightness(readResult);
			break;
		default:
			break;
		}
	}
	
	/**
	 * Maps the device's motion value to a UI index and mirrors setMotionDetectMode. For a type 1
	 * model, 3 maps to 2; for any other model, 3 maps to 1; a value of 1 maps to 1 and anything
	 * else to 0. Example: a type 2 model reports 3, giving index 1, and setMotionDetectMode(1) on
	 * that model sends 3 back.
	 */
	private int motionDetectModeToIndex(int mode){
		int ret=0;
		if(mode==3){
			if(getMotionDetectType()==1)
				ret=2;
			else
				ret=1;
		}
		else if(mode==1)
			ret=1;
		return ret;
	}
	/**
	 * Only 40-byte replies are read, with the status at byte 36, the offset sendStart and
	 * Send_Firmware_Finish use for their stage flag. Requires that updateFirmware has already
	 * created firmwareUpdater.
	 */
	private void handleUpdateFirmware(JswP2PReadResult readResult) {
		byte[] data=readResult.getDataBuf();
		if(readResult.getDataSize()==40){
			UpdateFirmwareResult ret=UpdateFirmwareResult.getInstance(data[36]);
			if(ret!=UpdateFirmwareResult.NONE)
				firmwareUpdater.notifyResult(ret);
			
			// A START status triggers the image upload, which runs on its own thread.
			if(ret==UpdateFirmwareResult.START){
				firmwareUpdater.sendImage();
			}
		}
		
	}

	

	/**
	 * A reply longer than one byte is parsed into a FormatExtStorageResult and reported as
	 * success; a shorter reply reports CMD_FAIL.
	 */
	private void handleFormat(JswP2PReadResult readResult) {
		if(readResult.getDataSize()>1){
			Ex_IOCTRLFormatExtStorageResp resp=new Ex_IOCTRLFormatExtStorageResp();
			resp.setData(readResult.getDataBuf(), 0);
			
			FormatExtStorageResult ret=FormatExtStorageResult.getInstance(resp.getResult());
			if(camListener!=null)
				camListener.onCameraCommandSuccess(IpCamCmdEnum.FORMAT_SDCARD, ret);
			return;
		}
		if(camListener!=null)
			camListener.onCameraCommandFail(IpCamCmdEnum.FORMAT_SDCARD, GeneralResultEnum.CMD_FAIL);
		
	}

	/**
	 * The mode is read through the response's getSensitivity field, mapped by
	 * motionDetectModeToIndex, and stored as one half of the motion detect result.
	 */
	private void handleMotionDetectMode(JswP2PReadResult readResult) {
		Ex_IOCTRLGetMotionDetectResp resp=new Ex_IOCTRLGetMotionDetectResp();
		resp.setData(readResult.getDataBuf(), 0);
		int value=resp.getSensitivity();
		int mode=motionDetectModeToIndex(value);
		Log.d(TAG,"GettMotionDetectMod value="+value+" mode="+mode);
		motionDetectInfo.setDetectMode(mode);
		isGetMotionDetectMode=true;
		checkMotionDetectInfo();
		
	}

	/**
	 * The device stores sensitivity inverted, so a raw day byte of 30 is stored and logged as 70.
	 * The bytes are masked to read as 0 to 255.
	 */
	private void handleMotionDetectSensitivity(JswP2PReadResult readResult) {
		byte[] data=readResult.getDataBuf();
		int daySensitivty=(int)(data[0] & 0xFF);
		int nightSensitivty=(int)(data[1]&0xFF);
		Log.d(TAG,"Day Sensitivty="+(100-daySensitivty)+ " night sensitivty="+(100-nightSensitivty));
		motionDetectInfo.setDayDetectSensitivity(100-daySensitivty);
		motionDetectInfo.setNightDetectSensitivity(100-nightSensitivty);
		isGetMotionSensitivty=true;
		checkMotionDetectInfo();
	}

	/**
	 * Sets the sensitivity flag as well, so either this reply or the 0x04E reply completes the
	 * sensitivity half that checkMotionDetectInfo waits for.
	 */
	private void handleMotionDetectLevel(JswP2PReadResult readResult) {
		isGetMotionSensitivty=true;
		Ex_IOCTRLGetMotionDetectResp resp=new Ex_IOCTRLGetMotionDetectResp();
		resp.setData(readResult.getDataBuf(), 0);
		int value=resp.getSensitivity();
		motionDetectInfo.setDetetctLevel(value);
		Log.d(TAG,"Motion Detect Level = value");
		checkMotionDetectInfo();
	}
	
	/**
	 * Reports the shared motionDetectInfo once both halves have arrived. The flags are reset only
	 * by fetchMotionDetectInfo, so any later reply after both are set reports again.
	 */
	private void checkMotionDetectInfo(){
		if(isGetMotionDetectMode&&isGetMotionSensitivty){
			if(camListener!=null)
				camListener.onCameraCommandSuccess(IpCamCmdEnum.FETCH_MOTIONDETECT, motionDetectInfo);
		}
	}

	/**
	 * Success needs more than one data byte, a zero in byte 0 and a listener; every other case
	 * reports SET_SECURITYCODE as CMD_FAIL.
	 */
	private void handleSetPassword(JswP2PReadResult readResult) {
		Log.d(TAG," handleSetPassword "+readResult.getDataSize());
		if(readResult.getDataSize()>1){
			byte[] data=readResult.getDataBuf();
			
			if(camListener!=null){
				Log.d(TAG," Listener exist "+data[0]);
				if(data[0]==0){
					Log.d(TAG," onCameraCommandSuccess(IpCamCmdEnum.SET_SECURITYCODE)");
					camListener.onCameraCommandSuccess(IpCamCmdEnum.SET_SECURITYCODE, null);
					return;
				}
			}
		}
		Log.d(TAG," onCameraCommandFail");
		if(camListener!=null)
			camListener.onCameraCommandFail(IpCamCmdEnum.SET_SECURITYCODE, GeneralResultEnum.CMD_FAIL);		
	}
	
	/**
	 * Needs more than two data bytes. Byte 0 equal to zero means success; otherwise byte 1
	 * separates WRONG_PASSWORD (zero) from LOCKED_BY_OTHERS (non-zero), and shorter replies report
	 * CMD_FAIL.
	 */
	private void handleCheckAdminPassword(JswP2PReadResult readResult){
		Log.d(TAG," handleCheckAdminPassword");
		if(readResult.getDataSize()>2){
			byte[] data=readResult.getDataBuf();
			
			if(camListener!=null){
				if(data[0]==0){
					camListener.onCameraCommandSuccess(IpCamCmdEnum.CHECK_ADMIN_PASSWORD, null);
					return;
				}else{
					if(data[1]==0){
						camListener.onCameraCommandFail(IpCamCmdEnum.CHECK_ADMIN_PASSWORD, GeneralResultEnum.WRONG_PASSWORD);
					}else{
						camListener.onCameraCommandFail(IpCamCmdEnum.CHECK_ADMIN_PASSWORD, GeneralResultEnum.LOCKED_BY_OTHERS);
					}					
					return;
				}
			}			
		}
		if(camListener!=null)
			camListener.onCameraCommandFail(IpCamCmdEnum.CHECK_ADMIN_PASSWORD, GeneralResultEnum.CMD_FAIL);
	}
	
	/**
	 * Success needs more than one data byte and a zero in byte 0; anything else reports CMD_FAIL.
	 */
	private void handleSetAdminPassword(JswP2PReadResult readResult){
		Log.d(TAG,"handleSetAdminPassword");
		if(readResult.getDataSize()>1){
			byte[] data=readResult.getDataBuf();
			if(camListener!=null){
				
				if(data[0]==0){
					camListener.onCameraCommandSuccess(IpCamCmdEnum.SET_ADMIN_PASSWORD, null);
					return;
				}
			}			
		}
		if(camListener!=null)
			camListener.onCameraCommandFail(IpCamCmdEnum.SET_ADMIN_PASSWORD,GeneralResultEnum.CMD_FAIL);
	}
	
	
	/**
	 * Needs at least 16 bytes. A new JswTimezoneInfo is built per reply, so the listener may keep
	 * the one it gets.
	 */
	private void handleTimezone(JswP2PReadResult readResult){
		Log.d(TAG,"handleTimezone");
		if(readResult.getDataSize()>=16){
			if(camListener!=null){
				JswTimezoneInfo timezone=new JswTimezoneInfo();
				timezone.setData(readResult.getDataBuf());
				camListener.onCameraCommandSuccess(IpCamCmdEnum.FETCH_TIMEZONE, timezone);
				return;
			}
		}	
		if(camListener!=null)
			camListener.onCameraCommandFail(IpCamCmdEnum.FETCH_TIMEZONE, GeneralResultEnum.CMD_FAIL);
	}
	

	/**
	 * Needs at least 8 bytes. The raw quality is turned into an index using devModel and
	 * isSupportMultiHD, so it decodes as intended only after the device info reply has arrived;
	 * before that devModel is UNKW.
	 */
	private void handleVideoParam(JswP2PReadResult readResult){
		Log.d(TAG,"handleVideoParam");
		if(readResult.getDataSize()>=8){
			if(camListener!=null){
				Ex_IOCTRLGetVideoParameterResp resp=new Ex_IOCTRLGetVideoParameterResp();
				resp.setData(readResult.getDataBuf(), 0);
				videoParam.setVideoQuality(JswVideoParameters.transformVideoQualityToIndex(devModel,isSupportMultiHD, resp.getQuality()));			
				videoParam.setEnvironment(resp.getEnvironment());
				videoParam.setOrientation(resp.getOrientation());
				isGetVideoParam=true;
				checkVideoParamDone();
				return;				
			}
		}	
		if(camListener!=null)
			camListener.onCameraCommandFail(IpCamCmdEnum.FETCH_VIDEOPARAM, GeneralResultEnum.CMD_FAIL);
	}
	
	/**
	 * Fills the brightness half of the shared videoParam. A short reply reports failure under
	 * FETCH_VIDEOPARAM, the same command as the quality half.
	 */
	private void handleBrightness(JswP2PReadResult readResult){
		Log.d(TAG,"handleVideoParam");
		if(readResult.getDataSize()>=8){
			if(camListener!=null){
				Ex_IOCTRLGetVideoBrightnessResp resp=new Ex_IOCTRLGetVideoBrightnessResp();
				resp.setData(readResult.getDataBuf(), 0);
				videoParam.setBrightness(resp.getBrightnessValue());
				isGetBrightness=true;
				checkVideoParamDone();
				return;				
			}
		}	
		if(camListener!=null)
			camListener.onCameraCommandFail(IpCamCmdEnum.FETCH_VIDEOPARAM, GeneralResultEnum.CMD_FAIL);
	}
	
	/**
	 * The reply holds 36-byte records starting after a 4-byte header, and the count is the data
	 * size divided by 36. Example: 112 bytes gives 3 records at offsets 4, 40 and 76. The same
	 * list instance is cleared and refilled on each reply.
	 */
	private void handleWifiInfo(JswP2PReadResult readResult){
		if(readResult.getDataSize()>=36){
			if(camListener!=null){
				wifiList.clear();
				int wifiCount=readResult.getDataSize()/36;
				Log.d(TAG,"Total = "+readResult.getDataSize()+"  Wifi count="+wifiCount);
				for(int i=0;i<wifiCount;i++){
					JswWifiInfo wifiInfo=new JswWifiInfo();
					wifiInfo.setData(readResult.getDataBuf(), 4+(i*36));
					wifiList.add(wifiInfo);					
				}
				camListener.onCameraCommandSuccess(IpCamCmdEnum.FETCH_LISTWIFI, wifiList);
				return;				
			}
		}	
		if(camListener!=null)
			camListener.onCameraCommandFail(IpCamCmdEnum.FETCH_LISTWIFI,  GeneralResultEnum.CMD_FAIL);
	}
	
	/**
	 * Needs at least 36 bytes and overwrites the one shared emailInfo, which is the object handed
	 * to the listener every time.
	 */
	private void handleEmail(JswP2PReadResult readResult){
		if(readResult.getDataSize()>=36){
			if(camListener!=null){
				emailInfo.setData(readResult.getDataBuf(),0);
				camListener.onCameraCommandSuccess(IpCamCmdEnum.FETCH_EMAIL, emailInfo);			
				return;				
			}
		}	
		if(camListener!=null)
			camListener.onCameraCommandFail(IpCamCmdEnum.FETCH_EMAIL,GeneralResultEnum.CMD_FAIL);
	}
	
	
	/**
	 * Reports videoParam once both the parameter and brightness replies have arrived.
	 * fetchVideoParameters clears the two flags.
	 */
	private void checkVideoParamDone(){
		if(isGetBrightness&&isGetVideoParam){
			if(camListener!=null)
				camListener.onCameraCommandSuccess(IpCamCmdEnum.FETCH_VIDEOPARAM, videoParam);
		}
	}
	
	/**
	 * Replies under 12 bytes are ignored. Every other cmd is forwarded as a PlaybackStatusEnum
	 * before the download-specific handling.
	 */
	private void handlePlaybackControll(JswP2PReadResult readResult){
		if(readResult.getDataSize()<12)
			return;
		Ex_IOCTRLPlayRecordResp resp=new Ex_IOCTRLPlayRecordResp(readResult.getDataBuf(), 0);
		Log.d(TAG,"Playback Controll Resp ->cmd="+resp.getCmd());
		if(camListener!=null){
			camListener.onPlaybackStatusChange(PlaybackStatusEnum.getInstance(resp.getCmd()));
		}
		// 0x10 starts a download. 0x13 or 0x14 finish it and send a cancel for downloadEvent.
		// 0xf0, 0xf1 and 0xff fail it and stop the downloader without sending any command.
		if(resp.getCmd()==0x10){
			if(eventDownloadListener!=null)
				eventDownloadListener.onDownloadBegin();
		}else if((resp.getCmd()==0x13)||(resp.getCmd()==0x14)){
			if(eventDownloadListener!=null)
				eventDownloadListener.onDownloadFinish();
			cancelDownload(downloadEvent);
		}
		else if((resp.getCmd()==0xf0)||(resp.getCmd()==0xf1)||(resp.getCmd()==0xff)){
			if(eventDownloadListener!=null)
				eventDownloadListener.onDownloadFail();
			if(downloader!=null){
				downloader.stopDownload();
				downloader=null;
			}
		}
		
		
	}
		
	/**
	 * Derives devModel from the DID and the reported model string, then derives the PTZ and
	 * intercom support from devModel.
	 */
	private void handleDeviceInfo(JswP2PReadResult pReadResult) 
	{
		Ex_IOCTRLDeviceInfoResp resp=new Ex_IOCTRLDeviceInfoResp();
		resp.setData(pReadResult.getDataBuf(), 0);
		String model=resp.getModel();
		Log.d(TAG,"Model= "+resp);
		devModel=DeviceModelEnum.getModel(this.getDid(),model);
		
		supportIntercom=DeviceModelEnum.isSupportInterCom(devModel);
		supportPtz=DeviceModelEnum.isSupportPtz(devModel);
		
		Log.d(TAG,"Model="+model+" "+devModel.toString());
		if(supportPtz)
			Log.d(TAG,"Support PTZ");
		if(supportIntercom)
			Log.d(TAG,"Support Intercom");
		
		// OnAuthSuccess runs before isSupportMultiHD, isNewFirmware and recordable are updated
		// below, so inside that callback those getters still return their earlier values.
		if(connectListener!=null){
			connectListener.OnAuthSuccess(this);
		}
		if(devModel==DeviceModelEnum.WAPP){
			isSupportMultiHD=false;
			isNewFirmware=false;
		}else{
			isSupportMultiHD=resp.isSupportMultiHD();
			isNewFirmware=resp.isNewFirmware();
		}		
		// A device that reports zero total storage is treated as unable to record.
		recordable=resp.getTotal()>0;
		
		JswIpCamDeviceInfo dev=new JswIpCamDeviceInfo();
		dev.setApi_version(resp.getAPIVersion());
		dev.setModel(devModel);
		dev.setFwVersion(resp.getFWVersion());
		dev.setVendor(resp.getVendor());
		dev.setTotalSpace(resp.getTotal());
		dev.setFreeSpace(resp.getFree());
		if(camListener!=null)
			camListener.onCameraCommandSuccess(IpCamCmdEnum.FETCH_DEVICEINFO, dev);
	}

	/**
	 * The layout is a little-endian cam index at byte 0, an end flag at byte 9, the record count
	 * at byte 10, and then 12-byte records from offset 12. Each record is an 8-byte timestamp
	 * followed by a type byte and a status byte. eventList is cleared each time, so the listener
	 * receives only the events in this reply.
	 */
	private void handleGetEventListIoctrl(JswP2PReadResult pReadResult) 
	{
		Log.d(TAG,"handle get event list");	
		eventList.clear();
		byte[] data=pReadResult.getDataBuf();	
		int advRet=0;
		if(data.length>=12){
			int eventCamIndex=Packet.byteArrayToInt_Little(data, 0);
			// Both bytes are signed; a count byte of 200 reads as -56, so no records are parsed.
			advRet=(int)(data[9]);
			int eventCount=(int)(data[10]);
			int offset=0;
			int bkEventIdx=data[11]&0xff;
			Log.d(TAG,"Event Count ="+eventCount+" data[0]"+data[0]);
			if(eventCount>0){
				for(int i=0;i<eventCount;i++)
				{
					offset=12+(i*12);
					// Each record needs only its first 10 bytes. Example: in a 40-byte buffer, the
					// records at offsets 12 and 24 fit, but offset 36 would need 46 bytes, so
					// parsing stops there.
					if(offset+10>data.length)
						break;
					byte[] byt = new byte[8];
					System.arraycopy(data, offset, byt, 0, 8);	
					Ex_DayTime_t st_timestamp =new Ex_DayTime_t(byt);
					// The month is reduced by one before the timestamp is converted to
					// milliseconds.
					st_timestamp.month--;
					int eventType=(int)data[offset+8];
					byte eventStatus=data[offset+9];
					JswEventInfo event=new JswEventInfo(JswSubDeviceModelEnum.IPCAM,"Cam","Cam","Cam",new Date(st_timestamp.getTimeInMillis(true)));
					event.setCamIndex(eventCamIndex);
					event.setEventStatus(eventStatus);
					event.setEventType((byte)eventType);
					Log.d(TAG," cam:"+camIndex+", event:"+eventType+", status: "+eventStatus);
					eventList.add(event);
				}
			}
			
			
			if(eventListListener!=null){		
				Log.d(TAG," Event Reulst did="+getDid());
				eventListListener.OnEventSearchResult(eventList);
			}
		}
		// A positive end flag sets isGetEventList, which releases the wait in ThreadGetEventList
		// for this camera.
		if(advRet>0){
			Log.d(TAG,"Get Event List Finish "+getDid());
			isGetEventList=true;
		}
	}
	
	
	
	public int getCamIndex() {
		return camIndex;
	}
	
	
	/**
	 * When idle the index is simply stored. During PLAYBACK the call is ignored. During
	 * LIVE_STREAMING with a new index, the engine restarts on the same surface, and only the video
	 * start command is sent again.
	 */
	public void setCamIndex(int camIndex) {
		if(status!=DeviceStatusEnum.LIVE_STREAMING&&status!=DeviceStatusEnum.PLAYBACK)
			this.camIndex=camIndex;
		if(status==DeviceStatusEnum.LIVE_STREAMING){
			if(this.camIndex!=camIndex){
				Log.d(TAG,"Reset Stream index= camIndex");
				android.view.Surface sface=streamEngine.getSurface();
				streamEngine.stopStream();
				try {
					sendCmdStopVideo();
					try {
						Thread.sleep(10);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
					// Assigned only after stop-video, because sendAVStreamIOCtrl reads camIndex;
					// assigning earlier would send the stop to the new camera instead of the old
					// one.
					this.camIndex = camIndex;
					sendCmdStartVideo();					
				} catch (JswGeneralException e) {
				
					handleException(e);	
					return;
				}
				// Buffered data from the previous camera is cleared before the engine restarts.
				streamEngine.clearBuffer();
				streamEngine.startStream(sface);				
			}
		}
		
	}
	
	/**
	 * Status drops to NULL and onDisconnect fires only when a camera listener is set; otherwise
	 * the exception is only logged.
	 */
	private void handleException(JswGeneralException e){
		Log.d(TAG,"Exception ="+e.getMessage());
		if(camListener!=null){
			status=DeviceStatusEnum.NULL;
			camListener.onDisconnect(e.getErrorType());
		}	
	}
	
	
	//----------------------Stream IOCTRL ---------------------

	private void sendCmdStartVideo() throws JswGeneralException
	{	
		Log.d(TAG,"Start video cmd");
		sendAVStreamIOCtrl(1);
	}
	
	private void sendCmdStopVideo() throws JswGeneralException
	{	
		Log.d(TAG,"Stop video cmd");
		sendAVStreamIOCtrl(2);
	}

	private void sendCmdStartAudio() throws JswGeneralException
	{	
		Log.d(TAG,"Start audio cmd");
		sendAVStreamIOCtrl(3);
	}
	
	private void sendCmdStopAudio() throws JswGeneralException
	{	
		Log.d(TAG,"Stop audio cmd");
		sendAVStreamIOCtrl(4);
	}

	
	
	/**
	 * Start and stop for video and audio use IO types 1 to 4. The payload is built from the
	 * current camIndex, which is why callers that switch cameras send the stop before changing it
	 * and the start after.
	 */
	private void sendAVStreamIOCtrl(int eventType) throws JswGeneralException{
		Ex_IOCTRLAVStream req=new Ex_IOCTRLAVStream(camIndex);
		byte[] data=req.getBytes();
		p2pcmd.sendIOCtrl(sessionHandle, m_bytSessionKey, P2PCameraSteamIOTypeEnum.SIO_TYPE_IOCTRL.getType(), eventType, data, data.length, enableEncrypt);		
	}

	/**
	 * Restarts live view on a new surface. A null surface leaves the stream stopped and the status
	 * at READY.
	 */
	@Override
	public void changeSurface(android.view.Surface surface) {
		if(status==DeviceStatusEnum.LIVE_STREAMING){
			Log.d(TAG,"Change Surface");
			stopStream();
			if(surface!=null)
				startStream( surface);
		}
	}

	@Override
	public void setListener(OnCameraListener listener) {
		this.camListener=listener;		
	}
	

	//==========================Playback and Download==========================
	private static final int MAX_PT_SAVE_COUNT=3;
	
	
	/**
	 * Copy of the event made in startPlayback; pause, resume and stop build their commands from
	 * it.
	 */
	JswEventInfo currentPlaybackInfo=null;	
	private OnEventDownloadListener eventDownloadListener=null;

	
	/**
	 * Passes engine callbacks on to the current camListener, checking for null on each call so the
	 * listener can be swapped. Audio data callbacks are ignored.
	 */
	private OnStreamEngineListener streamListener=new OnStreamEngineListener() {
		
		@Override
		public void onRecordStatudChange(CamRecordStatusEnum status) {
			if(camListener!=null)
				camListener.onRecordStatudChange(status);
		}
		
		@Override
		public void onFirstVideoFrame() {
			if(camListener!=null)
				camListener.onFirstVideoFrame();
		}
		
		@Override
		public void onAudioData() {
			
		}
	};


	
	/**
	 * Sends IO type 7 with a payload made from the event's cam index (passed twice), the command
	 * and the event time in milliseconds. Commands used here are 0 from startPlayback, 0x1 pause,
	 * 0x2 resume, 0x3 stop, 0x10 from startDownload and 0x13 from cancelDownload.
	 */
	public void sendPlaybackCmd(JswEventInfo event,int cmd) throws JswGeneralException{
		Log.d(TAG,"Playback camindex="+event.getCamIndex()+" "+event.getTime());
		byte[] data=Ex_IOCTRLPlayRecord.parseConent(event.getCamIndex(), event.getCamIndex(),cmd, event.getTime().getTime());
		p2pcmd.sendIOCtrl(sessionHandle, m_bytSessionKey, P2PCameraSteamIOTypeEnum.SIO_TYPE_IOCTRL.getType(), 7, data, data.length, enableEncrypt);
	}
	
	
	private P2PDownloader downloader=null;
	private JswEventInfo downloadEvent=null;
	/**
	 * Only one download runs at a time. The video stream is moved to the event's camera, playback
	 * command 0x10 is sent, and then a downloader is started on the DOWNLOAD_DtoC channel with the
	 * current key and encryption flag.
	 */
	@Override
	public void startDownload(Context context, JswEventInfo event, String path,OnEventDownloadListener listener) {
		downloadEvent=event;
		if(downloader!=null)
			return;
		
		eventDownloadListener=listener;
		
		try {
			sendCmdStopVideo();
			try {
				Thread.sleep(10);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}					
			camIndex = event.getCamIndex();
			sendCmdStartVideo();
			
			try {
				Thread.sleep(10);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}	
			sendPlaybackCmd(event, 0x10);
		} catch (JswGeneralException e) {
			Log.d(TAG, "startDownload Fail "+e.toString());
			e.printStackTrace();
			if(listener!=null)
				listener.onDownloadFail();
			return;
		}
		downloader=new P2PDownloader();
		downloader.setSessionHandle(sessionHandle);
		downloader.setSessionKey(m_bytSessionKey);
		downloader.setChannel(P2PCamChannelEnum.DOWNLOAD_DtoC.getType());
		downloader.setCamIndex(camIndex);
		downloader.setEncrypt(enableEncrypt);
		downloader.setStreamTimeout(DOWNLOAD_TIMEOUT);
		downloader.startDownload(context, path, listener);		
	}

	/**
	 * Sends cancel command 0x13, then stops and clears the downloader so startDownload accepts a
	 * new request. If the send throws, it returns before touching the downloader.
	 */
	@Override
	public void cancelDownload(JswEventInfo event) {
		Log.d(TAG,"Cancel Download");
		try {
			sendPlaybackCmd(event, 0x13);
		} catch (JswGeneralException e) {
			e.printStackTrace();
			return;
		}
		if(downloader!=null){
			downloader.stopDownload();
			downloader=null;
		}
	}

	/**
	 * Works only from READY. The status becomes PLAYBACK only after the engine starts on the
	 * PLAYBACK_DtoC channel and the video, audio and playback-start commands all succeed. camIndex
	 * stays on the event's camera after playback.
	 */
	@Override
	public void startPlayback(JswEventInfo event, Surface surface) {
		if(status==DeviceStatusEnum.READY){
			Log.d(TAG,"Start Playback");
			currentPlaybackInfo=new JswEventInfo(event.getType(),event.getName(),event.getLocation(),event.getMessage(),event.getTime());
			currentPlaybackInfo.setCamIndex(event.getCamIndex());
			
			currentPlaybackInfo.setEventType(event.getEventType());
			currentPlaybackInfo.setEventStatus(event.getEventStatus());
			
			
			try {
				// DWH and DWS models get a fixed engine delay of 75 during playback; all others
				// get 0.
				if((getDevModel()==DeviceModelEnum.DWH)||(getDevModel()==DeviceModelEnum.DWS))
					streamEngine.setFixedDelay(75);
				else
					streamEngine.setFixedDelay(0);
				streamEngine.setListener(streamListener);
				streamEngine.setSessionHandle(sessionHandle);
				streamEngine.setSessionKey(m_bytSessionKey);
				streamEngine.setChannel(P2PCamChannelEnum.PLAYBACK_DtoC.getType());
				streamEngine.setCamIndex(event.getCamIndex());
				streamEngine.setEncrypt(enableEncrypt);
				streamEngine.setStreamTimeout(STREAM_TIMEOUT);
				streamEngine.startStream(surface);
				
				
				camIndex=event.getCamIndex();						
				sendCmdStartVideo();						
				try {
					Thread.sleep(10);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}						
				sendCmdStartAudio();	
				try {
					Thread.sleep(10);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
				sendPlaybackCmd(event,0);
			} catch (JswGeneralException e) {
				handleException(e);
				return;
			}				
			status=DeviceStatusEnum.PLAYBACK;
		}
	}

	/**
	 * Sets READY first, stops the engine, then sends stop-video, stop-audio and playback stop 0x3
	 * for the saved event. currentPlaybackInfo is cleared only if every send succeeds.
	 */
	@Override
	public void stopPlayback() {
		
		if(status==DeviceStatusEnum.PLAYBACK){
			status=DeviceStatusEnum.READY;
			try {
				streamEngine.stopStream();
				Log.d(TAG,"Top Playback");
				sendCmdStopVideo();
				try {
					Thread.sleep(10);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}					
				sendCmdStopAudio();
				sendPlaybackCmd(currentPlaybackInfo, 0x3);
				try {
					Thread.sleep(10);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			} catch (JswGeneralException e) {
				handleException(e);
				return;
			}
			currentPlaybackInfo=null;
		}
	}
	
	/**
	 * Sends 0x1 only during PLAYBACK; the status does not change.
	 */
	@Override
	public void pausePlayback()
	{
		if(status==DeviceStatusEnum.PLAYBACK){
			try {
				sendPlaybackCmd(currentPlaybackInfo, 0x1);
				Log.d(TAG,"Paue Playback");
			} catch (JswGeneralException e) {
				handleException(e);
			}
		}
	}
		
	/**
	 * Sends 0x2 only during PLAYBACK; the status does not change.
	 */
	@Override
	public void resumePlayback()
	{
		if(status==DeviceStatusEnum.PLAYBACK){
			try {
				sendPlaybackCmd(currentPlaybackInfo, 0x2);
			} catch (JswGeneralException e) {
				handleException(e);
			}
		}
	}
	
	/**
	 * Sends IO code 0x029 with the AV stream payload for camIndex. A failure is only logged and no
	 * listener is told.
	 */
	@Override
	public void startRecord() {
		Ex_IOCTRLAVStream req=new Ex_IOCTRLAVStream(camIndex);
		byte[] data=req.getBytes();
		int ioCode=0x029;
		try {
			Log.d(TAG,"Start Manual Record");
			sendIoCtrl(ioCode,data,data.length);
		} catch (JswGeneralException e) {
			Log.e(TAG,"Manual Record Fail");
			e.printStackTrace();
		}
	}

	
	private ThreadGetEventList getEventListThread=null;
	private OnEventListListener eventListListener=null;
	/**
	 * Calls made while a query thread is running are ignored, including their listener. If either
	 * date is null, the range becomes the last 24 hours, which is 86,400,000 ms.
	 */
	@Override
	public void getEventList(Date startTime, Date endTime,OnEventListListener listener) {
		Log.d(TAG,"Get Event List");
		if(getEventListThread==null){
			eventListListener=listener;
			
			// Default to the last 24 hours
			if((startTime==null)||(endTime==null))
			{
				Date now=new Date();
				startTime=new Date(now.getTime()-(24*60*60*1000));
				endTime=new Date();
			}
			
			getEventListThread=new ThreadGetEventList(startTime,endTime);
			getEventListThread.start();
		}
	}

	
	
	/**
	 * Volatile because handleGetEventListIoctrl sets it while ThreadGetEventList polls it.
	 */
	private volatile boolean isGetEventList=false;
	/**
	 * Queries each camera index in turn, four for DWH and DWS models and one otherwise, waiting up
	 * to the poll limit for the end flag before moving on. OnEventSearchFinish fires once, either
	 * after the last camera or after a send failure, and getEventListThread is cleared so
	 * getEventList can run again.
	 */
	class ThreadGetEventList extends Thread{
		Date startTime;
		Date endTime;
		
		ThreadGetEventList(Date startTime,Date endTime){			
			this.startTime=startTime;
			this.endTime=endTime;			
		}
		@Override
		public void run(){
			super.run();
			int camCount=1;
			if(getDevModel()==DeviceModelEnum.DWH||(getDevModel()==DeviceModelEnum.DWS))
				camCount=4;
			
			for(int i=0;i<camCount;i++){
				Log.d(TAG,"Enter Get Event List thread "+getDid()+" CamIndex="+i);
				// Reset before each request so an end flag left from the previous camera cannot
				// cut this wait short.
				isGetEventList=false;
				try {
					sendGetEventListCmd(i,startTime,endTime);
				} catch (JswGeneralException e) {
					Log.d(TAG,"Send cmd exception "+e.getMessage());
					e.printStackTrace();
					if(eventListListener!=null)
						eventListListener.OnEventSearchFinish();
					getEventListThread=null;
					return;
				}
				
				Date now=new Date();
				// Wait up to 15 seconds for the event list to finish
				for(int k=0;k<150;k++){
					try {
						Thread.sleep(100);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
					
					if(isGetEventList)
					{
						break;
					}
				}
			}
			if(eventListListener!=null)
				eventListListener.OnEventSearchFinish();
			getEventListThread=null;
			Log.d(TAG,"Leave  Get Event List thread getDid()");
		}
		
		/**
		 * Blocks until run returns, which can take up to 15 s for each camera, then clears the
		 * thread reference.
		 */
		public void stopThread(){
			Log.d(TAG, "stop getEventListThread Entry");
			try{
				if(this.isAlive()){
					try {
						this.join();
					} catch (InterruptedException e) {
						e.printStackTrace();						
					}
				}
			}catch (NullPointerException e) {				
			}	
			getEventListThread=null;
			Log.d(TAG, "stop GetEventList Thread Exit");
		}
	}
	
	
	/**
	 * Public form that queries the current camIndex.
	 */
	public void sendGetEventListCmd(Date startTime,Date endTime) throws JswGeneralException{
		sendGetEventListCmd(camIndex,startTime,endTime);
	}
	
	/**
	 * Sends IO code 0x0A with the first 24 bytes of the payload built from the index, the start
	 * and end times in milliseconds and two zero bytes.
	 */
	private void sendGetEventListCmd(int index,Date startTime,Date endTime) throws JswGeneralException{
		Log.d(TAG, "sendGetEventListCmd");
		long st=startTime.getTime();
		long et=endTime.getTime();
		Log.d(TAG,"Start Time="+st);
		Log.d(TAG,"End Time="+et);
		byte[] data=Ex_IOCTRLListEventReq.parseConent(index, st, et, (byte)0, (byte)0);
		sendIoCtrl(0x0A, data, 24);
	}
	
	
	//-----------------------------------PTZ----------------------------------
	
	
	
	@Override
	public boolean isSupportPtz() {
		// False until a device info reply sets it from the model.
		return supportPtz;
	}
	
	
	@Override
	public boolean isSupportIntercom() {
		// False until a device info reply sets it from the model.
		return supportIntercom;
	}

	@Override
	public boolean isMute() {
		return streamEngine.isMute();
	}

	@Override
	public void setMute(boolean mute) {
		streamEngine.setMute(mute);
	}

	@Override
	public boolean isRecordable() {
		return recordable;
	}

	/**
	 * Every settings request goes out as IOCTRL type with the session key and encryption flag.
	 * size may be smaller than data: event queries send 24 bytes and motion queries send 8 or 2,
	 * and fetchSDCardOverwrite passes null with size 0.
	 */
	private void sendIoCtrl(int ioCode,byte[] data,int size) throws JswGeneralException{
		p2pcmd.sendIOCtrl(sessionHandle, m_bytSessionKey, P2PCameraSteamIOTypeEnum.SIO_TYPE_IOCTRL.getType(), ioCode, data, size, enableEncrypt);		
	}
	
	
	
	
	

	@Override
	public CamRecordStatusEnum getRecordStatus() {
		// Delegates to the engine, so the value reflects whichever stream it is running.
		return streamEngine.getRecordStatus();
	}
	


	@Override
	public int getVideoHeight() {
		return streamEngine.getHeight();
	}
	
	@Override
	public int getVideoWidth() {
		return streamEngine.getWidth();
	}
	
	@Override
	public double getVideoFps() {
		return streamEngine.getFps();
	}
	
	/**
	 * Preset commands 0x0D (save) and 0x0C (go to) carry the slot index. Errors are only printed.
	 */
	@Override
	public void savePtConfig(int index) {
		try {
			setPtCommand(0x0D, index);
		} catch (JswGeneralException e) {
			e.printStackTrace();
		}
	}

	@Override
	public void setPtConfig(int index) {
		try {
			setPtCommand(0x0C, index);
		} catch (JswGeneralException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Movement sends the enum's type as the command with index 0. Errors are only printed.
	 */
	@Override
	public void moveCamera(PtMoveEnum move) {
		try {
			setPtCommand(move.getType(),0);
		} catch (JswGeneralException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Builds an 8-byte payload with the command in byte 0, the index in byte 1 and zeros after.
	 * Example: savePtConfig(2) sends 0D 02 00 00 00 00 00 00 as IO code 0x09.
	 */
	private void setPtCommand(int eventType,int index) throws JswGeneralException{
		byte[] data = new byte[8];
		Arrays.fill(data,(byte) 0x00);
		data[0]=(byte)eventType;
		data[1]=(byte)index;
		sendIoCtrl(0x09, data, data.length);
	}
	
	/**
	 * Sends 0x13 for camIndex and starts the engine's uplink on AVDATA_CtoD only if that send
	 * succeeded.
	 */
	@Override
	public void startIntercom() {
		Ex_IOCTRLAVStream req=new Ex_IOCTRLAVStream(camIndex);
		byte[] data=req.getBytes();
		int ioCode=0x13;
		try {
			sendIoCtrl(ioCode,data,data.length);
		} catch (JswGeneralException e) {
			e.printStackTrace();
			return;
		}
		streamEngine.startIntercom(P2PCamChannelEnum.AVDATA_CtoD.getType());
	}
	
	public int getWriteBufferSize(){
		// Asks p2pcmd.checkWriteBuffer about the client-to-device channel that intercom writes to.
		return p2pcmd.checkWriteBuffer(sessionHandle, P2PCamChannelEnum.AVDATA_CtoD.getType());
	}
	
	/**
	 * Stops the engine's uplink at once, then on a background thread waits 1 s, reads the write
	 * buffer size (logged only) and sends 0x14 for camIndex as it is then. The method returns
	 * before that command goes out.
	 */
	@Override
	public void stopIntercom() {
		streamEngine.stopIntercom();
		Thread th=new Thread(){
			@Override
			public void run(){
				try {
					Thread.sleep(1000);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
				int size=getWriteBufferSize();
				Ex_IOCTRLAVStream req=new Ex_IOCTRLAVStream(camIndex);
				byte[] data=req.getBytes();
				int ioCode=0x14;
				try {
					sendIoCtrl(ioCode,data,data.length);
				} catch (JswGeneralException e) {
					e.printStackTrace();
				}
				Log.d(TAG," Write buffer size "+size);
				
			}
		};
		th.start();
		
	}
	
	//------------------------Seetings ---------------------------
	
	@Override
	public void setSecurityCode(String newPsw,String confirmCode) {
		// The 64-byte payload holds the new code in bytes 0 to 31 and the confirmation in bytes 32
		// to 63, each cut to 32 bytes and zero-padded. Example: a 40-byte code keeps only its
		// first 32 bytes. Only a send failure is reported here.
		byte[] pData=new byte[64];
		Arrays.fill(pData, (byte)0);
		byte[] bytNewPsd=newPsw.getBytes();        	
		System.arraycopy(bytNewPsd, 0, pData, 0, bytNewPsd.length<=32?bytNewPsd.length:32);
		
		byte[] bytConfirmPsd=confirmCode.getBytes();        	
		System.arraycopy(bytConfirmPsd, 0, pData, 32, bytConfirmPsd.length<=32?bytConfirmPsd.length:32);
		
		try {
			sendIoCtrl(21, pData, 64);
		} catch (JswGeneralException e) {
			if(camListener!=null){
				camListener.onCameraCommandFail(IpCamCmdEnum.SET_SECURITYCODE, GeneralResultEnum.CMD_FAIL);
			}
			e.printStackTrace();
		}
	}
	
	@Override
	public void checkAdminPassword(String password) {
		
		// The parameter hides the inherited password field that handleAuth uses. It is copied into
		// a 40-byte zeroed payload, cut to 32 bytes.
		byte[] pData=password.getBytes();
		byte[] data=new byte[40];
		Arrays.fill(data, (byte)0);
		
		System.arraycopy(pData, 0, data, 0, pData.length<=32?pData.length:32);
		try {
			sendIoCtrl(47, data, 40);
		} catch (JswGeneralException e) {
			if(camListener!=null){
				camListener.onCameraCommandFail(IpCamCmdEnum.CHECK_ADMIN_PASSWORD, GeneralResultEnum.CMD_FAIL);
			}
			e.printStackTrace();
		}
	}
	
	@Override
	public void setAdminPassword(String oldPassword,String password){
		// The old password goes in bytes 0 to 31 and the new one in bytes 32 to 63, each cut to 32
		// bytes, in a zeroed 64-byte payload.
		byte[] data=new byte[64];
		Arrays.fill(data, (byte)0);
		
		byte[] pData=oldPassword.getBytes();        	
		System.arraycopy(pData, 0, data, 0, pData.length<=32?pData.length:32);
		
		byte[] newPdata=password.getBytes();        	
		System.arraycopy(newPdata, 0, data, 32, newPdata.length<=32?newPdata.length:32);
		
		try {
			sendIoCtrl(49, data, 64);
		} catch (JswGeneralException e) {
			if(camListener!=null){
				camListener.onCameraCommandFail(IpCamCmdEnum.SET_ADMIN_PASSWORD, GeneralResultEnum.CMD_FAIL);
			}
			e.printStackTrace();
		}
	}
	
	@Override
	public void unlockAdminPassword() {
		// Goes through checkAdminPassword with a fixed string, so the outcome arrives the same way
		// as any password check result.
		checkAdminPassword("admin@unlock.example");
	}
	
	@Override
	public void fetchDeviceInfo() {
		Log.d(TAG,"Fetch Device Info");
		try {
			// Sends the same request used right after auth, so the reply also fires OnAuthSuccess
			// again.
			sendDevInfoCmd();
		} catch (JswGeneralException e) {
			if(camListener!=null){
				camListener.onCameraCommandFail(IpCamCmdEnum.FETCH_DEVICEINFO, GeneralResultEnum.CMD_FAIL);
			}
			e.printStackTrace();
		}
	}
	
	@Override
	public void fetchTimeZoneInfo() {
		int ioCode=0x038;
		byte[] data=new byte[8]; 
		Arrays.fill(data, (byte)0);
		try {
			sendIoCtrl(ioCode,data, data.length);
		} catch (JswGeneralException e) {
			if(camListener!=null){
				camListener.onCameraCommandFail(IpCamCmdEnum.FETCH_TIMEZONE, GeneralResultEnum.CMD_FAIL);
			}
			e.printStackTrace();
		}
	}

	
	
	
	@Override
	public void fetchVideoParameters() {
		// Both flags are cleared so checkVideoParamDone waits for fresh parameter and brightness
		// replies. The same buffer is reused, with byte 0 set to 1 only for the second request,
		// which is not sent if the first throws.
		isGetVideoParam=false;
		isGetBrightness=false;
		int ioCode=0x19;
		byte[] data=new byte[8]; 
		Arrays.fill(data, (byte)0);
		try {
			sendIoCtrl(ioCode,data, data.length);
			ioCode=0x080;
			data[0]=1;
			sendIoCtrl(ioCode,data, data.length);
		} catch (JswGeneralException e) {
			if(camListener!=null){
				camListener.onCameraCommandFail(IpCamCmdEnum.FETCH_VIDEOPARAM,  GeneralResultEnum.CMD_FAIL);
			}
			e.printStackTrace();
		}
	}
	
	
	
	@Override
	public void fetchWifiList(boolean refreash) {
		int ioCode=0x01b;
		byte[] data=new byte[8]; 
		Arrays.fill(data, (byte)0);
		// Inverted flag: a refresh sends 0 in byte 0, and a cached list sends 1.
		if(refreash)
			data[0]=0;
		else
			data[0]=1;
		try {
			sendIoCtrl(ioCode,data, data.length);
		} catch (JswGeneralException e) {
			if(camListener!=null){
				camListener.onCameraCommandFail(IpCamCmdEnum.FETCH_LISTWIFI, e.getErrorType());
			}
			e.printStackTrace();
		}
	}
	
	/**
	 * Reused for every wifi reply, so the list the listener receives changes on the next reply.
	 */
	private final List<JswWifiInfo> wifiList=new ArrayList<JswWifiInfo>();
	private final JswEmailInfo emailInfo=new JswEmailInfo();
	private final List<JswEventInfo> eventList=new ArrayList<JswEventInfo>();
	/**
	 * Paired completion flags that checkVideoParamDone reads; fetchVideoParameters clears them.
	 */
	boolean isGetVideoParam=false;
	boolean isGetBrightness=false;
	private final JswVideoParameters videoParam=new JswVideoParameters();
	private JswMotionDetectInfo motionDetectInfo=new JswMotionDetectInfo();
	/**
	 * Paired completion flags that checkMotionDetectInfo reads; fetchMotionDetectInfo clears them.
	 */
	private boolean isGetMotionDetectMode=false;
	private boolean isGetMotionSensitivty=false;
	
	
	@Override
	public void fetchMotionDetectInfo() {
		// One zeroed 128-byte buffer serves all three requests: 0x043 with 8 bytes, 0x53 with 128
		// bytes, and then 0x04d when getMotionSensitivityType is 0 or 0x021 otherwise, each with 2
		// bytes.
		byte[] data=new byte[128]; 
		Arrays.fill(data, (byte)0);
		isGetMotionDetectMode=false;
		isGetMotionSensitivty=false;
		try {
			int ioCode=0x043;			
			sendIoCtrl(ioCode,data, 8);
			sendIoCtrl(0x53, data, 128);
			if(getMotionSensitivityType()==0)
				sendIoCtrl(0x04d, data, 2);			
			else 
				sendIoCtrl(0x021, data, 2);
		} catch (JswGeneralException e) {
			if(camListener!=null){
				camListener.onCameraCommandFail(IpCamCmdEnum.FETCH_MOTIONDETECT, e.getErrorType());
			}
			e.printStackTrace();
		}
	}
	
	@Override
	public void setTimeZoneInfo(JswTimezoneInfo timezone) {
		int ioCode=0x036;
		// A null timezone returns silently with no listener callback.
		if(timezone==null)
			return;
		byte[] data=timezone.getData();
		try {
			sendIoCtrl(ioCode,data, data.length);
		} catch (JswGeneralException e) {
			if(camListener!=null){
				camListener.onCameraCommandFail(IpCamCmdEnum.SET_TIMEZONE, e.getErrorType());
			}
			e.printStackTrace();
		}
	}


	@Override
	public void setWifiInfo(JswWifiInfo wifiInfo) {
		try {
			int ioCode=0x01D;
			// wifiInfo must not be null; getData on null throws outside the catch.
			byte[] data=wifiInfo.getData();
			sendIoCtrl(ioCode,data, data.length);
		} catch (JswGeneralException e) {
			if(camListener!=null){
				camListener.onCameraCommandFail(IpCamCmdEnum.SET_WIFIINFO, e.getErrorType());
			}
			e.printStackTrace();
		}
	}
	
	@Override
	public DeviceModelEnum getDevModel() {
		// UNKW until the device info reply arrives, so every model-based choice made before then
		// uses the defaults.
		return devModel;
	}

	


	@Override
	public boolean isSupportMultiHD() {
		return isSupportMultiHD;
	}

	@Override
	public boolean isNewFirmware() {
		return isNewFirmware;
	}

	//1:      new gmapp 
	//2:      old motion detect get
	@Override
	public int getMotionDetectType(){
		// Both motionDetectModeToIndex and setMotionDetectMode branch on this value, so the read
		// and write mappings stay paired.
		int ret=2;
		if(devModel==DeviceModelEnum.GMAPP||(devModel==DeviceModelEnum.GMAPP4)||(devModel==DeviceModelEnum.GMAPP2)||(devModel==DeviceModelEnum.GMAPP5)){
			ret=1;
		}
		return ret;
	}
	
	//0:new format
	//1:old format
	//2:older format
	@Override
	public int getMotionSensitivityType(){
		// A WAPP model has isNewFirmware forced to false, so once device info has arrived WAPP
		// yields 1. Before device info both inputs are at their defaults, giving 2.
		int ret=2;
		if(isNewFirmware)
			ret=0;
		else if(devModel==DeviceModelEnum.WAPP)
			ret=1;
		return ret;
	}
	
	@Override
	public void fetchNotifyEnable() {
		int ioCode=0x047;
		byte[] data=new byte[8]; 
		Arrays.fill(data, (byte)0);
		try {
			sendIoCtrl(ioCode,data, data.length);
		} catch (JswGeneralException e) {
			if(camListener!=null){
				camListener.onCameraCommandFail(IpCamCmdEnum.FETCH_NOTIFY, e.getErrorType());
			}
			e.printStackTrace();
		}
	}
	

	@Override
	public void fetchEmail() {
		int ioCode=0x02D;
		byte[] data=new byte[8]; 
		Arrays.fill(data, (byte)0);
		try {
			sendIoCtrl(ioCode,data, data.length);
		} catch (JswGeneralException e) {
			if(camListener!=null){
				camListener.onCameraCommandFail(IpCamCmdEnum.FETCH_EMAIL, e.getErrorType());
			}
			e.printStackTrace();
		}
	}

	@Override
	public void setMotionDetectMode(int mode) {
		int m=0;
		// A type 2 model sends 3 for mode 1 and 0 for anything else. Other models send 3 for mode
		// 2, 1 for mode 1 and 0 otherwise.
		if(getMotionDetectType()==2){
			if(mode==1)
				m=3;
		}else{
			if(mode==2)
				m=3;
			else if(mode==1)
				m=1;
			else
				m=0;
		}
		
		Log.d(TAG,"SetMotionDetectMod mode="+mode+" value="+m);
		
		byte[] data=new byte[8]; 
		Arrays.fill(data, (byte)0);
		// The value is written by Packet.intToByteArray_Little into bytes 4 to 7 of the 8-byte
		// payload, and bytes 0 to 3 stay zero.
		System.arraycopy(Packet.intToByteArray_Little(m), 0, data, 4, 4);
		try {
			sendIoCtrl(0x041,data, data.length);
		} catch (JswGeneralException e) {
			if(camListener!=null){
				camListener.onCameraCommandFail(IpCamCmdEnum.SET_MOTIONDETECT, e.getErrorType());
			}
			e.printStackTrace();
		}	
	}
	
	@Override
	public void setMotionSensitivity(int daySensitivty,int nightSensitivity) {
		// Values above 100 are clamped to 100, and smaller values are passed on unchanged.
		int valueDay=daySensitivty,valueNight=nightSensitivity;
		if(daySensitivty>100)
			valueDay=100;
		if(nightSensitivity>100)
			valueNight=100;
		
		byte[] data=new byte[2]; 
		Arrays.fill(data, (byte)0);
		// Stored inverted, as handleMotionDetectSensitivity expects: a day value of 70 is sent as
		// byte 30.
		data[0]=(byte)((char)(100-valueDay));
		data[1]=(byte)((char)(100-valueNight));
		try {
			sendIoCtrl(0x4B,data, data.length);
		} catch (JswGeneralException e) {
			if(camListener!=null){
				camListener.onCameraCommandFail(IpCamCmdEnum.SET_MOTIONDETECT, e.getErrorType());
			}
			e.printStackTrace();
		}
	}
	
	@Override
	public void setMotionDetectLevel(int value) {
		byte[] data=new byte[8]; 
		Arrays.fill(data, (byte)0);
		// Uses IO code 0x41, the same as setMotionDetectMode, with the raw value in bytes 4 to 7.
		System.arraycopy(Packet.intToByteArray_Little(value), 0, data, 4, 4);
		try {
			sendIoCtrl(0x41,data, data.length);
		} catch (JswGeneralException e) {
			if(camListener!=null){
				camListener.onCameraCommandFail(IpCamCmdEnum.SET_MOTIONDETECT, e.getErrorType());
			}
			e.printStackTrace();
		}
	}

	@Override
	public void setEmail(JswEmailInfo email) {
		int ioCode=0x02B;
		byte[] data=email.getBytes();
		try {
			sendIoCtrl(ioCode,data, data.length);
		} catch (JswGeneralException e) {
			if(camListener!=null){
				camListener.onCameraCommandFail(IpCamCmdEnum.SET_EMAIL, e.getErrorType());
			}
			e.printStackTrace();
		}
	}

	@Override
	public void setVideoQuality(int quality) {
		// Built from the same devModel and isSupportMultiHD that handleVideoParam uses to decode
		// quality, so it also depends on device info having arrived.
		byte[] data=JswVideoParameters.getQualityReqData(quality, devModel, isSupportMultiHD);
		setVideoParameters(data);
	}

	@Override
	public void setVideoOrientation(int orientation) {
		byte[] data=JswVideoParameters.getOrientationData(orientation);
		setVideoParameters(data);
	}

	@Override
	public void setVideoEnvironment(int enviroment) {
		byte[] data=JswVideoParameters.getEnvirionmentData(enviroment);
		setVideoParameters(data);
	}
	
	@Override
	public void setVideoBrightness(int brightness){
		// Sent as IO code 0x082, and success is reported as soon as the send returns, without
		// waiting for any reply.
		byte[] data=JswVideoParameters.getBrightnessData(brightness);
		try {
			sendIoCtrl(0x082,data, data.length);
			if(camListener!=null){
				camListener.onCameraCommandSuccess(IpCamCmdEnum.SET_VIDEOPARAM,null);
			}
		} catch (JswGeneralException e) {
			if(camListener!=null){
				camListener.onCameraCommandFail(IpCamCmdEnum.SET_VIDEOPARAM, e.getErrorType());
			}
			e.printStackTrace();
		}
	}
	
	/**
	 * Quality, orientation and environment all go through IO code 0x017. Only send failures reach
	 * the listener.
	 */
	private void setVideoParameters(byte[] data) {
		try {
			sendIoCtrl(0x017,data, data.length);
		} catch (JswGeneralException e) {
			if(camListener!=null){
				camListener.onCameraCommandFail(IpCamCmdEnum.SET_VIDEOPARAM, e.getErrorType());
			}
			e.printStackTrace();
		}
	}

	@Override
	public void setNotifyEnable(boolean enable) {
		int ioCode=0x045;
		byte[] data=new byte[8]; 
		Arrays.fill(data, (byte)0);
		// Byte 0 carries the flag as 1 or 0 in an 8-byte zeroed payload.
		data[0]=enable?(byte)1:(byte)0;
		try {
			sendIoCtrl(ioCode,data, data.length);
		} catch (JswGeneralException e) {
			if(camListener!=null){
				camListener.onCameraCommandFail(IpCamCmdEnum.SET_NOTIFYENABLE, e.getErrorType());
			}
			e.printStackTrace();
		}
	}

	@Override
	public void formatSDCard() {
		int ioCode=0x027;
		byte[] data=new byte[8]; 
		Arrays.fill(data, (byte)0);
		try {
			sendIoCtrl(ioCode,data, data.length);
		} catch (JswGeneralException e) {
			if(camListener!=null){
				camListener.onCameraCommandFail(IpCamCmdEnum.FORMAT_SDCARD, e.getErrorType());
			}
			e.printStackTrace();
		}
	}
	
	@Override
	public void fetchSDCardOverwrite() {
		int ioCode=0x011;
		try {
			// The request has no payload: null data with size 0.
			sendIoCtrl(ioCode,null,0);
		} catch (JswGeneralException e) {
			if(camListener!=null){
				camListener.onCameraCommandFail(IpCamCmdEnum.FETCH_SDCARDOVERWRITE, e.getErrorType());
			}
			e.printStackTrace();
		}
	}
	
	@Override
	public void setSDCardOverwrite(boolean overwrite) {
		int ioCode=0x040;
		byte[] data=new byte[4]; 
		Arrays.fill(data, (byte)0);
		// Byte 0 carries the flag in a 4-byte zeroed payload.
		data[0]=overwrite?(byte)1:(byte)0;
		try {
			sendIoCtrl(ioCode,data, data.length);
		} catch (JswGeneralException e) {
			if(camListener!=null){
				camListener.onCameraCommandFail(IpCamCmdEnum.SET_SDCARDOVERWRITE, e.getErrorType());
			}
			e.printStackTrace();
		}
	}

	/**
	 * Replaced on each updateFirmware call; handleUpdateFirmware always acts on the latest one.
	 */
	FirmwareUpdater firmwareUpdater=null;
	@Override
	public void updateFirmware(Context context,String filePath) {
		// The MD5 is computed in the constructor. The upload then continues from the LAN search
		// callbacks and device replies, not from this method.
		firmwareUpdater=new FirmwareUpdater(context,filePath);
		firmwareUpdater.searchLan();
	}
	
	/**
	 * Runs a staged upload. A LAN search confirms this DID is reachable locally, sendStart
	 * announces the size and MD5, a START reply triggers sendImage to stream 0x57 chunks, and
	 * Send_Firmware_Finish closes the upload. Every outcome, failures included, is reported as
	 * onCameraCommandSuccess for UPDATE_FIRMWARE.
	 */
	private class FirmwareUpdater implements OnDeviceSearchListener{
		private String fileLocation="";
		/**
		 * Set by sendStart and read again by Send_Firmware_Finish, so both headers carry the same
		 * size.
		 */
		int file_size=0;
		/**
		 * Normally a 32-character lowercase hex digest written one character per byte into header
		 * bytes 4 to 35.
		 */
		private String str_md5Code;
	    List<JswDeviceSearchResult> list=new ArrayList<JswDeviceSearchResult>();
	    private Context context;
		
		public FirmwareUpdater(Context context,String fileLocation){
			this.fileLocation=fileLocation;
			this.context=context;
			str_md5Code=getFileMD5(fileLocation);
		}
		
		
		/**
		 * Clears earlier results before searching. Results accumulate in OnSearchResult until
		 * OnSearchFinish decides whether to start.
		 */
		public void searchLan(){
			IJswDeviceFinder finder=FinderFactory.createDeviceFinder(context, JswP2PDeviceModelEnum.JSW_P2P_DEVICE_IPCAM, VendorEnum.DEFAULT);
			list.clear();
			finder.setListener(this);
			finder.searchForDevices(3);
		}
		
		
		/**
		 * Builds a 40-byte header: the size in bytes 0 to 3, the MD5 characters from byte 4, and
		 * stage flag 1 at byte 36, sent as IO code 0x55.
		 */
		public void sendStart()
		{
			byte[] data=new byte[40];
			Arrays.fill(data, (byte)0);
			int file_size=0;
			File file=new File(fileLocation);
			FileInputStream fis=null;
			try {
				fis = new FileInputStream(file);
			} catch (FileNotFoundException e) {
				e.printStackTrace();
				notifyResult(UpdateFirmwareResult.FAIL_FILE_NOT_EXIST);
				return;
			}
			try {
				file_size=fis.available();
			} catch (IOException e) {
				e.printStackTrace();
				notifyResult(UpdateFirmwareResult.FAIL_FILE_NOT_EXIST);
			}
			try {
				fis.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
			// The local size is kept so the finish header repeats it.
			this.file_size=file_size;
			// File size, little endian
			data[3] = (byte) ((file_size & 0xFF000000) >>> 24);
			// Example: a size of 300000, which is 0x000493E0, gives bytes 0 to 3 of E0 93 04 00.
			data[2] = (byte) ((file_size & 0xFF0000) >>> 16);
			data[1] = (byte) ((file_size & 0xFF00) >>> 8);
			data[0] = (byte) ((file_size & 0xFF));
				 
			char[] ch=new char[str_md5Code.length()];				
			for(int i=0;i<str_md5Code.length();i++){
				 ch[i]=str_md5Code.charAt(i);
				 data[i+4]=(byte)ch[i];
			}
			data[36]=(byte)1;
			try {
				sendIoCtrl(0x55, data, data.length);
			} catch (JswGeneralException e) {
				e.printStackTrace();
				notifyResult(UpdateFirmwareResult.FAIL_P2P);
				return;
			}
		}
	
		/**
		 * The upload and the finish header run on a new thread, so handleUpdateFirmware returns
		 * without waiting for the transfer.
		 */
		public void sendImage(){
			Thread sendimage=new Thread(){
				public void run(){
					sendFirmwareImage();
					Send_Firmware_Finish();
				}
			};
			sendimage.start();
		}

		/**
		 * Adds each batch, since a search can report more than one batch before finishing.
		 */
		public void OnSearchResult(List<JswDeviceSearchResult> result) {
			for(int i=0;i<result.size();i++){
				list.add(result.get(i));
			}
		}

		/**
		 * Starts the upload only if a device found on the LAN has this device's DID; otherwise
		 * FAIL_NOT_SAME_LAN is reported.
		 */
		public void OnSearchFinish() {
			int i=0;
			for(i=0;i<list.size();i++){
				if(list.get(i).getDeviceDid().equals(getDid())){
					sendStart();
					return;
				}
			}
			notifyResult(UpdateFirmwareResult.FAIL_NOT_SAME_LAN);
			
		}

		public void OnSearchFailed(String error) {
			notifyResult(UpdateFirmwareResult.FAIL_NOT_SAME_LAN);
		}
		
		/**
		 * Reports through the success callback with the result enum as payload, failure values
		 * included.
		 */
		public void notifyResult(UpdateFirmwareResult result){
			if(camListener!=null)
				camListener.onCameraCommandSuccess(IpCamCmdEnum.UPDATE_FIRMWARE, result);
		}
		
		
		/**
		 * Reads until the array is full or the stream ends, and also stores the array in
		 * image_bytes.
		 */
		public byte[] getBytesFromFile(File file) throws IOException{
		    InputStream is = new FileInputStream(file);
		    // 获取文件大小
		    long length = file.length();
		      // 创建一个数据来保存文件数据
		    image_bytes = new byte[(int)length];
		      // 读取数据到byte数组中
		    int offset = 0;
		    int numRead = 0;
		    while (offset < image_bytes.length&& (numRead=is.read(image_bytes, offset, image_bytes.length-offset)) >= 0) {
		       offset += numRead;
		    }
		    // Close the input stream and return bytes
		    is.close();
		    return image_bytes;
		}
		
		byte[] image_bytes;
		/**
		 * Sends the image in 1028-byte packets: a 4-byte header and 1024 data bytes. The last
		 * packet carries the remainder length and is zero-padded. Example: a 2600-byte image sends
		 * full chunks at offsets 0 and 1024, then a final packet with length 552 and data from
		 * offset 2048.
		 */
		private void sendFirmwareImage()
		{
			byte[] data;			
			File file=new File(fileLocation); 
			
			try {
				image_bytes = getBytesFromFile(file);
			} catch (IOException e1) {
				e1.printStackTrace();
				notifyResult(UpdateFirmwareResult.FAIL_FILE_NOT_EXIST);
				return;
			}
			final int data_boby_size=1024;
			int count=image_bytes.length/data_boby_size;
			int remains=image_bytes.length%data_boby_size;
			int offset=0;
			int i=0,j=0;
			boolean isRemote=false;
			for(i=0;i<count;i++)
			{
				data = new byte[data_boby_size+4];
				Arrays.fill(data, (byte)0);
				// With isRemote false, bytes 0, 2 and 3 are zero and byte 1 is 0x04, so the header
				// reads as 1024 in little-endian order, the same kind of length field the final
				// packet uses.
				data[3] = (byte)((isRemote?1:0) & 0xFF000000);
				data[2] = (byte) ((isRemote?1:0) & 0xFF0000);
				data[1] = (byte) ((1024 & 0xFF00) >>> 8);
				data[0] = (byte) (isRemote?1:0);
				for(j=0;j<data_boby_size;j++)
					data[j+4]=image_bytes[j+offset];
				
				offset+=data_boby_size;
				try {
					sendIoCtrl(0x57, data, data.length);
				} catch (JswGeneralException e) {
					e.printStackTrace();
					notifyResult(UpdateFirmwareResult.FAIL_P2P);
					return;
				}
				Log.d(TAG,"Send Data "+offset+"/"+image_bytes.length);
			}

			data = new byte[data_boby_size+4];
			Arrays.fill(data, (byte)0);
			// The final header holds the remainder length in little-endian order, and this packet
			// is sent even when the remainder is 0.
			data[3] = (byte) ((remains & 0xFF000000) >>> 24);
			data[2] = (byte) ((remains & 0xFF0000) >>> 16);
			data[1] = (byte) ((remains & 0xFF00) >>> 8);
			data[0] = (byte) ((remains & 0xFF));
			
			for(i=0;i<remains;i++)
				data[i+4]=image_bytes[i+offset];						
			
			try {
				sendIoCtrl(0x57, data,data.length);
			} catch (JswGeneralException e) {
				e.printStackTrace();
				notifyResult(UpdateFirmwareResult.FAIL_P2P);
				return;
			}
			Log.d(TAG,"Send Data Finish ");
			
			
			image_bytes = null;
			image_bytes = new byte[10];
			image_bytes = null;
			System.gc();
		}
		
		/**
		 * Same layout as sendStart, with the saved size and stage flag 2 at byte 36, marking the
		 * end of the upload.
		 */
		public void Send_Firmware_Finish(){
			byte[] data=new byte[40];
			Arrays.fill(data, (byte)0);
			int file_size=this.file_size;
			// File size, little endian
			data[3] = (byte) ((file_size & 0xFF000000) >>> 24);
			data[2] = (byte) ((file_size & 0xFF0000) >>> 16);
			data[1] = (byte) ((file_size & 0xFF00) >>> 8);
			data[0] = (byte) ((file_size & 0xFF));
			 
			char[] ch=new char[str_md5Code.length()];
			for(int i=0;i<str_md5Code.length();i++){
				 ch[i]=str_md5Code.charAt(i);
				 data[i+4]=(byte)ch[i];
			}
			data[36] = (byte)2;
			try {
				sendIoCtrl(0x55, data, data.length);
			} catch (JswGeneralException e) {
				e.printStackTrace();
				notifyResult(UpdateFirmwareResult.FAIL_P2P);
				return;
			}
		}
		/**
		 * Returns the lowercase hex MD5 of the file, "error" when the file does not exist, or a
		 * string starting with "Error: " when reading or hashing throws.
		 */
		private String getFileMD5(String filePath) {
		    	String value="error";
		    	if(new File(filePath).exists()){		    		
		  	      try {	  	    	  
		  	    	  InputStream fis;
		  	    	  fis = new FileInputStream(filePath);
		  	    	  byte[] buffer = new byte[1024];
		  	    	  int numRead = 0;
		  	    	  MessageDigest md5 = MessageDigest.getInstance("MD5");
		  	    	  while ((numRead = fis.read(buffer)) > 0) {
		  	    		  md5.update(buffer,0,numRead);
		  	    	  }
			    	
		  	    	  fis.close();
			    	
		  	    	  byte[] b = md5.digest() ;
			    	
		  	    	  value = "";
		  	    	  for (int i = 0; i < b.length; i++) {
		  	    		  // Adding 0x100 forces three hex digits, and dropping the first keeps a
		  	    		  // zero-padded pair. Example: byte 0x0A gives 266, then "10a", then "0a".
		  	    		  value += Integer.toString( ( b[i] & 0xff ) + 0x100, 16).substring( 1 );					
		  	    	  }
		  	    	  return value;
		  	      }
		  	      catch (Exception e) {
		  	    	  return "Error: " + e.toString();
		  	      }
		    	}
		    	else
		    		return value;
		}

		
	}

	@Override
	public boolean isSupportAudio() {
		
		// DWH and DWS models report no audio; every other model reports audio, including UNKW
		// before device info arrives.
		if ((getDevModel()==DeviceModelEnum.DWH)||(getDevModel()==DeviceModelEnum.DWS))
		{
			return false;
		}
		
		return true;
	}

}
