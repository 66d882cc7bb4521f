/*
 * Five-byte date with weekday: a two-byte year followed by month, day and weekday bytes, decoded
 * from and encoded to the same fixed offsets.
 */
package com.cyreria.operation.protocol.dlt698.generalDataType;

import com.cyreria.operation.protocol.dlt698.Algorithm698;

public class DateWeek extends GeneralDataType {
    public short year;
    public byte month;
    public byte date;
    public byte week;

    /**
     * b must hold at least five bytes.
     */
    public DateWeek(byte[] b) {
        year = Algorithm698.bytesToShortHFirst(b, 0);
        month = b[2];
        date = b[3];
        week = b[4];
        typeId = DataType.dateWeek;
        length = 5;
    }

    @Override
    public byte[] toByteArray() {
        byte[] arr = new byte[length];
        Algorithm698.shortToBytesHFirst(year, arr, 0);
        arr[2] = month;
        arr[3] = date;
        arr[4] = week;
        return arr;
    }
}
