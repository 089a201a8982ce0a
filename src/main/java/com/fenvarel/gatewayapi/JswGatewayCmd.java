/*
 * A unit of work that the JswCmdHandler worker thread runs through run().
 */
package com.fenvarel.gatewayapi;

public abstract class JswGatewayCmd {

	public abstract void run();
}
