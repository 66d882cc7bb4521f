/*
 * Static helpers that produce the pieces of a GDW3761 frame header (control byte, address bytes,
 * sequence byte and auxiliary field) by filling protocol objects from the gdw3761 package and
 * returning their encoded form. Bit tests then classify a received sequence byte as a single frame
 * or as the start, middle or end of a multi-frame reply. The helpers keep no state, so they can be
 * called in any order.
 */
package com.cyreria.operation.frame.get;

import android.text.TextUtils;
import android.util.Log;

import com.cyreria.operation.protocol.gdw3761.AddressField;
import com.cyreria.operation.protocol.gdw3761.ControlField;
import com.cyreria.operation.protocol.gdw3761.GDW3761AUX;
import com.cyreria.operation.protocol.gdw3761.SequenceField;
import com.cyreria.operation.protocol.gdw3761.enumerate.FrameFunction;
import com.cyreria.operation.protocol.gdw3761.enumerate.TransferDIR;
import com.cyreria.operation.protocol.gdw3761.enumerate.TransferPRM;

/**
 * GDW3761组帧辅助工具类
 */
public class Frame3761Util {

    /**
     * 获取控制域
     *
     * @param communicationType 通信类型
     * @return
     */
    public static byte getControlField(int communicationType,int seq) {
        // Direction is always master-down, PRM is always launch and the function is always
        // DATA_REQ_LEVEL_2; only communicationType and seq come from the caller, and the fifth
        // ControlField argument is fixed at 0.
        int dir = TransferDIR.MASTER_DOWN.dir();
        int prm = TransferPRM.LAUNCH.prm();
        int fn = FrameFunction.DATA_REQ_LEVEL_2.code();
        return new ControlField(dir, prm, communicationType, seq,
                0, fn).controlByte();
    }

    /**
     * 获取地址域，6个字节
     * A1、A2为行政区县码
     * A3A3、A4A4A4 A5A5为终端地址
     * MSA为主站地址和组地址标志
     *
     * @return
     */
    public static byte[] getAddressField(String terminalId) {
        AddressField addressField = new AddressField();
        // A null or empty terminalId skips the setter, so the bytes come from whatever address
        // AddressField holds by default.
        if (!TextUtils.isEmpty(terminalId)) {
            addressField.setTerminalAddress(terminalId);
        }
        // The field is encoded by feeding its own hex string back into addressBytes.
        return addressField.addressBytes(addressField.addressHexString());
    }

    /**
     * 获取报文序列帧，报文信息在帧序中的位置
     *
     * @param index  报文信息在帧序列中的位置
     * @param number 帧序计数器，0~15循环
     * @param type   帧序类型
     * @return
     */
    public static byte getSequenceField(int index, int number, int type) {
        // The sequence type is always SINGLE; the type argument goes in as the constructor's
        // fourth value.
        return new SequenceField(index, number,
                SequenceField.SequenceType.SINGLE, type).seqByte(true);
    }

    /**
     * 获取附加信息域
     * 通信方向为上行时，应为CTRL为0x00、0x04指示有无后续数据帧
     * 通信方向为下行时，应为CTRL为0x00、0x03指示需要认证
     * 应为CTRL为0x00、0x02指示需要Tp地址域
     * 应为CTRL为0x00、0x01指示同时包含CTRL为0x00、0x02、0x03
     *
     * @param controlField 控制域，通信方向
     * @param auth         是否需要认证
     * @param flag         附加信息域标识
     * @param tpSeq
     * @return
     */
    public static GDW3761AUX getAux(int controlField, boolean auth, int flag, int tpSeq) {
        // The result is null unless controlField equals the master-down direction value. For that
        // direction it is also null when auth is false and flag is not 1, so a field is built only
        // when it will carry PW or Tp.
        int dir = TransferDIR.MASTER_DOWN.dir();  //下行为0，上行为1
        if (dir != controlField) {

            return null;
        } else {
            if (!auth && flag != 1) {

                return null;
            }
        }
        GDW3761AUX auxField = new GDW3761AUX();
        if (auth) {
            // With auth set, a 16-byte PW array is attached and a warning is logged under the tag
            // "61".
            auxField.setPW(new byte[16]);
            Log.w("61", "NEED AUTH!");
        }
        if (flag == 1) {
            // flag 1 adds the Tp part with tpSeq and a second argument of 0; when auth is true and
            // flag is 1, both PW and Tp are set.
            auxField.setTp(tpSeq, (byte) 0);
        }

        return auxField;
    }

    /**
     * 与运算 判断是否为单帧，第6、5位为11
     *
     * @param sequence 帧序
     * @return
     */
    public static boolean isSingleFrame(byte sequence) {
        // Shifting and then masking with 1 isolates bits 6 and 5, and sign extension of a negative
        // byte only fills bits above 7, so it cannot change them. For example, 0x60 yields 1 and
        // 1, a single frame, while 0x40 yields 1 and 0, which isMultiFrameStart accepts instead.
        return (sequence >> 6 & 1) == 1 && (sequence >> 5 & 1) == 1;
    }

    /**
     * 与运算 判断是否为多帧首帧，第6、5位为10
     *
     * @param sequence 帧序
     * @return
     */
    public static boolean isMultiFrameStart(byte sequence) {
        return (sequence >> 6 & 1) == 1 && (sequence >> 5 & 1) == 0;
    }

    /**
     * 与运算 判断是否为多帧中间帧，第6、5位为00
     *
     * @param sequence 帧序
     * @return
     */
    public static boolean isMultiFrameMiddle(byte sequence) {
        return (sequence >> 6 & 1) == 0 && (sequence >> 5 & 1) == 0;
    }

    /**
     * 与运算 判断是否为多帧结束帧，第6、5位为01
     *
     * @param sequence 帧序
     * @return
     */
    public static boolean isMultiFrameEnd(byte sequence) {
        // Together the four tests cover all four combinations of bits 6 and 5, so exactly one of
        // them returns true for any byte.
        return (sequence >> 6 & 1) == 0 && (sequence >> 5 & 1) == 1;
    }

}
