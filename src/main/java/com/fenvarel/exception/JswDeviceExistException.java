/*
 * Checked exception that carries only a detail message, so callers must catch or declare it.
 */
package com.fenvarel.exception;

public class JswDeviceExistException extends Exception {

	private static final long serialVersionUID = 5135878531727669162L;
	
	public JswDeviceExistException(String detailMessage) {
		super(detailMessage);
	}
}
