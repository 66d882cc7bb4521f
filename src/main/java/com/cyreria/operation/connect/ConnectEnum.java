/*
 * Connection transports that ClientManager records at connect time and tests with its isConnect*
 * predicates.
 */
package com.cyreria.operation.connect;

/**
 * Description: 此枚举对应连接的方式
 */
public enum ConnectEnum {
    CONNECT_485_WIRELESS,
    CONNECT_USB_SERIAL,
    /**
     * 科名特485
     */
    CONNECT_485_KEYMANTEK,
    /**
     * 科名特红外
     */
    CONNECT_INFRARED_KEYMANTEK,
    CONNECT_ETHERNET,
    CONNECT_BLUETOOTH,
    CONNECT_PERIPHERAL,
    CONNECT_MONITOR,
}
