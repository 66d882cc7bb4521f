/*
 * Packs the fields of a downlink information field into the six bytes that follow the control
 * byte. The constructor takes the router, module, conflict and serial values and zeros the rest,
 * and there are no setters, so only bytes 0 and 5 of informationByte() can vary.
 */
package com.cyreria.operation.protocol.gdw3762;

public class InformationField {
    /**
     * 路由器标识位
     */
    private int routerFlag;

    /**
     * 通信模块标识
     */
    private int communicationModuleFlag;
    /**
     * 附属节点标识
     */
    private int affiliateFlag;

    /**
     * 信道标识
     */
    private int channelFlag;

    /**
     * 校验冲突标识
     */
    private int checkConflict;

    /**
     * 中继级别
     */
    private int relayLevel;

    /**
     * 纠错标识
     */
    private int errorCorrectFlag;

    /**
     * 预计应答报文字节数
     */
    private int predictResponseBytes;

    /**
     * 通信速率
     */
    private int communicationRate;

    /**
     * 通信速率单位
     */
    private int rateUnit;

    /**
     * 报文序列号
     */
    private int packetSerialNumber;

    public InformationField(int routerFlag, int communicationModuleFlag, int checkConflict, int packetSerialNumber) {
        this.routerFlag = routerFlag;
        this.communicationModuleFlag = communicationModuleFlag;
        this.packetSerialNumber = packetSerialNumber;
        this.affiliateFlag = 0; // 附属节点标识
        this.channelFlag = 0; // 信道标识
        // checkConflict is zeroed here and assigned from the argument at the end, so the argument
        // value is the one kept.
        this.checkConflict = 0;
        this.relayLevel = 0;
        this.errorCorrectFlag = 0;
        this.predictResponseBytes = 0;
        this.communicationRate = 0;
        this.rateUnit = 0;
        this.checkConflict = checkConflict;
    }

    public byte[] informationByte() {
        byte[] bytes = new byte[6];
        // Router flag goes to bit 0, affiliate to bit 1, module flag to bit 2, conflict to bit 3
        // and relay level from bit 4 up; for example module 1 with the others 0 gives 0x04. The
        // flags are not masked, so each must be 0 or 1.
        bytes[0] = (byte) (relayLevel << 4 | checkConflict << 3 | communicationModuleFlag << 2 | affiliateFlag << 1 | routerFlag);
        // Error correction takes the high nibble and channel the low nibble, each masked to four
        // bits.
        bytes[1] = (byte) ((errorCorrectFlag & 0x0f) << 4 | channelFlag & 0x0f);
        bytes[2] = (byte) predictResponseBytes;
        bytes[3] = 0;
        bytes[4] = 0;
        // Only the low byte of the serial number is kept.
        bytes[5] = (byte) packetSerialNumber;
        return bytes;
    }
}
