/*
 * Computes a one-byte additive checksum over a byte array.
 */
package com.cyreria.operation.protocol.util;

public class CalculateUtil {
    /**
     * 算法和校验
     *
     * @param bytes 需要计算的字节数组
     * @return 运算结果
     */
    public static byte calculateAnd(byte[] bytes) {
        if (bytes == null || bytes.length == 0) {
            return 0;
        }
        byte andByte = 0;
        for (byte oneByte : bytes) {
            // Byte addition wraps modulo 256, so {0x80, 0x90} sums to 0x10. Null or empty input
            // gives 0.
            andByte += oneByte;
        }
        return andByte;
    }

    private CalculateUtil() {}
}
