/*
 * Static, stateless helpers for frame bytes. They test for emptiness, compare byte arrays, check a
 * summed checksum and a 0x16 end byte, and strip 0xFE bytes that come before a 0x68 start byte.
 * They also turn byte arrays into port lists, character text, voltage text and hexadecimal version
 * strings.
 */
package com.cyreria.operation.protocol.util;

import java.util.Arrays;
import java.util.List;
import java.util.Vector;

/**
 * 帧工具类
 */
public class FrameUtil {

    public static boolean isEmpty(Object[] ary) {
        return ary == null || ary.length == 0;
    }


    public static boolean isEmpty(byte[] bytes) {
        return bytes == null || bytes.length == 0;
    }

    public static boolean isEmpty(List<?> list) {
        return list == null || list.size() == 0;
    }


    /**
     * 比较两个数组是否相等，判断规则：先比较数组长度是否相等，然后比较数组内容是否相等
     * <p>
     * 当ary1或ary2是null或空数组时，判定为false
     *
     * @param ary1 byte数组
     * @param ary2 byte数组
     * @return boolean true:相等，false：不相等
     */
    public static boolean equals(byte[] ary1, byte[] ary2) {
        // Unlike Arrays.equals, two null or two empty arrays count as unequal here.
        if (isEmpty(ary1) || isEmpty(ary2)) {
            return false;
        }
        if (ary1.length != ary2.length) {
            return false;
        }
        for (int i = 0; i < ary1.length; i++) {
            if (ary1[i] != ary2[i]) {
                return false;
            }
        }
        return true;
    }


    public static boolean mmtypeEquals(byte[] rcvMMType, byte[] type) {
        if (isEmpty(rcvMMType) || isEmpty(type)) {
            return false;
        }
        // When the received type has two bytes, or the same length as type, its second byte is
        // compared with the first byte of type; e.g. {0x00, 0x07} against {0x07} is true. Any
        // other length gives false.
        if (rcvMMType.length > 1 && (rcvMMType.length == 2 || rcvMMType.length == type.length)) {
            return ((rcvMMType[1] & 0xff) == (type[0] & 0xff));
        }
        return false;
    }

    /**
     * Copies the first len elements, so len must not exceed data.size(), or Vector.get throws.
     */
    public static byte[] toArray(Vector<Byte> data, int len) {
        byte[] byteAry = new byte[len];
        for (int i = 0; i < len; i++) {
            byteAry[i] = data.get(i).byteValue();
        }
        return byteAry;
    }


    public static boolean checkFrameAndTail(byte[] message) {
        // 检测报文长度
        if (message == null || message.length < 2) {
            return false;
        }
        // 检测CS校验
        byte calCs = 0;
        // Every byte except the last two is summed into a byte, so the total wraps modulo 256. For
        // example, {0x68, 0x01, 0x69, 0x16} sums to 0x69, matches the second-to-last byte, ends in
        // 0x16, and passes.
        for (int i = 0; i < message.length - 2; i++) {
            calCs += message[i];
        }
        boolean checkCs = calCs == message[message.length - 2];
        // 检测结尾字符
        boolean checkTail = message[message.length - 1] == 0x16;
        // 返回结果
        return checkCs && checkTail;
    }

    /**
     * 资产id，先反转byte数组顺序
     *
     * @param assetId 字符串
     * @return 字节数组
     */
    public static byte[] convertId2Array(String assetId) {
        // The parsed bytes are copied in reverse, so {0x12, 0x34, 0x56} becomes {0x56, 0x34,
        // 0x12}.
        byte[] id = ConvertUtil.hexString2Bytes(assetId);
        int length = id.length;
        byte[] cloneId = new byte[length];
        for (int i = 0; i < id.length; i++) {
            cloneId[i] = id[length - i - 1];
        }
        return cloneId;
    }


    /**
     * 端口数组转为逗号分隔的字符串
     *
     * @param bytes 数组
     * @return 端口字符串
     */
    public static String bytes2PortsString(short[] bytes) {
        StringBuilder sb = new StringBuilder();
        // A comma follows every value but the last, so {1, 2, 3} gives "1,2,3" and an empty array
        // gives "".
        for (int i = 0; i < bytes.length; i++) {
            sb.append(bytes[i]);
            if (i != bytes.length - 1) {
                sb.append(",");
            }
        }
        return sb.toString();
    }


    /**
     * 字节数组转为字符字符串
     *
     * @param bytes byte数组
     * @return 字符串
     */
    public static String bytes2CharString(byte[] bytes) {
        if (isEmpty(bytes)) {
            return "";
        }
        StringBuilder sb = new StringBuilder();
        for (byte aByte : bytes) {
            // Masking keeps codes in 0..255, so (byte) 0xE9 becomes U+00E9 rather than U+FFE9, and
            // 0x41 becomes 'A'.
            sb.append(String.valueOf((char) (aByte & 0xff)));
        }
        return sb.toString();
    }

    /**
     * 载波从节点信号品质字段
     *
     * @param vpp 2字节，第二个字节为整数部分，第一个字节为小数部分
     * @return 格式如 X.XXV
     */
    public static String hplcSignVPP(byte[] vpp) {
        if (FrameUtil.equals(vpp, new byte[]{0x00, 0x00})) {
            return "";
        }
        // The integer byte goes through Integer.toHexString without padding, so 0x03 gives "3" and
        // 0x12 gives "12". The fraction byte goes through ConvertUtil.byte2HexString.
        return Integer.toHexString(vpp[1] & 0xff) + "." + ConvertUtil.byte2HexString(vpp[0]) + "V";
    }


    /**
     * 0xFF填充数组
     *
     * @param len 数组长度
     * @return 数组
     */
    public static byte[] arrayFF(int len) {
        byte[] bytes = new byte[len];
        for (int i = 0; i < len; i++) {
            bytes[i] = (byte) 0xFF;
        }
        return bytes;
    }

    /**
     * byte字节转换为可阅读的版本号格式，每个字节转为十六进制
     *
     * @param versionAry byte数组
     * @param separator  版本号字符串分隔符
     * @return Version
     */
    public static String bytes2Version(byte[] versionAry, String separator) {
        StringBuilder sb = new StringBuilder();
        // The separator goes only between bytes, never after the last one.
        for (int i = 0; i < versionAry.length; i++) {
            sb.append(ConvertUtil.byte2HexString(versionAry[i]));
            if (i != versionAry.length - 1) {
                sb.append(separator);
            }
        }
        return sb.toString();
    }


    public static String bytes2VersionReverse(byte[] versionAry, String separator) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < versionAry.length; i++) {
            // Reads from the last byte backward, so for {0x01, 0x02, 0x03} the text of 0x03 comes
            // first.
            sb.append(ConvertUtil.byte2HexString(versionAry[versionAry.length - i - 1]));
            if (i != versionAry.length - 1) {
                sb.append(separator);
            }
        }
        return sb.toString();
    }

    /**
     * 去除报文起始符0x68前的0xFE前导字节（最多4个）
     *
     * @param data 字节数组
     * @return byte[]
     */
    public static byte[] handleTranscriberData(byte[] data) {
        byte[] stripped;
        if (isEmpty(data)) {
            return data;
        }
        // Each case needs one to four 0xFE bytes followed at once by 0x68. For example, {0xFE,
        // 0xFE, 0x68, 0x01} becomes a new array {0x68, 0x01}. The length tests keep the index
        // reads inside the array.
        if (data.length > 1 && data[0] == (byte) (0xFE)
                && data[1] == 0x68) {
            stripped = Arrays.copyOfRange(data, 1, data.length);
        } else if (data.length > 2 && data[0] == (byte) (0xFE)
                && data[1] == (byte) (0xFE) && data[2] == 0x68) {
            stripped = Arrays.copyOfRange(data, 2, data.length);
        } else if (data.length > 3 && data[0] == (byte) (0xFE)
                && data[1] == (byte) (0xFE) && data[2] == (byte) (0xFE)
                && data[3] == 0x68) {
            stripped = Arrays.copyOfRange(data, 3, data.length);
        } else if (data.length > 4 && data[0] == (byte) (0xFE)
                && data[1] == (byte) (0xFE) && data[2] == (byte) (0xFE)
                && data[3] == (byte) (0xFE) && data[4] == 0x68) {
            stripped = Arrays.copyOfRange(data, 4, data.length);
        } else {
            // If nothing matches, including five or more 0xFE bytes or a lone 0xFE, the same array
            // instance is returned, not a copy.
            return data;
        }
        return stripped;
    }

    private FrameUtil() {
    }
}
