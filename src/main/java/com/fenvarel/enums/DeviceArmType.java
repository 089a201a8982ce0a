/*
 * Holds three arm states, DISARM, ARM and PARTARM, with the numeric codes 0, 1 and 2.
 */
package com.fenvarel.enums;

public enum DeviceArmType {
    DISARM(0),
    ARM(1),
    PARTARM(2);

    private final long type;

    DeviceArmType(long type) {
        this.type = type;
    }

    public long getType() {
        return type;
    }
}
