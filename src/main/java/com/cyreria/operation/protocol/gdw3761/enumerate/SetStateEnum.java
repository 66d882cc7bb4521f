/*
 * Names the steps of a settings sequence, from uplink parameters to virtual network
 * identification; the constants carry no values, so only identity and order matter.
 */
package com.cyreria.operation.protocol.gdw3761.enumerate;

public enum SetStateEnum {
    STATE_SET_UPLINK_PARAMETER,//设置上行通信参数

    STATE_SET_MASTER_ADDRESS,//设置主节点地址

    STATE_SET_MASTER_NUMBER,//设置主节点配置

    STATE_SET_TERMINAL_ADDRESS,//设置从节点地址

    STATE_SET_UPLINK_MODE,//设置上行通信指令模式

    STATE_SET_VIRTUAL_NETWORK,//设置虚拟网络识别

}
