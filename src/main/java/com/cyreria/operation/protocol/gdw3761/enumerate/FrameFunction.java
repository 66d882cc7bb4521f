/*
 * Pairs each link function code with its int value, returned by code(); the values have gaps, so
 * ordinal() cannot stand in for code().
 */
package com.cyreria.operation.protocol.gdw3761.enumerate;

public enum FrameFunction {
    // 链路功能码定义
    RESET(0x01),
    DATA_USER(0x04),
    LINK_TEST(0x09),
    DATA_REQ_LEVEL_1(0x0A),
    DATA_REQ_LEVEL_2(0x0B),;

    int functionCode;

    FrameFunction(int functionCode) {
        this.functionCode = functionCode;
    }

    public int code() {
        return functionCode;
    }
}
