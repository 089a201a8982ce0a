package com.fenvarel.cloud.web;

/**
 * Standard Base64 (RFC 4648) for the web requests, as java.util.Base64 gives it.
 */
public class Base64 {
	public static java.util.Base64.Encoder getEncoder() {
		return java.util.Base64.getEncoder();
	}
}
