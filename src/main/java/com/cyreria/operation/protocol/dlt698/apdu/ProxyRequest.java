/*
 * Builds a proxy request APDU (0x09, 0x01, piid) that lists target devices, each with a TSA, a
 * 2-byte timeout and its OADs. Bytes 3–4 hold the summed timeout and byte 5 holds the device
 * count. Add appends more devices by growing the array.
 */
package com.cyreria.operation.protocol.dlt698.apdu;

import com.cyreria.operation.protocol.dlt698.Algorithm698;
import com.cyreria.operation.protocol.dlt698.generalDataType.OAD;
import com.cyreria.operation.protocol.dlt698.generalDataType.TSA;

import java.util.Arrays;

public class ProxyRequest extends Apdu {
    private short totalTimeout;

    public ProxyRequest(TSA tsa, OAD[] oads, short timeout, byte piid) {
        totalTimeout = timeout;

        // Every OAD is sized by the first OAD's length: an 8-byte TSA with two 4-byte OADs gives 6
        // + 8 + 2 + 1 + 8 + 1 = 26 bytes.
        apdu = new byte[6 + tsa.length + 2 + 1 + oads.length * oads[0].length + 1];

        int index = 0;
        apdu[index++] = (byte) 0x09;
        apdu[index++] = (byte) 0x01;

        //PIID
        apdu[index++] = piid;

        //总超时
        Algorithm698.shortToBytesHFirst(totalTimeout, apdu, index);
        index += 2;

        //代理个数
        apdu[index++] = 0x01;

        //TSA
        System.arraycopy(tsa.toByteArray(), 0, apdu, index, tsa.length);
        index += tsa.length;

        //超时时间
        Algorithm698.shortToBytesHFirst(timeout, apdu, index);
        index += 2;

        apdu[index++] = (byte) oads.length;

        for (int j = 0; j < oads.length; ++j) {
            System.arraycopy(oads[j].toByteArray(), 0, apdu, index, oads[j].length);
            index += oads[j].length;
        }

        apdu[index] = 0;
    }

    public void Add(TSA tsa, OAD[] oads, short timeout) {
        // Writing starts at the old closing byte, which gets overwritten. The same device grows 26
        // bytes to 45, and the new 0x00 lands at 44.
        int index = apdu.length - 1;
        apdu = Arrays.copyOf(apdu, apdu.length + tsa.length + 2 + 1 + oads.length * oads[0].length);

        totalTimeout += timeout;
        Algorithm698.shortToBytesHFirst(totalTimeout, apdu, 3);

        apdu[5] += 0x01;   //代理设备个数加1

        //TSA
        System.arraycopy(tsa.toByteArray(), 0, apdu, index, tsa.length);
        index += tsa.length;

        //超时时间
        Algorithm698.shortToBytesHFirst(timeout, apdu, index);
        index += 2;

        apdu[index++] = (byte) oads.length;

        for (int j = 0; j < oads.length; ++j) {
            System.arraycopy(oads[j].toByteArray(), 0, apdu, index, oads[j].length);
            index += oads[j].length;
        }

        apdu[index] = 0;
    }
}
