/*
 * Declares an empty class with no fields or methods.
 */
package com.fenvarel.device;

public class JswSubDeviceIpCam
{
}
