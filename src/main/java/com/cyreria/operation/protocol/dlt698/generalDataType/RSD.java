/*
 * Parses a selection method by its leading choice byte into an ordered list of decoded parts.
 * Choices 1 to 3 hold an OAD followed by data values, and choices 4 and 5 hold a start DateTimeS
 * and an MS. Choice 0 and unknown values add nothing. Each part is decoded from the remaining
 * bytes, and its consumed size is added to length. toByteArray writes the choice byte and, for
 * choice 1, the OAD followed by the tagged data value.
 */
package com.cyreria.operation.protocol.dlt698.generalDataType;

import com.cyreria.operation.protocol.dlt698.asn1.Asn1;

import java.util.ArrayList;
import java.util.Arrays;

/**
 * 选择方法
 * RSD ::= CHOICE
 *      {
 *       	SELECTOR0 NULL
 *      	SELECTOR1 SEQUENCE { OAD, Data }
 *       	SELECTOR2 SEQUENCE { OAD, Data, Data, Data }
 *       	SELECTOR3 SEQUENCE OF SELECTOR2
 *       	SELECTOR4 SEQUENCE { DateTimeS, MS }
 *        	SELECTOR5 SEQUENCE { DateTimeS, MS }
 *      }
 */
public class RSD extends GeneralDataType {
    public byte type;
    /**
     * Parts are kept in decode order, and getAsnValue receives this same list. toByteArray reads
     * the choice-1 data value back at index 1, right after the OAD at index 0.
     */
    public ArrayList<GeneralDataType> items;

    public RSD(byte[] rsdBytes) {
        type = rsdBytes[0];
        items = new ArrayList<>();
        length = 1;
        switch (type) {
            case 0x00:
                break;
            case 0x01: {//01
                OAD oad = new OAD(Arrays.copyOfRange(rsdBytes, 1, rsdBytes.length));
                items.add(oad);
                length += 4;
                // The data value starts at byte 5, past the choice byte and the four-byte OAD.
                // getAsnValue returns how many bytes it consumed, which is added to length.
                length += Asn1.getAsnValue(Arrays.copyOfRange(rsdBytes, 5, rsdBytes.length), items);
                break;
            }
            case 0x02: {//02
                items.add(new OAD(Arrays.copyOfRange(rsdBytes, length, rsdBytes.length)));
                length += 4;
                length += Asn1.getAsnValue(Arrays.copyOfRange(rsdBytes, length, rsdBytes.length), items);
                length += Asn1.getAsnValue(Arrays.copyOfRange(rsdBytes, length, rsdBytes.length), items);
                length += Asn1.getAsnValue(Arrays.copyOfRange(rsdBytes, length, rsdBytes.length), items);
                break;
            }
            case 0x03: {//03
                length++;
                // The repeat count is read as a signed byte, so a value above 127 runs the loop
                // zero times. Each pass decodes one OAD and three data values.
                for (int i = 0; i < rsdBytes[1]; i++) {
                    items.add(new OAD(Arrays.copyOfRange(rsdBytes, length, rsdBytes.length)));
                    length += 4;
                    length += Asn1.getAsnValue(Arrays.copyOfRange(rsdBytes, length, rsdBytes.length), items);
                    length += Asn1.getAsnValue(Arrays.copyOfRange(rsdBytes, length, rsdBytes.length), items);
                    length += Asn1.getAsnValue(Arrays.copyOfRange(rsdBytes, length, rsdBytes.length), items);
                }
                break;
            }
            case 0x04:
            case 0x05: {//04&&05
                DateTimeS start = new DateTimeS(Arrays.copyOfRange(rsdBytes, length, rsdBytes.length));
                items.add(start);
                // The start value's length tells how far to advance before the MS is decoded from
                // the following bytes.
                length += start.length;

                MS end = new MS(Arrays.copyOfRange(rsdBytes, length, rsdBytes.length));
                items.add(end);
                length += end.length;
                break;
            }
            default: break;
        }
    }
    @Override
    public byte[] toByteArray() {
        int index = 0;
        byte[] dataBytes = new byte[length];
        dataBytes[index++] = type;
        switch (type) {
            case 0x00:
                break;
            case 0x01: {//01
                GeneralDataType item = items.get(0);  //OAD
                System.arraycopy(item.toByteArray(), 0, dataBytes, index, item.length);
                index += item.length;
                item = items.get(1);
                // The data value is written with its type tag in front, taken from its typeId, and
                // its raw bytes follow.
                dataBytes[index++] = item.typeId.value();
                System.arraycopy(item.toByteArray(), 0, dataBytes, index, item.length);
                break;
            }
            default: break;
        }
        return dataBytes;
    }
}
