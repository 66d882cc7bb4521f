/*
 * Enumerates the function type bytes 0x01 to 0x10, one per constant with no gaps or repeats,
 * returned by type(). Several names also appear in Function0 with different bytes: for example,
 * RS485 is 0x09 here and 0x28 there, so the two enums are not interchangeable.
 */
package com.cyreria.operation.protocol.peripheral.function;

public enum FunctionType {
    UHF((byte)0x01), // 检测微功率UHF
    DETECTION_CARRIER((byte)0x02), // 检测内置载波
    DETECTION_SIM((byte)0x03), // 检测SIM卡
    CHECK_SPOT((byte)0x04), // 档案点对点校验
    MICROPOWER_WIRELESS((byte)0x05), // 检测微功率UHF无线电表
    DETECTION_MISSORT((byte)0x06), // 漏报缺陷(检测台区电表)

    DETECTION_FIELD_INTENSITY((byte)0x07), // 检测现场场强
    POWER_PURCHASE_CARD((byte)0x08), // 购电卡
    RS485((byte)0x09), // RS485接口
    RS232((byte)0x0A), // RS232接口
    DATA_TRANSPARENT((byte)0x0B), // 透传模式下传输数据
    DICERN_COURTS((byte)0x0C), // 识别电表台区关系
    BLUETOOTH_PRINTER((byte)0x0D), // 蓝牙打印机对抄表起止示数进行打印
    INFORMATION_INTERACTION((byte)0x0E), // 信息交互
    ENVIRONMENT_PARAM((byte)0x0F), // 采集设备环境参数
    METER_GENERAL_FAILURE((byte)0x10)// 电表故障代码变更
    ;


    byte type;
    FunctionType(byte  b){type = b;}
    public byte type() {
        return type;
    }
}
