/*
 * Base for the protocol's typed values. Each subclass sets its tag in typeId and its body size in
 * length, and supplies the body through toByteArray. toTypeByteArray puts the one-byte tag in
 * front of the body. Types whose encoding carries its own length override it.
 */
package com.cyreria.operation.protocol.dlt698.generalDataType;

public abstract class GeneralDataType {

    /**
     * Returns 0 unless an integer subclass overrides it, so a 0 can mean a real zero or a type
     * without a numeric view.
     */
    public long toLong() {
        return 0;
    }

    public int length;

    public DataType typeId;

    public byte[] toTypeByteArray() {
        // Needs length to equal the size of toByteArray's result: a longer result is cut off and a
        // shorter one throws; e.g. Int16 gives the tag 16 then two body bytes, 3 bytes in all.
        byte[] r = new byte[length + 1];
        r[0] = typeId.value();
        System.arraycopy(this.toByteArray(), 0, r, 1, length);
        return r;
    }

    public abstract byte[] toByteArray();

    /**
     * Tag byte written first in every typed encoding; value() returns it.
     */
    public enum DataType {
        nul((byte) 0),
        array((byte) 1),
        struct((byte) 2),
        bool((byte) 3),
        bitstring((byte) 4),
        int32((byte) 5),
        uint32((byte) 6),
        octetString((byte) 9),
        visibleString((byte) 10),
        utf8String((byte) 12),
        int8((byte) 15),
        int16((byte) 16),
        uint8((byte) 17),
        uint16((byte) 18),
        int64((byte) 20),
        uint64((byte) 21),
        enum698((byte) 22),
        f32((byte) 23),
        f64((byte) 24),
        dateTime((byte) 25),
        dateWeek((byte) 26),
        time((byte) 27),
        dateTimeS((byte) 28),
        oi((byte) 80), /* OI */
        oad((byte) 81), /* OAD */
        road((byte) 82), /* ROAD */
        omd((byte) 83), /* OMD */
        ti((byte) 84), /* TI */
        tsa((byte) 85), /* TSA */
        mac((byte) 86), /* MAC */
        rn((byte) 87), /* RN */
        region((byte) 88), /* Region */
        scalerUnit((byte) 89), /* Scaler_Unit */
        rsd((byte) 90), /* RSD */
        csd((byte) 91), /* CSD */
        ms((byte) 92), /* MS */
        sid((byte) 93), /* SID */
        sidmac((byte) 94), /* SID_MAC */
        comdcb((byte) 95), /* COMDCB */
        rcsd((byte) 96); /* RCSD */
        private byte type;

        DataType(byte i) {
            type = i;
        }

        public byte value() {
            return type;
        }
    }
}
