/*
 * Splits a peripheral device frame into fields on a GDWPeripheral at fixed offsets. Bytes 0 to 17
 * hold the start byte, a four-byte type, a six-byte address, a second start byte, a two-byte
 * length, the sequence, the control byte and a two-byte function code. The checksum and end byte
 * are always the last two bytes. The data field is copied only when the length read from the frame
 * fits.
 */
package com.cyreria.operation.frame.parse;

import com.cyreria.operation.protocol.peripheral.GDWPeripheral;

import java.util.Arrays;

/**
 * 描述：通用外围设备帧解析工具类
 */

public class MessageParserPeripheral {
    /**
     * 解析外围设备
     *
     * @param frame 报文
     * @return 解析结果对象
     */
    public static GDWPeripheral parsePeripheral(final byte[] frame) {
        GDWPeripheral peripheral = new GDWPeripheral();

        // Null is returned for fewer than 20 bytes, the size of the fixed fields around an empty
        // data field.
        if (frame.length < 20) {
            return null;
        }
        int temp = 0;
        // 起始字符
        peripheral.setStartChar(frame[temp]);

        // 外设类型标识(4字节)
        peripheral.setPeripheralType(Arrays.copyOfRange(frame, ++temp, temp += 4));

        // Arguments are evaluated left to right, so the type copy above took bytes 1 to 4 and temp
        // now stands at 5.
        peripheral.setPeripheralAddress(Arrays.copyOfRange(frame, temp, temp += 6));

        // 头尾字符
        peripheral.setHeaderEndChar(frame[temp++]);

        // 密文数据长度
        peripheral.setDataLength(Arrays.copyOfRange(frame, temp, temp += 2));

        // 发送报文序号
        peripheral.setSeq(frame[temp++]);

        // 控制域
        peripheral.setControlField(frame[temp++]);

        // AFN(F) + FN(F)
        peripheral.setFn(Arrays.copyOfRange(frame, temp, temp += 2));

        // 校验和
        peripheral.setCheckSum(frame[frame.length - 2]);

        // 结束符
        peripheral.setEndChar(frame[frame.length - 1]);

        int dataLength = peripheral.dataLength();

        // 8 + 12 is the 18 header bytes plus the 2 trailer bytes; when the declared length does
        // not fit, the fields are returned without data.
        if (frame.length < dataLength + 8 + 12) {
            return peripheral;
        }

        // 数据域
        peripheral.setData(Arrays.copyOfRange(frame, temp, temp + dataLength));

        return peripheral;
    }

    private MessageParserPeripheral() {

    }
}
