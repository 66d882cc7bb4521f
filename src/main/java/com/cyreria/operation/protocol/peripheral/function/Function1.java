/*
 * Second-level codes for device information, state and fault information. INVALID is 0xff, which
 * code() returns as -1.
 */
package com.cyreria.operation.protocol.peripheral.function;

public enum Function1 {
    EQUIPMENT_INFORMATION((byte)0x01), // 设备信息

    EQUIPMENT_STATE((byte)0x02), // 设备状态

    FAULT_INFORMATION((byte)0x03), // 故障信息
    INVALID((byte)0xff);
    byte func1;

    Function1(byte b){
        func1 = b;
    }
    public byte code() {
        return func1;
    }
}
