/*
 * Declares an enum type with no constants, so it has no values.
 */
package com.fenvarel.enums;

public enum ConnectStatusEnum {
    ;
}
