/*
 * Parses a 16-byte hot key target record into a did and four single-byte extras, or instead binds
 * a sub-device whose serial id becomes the did.
 */
package com.fenvarel.info;

import com.fenvarel.ifaces.IJswSubDevice;
import com.p2p.pppp_api.JswGatewayBase;

/**
 * Note：Hot key target
 */
public class JswHotKeyTarget  extends JswGatewayBase
{	
	public final static int LEN_HEAD=16;
	private int did;
	private char ex1;
	private char ex2;
	private char ex3;
	private char ex4;
	private IJswSubDevice mDevice;
	
	public boolean setData(byte[] data,int nOffset)
	{		
		// Null or fewer than 16 bytes after nOffset returns false and leaves fields unchanged;
		// bytes 8-15 are checked for but never read.
		if(null==data||(data.length-nOffset)<LEN_HEAD)
			return false;
		did=bytesToInt(data, nOffset, 4);
		// Each byte is cast to char with sign extension, so a byte of -1 becomes char 65535 rather
		// than 255.
		ex1=(char)data[nOffset+4];
		ex2=(char)data[nOffset+5];
		ex3=(char)data[nOffset+6];
		ex4=(char)data[nOffset+7];
		
		return true;		
	}	
	
	public int getDid()
	{
		return did;
	}
	
	public char getEx1()
	{
		return ex1;
	}
	
	public void setEx1(char keyType)
    {
	    this.ex1=keyType;
    }
	
	public char getEx2()
	{
		return ex2;
	}
	
	public char getEx3()
	{
		return ex3;
	}
	
	public char getEx4()
	{
		return ex4;
	}
	
	public IJswSubDevice getDevice()
	{
		return mDevice;
	}
	
	public void setDevice(IJswSubDevice device)
	{
		this.did=(device==null)?0:device.getSerialId();
		this.mDevice=device;
	}
	
}
