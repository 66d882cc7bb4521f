/*
 * Holds an unsigned 16-bit value in a signed short. toLong masks it into 0 to 65535, so a stored
 * -1 returns 65535.
 */
package com.cyreria.operation.protocol.dlt698.generalDataType;

import com.cyreria.operation.protocol.dlt698.Algorithm698;

public class Uint16 extends GeneralDataType {
    public short value;
    public Uint16(short value) {
        this.value = value;
        typeId = DataType.uint16;
        length = 2;
    }

    public Uint16(byte[] bytes) {
        // The byte-array constructor reads the two value bytes from offset 0, as its callers
        // pass them without the type tag.
        value = Algorithm698.bytesToShortHFirst(bytes, 0);
        typeId = DataType.uint16;
        length = 2;
    }

    @Override
    public byte[] toByteArray() {
        byte[] bytes = new byte[length];
        Algorithm698.shortToBytesHFirst((short)(value & 0x0000FFFF), bytes, 0);
        return bytes;
    }
    @Override
    public long toLong() {
        return (value & 0x0000FFFF);
    }
}
