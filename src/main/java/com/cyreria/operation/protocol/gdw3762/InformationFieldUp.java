/*
 * Lists the fields of an uplink information field, such as the signal qualities, phase, event flag
 * and serial number. It has no constructor body or accessors, so every field keeps its zero
 * default.
 */
package com.cyreria.operation.protocol.gdw3762;

public class InformationFieldUp {

    /**
     * 路由器标识位
     */
    private int routouFlag;

    /**
     * 载波模式  0：路由器模式
     */
    private int communicationModuleFlag;
    /**
     * 中继级别
     */
    private int relayLevel;

    /**
     * 信道标识
     */
    private int channelFlag;

    /**
     * 事件标识
     */
    private int eventFlag;

    /**
     * 上行报文接收信号品质
     */
    private int commandSignalQuality;

    /**
     * 电表通信信道特性
     */
    private int ammterChannelCharacteristic;

    /**
     * 实际通信相位
     */
    private int actualMeasurePhase;

    /**
     * 应答报文接收信号品质
     */
    private int answerSignalQuality;

    /**
     * 报文序列号
     */
    private int packetSerialNumber;
}
