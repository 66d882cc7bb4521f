/*
 * Frame arithmetic for DL/T 698.45. crc16 computes the check used for both the header check (HCS)
 * and the frame check (FCS). checkIntegrity uses crc16 with the little-endian reader to validate a
 * frame buffered from its 0x68 start byte. The remaining methods copy shorts, ints and longs to
 * and from byte arrays in either byte order, writing into the caller's array at the given offset.
 */
package com.cyreria.operation.protocol.dlt698;

/**
 * DL/T 698.45 帧校验（HCS/FCS，CRC-16/X-25）与字节序转换
 * LFirst：低字节在前；HFirst：高字节在前
 */
public class Algorithm698 {

    /**
     * CRC-16/X-25：多项式0x1021（反射0x8408），初值0xFFFF，结果取反
     *
     * @param buf   数据
     * @param start 起始位置
     * @param end   结束位置（不包含）
     */
    public static short crc16(byte[] buf, int start, int end) {
        int crc = 0xFFFF;
        for (int i = start; i < end; i++) {
            crc ^= buf[i] & 0xFF;
            for (int j = 0; j < 8; j++) {
                crc = (crc & 1) != 0 ? (crc >>> 1) ^ 0x8408 : crc >>> 1;
            }
        }
        return (short) (crc ^ 0xFFFF);
    }

    /**
     * 检查缓存中以0x68开始的报文是否完整有效
     *
     * @return 完整帧长度；-2：报文不完整；-1：不是有效帧
     */
    public static int checkIntegrity(byte[] raw, int rawLength) {
        if (rawLength < 5) {
            return -2;
        }
        // Bytes 1-2 hold the length, low byte first, with the top two bits masked off; adding 2
        // counts the start and end bytes. Example: 0x10 0x00 gives 16 + 2 = 18 total bytes.
        int length = (bytesToShortLFirst(raw, 1) & 0x3FFF) + 2;
        // The low nibble of byte 4 places the HCS. For example, 0x05 puts it at index 12, so the
        // frame must be at least 17 bytes, which 18 satisfies.
        int hcsIndex = (raw[4] & 0x0F) + 7;
        if (length < hcsIndex + 5 || length > raw.length) {
            return -1;
        }
        if (rawLength < length) {
            return -2;
        }
        // HCS covers bytes 1 to hcsIndex-1 and FCS covers bytes 1 to length-4, both stored low
        // byte first. The last byte must be 0x16.
        if (bytesToShortLFirst(raw, hcsIndex) != crc16(raw, 1, hcsIndex)
                || bytesToShortLFirst(raw, length - 3) != crc16(raw, 1, length - 3) || raw[length - 1] != 0x16) {
            return -1;
        }
        return length;
    }

    public static short bytesToShortLFirst(byte[] src, int off) {
        return (short) ((src[off] & 0xFF) | (src[off + 1] << 8));
    }

    public static void shortTobytesLFirst(short v, byte[] dst, int off) {
        dst[off] = (byte) v;
        dst[off + 1] = (byte) (v >> 8);
    }

    public static short bytesToShortHFirst(byte[] src, int off) {
        return (short) ((src[off] << 8) | (src[off + 1] & 0xFF));
    }

    public static void shortToBytesHFirst(short v, byte[] dst, int off) {
        dst[off] = (byte) (v >> 8);
        dst[off + 1] = (byte) v;
    }

    public static int bytesToIntHFirst(byte[] src, int off) {
        return (int) bytesToHFirst(src, off, 4);
    }

    public static void intToBytesHFirst(int v, byte[] dst, int off) {
        toBytesHFirst(v, dst, off, 4);
    }

    public static long bytesToLongHFirst(byte[] src, int off) {
        return bytesToHFirst(src, off, 8);
    }

    public static void longToBytesHFirst(long v, byte[] dst, int off) {
        toBytesHFirst(v, dst, off, 8);
    }

    /**
     * Bytes are shifted in from the right, so src[off] ends up most significant. For size 4, the
     * cast to int keeps all 32 bits.
     */
    private static long bytesToHFirst(byte[] src, int off, int size) {
        long v = 0;
        for (int i = 0; i < size; i++) {
            v = (v << 8) | (src[off + i] & 0xFF);
        }
        return v;
    }

    private static void toBytesHFirst(long v, byte[] dst, int off, int size) {
        for (int i = size - 1; i >= 0; i--) {
            dst[off + i] = (byte) v;
            v >>= 8;
        }
    }

    private Algorithm698() {}
}
