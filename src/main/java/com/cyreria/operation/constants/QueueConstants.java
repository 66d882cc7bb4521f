/*
 * Integer message codes for get requests, plus their shared timeout.
 */
package com.cyreria.operation.constants;

/**
 * 获取队列信息
 *
 */

public class QueueConstants {
    /**
     * Tied to DebugConstant.MILLIS_TIMEOUT, so changing that constant changes this one.
     */
    public static final int GET_TIMEOUT = DebugConstant.MILLIS_TIMEOUT * 1; // 5s
    /**
     * Codes 1 to 7 are distinct, so a new code needs an unused number.
     */
    public static final int MSG_GET_UPLINK_PARAMETER = 1;
    public static final int MSG_GET_MASTER_ADDRESS = 2;
    public static final int MSG_GET_MASTER_NUMBER = 3;
    public static final int MSG_GET_TERMINAL_ADDRESS = 4;
    public static final int MSG_GET_UPLINK_MODE = 5;
    public static final int MSG_GET_VIRTUAL_NETWORK = 6;
    public static final int MSG_GET_TERMINAL_CLOCK = 7;
}
