/*
 * Binds the stream-device behaviour to the camera interface without adding members of its own.
 */
package com.fenvarel.device;

import com.fenvarel.ifaces.IJswCameraApi;

public class JswP2PIpCam extends JswP2PStreamDevice implements IJswCameraApi
{
	
	public JswP2PIpCam(String did, String name, String password)
	{
		super(did, name, password);
	}
	
}
