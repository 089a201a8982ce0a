/*
 * Serializable holder for a cloud drive binding: an int status code plus a drive name and a token
 * string. The constants list the codes for no network (-1), bound (0) and unbound (-2). A new
 * object starts as bound with both strings empty, and the setters store values as given.
 */
package com.fenvarel.cloud.drive;

import java.io.Serializable;

public class DriveObject implements Serializable{
	private static final long serialVersionUID = -2096118296261458628L;
	
	public static final int NO_NETWORK_CONNECTION = -1;
	public static final int DID_BIND = 0;
	public static final int DID_UNBIND = -2;
	

	private int bindingType = DID_BIND;
	private String bindingDrive = "";
	private String driveToken = "";

	

	public void setBindingType(int type) {
		this.bindingType = type;
	}
	
	public int getBindingType() {
		return this.bindingType;
	}
	
	public void setBindingDrive(String drive) {
		this.bindingDrive = drive;
	}
	
	public String getBindingDrive() {
		return this.bindingDrive;
	}
	
	public void setDriveToken(String token) {
		this.driveToken = token;
	}
	
	public String getDriveToken() {
		return this.driveToken;
	}	
}
