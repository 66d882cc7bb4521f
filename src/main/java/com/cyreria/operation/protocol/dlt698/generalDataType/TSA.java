/*
 * Holds a target server address as sa. Its first byte carries the address type in the top two bits
 * and the address byte count minus one in the low nibble, and the address bytes follow.
 * Constructors build it from raw bytes, from a string of nibble values, or from a type, logic
 * address and data. toByteArray returns sa itself, while toTypeByteArray prefixes a type tag and a
 * VariableLength count.
 */
package com.cyreria.operation.protocol.dlt698.generalDataType;

import com.cyreria.operation.protocol.dlt698.asn1.VariableLength;
import com.cyreria.operation.protocol.util.ByteBufferUtil;

import java.nio.ByteBuffer;
import java.util.Arrays;

public class TSA extends GeneralDataType {
    /**
     * Each code occupies bits 7 and 6 of the first address byte.
     */
    public enum AddrType {
        single((byte)0x00),
        wildcard((byte)0x40),
        group((byte)0x80),
        broadcast((byte)0xC0),
        ;
        private byte type;

        AddrType(byte b) {
            type = b;
        }

        public byte value() {
            return type;
        }
    }
    public byte[] sa;

    public TSA(byte[] bytes) {
        ByteBuffer buffer = ByteBufferUtil.getByteBuffer(bytes.length + 1);
        // The prefix byte is bytes.length - 1 with no type bits, so for inputs up to 64 bytes
        // getType reports single.
        buffer.put((byte)(bytes.length - 1));
        buffer.put(bytes);
        sa = buffer.array();
        length = sa.length;
    }

    public AddrType getType() {
        // Masking leaves exactly four possible values, so the final branch covers 0xC0. For
        // example, a first byte of 0x45 masks to 0x40, which is wildcard.
        byte b = (byte)(sa[0] & 0xc0);
        if (b == (AddrType.single.value())) {
            return AddrType.single;
        } else if (b == (AddrType.group.value())){
            return AddrType.group;
        } else if (b == (AddrType.wildcard.value())){
            return AddrType.wildcard;
        } else {
            return AddrType.broadcast;
        }
    }


    public TSA(String msg) {
        AddrType addrType = AddrType.single;
        byte[] bytes = msg.getBytes();
        // Exactly two 0x0a bytes mean broadcast, and any 0x0a elsewhere marks a wildcard.
        if (bytes.length == 2 && bytes[0] == 0x0a && bytes[1] == 0x0a) {
            addrType = AddrType.broadcast;
        } else {
            for (int i = 0; i < bytes.length; i++) {
                if (bytes[i] == 0x0a) {
                    addrType = AddrType.wildcard;
                    break;
                }
            }
        }
        sa = new byte[(bytes.length + 1)/2 + 1];
        int i = 0;
        int pos = 0;
        // Each pass packs two input bytes as high and low nibble. For input {1,2,3}, sa has
        // (3+1)/2+1 = 3 bytes, and the first pass sets sa[1] to 0x12. The loop then exits with pos
        // 2.
        for (; (pos = i << 1) + 1 < bytes.length; i++) {
            sa[i + 1] = (byte)((bytes[pos] << 4) + bytes[pos + 1]);
        }

        // An odd-length input leaves one byte, which is padded with 0xF. For {1,2,3} this gives
        // sa[2] = 0x3F.
        if (pos + 1 == bytes.length) {
            sa[i + 1] = (byte)((bytes[pos] << 4) + 0xf);
        }
        // The low nibble is the address byte count minus one, so {1,2,3} gives sa[0] = 0x01.
        sa[0] = (byte)((addrType.value()) + ((sa.length - 2) & 0x0f));
        length = sa.length;
    }

    public TSA(AddrType addrType, byte logicAddr, byte[] data) {
        sa = new byte[1 + data.length];
        // The low two bits of logicAddr go to bits 5 and 4. For example, group with logicAddr 1
        // and six data bytes gives 0x80 + 0x10 + 0x05 = 0x95.
        sa[0] = (byte)((addrType.value()) + ((logicAddr << 4) & 0x30) + ((data.length - 1) & 0x0f));
        System.arraycopy(data, 0, sa, 1, data.length);
        length = sa.length;
    }

    @Override
    public byte[] toByteArray() {
        // Returns the internal array, so caller changes alter this address.
        return sa;
    }

    @Override
    public byte[] toTypeByteArray() {
        VariableLength length = new VariableLength(sa.length);
        byte[] data = new byte[1 + length.lengthSize + sa.length];
        int index = 0;

        // None of the constructors sets typeId, so it falls back to tsa here.
        if (typeId == null) {
            typeId = DataType.tsa;
        }
        data[index++] = typeId.value();

        System.arraycopy(length.lengthBytes, 0, data, index, length.lengthSize);
        index += length.lengthSize;

        System.arraycopy(sa, 0, data, index, sa.length);
        index += sa.length;

        return Arrays.copyOf(data, index);
    }


}
