/*
 * Encodes get request APDUs that start with 0x05 and carry piid at byte 2 and a closing 0x00. Each
 * constructor sets its own sub-type in byte 1 and lays out its own body.
 */
package com.cyreria.operation.protocol.dlt698.apdu;

import com.cyreria.operation.protocol.dlt698.Algorithm698;
import com.cyreria.operation.protocol.dlt698.generalDataType.OAD;
import com.cyreria.operation.protocol.dlt698.generalDataType.RCSD;
import com.cyreria.operation.protocol.dlt698.generalDataType.RSD;

/**
 * 生成请求报文
 */
public class GetRequest698 extends Apdu {

    /**
     * 单个对象
     *
     * @param piid
     * @param oad
     * @param i
     */
    public GetRequest698(byte piid, OAD oad, int i) {
        // The fixed 8 bytes assume a 4-byte OAD: header at 0–2, OAD at 3–6 and 0x00 at 7. Any
        // non-zero i selects sub-type 0x06 instead of 0x01.
        apdu = new byte[8];
        apdu[0] = 0x05;
        if (i == 0) {
            apdu[1] = 0x01;
        } else {
            apdu[1] = 0x06;
        }
        apdu[2] = piid;
        System.arraycopy(oad.toByteArray(), 0, apdu, 3, oad.length);
        apdu[3 + oad.length] = 0x00;
    }

    /**
     * 多个，数组对象
     *
     * @param piid
     * @param oadArray
     */
    public GetRequest698(byte piid, OAD[] oadArray) {
        int len = oadArray.length * 4;
        // Four header bytes, 4 per OAD and a closing byte: three OADs give 17 bytes, with the 0x00
        // written at 4 + 3*4 = 16.
        apdu = new byte[4 + len + 1];
        apdu[0] = 0x05;
        apdu[1] = 0x02;
        apdu[2] = piid;

        apdu[3] = (byte) oadArray.length;
        int i;
        for (i = 0; i < apdu[3]; i++) {
            byte[] dd = oadArray[i].toByteArray();
            System.arraycopy(dd, 0, apdu, i * dd.length + 4, dd.length);
        }
        apdu[4 + i * 4] = 0x00;
    }

    /**
     * 根据RCSD查询
     *
     * @param piid
     * @param oad
     * @param rsda
     * @param rcsd
     */
    public GetRequest698(byte piid, OAD oad, RSD rsda, RCSD rcsd) {
        // OAD, RSD and RCSD are copied back to back after the header, and each advances index by
        // its own length, so the closing 0x00 lands on the last slot.
        apdu = new byte[3 + oad.length + rsda.length + rcsd.length + 1];
        apdu[0] = 0x05;
        apdu[1] = 0x03;
        apdu[2] = piid;
        int index = 3;
        System.arraycopy(oad.toByteArray(), 0, apdu, index, oad.length);
        index += oad.length;
        System.arraycopy(rsda.toByteArray(), 0, apdu, index, rsda.length);
        index += rsda.length;
        System.arraycopy(rcsd.toByteArray(), 0, apdu, index, rcsd.length);
        index += rcsd.length;
        apdu[index] = 0x00;
    }


    public GetRequest698(byte piid, short dar) {
        apdu = new byte[6];
        apdu[0] = 0x05;
        apdu[1] = 0x05;
        apdu[2] = piid;
        Algorithm698.shortToBytesHFirst(dar, apdu, 3);
        apdu[5] = 0x00;
    }


}
