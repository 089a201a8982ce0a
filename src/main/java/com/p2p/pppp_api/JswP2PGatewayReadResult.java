/*
 * Holds the reusable buffers and the parsed header for gateway reads. readGatewayData calls
 * requestBuffer before each read, has readToBuffer fill dataBuf through tempBuf, and records the
 * payload length with setDataSize. The buffers are replaced only when a request exceeds the
 * current size, so one instance serves many reads.
 */
package com.p2p.pppp_api;

import com.jswutils.MLog;

public class JswP2PGatewayReadResult {

	public static final int MAX_SIZE_IOCTRL_BUF = 5 * 1024;
	public static final int MAX_SIZE_DATA_BUF = 512 * 1024;
	private static final MLog Log = new MLog(false);
	private final JswGatewayHeader header = new JswGatewayHeader();
	private byte[] dataBuf = null;
	private int bufSize = 0;
	private int dataSize = 0;
	private byte[] tempBuf = null;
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
	 * a 5 KB temp buffer. Larger requests get exact sizes. For example, a request of 5120 yields
	 * 524288. New arrays discard the old contents.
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

	public JswGatewayHeader getHeader() {
		return header;
	}
}
