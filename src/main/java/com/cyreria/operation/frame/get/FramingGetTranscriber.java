/*
 * Builds complete GDW3762 downlink frames tagged with the byte 0xF0, returning the serialized
 * bytes to the caller. Every builder follows the same order: it gets a control field and an
 * information field from Frame3762Util, creates a GDWDataUnit3762 for an Fn number with an
 * optional payload, attaches it with setDATAS and serializes with toBytes. getWrapper3762 also
 * sets a 12-byte address field built from two hex address strings by convertAddress2, which swaps
 * the bytes within each pair.
 */
package com.cyreria.operation.frame.get;

import android.text.TextUtils;

import com.cyreria.operation.protocol.gdw3762.GDW3762;
import com.cyreria.operation.protocol.gdw3762.GDWDataUnit3762;
import com.cyreria.operation.protocol.util.ByteBufferUtil;
import com.cyreria.operation.protocol.util.ConvertUtil;
import com.cyreria.operation.protocol.util.FrameUtil;

import java.nio.ByteBuffer;

/**
 * 查询组帧
 */
public class FramingGetTranscriber {

    /**
     * Query frame for Fn 30 with no payload; like the other single-function builders it builds the
     * information field with (1,0,0,pn), while only getWrapper3762 uses (1,1,0,pn).
     */
    public static byte[] getAFNF0HF30(int pn) {
        GDWDataUnit3762 dataUnit3762 = new GDWDataUnit3762(30);
        byte c = Frame3762Util.get3762ControlField();
        byte[] addr = Frame3762Util.get3762InformationField(1,0,0,pn);
        GDW3762 gdw3762 = new GDW3762(c,addr, (byte) 0xF0);
        gdw3762.setDATAS(dataUnit3762);
        return gdw3762.toBytes();
    }

    public static byte[] getAFNF0HF32(int pn, int devNum) {
        GDW3762 gdw3762 = new GDW3762(Frame3762Util.get3762ControlField(),Frame3762Util.get3762InformationField(1,0,0,pn), (byte) 0xF0);
        GDWDataUnit3762 dataUnit3762 = new GDWDataUnit3762(32);
        // The device number is cast to its low byte, so 256 and 0 produce the same payload.
        dataUnit3762.setDATA(new byte[]{(byte) devNum});
        gdw3762.setDATAS(dataUnit3762);
        return gdw3762.toBytes();
    }

    public static byte[] getAFNF0HF170Get(int pn) {
        GDWDataUnit3762 dataUnit3762 = new GDWDataUnit3762(170);
        // A leading 0 marks the read form of Fn 170; getAFNF0HF170Set sends 1 followed by the
        // state byte instead.
        dataUnit3762.setDATA(new byte[]{0});
        GDW3762 gdw3762 = new GDW3762(Frame3762Util.get3762ControlField(),Frame3762Util.get3762InformationField(1,0,0,pn), (byte) 0xF0);
        gdw3762.setDATAS(dataUnit3762);
        return gdw3762.toBytes();
    }

    public static byte[] getAFNF0HF170Set(int pn, int state) {

        GDW3762 gdw3762 = new GDW3762(Frame3762Util.get3762ControlField(),Frame3762Util.get3762InformationField(1,0,0,pn), (byte) 0xF0);
        GDWDataUnit3762 dataUnit3762 = new GDWDataUnit3762(170);
        dataUnit3762.setDATA(new byte[]{1,(byte) state});
        gdw3762.setDATAS(dataUnit3762);
        return gdw3762.toBytes();
    }

    public static byte[] getWrapper3762(String sourceAddress, String destinationAddress, byte[] dataUnit, int pn) {
        GDW3762 gdw3762 = new GDW3762(Frame3762Util.get3762ControlField(), Frame3762Util.get3762InformationField(1,1,0,pn), (byte) 0xF0);
        GDWDataUnit3762 dataUnit3762 = new GDWDataUnit3762(8);
        // The payload is a 2-byte little-endian length followed by the raw data unit: for 300
        // bytes the prefix is 0x2C, 0x01, and lengths above 65535 lose their high bits.
        int length = dataUnit.length;
        ByteBuffer byteBuffer = ByteBufferUtil.getByteBuffer(2 + length);
        byteBuffer.put(new byte[]{(byte) length, (byte) (length >> 8)});
        byteBuffer.put(dataUnit);
        dataUnit3762.setDATA(byteBuffer.array());
        gdw3762.setDATAS(dataUnit3762);

        // The address field is the 6-byte source followed by the 6-byte destination, each
        // pair-swapped by convertAddress2.
        byte[] source = convertAddress2(sourceAddress);
        byte[] destination = convertAddress2(destinationAddress);
        ByteBuffer addressByteBuffer = ByteBufferUtil.getByteBuffer(12);
        addressByteBuffer.put(source);
        addressByteBuffer.position(6);
        addressByteBuffer.put(destination);
        gdw3762.setAddressField(addressByteBuffer.array());
        return gdw3762.toBytes();
    }

    /**
     * Converts the hex string to bytes and swaps each adjacent pair, so "123456789ABC" becomes 34
     * 12 78 56 BC 9A. An empty string yields an empty array, and a 4-byte code fills only the
     * first four of the six positions. A non-empty code needs at least four bytes, because indexes
     * 0 to 3 are read unconditionally.
     */
    private static byte[] convertAddress2(String amountAddress){
        if (TextUtils.isEmpty(amountAddress)){
            return new byte[0];
        }
        byte[] code = ConvertUtil.hexString2Bytes(amountAddress);
        ByteBuffer addressByteBuffer = ByteBufferUtil.getByteBuffer(6);
        if (!FrameUtil.isEmpty(code)){
            addressByteBuffer.put(code[1]);
            addressByteBuffer.put(code[0]);
            addressByteBuffer.put(code[3]);
            addressByteBuffer.put(code[2]);
            if (code.length == 6) {
                addressByteBuffer.put(code[5]);
                addressByteBuffer.put(code[4]);
            }
        }

        return addressByteBuffer.array();
    }

    @Deprecated
    private static byte[] convertAddress(String amountAddress) {
        byte[] code = ConvertUtil.hexString2Bytes(amountAddress);
        if (FrameUtil.isEmpty(code)) {
            return new byte[0];
        }
        int length = code.length;
        byte[] bytes = new byte[length];
        for (int i = 0;i<code.length;i++){
            bytes[i] = code[length - i - 1];
        }
        return bytes;
    }

    /**
     * The private constructor stops this class of static methods from being instantiated.
     */
    private FramingGetTranscriber() {
    }
}
