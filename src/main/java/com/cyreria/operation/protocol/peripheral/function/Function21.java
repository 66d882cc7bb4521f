/*
 * Sub-function codes for checking meters, collectors and transformer areas, either as standalone
 * devices, by module type or through the HPLC master node, plus 0x0A to 0x0C. Codes 0x01 to 0x0A
 * match Function24 value for value, and 0x0B and 0x0C exist only here. INVALID is 0xff.
 */
package com.cyreria.operation.protocol.peripheral.function;

public enum Function21 {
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
    DISPATCH_FIXED_RELAY_PATH_SUBNODE((byte)0x0B),
    GET_SUBNODE_RELAY_PATH((byte)0x0C),
    INVALID((byte)0xff);
    byte func1;

    Function21(byte b){
        func1 = b;
    }
    public byte code() {
        return func1;
    }
}
