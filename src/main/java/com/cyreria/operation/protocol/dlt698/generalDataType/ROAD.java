/*
 * Decodes and re-encodes a record OAD. The layout is a four-byte base OAD, a one-byte count, then
 * that many related OADs packed back to back. length grows as each part is consumed, so
 * toByteArray can size its output and place each OAD.
 */
package com.cyreria.operation.protocol.dlt698.generalDataType;

import java.util.Arrays;

/**
 * ROAD::=SEQUENCE
 *      {
 *       OAD,
 *       OAD [] --关联 OAD
 *      }
 */
public class ROAD extends GeneralDataType {
    public OAD oad;
    public byte num;
    public OAD[] relatedOad;
    public ROAD(byte[] roadBytes) {
        //base
        oad = new OAD(Arrays.copyOfRange(roadBytes, 0, 4));
        num = roadBytes[4];
        length = 5;
        //related
        relatedOad = new OAD[num > 0 ? num : 0];
        for (int i = 0; i < num; i++) {
            // Each related OAD is handed the rest of the buffer and reports through its own length
            // how far to advance.
            OAD item = new OAD(Arrays.copyOfRange(roadBytes, length, roadBytes.length));
            relatedOad[i] = item;
            length += item.length;
        }
    }
    @Override
    public byte[] toByteArray() {
        byte[] dataBytes = new byte[length];
        //base
        System.arraycopy(oad.toByteArray(), 0, dataBytes, 0, oad.length);
        dataBytes[4] = num;
        //related
        int index = 5;
        for (int i = 0; i < num; i++) {
            System.arraycopy(relatedOad[i].toByteArray(), 0, dataBytes, index, relatedOad[i].length);
            index += relatedOad[i].length;
        }
        return dataBytes;
    }
}
