/*
 * Enumerates the command codes of the peripheral protocol, and each constant keeps one byte that
 * code() returns. Codes are not unique: DETECTION_HPLC and POWER_DISSIPATION both use 0x31, and
 * E_N_A_S_S and NETWORK_LISTENING both use 0x34, so the byte alone cannot tell such a pair apart.
 * The list is not ordered by code, and 0xA0 to 0xA2 are negative as Java bytes.
 */
package com.cyreria.operation.protocol.peripheral.function;

public enum Function0 {
    QUERY((byte)0x01), // 查询
    SET((byte)0x02), // 设置
    RESET((byte)0x03), // 复位
    DATA_TRANSPARENT((byte) 0x04), // 数据透传
    AUTH((byte)0x05),           // 授权
    /**
     * The 0x0e noted here is the byte of FunctionType.INFORMATION_INTERACTION.
     */
    INFORMATION_INTERACTION((byte) 0x06), // 信息交互 type:0x0e

    GET_HELP((byte) 0x07), // 云视频获取特征值
    GET_ENVIRONMENT((byte) 0x08), // 采集传感器信息

    ONLINE_UPGRADE( (byte)0x0f),     // 在线升级


    RFID((byte)0x20), // RFID卡读写
    DETECTION_CARRIER((byte)0x21), // 载波抄读电表
    DETECTION_SIM((byte)0x22), // 微功率抄读SIM卡
    CHECK_SPOT((byte)0x23), // 档案点对点校验
    MICROPOWER_WIRELESS((byte)0x24), // 微功率无线
    DETECTION_COURTS((byte)0x25), // 检测台区、网络
    DETECTION_FIELD_INTENSITY((byte)0x26), // 检测现场强度
    POWER_PURCHASE_CARD((byte)0x27), // 检测购电卡
    RS485((byte)0x28), // RS485
    RS232((byte)0x29), // RS232

    TRANSPARENT_WORK((byte)0x30), // 透明转发
    DETECTION_HPLC((byte)0x31),     // 检测HPLC模块(同【潜伏功耗】参数)
    POWER_DISSIPATION((byte)0x31),     // 潜伏功耗(同【检测HPLC模块】参数)
    DETECTION_CONSISTENCY((byte)0x32), // 一致性检测
    REPORT_POWER_CUT((byte)0x33), // 上报停电上电
    E_N_A_S_S((byte)0x34),        // 将本地地址分配给多台电表地址
    NETWORK_LISTENING((byte)0x34), // 监听网络(同【将本地地址分配给多台电表地址】参数)
    PLC_READ((byte)0x35),        // PLC抄读
    PLC_UPGRADE((byte)0x36),        // PLC升级

    EXIT_TASK((byte)0x2B), // 终止任务

    SET_ERROR_PARAMETER((byte)0x50), // 设置错误参数
    GET_PARAMETER_CONFIG((byte)0x51),      // 获取参数配置
    METER_GENERAL_FAILURE((byte)0x52), // 电表故障代码
    DETECTION_NETWORK_DEBUG((byte)0x38),      // 网络调试

    DETECTION_NETWORK_COURTS((byte)0xA0),        // 检测台区 网络切换 专变
    DETECTION_HARDWARE_INTERFACE((byte)0x39),        // 查询硬件接口状态
    DETECTION_MONITOR((byte)0xA2),
    DETECTION_LISTENER_NETWORK((byte)0xA1);


    byte func;
    Function0(byte b){
        func = b;
    }

    public byte code() {
        return func;
    }
}
