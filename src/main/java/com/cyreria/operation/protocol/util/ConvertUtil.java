/*
 * Converts between bytes and their integer, hexadecimal, binary-string and char forms, in both
 * big-endian and little-endian byte order. All hex output comes from the shared uppercase
 * hexDigits table. Hex input is uppercased before hex2int, which accepts only 0-9 and A-F and
 * throws IllegalArgumentException on any other character. Methods named Reverse reverse the byte
 * order, except byte2HexStringReverse, which swaps the two digits of one byte. Empty input is
 * handled per method: some return 0, others an empty string or null.
 */
package com.cyreria.operation.protocol.util;

import java.util.Arrays;

/**
 * 字节操作相关工具类
 */
public class ConvertUtil {
    private ConvertUtil() {}

    /**
     * Reads length bytes from startIndex as an unsigned value, big-endian when normal is true and
     * little-endian otherwise. For example, {0x12, 0x34} gives 0x1234 when normal and 0x3412
     * otherwise.
     */
    public static int bytes2Int(byte[] bytes, int startIndex, int length, boolean normal) {

        int result = 0;

        if(normal) {
            // end is fixed before the loop starts, so decrementing length only lowers the shift:
            // the first byte gets 8*(length-1) bits and the last byte gets 0.
            for (int i = startIndex, end = startIndex + length; i < end; i++, length--) {
                result |= (bytes[i] & 0xFF) << 8 * (length - 1);
            }
        } else {
            // Walks back from the last byte, so the last byte takes the highest shift and
            // bytes[startIndex] lands in the low 8 bits.
            for (int i = startIndex + length - 1; i >= startIndex; i--, length--) {
                result |= (bytes[i] & 0xFF) << 8 * (length - 1);
            }
        }

        return result;
    }

    /**
     * Renders the byte as 8 characters, most significant bit first: 0x05 gives 00000101 and -1
     * gives 11111111.
     */
    public static String byte2Bits(byte b) {
        StringBuilder bits = new StringBuilder();
        for (int i = Byte.SIZE - 1; i >= 0; i--) {
            bits.append(((b >> i) & 0x01) == 0 ? '0' : '1');
        }
        return bits.toString();
    }

    public static int byte32Int(byte[] bytes) {

        // Only an array of exactly three bytes is read. Anything else returns 0, which looks the
        // same as a real zero.
        if(FrameUtil.isEmpty(bytes) || bytes.length != 3) {
            return 0;
        }
        // The bytes are little-endian, so {0x01, 0x02, 0x03} gives 0x030201 = 197121.
        return (bytes[2] & 0xff) << 16 | (bytes[1] & 0xff )<<8 | (bytes[0] & 0xff);
    }

    /**
     * Writes only the low four bits of b, highest first: 5 gives 0101 and 0x1A gives 1010.
     */
    public static String int2Bit4(int b){
        StringBuilder bits = new StringBuilder();
        for (int i = Byte.SIZE / 2 - 1; i >= 0; i--) {
            bits.append(((b >> i) & 0x01) == 0 ? '0' : '1');
        }
        return bits.toString();
    }

    /**
     * 字节数组转成二进制字符串
     *
     * @param bytes 需要转换的字节数组
     * @return 转换好的二进制字符串
     */
    public static String bytes2Bits(byte[] bytes) {
        if (bytes == null || bytes.length == 0) {
            return "";
        }
        StringBuilder bits = new StringBuilder();
        // Appends 8 bits per byte in array order, so {0x01, 0x80} gives 0000000110000000.
        for (byte oneByte : bytes) {
            for (int i = Byte.SIZE - 1; i >= 0; i--) {
                bits.append(((oneByte >> i) & 0x01) == 0 ? '0' : '1');
            }
        }
        return bits.toString();
    }

    /**
     * 二进制字符串转成字节数组，不足8位的用0在前面补齐
     *
     * @param bits 需要转换的二进制字符串
     * @return 转换好的字节数组
     */
    public static byte[] bits2Bytes(String bits) {
        // A length that is not a multiple of 8 gets leading zeros up to the next multiple, so
        // "101" becomes "00000101" and converts to {0x05}. An empty string gives an empty array.
        int remainder = bits.length() % 8;
        int divideResult = bits.length() / 8;
        if (remainder != 0) {
            for (; remainder < 8; remainder++) {
                bits = "0" + bits;
            }
            divideResult++;
        }
        byte result[] = new byte[divideResult];
        for (int i = 0; i < result.length; i++) {
            for (int j = 0; j < 8; j++) {
                // Each step shifts the byte left and ORs in the next character, so within each
                // group of 8 the first character becomes the top bit.
                result[i] = (byte) (result[i] << 1);
                result[i] |= (bits.charAt(i * 8 + j) - '0');
            }
        }
        return result;
    }

    /**
     * 字节数组转字符数组
     *
     * @param bytes 需要转换的字节数组
     * @return 转换好的字符数组
     */
    public static char[] bytes2Chars(byte[] bytes) {
        if (bytes == null) return null;
        int size = bytes.length;
        // Empty input returns null, the same as null input, rather than an empty array.
        if (size <= 0) return null;
        char[] chars = new char[size];
        for (int i = 0; i < size; i++) {
            // Masking with 0xFF keeps each char within 0..255, so byte -1 becomes char value 255
            // rather than 65535.
            chars[i] = (char) (bytes[i] & 0xFF);
        }
        return chars;
    }

    /**
     * 字节数组转成字符,逆序
     *
     * @param bytes 需要转换的字节数组
     * @return 转换好的字符
     */
    public static char[] bytes2CharsReverse(byte[] bytes) {
        if (bytes == null) return null;
        int size = bytes.length;
        if (size <= 0) return null;
        char[] chars = new char[size];
        // i walks from the end while j walks from the start, so {0x41, 0x42} gives {'B', 'A'}.
        for (int i = size - 1, j = 0; i >= 0; i--, j++) {
            chars[j] = (char) (bytes[i] & 0xFF);
        }
        return chars;
    }

    /**
     * 字符转字节
     *
     * @param chars 需要转换的字符数组
     * @return 转换好的字节
     */
    public static byte[] chars2Bytes(char[] chars) {
        if (chars == null || chars.length <= 0) {
            return null;
        }
        int len = chars.length;
        byte[] bytes = new byte[len];
        for (int i = 0; i < len; i++) {
            // The cast keeps only the low 8 bits of each char, so a char above 255 loses its high
            // byte.
            bytes[i] = (byte) chars[i];
        }
        return bytes;
    }

    /**
     * 字节数组转成十六进制字符串
     *
     * @param bytes 需要转换的字节数组
     * @return 转换好的十六进制字符串
     */
    public static String bytes2HexString(byte[] bytes, int from, int length, boolean isAddBlank) {
        // Each byte becomes two uppercase digits, with a leading zero below 16. When isAddBlank is
        // set, a space follows every byte, the last one included, so {0x0A, 0xFF} gives "0A FF ".
        StringBuilder result = new StringBuilder(length);
        for (int i = from; i < from + length; i++) {
            int hex = bytes[i] & 0xFF;
            if (hex < 16) {
                result.append(0);
            }
            result.append(Integer.toHexString(hex));
            if (isAddBlank) {
                result.append(" ");
            }
        }
        return result.toString().toUpperCase();
    }

    public static String byte2HexString(byte b) {
        char[] buf = new char[2];
        // Masking after the shift drops the sign extension, so the negative byte 0xAB still gives
        // "AB".
        buf[0] = hexDigits[b >> 4 & 0xf];
        buf[1] = hexDigits[b & 0xf];
        return new String(buf);
    }

    public static String byte2HexStringReverse(byte b) {
        char[] buf = new char[2];
        // The low digit is written first, so 0x1A gives "A1".
        buf[0] = hexDigits[b & 0xf];
        buf[1] = hexDigits[b >> 4 & 0xf];
        return new String(buf);
    }

    /**
     * 字节数组转成十六进制字符串
     *
     * @param bytes 需要转换的字节数组
     * @return 转换好的十六进制字符串
     */
    public static String bytes2HexString(byte[] bytes) {
        if (bytes == null) return "";
        int size = bytes.length;
        if (size <= 0) return "";
        // Two output characters per byte, so the buffer is twice the array length.
        char[] buf = new char[size << 1];
        for (int i = 0, bufIndex = 0; i < bytes.length; i++) {
            buf[bufIndex++] = hexDigits[bytes[i] >> 4 & 0xf];
            buf[bufIndex++] = hexDigits[bytes[i] & 0xf];
        }
        return new String(buf);
    }

    /**
     * 字节转十六进制字符串, 逆序
     *
     * @param bytes 需要转换的字节数组
     * @return 转换好的十六进制字符串
     */
    public static String bytes2HexStringReverse(byte[] bytes) {
        if (bytes == null) return "";
        int size = bytes.length;
        if (size <= 0) return "";
        char[] buf = new char[size << 1];
        // Only the byte order is reversed and each byte keeps its digits in order, so {0x12, 0x34}
        // gives "3412".
        for (int i = bytes.length - 1, bufIndex = 0; i >= 0; i--) {
            buf[bufIndex++] = hexDigits[bytes[i] >> 4 & 0xf];
            buf[bufIndex++] = hexDigits[bytes[i] & 0xf];
        }
        return new String(buf);
    }

    public static byte[] bytesReverseOrder(byte[] bytes){
        // A null array throws NullPointerException here, and an empty array yields an empty
        // result.
        int size = bytes.length;

        byte[] after = new byte[size];
        int i = 0;
        while(size - i > 0) {
            // Element i goes to position size-1-i of a new array, and the input array is not
            // written to.
            after[size - i - 1] = bytes[i];
            i++;
        }
        return after;
    }

    /**
     *返回转换为字符串的地址
     */
    public static String binBytes2AddressString(byte[] bytes) {
        // Any length other than 6 falls back to plain hex in array order.
        if (bytes.length != 6) {
            return bytes2HexString(bytes);
        }
        // Reverses each two-byte pair on its own while keeping the pairs in order, so {0x11, 0x22,
        // 0x33, 0x44, 0x55, 0x66} gives "221144336655".
        return bytes2HexStringReverse(Arrays.copyOfRange(bytes, 0, 2))
                + bytes2HexStringReverse(Arrays.copyOfRange(bytes, 2, 4))
                + bytes2HexStringReverse(Arrays.copyOfRange(bytes, 4, 6))
                ;
    }

    /**
     * 十六进制字符串转成字节
     *
     * @param hexString 需要转换的十六进制字符串
     * @return 转换好的字节
     */
    public static byte hexString2Byte1(String hexString) {
        // Null, empty or all-whitespace input returns 0.
        if (isSpace(hexString)) return 0;
        int len = hexString.length();
        if (len % 2 != 0) {
            // An odd length gets a leading zero, so "A" reads as 0x0A. Only the first two
            // characters are used, so "1234" gives 0x12.
            hexString = "0" + hexString;
        }
        // Uppercasing lets lowercase digits through, since hex2int accepts only uppercase A-F.
        char[] hexBytes = hexString.toUpperCase().toCharArray();
        return (byte) (hex2int(hexBytes[0]) << 4 | hex2int(hexBytes[1]));
    }

    /**
     * 十六进制字符串转成字节数组
     *
     * @param org 需要转换的十六进制字符串
     * @return 转换好的字节数组
     */
    public static byte[] hexString2Bytes(String org) {
        // Null, empty or all-whitespace input returns null.
        if (isSpace(org)) return null;
        int len = org.length();
        // An odd length is left-padded with a zero and len is raised to match, so "ABC" becomes
        // "0ABC" and yields {0x0A, 0xBC}.
        if (len % 2 != 0) {
            org = "0" + org;
            len++;
        }
        char[] hexBytes = org.toUpperCase().toCharArray();
        byte[] bytes = new byte[len >> 1];
        for (int i = 0; i < len; i += 2) {
            bytes[i >> 1] = (byte) (hex2int(hexBytes[i]) << 4 | hex2int(hexBytes[i + 1]));
        }
        return bytes;
    }

    /**
     * 十六进制字符串转成字节数组，逆序
     *
     * @param org 源字符串
     * @return 转换好的字节数组
     */
    public static byte[] hexString2BytesReverse(String org) {
        if (isSpace(org)) return null;
        int len = org.length();
        if (len % 2 != 0) {
            org = "0" + org;
            len++;
        }
        char[] hexBytes = org.toUpperCase().toCharArray();
        byte[] bytes = new byte[len >> 1];
        for (int i = 0; i < len; i += 2) {
            // p counts pairs from the end, so output byte 0 comes from the last two characters:
            // "1234" gives {0x34, 0x12}.
            int p = len - i;
            bytes[i >> 1] = (byte) (hex2int(hexBytes[p - 2]) << 4 | hex2int(hexBytes[p - 1]));
        }
        return bytes;
    }

    /**
     * 字节数组转成长整数
     *
     * @param bytes 需要转换的字节数组
     * @return 转换好的长整数
     */
    public static long byte62Long(byte[] bytes) {
        // Any length other than 6 returns 0.
        if (bytes.length != 6) return 0;
        // Each term rebuilds the unsigned byte from its two nibbles, the same as bytes[n] & 0xFF,
        // so the value stays within 0..255 with no sign extension.
        long l1 = (long) (((bytes[5] >> 4 & 0xF) << 4) | (bytes[5] & 0xF));
        long l2 = (long) (((bytes[4] >> 4 & 0xF) << 4) | (bytes[4] & 0xF));
        long l3 = (long) (((bytes[3] >> 4 & 0xF) << 4) | (bytes[3] & 0xF));
        long l4 = (long) (((bytes[2] >> 4 & 0xF) << 4) | (bytes[2] & 0xF));
        long l5 = (long) (((bytes[1] >> 4 & 0xF) << 4) | (bytes[1] & 0xF));
        long l6 = (long) (((bytes[0] >> 4 & 0xF) << 4) | (bytes[0] & 0xF));
        // bytes[5] is most significant, so the array reads little-endian: {0x01, 0, 0, 0, 0, 0x02}
        // gives 0x020000000001.
        return (l1 << 40) | (l2 << 32) | (l3 << 24) | (l4 << 16) | (l5 << 8) | l6;
    }

    /**
     * Accepts only digits and uppercase A-F, which is why the callers uppercase their strings
     * first.
     */
    private static int hex2int(char hex) {
        if (hex >= '0' && hex <= '9') {
            return hex - '0';
        } else if (hex >= 'A' && hex <= 'F') {
            return hex - 'A' + 10;
        }
        throw new IllegalArgumentException();
    }

    /**
     * Returns true for null, empty or all-whitespace strings.
     */
    private static boolean isSpace(String s) {
        if (s == null) return true;
        for (int i = 0, len = s.length(); i < len; ++i) {
            if (!Character.isWhitespace(s.charAt(i))) {
                return false;
            }
        }
        return true;
    }


    /**
     * Digit table indexed by nibble value 0..15, shared by all the hex output methods.
     */
    private final static char[] hexDigits = {'0', '1', '2', '3', '4', '5',
            '6', '7', '8', '9', 'A', 'B', 'C', 'D', 'E', 'F'};

    /**
     * 2个字节转int，低字节在前
     * */
    public static int byte2ToInt(byte b1, byte b2) {
        // Little-endian and unsigned, so (0x34, 0x12) gives 0x1234 = 4660.
        return b1&0xff | (b2&0xff)<<8;
    }

    /**
     * Little-endian four-byte form. The unsigned shift on the top byte gives the same bits as
     * masking, so the output matches int2byte4: 0x12345678 gives {0x78, 0x56, 0x34, 0x12}.
     */
    public static byte[] int2byte(int s) {
        byte[] targets = new byte[4];
        targets[0] = (byte) (s & 0xFF);// 最低位
        targets[1] = (byte) ((s >> 8) & 0xFF);// 次低位
        targets[2] = (byte) ((s >> 16) & 0xFF);// 次高位
        targets[3] = (byte) (s >>> 24);// 最高位,无符号右移。
        return targets;
    }

    /**
     * Keeps only the low 16 bits: 70000 (0x11170) gives {0x70, 0x11}, and the 0x1 above them is
     * dropped.
     */
    public static byte[] int2byte2(int s) {
        byte[] targets = new byte[2];
        targets[0] = (byte) (s & 0xFF);// 最低位
        targets[1] = (byte) ((s >> 8) & 0xFF);// 次低位
        return targets;
    }

    /**
     * Keeps the low 24 bits in little-endian order, so the top byte of the int is dropped.
     */
    public static byte[] int2byte3(int s) {
        byte[] targets = new byte[3];
        targets[0] = (byte) (s & 0xFF);// 最低位
        targets[1] = (byte) ((s >> 8) & 0xFF);// 次低位
        targets[2] = (byte) ((s >> 16) & 0xFF);// 次高位
        return targets;
    }

    /**
     * Gives the same bytes as int2byte, so -1 gives four 0xFF bytes.
     */
    public static byte[] int2byte4(int s) {
        byte[] targets = new byte[4];
        targets[0] = (byte) (s & 0xFF);// 最低位
        targets[1] = (byte) ((s >> 8) & 0xFF);// 次低位
        targets[2] = (byte) ((s >> 16) & 0xFF);// 次高位
        targets[3] = (byte) ((s >> 24) & 0xFF);// 最高位
        return targets;
    }
}
