/*
 * Holds a device's timestamp overlay settings and converts them to and from an 8-byte payload. The
 * payload carries one unsigned byte each, in order, for on-or-off state, position, board color,
 * font color and date format. setData decodes a received payload into the fields, and getBytes
 * encodes them back at the same offsets. getByteToQueryStatus builds the all-zero payload used for
 * a query.
 */
package com.fenvarel.camera.p2p.extend;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.Arrays;

public class Ex_IOCTRLTimestamp {
	public static final int LEN_HEAD					= 8;

	public static final int OSD_DISABLE					= 0;
	public static final int OSD_ENABLE					= 1;

	public static final int ALIGN_TOP_LEFT				= 0;
	public static final int ALIGN_TOP_CENTER			= 1;
	public static final int ALIGN_TOP_RIGHT				= 2;
	public static final int ALIGN_BOTTOM_LEFT			= 3;
	public static final int ALIGN_BOTTOM_CENTER			= 4;
	public static final int ALIGN_BOTTOM_RIGHT			= 5;
	public static final int ALIGN_CENTER				= 6;

	public static final int PALETTE_COLOR_AQUA			= 0;
	public static final int PALETTE_COLOR_BLACK			= 1;
	public static final int PALETTE_COLOR_BLUE			= 2;
	public static final int PALETTE_COLOR_BROWN			= 3;
	public static final int PALETTE_COLOR_DODGERBLUE	= 4;
	public static final int PALETTE_COLOR_GRAY			= 5;
	public static final int PALETTE_COLOR_GREEN			= 6;
	public static final int PALETTE_COLOR_KHAKI			= 7;
	public static final int PALETTE_COLOR_LIGHTGREEN	= 8;
	public static final int PALETTE_COLOR_MAGENTA		= 9;
	public static final int PALETTE_COLOR_ORANGE		= 10;
	public static final int PALETTE_COLOR_PINK			= 11;
	public static final int PALETTE_COLOR_RED			= 12;
	public static final int PALETTE_COLOR_SLATEBLUE		= 13;
	public static final int PALETTE_COLOR_WHITE			= 14;
	public static final int PALETTE_COLOR_YELLOW		= 15;

	public static final int OSD_MODE_YMD_12				= 0;
	public static final int OSD_MODE_YMD_24				= 1;
	public static final int OSD_MODE_MDY_12				= 2;
	public static final int OSD_MODE_MDY_24				= 3;


	public static final int SET_TIMESTAMP_REQ			= 0x0070;
	public static final int SET_TIMESTAMP_RESP			= 0x0071;
	public static final int GET_TIMESTAMP_REQ			= 0x0072;
	public static final int GET_TIMESTAMP_RESP			= 0x0073;

	public static final String ENABLE					= "enable";
	public static final String UPDATE					= "update";
	public static final String POSITION					= "position";
	public static final String BOARD_COLOR				= "boardColor";
	public static final String FONT_COLOR				= "fontColor";
	public static final String OSD_FORMAT				= "osdFormat";

	/**
	 * Both constructors replace these initial values: the no-argument one through reset, the other
	 * from its arguments.
	 */
	private int 	osd_enable		= OSD_DISABLE;
	private int 	osd_position	= ALIGN_TOP_LEFT;
	private int 	osd_boardColor	= PALETTE_COLOR_AQUA;
	private int 	osd_fontColor	= PALETTE_COLOR_AQUA;
	private int 	osd_format=0;

	// display text for each OSD_MODE_* value, indexed by osd_format
	private final String[] osdFormat = {
			"[IPCAM] YYYY-MM-DD TUE hh:mm:ss AM",
			"[IPCAM] YYYY-MM-DD TUE hh:mm:ss",
			"[IPCAM] MM/DD/YYYY TUE hh:mm:ss AM",
			"[IPCAM] MM/DD/YYYY TUE hh:mm:ss"
	};
	
	public Ex_IOCTRLTimestamp (){
		reset();
	}
	
	/**
	 * The defaults are enabled, bottom-left, aqua board, black font and year-month-day 12-hour.
	 * setData also falls back to them on a bad payload.
	 */
	private void reset () {
		this.osd_enable		 = OSD_ENABLE;
		this.osd_position	 = ALIGN_BOTTOM_LEFT;
		this.osd_boardColor  = PALETTE_COLOR_AQUA;
		this.osd_fontColor   = PALETTE_COLOR_BLACK; 
		this.osd_format      = OSD_MODE_YMD_12;		
	}
	
	/**
	 * Arguments are stored as given, with no range check. Only enable is mapped: true becomes
	 * OSD_ENABLE (1) and false becomes OSD_DISABLE (0).
	 */
	public Ex_IOCTRLTimestamp ( boolean enable, int position, int boardColor, 
			int fontColor, int format ) {
		this.osd_enable		 = enable ? OSD_ENABLE: OSD_DISABLE;
		this.osd_position	 = position;
		this.osd_boardColor  = boardColor;
		this.osd_fontColor   = fontColor; 
		this.osd_format      = format;
	}

	public void setData(byte[] data){
		// A null payload or one under 8 bytes resets rather than being partly read. Longer
		// payloads are accepted, and bytes past index 4 are ignored.
		if (data == null || data.length < this.LEN_HEAD) {
			reset();
		} else  {
			// Masking with 0xFF reads each byte as unsigned, so a received 0xC8 becomes 200
			// instead of -56.
			this.osd_enable			= data[0] & 0xFF;
			this.osd_position		= data[1] & 0xFF;
			this.osd_boardColor 	= data[2] & 0xFF;
			this.osd_fontColor  	= data[3] & 0xFF;
			this.osd_format  		= data[4] & 0xFF;
		}
	}

	public static byte[] getByteToQueryStatus () {
		// New Java arrays are already zero-filled, so the query carries only its 8-byte length.
		byte[] buf = new byte[Ex_IOCTRLTimestamp.LEN_HEAD];
		Arrays.fill(buf, (byte)0);
		
		return buf;
	}
	
	public byte[] getBytes(){
				
		// The buffer is 8 bytes, but only five are written, so bytes 5 to 7 stay zero. The byte
		// order has no effect here because only single bytes are put.
		ByteBuffer byteBuffer = ByteBuffer.allocate(this.LEN_HEAD);
		byteBuffer.order(ByteOrder.LITTLE_ENDIAN);
		
		// Each cast keeps the low 8 bits, so a field set to 256 through the constructor goes out
		// as 0.
		byteBuffer.put((byte)osd_enable); 
		byteBuffer.put((byte)osd_position); 
		byteBuffer.put((byte)osd_boardColor); 
		byteBuffer.put((byte)osd_fontColor);
		byteBuffer.put((byte)osd_format);
	
		// must care the array size is great than the array copied to it
		return 	byteBuffer.array();
	}
	public boolean getOsdEnable() {
		return (osd_enable == this.OSD_ENABLE);
	}
	public int getPosition() {
		return this.osd_position;
	}
	public int getBoardColor() {
		return this.osd_boardColor;
	}
	public int getFontColor() {
		return this.osd_fontColor;
	}
	public int getOsdFormat () {
		return this.osd_format;
	}

	public void setOsdEnable(boolean enable) {
		osd_enable = enable ? OSD_ENABLE : OSD_DISABLE;
	}

	public String getOsdFormatString() {
		// Guards against a format from the device or the constructor that falls outside the four
		// table entries. It returns an empty string instead of throwing.
		if (osd_format < 0 || osd_format >= osdFormat.length) {
			return "";
		}
		return osdFormat[osd_format];
	}
}
