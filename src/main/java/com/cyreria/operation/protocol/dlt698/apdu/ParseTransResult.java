/*
 * Parses a service 0x09 result: an OAD, then a choice byte at 4, then either a dar at byte 5 or
 * data decoded by Asn1.getAsnValue. When dar is 0 and the OI is 0xf209, appClass becomes a
 * TransResult built from the decoded values.
 */
package com.cyreria.operation.protocol.dlt698.apdu;

import com.cyreria.operation.protocol.dlt698.appClass.TransResult;
import com.cyreria.operation.protocol.dlt698.asn1.Asn1;
import com.cyreria.operation.protocol.dlt698.generalDataType.GeneralDataType;
import com.cyreria.operation.protocol.dlt698.generalDataType.OAD;
import com.cyreria.operation.protocol.dlt698.generalDataType.OI;

import java.util.ArrayList;
import java.util.Arrays;

public class ParseTransResult extends Parse698 {

    public OAD oad;
    public Object appClass; //返回明文

    public ParseTransResult(byte[] dat) {
        ArrayList<GeneralDataType> datas = new ArrayList<>();
        oad = new OAD(dat);
        if (dat[4] == 0x00) {
            dar = dat[5];
            length = 6;
        } else {
            byte[] cjq = Arrays.copyOfRange(dat, 5, dat.length);
            // Byte 0x09 is placed before the bytes from offset 5, and this combined array is what
            // the decoder reads.
            byte[] b = new byte[cjq.length + 1];
            b[0] = (byte)0x09;
            System.arraycopy(cjq, 0, b, 1, cjq.length);

            int asnLen = Asn1.getAsnValue(b, datas);
            length = 5 + asnLen;
        }

        appClass = null;
        if (dar == 0x00) {
            if (oad.obj.equal(new OI((short) 0xf209))) {    //透明转发结果
                appClass = new TransResult(oad, datas);
            }
        }
    }
}
