package com.fenvarel.device;

import android.content.Context;
import com.fenvarel.enums.GatewayCmdEnum;
import com.fenvarel.enums.GeneralResultEnum;
import com.fenvarel.exception.JswGeneralException;
import com.fenvarel.gatewayapi.JswCmdHandler;
import com.fenvarel.gatewayapi.JswGatewayCmd;
import com.fenvarel.ifaces.IJswGatewayApi;
import com.fenvarel.ifaces.IJswSubDevice;
import com.fenvarel.ifaces.OnGatewayListener;
import com.fenvarel.ifaces.OnGatewayMCUListener;
import com.fenvarel.ifaces.OnGatewayNetInfoListener;
import com.fenvarel.ifaces.OnGatewayPropListener;
import com.fenvarel.ifaces.OnGatewaySettingListener;
import com.fenvarel.ifaces.OnGatewaySirenPropListener;
import com.fenvarel.ifaces.OnGatewayTempHumidListener;
import com.fenvarel.ifaces.OnGatewayTimeListener;
import com.fenvarel.ifaces.OnJswGatewayUpdate;
import com.fenvarel.info.JswGatewayInfo;
import com.fenvarel.info.JswGatewayNetInfo;
import com.fenvarel.info.JswSirenInfo;
import com.fenvarel.info.JswZoneInfo;
import com.jswutils.MLog;
import com.p2p.pppp_api.JswGatewayAcct;
import com.p2p.pppp_api.JswGatewayBase;
import com.p2p.pppp_api.JswGatewayNet;
import com.p2p.pppp_api.JswGatewayProp;
import com.p2p.pppp_api.JswGatewaySirenProp;
import com.p2p.pppp_api.JswGatewayZone;
import com.p2p.pppp_api.JswP2PCmd;

public class JswP2PGateway
    extends JswP2PDevice
    implements IJswGatewayApi
{   
   private static final MLog Log = new MLog(true);
   
   /**
    * Every command is queued here and sent later by the handler, not on the calling thread.
    */
   private final JswCmdHandler cmdHandler = new JswCmdHandler();
   private OnGatewayListener gatewayListener = null;
   private boolean enableEncrypt;
   protected byte[] m_bytSessionKey;
   
   @Override
   public void stopZone(final JswZoneInfo zone)
   {
      // Only the zone's id data is sent, not the full zone settings.
      final byte[] data = new JswGatewayZone(zone).getIdData();
      // The payload is copied into a final local now, but enableEncrypt, sessionHandle and
      // m_bytSessionKey are fields read when the queued command runs, so a session change between
      // queueing and running affects the send.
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
	   // Payload layout is the sub-device serial id at offset 0, then the time at offset 4.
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
   
   OnGatewaySettingListener settingListener;
   @Override
   public void getPowerAdapterAutoOffTime(final IJswSubDevice sub,OnGatewaySettingListener listener)
   {
       // Only the latest listener is kept; a second call replaces the listener of an earlier call
       // that is still pending.
       settingListener = listener;
	   
       final byte[] data = new byte[4];
       // The payload is just the four-byte serial id of the sub-device.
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
   
   OnGatewayNetInfoListener netListener;
   @Override
   public void getGatewayNetInfo(OnGatewayNetInfoListener listener)
   {
	   // A send failure is caught and dropped, so the listener gets no failure callback from this
	   // method.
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
	   // The caller's object is changed in place: with DHCP on, the static address fields are
	   // blanked before getData serializes them.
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
   
   
   private OnGatewayPropListener gatewayPropListener;
   @Override
   public void getGatewayProp(OnGatewayPropListener listener)
   {
	   // A null listener means nothing is queued at all, so the request is never sent.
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
   
   /**
    * Set by getGatewayMCUVersion and read by its queued command on failure.
    */
   private OnGatewayMCUListener mMcuListener ;
   @Override
   public void getGatewayMCUVersion(OnGatewayMCUListener listener)
   {
	   // A null listener means nothing is queued at all, so the request is never sent.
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
            	   // Failure is reported to the listener saved by the last getGatewayProp call; if
            	   // none was ever given, the failure is only printed.
            	   if(gatewayPropListener!=null) gatewayPropListener.onSetGatewayPropFail(GeneralResultEnum.CMD_FAIL);
                  e.printStackTrace();
               }
           }
        };
        cmdHandler.addToCmdQueue(cmd);
   }
   
   
   private OnGatewaySirenPropListener sirenPropListener;
   @Override
   public void getSirenProp(IJswSubDevice sub,OnGatewaySirenPropListener listener)
   {
       final byte[] data = new byte[4];
       // The payload is just the four-byte serial id of the sub-device.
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
            	   // Failure is reported to the listener saved by the last getSirenProp call, if
            	   // any.
            	   if(sirenPropListener !=null) sirenPropListener.onSetGatewaySirenFail(GeneralResultEnum.CMD_FAIL);
                  e.printStackTrace();
               }
           }
        };
        cmdHandler.addToCmdQueue(cmd);
   }
   
   OnGatewayTempHumidListener TempHumidlistener;
   @Override
   public void getTempAndHumid(OnGatewayTempHumidListener listener)
   {
	   // As with getGatewayNetInfo, a send failure is dropped without telling the listener.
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
       // The account payload is built on the calling thread before queueing, so bad arguments fail
       // here rather than inside the queued command.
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
   
	boolean autoCamera;
	ThreadAutoCamera autoCameraThread;
	@Override
	public void startAutoConnectCamera()
	{
	    // A thread is started only while autoCameraThread is null; repeated calls do not start a
	    // second one.
	    if(autoCameraThread == null)
	    {
	        autoCamera = true;
	    	autoCameraThread = new ThreadAutoCamera();
	        autoCameraThread.start();
	    }
	}
	
	@Override
	public void stopAutoConnectCamera()
	{
	    Log.d("JswP2PGateway", "stopAutoConnectCamera");
		// This only clears the flag; the thread is not interrupted or joined here.
		autoCamera = false;
	}
   
   @Override
   public void setExitDelay(final short time, boolean beep)
   {
	   // Delays above 255 do not fit the single byte sent; 300 goes out as 300 & 0xff = 44.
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
	   Log.d("JswP2PGateway", "Set Entry Delay="+time);
	   
       // Both setEntryDelay overloads send command 64 with a two-byte payload; this one fills both
       // bytes from the short, while the beep overload sends the low byte of the delay plus the
       // beep flag.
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
   
	FirmwareUpdater updater;
	@Override
	public void updateFirmware(Context context, int type, String file, OnJswGatewayUpdate listener)
	{
		// The field is cleared first, so every call builds a new FirmwareUpdater; the previous one
		// is dropped without cancel() being called here.
		updater = null;
		if(updater == null) {
			updater = new FirmwareUpdater(context, type, file, listener);
		}
		updater.init();
	}
	
	@Override
	public void cancelUpdateFirmware()
	{
		// Only the updater from the most recent updateFirmware call can be cancelled.
		if(updater != null) updater.cancel();
	}
   
   @Override
   public void setTimezone(final short timezone)
   {
	   Log.d("JswP2PGateway", "Set Timezone= "+timezone);
	   
       final byte[] outputData = new byte[2];
       // The signed short is written as two bytes by setBytesOfShort, so negative offsets keep
       // their sign bits.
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
       // The cast keeps only the low 32 bits of the long, so 4294967301 (2^32 + 5) is sent as 5.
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
   
   /**
    * Only the latest listener passed to fetchTime is kept.
    */
   private OnGatewayTimeListener onGatewayTimeListener;
   @Override
   public void fetchTime(OnGatewayTimeListener listener) {
	   Log.d("JswP2PGateway", "fetchTime(): "+listener);
	   
	   onGatewayTimeListener = listener;
	   
	   JswGatewayCmd cmd = new JswGatewayCmd() {
		   @Override
		   public void run() {
			   try {
				   // This command passes 1 for the flag even though no payload is sent.
				   p2pcmd.sendGatewayData(enableEncrypt,sessionHandle,m_bytSessionKey, (byte) 0,68,1,null,0);
			   } catch (JswGeneralException e) {
				   e.printStackTrace();
			   }
		   }
	   };
	   cmdHandler.addToCmdQueue(cmd);
   }
   
}
