/*
 * Translates a sub-device's raw type and status bytes into one status constant, each of which also
 * carries a fixed numeric code. Two status values are checked before the type is looked at, and
 * then a switch on the type decides what the status means, so the same raw status can mean
 * different things for different types; anything unmatched becomes UNKNOWN.
 */
package com.fenvarel.enums;

public enum SubDeviceStatusEnum {
    UNKNOWN(0L),
    ON(1L),
    OFF(2L),
    LOCK(3L),
    UNLOCK(4L),
    MOTION(5L),
    TEMPER(6L),
    CAMERA(7L),
    LOW_BATTERY(9L),
    OUT_OF_RANGE(10L),
    CONNECTED(80L),
    DISCONNECTED(81L),
    STREAMING(82L),
    RECORD(83L),
    SUPERVISION(84L),
    DISARM(256L),
    ARM(257L),
    PARTARM(258L),
    EXITDELAY(259L),
    ENTRYDELAY(260L),
    SERVICE_MODE(261L),
    TEST_MODE(262L),
    PANIC(273L),
    MAX(255L);

    /**
     * Code carried by each constant. getInstance does not use it: raw status 0x01 on type 0x0E
     * yields ARM, whose code is 257.
     */
    private final long type;

    private SubDeviceStatusEnum(long type) {
        this.type = type;
    }

    public long getType() {
        return type;
    }

    /**
     * Statuses 0xAF and 0xA2 win for every type, even one the switch does not list. Otherwise each
     * case returns as soon as a status matches, and breaks to UNKNOWN when none does. For example,
     * type 0x08 with status 0x00 gives UNKNOWN, while type 0x0E with status 0x00 gives DISARM.
     */
    public static SubDeviceStatusEnum getInstance(int subDeviceType, int subDeviceStatus) {

        // check common case
        if(0xAF == subDeviceStatus) return LOW_BATTERY;
        if(0xA2 == subDeviceStatus) return SUPERVISION;

        switch (subDeviceType) {
            case 0x01:
            case 0x02:
                if(0x01 == subDeviceStatus) return ON;
                else if(0x02 == subDeviceStatus) return OFF;
                else if(0x03 == subDeviceStatus) return TEMPER;
                break;
            case 0x03:
                // Type 0x03 treats status 0x00 the same as 0x02, so both give OFF.
                if(0x01 == subDeviceStatus) return ON;
                else if(0x02 == subDeviceStatus || 0x00 == subDeviceStatus) return OFF;
                break;
            case 0x04:
                if(0x01 == subDeviceStatus) return MOTION;
                else if(0x02 == subDeviceStatus) return TEMPER;
                break;
            case 0x05:
                if(0x01 == subDeviceStatus) return LOCK;
                else if(0x02 == subDeviceStatus) return UNLOCK;
                else if(0x03 == subDeviceStatus) return TEMPER;
                break;
            case 0x09:
                if(0x01 == subDeviceStatus || 0x02 == subDeviceStatus) return MOTION;
                break;
            case 0x0B:
                if(0x02 == subDeviceStatus) return MOTION;
                else if(0x03 == subDeviceStatus) return MOTION;
                break;
            case 0x08:
            case 0x0F:
            case 0x0C:
            case 0x10:
                // These four types share one mapping, and the order of the checks does not matter
                // because each compares against a different value.
                if(0x01 == subDeviceStatus) return ARM;
                else if(0x02 == subDeviceStatus) return DISARM;
                else if(0x05 == subDeviceStatus) return TEMPER;
                else if(0x04 == subDeviceStatus) return PANIC;
                else if(0x03 == subDeviceStatus) return CAMERA;
                else if(0x06 == subDeviceStatus) return PARTARM;
                break;
            case 0x0E:
                if(0x00 == subDeviceStatus) return DISARM;
                else if(0x01 == subDeviceStatus) return ARM;
                else if(0x02 == subDeviceStatus) return PARTARM;
                else if(0x03 == subDeviceStatus) return CAMERA;
                else if(0x05 == subDeviceStatus) return SERVICE_MODE;
                else if(0x06 == subDeviceStatus) return TEST_MODE;
                else if(0x11 == subDeviceStatus) return PANIC;
                break;
            // For type 0x11 only status 0x10 differs; every other status, matched or not, ends up
            // as MOTION.
            case 0x11:
                if(0x10 == subDeviceStatus) return TEMPER;
                else if(0x01 == subDeviceStatus) return MOTION;
                // falls through: any other status is reported as motion
            case 0x12:
                return MOTION;
            // Type 0x0D never reaches UNKNOWN: any status other than 0x01, 0x12, 0x80 and 0x81 is
            // reported as RECORD.
            case 0x0D:
                if(0x01 == subDeviceStatus || 0x12 == subDeviceStatus) return MOTION;
                else if(0x80 == subDeviceStatus) return DISARM;
                else if(0x81 == subDeviceStatus) return ARM;
                else return RECORD;
            // Type 0x13 ignores the status, apart from the two checks made before the switch.
            case 0x13:
                return MOTION;
            default:
                break;
        }
        return UNKNOWN;
    }
}
