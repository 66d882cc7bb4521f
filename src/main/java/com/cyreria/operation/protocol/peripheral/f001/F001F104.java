/*
 * Decodes a six-byte status reply about the internal module into its fields and turns each one
 * into a readable Chinese label. A caller builds it from the received payload and reads the labels
 * through the ...Str methods, or through toString, which joins all six.
 */
package com.cyreria.operation.protocol.peripheral.f001;

/**
 * 内部模块当前状态查询
 */

public class F001F104 {


    private byte runningState; // 运行状态
    private byte innerModuleType; // 内部模块类型
    private byte innerHplcFrequency; // 内部低速模块频率（内部有HPLC模块时有效）
    private byte innerDualModeFrequency; // 内部双模模块频率（内部有双模模块时有效）
    private byte innerAttenuatorState; // 内部HPLC模块衰减状态（内部有HPLC模块时有效）
    private byte innerModuleWorkMode; // 内部模块工作模式


    /**
     * Reads bytes 0 to 5 in a fixed order with no length check, so a payload shorter than six
     * bytes throws ArrayIndexOutOfBoundsException; bytes after index 5 are ignored.
     */
    public F001F104(final byte[] receiveBytes) {
        this.runningState = receiveBytes[0];
        this.innerModuleType = receiveBytes[1];
        this.innerHplcFrequency = receiveBytes[2];
        this.innerDualModeFrequency = receiveBytes[3];
        this.innerAttenuatorState = receiveBytes[4];
        this.innerModuleWorkMode = receiveBytes[5];
    }

    /**
     * Codes 0 to 2 map to fixed labels; the comparisons use the signed byte, which matches because
     * all known codes are below 0x80.
     */
    public String runningStateStr() {
        if (this.runningState == 0x00) {
            return "可正常执行命令";
        } else if (0x01 == this.runningState) {
            return "当前测试未完成";
        } else if (0x02 == this.runningState) {
            return "正在其他模式执行测试";
        }
        // Unknown codes fall through to here; masking with 0xFF prints the unsigned value, so a
        // byte of 0xFF shows as 255 rather than -1.
        return (this.runningState & 0xFF) + " - 状态未明确";
    }

    public String innerModuleTypeStr() {
        if (this.innerModuleType == 0) {
            return "无内部模块";
        } else if (0x01 == this.innerModuleType) {
            return "HPLC模块模";
        } else if (0x02 == this.innerModuleType) {
            return "双模模块";
        }
        return (this.innerModuleType & 0xFF) + " - 内部模块类型未明确";
    }

    /**
     * Returns the raw code as unsigned decimal with no mapping to a frequency, for example byte
     * 0x80 gives "128".
     */
    public String innerHplcFrequencyStr() {
        return String.valueOf(this.innerHplcFrequency & 0xFF);
    }

    public String innerDualModeFrequencyStr() {
        return String.valueOf(this.innerDualModeFrequency & 0xFF);
    }

    /**
     * Only zero counts as no attenuation; every other value, including codes not listed anywhere,
     * is reported as attenuated.
     */
    public String innerAttenuatorStr() {
        if (this.innerAttenuatorState == 0x00) {
            return "无衰减";
        } else {
            return "内部HPLC模块有衰减";
        }
    }

    /**
     * Four known modes, codes 0 to 3; any other value is returned as its unsigned number plus a
     * note that the mode is not defined.
     */
    public String innerModuleWorkModeStr() {
        if (this.innerModuleWorkMode == 0) {
            return "一致性测试模式";
        } else if (0x01 == this.innerModuleWorkMode) {
            return "监控器模式";
        } else if (0x02 == this.innerModuleWorkMode) {
            return "抄控器模式";
        } else if (0x03 == this.innerModuleWorkMode) {
            return "环境噪声和信号强度检测模式";
        }
        return (this.innerModuleWorkMode & 0xFF) + " - 当前工作模式未明确";
    }

    @Override
    public String toString() {
        return "F001F104{" +
                "runningState=" + runningStateStr() +
                ", innerModuleType=" + innerModuleTypeStr() +
                ", innerHplcFrequency=" + innerHplcFrequencyStr() +
                ", innerDualModeFrequency=" + innerDualModeFrequencyStr() +
                ", innerAttenuatorState=" + innerAttenuatorStr() +
                ", innerModuleWorkMode=" + innerModuleWorkModeStr() +
                '}';
    }
}
