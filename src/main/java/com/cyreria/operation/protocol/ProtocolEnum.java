/*
 * Lists the communication modes the tool can select: an AIDL channel, several metering protocols,
 * a transcriber, peripheral access and board monitoring.
 */
package com.cyreria.operation.protocol;

public enum ProtocolEnum {

    /**
     * AIDL方式
     */
    AIDL,

    /**
     * 3761协议
     */
    PROTOCOL_3761,

    /**
     * 698.45协议
     */
    PROTOCOL_698,

    /**
     * 645协议
     */
    PROTOCOL_645,

    /**
     * 3762协议
     */
    PROTOCOL_3762,

    /**
     * 645协议
     */
    PROTOCOL_645_M,

    /**
     * 抄字器协议
     */
    PROTOCOL_TRANSCRIBER,

    /**
     * 外围协议
     */
    PROTOCOL_PERIPHERAL,

    /**
     * 板卡监视
     */
    PROTOCOL_MONITOR,

}
