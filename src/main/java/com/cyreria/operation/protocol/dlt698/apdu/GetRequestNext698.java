/*
 * Encodes a get request with sub-type 0x05: the header, then the last block number received
 * (long-unsigned, untagged) from byte 3, and a 0x00 time tag.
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
        apdu = new byte[3 + number.length + 1];
        apdu[0] = 0x05;
        apdu[1] = 0x05;
        apdu[2] = piid;
        System.arraycopy(number.toByteArray(), 0, apdu, 3, number.length);
        apdu[3 + number.length] = 0x00;
    }
}
