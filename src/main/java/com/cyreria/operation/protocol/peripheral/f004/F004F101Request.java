/*
 * Holds the settings and payload of a serial data forwarding request and packs them into the byte
 * layout sent to the device. A caller creates it empty, fills the fields through the setters, may
 * check them with checkNoneNull, and then calls toSendBytes; toString is for logging and shows the
 * payload as hex.
 */
package com.cyreria.operation.protocol.peripheral.f004;

import com.cyreria.operation.protocol.util.ByteBufferUtil;
import com.cyreria.operation.protocol.util.ConvertUtil;
import com.cyreria.operation.protocol.util.FrameUtil;

import java.nio.ByteBuffer;

/**
 * 转发串行数据
 */

public class F004F101Request {

    private byte functionType;   //1字节 功能类型 00 -- 透明转发

    private byte baudrate;       //1字节 波特率
    // 0x01--50bps
    // 0x02--75bps
    // 0x03--110bps
    // 0x04--134
    // 0x05--150
    // 0x06--200
    // 0x07--300
    // 0x08--600
    // 0x09--1200
    // 0x0a--1800
    // 0x0b--2400
    // 0x0c--4800
    // 0x0d--7200
    // 0x0e--9600
    // 0x0f--19200
    // 0x10--38400
    // 0x11--57600
    // 0x12--115200
    // 0x13--230400
    // 0x14--307200
    // 0x15--600 Kbps
    // 0x16--1Mbps

    private byte check;           //1字节 校验位 00：无， 01：奇 02：偶

    private byte data;            // 1字节 数据位 05：5 06 = 6 07 = 7 08 = 8

    private byte stop;            // 1字节 停止位 01：1位 02：1.5位 03：2位

    private byte portNumber;      // 1字节  - 端口号(透明转发不用)

    private byte[] transmit;      // 转发内容


    /**
     * All fields start at zero, so checkNoneNull fails until baudrate and data have been set.
     */
    public F004F101Request() {
    }

    // check request necessary attribute
    public boolean checkNoneNull() {
        // Bytes are signed, so baudrate and data must lie in 1 to 127 and portNumber in 0 to 127
        // to pass; functionType, check and stop are not checked.
        if (this.baudrate > 0 && this.data > 0 && this.portNumber >= 0) {
            // A payload that FrameUtil.isEmpty reports as empty fails the check even when all the
            // settings are present.
            if (!FrameUtil.isEmpty(transmit)) {
                return true;
            }
        }

        return false;
    }

    public byte[] toSendBytes() {
        // With nothing to forward, an empty array is returned instead of a header-only frame, so
        // callers must treat zero length as nothing to send.
        if (FrameUtil.isEmpty(transmit)) {
            return new byte[0];
        }
        // Six one-byte header fields come before the payload, so a 10-byte payload gives a 16-byte
        // buffer: function type, baud rate, parity, data bits, stop bits, port, then the payload.
        ByteBuffer byteBuffer = ByteBufferUtil.getByteBuffer(6 + transmit.length);
        byteBuffer.put(functionType).put(baudrate).put(check).put(data).put(stop).put(portNumber).put(transmit);
        // array() returns the whole backing array rather than a copy, so the result has the size
        // requested above.
        return byteBuffer.array();
    }

    public void setFunctionType(byte functionType) {
        this.functionType = functionType;
    }

    public void setBaudrate(byte baudrate) {
        this.baudrate = baudrate;
    }

    public void setCheck(byte check) {
        this.check = check;
    }

    public void setData(byte data) {
        this.data = data;
    }

    public void setStop(byte stop) {
        this.stop = stop;
    }

    public void setPortNumber(byte portNumber) {
        this.portNumber = portNumber;
    }

    /**
     * The array is stored as given, so later changes to it by the caller show up in toSendBytes.
     */
    public void setTransmit(byte[] transmit) {
        this.transmit = transmit;
    }

    @Override
    public String toString() {
        return "F004F101Request{" +
                "functionType=" + functionType +
                ", baudrate=" + baudrate +
                ", check=" + check +
                ", data=" + data +
                ", stop=" + stop +
                ", portNumber=" + portNumber +
                ", transmit=" + ConvertUtil.bytes2HexString(transmit) +
                '}';
    }
}
