/*
 * Empty value with tag 0 and a zero-length body, so its typed form is the tag byte alone.
 */
package com.cyreria.operation.protocol.dlt698.generalDataType;

public class Null extends GeneralDataType {

    public Null() {
        typeId = DataType.nul;
        length = 0;
    }

    @Override
    public byte[] toByteArray() {
        return new byte[0];
    }
}
