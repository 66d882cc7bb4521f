/*
 * Turns ID or meter number bytes into text through ConvertUtil in three ways: plain hex, hex with
 * two-byte groups reordered, and ASCII characters, each with an optional reversal.
 */
package com.cyreria.operation.frame.parse;

import com.cyreria.operation.protocol.util.ByteBufferUtil;
import com.cyreria.operation.protocol.util.ConvertUtil;

import java.nio.ByteBuffer;
import java.util.Arrays;

/**
 * 描述：帧解析工具类
 */
public class ParseUtils {

    /**
     * 解析BCD码，不满足偶数长度则直接转换
     *
     * @param id      节点ID或表号
     * @param reverse 是否需要反转
     * @param paired  是否需要成对去反，如果满足2的倍数关系，则不需要反转
     * @return ID
     */
    public static String parseIdBCD(final byte[] id, final boolean reverse, final boolean paired) {
        String val = "";
        // Without pairing, reverse chooses between whole-array reversed hex and plain hex.
        if (!paired) {
            if (reverse) {
                val = ConvertUtil.bytes2HexStringReverse(id);
            } else {
                val = ConvertUtil.bytes2HexString(id);
            }

            return val;
        }

        // When the length is odd, the bytes go out as plain hex and reverse is ignored.
        if ((id.length & 0x01) != 0) {
            val = ConvertUtil.bytes2HexString(id);
            return val;
        }

        int temp = id.length / 2;

        ByteBuffer buffer = ByteBufferUtil.getByteBuffer(id.length);

        if (reverse) {
            // Pairs are taken from the end but each pair keeps its inner order, so 11 22 33 44
            // becomes the text 33441122.
            for (int i = temp; i > 0; i--) {
                byte[] arr = Arrays.copyOfRange(id, (i - 1) * 2, i * 2);
                buffer.put(arr);
            }
        } else {
            // In forward order the pairs are copied unchanged, giving the same text as plain hex.
            for (int i = 0; i < temp; i++) {
                byte[] arr = Arrays.copyOfRange(id, i * 2, (i + 1) * 2);
                buffer.put(arr);
            }
        }

        val = ConvertUtil.bytes2HexString(buffer.array());

        return val;
    }

    /**
     * 解析BIN码
     *
     * @param id      节点ID或表号
     * @param reverse 是否需要反转
     * @return ID
     */
    public static String parseIdBIN(final byte[] id, final boolean reverse) {
        if (reverse) {
            return ConvertUtil.bytes2HexStringReverse(id);
        }
        return ConvertUtil.bytes2HexString(id);
    }

    /**
     * 解析ASCII码
     *
     * @param id      节点ID或表号
     * @param reverse 是否需要反转
     * @return ID
     */
    public static String parseIdASCII(final byte[] id, final boolean reverse) {
        char[] val;

        if (reverse) {
            val = ConvertUtil.bytes2CharsReverse(id);
        } else {
            val = ConvertUtil.bytes2Chars(id);
        }

        // A null from the converter becomes an empty string.
        if (val == null) {
            return "";
        }

        return new String(val);
    }
}
