/*
 * Holds random-number bytes unchanged as the body; length follows the array size.
 */
package com.cyreria.operation.protocol.dlt698.generalDataType;

public class RN extends GeneralDataType {
    public byte[] rn;

    public RN(byte[] b) {
        rn = b;
        length = rn.length;
    }

    @Override
    public byte[] toByteArray() {
        return rn;
    }
}
