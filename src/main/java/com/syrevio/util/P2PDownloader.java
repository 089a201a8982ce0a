/*
 * Downloads a file from a camera over a P2P session. startDownload opens the output file and
 * starts a thread that repeatedly reads stream packets with JswP2PCmd.readCamData, appends
 * file-type packets to the file and reports progress to the listener. The session handle, key,
 * channel and timeout are read on every call, so they must be set before starting. stopDownload
 * clears the volatile isDownloading flag and joins the thread. After a cancel, the thread keeps
 * reading with a short timeout until nothing arrives, emptying packets still queued on the
 * channel.
 */
package com.syrevio.util;

import android.content.Context;

import com.fenvarel.enums.GeneralResultEnum;
import com.fenvarel.exception.JswGeneralException;
import com.fenvarel.ifaces.OnEventDownloadListener;
import com.jswutils.MLog;
import com.p2p.pppp_api.JswP2PCmd;
import com.p2p.pppp_api.JswP2PReadResult;
import com.p2p.pppp_api.P2PCameraSteamIOTypeEnum;

import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

public class P2PDownloader {
	private  final String TAG = "JswDownloader";
	private final static MLog Log = new MLog(false);
	/**
	 * Default 500, passed to each read in the main loop; the drain loop uses 10 instead.
	 */
	private  int streamTimeout = 500;
	private int sessionHandle = -1;
	private byte[] sessionKey = new byte[32];
	private byte channel = 0;
	private int camIndex = 0;
	private volatile boolean isDownloading = false;
	private boolean isEncrypted = true;

	protected final JswP2PCmd p2pcmd = new JswP2PCmd();
	
	ThreadRecvStream recvStreamThread = null;
	
	/**
	 * One result object is reused by both read methods; each read first requests 512 * 1024 =
	 * 524,288 bytes.
	 */
	private JswP2PReadResult readData = new JswP2PReadResult();
    private int progress = 0;
    private Context context = null;
    private String downloadFileName;
    private OnEventDownloadListener downloadListener = null;
    private FileOutputStream m_FileOutput = null;

	public int getSessionHandle() {
		return sessionHandle;
	}

	public void setSessionHandle(int sessionHandle) {
		this.sessionHandle = sessionHandle;
	}

	public byte[] getSessionKey() {
		return sessionKey;
	}

	public void setSessionKey(byte[] sessionKey) {
		this.sessionKey = sessionKey;
	}

	public byte getChannel() {
		return channel;
	}

	public void setChannel(byte channel) {
		this.channel = channel;
	}

	public int getCamIndex() {
		return camIndex;
	}

	public void setCamIndex(int camIndex) {
		this.camIndex = camIndex;
	}

	public boolean isEncrypted() {
		return isEncrypted;
	}

	public void setEncrypt(boolean isEncrypted) {
		this.isEncrypted = isEncrypted;
	}

	public int getStreamTimeout() {
		return streamTimeout;
	}

	public void setStreamTimeout(int streamTimeout) {
		this.streamTimeout = streamTimeout;
	}
	
	private boolean recvStreamData() {
		
		readData.requestBuffer(512 * 1024);
		try {
			p2pcmd.readCamData(sessionHandle, sessionKey, channel, readData, streamTimeout, false);
		} catch (JswGeneralException e) {
			// A timeout counts as success, so the thread sleeps and reads again.
			if (e.getErrorType() == GeneralResultEnum.TIMEOUT) {
				return true;
			}
			Log.d(TAG, "Recv strean data error=" + e.getMessage());
			// Other errors notify failure only while still downloading, so an error after
			// stopDownload stays silent.
			if (isDownloading && downloadListener != null) {
				downloadListener.onDownloadFail();
			}
			return false;
		}
		
        // Data that arrives after a cancel is dropped and ends the loop.
        if (!isDownloading) {
        	return false;
        }
        
        // Only file-type packets are written; other packet types are ignored, but the method still
        // returns true.
        if (readData.getpStreamIOHead().getStreamIOType() == P2PCameraSteamIOTypeEnum.SIO_TYPE_FILE.getType()) {
        	// The if governs only the write, so progress is still reported when no file is open.
        	if (m_FileOutput != null)
        	try {
				m_FileOutput.write(readData.getDataBuf(), 0, readData.getDataSize());
			} catch (IOException e) {
				Log.d(TAG, " Write File fail" + e.toString());
				e.printStackTrace();
				if (downloadListener != null) {
					downloadListener.onDownloadFail();
				}
				return false;
			}
        	
               
            // Progress is the frame-head flag plus one, e.g. a flag of 49 gives 50; the listener
            // is called only when the value changes.
            int rcvProgress = readData.getStFrameHead().getFlag();
            if (progress != rcvProgress+1) {
                progress = rcvProgress+1;
                Log.d(TAG, " Progress=" + progress);
                if (downloadListener != null) {
                    downloadListener.onDownloadProgress(progress, 0);
                }
            }
        }
        
	    return true;
	}
	
	/**
	 * Returns true while data keeps arriving, using a 10 ms timeout. A timeout or an empty read
	 * ends the drain. Any other error also ends the drain.
	 */
	private boolean recvStreamDataToClean() {
		readData.requestBuffer(512 * 1024);
		try {
			p2pcmd.readCamData(sessionHandle, sessionKey, channel, readData, 10, false);
			Log.v(TAG, "recvStreamDataToClean(): size=" + readData.getDataSize());
		} catch (JswGeneralException e) {
			Log.w(TAG, "recvStreamDataToClean(): " + e.getMessage());
			if (e.getErrorType() == GeneralResultEnum.TIMEOUT) {
				return false;
			}
			
			return false;
		}
		
		// A read that returns without error but with no data also ends the drain.
		if (readData.getDataSize() <= 0) {
			return false;
		}
		
		return true;
	}
	
	class ThreadRecvStream extends Thread {
		public void run() {
			super.run();
			
			Log.d(TAG, "Enter Recv Downlad thread");
			
			while (isDownloading) {
			
				if (!recvStreamData()) {
					break;
				}
				
		    	try {
		    		// Pauses 20 ms between reads.
		    		Thread.sleep(20);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
		    	
			}
			
			// stopDownload works on its own copy of this field, so its join still waits for the
			// close and the drain below.
			recvStreamThread = null;
			
			if (m_FileOutput != null) {
				try {
					m_FileOutput.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
			
			// Drain data still pending on the channel after a cancelled download
			if (!isDownloading) {
				// Runs only when stopDownload cleared the flag; a read or write error while
				// isDownloading is still true skips the drain.
				while (recvStreamDataToClean() == true) {
						
				}
			}
			
			Log.d(TAG, "Leave Recv Download thread");
		}
		
		public void stopThread() {
			Log.d(TAG, "stopRecvStreamThread Entry");
			try {
				// Blocks the caller of stopDownload until run, including the drain, has finished.
				if (isAlive()) {
					try {
						join();
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
				}
			} catch (NullPointerException e) {
			}
			Log.d(TAG, "stopRecvStreamThread Exit");
		}
	};
	
	
	/**
	 * Any running download is stopped, then the file is opened, truncating any existing file. If it cannot be opened,
	 * onDownloadFail is called and no thread starts.
	 */
	public void startDownload(Context context, String downloadFileName, OnEventDownloadListener listener) {
		// The old thread is joined before the file field is replaced.
		stopDownload();
		
		try {
			m_FileOutput = new FileOutputStream(downloadFileName);
		} catch (FileNotFoundException e) {
			Log.d(TAG, "Open download file fail");
			e.printStackTrace();
			
			if (listener != null) {
				listener.onDownloadFail();
			}
			return;
		}  
		
        // Reset so the first file packet is reported.
        progress = 0;

		downloadListener = listener;
		this.context = context;
		// Set before start, so the thread's loop is entered.
		isDownloading = true;
		recvStreamThread = new ThreadRecvStream();
		recvStreamThread.start();
	}
	
	public void stopDownload() {
		isDownloading = false;
		// Local copy, because the thread sets recvStreamThread to null when it ends and a second
		// read of the field could find null.
		ThreadRecvStream thread = recvStreamThread;
		if (thread != null) {
			thread.stopThread();
			
			
		}
	}
}
