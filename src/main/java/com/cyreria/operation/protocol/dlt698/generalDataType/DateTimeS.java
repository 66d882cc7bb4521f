/*
 * Handles a seven-byte timestamp without weekday or milliseconds: a two-byte year, then month,
 * day, hour, minute and second bytes at fixed offsets. toDateString renders the same fields as
 * text.
 */
package com.cyreria.operation.protocol.dlt698.generalDataType;

import com.cyreria.operation.protocol.dlt698.Algorithm698;

import java.util.Locale;

public class DateTimeS extends GeneralDataType {
    public short year;
    public byte month;
    public byte date;
    public byte hour;
    public byte minute;
    public byte second;

    public DateTimeS(byte[] b) {
        // The year takes b[0] and b[1] through the HFirst helper; the other fields are single
        // bytes at offsets 2 to 6.
        year = Algorithm698.bytesToShortHFirst(b, 0);
        month = b[2];
        date = b[3];
        hour = b[4];
        minute = b[5];
        second = b[6];
        typeId = DataType.dateTimeS;
        length = 7;
    }

    public DateTimeS(String strDate, String strTime) {
        String[] d = strDate.split("-");
        String[] t = strTime.split(":");
        year = (short) Integer.parseInt(d[0]);
        month = (byte) Integer.parseInt(d[1]);
        date = (byte) Integer.parseInt(d[2]);
        hour = (byte) Integer.parseInt(t[0]);
        minute = (byte) Integer.parseInt(t[1]);
        second = (byte) Integer.parseInt(t[2]);
        typeId = DataType.dateTimeS;
        length = 7;
    }

    @Override
    public byte[] toByteArray() {
        byte[] arr = new byte[length];
        Algorithm698.shortToBytesHFirst(year, arr, 0);
        arr[2] = month;
        arr[3] = date;
        arr[4] = hour;
        arr[5] = minute;
        arr[6] = second;
        return arr;
    }

    public String toDateString() {
        // Numbers are not zero-padded, so a minute of 5 prints as 5 rather than 05.
        return String.format(Locale.getDefault(), "%d-%d-%d %d:%d:%d"
                , year, month, date, hour, minute, second);
    }


}
