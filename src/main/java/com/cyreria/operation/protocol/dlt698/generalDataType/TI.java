/*
 * Holds a time interval as a unit byte followed by a two-byte value, converted with the
 * Algorithm698 helpers and fixed at three bytes. showTI renders the raw unit number and the value
 * with a label chosen by unit.
 */
package com.cyreria.operation.protocol.dlt698.generalDataType;

import com.cyreria.operation.protocol.dlt698.Algorithm698;

public class TI extends GeneralDataType {
    public byte unit;
    public short value;
    public TI(byte[] bytes) {
        typeId = DataType.ti;
        length = 3;
        unit = bytes[0];
        value = Algorithm698.bytesToShortHFirst(bytes, 1);
    }

    public byte[] toByteArray() {
        byte[] bytes = new byte[length];
        bytes[0] = unit;
        Algorithm698.shortToBytesHFirst(value, bytes, 1);
        return bytes;
    }

    /**
     * Unit codes 0 to 5 map to labels for second, minute, hour, day, month and year. Any other
     * code gets a generic unit label.
     */
    private String unitStr() {
        if (0 == unit) {
            return "秒钟";
        } else if (1 == unit) {
            return "分钟";
        } else if (2 == unit) {
            return "小时";
        } else if (3 == unit) {
            return "天";
        } else if (4 == unit) {
            return "月";
        } else if (5 == unit) {
            return "年";
        }
        return "单位";
    }

    public String showTI() {
        // The unit is masked to print unsigned, while value prints as a signed short.
        return (unit & 0xFF) + " : " + value + "(间隔" + value + unitStr() + ")";
    }
}
