/*
 * Holds a frame address as A1 and A2 (two bytes each) plus A3. It converts between these and a
 * terminal-address hex string in which each byte pair is reversed.
 */
package com.cyreria.operation.protocol.gdw3761;

import android.text.TextUtils;

import com.cyreria.operation.protocol.util.ConvertUtil;
import com.cyreria.operation.protocol.util.FrameUtil;

public class AddressField {
    private static final String TAG = "AddressField";

    private byte[] A1 = new byte[]{(byte) 0xff, (byte) 0xff};
    private byte[] A2 = new byte[]{(byte) 0xff, (byte) 0xff};
    private byte A3 = (byte) 0x12;

    private String mTerminalAddress;

    public byte[] getA1() {
        return A1;
    }

    public void setA1(byte[] a1) {
        A1 = a1;
    }

    public byte[] getA2() {
        return A2;
    }

    public void setA2(byte[] a2) {
        A2 = a2;
    }

    public byte getA3() {
        return A3;
    }

    public void setA3(byte a3) {
        A3 = a3;
    }

    public String getTerminalAddress() {
        // If either part is empty, falls back to the last string given to setTerminalAddress.
        if (FrameUtil.isEmpty(A1) || FrameUtil.isEmpty(A2)) {
            return mTerminalAddress;
        }
        // Reverses each pair back, so A1 {0x34, 0x12} and A2 {0x78, 0x56} give the bytes 12 34 56
        // 78.
        byte[] terminalAddressBytes = new byte[4];
        terminalAddressBytes[0] = A1[1];
        terminalAddressBytes[1] = A1[0];
        terminalAddressBytes[2] = A2[1];
        terminalAddressBytes[3] = A2[0];
        return ConvertUtil.bytes2HexString(terminalAddressBytes);
    }

    public void setTerminalAddress(String terminalAddress) {
        mTerminalAddress = terminalAddress;

        // The string is always stored, but A1 and A2 change only when it decodes to exactly four
        // bytes. Those bytes are written into the current arrays in place, so an array passed to
        // setA1 or setA2 is modified too.
        byte[] terminalAddressBytes = ConvertUtil.hexString2Bytes(mTerminalAddress);
        if (FrameUtil.isEmpty(terminalAddressBytes)) {
            return;
        }

        if (terminalAddressBytes.length != 4) {
            return;
        }

        A1[0] = terminalAddressBytes[1];
        A1[1] = terminalAddressBytes[0];
        A2[0] = terminalAddressBytes[3];
        A2[1] = terminalAddressBytes[2];

    }

    public String addressHexString() {
        // Concatenates A1, A2 and A3 with no separators, giving ten hex digits.
        return ConvertUtil.bytes2HexString(A1)
                + ConvertUtil.bytes2HexString(A2)
                + ConvertUtil.byte2HexString(A3);
    }

    public byte[] addressBytes(String addressStr) {
        // Null or empty input gives an empty array; this method never touches A1, A2 or A3.
        if (TextUtils.isEmpty(addressStr)) {
            return new byte[]{};
        }
        return ConvertUtil.hexString2Bytes(addressStr);
    }
}
