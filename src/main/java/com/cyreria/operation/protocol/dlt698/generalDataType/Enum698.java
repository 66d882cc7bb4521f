package com.cyreria.operation.protocol.dlt698.generalDataType;

/**
 * One-byte enumerated value carried as given; what each code means is left to the caller.
 */
public class Enum698 extends GeneralDataType {
    public byte value;

    public Enum698(byte b) {
        value = b;
        typeId = DataType.enum698;
        length = 1;
    }

    @Override
    public byte[] toByteArray() {
        byte[] arr = new byte[1];
        arr[0] = value;
        return arr;
    }
}
