/*
 * Checks whether one received byte array is a single complete frame of a given meter protocol, so
 * partial or joined frames are rejected before parsing. Each static method checks start and end
 * markers, then a length field and a checksum where the protocol has them, and returns false at
 * the first mismatch. Nothing is kept between calls.
 */
package com.cyreria.operation.connect.utils;

import android.util.Log;

import com.cyreria.operation.protocol.dlt698.Algorithm698;
import com.cyreria.operation.protocol.util.CalculateUtil;
import com.cyreria.operation.protocol.util.ConvertUtil;
import com.cyreria.operation.protocol.util.FrameUtil;

import java.util.Arrays;

/**
 * @funtion 协议以固定长度或长度域为关键因素去匹配验证,防止一帧不完整
 * 或两帧粘贴问题(例如，698 '68 0D 00 82 13 00 03 00 01 00 97 3B 2F 16'和 '68 15 00 C3 13 00 03 00 01 5E 75')。
 * 方法中部分长度判断依赖读写线程接收的数组长度，本方法以处理具体接收数组为目标。
 */
public class MatchUtil {
    private static final String TAG = "MatchUtil";

    public static boolean match698(byte[] msg) {
        int msgL = msg.length;
        if (FrameUtil.isEmpty(msg) || msgL < 6) {
            return false;
        }
        Log.i(TAG, ConvertUtil.bytes2HexString(msg));

        boolean start = msg[0] == 0x68 && msg[msgL - 1] == 0x16;
        if (!start) {
            return false;
        }

        // Header length comes from the low nibble of byte 4 plus 7, and both 698 checks use
        // Algorithm698.crc16 starting at index 1. For the 14-byte sample in the class comment,
        // msg[4] is 0x13, so length is 3 + 7 = 10, the header check is read from indexes 10 and
        // 11, and the frame check from msgL - 3 = 11 and 12.
        int length = (msg[4] & 0x0F) + 7;
        if (msgL < length + 2) {
            return false;
        }
        short hcs698Temp = Algorithm698.bytesToShortLFirst(msg, length);
        int hcs698 = Algorithm698.crc16(msg, 1, length);
        if (hcs698Temp != hcs698) {
            return false;
        }

        short cs698Temp = Algorithm698.bytesToShortLFirst(msg, msgL - 3);
        Log.i(TAG, "cs698: " + ConvertUtil.bytes2HexString(ConvertUtil.int2byte2(cs698Temp)));
        int cs698 = Algorithm698.crc16(msg, 1, msgL - 3);
        return cs698Temp == cs698;
    }

    public static boolean match3761(byte[] msg) {
        if (FrameUtil.isEmpty(msg) || msg.length < 6) {
            return false;
        }
        boolean start = msg[0] == 0x68 && msg[5] == 0x68 && msg[msg.length - 1] == 0x16;
        if (!start) {
            return false;
        }
        int l1 = msg[1] & 0xFF;
        int l2 = msg[2] & 0xFF;
        // Both 16-bit length fields are read low byte first and their low two bits are dropped.
        // For example, bytes 0x32 0x00 give 50 >> 2 = 12, so the frame must be exactly 12 + 8 = 20
        // bytes.
        int l = ((l2 << 8) | l1) >> 2 & 0xFFFF;
        int l3 = msg[3] & 0xFF;
        int l4 = msg[4] & 0xFF;
        int length = ((l4 << 8) | l3) >> 2 & 0xFFFF;
        Log.i(TAG, "l1: " + l);
        if (l != length) {
            return false;
        }
        int msgLength = l + 8;
        Log.i(TAG, "msgLen: " + msg.length + ", msgL == l + 8: " + (msg.length == msgLength));
        if (msg.length != msgLength || msg[msgLength - 1] != 0x16) {
            return false;
        }
        // The checksum covers the user data: every byte after the second 0x68 up to, but not
        // including, the checksum byte and the closing 0x16.
        byte[] msgTemp = Arrays.copyOfRange(msg, 6, msg.length - 2);
        byte cs = CalculateUtil.calculateAnd(msgTemp);
        Log.i(TAG, "3761 cs: " + ConvertUtil.byte2HexString(cs));
        return cs == msg[msg.length - 2];
    }

    /**
     * No length field is compared, so a frame passes on its 0x68 head, 0x16 tail and checksum
     * alone.
     */
    public static boolean match3762(byte[] msg) {
        // the checksum range starts at index 3 and ends before the last two bytes
        if (FrameUtil.isEmpty(msg) || msg.length < 5) {
            return false;
        }
        byte[] msgTemp = Arrays.copyOfRange(msg, 3, msg.length - 2);
        byte cs = CalculateUtil.calculateAnd(msgTemp);
        Log.i(TAG, "cs3762: " + ConvertUtil.byte2HexStringReverse(cs));
        return cs == msg[msg.length - 2] && msg[0] == 0x68 && msg[msg.length - 1] == 0x16;
    }

    public static boolean match645(byte[] msg) {
        if (FrameUtil.isEmpty(msg) || msg.length <= 9) {
            return false;
        }
        boolean start = msg[0] == 0x68 && msg[7] == 0x68;
        boolean end = msg[msg.length - 1] == 0x16;
        // Total size must be the data length at index 9 plus 12; for example, 0x04 there requires
        // a 16-byte frame.
        boolean length = msg.length == (msg[9] & 0xFF) + 12;
        // All four conditions are computed before being combined, so the checksum is worked out
        // even when the markers already fail.
        byte[] msgTemp = Arrays.copyOfRange(msg, 0, msg.length - 2);

        int calculateAnd = CalculateUtil.calculateAnd(msgTemp);
        int cs = calculateAnd % 256;
        Log.i(TAG, "cs645: " + ConvertUtil.byte2HexStringReverse((byte) cs));
        boolean cs645 = (byte) cs == msg[msg.length - 2];
        return start && length && cs645 && end;
    }

    /**
     * Accepts on the length rule of match645 alone, with no markers or checksum checked.
     */
    public static boolean match645ReadMeterAddress(byte[] msg) {
        if (FrameUtil.isEmpty(msg) || msg.length <= 9) {
            return false;
        }

        return msg.length == (msg[9] & 0xFF) + 12;
    }
    /**
     * Checks only the 0x68 bytes at indexes 0 and 7 and the closing 0x16. No length or checksum is
     * verified, and at least 12 bytes are required.
     */
    public static boolean match645M(byte[] msg) {
        if (FrameUtil.isEmpty(msg) || msg.length <= 11) {
            return false;
        }
        boolean start = msg[0] == 0x68 && msg[7] == 0x68;
        boolean end = msg[msg.length - 1] == 0x16;
        return start && end;
    }

    /**
     * Monitor frames open with 0x96 instead of 0x68, and the checksum covers every byte before the
     * checksum byte.
     */
    public static boolean matchMonitor(byte[] msg) {
        if (FrameUtil.isEmpty(msg) || msg.length <= 10) {
            return false;
        }
        boolean start = msg[0] == (byte) 0x96;
        boolean end = msg[msg.length - 1] == 0x16;

        byte[] msgTemp = Arrays.copyOfRange(msg, 0, msg.length - 2);
        byte cs = CalculateUtil.calculateAnd(msgTemp);
        boolean csMonitor = cs == msg[msg.length - 2];
        Log.i(TAG, "csMonitor: " + ConvertUtil.byte2HexStringReverse(cs));
        return start && end && csMonitor;
    }

    /**
     * The class holds only static helpers and is never instantiated.
     */
    private MatchUtil() {
    }
}
