/*
 * Holds four public integer constants named for firmware branches; this class neither reads nor
 * derives them.
 */
package com;

public class ValrarioConstants {

    public static final int FIRMWARE_BRANCH_UPGRADE_ISSUE_5R = 239;
    public static final int FIRMWARE_BRANCH_UPGRADE_ISSUE = 135;

    public static final int FIRMWARE_BRANCH_UPGRADE_ISSUE_R5 = 506;
    public static final int FIRMWARE_BRANCH_NEW_GATEWAY_PROP_DATA_STRUCTURE = 139;

}
