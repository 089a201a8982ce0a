/*
 * Decodes a fixed 16-byte little-endian header into fields that the getters expose, masking byte
 * fields to unsigned ints. setData must run before the getters mean anything; a null or too-short
 * buffer calls reset() instead of reading.
 */
package com.fenvarel.camera.p2p.extend;

public class AVFrameHead {
	public static final int LEN_HEAD = 16;
	
	
	int nCodecID=0;
	byte nOnlineNum=0;
	byte status =0;
	byte flag=0;
	byte XorKey;
	
	byte codecPara1=0;
	short codecPara2=0;
	
	int nDataSize=0;
	long nTimeStamp=0;

	public void setData(byte[] data, int nOffset)
	{
		// Needs 16 bytes starting at nOffset; an offset of 4 requires a length of at least 20.
		if(data==null || data.length < LEN_HEAD+nOffset)
		{			
			reset();
			return;
		}
		
		nCodecID = ((data[nOffset+1]&0xFF)<<8) | (data[nOffset+0]&0xFF);
		// Byte 2 packs two 4-bit values: 0x35 gives an online count of 5 from the low nibble and a
		// status of 3 from the high nibble.
		nOnlineNum = (byte)(data[nOffset+2] & 0x0F);
		status = (byte)((data[nOffset+2] & 0xF0)>>>4);
		flag = (byte)(data[nOffset+3] );
		XorKey = (byte)(data[nOffset+4] );
		
		codecPara1 = (byte)(data[nOffset+5] );
		codecPara2 = (short)(((data[nOffset+7] & 0xFF)<<8) | (data[nOffset+6] & 0xFF));
		
		// Bytes 8-11 form the payload size, lowest byte first; 0x00 0x10 0x00 0x00 gives 4096.
		nDataSize = (data[nOffset+8]&0xFF) 
					| ((data[nOffset+9]&0xFF)<<8)
				     | ((data[nOffset+10]&0xFF)<<16) 
				     | ((data[nOffset+11]&0xFF)<<24);
		
		nTimeStamp = (long)((data[nOffset+12]&0xFF) 
							 | ((data[nOffset+13]&0xFF)<<8)
							 | ((data[nOffset+14]&0xFF)<<16) 
							 | ((data[nOffset+15]&0xFF)<<24 ) ) ;
	}
	
	private void reset(){
		nCodecID=0;
		nOnlineNum=0;
		flag=0;
		
		
		codecPara1=0;
		codecPara2=0;
		
		nDataSize=0;
		nTimeStamp=0;
	}
	
	public int getCodecID(){ return nCodecID;}
	
	public int getOnlineNum() { return (int)(nOnlineNum & 0xFF);}
	
	public int getFlag() { return (int)(flag & 0xFF);}
	
	public byte getXorKey(){ return XorKey;}
	public short getAdpcmPreSample(){ return codecPara2;}
	public int getAdpcmAudioIndex(){ return (int)(codecPara1 & 0xFF);}
	
	public int getDataSize(){ return nDataSize;}
	
	public long getTimeStamp(){ return nTimeStamp;}
	
	public int isRemoteRecording()
	{
		return (int) status;
	}
	
	public int getPercentage()
	{
		// Adds one to the unsigned flag byte, so a flag of 99 reports 100.
		return ( (int)(flag & 0xFF) + 1);
	}
}
