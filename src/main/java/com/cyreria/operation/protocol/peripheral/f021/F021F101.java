/*
 * Parses a reply laid out as one type byte, a two-byte length and that many data bytes. It renders
 * the data either as a date with a weekday or as error text from Error33. The constructor slices
 * all parts up front, and the render methods only read them.
 */
package com.cyreria.operation.protocol.peripheral.f021;

import android.text.TextUtils;

import com.cyreria.operation.protocol.peripheral.error.Error33;
import com.cyreria.operation.protocol.util.ConvertUtil;
import com.cyreria.operation.ui.bluetooth.utils.PeripheralUtil;

import java.util.Arrays;

public class F021F101 {
    private byte dataType;
    private byte[] dataLength;
    private byte[] data;

    public F021F101(byte[] userData) {
        this.dataType = userData[0];
        this.dataLength = Arrays.copyOfRange(userData, 1, 3);
        // The end offset comes from dataLength(), which reads the field assigned just above, so
        // that order matters. A declared length past the array end is zero-padded by copyOfRange.
        this.data = Arrays.copyOfRange(userData, 3, this.dataLength() + 3);
    }

    public boolean isNormalData() {
        return this.dataType == 0;
    }

    public int dataLength() {
        return ConvertUtil.byte2ToInt(dataLength[0], dataLength[1]);
    }

    public String data2DateStr() {
        // YYMMDD followed by the week byte
        String origin = ConvertUtil.bytes2HexStringReverse(data);
        if (TextUtils.isEmpty(origin) || origin.length() < 6) return "";
        String date = "20".concat(origin.substring(0, 2))
                .concat("-").concat(origin.substring(2, 4))
                .concat("-").concat(origin.substring(4, 6));
        if (date.length() < 4) return date;
        String week = PeripheralUtil.peripheralWeekDate(data[0]);
        return date.concat(" ").concat(week);
    }

    public String data2ErrString(){
        return Error33.error33(data);
    }
}
