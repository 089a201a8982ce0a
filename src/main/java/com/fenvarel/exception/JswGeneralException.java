/*
 * Checked exception pairing a GeneralResultEnum code with a detail message, so callers can branch
 * on getErrorType() instead of parsing the text.
 */
package com.fenvarel.exception;

import com.fenvarel.enums.GeneralResultEnum;

public class JswGeneralException extends Exception {
	
	private static final long serialVersionUID = 5135878531727669162L;
	
	private final GeneralResultEnum errorType;
	
	public JswGeneralException(GeneralResultEnum errorType,String detailMessage) {
		super(detailMessage);
		this.errorType = errorType;
	}
	
	public GeneralResultEnum getErrorType() {
		return this.errorType;
	}
}
