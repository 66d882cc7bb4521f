/*
 * Two-byte object identifier stored as high byte oia and low byte oib; equal compares both bytes.
 */
package com.cyreria.operation.protocol.dlt698.generalDataType;

public class OI extends GeneralDataType {
    public byte oia;
    public byte oib;

    /**
     * Only b[0] and b[1] are read, which lets OAD pass its whole buffer.
     */
    public OI(byte[] b) {
        oia = b[0];
        oib = b[1];
        typeId = DataType.oi;
        length = 2;
    }

    public OI(short code) {
        // E.g. code 0x4001 gives oia 0x40 and oib 0x01.
        oia = (byte) (code >> 8);
        oib = (byte) (code);
        typeId = DataType.oi;
        length = 2;
    }

    @Override
    public byte[] toByteArray() {
        byte[] arr = new byte[length];
        arr[0] = oia;
        arr[1] = oib;
        return arr;
    }

    public boolean equal(OI oi2) {
        return this.oia == oi2.oia && this.oib == oi2.oib;
    }
}
