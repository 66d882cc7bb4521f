/*
 * Keeps the octet string at index 0 of the parsed list as the raw transfer result. toApdu returns
 * an empty array, so this object is only ever decoded, never encoded.
 */
package com.cyreria.operation.protocol.dlt698.appClass;

import com.cyreria.operation.protocol.dlt698.generalDataType.GeneralDataType;
import com.cyreria.operation.protocol.dlt698.generalDataType.OAD;
import com.cyreria.operation.protocol.dlt698.generalDataType.OctetString;

import java.util.ArrayList;

public class TransResult extends ComObj {

    public byte[] transResult;

    public TransResult(OAD oad, ArrayList<GeneralDataType> listData) {
        objID = oad.getID();
        // Any entries after index 0 are ignored.
        transResult = ((OctetString) listData.get(0)).value;
    }

    @Override
    public byte[] toApdu() {
        return new byte[0];
    }
}
