/*
 * Builds small GDW3762 frame pieces and unpacks transparent-transfer payloads. The control byte
 * and the 2-byte information field are made by filling ControlField3762 and InformationField and
 * returning their encoded bytes, and the getInformationField overloads all funnel into
 * get3762InformationField with defaults. On the receive side, splitPayloadMessage accepts only an
 * AFN 0xF0, Fn 8 frame and passes its data to extractTranscriberPayload3762. That method strips a
 * 2-byte length prefix through extractTranscriberPayload and parses the rest as a new GDW3762.
 * Each unpacking step returns null for a shape it rejects, so callers must check for null.
 */
package com.cyreria.operation.frame.get;

import com.cyreria.operation.protocol.gdw3761.enumerate.TransferDIR;
import com.cyreria.operation.protocol.gdw3761.enumerate.TransferPRM;
import com.cyreria.operation.protocol.gdw3762.ControlField3762;
import com.cyreria.operation.protocol.gdw3762.GDW3762;
import com.cyreria.operation.protocol.gdw3762.InformationField;
import com.cyreria.operation.protocol.util.ConvertUtil;
import com.cyreria.operation.protocol.util.FrameUtil;

import java.util.Arrays;

/**
 * GDW3762组帧辅助工具类
 */
public class Frame3762Util {

    /**
     * Private constructor, because only static helpers live here.
     */
    private Frame3762Util() {}

    /**
     * 获取应用数据单元DA addressKind信息域
     *
     * @return 空数组
     */
    public static byte[] get3762AddressField(int messageNo) {
        // messageNo is ignored; the result is always a new zero-length array.
        return new byte[0];
    }

    /**
     * 获取应用数据单元DT addressKind信息域，2个字节
     *
     * @param isSub          是否下行
     * @param packageMessage
     * @return
     */
    public static byte[] getInformationField(int isSub, int packageMessage) {
        // This two-int overload fixes the first flag to 1, so getInformationField(0x01, seq) ends
        // up as get3762InformationField(1, 1, 0, seq).
        return getInformationField(1, isSub, packageMessage);
    }

    /**
     * 获取应用数据单元DT addressKind信息域，2个字节
     *
     * @param isUartFarme    是否串口帧
     * @param isSub          是否下行
     * @param packageMessage
     * @return
     */
    public static byte[] getInformationField(int isUartFarme, int isSub, int packageMessage) {
        // minute is always 0 on this path.
        return get3762InformationField(isUartFarme, isSub, 0, packageMessage);
    }

    /**
     * 获取应用数据单元DT addressKind信息域，2个字节
     *
     * @param isUartFarme    是否串口帧
     * @param isSub          是否下行
     * @param minute         分钟
     * @param packageMessage
     * @return
     */
    public static byte[] get3762InformationField(int isUartFarme, int isSub,
                                                 int minute, int packageMessage) {
        return new InformationField(isUartFarme, isSub, minute,
                packageMessage).informationByte();
    }

    /**
     * 拆分上传数据
     *
     * @param surplusMessage
     * @return data范围
     */
    public static byte[] extractTransmitData(byte[] surplusMessage) {
        byte[] dataByte;
        // At least three bytes are needed: byte 0 is skipped, bytes 1 and 2 hold the data length
        // with the low byte first, and the data starts at index 3.
        if (!FrameUtil.isEmpty(surplusMessage) && surplusMessage.length >= 3) {
            // Example: {0x00, 0x02, 0x00, 0xAA, 0xBB, 0xCC} gives length 2 and returns {0xAA,
            // 0xBB}, ignoring the trailing 0xCC.
            int length = (surplusMessage[2] & 0xff) << 8 | surplusMessage[1] & 0xff;
            // A declared length longer than the bytes actually present returns null instead of a
            // short copy.
            if (surplusMessage.length >= 3 + length) {
                dataByte = Arrays.copyOfRange(surplusMessage, 3, 3 + length);
            } else {

                return null;
            }
        } else {

            return null;
        }
        return dataByte;
    }

    /**
     * 拆分透传帧
     *
     * @param gdw3762 包含需要透传的帧
     * @return 透传的gdw3762
     */
    public static GDW3762 splitPayloadMessage(GDW3762 gdw3762) {
        // Only a frame with AFN 0xF0 and Fn 8 carries a transparent payload here; any other AFN or
        // Fn returns null.
        final byte transmitAfn = (byte) 0xF0;
        final byte afn = gdw3762.getAFN();
        final int fn = gdw3762.getDATAS().getFn();
        byte[] temp;
        if (afn == transmitAfn && fn == 8) {
            temp = gdw3762.getDATAS().getDATA();
        } else {
            return null;
        }
        // Empty data also yields null before any length parsing starts.
        if (FrameUtil.isEmpty(temp)) {
            return null;
        }
        return extractTranscriberPayload3762(temp);
    }

    /**
     * 解析透传的数据段
     *
     * @param bytes 透传接口返回的数据段
     * @return 返回解析后的帧
     */
    public static GDW3762 extractTranscriberPayload3762(byte[] bytes) {
        byte[] temp = extractTranscriberPayload(bytes);
        if (FrameUtil.isEmpty(temp)) {
            return null;
        }
        // The stripped payload is parsed into a fresh GDW3762 by fromReceive.
        GDW3762 eme3762 = new GDW3762();
        eme3762.fromReceive(temp);
        return eme3762;
    }

    /**
     * 一般透传接口, 查询透传的会被拆分为数据段与其它段
     * 返回透传的信息
     * @param bytes
     * @return
     */
    public static byte[] extractTranscriberPayload(byte[] bytes) {
        // 前两个字节为长度
        if (bytes.length < 2) {
            return null;
        }
        // The first two bytes, combined by ConvertUtil.byte2ToInt, give the payload length, and a
        // zero length returns null.
        final int length = ConvertUtil.byte2ToInt(bytes[0], bytes[1]);
        if (length == 0) {
            return null;
        }
        // The payload must exactly fill the rest of the array: with 2 + 5 bytes a length of 5
        // succeeds, and any other value, including one smaller than the remainder, returns null.
        byte[] message = Arrays.copyOfRange(bytes, 2, bytes.length);
        if (length != message.length) {
            return null;
        }
        return message;
    }

    /**
     * 控制字
     *
     * @return
     */
    public static byte get3762ControlField() {
        // Direction is master-down and PRM is launch, with the communication type fixed at 3 for
        // every control byte built here, which all Framing3762Get builders use.
        ControlField3762 mControlField = new ControlField3762();
        int dir = TransferDIR.MASTER_DOWN.dir();  //下行为0，上行为1
        int prm = TransferPRM.LAUNCH.prm();  //启动站为1从动站为0
        mControlField.setDIR(dir);
        mControlField.setPRM(prm);
        mControlField.setCommunicationType(3);

        return mControlField.controlByte();
    }

    /**
     * 获取信息域
     *
     * @return
     */
    public static byte[] getInformationField(int messageNo) {
        // This single-int overload resolves to get3762InformationField(1, 0, 0, messageNo), so the
        // second flag is 0, unlike the 0x01 passed by callers that also set an address field.
        return getInformationField(0, messageNo);
    }

}
