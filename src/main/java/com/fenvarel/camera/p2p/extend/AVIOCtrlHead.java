/*
 * Reads the IO-control type, payload size and XOR key from the first five bytes of a 16-byte
 * little-endian header at a given offset, and zeroes all three when the buffer is null or too
 * short.
 */
package com.fenvarel.camera.p2p.extend;

public class AVIOCtrlHead {
	public static final int LEN_HEAD = 16;
	
	int nIOCtrlType=0;
	int nIOCtrlDataSize=0;
	byte XorKey=0;

	public void setData(byte[] data, int nOffset)
	{
		if(data==null || data.length < LEN_HEAD+nOffset)
		{			
			reset();
			return;
		}		
	
		
		nIOCtrlType = ((data[nOffset+1]&0xFF)<<8) | (data[nOffset+0]&0xFF);
		nIOCtrlDataSize =  ((data[nOffset+3]&0xFF)<<8) | (data[nOffset+2]&0xFF);
		
		XorKey = (byte)(data[nOffset+4]);
		
	}
	
	private void reset(){

		nIOCtrlType=0;
		nIOCtrlDataSize=0;
		XorKey = 0;
	}
	public int getIOCtrlType(){ return nIOCtrlType ;}
	public int getDataSize(){ return nIOCtrlDataSize ;}
	public byte getXorKey() { return XorKey;}
}
