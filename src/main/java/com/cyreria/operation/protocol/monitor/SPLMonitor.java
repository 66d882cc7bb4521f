/*
 * Splits one raw frame into fixed-position parts: a start byte, an SNR byte, a 4-byte clock, a
 * 2-byte length, a data block of that length, a checksum byte and an end byte. All parsing happens
 * once in the constructor, and the getters return the stored arrays themselves, not copies. When
 * the declared length does not fit inside the frame, parsing stops early, so data stays null and
 * cs and endChar stay 0.
 */
package com.cyreria.operation.protocol.monitor;

import com.cyreria.operation.protocol.util.ConvertUtil;

import java.util.Arrays;

/**
 * 类描述： 系列化数据包
 *
 */
public class SPLMonitor {

    /**
     * 起始字符
     */
    private byte startChar;

    /**
     * 协议识别（SNR）
     */
    private byte snr;

    /**
     * 时钟同步位： 4 byte
     */
    private byte[] clk;

    /**
     * 长度域L：2 byte, 帧数据长度
     */
    private byte[] length;

    /**
     * 帧字段
     */
    private byte[] data;

    /**
     * 校验域 一字节
     */
    private byte cs;

    /**
     * 结束字符
     */
    private byte endChar;

    /**
     * 根据帧字节构建
     * @param frame 完整帧字节
     */
    public SPLMonitor(byte[] frame) {
        startChar = frame[0];
        snr = frame[1];
        clk = Arrays.copyOfRange(frame, 2, 6);
        this.length = Arrays.copyOfRange(frame, 6, 8);
        int effectiveDataLength = ConvertUtil.byte2ToInt(length[0], length[1]);
        // Data starts at index 8. For example, a length of 5 puts data at indexes 8..12, the
        // checksum at 13 and the end byte at 14.
        int endIndex = 8 + effectiveDataLength;
        // The frame must hold at least endIndex + 2 bytes so that the checksum and end byte exist.
        // With length 5 and a 14-byte frame, 14 >= 14 and the constructor returns early.
        if (endIndex + 1 >= frame.length) {
            // 避免异常帧
            return;
        }
        data = Arrays.copyOfRange(frame, 8, endIndex);
        cs = frame[endIndex];
        endChar = frame[endIndex + 1];
    }

    public byte getStartChar() {
        return startChar;
    }

    public byte getSnr() {
        return snr;
    }

    public byte[] getClk() {
        return clk;
    }

    public byte[] getLength() {
        return length;
    }

    /**
     * Decodes the stored length bytes again on every call, the same way the constructor does.
     */
    public int lengthInt() {
        return ConvertUtil.byte2ToInt(length[0], length[1]);
    }

    public byte[] getData() {
        return data;
    }

    public byte getCs() {
        return cs;
    }

    public byte getEndChar() {
        return endChar;
    }


    @Override
    public String toString() {
        return "SPLMonitor{" +
                "startChar=" + startChar +
                ", snr=" + snr +
                ", clk=" + ConvertUtil.bytes2HexString(clk) +
                ", length=" + ConvertUtil.bytes2HexString(length) +
                ", data=" + ConvertUtil.bytes2HexString(data) +
                ", cs=" + cs +
                ", endChar=" + endChar +
                '}';
    }
}
