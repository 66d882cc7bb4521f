/*
 * Builds action request APDUs in the inherited apdu array. Byte 0 is 0x07, byte 1 is 0x01 for one
 * item or 0x02 for a list, and byte 2 is piid. The encoded ActionRequestData bytes follow, and a
 * final 0x00 closes the frame.
 */
package com.cyreria.operation.protocol.dlt698.apdu;

import com.cyreria.operation.protocol.dlt698.appClass.ActionRequestData;

public class ActionRequest698 extends Apdu{

    /**
     * 单个
     *
     * @param piid
     * @param oad
     */
    public ActionRequest698(byte piid, ActionRequestData oad) {
        apdu = new byte[3 + 1 + oad.length()];
        apdu[0] = 0x07;
        apdu[1] = 0x01;
        apdu[2] = piid;
        byte[] oadBytes = oad.data();
        System.arraycopy(oadBytes, 0, apdu, 3, oadBytes.length);
        apdu[3 + oadBytes.length] = 0x00;
    }

    public ActionRequest698(byte piid, ActionRequestData[] oad) {
        int length = 0;
        for (ActionRequestData ad : oad) {
            length += ad.length();
        }

        // Six fixed bytes plus the summed data lengths: two 7-byte items give 6 + 14 = 20, with
        // the closing 0x00 at 5 + 14 = 19.
        apdu = new byte[1 + 3 + 2 + length];
        apdu[0] = 0x07;
        apdu[1] = 0x02;
        apdu[2] = piid;
        apdu[3] = 0x01;
        apdu[4] = (byte) oad.length;
        int index = 5;
        for (ActionRequestData data : oad) {
            byte[] oadBytes = data.data();
            System.arraycopy(oadBytes, 0, apdu, index, oadBytes.length);
            index += oadBytes.length;
        }

        apdu[index] = 0x00;

    }


}
