/*
 * Assigns each debug function a fixed one-byte code, read through func(); the constants fall in
 * two ranges, 0xC0 to 0xC5 and 0x01 to 0x16, and nothing checks that the codes stay distinct.
 */
package com.cyreria.operation.ui.debug.model;

public enum FuncHPLC {

    COURTS_MEASURE_POINT_GET((byte) 0xC0),//测量点数据获取
    COURTS_PARAMETER_ONE_KEY((byte) 0xC1),//一键参数配置
    COURTS_TERMINAL_INFO((byte) 0xC2),//终端信息获取
    COURTS_MEASURE_POINT_WRITE((byte) 0xC3),//远程控制底层写数据
    COURTS_PARAMETER_COMPARISION((byte) 0xC4),//参数比对
    COURTS_TASK_DATA_TEST((byte) 0xC5),//任务数据检查

    HPLC_SUBNODE_GET((byte) 0x01),
    HPLC_TOPOLOGY((byte) 0x02),
    HPLC_CONCURRENT_READ((byte) 0x03),
    HPLC_FREQUENCY((byte) 0x04),
    HPLC_PHASE((byte) 0x05),
    HPLC_CHIP((byte) 0x06),
    HPLC_MODULE_ID((byte) 0x07),
    HPLC_VERSION_PAGE((byte) 0x08),
    HPLC_MODULE_UPGRADE((byte) 0x09),

    HPLC_SUBNODE_READ((byte) 0x10),

    HPLC_REPORT((byte) 0x11),
    HPLC_MULTI_NET((byte) 0x12),
    HPLC_COMPARISON_RECORD((byte) 0x13),

    HPLC_SUBNODE_ADD((byte) 0x14),
    HPLC_WHEEL_READ((byte) 0x15),
    HPLC_VERSION_SINGLE((byte) 0x16),



    ;

    /**
     * Set once by the constructor; the 0xC0 to 0xC5 codes are negative as signed Java bytes, so
     * mask with 0xFF before comparing numerically or printing.
     */
    private byte func;

    public byte func() {
        return func;
    }

    FuncHPLC(byte func) {
        this.func = func;
    }
}
