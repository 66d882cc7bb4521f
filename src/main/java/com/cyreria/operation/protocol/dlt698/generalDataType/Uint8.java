/*
 * Holds a single byte as an int in 0 to 255 by masking, so byte -1 becomes 255. toByteArray
 * narrows it back to one byte.
 */
package com.cyreria.operation.protocol.dlt698.generalDataType;

public class Uint8 extends GeneralDataType {
    public int value;
    public Uint8(byte value) {
        this.value = (value & 0xFF);
        typeId = DataType.uint8;
        length = 1;
    }
    @Override
    public byte[] toByteArray() {
        return new byte[] {(byte)(value & 0xFF)};
    }
    @Override
    public long toLong() {
        return (value & 0xFF);
    }
}
