/*
 * Attribute address made of a two-byte object identifier, an attribute byte and an attribute
 * index, always four bytes. It can be built from bytes, from its parts or from one packed int, and
 * getID packs it back into an int.
 */
package com.cyreria.operation.protocol.dlt698.generalDataType;

public class OAD extends GeneralDataType {
    public OI obj;
    public byte attr;
    public byte attrInd;

    public OAD(byte[] b) {
        obj = new OI(b);
        attr = b[2];
        attrInd = b[3];
        typeId = DataType.oad;
        length = 4;
    }

    public OAD(short code, byte attr, byte attrInd) {
        obj = new OI(code);
        this.attr = attr;
        this.attrInd = attrInd;
        typeId = DataType.oad;
        length = 4;
    }

    public OAD(int i) {
        // E.g. 0x40010200 splits into object code 0x4001, attribute 0x02 and index 0x00.
        obj = new OI((short) ((i >> 16) & 0xffff));
        attr = (byte) ((i >> 8) & 0xff);
        attrInd = (byte) (i & 0xff);
        typeId = DataType.oad;
        length = 4;
    }

    public int getID() {
        // Each byte is masked before shifting so negative bytes do not spread their sign; the
        // layout matches the int constructor's.
        return ((obj.oia & 0xff) << 24) + ((obj.oib & 0xff) << 16) + ((attr & 0xff) << 8) + (attrInd & 0xff);
    }

    @Override
    public byte[] toByteArray() {
        byte[] arr = new byte[length];
        arr[0] = obj.oia;
        arr[1] = obj.oib;
        arr[2] = attr;
        arr[3] = attrInd;
        return arr;

    }

    public boolean equal(OAD oad) {
        return this.obj.oia == oad.obj.oia
                && this.obj.oib == oad.obj.oib
                && this.attr == oad.attr
                && this.attrInd == oad.attrInd;
    }
}
