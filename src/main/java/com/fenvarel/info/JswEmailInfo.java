/*
 * Holds a camera's mail settings and converts them to and from a fixed 264-byte record: server
 * text at bytes 0-63, port at 64, SSL flag at 68, user at 72-151, password at 152-183 and receiver
 * at 184-263. setData parses a record into the fields, setters change single fields, and getBytes
 * writes the current fields back into a new record with the same layout.
 */
package com.fenvarel.info;

import com.p2p.extend.Packet;

import java.util.Arrays;

/**
 * Note：camera email info
 */
public class JswEmailInfo {
    public static final int LEN_HEAD=264;
    
    String smtp_svr ="";
	int smtp_port=25;
	byte bSSL=0;
	String username ="";
	String password ="";
	String receiver_email ="";
	
	public void setData(byte[] data, int offset) {
		// A null or short array resets every field to its default instead of parsing.
		if(data==null||data.length<LEN_HEAD)
		{
			reset();
			return;
		}
		smtp_svr=bytesToString(data,offset,64);
		smtp_port=Packet.byteArrayToInt_Little(data, offset+64);
		// A stored port of 0 is read as the default 25.
		if(0==smtp_port)
			smtp_port=25;
		bSSL=data[(offset+64+4)];
		username =bytesToString(data,offset+72,80);
		password =bytesToString(data,offset+152,32);
		receiver_email =bytesToString(data,offset+184,80);
	}
	
	/**
	 * Scans at most len bytes from offset and stops at the first zero byte; those bytes are
	 * decoded with the platform default charset, so bytes a, b, 0 give ab and a leading zero gives
	 * an empty string.
	 */
	public static String bytesToString(byte[] a,int offset,int len)
	{
		int iCount=0;
		int j=offset;
		while(j<offset+len)
		{
			if(a[j]!=0)
				iCount++;
			else
				break;
			j++;
		}
		if(0==iCount)
			return "";		
		return new String(a,offset,iCount);		
	}
	
	public void reset()
	{
		smtp_svr = "";
		smtp_port = 25;
		bSSL = 0;
		username = "";
		password = "";
		receiver_email = "";
	}
	
	/** get mail email server */
	public String getEmailSvr()
	{
		return smtp_svr;
	}
	
	/** get mail email server port*/
	public int getEmailSvrPort()
	{
		return smtp_port;
	}
	/** Whether the SSL */
	public boolean isSSL()
	{
		// Any nonzero stored byte counts as SSL, not only the 1 that setSSL writes.
		return bSSL==0?false:true ;
	}
	
	/** get user name */
	public  String getUsername()
	{
		return username;
	}	
	
	/** get password */
	public String getPassword()
	{
		return password;
	}
	/** get mail receiver address */
	public String getRecverMail()
	{
		return receiver_email;
	}
	/** Setup the email server*/
	public void setSmtpSvr(String strSmtpSvr,int nPort)
	{
		if(null!=strSmtpSvr)
			this.smtp_svr = strSmtpSvr;		
		smtp_port=nPort;		
	}
	/** set user name and password */
	public void setUserPwd(String user,String pwd)
	{
		if(null!=user)
			this.username =user;
		if(null!=pwd)
			this.password =pwd;		
	}
	/** have SSL */
	public void setSSL(boolean bSSL)
	{
		if(bSSL)
			this.bSSL=1;
		else this.bSSL=0;		
	}
	/** Settings mail receive address */
	public void setReceiver(String recerver)
	{
		if(null!=recerver)
			this.receiver_email =recerver;
	}
	
	public byte[] getBytes()
	{
		byte[] bfData = new byte[LEN_HEAD];
		Arrays.fill(bfData, (byte)0);		
		byte[] fieldBytes=smtp_svr.getBytes(); 
		// Each text field is cut one byte short of its slot, e.g. 63 of 64, so the zero fill
		// always leaves a terminator for bytesToString.
		System.arraycopy(fieldBytes, 0, bfData, 0, fieldBytes.length>63?63:fieldBytes.length);			
		System.arraycopy(Packet.intToByteArray_Little(smtp_port),0,bfData, 64,4);		
		bfData[64+4]=bSSL;		
		fieldBytes=username.getBytes(); 
		System.arraycopy(fieldBytes, 0, bfData, 72, fieldBytes.length>79?79:fieldBytes.length);		
		fieldBytes=password.getBytes(); 
		System.arraycopy(fieldBytes, 0, bfData, 152, fieldBytes.length>31?31:fieldBytes.length);		
		fieldBytes=receiver_email.getBytes(); 
		System.arraycopy(fieldBytes, 0, bfData, 184, fieldBytes.length>79?79:fieldBytes.length);
		
		return bfData;
	}
	
    
}
