/*
 * Finds which frame format starts a receive buffer and, once enough bytes are there and the checks
 * pass, copies that frame out. discernMessage branches on the first byte. For 0x68 it tries 3761,
 * 645, 698 and then 3762 in that order; 0x96 and 0x97 lead to the monitor and peripheral formats.
 * Each branch gets a size from calculateMsgLength, copies it with cropArray and runs a check
 * method. The outcome comes back in a MessageProtocol: 200 for a frame, 1 for too few bytes, 2 for
 * a failed check. The buffer is only read, never changed.
 */
package com.cyreria.operation.protocol.util;

import android.util.Log;

import com.cyreria.operation.frame.parse.MessageParser645;
import com.cyreria.operation.protocol.ProtocolEnum;
import com.cyreria.operation.protocol.dlt698.Algorithm698;

import java.util.Arrays;
import java.util.Vector;

public class ProtocolDiscernUtil {
    private static final String TAG = "ProtocolDiscernUtil";


    /**
     * 识别报文的协议类型，并检查长度和校验是否合法
     * @param cache 缓存数据
     * @return 返回识别信息
     */
    public static MessageProtocol discernMessage(Vector<Byte> cache) {
        MessageProtocol msg = new MessageProtocol();


        // Twelve bytes are needed before any test; this also keeps the fixed reads up to index 11
        // inside the buffer.
        if (cache.size() < 12) {
            msg.setCode(1);
            msg.setProtocol(ProtocolEnum.AIDL);
            return msg;
        }

        // 0x68 fits in a signed byte and compares directly. 0x96 and 0x97 below need a (byte)
        // cast, because an unboxed byte never equals those int values.
        if (cache.get(0) == 0x68) {
            // A 3761 header has equal little-endian length fields at bytes 1-2 and 3-4, and a
            // second 0x68 at byte 5.
            if (check3761Head(cache)) {
                int len3761 = calculateMsgLength(cache, ProtocolEnum.PROTOCOL_3761);
                Log.w("Bluetooth", "c size: " + cache.size() + ", len = " + len3761);
                // Too few bytes returns code 1 so the caller can wait. A failed checksum sets code
                // 2 but does not return, so the buffer is then tried as 645.
                if (cache.size() >= len3761 && -1 != len3761) {
                    byte[] msgArr = cropArray(cache, 0, len3761);
                    if (check3761Cs(msgArr)) {
                        msg.setCode(200);
                        msg.setMsg(msgArr);
                        msg.setProtocol(ProtocolEnum.PROTOCOL_3761);
                        return msg;
                    } else {
                        msg.setCode(2);
                        msg.setProtocol(ProtocolEnum.AIDL);
                    }
                } else {
                    msg.setCode(1);
                    msg.setProtocol(ProtocolEnum.AIDL);
                    return msg;
                }
            }
            int len645;
            // A second 0x68 after the six address bytes means the 645 layout, with the control
            // code at byte 8.
            if (cache.get(7) == 0x68) { // 645帧第二个起始符
                byte controlCode = cache.get(8);
                if (isMonitor645(controlCode)) { // 采集器
                    // Control code 0x13 with an all-0xAA address counts as plain 645, which has a
                    // length byte. Any other address, and codes 0x11 and 0x12, use the fixed 645_M
                    // sizes.
                    if (0x13 == controlCode) {
                        byte[] addrAry = cropArray(cache, 1, 6);
                        byte[] equalAry = new byte[]{(byte) 0xAA, (byte) 0xAA, (byte) 0xAA, (byte) 0xAA, (byte) 0xAA, (byte) 0xAA};
                        Log.i(TAG,
                                ConvertUtil.bytes2HexString(addrAry) +
                                        " - " + ConvertUtil.bytes2HexString(equalAry));
                        boolean isMonitor = MessageParser645.equalsDataMaker(addrAry, equalAry);
                        Log.w(TAG, "equals addr: " + isMonitor);
                        if (isMonitor) {
                            msg.setProtocol(ProtocolEnum.PROTOCOL_645);
                            len645 = calculateMsgLength(cache, ProtocolEnum.PROTOCOL_645);
                        } else {
                            msg.setProtocol(ProtocolEnum.PROTOCOL_645_M);
                            len645 = calculateMsgLength(cache, ProtocolEnum.PROTOCOL_645_M);
                        }
                    } else {
                        msg.setProtocol(ProtocolEnum.PROTOCOL_645_M);
                        len645 = calculateMsgLength(cache, ProtocolEnum.PROTOCOL_645_M);
                    }
                } else { // 电表
                    msg.setProtocol(ProtocolEnum.PROTOCOL_645);
                    len645 = calculateMsgLength(cache, ProtocolEnum.PROTOCOL_645);
                }
                // For control codes 0x11 to 0x13, only the 0x16 end byte is tested first; if that
                // fails, the full checksum is tried. If both fail, code 2 is set and the buffer
                // falls through to the 698 test.
                if (cache.size() >= len645 && -1 != len645) {
                    byte[] msgArr = cropArray(cache, 0, len645);
                    if (isMonitor645(controlCode) && check645Cs(msgArr, true)) {
                        msg.setCode(200);
                        msg.setMsg(msgArr);
                        return msg;
                    } else if (check645Cs(msgArr, false)) {
                        msg.setCode(200);
                        msg.setMsg(msgArr);
                        return msg;
                    } else {
                        msg.setCode(2);
                        msg.setProtocol(ProtocolEnum.AIDL);
                    }

                } else {
                    msg.setCode(1);
                    msg.setProtocol(ProtocolEnum.AIDL);
                    return msg;
                }
            }
            // The low nibble of byte 4 plus 7 gives the position of the 698 header CRC. For
            // example, byte 4 = 0x05 puts it at bytes 12-13, so at least 14 bytes must be
            // buffered before the 698 header is tested; otherwise the 3762 test follows.
            int headLength = (0xF & cache.get(4)) + 7;
            if (cache.size() >= headLength + 2 && check698Head(cache, headLength)) { // 头部检测完成，获取698长度
                int lenJ698 = calculateMsgLength(cache, ProtocolEnum.PROTOCOL_698);
                if (cache.size() >= lenJ698 && -1 != lenJ698) { // 长度正确
                    byte[] msgArr = cropArray(cache, 0, lenJ698);
                    if (check698Cs(msgArr)) { // 校验通过
                        msg.setCode(200);
                        msg.setMsg(msgArr);
                        msg.setProtocol(ProtocolEnum.PROTOCOL_698);
                        return msg;
                    } else {
                        msg.setCode(2);
                        msg.setProtocol(ProtocolEnum.AIDL);
                    }

                } else {
                    msg.setCode(1);
                    msg.setProtocol(ProtocolEnum.AIDL);
                    return msg;
                }
            }
            // This is the last test for 0x68 frames. It always returns and overwrites any code or
            // protocol an earlier branch left.
            int len3762 = calculateMsgLength(cache, ProtocolEnum.PROTOCOL_3762);
            if (cache.size() >= len3762 && -1 != len3762) { // 长度正确
                byte[] msgArr = cropArray(cache, 0, len3762);
                if (check3762Cs(msgArr)) { // 校验通过
                    msg.setCode(200);
                    msg.setMsg(msgArr);
                    msg.setProtocol(ProtocolEnum.PROTOCOL_3762);
                    return msg;
                } else {
                    msg.setCode(2);
                    msg.setProtocol(ProtocolEnum.AIDL);
                    return msg;
                }
            } else {
                msg.setCode(1);
                msg.setProtocol(ProtocolEnum.AIDL);
                return msg;
            }
        } else if (cache.get(0) == (byte) 0x96) {
            int lenMonitor = calculateMsgLength(cache, ProtocolEnum.PROTOCOL_MONITOR);
            if (cache.size() >= lenMonitor && -1 != lenMonitor) { // 长度正确
                byte[] msgArr = cropArray(cache, 0, lenMonitor);
                if (checkMonitorCs(msgArr)) { // 校验正确
                    msg.setCode(200);
                    msg.setMsg(msgArr);
                    msg.setProtocol(ProtocolEnum.PROTOCOL_MONITOR);
                    return msg;
                } else {
                    msg.setCode(2);
                    msg.setProtocol(ProtocolEnum.AIDL);
                    return msg;
                }
            } else {
                msg.setCode(1);
                msg.setProtocol(ProtocolEnum.AIDL);
                return msg;
            }
        } else if (cache.get(0) == (byte) 0x97) {
            // A peripheral frame repeats 0x97 at byte 11. If that byte differs, or the checksum
            // fails, the result is code 2.
            if (cache.get(11) == (byte) 0x97) {
                int lenP = calculateMsgLength(cache, ProtocolEnum.PROTOCOL_PERIPHERAL);
                if (cache.size() >= lenP && -1 != lenP) {
                    byte[] msgArr = cropArray(cache, 0, lenP);
                    if (checkPeripheralCs(msgArr)) {
                        msg.setCode(200);
                        msg.setMsg(msgArr);
                        msg.setProtocol(ProtocolEnum.PROTOCOL_PERIPHERAL);
                        return msg;
                    }
                } else {
                    msg.setCode(1);
                    msg.setProtocol(ProtocolEnum.AIDL);
                    return msg;
                }
            }
            msg.setCode(2);
            msg.setProtocol(ProtocolEnum.AIDL);
            return msg;
        } else {
            // Any other first byte gives null, not a MessageProtocol, so callers must test for
            // null.
            return null;
        }
    }

    private ProtocolDiscernUtil() {
    }

    private static boolean isMonitor645(byte controlCode) {
        return controlCode == 0x11 || controlCode == 0x12 || controlCode == 0x13;
    }


    /**
     * 校验校验码
     *
     * @param msg 采集数据
     * @return true:校验通过
     */
    private static boolean checkMonitorCs(byte[] msg) {
        if (msg.length < 2) {
            return false;
        }
        // The value from CalculateUtil.calculateAnd over all but the last two bytes must equal the
        // second-to-last byte, and the last byte must be 0x16.
        byte cs = CalculateUtil.calculateAnd(Arrays.copyOfRange(msg, 0, (msg.length - 2)));
        Log.i(TAG, "monitor cs: " + (int) cs);
        return cs == msg[msg.length - 2] && msg[msg.length - 1] == 0x16;
    }

    /**
     * 校验校验码, 外接设备特别情况
     *
     * @param msg 采集数据
     * @return true:校验通过
     */
    private static boolean checkPeripheralCs(byte[] msg) {
        if (msg.length < 2) {
            return false;
        }
        byte cs = CalculateUtil.calculateAnd(Arrays.copyOfRange(msg, 0, (msg.length - 2)));
        Log.i(TAG, "peripheral cs: " + (int) cs);
        // Same as checkMonitorCs, except the end byte must be 0xE9.
        return cs == msg[msg.length - 2] && msg[msg.length - 1] == (byte) 0xE9;
    }


    /***
     * 校验3761的CS校验码
     * @param msg 数据
     * @return true：通过
     */
    private static boolean check3761Cs(byte[] msg) {
        if (msg.length < 8) {
            return false;
        }
        // The checksum skips the six header bytes. For a 20-byte frame it covers bytes 6 to 17, is
        // compared with byte 18, and byte 19 must be 0x16.
        byte cs = CalculateUtil.calculateAnd(Arrays.copyOfRange(msg, 6, (msg.length - 2)));
        Log.i(TAG, "3761 cs: " + (int) cs);
        return cs == msg[msg.length - 2] && msg[msg.length - 1] == 0x16;
    }


    /***
     * 校验3762的CS校验码
     * @param msg 数据
     * @return true：通过
     */
    private static boolean check3762Cs(byte[] msg) {
        if (msg.length < 5) {
            return false;
        }
        // Skips the start byte and the two length bytes.
        byte cs = CalculateUtil.calculateAnd(Arrays.copyOfRange(msg, 3, (msg.length - 2)));
        Log.i(TAG, "3762 cs: " + (int) cs);
        return cs == msg[msg.length - 2] && msg[msg.length - 1] == 0x16;
    }

    /**
     * 校验645的CS校验码
     *
     * @param msg      字节数据
     * @param isVendor 为true时只校验结束符
     */
    private static boolean check645Cs(byte[] msg, boolean isVendor) {
        if (msg.length < 2) {
            return false;
        }
        byte cs = (byte) (CalculateUtil.calculateAnd(Arrays.copyOfRange(msg, 0, (msg.length - 2))) % 256);
        Log.i(TAG, "645 cs: " + (int) cs);
        // In vendor mode the checksum is logged, but only the end byte decides the result.
        if (isVendor) {
            return msg[msg.length - 1] == 0x16;
        }
        return cs == msg[msg.length - 2] && msg[msg.length - 1] == 0x16;
    }

    /***
     * 校验融合通讯头部信息
     * @param cache 缓存数据
     * @return true：校验通过
     */
    private static boolean check3761Head(Vector<Byte> cache) {
        short len1 = bytesToShortLFirst(cache, 1);
        short len2 = bytesToShortLFirst(cache, 3);
        return cache.get(5) == 0x68 && len1 == len2;
    }

    /**
     * 检查698头部信息
     *
     * @param cache 缓存数据
     * @param pos   头部校验码位置
     * @return true:校验通过
     */
    private static boolean check698Head(Vector<Byte> cache, int pos) {
        // 先获取校验码
        short head = bytesToShortLFirst(cache, pos);
        // The stored CRC, read little-endian at pos, is compared with Algorithm698.crc16 over the
        // whole buffer, called with 1 and pos.
        int crc16 = Algorithm698.crc16(cropArray(cache, 0, cache.size()), 1, pos);
        return head == crc16;
    }

    /**
     * 检查698CS校验码
     *
     * @param msg 采集数据
     * @return true:校验通过
     */
    private static boolean check698Cs(byte[] msg) {
        if (msg.length < 4) {
            return false;
        }
        // The check sequence is the little-endian pair at length-3 and length-2, just before the
        // 0x16 end byte.
        short head = Algorithm698.bytesToShortLFirst(msg, msg.length - 3);
        Log.i(TAG, "698 cs: " + (int) head);
        int csCrc16 = Algorithm698.crc16(msg, 1, msg.length - 3);
        return head == csCrc16 && msg[msg.length - 1] == 0x16; // 校验通过
    }


    /**
     * Vector中获取short长度，低字节在前
     *
     * @param vector 缓存
     * @param begin  位置
     * @return short
     */
    private static short bytesToShortLFirst(Vector<Byte> vector, int begin) {
        // The low byte is at begin and the high byte at begin+1, so 0x34, 0x12 gives 0x1234. The
        // short cast makes values of 0x8000 and up negative.
        return (short) (((vector.get(begin + 1) & 0xff) << 8) + (vector.get(begin) & 0xff));
    }

    private static int calculateMsgLength(Vector<Byte> cache, ProtocolEnum protocol) {
        // -1 means the buffer is too short to hold the length field, or the protocol has no rule
        // here. Callers test for it together with the size.
        int msgLength = -1;
        if (ProtocolEnum.PROTOCOL_3761 == protocol) {
            if (cache.size() > 2) {
                // The little-endian field at bytes 1-2 loses its two low bits, then 8 is added.
                // For example, 0x32, 0x00 gives 50 >> 2 = 12, so the frame is 20 bytes.
                msgLength = (0xFFFF &
                        ((((cache.get(2) & 0xff) << 8) | (cache.get(1) & 0xff)) >> 2)) + 8;
            }

        } else if (ProtocolEnum.PROTOCOL_3762 == protocol || ProtocolEnum.PROTOCOL_TRANSCRIBER == protocol) {
            if (cache.size() > 2) {
                msgLength = ConvertUtil.byte2ToInt(cache.get(1), cache.get(2));
            }

        } else if (ProtocolEnum.PROTOCOL_698 == protocol) {
            if (cache.size() > 2) {
                // The top two bits of the ConvertUtil.byte2ToInt value are masked off before 2 is
                // added.
                msgLength = ConvertUtil.byte2ToInt(cache.get(1), cache.get(2)) & 0x3FFF;
                msgLength += 2;
            }
            Log.i(TAG, "J-pkt-698-" + msgLength);
        } else if (ProtocolEnum.PROTOCOL_645 == protocol) {
            if (cache.size() > 9) {
                // For example, a data length byte of 4 gives 16 bytes.
                msgLength = 9 + (cache.get(9) & 0xff) + 3; // 9字节帧头 + 数据域长度 + 长度字节 + CS + 结束符
            }
        } else if (ProtocolEnum.PROTOCOL_PERIPHERAL == protocol) {
            if (cache.size() > 13) {
                msgLength = 20 + ConvertUtil.byte2ToInt(cache.get(12), cache.get(13));
            }
            Log.i(TAG, "J-pkt-p-" + msgLength);
        } else if (ProtocolEnum.PROTOCOL_645_M == protocol) {
            if (cache.size() > 8) {
                byte controlCode = cache.get(8);
                // Sizes are fixed by control code: 12 bytes for 0x01, 0x02, 0x03 and 0x11, 14 for
                // 0x12, 18 for 0x13, and -1 for any other code.
                if (0x01 == controlCode
                        || 0x02 == controlCode
                        || 0x03 == controlCode
                        || 0x11 == controlCode) { // 控制码
                    msgLength = 12;
                }
                if (0x12 == controlCode) {
                    msgLength = 14;
                }
                if (0x13 == controlCode) {
                    msgLength = 18;
                }
            }
        } else if (ProtocolEnum.PROTOCOL_MONITOR == protocol) {
            if (cache.size() > 7) {
                // A monitor frame is 10 bytes plus the length read from bytes 6-7.
                msgLength = 10 + ConvertUtil.byte2ToInt(cache.get(6), cache.get(7));
            }
        }
        return msgLength;
    }

    /**
     * 裁剪数组
     *
     * @param cache  缓存数组
     * @param begin  开始位置
     * @param length 复制长度
     * @return 目标数组
     */
    private static byte[] cropArray(Vector<Byte> cache, int begin, int length) {
        // begin + length must not exceed the buffer size, or Vector.get throws. discernMessage
        // compares the size before every crop.
        byte[] cropAry = new byte[length];
        for (int i = 0; i < length; i++) {
            cropAry[i] = cache.get(begin + i);
        }
        return cropAry;
    }

}
