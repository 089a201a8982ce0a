/*
 * Has no constants at all, so values() is empty and no instance of it can be obtained.
 */
package com.fenvarel.enums.sensorcam;

public enum FrameRateEnum {

    ;
}
