/*
 * Encodes a get request with sub-type 0x05: the header, then the value's type id at byte 3 and its
 * bytes from byte 4. A 0x00 follows, plus one more byte left zero by array creation.
 */
package com.cyreria.operation.protocol.dlt698.apdu;

import com.cyreria.operation.protocol.dlt698.generalDataType.GeneralDataType;

public class GetRequestNext698 extends Apdu{
    /**
     * 下一个数据
     *
     * @param piid
     * @param number
     */
    public GetRequestNext698(byte piid, GeneralDataType number) {
        apdu = new byte[3 + 1 + number.length + 1 + 1];
        apdu[0] = 0x05;
        apdu[1] = 0x05;
        apdu[2] = piid;
        apdu[3] = number.typeId.value();
        System.arraycopy(number.toByteArray(), 0, apdu, 3 + 1, number.length);
        apdu[3 + 1 + number.length] = 0x00;
    }
}
