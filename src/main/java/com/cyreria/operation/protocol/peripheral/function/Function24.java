/*
 * Carries the same codes 0x01 to 0x0A as the first ten constants of Function21, without 0x0B and
 * 0x0C. Each constant hands its byte out through code(), and INVALID is 0xff, returned as -1.
 */
package com.cyreria.operation.protocol.peripheral.function;

public enum Function24 {
    DETECTION_METER((byte)0x01), // 检测独立电表
    DETECTION_COLLECTOR((byte)0x02), // 检测独立集中器
    DETECTION_COURTS((byte)0x03), // 检测独立台区
    DETECTION_MODULE_METER((byte)0x04), // 检测模块类型-电表
    DETECTION_MODULE_COLLECTOR((byte)0x05), // 检测模块类型-集中器
    DETECTION_MODULE_COURTS((byte)0x06), // 检测模块类型-台区
    DETECTION_HOST_METER((byte)0x07), // 检测HPLC主节点-电表
    DETECTION_HOST_COLLECTOR((byte)0x08), // 检测HPLC主节点-集中器
    DETECTION_HOST_COURTS((byte)0x09), // 检测HPLC主节点-台区
    DETECTION_LINK((byte)0x0A),
    INVALID((byte)0xff);
    byte func1;

    Function24(byte b){
        func1 = b;
    }
    public byte code() {
        return func1;
    }
}
