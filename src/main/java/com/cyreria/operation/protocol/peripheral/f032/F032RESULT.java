/*
 * Parses one F032 test-result payload into a type byte, a two-byte length and a body. It then
 * renders that body in one of three ways chosen by the type: a date for normal data, an error text
 * from ErrorB2 for error data, or a protocol-consistency report through ProtocolDiscernReport. The
 * constructor is the only place the fields are set, and every accessor reads responseData, which
 * stays null when the payload is too short.
 */
package com.cyreria.operation.protocol.peripheral.f032;

import android.text.TextUtils;

import com.cyreria.operation.protocol.peripheral.error.ErrorB2;
import com.cyreria.operation.protocol.util.ConvertUtil;
import com.cyreria.operation.protocol.util.FrameUtil;
import com.cyreria.operation.ui.bluetooth.utils.PeripheralUtil;

import java.util.Arrays;

/**
 * $ F032RESULT
 * @描述 测试数据结构
 * @内容 按数据类型区分三种不同的数据结构：
 *  - 正常数据
 *  - 错误数据
 *  - 上报数据
 */
public class F032RESULT {
    /**
     * 测试数据类型
     * - 0: 正常数据
     * - 1: 错误数据
     * - 2: 协议一致性上报数据
     */
    private byte       dataType;
    /**
     * 测试数据长度
     */
    private byte[]     responseDataLength;
    /**
     * 测试数据
     */
    private byte[]     responseData;

    /**
     * The layout is type at index 0, length at indices 1–2 and body from index 3. If
     * FrameUtil.isEmpty reports the array empty, or it has fewer than 3 bytes, no field is set:
     * dataType stays 0, so isNormalData returns true while responseData is null.
     */
    public F032RESULT(byte[] data) {
        if (!FrameUtil.isEmpty(data) && data.length >= 3) {
            this.dataType           = data[0];
            this.responseDataLength = Arrays.copyOfRange(data, 1, 3);

            int len = ConvertUtil.byte2ToInt(responseDataLength[0], responseDataLength[1]);

            // The body is copied only when all len bytes are present. For example, len 4 needs at
            // least 7 bytes and copies indices 3–6, and any trailing bytes are dropped. A shorter
            // array leaves responseData null.
            if (data.length >= len + 3) {
                this.responseData = Arrays.copyOfRange(data, 3, len + 3);
            }
        }
    }

    /**
     * 正常数据
     *
     * @return 是否是正常数据
     */
    public boolean isNormalData() {
        return dataType() == 0;
    }

    /**
     * 错误数据
     *
     * @return 是否是错误数据
     */
    public boolean isErrorData() {
        return dataType() == 1;
    }

    /**
     * 上报数据
     *
     * @return 是否是上报数据
     */
    public boolean isReportData() {
        return dataType() == 2;
    }

    /**
     * @return 类型
     */
    public int dataType() {
        // Masking makes the byte unsigned, so 0x80 yields 128 rather than -128.
        return dataType & 0xFF;
    }

    /**
     * 正常数据中的日期
     * -> 20YY-MM-DD 星期
     *
     * @return 测试数据  -> 测试到的日期
     */
    public String getNormalDataDate() {
        // The first six hex characters become 20YY-MM-DD, so "240315" gives "2024-03-15". A result
        // shorter than six characters makes the method return an empty string.
        String date = ConvertUtil.bytes2HexStringReverse(this.responseData);

        if (TextUtils.isEmpty(date) || date.length() < 6) {
            return "";
        }

        date = "20"
               .concat(date.substring(0, 2))
               .concat("-")
               .concat(date.substring(2, 4))
               .concat("-")
               .concat(date.substring(4, 6));

        if (date.length() < 4) return date;

        /* 补充星期几 */
        if (responseData.length > 3) {
            // The body is week, DD, MM, YY: the first body byte, the weekday, is turned into a
            // weekday label by PeripheralUtil and appended after a space.
            String weekDate = PeripheralUtil.peripheralWeekDate(responseData[0]);
            date = date.concat(" ").concat(weekDate);
        }

        return date;
    }

    /**
     * 失败时的错误信息; standard 1 = CCO, 2 = STA, while errorB2 takes 0 as CCO
     */
    public String getErrorDataErr(byte standard) {
        return ErrorB2.errorB2(responseData, (byte) (1 == standard ? 0 : 1));
    }

    /**
     * 协议一致性测试上报数据
     */
    public String getReportData(byte standard) {
        // responseData is passed on as is, and ProtocolDiscernReport indexes it directly, so the
        // body must hold at least 9 bytes.
        return new ProtocolDiscernReport(responseData).showString(standard);
    }
}
