/*
 * Holds five one-byte serial port settings: baud rate, parity, data bits, stop bits and timeout.
 * They are parsed from, or serialized to, a five-byte payload in that fixed order.
 */
package com.cyreria.operation.protocol.peripheral.f028;

import com.cyreria.operation.protocol.util.ByteBufferUtil;

import java.nio.ByteBuffer;

/**
 * F028F101
 * 串口参数
 */
public class F028F101 {

    // 波特率
    private byte baudrate;

    // 校验位
    private byte checkBit;

    // 数据位
    private byte dataBit;

    // 停止位
    private byte stopBit;

    // 超时时间
    private byte timeout;

    /**
     * Reads bytes 0 to 4 by position, so the array needs at least five bytes; any extra bytes are
     * ignored.
     */
    public F028F101(byte[] userData) {
        this.baudrate = userData[0];
        this.checkBit = userData[1];
        this.dataBit = userData[2];
        this.stopBit = userData[3];
        this.timeout = userData[4];
    }

    public F028F101(byte baudrate, byte checkBit, byte dataBit, byte stopBit, byte timeout) {
        this.baudrate = baudrate;
        this.checkBit = checkBit;
        this.dataBit = dataBit;
        this.stopBit = stopBit;
        this.timeout = timeout;
    }

    public byte getBaudrate() {
        return this.baudrate;
    }

    public byte getCheckBit() {
        return this.checkBit;
    }

    public byte getDataBit() {
        return this.dataBit;
    }

    public byte getStopBit() {
        return this.stopBit;
    }

    public byte getTimeout() {
        return this.timeout;
    }

    /**
     * Writes the fields in the same order the byte[] constructor reads them, so passing the result
     * back in yields equal values.
     */
    public byte[] array() {
        ByteBuffer buffer = ByteBufferUtil.getByteBuffer(5);
        buffer.put(this.baudrate)
                .put(this.checkBit)
                .put(this.dataBit)
                .put(this.stopBit)
                .put(this.timeout);
        return buffer.array();
    }


}
