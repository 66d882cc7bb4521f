/*
 * Handles a ten-byte timestamp: a two-byte year, one byte each for month, day, weekday, hour,
 * minute and second, then a two-byte millisecond field. Values are either parsed from a buffer at
 * fixed offsets or taken from the current clock. toByteArray writes them back at the same offsets,
 * so a parsed value re-encodes to its input's first ten bytes.
 */
package com.cyreria.operation.protocol.dlt698.generalDataType;

import com.cyreria.operation.protocol.dlt698.Algorithm698;

import java.util.Calendar;
import java.util.TimeZone;

public class DateTime extends GeneralDataType {
    public short year;
    public byte month;
    public byte date;
    public byte week;
    public byte hour;
    public byte minute;
    public byte second;
    public short ms;

    public DateTime(byte[] b) {
        year = Algorithm698.bytesToShortHFirst(b, 0);
        month = b[2];
        date = b[3];
        week = b[4];
        hour = b[5];
        minute = b[6];
        second = b[7];
        ms = Algorithm698.bytesToShortHFirst(b, 8);
        typeId = DataType.dateTime;
        length = 10;
    }

    public DateTime() {
        // Reads the clock in the GMT+8 zone whatever the default zone is.
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeZone(TimeZone.getTimeZone("GMT+8:00"));
        year = (short) calendar.get(Calendar.YEAR);
        // Calendar months start at 0, so 1 is added; e.g. March is 2 in Calendar and is stored as
        // 3.
        month = (byte) (calendar.get(Calendar.MONTH) + 1);
        date = (byte) calendar.get(Calendar.DATE);
        // The weekday keeps Calendar's numbering, Sunday = 1 through Saturday = 7.
        week = (byte) calendar.get(Calendar.DAY_OF_WEEK);
        hour = (byte) calendar.get(Calendar.HOUR_OF_DAY);
        minute = (byte) calendar.get(Calendar.MINUTE);
        second = (byte) calendar.get(Calendar.SECOND);
        ms = (short) calendar.get(Calendar.MILLISECOND);
        typeId = DataType.dateTime;
        length = 10;
    }

    @Override
    public byte[] toByteArray() {
        byte[] arr = new byte[length];
        Algorithm698.shortToBytesHFirst(year, arr, 0);
        arr[2] = month;
        arr[3] = date;
        arr[4] = week;
        arr[5] = hour;
        arr[6] = minute;
        arr[7] = second;
        Algorithm698.shortToBytesHFirst(ms, arr, 8);
        return arr;
    }
}
