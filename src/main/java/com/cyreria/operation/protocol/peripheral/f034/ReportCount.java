/*
 * Holds one count-summary entry: a type byte and a count built from the next two bytes, rendered
 * as "type: count " text. The fields are public and can be changed after construction.
 */
package com.cyreria.operation.protocol.peripheral.f034;

import com.cyreria.operation.protocol.util.ConvertUtil;

/**
 * 计数汇总中的单个计数：1字节类型，2字节计数值
 */

public class ReportCount {
    public byte type;
    public int  count;

    public ReportCount(byte[] bytes) {
        if (bytes.length != 3) {
            count = -404;
        }
        type = bytes[0];
        // An array shorter than 3 bytes throws on these reads.
        count = ConvertUtil.byte2ToInt(bytes[1], bytes[2]);
    }

    public byte getType() {
        return type;
    }

    public int getCount() {
        return count;
    }

    /**
     * @return  1字节，0x01:SOF帧；0x02:ACK帧；0x03:协调帧；其他:信标帧
     */
    public String typeStr() {
        // Uses the same mapping as F034F104DataReport.typeStr: 0x01–0x03 are named, and any other
        // type is a beacon frame.
        if (type == 0x01) {
            return "SOF帧";
        } else if (type == 0x02) {
            return "ACK帧";
        } else if (type == 0x03) {
            return "协调帧";
        } else {
            return "信标帧";
        }
    }

    public String toShowString() {
        // The trailing space separates entries when F034F104CountReport concatenates them.
        return typeStr() + ": " + count + " ";
    }

    @Override
    public String toString() {
        return "ReportCount{" +
                "type=" + typeStr() +
                ", count=" + count +
                '}';
    }
}
