/*
 * Parses the F9 response to a forwarded port request. The layout is a port byte, a 6-byte address,
 * a result flag, an optional length byte, and then returned data. The first 4 bytes of that data
 * are an identifier and the rest is content. The other methods format these fields or map the flag
 * to a text.
 */
package com.cyreria.operation.protocol.gdw3761.afn10;

import com.cyreria.operation.protocol.util.ConvertUtil;
import com.cyreria.operation.protocol.util.FrameUtil;

import java.util.Arrays;

/**
 * F9  转发通信端口的响应
 */
public class AFN10F93761 {

    //转发端口
    private byte transmitPort;

    //转发地址
    private byte[] transmitAddress;

    //转发结果标志
    private byte transmitResultFlag;

    //转发返回数据长度
    private int transmitDataLength;

    //转发返回数据内容标识
    private byte[] transmitDataFlag;

    //转发的返回数据内容
    private byte[] transmitData;


    public AFN10F93761(byte[] content) {
        // With fewer than 8 bytes, the port is set to -1 as a marker and the length to 0. The
        // address, identifier and data stay null.
        if (FrameUtil.isEmpty(content) || content.length < 8) {
            transmitPort = -1;
            transmitDataLength = 0;
            return;
        }

        transmitPort = content[0];
        transmitAddress = Arrays.copyOfRange(content, 1, 7);
        transmitResultFlag = content[7];

        if (content.length > 8) {
            // Masking reads the length as 0 to 255 instead of a signed byte.
            transmitDataLength = content[8] & 0xFF;
        } else {
            transmitDataLength = 0;
        }

        // 返回数据的前 4 字节为数据标识，其后为数据内容
        if (transmitDataLength > 4 && content.length >= 13) {
            transmitDataFlag = Arrays.copyOfRange(content, 9, 13);
            // The end index is capped at the input size. For example, a length of 10 with only 16
            // bytes present gives data from bytes 13 to 15, which is 3 bytes instead of 6.
            transmitData = Arrays.copyOfRange(content, 13, Math.min(content.length, 9 + transmitDataLength));
        }
    }

    public String portStr() {
        return ConvertUtil.byte2HexString(transmitPort);
    }

    public String addressStr() {
        return ConvertUtil.bytes2HexStringReverse(transmitAddress);
    }

    /**
     * 转发结果标志为 5 时表示收到转发数据
     */
    public boolean isTransmitRcvData() {
        return 5 == transmitResultFlag;
    }

    public String transmitError() {
        // The flag is a signed byte, so only 5 through 127 read as data received. A flag of 3, or
        // any byte from 0x80 up, reaches the final confirmation text.
        if (transmitResultFlag > 4) {
            return "转发接收数据";
        } else if (transmitResultFlag == 0) {
            return "不能执行转发";
        } else if (1 == transmitResultFlag) {
            return "转发接收超时";
        } else if (2 == transmitResultFlag) {
            return "转发接收错误";
        } else if (4 == transmitResultFlag) {
            return "转发接收否认";
        }
        return "转发接收确认";
    }

    /**
     * 转发返回标识
     */
    public byte[] transmitDataFlag() {
        return transmitDataFlag;
    }

    /**
     * 转发返回的数据内容
     */
    public byte[] transmitDataRcv() {
        return transmitData;
    }


    @Override
    public String toString() {
        return "AFN10F93761{" +
                "transmitPort=" + portStr() +
                ", transmitAddress=" + addressStr() +
                ", transmitResultFlag=" + transmitError() +
                ", transmitDataLength=" + transmitDataLength +
                ", transmitDataFlag=" + ConvertUtil.bytes2HexString(transmitDataFlag) +
                ", transmitData=" + ConvertUtil.bytes2HexString(transmitData) +
                '}';
    }

}
