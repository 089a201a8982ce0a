/*
 * Declares no constants, so values() returns an empty array and no instance can exist.
 */
package com.fenvarel.enums.sensorcam;

public enum BitRateEnum {
    ;
}
