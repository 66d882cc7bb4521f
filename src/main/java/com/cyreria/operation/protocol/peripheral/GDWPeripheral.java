/*
 * Builds and represents a peripheral frame. The layout is 0x97, a 4-byte type, a 6-byte address,
 * 0x97, a 2-byte data length, the sequence, the control byte, a 2-byte fn, the data, a check byte
 * and 0xE9. The shorter constructors chain to the full one and fill in an empty data unit, the
 * next SEQPeripheral number, the PeripheralConstants default type and address, and a default
 * control byte. toBytes serialises the current fields and recomputes the check byte, so setters
 * may change fields first. Response decoding reads the control byte's error and direction bits
 * and, for errors, the first data byte together with fn.
 */
package com.cyreria.operation.protocol.peripheral;

import com.cyreria.operation.R;
import com.cyreria.operation.protocol.peripheral.error.ErrorFileTransfer;
import com.cyreria.operation.protocol.peripheral.error.ErrorUpgradeStart;
import com.cyreria.operation.protocol.peripheral.error.ErrorUpgradeState;
import com.cyreria.operation.protocol.peripheral.function.Function0;
import com.cyreria.operation.protocol.util.ByteBufferUtil;
import com.cyreria.operation.protocol.util.CalculateUtil;
import com.cyreria.operation.protocol.util.ConvertUtil;
import com.cyreria.operation.protocol.util.FrameUtil;
import com.cyreria.operation.utils.ResourceUtil;

import java.nio.ByteBuffer;

public class GDWPeripheral {
    // 帧起始字符 97H 固定值
    private byte startChar;

    // 透传类型 4 byte
    private byte[] peripheralType;
    // 目标地址 6 byte
    private byte[] peripheralAddress;
    /**
     * A second 0x97 closes the address header.
     */
    private byte headerEndChar;
    /**
     * Holds the two length bytes made by ConvertUtil.int2byte2. setData does not update them, so
     * setDataLength must follow any change in the data's length.
     */
    private byte[] dataLength;
    // 序列号域
    private byte seq;
    // 控制字
    private byte controlField;
    // 唯一标识域 2 byte
    private byte[] fn;
    // 数据
    private byte[] data;
    // 校验
    private byte checkSum;
    // 结束字符 E9H 固定值
    private byte endChar;

    /**
     * Leaves every array null. Type, address, dataLength, fn and data must all be set before
     * calling toBytes or dataLength().
     */
    public GDWPeripheral() {
    }

    public GDWPeripheral(byte[] fn) {
        this(fn, new byte[0]);
    }

    /**
     * Each call takes a new sequence number, so building a frame uses up a number even if the
     * frame is never sent.
     */
    public GDWPeripheral(byte[] fn, byte[] data) {
        this(fn, data, (byte) SEQPeripheral.seq());
    }

    /**
     * The default control byte is 0x40: the master flag is set and all others are clear.
     */
    public GDWPeripheral(byte[] fn, byte[] data, byte seq) {
        this(PeripheralConstants.DEFAULT_TYPE, PeripheralConstants.DEFAULT_ADDR, new ControlFieldPeripheral().field(),
                fn, data, seq);
    }

    /**
     * data must be non-null. The fixed 18-byte header count assumes type is 4 bytes, addr is 6 and
     * fn is 2. Other sizes make the buffer size disagree with what is put into it.
     */
    public GDWPeripheral(byte[] type, byte[] addr, byte field, byte[] fn, byte[] data, byte seq) {
        this.startChar = (byte) 0x97;
        this.peripheralType = type;
        this.peripheralAddress = addr;
        this.headerEndChar = (byte) 0x97;
        this.dataLength = ConvertUtil.int2byte2(data.length);
        this.seq = seq;
        this.controlField = field;
        this.fn = fn;
        this.data = data;

        // 18 = 1 start + 4 type + 6 address + 1 header end + 2 length + 1 seq + 1 control + 2 fn.
        // Example: 3 data bytes give 21 bytes covered by the check.
        int totalLength = 18 + this.data.length;
        ByteBuffer checkBuffer = ByteBufferUtil.getByteBuffer(totalLength);
        checkBuffer.put(startChar)
                .put(this.peripheralType)
                .put(this.peripheralAddress)
                .put(headerEndChar)
                .put(dataLength)
                .put(this.seq)
                .put(field)
                .put(this.fn)
                .put(this.data);
        // The check is computed over the bytes put above, from the start char through the data. It
        // leaves out itself and the end char.
        this.checkSum = CalculateUtil.calculateAnd(checkBuffer.array());

        this.endChar = (byte) 0xE9;

    }


    /**
     * 转为 byte 数组
     */
    public byte[] toBytes() {
        int totalLength = 18 + this.data.length;

        // 计算校验
        ByteBuffer checkBuffer = ByteBufferUtil.getByteBuffer(totalLength);
        checkBuffer.put(startChar)
                .put(this.peripheralType)
                .put(this.peripheralAddress)
                .put(headerEndChar)
                .put(dataLength)
                .put(this.seq)
                .put(controlField)
                .put(this.fn)
                .put(this.data);
        // The check is recomputed from the current fields and overwrites any value given to
        // setCheckSum. A frame edited through setters therefore still serialises with a matching
        // check.
        checkSum = CalculateUtil.calculateAnd(checkBuffer.array());

        // 校验和与结束符
        totalLength += 1 + 1;
        // Two more bytes hold the check and the end char. Example: 3 data bytes give a 23-byte
        // frame.
        ByteBuffer buffer = ByteBufferUtil.getByteBuffer(totalLength);
        buffer.put(startChar)
                .put(peripheralType)
                .put(peripheralAddress)
                .put(headerEndChar)
                .put(dataLength)
                .put(seq)
                .put(controlField)
                .put(fn)
                .put(data)
                .put(checkSum)
                .put(endChar);
        return buffer.array();
    }

    /**
     * Reads D5 of the control byte, the same error bit ControlFieldPeripheral packs; 1 marks an
     * abnormal response.
     */
    public boolean isResponseNormal() {
        // 控制字 D5 为异常标志
        int error = (controlField >> 5) & 0b0001;

        return error == 0;
    }

    public void setStartChar(byte startChar) {
        this.startChar = startChar;
    }

    public void setPeripheralType(byte[] peripheralType) {
        this.peripheralType = peripheralType;
    }

    public void setPeripheralAddress(byte[] peripheralAddress) {
        this.peripheralAddress = peripheralAddress;
    }

    public void setHeaderEndChar(byte headerEndChar) {
        this.headerEndChar = headerEndChar;
    }

    public void setDataLength(byte[] dataLength) {
        this.dataLength = dataLength;
    }

    public void setSeq(byte seq) {
        this.seq = seq;
    }

    public void setControlField(byte controlField) {
        this.controlField = controlField;
    }

    public void setFn(byte[] fn) {
        this.fn = fn;
    }

    public void setData(byte[] data) {
        this.data = data;
    }

    public void setCheckSum(byte checkSum) {
        this.checkSum = checkSum;
    }

    public void setEndChar(byte endChar) {
        this.endChar = endChar;
    }

    /**
     * 地址域
     */
    public byte[] addressField() {
        return peripheralAddress;
    }

    /**
     * 数据单元标识FN
     */
    public byte[] fn() {
        return fn;
    }

    public byte getControlField() {
        return controlField;
    }

    /**
     * 判断是否为上报报文
     */
    public boolean isPeripheralLaunch() {
        // ConvertUtil.byte2Bits is MSB first, so the direction flag D7 is at position 0 and the
        // start flag D6 at position 1. The result is true only when both are set.
        String controlBits = ConvertUtil.byte2Bits(controlField);
        char dirBit = controlBits.charAt(0);
        char startBit = controlBits.charAt(1);
        return dirBit == '1' && startBit == '1';
    }

    /**
     * 数据单元
     */
    public byte[] data() {
        return data;
    }


    public byte[] getDataLength() {
        return dataLength;
    }

    /**
     * Decodes the two stored length bytes, not data.length. The result is whatever the constructor
     * or setDataLength stored.
     */
    public int dataLength() {
        return ConvertUtil.byte2ToInt(this.dataLength[0], this.dataLength[1]);
    }

    /**
     * 不支持的功能码
     */
    public boolean isFunctionNone() {
        if (FrameUtil.isEmpty(data)) {
            return false;
        }
        // The (byte) cast is needed because Java bytes are signed: 0xFD as an int is 253, which no
        // byte ever equals.
        return data[0] == (byte) 0xFD;
    }

    /**
     * Returns 0 when there is no data, a value outside the error codes F1..FE.
     */
    public byte errorByte() {
        if (FrameUtil.isEmpty(data)) {
            return 0;
        }
        return data[0];
    }

    /**
     * 异常响应 F1 ~ FE
     */
    public String errorMsg() {
        // Missing data gives the undefined-error resource string instead of a code lookup.
        if (FrameUtil.isEmpty(data)) {
            return ResourceUtil.getString(R.string.error_undefined);
        }

        byte error = data[0];
        // The generic codes F1..FE are checked first, so they win over any function-specific
        // meaning of the same byte.
        if ((byte) 0xF1 == error) {
            return ErrorPeripheral.F1.error();
        } else if ((byte) 0xF2 == error) {
            return ErrorPeripheral.F2.error();
        } else if ((byte) 0xF3 == error) {
            return ErrorPeripheral.F3.error();
        } else if ((byte) 0xF4 == error) {
            return ErrorPeripheral.F4.error();
        } else if ((byte) 0xF5 == error) {
            return ErrorPeripheral.F5.error();
        } else if ((byte) 0xF6 == error) {
            return ErrorPeripheral.F6.error();
        } else if ((byte) 0xF7 == error) {
            return ErrorPeripheral.F7.error();
        } else if ((byte) 0xF8 == error) {
            return ErrorPeripheral.F8.error();
        } else if ((byte) 0xF9 == error) {
            return ErrorPeripheral.F9.error();
        } else if ((byte) 0xFA == error) {
            return ErrorPeripheral.FA.error();
        } else if ((byte) 0xFB == error) {
            return ErrorPeripheral.FB.error();
        } else if ((byte) 0xFC == error) {
            return ErrorPeripheral.FC.error();
        } else if ((byte) 0xFD == error) {
            return ErrorPeripheral.FD.error();
        } else if ((byte) 0xFE == error) {
            return ErrorPeripheral.FE.error();
        }

        // Reached only when data is present and its first byte is outside F1..FE, including F0. fn
        // must then have at least two bytes. For online upgrade, fn[1] of 1 or 4 maps to
        // upgrade-state errors, 2 or 5 to file-transfer errors, and 3 to upgrade-start errors.
        if ((Function0.ONLINE_UPGRADE.code() == fn[0])) {
            // 透传在线升级
            if ((0x01 == fn[1]) || (0x04 == fn[1])) {
                return new ErrorUpgradeState(error).errorMsg();
            } else if ((0x02 == fn[1]) || (0x05 == fn[1])) {
                return new ErrorFileTransfer(error).errorMsg();
            } else if (0x03 == fn[1]) {
                return new ErrorUpgradeStart(error).errorMsg();
            }
        }

        // Every other case, including an online-upgrade fn[1] outside 1..5, falls back to F0's
        // description.
        return ErrorPeripheral.F0.error();
    }


}
