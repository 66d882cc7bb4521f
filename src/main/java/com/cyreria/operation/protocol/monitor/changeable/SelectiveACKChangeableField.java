/*
 * Decodes a selective ACK variable field: a result nibble and a state nibble from data[0], two
 * 12-bit TEIs from data[1..3], a 3-bit block count, and raw channel-quality and site-load bytes,
 * with reserve and the extended frame type read as unsigned values. Null or empty input sets every
 * field to -1 except reserve, which stays 0.
 */
package com.cyreria.operation.protocol.monitor.changeable;

import com.cyreria.operation.protocol.util.FrameUtil;

/**
 * 类描述： 可变字段
 **/
public class SelectiveACKChangeableField implements IChangeable {

    // 接收结果  b00 ~ b03
    private int rcvResult;
    // 接收状态： b04 ~ b07

    private int rcvState;
    // 源TEI: b08 ~ b19
    private int sourceTEI;
    // 目的TEI: b20 ~ b31
    private int targetTEI;
    // 接收物理块个数 b32 ~ b34
    private int rcvPhysicalNumber;
    // 信道质量 byte
    private byte channelQuality;
    // 站负荷 byte
    private byte siteLoad;
    // 保留字段 byte
    private int reserve;
    // 扩展帧类型 byte
    private int extendFrameType;


    public SelectiveACKChangeableField() {
        this(null);
    }

    public SelectiveACKChangeableField(byte[] data) {
        if (FrameUtil.isEmpty(data)) {
            rcvResult = -1;
            rcvState = -1;
            sourceTEI = -1;
            targetTEI = -1;
            rcvPhysicalNumber = -1;
            // The byte fields hold -1 here, which is the bit pattern 0xFF.
            channelQuality = -1;
            siteLoad = -1;
            extendFrameType = -1;
            return;
        }
        // The low nibble of data[0] is the result and the high nibble, masked after the shift, is
        // the state. Each lies between 0 and 15.
        rcvResult = data[0] & 0x0F;
        rcvState = data[0] >> 4 & 0x0F;
        // 源TEI: data[1] 为低 8 位, data[2] 的 b0~b3 为高 4 位 (与 SOF、信标一样低位在前)
        sourceTEI = 0xFFF & ((data[2] & 0x0F) << 8 | (data[1] & 0xFF));
        // 目的TEI: data[2] 的 b4~b7 为低 4 位, data[3] 为高 8 位
        targetTEI = 0xFFF & (data[3] << 4 | (data[2] >> 4) & 0x0F);
        // Keeps only bits 0-2 of data[4], so the count lies between 0 and 7.
        rcvPhysicalNumber = data[4] & 0x07;
        // Channel quality and site load keep their signed byte values, so 0x80 and higher read as
        // negative numbers.
        channelQuality = data[5];
        siteLoad = data[6];
        // Masking with 0xFF makes reserve and the extended frame type unsigned values from 0 to
        // 255.
        reserve = data[7] & 0xFF;
        extendFrameType = data[8] & 0xFF;
    }

    public int getRcvResult() {
        return rcvResult;
    }

    public int getRcvState() {
        return rcvState;
    }

    public int getSourceTEI() {
        return sourceTEI;
    }

    public int getTargetTEI() {
        return targetTEI;
    }

    public int getRcvPhysicalNumber() {
        return rcvPhysicalNumber;
    }

    public byte getChannelQuality() {
        return channelQuality;
    }

    public byte getSiteLoad() {
        return siteLoad;
    }

    public int getReserve() {
        return reserve;
    }

    public int getExtendFrameType() {
        return extendFrameType;
    }

    @Override
    public String changeableStr() {
        // The reserve value is not included in this text.
        return "SelectiveACKChangeableField{" +
                "rcvResult=" + rcvResult +
                ", rcvState=" + rcvState +
                ", sourceTEI=" + sourceTEI +
                ", targetTEI=" + targetTEI +
                ", rcvPhysicalNumber=" + rcvPhysicalNumber +
                ", channelQuality=" + channelQuality +
                ", siteLoad=" + siteLoad +
                ", extendFrameType=" + extendFrameType +
                '}';
    }
}
