package com.p2p.pppp_api;

/**
 * 16-byte event record: id, time and status as 4-byte fields, then two 2-byte fields.
 */
public class JswGatewayEvent extends JswGatewayBase {
	/**
	 * device id - 4 bytes
	 * time - 4 bytes
	 * device status - 4 bytes
	 * GatewayState & type - 4 bytes
	 */
	public static final int LEN_HEAD =  Integer.SIZE/8 * 4;
	
	/**
	 * device id
	 */
	private int id;
	
	/**
	 * time
	 */
	private long time;
	
	/**
	 * device status
	 */
	private int status;
	
	/**
	 * gateway status
	 */
	private short gwstate;

	/**
	 * device type
	 */
	private short prodtype;

	public int getId() {
		return id;
	}
	
	public byte[] getIdBytes(){
		byte[] id_data = new byte[4];
		setBytesOfInt(id_data, 0, id);	//transmit int to byte
		return id_data;
	}

	@Override
	public boolean setData(byte[] bData, int offset) {
		if (bData == null ||(bData.length - offset) < LEN_HEAD) {
			return false;
		}
		
		int iOffset = offset;	//start bit
		id = bytesToInt(bData, iOffset, 4);	//data transmission
		iOffset+=4;	//next start bit
		// Time takes only 4 bytes on the wire although the field is a long.
		setTime(bytesToLong(bData, iOffset, 4));
		iOffset+=4;
		setStatus(bytesToInt(bData, iOffset, 4));
		iOffset+=4;
		// Product type comes before gateway state: bytes 12-13 are the type, bytes 14-15 the
		// state.
		setProdtype(bytesToShort(bData, iOffset, 2));
		iOffset+=2;
		setGwstate(bytesToShort(bData, iOffset, 2));
		
		return true;
	}


	public long getTime() {
		return time;
	}

	private void setTime(long time) {
		this.time = time;
	}

	public int getStatus() {
		return status;
	}

	private void setStatus(int status) {
		this.status = status;
	}

	public short getGwstate() {
		return gwstate;
	}

	private void setGwstate(short gwstate) {
		this.gwstate = gwstate;
	}

	public short getProdtype() {
		return prodtype;
	}

	public void setProdtype(short prodtype) {
		this.prodtype = prodtype;
	}
}
