/*
 * Maps each application function kind to the one byte written in a frame's AFN field, returned by
 * afn(). The constants run without gaps from 0x00 to 0x10 in declaration order, so each ordinal()
 * equals its byte value.
 */
package com.cyreria.operation.protocol.gdw3761.enumerate;

public enum FrameAFN {
    // 确认|否认
    CONFIRM_DENIED((byte) 0x00),
    // 复位
    RESET((byte) 0x01),
    // 链路接口检测
    CHECK_LINK_PORT((byte) 0x02),
    // 中继站命令
    RELAY_STATION((byte) 0x03),
    // 参数设置
    PARAM_SETTING((byte) 0x04),
    // 控制命令
    CONTROL((byte) 0x05),
    // 身份认证
    AUTHENTICATION((byte) 0x06),
    // 备用
    STANDBY((byte) 0x07),
    TERMINAL_DRIVING_REPORT_REQUEST((byte) 0x08),
    TERMINAL_SETTINGS_REQUEST((byte) 0x09),
    // 查询参数
    PARAM_QUERY((byte) 0x0A),
    // 请求任务数据
    TASK_REQUEST((byte) 0x0B),
    // 请求1类数据
    DATA_REQUEST_LEVEL_1((byte) 0x0C),
    // 请求2类数据
    DATA_REQUEST_LEVEL_2((byte) 0x0D),
    // 请求3类数据
    DATA_REQUEST_LEVEL_3((byte) 0x0E),
    // 文件传输
    FILE_TRANSFER((byte) 0x0F),
    // 数据转发
    DATA_TRANSMIT((byte) 0x10),;

    private byte AFN;

    FrameAFN(byte AFN) {
        this.AFN = AFN;
    }

    public byte afn() {
        return AFN;
    }
}
