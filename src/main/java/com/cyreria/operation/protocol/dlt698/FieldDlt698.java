/*
 * Carries one APDU together with its control byte, server and client addresses and a timestamp.
 * The values come either from a parsed FrameDlt698 or from the caller, for a frame still to be
 * built. trimFirst and add join split-transfer fragments: each fragment loses its two-byte
 * sequence header before its bytes are appended.
 */
package com.cyreria.operation.protocol.dlt698;

import com.cyreria.operation.protocol.dlt698.generalDataType.DateTime;
import com.cyreria.operation.protocol.util.ConvertUtil;

import java.util.Arrays;

public class FieldDlt698 {

    public byte ctrl;
    public byte[] serverAddr;
    public byte clientAddr;
    public byte[] apdu;
    public DateTime timeStamp;

    public FieldDlt698(FrameDlt698 frame) {
        this.ctrl = frame.getCtrl();
        this.serverAddr = frame.getServerAddr();
        this.clientAddr = frame.getClientAddr();
        this.apdu = frame.getApdu();
        // timeStamp is a fresh DateTime made here, not a value read from the frame.
        this.timeStamp = new DateTime();
    }

    public FieldDlt698(byte ctrl, byte[] serverAddr, byte clientAddr, byte[] apdu) {
        this.ctrl = ctrl;
        this.serverAddr = serverAddr;
        this.clientAddr = clientAddr;
        this.timeStamp = new DateTime();
        this.apdu = apdu;
    }

    public void add(FieldDlt698 field) {
        // Changes the argument as well: a 7-byte fragment shrinks to 5 bytes and is appended to a
        // 10-byte apdu, giving 15. Adding the same fragment twice strips two more bytes.
        field.trimFirst();

        int length = this.apdu.length;
        this.apdu = Arrays.copyOf(this.apdu, length + field.apdu.length);
        System.arraycopy(field.apdu, 0, this.apdu, length, field.apdu.length);
    }

    public void trimFirst() {
        // Needs an apdu of at least two bytes, otherwise Arrays.copyOfRange throws.
        this.apdu = Arrays.copyOfRange(this.apdu, 2, this.apdu.length);
    }


    @Override
    public String toString() {
        return "FieldDlt698{" +
                "ctrl=" + ctrl +
                ", serverAddr=" + ConvertUtil.bytes2HexString(serverAddr) +
                ", clientAddr=" + clientAddr +
                ", apdu=" + ConvertUtil.bytes2HexString(apdu) +
                ", timeStamp=" + timeStamp +
                '}';
    }
}
