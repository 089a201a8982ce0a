/*
 * Collects SMTP mail settings through its setters and serialises them with getBytes into a
 * 264-byte request. Setters ignore null strings, so the previous value stays.
 */
package com.fenvarel.camera.p2p.extend;

import java.util.Arrays;

public class Ex_IOCTRLSetEmailReq
{
    public static final int LEN_HEAD = 264;

    String smtp_svr="";
    /**
     * The port is used as given, with no range check.
     */
    int smtp_port=25;
    byte bSSL=0;
    String username="";
    String password="";
    String receiver_email="";

    public void setSmtpSvr(String svr, int port)
    {
        if (svr != null)
            smtp_svr = svr;
        smtp_port = port;
    }

    public void setUserPwd(String acct, String pwd)
    {
        if (acct != null)
            username = acct;
        if (pwd != null)
            password = pwd;
    }

    public void setSSL(boolean enable)
    {
        if (enable)
            bSSL = 1;
        else
            bSSL = 0;
    }

    public void setReceiver(String recv)
    {
        if (recv != null)
            receiver_email = recv;
    }

	/**
	 * Layout: server at 0-63, port as a little-endian int at 64-67, SSL at 68 (69-71 stay zero),
	 * user at 72-151, password at 152-183 and receiver at 184-263. Each string is cut one byte
	 * short of its slot (63, 79, 31 or 79 bytes), so at least one zero byte follows it.
	 */
	public byte[] getBytes()
    {
        byte[] buf = new byte[LEN_HEAD];
        Arrays.fill(buf,(byte)0);

        byte[] buf1;

        buf1 = smtp_svr.getBytes();
        System.arraycopy(buf1, 0, buf, 0, (buf1.length>63)?63:buf1.length);

        buf1 = com.p2p.extend.Packet.intToByteArray_Little(smtp_port);
        System.arraycopy(buf1, 0, buf, 64, 4);

        buf[68] = bSSL;

        buf1 = username.getBytes();
        System.arraycopy(buf1, 0, buf, 72, (buf1.length>79)?79:buf1.length);

        buf1 = password.getBytes();
        System.arraycopy(buf1, 0, buf, 72+80, (buf1.length>31)?31:buf1.length);

        buf1 = receiver_email.getBytes();
        System.arraycopy(buf1, 0, buf, 72+80+32, (buf1.length>79)?79:buf1.length);

        return buf;
    }
	
}
