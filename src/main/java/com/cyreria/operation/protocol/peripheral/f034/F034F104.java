/*
 * Wraps one backplane report: a type byte, a two-byte length and the payload that follows. The
 * payload is kept raw and is not interpreted beyond the zero-length check. The input needs at
 * least 3 bytes.
 */
package com.cyreria.operation.protocol.peripheral.f034;

import com.cyreria.operation.protocol.util.ConvertUtil;

import java.util.Arrays;

/**
 * 背板上报数据
 */

public class F034F104 {
    private byte reportType;
    /**
     * 2字节，上报数据长度
     */
    private byte[] reportLength;
    private byte[] reportData;

    public F034F104(byte[] bytes){
        reportType = bytes[0];
        reportLength = Arrays.copyOfRange(bytes, 1, 3);
        // A zero length gives an empty array rather than null, so reportData() never returns null.
        // Any other length copies everything from index 3 to the end, without trimming to that
        // length.
        if(reportLength() == 0){
            reportData = new byte[0];
        } else {
            reportData = Arrays.copyOfRange(bytes, 3, bytes.length);
        }
    }

    /**
     * @return 背板上报数据类型
     */
    public byte reportType() {
        // The value is returned as the signed raw byte, so values above 0x7F come back negative.
        return reportType;
    }

    /**
     * @return 上报数据长度
     */
    public int reportLength() {
        return ConvertUtil.byte2ToInt(reportLength[0], reportLength[1]);
    }

    /**
     * 背板上报数据
     * @return 上报数据
     */
    public byte[] reportData() {
        return reportData;
    }

    @Override
    public String toString() {
        return "F034F104{" +
                "reportType=" + reportType +
                ", reportLength=" + reportLength() +
                ", reportData=" + ConvertUtil.bytes2HexString(reportData) +
                '}';
    }
}
