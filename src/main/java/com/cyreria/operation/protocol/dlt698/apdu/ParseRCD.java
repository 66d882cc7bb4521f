/*
 * Parses a record result made of an OAD, then an RCSD, then a choice byte. A 0x00 choice means the
 * next byte is the dar; any other value means a count followed by that many encoded values.
 */
package com.cyreria.operation.protocol.dlt698.apdu;

import com.cyreria.operation.protocol.dlt698.asn1.Asn1;
import com.cyreria.operation.protocol.dlt698.generalDataType.GeneralDataType;
import com.cyreria.operation.protocol.dlt698.generalDataType.Int8;
import com.cyreria.operation.protocol.dlt698.generalDataType.OAD;
import com.cyreria.operation.protocol.dlt698.generalDataType.RCSD;

import java.util.ArrayList;
import java.util.Arrays;

public class ParseRCD extends Parse698 {

    OAD oad;
    RCSD rcsd;
    public ArrayList<GeneralDataType> values = new ArrayList<>();

    public ParseRCD(byte[] dat) {
        oad = new OAD(dat);

        // Each part is cut off by the previous part's own length, so the OAD and RCSD decide where
        // the next part starts.
        byte[] rcds = Arrays.copyOfRange(dat, oad.length, dat.length);
        rcsd = new RCSD(rcds);

        byte[] rets = Arrays.copyOfRange(rcds, rcsd.length, rcds.length);

        if (rets[0] == 0x00) { //错误类型
            dar = rets[1];
            length = oad.length + rcsd.length + 2;
        } else {
            length = oad.length + rcsd.length + 2;
            int len = rets[1];
            // The count itself is kept as the first entry of values, ahead of the decoded items.
            values.add(new Int8(rets[1]));
            int index = 2;

            //有数据
            for (int i = 0; i < len; ++i) {
                byte[] item = Arrays.copyOfRange(rets, index, rets.length);
                int asnLen = Asn1.getAsnValue(item, values);
                length += asnLen;
                index += asnLen;
            }
        }
    }
}
