/*
 * Holds a data unit as a two-byte identifier followed by optional content bytes. The identifier
 * comes either from an Fn number through fillDT() or from received bytes through fromReceive().
 * toBytes() writes the identifier and then the content, and getFn() turns the identifier back into
 * a number through Tool.
 */
package com.cyreria.operation.protocol.gdw3762;

import com.cyreria.operation.protocol.Tool;
import com.cyreria.operation.protocol.util.ByteBufferUtil;
import com.cyreria.operation.protocol.util.ConvertUtil;
import com.cyreria.operation.protocol.util.FrameUtil;

import java.io.Serializable;
import java.nio.ByteBuffer;
import java.util.Arrays;

public class GDWDataUnit3762 implements Serializable {

    /**
     * 数据标识
     */
    private byte[] DT = new byte[2];
    /**
     * 数据内容
     */
    private byte[] DATA;

    public GDWDataUnit3762() {
    }

    public GDWDataUnit3762(int fn) {
        fillDT(fn);
    }

    /**
     * Fewer than two bytes leaves DT and DATA unchanged; exactly two replaces only DT, so DATA
     * keeps any earlier value.
     */
    public void fromReceive(byte[] bytes) {
        if (bytes.length < 2) {
            return;
        }
        if (bytes.length == 2) {
            DT = Arrays.copyOfRange(bytes, 0, 2);
        } else {
            DT = Arrays.copyOfRange(bytes, 0, 2);
            DATA = Arrays.copyOfRange(bytes, 2, bytes.length);
        }
    }

    public int getFn() {
        return Tool.DT2Fn(DT[0], DT[1]);
    }

    /**
     * Encodes fn as one set bit in DT[0] and a group number in DT[1]. For fn 10 the remainder is
     * 2, giving DT[0] 0x02 and DT[1] 1; fn 8 divides evenly, giving DT[0] 0x80 and DT[1] 0. fn
     * must be 1 or more, since 0 would give DT[1] 0xFF.
     */
    private void fillDT(int fn) {
        int m = fn % 8;
        int index;

        if (m == 0) {
            // 无余数 说明能整除
            index = 8 - 1;
            DT[1] = (byte) (fn / 8 - 1);
        } else {
            // 有余数 说明 不能整除
            index = m - 1;
            DT[1] = (byte) (fn / 8);
        }
        DT[0] = (byte) (1 << index);
    }

    public byte[] toBytes() {
        ByteBuffer byteBuffer = null;
        // 根据功能码和 数据 生成 规约规定的字节 DI
        if (FrameUtil.isEmpty(DATA)) {
            byteBuffer = ByteBufferUtil.getByteBuffer(DT.length);
            byteBuffer.put(DT);

        } else {
            int size = DT.length + DATA.length;

            byteBuffer = ByteBufferUtil.getByteBuffer(size);
            byteBuffer.put(DT);
            byteBuffer.put(DATA);

        }

        return byteBuffer.array();
    }

    public byte[] getDATA() {
        return DATA;
    }

    public void setDATA(byte[] dataArea) {
        this.DATA = dataArea;
    }

    @Override
    public String toString() {
        return "GDW3761DataUnit{" +
                ", DT=" + ConvertUtil.bytes2HexString(DT) +
                ", DATA=" + ConvertUtil.bytes2HexString(DATA) +
                '}';
    }
}
