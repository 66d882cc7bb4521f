/*
 * Holds MAC bytes unchanged as the body; length follows the array size.
 */
package com.cyreria.operation.protocol.dlt698.generalDataType;

public class MAC extends GeneralDataType {
   public byte[] mac;

    public MAC(byte[] b) {
        mac = b;
        length = mac.length;
        typeId = DataType.mac;
    }

    @Override
    public byte[] toByteArray() {
        return mac;
    }
}
