/*
 * Splits an 8-byte HPLC reading into a 2-byte peak value, a 2-byte effective value and 4 reserved
 * bytes, and formats the two values as voltages. The input must hold at least 4 bytes;
 * Arrays.copyOfRange pads any missing reserved bytes with zeros.
 */
package com.cyreria.operation.protocol.peripheral.f034;

import com.cyreria.operation.protocol.util.ConvertUtil;

import java.util.Arrays;

/**
 * HPLC 接收信号峰值与有效值
 */

public class F034F101 {
    private byte[] HPLCPeakValue;
    private byte[] HPLCEffectiveValue;
    private byte[] reserve;

    public F034F101(byte[] bytes) {
        HPLCPeakValue = Arrays.copyOfRange(bytes, 0, 2);
        HPLCEffectiveValue = Arrays.copyOfRange(bytes, 2, 4);
        reserve = Arrays.copyOfRange(bytes, 4, 8);
    }

    /**
     * 2个字节，HPLC接收信号峰值
     *
     * @return HPLC接收信号峰值
     */
    public String HPLCPeakValueStr() {
        // A decimal point is inserted after the first two hex characters, so "1234" shows as
        // "12.34V". The digits are used as written, with no hex-to-decimal conversion.
        String s = ConvertUtil.bytes2HexStringReverse(HPLCPeakValue);
        return s.substring(0, 2) + "." + s.substring(2) + "V";
    }

    /**
     * 2个字节，HPLC接收信号有效值
     *
     * @return HPLC接收信号有效值
     */
    public String HPLCEffectiveValueStr() {
        String s = ConvertUtil.bytes2HexStringReverse(HPLCEffectiveValue);
        return s.substring(0, 2) + "." + s.substring(2) + "V";
    }

    /**
     * 4字节，预留
     * @return 预留
     */
    public String reserveStr(){
        // The reserved bytes go through bytes2HexString rather than the reversed form used for the
        // two values.
        return ConvertUtil.bytes2HexString(reserve);
    }
}
