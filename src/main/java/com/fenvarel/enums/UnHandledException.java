/*
 * Unchecked exception whose text is kept only in errorMsg; the implicit super() leaves
 * getMessage() null, so callers must read getErrorMsg().
 */
package com.fenvarel.enums;

public class UnHandledException extends RuntimeException {
    private static final long serialVersionUID = 6788912217021862174L;
    private final String errorMsg;
    public UnHandledException(String msg) {
        errorMsg = msg;
    }
    public String getErrorMsg() {
        return errorMsg;
    }
}
