/*
 * Splits the fixed 11-byte F25 measurement point parameter unit into slices, then exposes each
 * field both raw and as a formatted value. toString combines the formatted forms with the wiring
 * text from Parser3761Utils.
 */
package com.cyreria.operation.protocol.gdw3761.afn0a;

import com.cyreria.operation.frame.parse.Parser3761Utils;
import com.cyreria.operation.protocol.util.ConvertUtil;
import com.cyreria.operation.protocol.util.FrameUtil;

import java.util.Arrays;

/**
 * F25 测量点基本参数
 */
public class AFN0AF253761 {

    // 电压互感器倍率
    private byte[] voltageTransformerRadio;

    //电流互感器倍率
    private byte[] currentTransformerRatio;

    //额定电压
    private byte[] nominalVoltage;

    //额定电流
    private byte ratedCurrent;

    //额定负载
    private byte[] ratedLoad;

    //测量点接线方式
    private byte wiringMode;

    public AFN0AF253761(byte[] content) {
        // When there are fewer than 11 bytes, every array field stays null and both byte fields
        // stay 0. Bytes after index 10 are ignored.
        if (FrameUtil.isEmpty(content) || content.length < 11) {
            return;
        }
        // The layout is: bytes 0-1 voltage ratio, 2-3 current ratio, 4-5 nominal voltage, 6 rated
        // current, 7-9 rated load, and 10 wiring mode.
        voltageTransformerRadio = Arrays.copyOfRange(content, 0, 2);
        currentTransformerRatio = Arrays.copyOfRange(content, 2, 4);
        nominalVoltage = Arrays.copyOfRange(content, 4, 6);
        ratedCurrent = content[6];
        ratedLoad = Arrays.copyOfRange(content, 7, 10);
        wiringMode = content[10];
    }

    /**
     * byte数组形式
     */
    public byte[] voltageTransformerRadio() {
        return voltageTransformerRadio;
    }

    /**
     * int形式
     */
    public int voltageTransformerRadioInt() {
        return ConvertUtil.byte2ToInt(voltageTransformerRadio[0], voltageTransformerRadio[1]);
    }

    /**
     * byte数组形式
     */
    public byte[] currentTransformerRatio() {
        return currentTransformerRatio;
    }

    /**
     * int形式
     */
    public int currentTransformerRatioInt() {
        return ConvertUtil.byte2ToInt(currentTransformerRatio[0], currentTransformerRatio[1]);
    }

    /**
     * byte数组形式
     */
    public byte[] nominalVoltage() {
        return nominalVoltage;
    }

    /**
     * String 形式, 压缩BCD，单位V
     */
    public String nominalVoltageStr() {
        // The two bytes are printed in reversed order as four hex digits, and a dot goes after the
        // third digit. For example, "2200" becomes "220.0V".
        String s = ConvertUtil.bytes2HexStringReverse(nominalVoltage);
        StringBuilder sb = new StringBuilder(s);
        sb.insert(3, ".");
        return sb.append("V").toString();
    }

    /**
     * byte形式
     */
    public byte ratedCurrent() {
        return ratedCurrent;
    }

    /**
     * String 形式, 压缩BCD，单位A
     */
    public String ratedCurrentStr() {
        // The single byte gives two hex digits, and the dot goes between them. For example, 0x50
        // gives "5.0A".
        String s = ConvertUtil.byte2HexString(ratedCurrent);
        StringBuilder sb = new StringBuilder(s);
        sb.insert(1, ".");
        return sb.append("A").toString();
    }

    /**
     * byte数组形式
     */
    public byte[] ratedLoad() {
        return ratedLoad;
    }

    /**
     * String 形式, 压缩BCD，单位kVA
     */
    public String ratedLoadStr() {
        // The three reversed bytes give six digits, and the dot goes after the second. For example,
        // "012345" becomes "01.2345kVA".
        String s = ConvertUtil.bytes2HexStringReverse(ratedLoad);
        StringBuilder sb = new StringBuilder(s);
        sb.insert(2, ".");
        return sb.append("kVA").toString();
    }

    /**
     * 测量点接线方式
     */
    public byte wiringMode() {
        return wiringMode;
    }


    @Override
    public String toString() {
        // Calls every formatting accessor, so it depends on all the array fields having been
        // filled by the constructor.
        return "测量点基本参数 { " +
                "电压互感器倍率: " + voltageTransformerRadioInt() +
                "电流互感器倍率: " + currentTransformerRatioInt() +
                "额定电压: " + nominalVoltageStr() +
                "额定电流: " + ratedCurrentStr() +
                "额定负载: " + ratedLoadStr() +
                Parser3761Utils.measurePointWiringMode3761(wiringMode) +
                " }";
    }

}
