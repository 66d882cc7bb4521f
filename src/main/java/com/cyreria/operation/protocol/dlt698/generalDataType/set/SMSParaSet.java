/*
 * Encodes the SMS parameter setting as three visible-string items, with two fixed 0x01 bytes after
 * the first and after the second item. toByteArray builds into a scratch array and trims it, so
 * length is not used to size the output.
 */
package com.cyreria.operation.protocol.dlt698.generalDataType.set;

import android.text.TextUtils;

import com.cyreria.operation.protocol.dlt698.generalDataType.GeneralDataType;
import com.cyreria.operation.protocol.dlt698.generalDataType.VisibleString;
import com.cyreria.operation.protocol.util.ConvertUtil;

import java.util.Arrays;

/**
 * 参数设置-短信参数设置
 */
public class SMSParaSet extends GeneralDataType {
    private byte property = 0x03;
    private byte[] smsCenterBytes;    // 短信中心号码
    private byte[] mainStationBytes;  // 主站手机号码
    private byte[] smsDestinationBytes;   // SMS目的地址信息

    public SMSParaSet(String smsCenter, String mainStation, String smsDestination) {
        this.smsCenterBytes = charString2bytes(smsCenter);
        this.mainStationBytes = charString2bytes(mainStation);
        this.smsDestinationBytes = charString2bytes(smsDestination);
        this.typeId = DataType.struct;
        // Matches the total that toByteArray produces: the three string lengths plus 11, made up
        // of the property byte, 2 per string item and 2 per fixed pair. For example, three
        // 11-digit numbers give 33 + 11 = 44.
        this.length = smsCenterBytes.length + 2 + 1
                + 2 + 2
                + mainStationBytes.length + 2
                + 2 + smsDestinationBytes.length;
    }

    private byte[] charString2bytes(String text) {
        if (TextUtils.isEmpty(text)) {
            // Null or empty input is replaced by eleven '0' characters, so a blank field is still
            // sent as an 11-character string.
            text = "00000000000";
        }
        return ConvertUtil.chars2Bytes(text.toCharArray());
    }

    @Override
    public byte[] toByteArray() {
        // The encoded items together must fit in these 1000 bytes; copyOf at the end returns only
        // the written part.
        byte[] byteBuffer = new byte[1000];
        int index = 0;
        byteBuffer[index++] = property;

        byte[] smsCenterByte = new VisibleString(smsCenterBytes).toTypeByteArray();
        System.arraycopy(smsCenterByte, 0, byteBuffer, index, smsCenterByte.length);
        index += smsCenterByte.length;
        byteBuffer[index++] = 0x01;
        byteBuffer[index++] = 0x01;

        byte[] mainStationByte = new VisibleString(mainStationBytes).toTypeByteArray();
        System.arraycopy(mainStationByte, 0, byteBuffer, index, mainStationByte.length);
        index += mainStationByte.length;
        byteBuffer[index++] = 0x01;
        byteBuffer[index++] = 0x01;

        byte[] smsDestinationByte = new VisibleString(smsDestinationBytes).toTypeByteArray();
        System.arraycopy(smsDestinationByte, 0, byteBuffer, index, smsDestinationByte.length);
        index += smsDestinationByte.length;
        return Arrays.copyOf(byteBuffer, index);
    }
}
