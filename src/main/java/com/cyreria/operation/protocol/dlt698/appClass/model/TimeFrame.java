/*
 * Holds one daily period as a start and an end hour and minute. fromData consumes five consecutive
 * decoded values, a member count then four unsigned bytes, and returns the advanced cursor for the
 * caller's next item. toApdu emits a four-member structure of the four values, each with its own
 * type tag, and leaves the parsed member count out. toShowStr gives the multi-line form used
 * inside TaskExecuteTimeFrame.toString.
 */
package com.cyreria.operation.protocol.dlt698.appClass.model;

import com.cyreria.operation.protocol.dlt698.appClass.ComObj;
import com.cyreria.operation.protocol.dlt698.generalDataType.GeneralDataType;
import com.cyreria.operation.protocol.dlt698.generalDataType.Int8;
import com.cyreria.operation.protocol.dlt698.generalDataType.Uint8;

import java.util.ArrayList;
import java.util.Arrays;

public class TimeFrame extends ComObj {
    private int propertySize; /** 属性数量 **/
    private int startHours; /*** 起始小时 ***/
    private int startMinutes; /*** 起始分钟 ***/
    private int endHours; /*** 结束小时 ***/
    private int endMinutes; /*** 结束分钟 ***/

    /**
     * Package-private, so only parsers in the same package drive the cursor; called at index 3, it
     * reads positions 3 to 7 and returns 8.
     */
    int fromData(int index, ArrayList<GeneralDataType> data) {
        propertySize = ((Int8) data.get(index++)).value;
        startHours = ((Uint8) data.get(index++)).value;
        startMinutes = ((Uint8) data.get(index++)).value;
        endHours = ((Uint8) data.get(index++)).value;
        endMinutes = ((Uint8) data.get(index++)).value;
        return index;
    }

    @Override
    public byte[] toApdu() {
        byte[] out = new byte[1000];
        int pos = 0;
        out[pos++] = 0x02; /** 结构类型 **/
        out[pos++] = 4; /** 成员数量 **/
        // Each int is narrowed to a byte, which keeps values 0 to 255 bit for bit; 300 would go
        // out as 44.
        byte[] startHoursArray = new Uint8((byte) startHours).toTypeByteArray();
        System.arraycopy(startHoursArray, 0, out, pos, startHoursArray.length);
        pos += startHoursArray.length;

        byte[] startMinutesArray = new Uint8((byte) startMinutes).toTypeByteArray();
        System.arraycopy(startMinutesArray, 0, out, pos, startMinutesArray.length);
        pos += startMinutesArray.length;

        byte[] endHoursArray = new Uint8((byte) endHours).toTypeByteArray();
        System.arraycopy(endHoursArray, 0, out, pos, endHoursArray.length);
        pos += endHoursArray.length;

        byte[] endMinutesArray = new Uint8((byte) endMinutes).toTypeByteArray();
        System.arraycopy(endMinutesArray, 0, out, pos, endMinutesArray.length);
        pos += endMinutesArray.length;

        return Arrays.copyOfRange(out, 0, pos);
    }

    public String toShowStr() {
        return "起始小时: " + startHours + "\n起始分钟: " + startMinutes
                + "\n结束小时: " + endHours + "\n结束分钟: " + endMinutes;
    }

    @Override
    public String toString() {
        return "{ 时段: 成员数量" + propertySize + ", 起始小时: " + startHours
                + ", 起始分钟: " + startMinutes + ", 结束小时: " + endHours
                + ", 结束分钟: " + endMinutes + " }";
    }
}
