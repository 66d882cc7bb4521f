/*
 * Selects CCO or STA module detection, codes 1 and 2, with INVALID as 0xff.
 */
package com.cyreria.operation.protocol.peripheral.function;

public enum Function32 {
    DETECTION_CCO((byte)0x01), // 检测CCO模块
    DETECTION_STA((byte)0x02), // 检测STA模块
    INVALID((byte)0xff);
    byte func1;

    Function32(byte b){
        func1 = b;
    }
    public byte code() {
        return func1;
    }
}
