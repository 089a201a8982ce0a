/*
 * Provides the base for peer-to-peer devices. It holds a device's id, name, model type and
 * password, and runs its connection on background threads. connect stores the listener and starts
 * ThreadConnectDev only when no connect thread exists and status is NULL. That thread runs
 * doConnect, which opens a session through the shared JswP2PCmd, checks it, reports the outcome to
 * the listener and, on success, starts ThreadRecvIoctrl. The receive thread calls the subclass's
 * handleIoctrl until that returns false or disconnect clears isRecvIoctrl, and disconnect then
 * waits for it to end.
 */
package com.fenvarel.device;

import com.fenvarel.enums.DeviceStatusEnum;
import com.fenvarel.enums.GeneralResultEnum;
import com.fenvarel.enums.JswP2PDeviceModelEnum;
import com.fenvarel.exception.JswGeneralException;
import com.fenvarel.ifaces.IJswP2PBaseApi;
import com.fenvarel.ifaces.OnDeviceConnectListener;
import com.jswutils.MLog;
import com.p2p.pppp_api.JswP2PCmd;

public abstract class JswP2PDevice implements IJswP2PBaseApi
{
	private static final String TAG="JswP2PDevice";
	private static final MLog Log=new MLog(false);
	
	private String did;
	private String name;
	private JswP2PDeviceModelEnum type=JswP2PDeviceModelEnum.JSW_P2P_DEVICE_UNKNOWN;
	public String getPassword()
	{
		return password;
	}
	public void setPassword(String password)
	{
		this.password = password;
	}
	protected String password;
	
	/**
	 * Stays -1 until doConnect stores a session that passed its check. disconnect does not reset
	 * it, so after a disconnect it still holds the old handle.
	 */
	protected int sessionHandle=-1;
	/**
	 * Volatile because disconnect clears it on the caller's thread while ThreadRecvIoctrl polls
	 * it. Clearing it stops the loop after the handleIoctrl call in progress returns.
	 */
	private volatile boolean isRecvIoctrl=false;
	/**
	 * Only NULL lets connect start a new attempt. Within this class only disconnect assigns it,
	 * setting it back to NULL.
	 */
	protected DeviceStatusEnum status=DeviceStatusEnum.NULL;
	protected final int IOCTRL_TIMEOUT=500;
	/**
	 * One command object per device, used for every session call in this class and by subclasses.
	 */
	protected final JswP2PCmd p2pcmd=new JswP2PCmd();
	
	/**
	 * Returned by getFirmwareVersion and stays "0" unless a subclass assigns it.
	 */
	protected String firmwareVersion="0";
	
	public JswP2PDevice(JswP2PDeviceModelEnum deviceType,String did,String name,String password)
	{
		this.setType(deviceType);
		this.setName(name);
		this.setDid(did);
		this.setPassword(password);
		
	}
	public String getDid()
	{
		return did;
	}
	public void setDid(String did)
	{
		this.did = did;
	}
	
	public String getName()
	{
		return name;
	}
	public void setName(String name)
	{
		this.name = name;
	}
	public JswP2PDeviceModelEnum getType()
	{
		return type;
	}
	public void setType(JswP2PDeviceModelEnum type)
	{
		this.type = type;
	}
	
	@Override
	public String getFirmwareVersion()
	{
		return firmwareVersion;
	}
	/**
	 * connectThread is non-null while a connect attempt runs, and the thread itself sets it back
	 * to null when doConnect returns. isConnecting is set true when a thread starts, and nothing
	 * in this class clears it.
	 */
	OnDeviceConnectListener connectListener=null;
	ThreadConnectDev connectThread=null;
	boolean isConnecting=false;
	class ThreadConnectDev extends Thread
	{
		/**
		 * connect always passes 10. The base doConnect receives the value but does not read it.
		 */
		int timeOut=2;
		ThreadConnectDev(int timeout)
		{
			timeOut=timeout;
		}
		@Override
		public void run()
		{
			super.run();
			doConnect(timeOut);
			// Clearing the reference lets a later connect call start a new attempt, provided
			// status is still NULL.
			connectThread=null;
		}
		public void stopThread()
		{
			Log.d(TAG, "stopThread Entry");
			try
			{
				// Waits for run to finish without interrupting it. If the waiting thread is itself
				// interrupted, its interrupt flag is restored before returning.
				if(isAlive())
				{
					try
					{
						join();
						
					}
					catch (InterruptedException e)
					{
						e.printStackTrace();
						Thread.currentThread().interrupt();
					}
				}
			}
			catch (NullPointerException e)
			{
			}
			Log.d(TAG, "stopThread Exit");
		}
	}
	
	@Override
	public void connect(OnDeviceConnectListener conectListener)
	{
		Log.d(TAG, "Connect");
		// Replaced on every call, even while an attempt is running. Because doConnect reads this
		// field at callback time, the running attempt reports to the newest listener.
		this.connectListener=conectListener;
		
		if(connectThread==null&&DeviceStatusEnum.NULL==status)
		{
			Log.d(TAG, "Start search device");
			connectThread=new ThreadConnectDev(10);
			isConnecting=true;
			connectThread.start();
		}
	}
	@Override
	public void disconnect()
	{
		p2pcmd.disconnect(sessionHandle);
		status=DeviceStatusEnum.NULL;
		this.isRecvIoctrl=false;
		// Copied to a local because the receive thread sets recvIoctrlThread to null as it exits.
		// The local keeps the reference stable for the null test and the join.
		ThreadRecvIoctrl recvThread=recvIoctrlThread;
		if(recvThread!=null)
		{
			// Joins rather than interrupts, so disconnect returns only after the current
			// handleIoctrl call has returned.
			recvThread.stopThread();
		}
	}
	
	/**
	 * Runs on ThreadConnectDev. A failure in connect or in the session check is reported once
	 * through OnConnectFail and ends the attempt. On success the handle is stored and
	 * OnConnectSuccess runs before the receive loop starts, so the listener is called before any
	 * handleIoctrl call.
	 */
	protected void doConnect(int timeOut)
	{
		Log.d(TAG, "P2P connect");
		int sesid;
		try
		{
			sesid=p2pcmd.connect(did);
		}
		catch (JswGeneralException e)
		{
			Log.d(TAG, "Connect fail = "+e.getMessage());
			if(connectListener!=null)
			{
				connectListener.OnConnectFail(this, e.getErrorType());
			}
			return;
		}
		Log.d(TAG, "Check session info");
		// A session whose check returns null is closed here, so its handle never reaches
		// sessionHandle.
		if(p2pcmd.check(sesid)==null)
		{
			p2pcmd.disconnect(sesid);
			if(connectListener!=null)
			{
				connectListener.OnConnectFail(this, GeneralResultEnum.SESSION_CHECK_FAIL);
			}
			return;
		}
		Log.d(TAG, "Connect session=" + sesid);
		sessionHandle=sesid;
		
		if(connectListener!=null)
		{
			connectListener.OnConnectSuccess(this);
		}

		// Set before the thread starts so that the loop's first test sees true.
		isRecvIoctrl = true;
		recvIoctrlThread = new ThreadRecvIoctrl();
		recvIoctrlThread.start();	
	}
	
	@Override
	public DeviceStatusEnum getStatus()
	{
		return status;
	}
	/**
	 * Called repeatedly on the receive thread. Returning false ends the loop, and a new loop
	 * starts only after the next successful doConnect.
	 */
	protected abstract boolean handleIoctrl();
	ThreadRecvIoctrl recvIoctrlThread=null;
	class ThreadRecvIoctrl extends Thread
	{
		@Override
		public void run()
		{
			super.run();
			Log.d(TAG, "Enter Ioctrl thread");
		
			while(isRecvIoctrl)
			{
				if(handleIoctrl()==false)
					break;
			}
			// Cleared on exit so that a later disconnect finds null and skips the join.
			recvIoctrlThread=null;
			Log.d(TAG, "Leave Ioctrl thread");
		}

		public void stopThread()
		{
			Log.d(TAG, "stopRecvIoctrlThread Entry");

			try
			{
				if(isAlive())
				{
					try
					{
						join();
						
					}
					catch (InterruptedException e)
					{
						e.printStackTrace();
						Thread.currentThread().interrupt();
					}
				}
			}
			catch (NullPointerException e)
			{
				
			}

			Log.d(TAG, "stopThread Exit");
		}
	}

}
