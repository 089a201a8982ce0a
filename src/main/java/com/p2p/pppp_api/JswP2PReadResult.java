/*
 * Holds everything one camera read produces. It has the stream header plus the auth, IOCTRL and
 * frame sub-header objects, a growable data buffer, a temp buffer and the payload length.
 * readCamData parses each header into these final objects, so they are overwritten on every read
 * and hold only the latest message. Callers must reuse an instance only after consuming its
 * previous result. The buffers grow only through requestBuffer and are kept between reads.
 */
package com.p2p.pppp_api;

import com.jswutils.MLog;
import com.fenvarel.camera.p2p.extend.AVFrameHead;
import com.fenvarel.camera.p2p.extend.AVIOCtrlHead;
import com.p2p.extend.AVStreamIOHead;
import com.fenvarel.camera.p2p.extend.Ex_AuthHead;

public class JswP2PReadResult {

	public static final int MAX_SIZE_IOCTRL_BUF = 5 * 1024;
	public static final int MAX_SIZE_DATA_BUF = 512 * 1024;
	private static final MLog Log = new MLog(false);
	private final AVStreamIOHead pStreamIOHead= new AVStreamIOHead();
	private final AVIOCtrlHead stIOCtrlHead= new AVIOCtrlHead();
	private final Ex_AuthHead stAuthHead= new Ex_AuthHead();
	private final AVFrameHead stFrameHead= new AVFrameHead();
	private byte[] dataBuf = null;
	private int bufSize = 0;
	private int dataSize = 0;
	private byte[] tempBuf = null;


	public AVStreamIOHead getpStreamIOHead() {
		return pStreamIOHead;
	}

	public AVIOCtrlHead getStIOCtrlHead() {
		return stIOCtrlHead;
	}

	public Ex_AuthHead getStAuthHead() {
		return stAuthHead;
	}

	public byte[] getDataBuf() {
		return dataBuf;
	}

	public int getBufSize() {
		return bufSize;
	}

	public int getDataSize() {
		return dataSize;
	}

	public void setDataSize(int dataSize)
	{
		this.dataSize = dataSize;
	}
	/**
	 * Requests below 5 KB get 5 KB buffers and requests below 512 KB get a 512 KB data buffer with
	 * a 5 KB temp buffer. A request of 524288 or more gets exact sizes for both. Smaller later
	 * requests keep the larger arrays.
	 */
	public void requestBuffer(int i32BufSize)
	{
		if(i32BufSize> bufSize)
		{
			if(i32BufSize<MAX_SIZE_IOCTRL_BUF) {
				tempBuf = new byte[MAX_SIZE_IOCTRL_BUF];
				dataBuf = new byte[MAX_SIZE_IOCTRL_BUF];
				bufSize = MAX_SIZE_IOCTRL_BUF;
			}
			else
			{
				if(i32BufSize<MAX_SIZE_DATA_BUF)
				{
					tempBuf = new byte[MAX_SIZE_IOCTRL_BUF];
					dataBuf = new byte[MAX_SIZE_DATA_BUF];
					bufSize = MAX_SIZE_DATA_BUF;
				}
				else
				{
					tempBuf = new byte[i32BufSize];
					dataBuf = new byte[i32BufSize];
					bufSize = i32BufSize;
				}
			}
			Log.d("JswReadbuffer","Buffersize="+bufSize);
		}
	}

	public byte[] getTempBuf() {
		return tempBuf;
	}


	public AVFrameHead getStFrameHead() {
		return stFrameHead;
	}
}
