/*
 * Unpacks a 9-byte SOF variable field into source and target TEIs, a link identifier, frame
 * length, physical block count, symbol count, broadcast, retransmission and encryption bits, and
 * two copy-mode nibbles. Each field is packed low bits first and may cross byte boundaries. Null
 * or empty input sets every int field to -1 and leaves linkFlagSymbol at 0. changeableStr and
 * toString print the same values, and toString adds a class-name prefix; each TEI is printed both
 * in decimal and in hex through int2byte2.
 */
package com.cyreria.operation.protocol.monitor.changeable;

import com.cyreria.operation.protocol.util.ConvertUtil;
import com.cyreria.operation.protocol.util.FrameUtil;

/**
 * 类描述： SOF帧可变字段
 */
public class SOFChangeableField implements IChangeable {

    private int sourceTEI;
    private int targetTEI;
    private byte linkFlagSymbol;
    private int frameLength;
    private int physicalBlockNumber;
    private int symbolCount;
    private int broadcastFlagBit;
    private int retransmissionFlagBit;
    private int encryptFlagBit;
    private int hierarchicalCopyModeBasic;
    private int hierarchicalCopyModeExtend;

    public SOFChangeableField() {
        this(null);
    }

    public SOFChangeableField(byte[] data) {
        if (FrameUtil.isEmpty(data)) {
            sourceTEI = -1;
            targetTEI = -1;
            frameLength = -1;
            physicalBlockNumber = -1;
            symbolCount = -1;
            broadcastFlagBit = -1;
            retransmissionFlagBit = -1;
            encryptFlagBit = -1;
            hierarchicalCopyModeBasic = -1;
            hierarchicalCopyModeExtend = -1;
            return;
        }
        // All of data[0] supplies bits 0-7 and the low nibble of data[1] supplies bits 8-11. For
        // example, 0x34 and 0x12 give 0x234.
        sourceTEI = 0xFFF & ((data[1] & 0xf) << 8 | (data[0] & 0xFF));
        // data[2] is a signed byte and is not masked before the shift, so its sign bits spread
        // upward until the 0xFFF mask removes them. For example, data[1]=0x12 and data[2]=0xAB
        // give 0xAB1.
        targetTEI = 0xFFF & (data[2] << 4 | (data[1] >> 4) & 0xf);
        // Stored as the raw signed byte, so 0x80 and higher print as negative numbers.
        linkFlagSymbol = data[3];
        // Only 12 bits are assembled, from the low nibble of data[5] and all of data[4], so the
        // result lies between 0 and 4095.
        frameLength = 0x1FFF & ((data[5] & 0xf) << 8 | (data[4] & 0xFF));
        // Shift binds tighter than &, so this takes the high nibble of data[5] as a value from 0
        // to 15.
        physicalBlockNumber = data[5] >> 4 & 0xf;
        // Bit 0 of data[7] becomes bit 8 above data[6]. Both parts are already masked, so the
        // result lies between 0 and 511 without a final mask.
        symbolCount = ((data[7] & 1) << 8 | (data[6] & 0xFF));
        // Bits 1, 2 and 3 of data[7] become the broadcast, retransmission and encryption flags,
        // each either 0 or 1.
        broadcastFlagBit = data[7] >> 1 & 0x01;
        retransmissionFlagBit = (data[7] >> 2) & 1;
        encryptFlagBit = 0x01 & (data[7] >> 3);
        // The high nibble of data[7] gives the basic mode, and the low nibble of data[8] on the
        // next line gives the extended mode.
        hierarchicalCopyModeBasic = data[7] >> 4 & 0xf;
        hierarchicalCopyModeExtend = data[8] & 0xf;
    }

    public int getSourceTEI() {
        return sourceTEI;
    }

    public int getTargetTEI() {
        return targetTEI;
    }

    public byte getLinkFlagSymbol() {
        return linkFlagSymbol;
    }

    public int getFrameLength() {
        return frameLength;
    }

    public int getPhysicalBlockNumber() {
        return physicalBlockNumber;
    }

    public int getSymbolCount() {
        return symbolCount;
    }

    public int getBroadcastFlagBit() {
        return broadcastFlagBit;
    }

    public int getRetransmissionFlagBit() {
        return retransmissionFlagBit;
    }

    public int getEncryptFlagBit() {
        return encryptFlagBit;
    }

    public int getHierarchicalCopyModeBasic() {
        return hierarchicalCopyModeBasic;
    }

    public int getHierarchicalCopyModeExtend() {
        return hierarchicalCopyModeExtend;
    }

    @Override
    public String changeableStr() {
        return "{源TEI=" + sourceTEI + " -> " + ConvertUtil.bytes2HexString(ConvertUtil.int2byte2(sourceTEI)) +
                ", 目的TEI=" + targetTEI + " -> " + ConvertUtil.bytes2HexString(ConvertUtil.int2byte2(targetTEI)) +
                ", 链路标识符=" + linkFlagSymbol +
                ", 帧长=" + frameLength +
                ", 物理块个数=" + physicalBlockNumber +
                ", 符号数=" + symbolCount +
                ", 广播标志位=" + broadcastFlagBit +
                ", 重传标志位=" + retransmissionFlagBit +
                ", encryptFlagBit=" + encryptFlagBit +
                ", 分集拷贝基本模式=" + hierarchicalCopyModeBasic +
                ", 分集拷贝扩展模式=" + hierarchicalCopyModeExtend +
                '}';
    }


    @Override
    public String toString() {
        return "SOFChangeableField{" +
                "源TEI=" + sourceTEI + " -> " + ConvertUtil.bytes2HexString(ConvertUtil.int2byte2(sourceTEI)) +
                ", 目的TEI=" + targetTEI + " -> " + ConvertUtil.bytes2HexString(ConvertUtil.int2byte2(targetTEI)) +
                ", 链路标识符=" + linkFlagSymbol +
                ", 帧长=" + frameLength +
                ", 物理块个数=" + physicalBlockNumber +
                ", 符号数=" + symbolCount +
                ", 广播标志位=" + broadcastFlagBit +
                ", 重传标志位=" + retransmissionFlagBit +
                ", encryptFlagBit=" + encryptFlagBit +
                ", 分集拷贝基本模式=" + hierarchicalCopyModeBasic +
                ", 分集拷贝扩展模式=" + hierarchicalCopyModeExtend +
                '}';
    }
}
