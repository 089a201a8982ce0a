/*
 * Encodes and decodes the 10-byte header of a gateway command: five 16-bit fields, each stored low
 * byte first. The three-argument constructor fills a header for sending with version 0xa and error
 * code 0, and getBytes serialises it. setData fills a header from received bytes.
 */
package com.p2p.pppp_api;

public class JswGatewayHeader {
	// Version number(2 bytes)	|	SDK Command number(2 bytes)	|	Data field length(2 bytes)	|	Attachment data(2 bytes)	|	Error code(2 bytes)
	public static final int LEN_HEAD = 	Short.SIZE / 8 * 5;
	
	// Version number
	private int version = 0;
	
	// Command number
	private int command = 0;
	
	// Remaining data length
	private int payloadLen = 0;
	
	// Attachment data
	private int count = 0;
	
	// Error code
	private int errCode = 0;
	
	public JswGatewayHeader(){
	}
	
	public JswGatewayHeader(
			int command, 
			int count, 
			int payloadLen){
		this.version = 0xa;
		this.errCode = 0;
		
		this.command = command;
		this.payloadLen = payloadLen;
		this.count = count;
	}
	
	public byte[] getBytes(){
		byte[] btData = new byte[LEN_HEAD];
		// Only the low 16 bits of each field are written; for example a payloadLen of 300 (0x012C)
		// becomes bytes 0x2C then 0x01, and 70000 would lose its upper bits.
		btData[0] = (byte)(version & 0xff);
		btData[1] = (byte)((version >> 8) & 0xff);
		btData[2] = (byte)(command & 0xff);
		btData[3] = (byte)((command >> 8) & 0xff);
		btData[4] = (byte)(payloadLen & 0xff);
		btData[5] = (byte)((payloadLen >> 8) & 0xff);
		btData[6] = (byte)(count & 0xff);
		btData[7] = (byte)((count >> 8) & 0xff);
		btData[8] = (byte)(errCode & 0xff);
		btData[9] = (byte)((errCode >> 8) & 0xff);
		
		return btData;
	}
	
	public void setData(byte[] bData){
		// Null or short input returns without any signal and leaves every field at its previous
		// value.
		if (bData == null || bData.length < LEN_HEAD) {
			return;
		}
		
		int iOffset = 0;
		// Each field is rebuilt unsigned, in the range 0 to 65535, by masking both bytes before
		// the shift.
		setVersion(((bData[iOffset + 1] & 0xff) << 8) | (bData[iOffset] & 0xff));
		iOffset += 2;
		setCommand(((bData[iOffset + 1] & 0xff) << 8) | (bData[iOffset] & 0xff));
		iOffset += 2;
		setPayloadLen(((bData[iOffset + 1] & 0xff) << 8) | (bData[iOffset] & 0xff));
		iOffset += 2;
		setCount(((bData[iOffset + 1] & 0xff) << 8) | (bData[iOffset] & 0xff));
		iOffset += 2;
		setErrCode(((bData[iOffset + 1] & 0xff) << 8) | (bData[iOffset] & 0xff));
	}
	
	public int getVersion() {
		return version;
	}
	
	private void setVersion(int version) {
		this.version = version;
	}
	
	public int getCommand() {
		return command;
	}
	
	public void setCommand(int cmd) {
		command = cmd;
	}
	
	public int getPayloadLen() {
		return payloadLen;
	}
	
	private void setPayloadLen(int dataLen) {
		payloadLen = dataLen;
	}
	
	public int getCount() {
		return count;
	}
	
	private void setCount(int count) {
		this.count = count;
	}
	
	public int getErrCode() {
		return errCode;
	}
	
	private void setErrCode(int errCode) {
		this.errCode = errCode;
	}
}
