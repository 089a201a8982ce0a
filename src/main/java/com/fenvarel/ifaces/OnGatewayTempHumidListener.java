/*
 * Callback contract delivering one temperature and humidity reading together as doubles.
 */
package com.fenvarel.ifaces;

/**
 * Note：Temperature and humidity
 */
public interface OnGatewayTempHumidListener {
	void OnTempAndHumid(double temp,double humid);
}
