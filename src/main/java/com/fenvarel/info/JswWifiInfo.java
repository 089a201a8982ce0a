/*
 * Wi-Fi network entry. It is parsed from 36-byte device records (SSID in bytes 0 to 31, then mode,
 * encryption type, signal and status in bytes 32 to 35) and written back as a 72-byte block with
 * the password at offset 36. Separate getters expose each field as raw bytes.
 */
package com.fenvarel.info;

import com.fenvarel.enums.JswWifiEncType;
import com.fenvarel.enums.JswWifiStatus;

import java.util.Arrays;

public class JswWifiInfo {
    public static final int OUT_LEN =72;
    public static final int LEN_HEAD =36;
    String SSID;
    String password;

    int signal=0;
    JswWifiEncType encType= JswWifiEncType.UNKNOWN;
    JswWifiStatus wifiStatus= JswWifiStatus.NONE;

    byte mode =0;

    public int getSignal(){
        return signal;
    }
    public JswWifiEncType getWifiEncType(){
        return encType;
    }
    public JswWifiStatus getWifiStatus(){
        return wifiStatus;
    }
    public String getSSID(){
        return SSID;
    }

    /**
     * Reads 36 bytes from offset, so data must hold at least offset+36 bytes. Only 31 SSID bytes
     * are copied, so the 32-byte buffer always ends in a zero terminator. Signal is a signed byte,
     * so a raw 0xC8 comes out as -56.
     */
    public void setData(byte[] data,int offset){
        byte[] ssid = new byte[32];
        Arrays.fill(ssid, (byte) 0x00);
        System.arraycopy(data, offset, ssid, 0, 31);
        SSID=getString(ssid, 0);
        mode=data[offset+32];
        byte enctype=data[offset+33];
        signal=data[offset+34];
        byte status=data[offset+35];
        encType=JswWifiEncType.getInstance(enctype);
        wifiStatus= JswWifiStatus.getInstance(status);
    }
    /**
     * Updates only the SSID. Mode, encryption type, signal and status keep their earlier values.
     */
    public void setDataConnect(byte[] data,int offset){
        byte[] ssid = new byte[32];
        Arrays.fill(ssid, (byte) 0x00);
        System.arraycopy(data, offset, ssid, 0, 31);
        SSID=getString(ssid, 0);
    }
    private static String getString(byte[] data, int offset) {
        if (offset < 0) {
            return "";
        }

        StringBuilder stringBuilder = new StringBuilder("");

        for (int i = offset; i < data.length; i++) {
            if (data[i] != '\0') {
                stringBuilder.append((char) data[i]);
            } else {
                break;
            }
        }
        return stringBuilder.toString();
    }


    public void setPassword(String pwd){
        password=pwd;
    }
    /**
     * Needs both SSID and password to be non-null, so setPassword must be called first. Each
     * string is cut to 31 bytes. Bytes 34 and 35 stay zero, so signal and status are never sent.
     */
    public byte[] getData(){ byte data[]=new byte[OUT_LEN];
        byte[] temp = SSID.getBytes();
        System.arraycopy(temp, 0, data, 0, temp.length > 31 ? 31 : temp.length);
        data[32]=mode;
        data[33]=(byte)encType.getType();
        temp = password.getBytes();
        System.arraycopy(temp, 0, data, LEN_HEAD, temp.length > 31 ? 31 : temp.length);
        return data;
    }
    public byte[] getDataSSID(){
        byte data[]=new byte[32];
        byte[] temp = SSID.getBytes();
        System.arraycopy(temp, 0, data, 0, temp.length > 31 ? 31 : temp.length);
        return data;
    }
    public byte getDataMode(){
        return mode;
    }
    public byte getDataEncType(){
        return (byte)encType.getType();
    }
    public byte getDataSignal(){
        return (byte)signal;
    }
    public byte getDataStatus(){
        return (byte)wifiStatus.getType();
    }
    /**
     * A null password gives 32 zero bytes. Otherwise it returns the raw bytes with no length limit
     * and no terminator.
     */
    public byte[] getDataPassword(){
        if(password==null)
            return new byte[32];
        return password.getBytes();
    }
}
