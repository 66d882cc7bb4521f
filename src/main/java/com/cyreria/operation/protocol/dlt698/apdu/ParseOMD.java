/*
 * Reads a fixed 6-byte action result: OMD at bytes 0–3, dar at byte 4 and one data byte at byte 5.
 */
package com.cyreria.operation.protocol.dlt698.apdu;

import com.cyreria.operation.protocol.dlt698.generalDataType.OMD;

public class ParseOMD extends Parse698 {

    public OMD omd;
    public Object appClass; //返回明文

    public int data;

    public ParseOMD(byte[] dat) {
        omd = new OMD(dat);
        dar = dat[4];
        data = dat[5];
        length = 6;
    }
}
