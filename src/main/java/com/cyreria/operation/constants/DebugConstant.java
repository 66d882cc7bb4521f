/*
 * Timeouts, page sizes, zero-filled field strings and default 485 and Ethernet endpoints, with
 * pageSize() choosing the page size by protocol.
 */
package com.cyreria.operation.constants;

import com.cyreria.operation.connect.ClientManager;

public class DebugConstant {
    public static final int MILLIS_TIMEOUT = 5 * 1000;

    // 3761规约下分页大小
    public static final int PAGE_SIZE = 10;
    private static final int PAGE_SIZE_5 = 5;

    public static final String FIELD_BYTE_0_32 = "000000000000000000000000000000000000000000000000000000000000000000000000";
    public static final String FIELD_BYTE_0_8  = "0000000000000000";


    public static final int CONCURRENT_READING_SIZE = 4;

    // 以太网和485
    public static final String DEFAULT_485_PORT = "8080";
    public static final String DEFAULT_485_ADDRESS = "192.168.43.100";
    public static final String DEFAULT_ETHERNET_PORT = "10008";
    public static final String DEFAULT_ETHERNET_ADDRESS = "192.168.43.1";

    /**
     * 根据规约获取分页大小
     */
    public static int pageSize() {
        // Asks the ClientManager singleton on every call, so the size follows the protocol
        // currently in use: 5 for 698, otherwise PAGE_SIZE (10).
        if (ClientManager.getManager().isProtocol698()) {
            return PAGE_SIZE_5;
        } else {
            return PAGE_SIZE;
        }
    }

    /**
     * Private constructor, since the class has only static members.
     */
    private DebugConstant() {

    }
}
