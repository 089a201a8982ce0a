package com.fenvarel.enums;

import com.fenvarel.exception.JswGeneralException;

/**
 * errorCode is package-private and has no getter.
 */
public enum GeneralResultEnum {
	UNKNOWN(-1),
	SUCCESS( 0x00),
	CONNECT_FAIL(0x10),
	NO_SUCH_DEVICE(0x11),
	DEVICE_NOT_ONLINE(0x12),
	TIMEOUT(0x13),
	SESSION_CLOSED_TIMEOUT (0x14),/* Session 因长时间没有读写操作而被关闭 */
	SESSION_CLOSED_REMOTE (0x15),			/* 连接断开，可能对方断线*/
	SESSION_CLOSED_CALLED(0x16),			/* 会话关闭(本地 PPCS_Close )*/
	INVALID_SESSION_HANDLE(0x17),			/* 无效的会话句柄 */
	SESSION_CHECK_FAIL(0x18),				/* PPCS_Check不返回成功, 或无法正常调用PPCS_Check */
	AUTH_FAIL (0x19),						/* authentication fail */
	INVALID_ID(0x20),			/* ID invalid */
	CMD_FAIL (0x100),
	DEVICE_EXIST (0x101),
	WRONG_PASSWORD(0x201),							/* wrong user/password */
	LOCKED_BY_OTHERS (0x202),	/* cmd has not been finished */
	ALREADY_EXIST (0x203),	/* file already exist */
	WRONG_TIMERANGE(0x204),						/* timer range error */
	DUPLICATE_SCHEDULE (0x205),					/* Timer recording range duplicate */
	ONLY_SERCURITY_SET (0x301),
	ONLY_ADMIN_SET (0x301),
	SET_PWD_FAIL (0x301),
	FW_UPDATE_FAIL_FILE (0x401),							/* File not exist */
	FW_UPDATE_FAIL (0x401),		/* Update fail */
	TOO_MUCH_USERS (0x500),
	RESULT_MAX(10000);

	long errorCode;
	GeneralResultEnum(long errorCode)
	{
		this.errorCode = errorCode;
	}

	/**
	 * Every non-negative P2P library return counts as SUCCESS. Only the listed negative codes get
	 * their own result, and any other negative code gives UNKNOWN.
	 */
	public static GeneralResultEnum P2PErrorCodeToResult(int errorCode) {
		if (errorCode >= 0) {
			return SUCCESS;
		}

		switch (errorCode) {

			case -3: // Network timeout.
				return TIMEOUT;

			case -6:
				return DEVICE_NOT_ONLINE;

			case -11:
				return INVALID_SESSION_HANDLE;

			case -12: // Remote Session is closed
				return SESSION_CLOSED_REMOTE;

			case -14:
				return SESSION_CLOSED_CALLED;

			case 0: // Normal.
				return SUCCESS;

			default:
				return UNKNOWN;
		}

	}

    /**
     * Throws for every negative code, including unmapped ones. The exception carries the result
     * and its name, for example "PPPP Command failTIMEOUT" for -3.
     */
    public static void P2PErrorCodeToException (int errorCode) throws JswGeneralException {
    	GeneralResultEnum gre = P2PErrorCodeToResult(errorCode);
        if(SUCCESS != gre)
        {
            throw new JswGeneralException(gre,"PPPP Command fail" + gre.toString() );
        }
    }
}
