/*
 * Decodes received 376.2 frames and their data units into model objects and display strings.
 * Header helpers such as getCommunicationModuleFlag, getAFN, getFn and the address and 645
 * extractors work on the raw frame array. When bit 2 of byte 4 is set they shift every fixed
 * offset by 12, because two 6-byte addresses then occupy bytes 10..21. The parseAFN* methods
 * either read fixed offsets of the raw frame or take the data unit from a GDW3762, whose byte[]
 * overloads first fill one through fromReceive. Most length checks return null or a partly filled
 * result when input is short, and deny codes map to string resources.
 */
package com.cyreria.operation.frame.parse;

import android.text.TextUtils;

import com.cyreria.operation.R;
import com.cyreria.operation.SPLApplication;
import com.cyreria.operation.protocol.Tool;
import com.cyreria.operation.protocol.gdw3762.GDW3762;
import com.cyreria.operation.protocol.gdw3762.ModuleInformation;
import com.cyreria.operation.protocol.gdw3762.NodeInformation;
import com.cyreria.operation.protocol.gdw3762.afn03.AFN03F12;
import com.cyreria.operation.protocol.gdw3762.afn06.AFN06F1ReportNodeInformation;
import com.cyreria.operation.protocol.gdw3762.afn06.AFN06F2ReportReadData;
import com.cyreria.operation.protocol.gdw3762.afn06.AFN06F3RouterWorkChange;
import com.cyreria.operation.protocol.gdw3762.afn06.AFN06F4ReportNodeDeviceType;
import com.cyreria.operation.protocol.gdw3762.afn06.AFN06F5ReportNodeAction;
import com.cyreria.operation.protocol.gdw3762.afn06.ReportMountNode;
import com.cyreria.operation.protocol.gdw3762.afn06.ReportNodeDeviceType;
import com.cyreria.operation.protocol.gdw3762.afn06.ReportNodeInformation;
import com.cyreria.operation.protocol.gdw3762.afn10.AFN10F111;
import com.cyreria.operation.protocol.gdw3762.afn10.AFN10F112;
import com.cyreria.operation.protocol.gdw3762.afn10.AFN10F31;
import com.cyreria.operation.protocol.gdw3762.afn10.AFN10F7;
import com.cyreria.operation.protocol.gdw3762.afn10.AFN10Fn104Up3762;
import com.cyreria.operation.protocol.gdw3762.afn10.AFN10Fn150SubNodeZJ;
import com.cyreria.operation.protocol.gdw3762.afn10.AFN10Fn2SubNode;
import com.cyreria.operation.protocol.gdw3762.afn10.AFN10Fn2Up3762;
import com.cyreria.operation.protocol.gdw3762.afn10.ChipInformation;
import com.cyreria.operation.protocol.gdw3762.afn10.IdInformation;
import com.cyreria.operation.protocol.gdw3762.afn10.PhaseInformation;
import com.cyreria.operation.protocol.gdw3762.afn10.SubNodeAmount;
import com.cyreria.operation.protocol.gdw3762.afn10.SubNodeInformation;
import com.cyreria.operation.protocol.util.ByteBufferUtil;
import com.cyreria.operation.protocol.util.ConvertUtil;
import com.cyreria.operation.protocol.util.FrameUtil;
import com.cyreria.operation.utils.LogUtils;
import com.cyreria.operation.utils.ResourceUtil;
import com.cyreria.operation.utils.ToastUtils;

import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Holds only static members; the private constructor at the end keeps it from being instantiated.
 */
public class MessageParser2 {
    private static final int FIX_3762_DATA_WRAPPER = 15;

    /**
     * Accepts exactly six bytes and returns an empty string for any other length. Each two-byte
     * pair is formatted with bytes2HexStringReverse, and the three pairs are then joined last pair
     * first. parseAFN10F31 and parseChipInformation use this to reformat a main node address.
     */
    public static String getConcentratorId(byte[] bytes) {
        if (bytes.length != 6) {
            return "";
        }
        String p1 = ConvertUtil.bytes2HexStringReverse(Arrays.copyOfRange(bytes, 0, 2));
        String p2 = ConvertUtil.bytes2HexStringReverse(Arrays.copyOfRange(bytes, 2, 4));
        String p3 = ConvertUtil.bytes2HexStringReverse(Arrays.copyOfRange(bytes, 4, 6));
        return p3.concat(p2).concat(p1);
    }

    /**
     * Unlike getConcentratorId, this formats all six bytes with a single bytes2HexStringReverse
     * call. Empty input or any length other than six yields an empty string.
     */
    public static String getMainNodeId(byte[] bytes) {
        if (FrameUtil.isEmpty(bytes)) {
            return "";
        }
        if (bytes.length != 6) {
            return "";
        }

        return ConvertUtil.bytes2HexStringReverse(bytes);
    }

    /**
     * Returns bit 2 of byte 4, so only 0 or 1 comes back, and 0 for short or empty input. Every
     * other header helper uses a result of 1 to move its offsets 12 bytes further on.
     */
    public static int getCommunicationModuleFlag(byte[] bytes) {
        if (FrameUtil.isEmpty(bytes)) {
            return 0;
        }
        if (bytes.length < 5) {
            return 0;
        }
        // For example, byte 4 = 0x14 gives 0x14 >> 2 = 0x05, and 0x05 & 1 = 1. The mask also
        // removes the sign bits that >> copies in from a negative byte.
        return (bytes[4] >> 2) & 0x01;
    }

    public static int getRelayLevel(byte[] bytes) {
        if (FrameUtil.isEmpty(bytes)) {
            return 0;
        }
        if (bytes.length < 5) {
            return 0;
        }
        // Takes the high nibble of byte 4, so the range is 0..15. For 0xF4 the signed shift gives
        // -1, and masking with 0x0F yields 15.
        return (bytes[4] >> 4) & 0x0F;
    }

    /**
     * The function code sits at index 10, or at index 22 when the flag from
     * getCommunicationModuleFlag is 1. The return type is byte, so -1 is the "not available"
     * result.
     */
    public static byte getAFN(byte[] bytes) {
        if (FrameUtil.isEmpty(bytes)) {
            return -1;
        }
        int efn = 10;
        if (getCommunicationModuleFlag(bytes) == 1) {
            efn = 22;
        }
        if (FrameUtil.isEmpty(bytes)) {
            return -1;
        }
        if (bytes.length <= efn) {
            return -1;
        }
        return bytes[efn];
    }

    /**
     * The two data identifier bytes sit just after the AFN at indexes 11 and 12, or 23 and 24 when
     * the flag is set. Tool.DT2Fn turns them into the Fn number.
     */
    public static int getFn(byte[] bytes) {
        if (FrameUtil.isEmpty(bytes)) {
            return -1;
        }
        int efn = 12;
        if (getCommunicationModuleFlag(bytes) == 1) {
            efn = 24;
        }
        if (FrameUtil.isEmpty(bytes)) {
            return -1;
        }
        if (bytes.length <= efn) {
            return -1;
        }
        return Tool.DT2Fn(bytes[efn - 1], bytes[efn]);
    }

    /**
     * Only frames with the flag set carry this address, at bytes 10..15. Flag-clear or shorter
     * frames yield an empty string.
     */
    public static String getResponseSourceAddress(byte[] bytes) {
        int flag = getCommunicationModuleFlag(bytes);

        if (flag != 1) {
            return "";
        }
        if (bytes.length < 16) {
            return "";
        }
        return ConvertUtil.bytes2HexStringReverse(Arrays.copyOfRange(bytes, 10, 16));
    }

    /**
     * This is the second address, at bytes 16..21, read after the source address in
     * getResponseSourceAddress. It likewise exists only when the flag is 1.
     */
    public static String getResponseTargetAddress(byte[] bytes) {
        int flag = getCommunicationModuleFlag(bytes);
        if (flag != 1) {
            return "";
        }
        if (bytes.length < 22) {
            return "";
        }
        return ConvertUtil.bytes2HexStringReverse(Arrays.copyOfRange(bytes, 16, 22));
    }

    /**
     * A two-byte length sits at ean-1 and ean, which is 14 and 15 or 26 and 27 with the flag set.
     * It is combined by ConvertUtil.byte2ToInt, and the content starts right after it. The result
     * is a one-element list, or null when input is empty, short or the length is zero.
     */
    public static List<byte[]> get645Content(byte[] bytes) {
        if (FrameUtil.isEmpty(bytes)) {
            return null;
        }
        int ean = 15;
        int communicationModuleFlag = getCommunicationModuleFlag(bytes);
        if (communicationModuleFlag == 1) {
            ean = 27;
        }
        if (bytes.length <= ean) {
            return null;
        }
        int contentLength = ConvertUtil.byte2ToInt(bytes[ean - 1], bytes[ean]);
        if (contentLength == 0) {
            return null;
        }
        // Arrays.copyOfRange pads with zeros when the declared length runs past the end of the
        // frame, so a short frame still returns a block of the declared size.
        byte[] bytes645 = Arrays.copyOfRange(bytes, ean + 1, ean + 1 + contentLength);
        if (FrameUtil.isEmpty(bytes645)) {
            return null;
        }
        List<byte[]> list = new ArrayList<>();
        list.add(bytes645);
        return list;
    }

    /**
     * Works like get645Bytes, but how the length is read depends on the AFN and Fn passed in. Any
     * other pair leaves the length at 0, and the method returns null.
     */
    public static byte[] get645BytesWithAFNxFx(byte[] bytes, byte AFN, int fn){
        if (FrameUtil.isEmpty(bytes)) {
            return null;
        }
        int ean = 15;
        int communicationModuleFlag = getCommunicationModuleFlag(bytes);
        if (communicationModuleFlag == 1) {
            ean = 27;
        }
        if (bytes.length <= ean) {
            return null;
        }
        int contentLength = 0;
        // For AFN 0xF1 Fn 1 the length takes two bytes ending at ean. For AFN 0x13 Fn 1 it is the
        // single unsigned byte at ean. In both cases the content begins at ean + 1.
        if (AFN == (byte) 0xf1 && fn == 1) {
            contentLength = ConvertUtil.byte2ToInt(bytes[ean - 1], bytes[ean]);
        } else if (AFN == (byte) 0x13 && fn == 1) {
            contentLength = bytes[ean] & 0xff;
        }
        if (contentLength == 0) {
            return null;
        }
        byte[] bytes645 = Arrays.copyOfRange(bytes, ean + 1, ean + 1 + contentLength);
        if (FrameUtil.isEmpty(bytes645)) {
            return null;
        }
        // The buffer is sized to the whole slice, and the bytes from the first non-0xFE byte
        // onward are written at its start. If every byte is 0xFE, nothing is written and the
        // buffer's array is returned as allocated.
        ByteBuffer byteBuffer = ByteBufferUtil.getByteBuffer(bytes645.length);
        // skip the leading 0xFE wake-up bytes
        for (int i = 0; i < bytes645.length; i++) {
            if (bytes645[i] != (byte) 0xfe) {
                byteBuffer.put(Arrays.copyOfRange(bytes645, i, bytes645.length));
                break;
            }
        }
        return byteBuffer.array();
    }

    /**
     * Extracts the embedded block the same way get645Content does, then strips the leading 0xFE
     * bytes. It returns a single array instead of a list.
     */
    public static byte[] get645Bytes(byte[] bytes) {
        if (FrameUtil.isEmpty(bytes)) {
            return null;
        }
        int ean = 15;
        int communicationModuleFlag = getCommunicationModuleFlag(bytes);
        if (communicationModuleFlag == 1) {
            ean = 27;
        }
        // The logged level is (ean - 27) / 6. That gives 0 for a flag-set frame (27) and -2
        // otherwise, since 15 - 27 = -12.
        LogUtils.eTag("parse2", "endIndex = " + ean + ", level = " + ((ean - 27) / 6));
        if (bytes.length <= ean) {
            return null;
        }
        int contentLength = ConvertUtil.byte2ToInt(bytes[ean - 1], bytes[ean]);
        if (contentLength == 0) {
            return null;
        }
        byte[] bytes645 = Arrays.copyOfRange(bytes, ean + 1, ean + 1 + contentLength);
        if (FrameUtil.isEmpty(bytes645)) {
            return null;
        }
        ByteBuffer byteBuffer = ByteBufferUtil.getByteBuffer(bytes645.length);
        // skip the leading 0xFE wake-up bytes
        for (int i = 0; i < bytes645.length; i++) {
            if (bytes645[i] != (byte) 0xfe) {
                byteBuffer.put(Arrays.copyOfRange(bytes645, i, bytes645.length));
                break;
            }
        }
        return byteBuffer.array();
    }

    public static String print0310forTest(byte[] bytes){
        return "";
    }

    /**
     * Reads the unsigned byte right after the Fn bytes, at index 13 or 25, giving 0..255. It
     * returns -1 for empty or short input.
     */
    public static int getAfnF1f1ProtocolType(byte[] bytes) {
        if (FrameUtil.isEmpty(bytes)){
            return -1;
        }
        int efn = 13;
        if (getCommunicationModuleFlag(bytes) == 1) {
            efn = 25;
        }
        if (bytes.length <= efn) {
            return -1;
        }
        return bytes[efn] & 0xff;
    }

    /**
     * Checks for 0x68 at startIndex and at startIndex + 7, and returns null when either is
     * missing. It also returns null when the batch has fewer than 12 bytes or is shorter than
     * startIndex plus the computed length.
     */
    public static byte[] split645Content(int startIndex, byte[] bytes645Batch) {
        if (bytes645Batch.length < 12) {
            return null;
        }
        if (bytes645Batch[startIndex] != 0x68 || bytes645Batch[startIndex + 7] != 0x68) {
            return null;
        }
        // The computed length is the unsigned byte at startIndex + 9 plus 12. For example, 0x04
        // gives 16, so with startIndex 0 the copy covers bytes 0..15. The copy's end index is this
        // value added to startIndex.
        int length = (bytes645Batch[startIndex + 9] & 0xff) + 12;
        if (bytes645Batch.length < startIndex + length) {
            return null;
        }

        return Arrays.copyOfRange(bytes645Batch, startIndex, startIndex + length);
    }

    /**
     * Returns byte 13, or byte 25 when the flag is set, as a signed value, and -1 when the frame
     * is too short to hold it.
     * get3762DenyMsg turns such a code into text.
     */
    public static int getErrorCode(byte[] bytes) {
        if (FrameUtil.isEmpty(bytes)) {
            return -1;
        }
        int efn = 13;
        if (getCommunicationModuleFlag(bytes) == 1) {
            efn = 25;
        }
        if (bytes.length - 1 < efn) {
            return -1;
        }
        return bytes[efn];
    }

    /**
     * 从节点数量
     */
    public static SubNodeAmount parseAFN10Fn1(byte[] data) {
        if (FrameUtil.isEmpty(data)) {
            return null;
        }
        // Works on the whole frame, not a data unit. It needs at least 19 bytes, yet reads only
        // bytes 13..16 as two little-endian counts. For example, byte 13 = 0x34 and byte 14 = 0x12
        // give a total of 0x1234 = 4660.
        if (data.length < 19) {
            return null;
        }
        SubNodeAmount subNodeAmount = new SubNodeAmount();
        int p14 = data[13] & 0xff;
        int p15 = (data[14] & 0xff) << 8;
        subNodeAmount.setTotal(p14 | p15);
        int p16 = data[15] & 0xff;
        int p17 = (data[16] & 0xff) << 8;
        subNodeAmount.setRouterSupportNodeCount(p16 | p17);
        return subNodeAmount;
    }

    /**
     * 从节点
     */
    public static AFN10Fn2SubNode parseAFN10Fn2(GDW3762 gdw3762) {
        // The data unit holds a two-byte count, a one-byte response count and then 8-byte records
        // from index 3. Too few bytes for the promised records returns the object with no list
        // set. A count of 0 sets an empty list.
        byte[] data = gdw3762.getDATAS().getDATA();
        if (FrameUtil.isEmpty(data)) {
            return null;
        }
        if (data.length < 2) {
            return null;
        }
        AFN10Fn2SubNode subNode = new AFN10Fn2SubNode();

        subNode.setSubNodeCount(ConvertUtil.byte2ToInt(data[0], data[1]));

        if (data.length < 3) {
            return subNode;
        }
        int count = data[2] & 0xff;
        subNode.setResponseCount(count);

        List<SubNodeInformation> list = new ArrayList<>();
        if (count == 0) {
            subNode.setSubNodeList(list);
            return subNode;
        }

        // For example, a response count of 2 needs at least 2 * 8 + 3 = 19 bytes, with the records
        // at 3..10 and 11..18.
        if (data.length < count * 8 + 3) {
            return subNode;
        }
        for (int i = 0; i < count; i++) {
            byte[] flagBytes = Arrays.copyOfRange(data,  3 + 8 * i, 3 + 8 * i + 8);
            SubNodeInformation subNodeInformation = parseSubNode(flagBytes);
            if (subNodeInformation != null) {
                list.add(subNodeInformation);
            }
        }
        subNode.setSubNodeList(list);
        return subNode;
    }

    /**
     * The address also fills belong, because this record carries no separate parent. Byte 6 splits
     * into relay level (low nibble) and signal quality (high nibble). Byte 7 gives phase (bits
     * 0..2) and communication type (bits 3..5). The concentrator id comes from the
     * application-wide SPLApplication instance, not from the frame.
     */
    private static SubNodeInformation parseSubNode(byte[] data) {
        if (FrameUtil.isEmpty(data)) {
            return null;
        }
        if (data.length < 8) {
            return null;
        }
        SubNodeInformation subNodeInformation = new SubNodeInformation();
        String address = ConvertUtil.bytes2HexStringReverse(Arrays.copyOfRange(data, 0, 6));
        subNodeInformation.setAddress(address);
        subNodeInformation.setBelong(address);

        subNodeInformation.setRelayLevel(data[6] & 0x0F);
        subNodeInformation.setSignalQuality((data[6] >> 4) & 0x0F);
        subNodeInformation.setPhase(data[7] & 0x07);
        subNodeInformation.setCommunicationType((data[7] >> 3) & 0x07);
        subNodeInformation.setConcentratorId(SPLApplication.spl().courtsId());

        return subNodeInformation;
    }


    /**
     * 主节点下表计
     */
    public static AFN10Fn150SubNodeZJ parseAFN10Fn150(GDW3762 gdw3762) {
        // The layout is a two-byte meter total, a two-byte start serial, a one-byte response count
        // and 13-byte records from index 5. Each length check returns what has been parsed so far.
        // For example, 3 records need 3 * 13 + 5 = 44 bytes.
        byte[] data = gdw3762.getDATAS().getDATA();
        if (FrameUtil.isEmpty(data)) {
            return null;
        }
        if (data.length < 2) {
            return null;
        }
        AFN10Fn150SubNodeZJ subNode = new AFN10Fn150SubNodeZJ();

        subNode.setMeterTotal(ConvertUtil.byte2ToInt(data[0], data[1]));

        if (data.length < 4) {
            return subNode;
        }
        subNode.setMeterStartSerial(ConvertUtil.byte2ToInt(data[2], data[3]));

        if (data.length < 5) {
            return subNode;
        }
        int count = data[4] & 0xff;
        subNode.setResponseCount(count);
        List<SubNodeInformation> list = new ArrayList<>();
        if (count == 0) {
            subNode.setSubNodeList(list);
            return subNode;
        }

        if (data.length < count * 13 + 5) {
            return subNode;
        }

        for (int i = 0; i < count; i++) {
            byte[] flagBytes = Arrays.copyOfRange(data, 5 + 13 * i, 5 + 13 * i + 13);
            SubNodeInformation subNodeInformation = parseSubNodeZJ(flagBytes);
            if (subNodeInformation != null) {
                list.add(subNodeInformation);
            }
        }
        subNode.setSubNodeList(list);
        return subNode;
    }

    /**
     * Unlike parseSubNode, this record carries its own parent address in bytes 0..5 ahead of the
     * meter address in bytes 6..11. Byte 12 is stored whole as the communication type, not as a
     * bit field.
     */
    private static SubNodeInformation parseSubNodeZJ(byte[] data) {
        if (FrameUtil.isEmpty(data)) {
            return null;
        }
        if (data.length < 13) {
            return null;
        }
        SubNodeInformation subNodeInformation = new SubNodeInformation();
        byte[] bytes0 = Arrays.copyOfRange(data, 0, 6);
        String belong = ConvertUtil.bytes2HexStringReverse(bytes0);
        subNodeInformation.setBelong(belong);

        byte[] bytes6 = Arrays.copyOfRange(data, 6, 12);
        String address = ConvertUtil.bytes2HexStringReverse(bytes6);
        subNodeInformation.setAddress(address);

        subNodeInformation.setCommunicationType(data[12] & 0xff);

        return subNodeInformation;
    }


    /**
     * 上报节点信息
     */
    public static AFN06F1ReportNodeInformation parseAFN06Fn1(GDW3762 gdw3762) {
        // The first byte gives the node count, followed by 9-byte records. When the records don't
        // fit, only the count is set and the list stays unset.
        if (gdw3762.getDATAS() == null) {
            return null;
        }
        byte[] data = gdw3762.getDATAS().getDATA();
        if (FrameUtil.isEmpty(data)) {
            return null;
        }
        if (data.length < 1) {
            return null;
        }
        AFN06F1ReportNodeInformation information = new AFN06F1ReportNodeInformation();
        int size = data[0] & 0xff;
        information.setReportNodeSize(size);
        if (data.length < size * 9 + 1) {
            return information;
        }
        List<ReportNodeInformation> list = new ArrayList<>();
        for (int i = 0; i < size; i++) {
            byte[] bytes = Arrays.copyOfRange(data, 1 + 9 * i, 1 + 9 * i + 9);
            ReportNodeInformation reportNodeInformation = parseReportNode(bytes);
            if (reportNodeInformation != null) {
                list.add(reportNodeInformation);
            }
        }
        information.setReportNodeInformations(list);
        return information;
    }

    /**
     * Each record is a 6-byte address, a one-byte protocol type and a two-byte serial combined by
     * byte2ToInt.
     */
    private static ReportNodeInformation parseReportNode(byte[] data) {
        if (FrameUtil.isEmpty(data)) {
            return null;
        }
        if (data.length < 9) {
            return null;
        }
        ReportNodeInformation information = new ReportNodeInformation();
        byte[] bytes0 = Arrays.copyOfRange(data, 0, 6);
        String address = ConvertUtil.bytes2HexStringReverse(bytes0);
        information.setNodeAddress(address);
        information.setProtocolType(data[6] & 0xff);
        information.setNodeSerial(ConvertUtil.byte2ToInt(data[7], data[8]));
        return information;
    }

    /**
     * 上报抄读数据
     */
    public static AFN06F2ReportReadData parseAFN06F2(GDW3762 gdw3762) {
        // Fields are read in order: a two-byte serial, the protocol type, a two-byte duration and
        // a one-byte packet length. Each stage returns early when the data ends before it.
        if (gdw3762.getDATAS() == null) {
            return null;
        }
        byte[] data = gdw3762.getDATAS().getDATA();
        if (FrameUtil.isEmpty(data)) {
            return null;
        }
        if (data.length < 2) {
            return null;
        }
        AFN06F2ReportReadData information = new AFN06F2ReportReadData();
        information.setNodeSerial(ConvertUtil.byte2ToInt(data[0], data[1]));
        if (data.length < 3) {
            return information;
        }
        information.setProtocolType(data[2] & 0xff);
        if (data.length < 5) {
            return information;
        }
        information.setUpDuration(ConvertUtil.byte2ToInt(data[3], data[4]));
        if (data.length < 6) {
            return information;
        }
        int len = data[5] & 0xff;
        information.setPacketLength(len);
        // Once len + 6 bytes are present, the content is everything from index 6 to the end of the
        // data, not only len bytes. It is stored as a hex string.
        if (data.length < len + 6) {
            return information;
        }
        byte[] bytes = Arrays.copyOfRange(data, 6, data.length);
        information.setPacketContent(ConvertUtil.bytes2HexString(bytes, 0, bytes.length, true));
        return information;
    }

    /**
     * 主动上报
     */
    public static AFN06F3RouterWorkChange parseAFN06F3(GDW3762 gdw3762) {
        if (gdw3762.getDATAS() == null) {
            return null;
        }
        byte[] data = gdw3762.getDATAS().getDATA();
        if (FrameUtil.isEmpty(data)) {
            return null;
        }
        // Only the first byte is used; the emptiness check above guarantees it exists.
        return new AFN06F3RouterWorkChange(data[0] & 0xFF);
    }

    /**
     * 主动上报
     */
    public static AFN06F4ReportNodeDeviceType parseAFN06F4(GDW3762 gdw3762) {
        // Walks the data with a running index. Each node has a 6-byte address, a protocol type, a
        // two-byte serial, a mount total and the count of mount entries that follow, each 7 bytes
        // (6-byte address plus protocol type). A length check that fails returns with the node
        // list unset.
        if (gdw3762.getDATAS() == null) {
            return null;
        }
        byte[] data = gdw3762.getDATAS().getDATA();
        if (FrameUtil.isEmpty(data)) {
            return null;
        }
        if (data.length < 1) {
            return null;
        }
        AFN06F4ReportNodeDeviceType reportNodeDeviceDataUnit = new AFN06F4ReportNodeDeviceType();
        int reportSize = data[0] & 0xff;
        reportNodeDeviceDataUnit.setReportSize(reportSize);
        List<ReportNodeDeviceType> list2 = new ArrayList<>();
        int index = 1;
        for (int i = 0; i < reportSize; i++) {
            // each node header is 11 bytes
            int headerEnd = index + 11;
            if (data.length < headerEnd) {
                return reportNodeDeviceDataUnit;
            }
            ReportNodeDeviceType reportNodeDeviceType = new ReportNodeDeviceType();
            byte[] bytes0 = Arrays.copyOfRange(data, index, index + 6);
            index += 6;
            String address = ConvertUtil.bytes2HexStringReverse(bytes0);
            reportNodeDeviceType.setNodeAddress(address);
            reportNodeDeviceType.setProtocolType(data[index++] & 0xff);
            // Java evaluates arguments left to right, so the first index++ reads the lower
            // position and the second reads the next one.
            reportNodeDeviceType.setNodeSerial(ConvertUtil.byte2ToInt(data[index++], data[index++]));
            reportNodeDeviceType.setMountNodeSize(data[index++] & 0xff);
            int reportMountNodeSize = data[index++] & 0xff;
            reportNodeDeviceType.setCurrentReportMountCount(reportMountNodeSize);
            if (data.length < headerEnd + reportMountNodeSize * 7) {
                return reportNodeDeviceDataUnit;
            }
            List<ReportMountNode> list3 = new ArrayList<>();
            for (int j = 0; j < reportMountNodeSize; j++) {
                ReportMountNode reportMountNode = new ReportMountNode();
                byte[] bytes0_ = Arrays.copyOfRange(data, index, index + 6);
                index += 6;
                String address_ = ConvertUtil.bytes2HexStringReverse(bytes0_);
                reportMountNode.setNodeAddress(address_);
                reportMountNode.setProtocolType(data[index++] & 0xff);
                list3.add(reportMountNode);
            }
            reportNodeDeviceType.setMountNodeList(list3);
            list2.add(reportNodeDeviceType);
        }
        reportNodeDeviceDataUnit.setReportNodeDeviceList(list2);
        return reportNodeDeviceDataUnit;
    }

    /**
     * 主动上报
     */
    public static AFN06F5ReportNodeAction parseAFN06F5(GDW3762 gdw3762) {
        // The layout is device type, protocol, packet length and then exactly packetLength raw
        // bytes. The bytes are kept as an array, not turned into hex as parseAFN06F2 does.
        if (gdw3762.getDATAS() == null) {
            return null;
        }
        byte[] data = gdw3762.getDATAS().getDATA();
        if (FrameUtil.isEmpty(data)) {
            return null;
        }
        if (data.length < 3) {
            return null;
        }
        AFN06F5ReportNodeAction information = new AFN06F5ReportNodeAction();
        information.setDeviceType(data[0] & 0xFF);
        information.setProtocol(data[1] & 0xFF);
        int packetLength = data[2] & 0xFF;
        information.setPacketLength(packetLength);
        if (data.length < 3 + packetLength) {
            return information;
        }
        byte[] bytes = Arrays.copyOfRange(data, 3, 3 + packetLength);
        information.setPacketContent(bytes);
        return information;
    }

    /**
     * 上行通信协议数据单元
     */
    public static AFN10Fn2Up3762 parseAFN10Fn21(byte[] data) {
        // Reads the whole frame from index 13. The layout is a little-endian node total, a
        // little-endian start serial, a response count at 17 and 11-byte records from 18. The
        // length check allows two bytes beyond the records, so 2 records need 42 bytes. A short
        // frame yields an empty, not null, node list.
        if (FrameUtil.isEmpty(data)) {
            return null;
        }
        if (data.length < 18) {
            return null;
        }
        AFN10Fn2Up3762 up3762 = new AFN10Fn2Up3762();
        int nodeTotal = (data[13] & 0xff) | ((data[14] & 0xff) << 8);
        up3762.setNodeTotal(nodeTotal);

        int startSerial = (data[15] & 0xff) | ((data[16] & 0xff) << 8);
        up3762.setStartSerial(startSerial);

        int responseCount = data[17] & 0xff;
        up3762.setResponseCount(responseCount);

        List<NodeInformation> nodeList = new ArrayList<>();

        if (data.length < responseCount * 11 + 20) {
            up3762.setNodeList(nodeList);
            return up3762;
        }

        for (int i = 0; i < responseCount; i++) {
            byte[] bytes18 = Arrays.copyOfRange(data, 18 + i * 11, 18 + i * 11 + 11);
            NodeInformation nodeInformation = parseNodeInformation(bytes18);
            if (nodeInformation != null) {
                nodeList.add(nodeInformation);
            }
        }
        up3762.setNodeList(nodeList);
        return up3762;
    }

    /**
     * Node id and proxy node id are little-endian pairs at bytes 6..7 and 8..9. Byte 10 splits
     * into level (low nibble) and role (high nibble); for example, 0x23 gives level 3 and role 2.
     * The guard checks 8 bytes, but byte 10 is read, so callers pass 11-byte slices.
     */
    private static NodeInformation parseNodeInformation(byte[] data) {
        if (FrameUtil.isEmpty(data)) {
            return null;
        }
        if (data.length < 8) {
            return null;
        }

        NodeInformation nodeInformation = new NodeInformation();

        byte[] bytes0 = Arrays.copyOfRange(data, 0, 6);
        String nodeAddress = ConvertUtil.bytes2HexStringReverse(bytes0);
        nodeInformation.setAddress(nodeAddress);

        int nodeId = (data[6] & 0xFF) | ((data[7] & 0xFF) << 8);
        nodeInformation.setNodeId(nodeId);

        int proxyNodeId = (data[8] & 0xFF) | ((data[9] & 0xFF) << 8);
        nodeInformation.setProxyNodeId(proxyNodeId);

        nodeInformation.setNodeLevel(data[10] & 0x0F);
        nodeInformation.setNodeRole((data[10] >> 4) & 0x0F);
        return nodeInformation;
    }

    /**
     * 上行通信协议模块信息数据单元
     */
    public static AFN10Fn104Up3762 parseAFN10Fn104(byte[] data) {
        // Reads the whole frame from index 13. The layout is a little-endian node total, a
        // response count at 15 and 15-byte module records from 16. A short frame yields an empty
        // module list, and 1 record needs 1 * 15 + 18 = 33 bytes.
        if (FrameUtil.isEmpty(data)) {
            return null;
        }
        if (data.length < 18) {
            return null;
        }
        AFN10Fn104Up3762 up3762 = new AFN10Fn104Up3762();
        int nodeTotal = (data[13] & 0xff) | ((data[14] & 0xff) << 8);
        up3762.setNodeTotal(nodeTotal);

        int responseCount = data[15] & 0xff;
        up3762.setResponseCount(responseCount);

        List<ModuleInformation> moduleList = new ArrayList<>();
        if (data.length < responseCount * 15 + 18) {
            up3762.setModuleList(moduleList);
            return up3762;
        }

        for (int i = 0; i < responseCount; i++) {
            byte[] bytes16 = Arrays.copyOfRange(data, 16 + i * 15, 16 + i * 15 + 15);
            ModuleInformation information = parseModuleInformation(bytes16);
            if (information != null) {
                moduleList.add(information);
            }
        }
        up3762.setModuleList(moduleList);
        return up3762;
    }


    private static ModuleInformation parseModuleInformation(byte[] data) {
        if (FrameUtil.isEmpty(data)) {
            return null;
        }
        if (data.length < 15) {
            return null;
        }

        ModuleInformation moduleInformation = new ModuleInformation();
        byte[] bytes0 = Arrays.copyOfRange(data, 0, 6);
        String moduleAddress = ConvertUtil.bytes2HexStringReverse(bytes0);
        moduleInformation.setModuleAddress(moduleAddress);

        byte[] bytes6 = Arrays.copyOfRange(data, 6, 8);
        String softwareVersion = ConvertUtil.bytes2HexStringReverse(bytes6);
        moduleInformation.setSoftwareVersion(softwareVersion);

        moduleInformation.setDay(data[8] & 0xff);
        // Joining the two nibbles back together reproduces the unsigned byte, so month and year
        // hold the raw byte value. For example, 0x12 is stored as 18.
        int month = ((data[9] >> 4) & 0x0F) << 4;
        moduleInformation.setMonth(month | (data[9] & 0x0F));
        int year = ((data[10] >> 4) & 0x0F) << 4;
        moduleInformation.setYear(year | (data[10] & 0x0F));

        byte[] bytes11 = Arrays.copyOfRange(data, 11, 13);
        // The two vendor bytes become characters through bytes2CharsReverse and are trimmed. A
        // blank result is replaced by the localized unknown string; the chip code below gets no
        // such fallback.
        String vendorCode = new String(ConvertUtil.bytes2CharsReverse(bytes11)).trim();
        vendorCode = TextUtils.isEmpty(vendorCode) ? ResourceUtil.getString(R.string.unknown) : vendorCode;
        moduleInformation.setVendorCode(vendorCode);

        byte[] bytes13 = Arrays.copyOfRange(data, 13, 15);
        String chipCode = new String(ConvertUtil.bytes2CharsReverse(bytes13)).trim();
        moduleInformation.setChipCode(chipCode);

        return moduleInformation;
    }


    /**
     * Reads nine bytes of the raw frame starting right after the Fn bytes, at index 13 or 25
     * depending on the flag. The layout is vendor code, chip code, day, month, year and a two-byte
     * version. Unlike parseModuleInformation, the codes are not trimmed, so only a zero-length
     * vendor string falls back to the unknown text.
     */
    public static ModuleInformation parseAFN03Fn1(byte[] bytes) {
        int s;
        int communicationModuleFlag = getCommunicationModuleFlag(bytes);

        if (communicationModuleFlag == 1) {
            s = 25;
        } else {
            s = 13;
        }
        if (FrameUtil.isEmpty(bytes)) {
            return null;
        }
        if (bytes.length < s + 9) {
            return null;
        }
        byte[] bytes03Fn1 = Arrays.copyOfRange(bytes, s, s + 9);
        ModuleInformation moduleInformation = new ModuleInformation();
        byte[] bytes0 = Arrays.copyOfRange(bytes03Fn1, 0, 2);
        String vendorCode = new String(ConvertUtil.bytes2CharsReverse(bytes0));
        vendorCode = TextUtils.isEmpty(vendorCode) ? ResourceUtil.getString(R.string.unknown) : vendorCode;
        moduleInformation.setVendorCode(vendorCode);
        byte[] bytes2 = Arrays.copyOfRange(bytes03Fn1, 2, 4);
        String chipCode = new String(ConvertUtil.bytes2CharsReverse(bytes2));
        moduleInformation.setChipCode(chipCode);
        moduleInformation.setDay(bytes03Fn1[4] & 0xff);
        int month = ((bytes03Fn1[5] >> 4) & 0x0F) << 4;
        moduleInformation.setMonth(month | (bytes03Fn1[5] & 0x0F));
        int year = ((bytes03Fn1[6] >> 4) & 0x0F) << 4;
        moduleInformation.setYear(year | (bytes03Fn1[6] & 0x0F));

        byte[] byte7 = Arrays.copyOfRange(bytes03Fn1, 7, 9);
        String softwareVersion = ConvertUtil.bytes2HexStringReverse(byte7);
        moduleInformation.setSoftwareVersion(softwareVersion);

        return moduleInformation;
    }

    /**
     * Decodes the raw frame into a GDW3762 with fromReceive and then parses its data unit like the
     * overload below.
     */
    public static AFN03F12 parseAFN03F12(byte[] bytes) {
        GDW3762 gdw3762 = new GDW3762();
        gdw3762.fromReceive(bytes);
        return parseAFN03F12(gdw3762);
    }

    /**
     * The layout is a two-byte vendor code, an id length, an id format byte and then the id. Once
     * 4 + len bytes are present, the id is everything from index 4 to the end of the data.
     */
    public static AFN03F12 parseAFN03F12(GDW3762 gdw3762) {
        byte[] data = gdw3762.getDATAS().getDATA();
        if (FrameUtil.isEmpty(data)) {
            return null;
        }
        if (data.length < 2) {
            return null;
        }
        AFN03F12 f12 = new AFN03F12();
        byte[] bytesVendor = Arrays.copyOfRange(data, 0, 2);

        String vendorCode = new String(ConvertUtil.bytes2CharsReverse(bytesVendor)).trim();

        f12.setModuleVendorCode(vendorCode);
        if (data.length < 3) {
            return f12;
        }
        int len = data[2] & 0xff;
        f12.setModuleIdLength(len);

        if (data.length < 4) {
            return f12;
        }
        f12.setModuleIdFormat(data[3] & 0xff);

        if (data.length < 4 + len) {
            return f12;
        }
        byte[] bytesId = Arrays.copyOfRange(data, 4, data.length);
        f12.setModuleId(bytesId);
        return f12;
    }

    public static AFN10F7 parseAFN10F7(byte[] bytes) {
        GDW3762 gdw3762 = new GDW3762();
        gdw3762.fromReceive(bytes);
        return parseAFN10F7(gdw3762);
    }

    /**
     * Record sizes vary: each is 11 fixed bytes plus the id length stored at its byte 9. For
     * example, an id length of 6 gives a 17-byte record, so the second record starts at 3 + 17 =
     * 20. The 13-byte minimum is checked even when the response count is 0.
     */
    public static AFN10F7 parseAFN10F7(GDW3762 gdw3762) {
        byte[] data = gdw3762.getDATAS().getDATA();
        if (FrameUtil.isEmpty(data)) {
            return null;
        }
        if (data.length < 2) {
            return null;
        }
        AFN10F7 f7 = new AFN10F7();

        int nodeTotal = ConvertUtil.byte2ToInt(data[0], data[1]);
        f7.setNodeTotal(nodeTotal);

        if (data.length < 3) {
            return f7;
        }
        int responseCount = data[2] & 0xff;
        f7.setResponseCount(responseCount);

        if (data.length < 13) {
            return f7;
        }
        List<IdInformation> list = new ArrayList<>();
        int startIndex = 3;
        try {
            // Any exception in the loop, such as reading byte 9 past the end, is shown as a toast
            // and printed. The method then returns the object without an id list.
            for (int i = 0; i < responseCount; i++) {
                // each record is 11 bytes plus its variable-length id field
                int s1 = startIndex + 11 + (data[startIndex + 9] & 0xff);

                if (data.length < s1) {
                    f7.setIdList(list);
                    return f7;
                }
                byte[] bytes = Arrays.copyOfRange(data, startIndex, s1);
                startIndex = s1;
                IdInformation information = parseIdInformation(bytes);
                if (information != null) {
                    list.add(information);
                }
            }

            f7.setIdList(list);
        } catch (Exception e) {
            ToastUtils.showShort(e.getMessage());
            e.printStackTrace();
        }
        return f7;
    }

    /**
     * Fields are filled one at a time until the data runs out. The vendor bytes are kept as the
     * hex text "FFFF" or "0000" when they match exactly, and are decoded as reversed characters
     * otherwise. The id field is everything from index 11 on.
     */
    private static IdInformation parseIdInformation(byte[] data) {
        if (data.length < 6) {
            return null;
        }
        IdInformation idInformation = new IdInformation();
        byte[] bytes0 = Arrays.copyOfRange(data, 0, 6);
        String address = ConvertUtil.bytes2HexStringReverse(bytes0);
        idInformation.setAddress(address);

        if (data.length < 7) {
            return idInformation;
        }
        idInformation.setNodeType(data[6] & 0xff);

        if (data.length < 9) {
            return idInformation;
        }
        byte[] typesByte = Arrays.copyOfRange(data, 7, 9);
        String vendorCodes = ConvertUtil.bytes2HexString(typesByte);
        if ("FFFF".equals(vendorCodes) || "0000".equals(vendorCodes)) {
            idInformation.setVendorCode(vendorCodes);
        } else {
            String vendorCode = new String(ConvertUtil.bytes2CharsReverse(typesByte)).trim();
            idInformation.setVendorCode(vendorCode);
        }

        if (data.length < 10) {
            return idInformation;
        }
        int len = data[9] & 0xff;
        idInformation.setIdLength(len);

        if (data.length < 11) {
            return idInformation;
        }
        idInformation.setIdFormat(data[10] & 0xff);

        if (data.length < 11 + len) {
            return idInformation;
        }
        byte[] bytesId = Arrays.copyOfRange(data, 11, data.length);
        idInformation.setIdField(bytesId);

        return idInformation;
    }

    public static AFN10F31 parseAFN10F31(byte[] bytes) {
        GDW3762 gdw3762 = new GDW3762();
        gdw3762.fromReceive(bytes);
        return parseAFN10F31(gdw3762);
    }

    /**
     * The layout is a two-byte total, a two-byte start serial, a response count and 8-byte records
     * from index 5. The list is set only when every record fits, so 3 records need 29 bytes.
     */
    public static AFN10F31 parseAFN10F31(GDW3762 gdw3762) {
        byte[] data = gdw3762.getDATAS().getDATA();
        if (FrameUtil.isEmpty(data)) {
            return null;
        }
        if (data.length < 2) {
            return null;
        }
        AFN10F31 f31 = new AFN10F31();

        int nodeTotal = ConvertUtil.byte2ToInt(data[0], data[1]);
        f31.setPhaseTotal(nodeTotal);

        if (data.length < 4) {
            return f31;
        }
        int startIndex = ConvertUtil.byte2ToInt(data[2], data[3]);
        f31.setPhaseStartSerial(startIndex);

        if (data.length < 5) {
            return f31;
        }
        int responseCount = data[4] & 0xff;
        f31.setResponseCount(responseCount);

        if (data.length < responseCount * 8 + 5) {
            return f31;
        }

        List<PhaseInformation> list = new ArrayList<>();
        for (int i = 0; i < responseCount; i++) {
            byte[] bytes = Arrays.copyOfRange(data, 5 + i * 8, 5 + i * 8 + 8);
            PhaseInformation information = parsePhaseInformation(bytes);

            if (information != null) {
                // Only when the query starts at serial 1 is the first record treated as the main
                // node. Its address is then replaced by the concentrator format from
                // getConcentratorId.
                if (1 == startIndex && i == 0) {
                    information.setMainNode(true);
                    information.setAddress(getConcentratorId(Arrays.copyOfRange(bytes, 0, 6)));
                }
                list.add(information);
            }

        }
        f31.setPhaseInformationList(list);
        return f31;
    }

    /**
     * Keeps the two bytes after the address raw, without splitting them into phase fields. A 6- or
     * 7-byte slice yields an address only.
     */
    private static PhaseInformation parsePhaseInformation(byte[] data) {
        if (data.length < 6) {
            return null;
        }
        PhaseInformation phaseInformation = new PhaseInformation();

        byte[] bytes0 = Arrays.copyOfRange(data, 0, 6);
        String address = ConvertUtil.bytes2HexStringReverse(bytes0);
        phaseInformation.setAddress(address);

        if (data.length < 8) {
            return phaseInformation;
        }
        byte[] bytes6 = Arrays.copyOfRange(data, 6, 8);
        phaseInformation.setPhaseInformationBytes(bytes6);
        return phaseInformation;
    }


    public static AFN10F112 parseAFN10F112(byte[] bytes) {
        GDW3762 gdw3762 = new GDW3762();
        gdw3762.fromReceive(bytes);
        return parseAFN10F112(gdw3762);
    }

    /**
     * The layout is a two-byte total, a two-byte start serial, a response count and 33-byte chip
     * records from index 5. For example, 2 records need 2 * 33 + 5 = 71 bytes, or the list stays
     * unset.
     */
    public static AFN10F112 parseAFN10F112(GDW3762 gdw3762) {
        byte[] data = gdw3762.getDATAS().getDATA();
        if (FrameUtil.isEmpty(data)) {
            return null;
        }
        if (data.length < 2) {
            return null;
        }
        AFN10F112 f112 = new AFN10F112();

        int nodeTotal = ConvertUtil.byte2ToInt(data[0], data[1]);
        f112.setNodeTotal(nodeTotal);

        if (data.length < 4) {
            return f112;
        }
        int startIndex = ConvertUtil.byte2ToInt(data[2], data[3]);
        f112.setStartIndex(startIndex);

        if (data.length < 5) {
            return f112;
        }
        int responseCount = data[4] & 0xff;
        f112.setResponseNodeCount(responseCount);

        if (data.length < responseCount * 33 + 5) {
            return f112;
        }
        List<ChipInformation> list = new ArrayList<>();
        for (int i = 0; i < responseCount; i++) {
            byte[] bytes = Arrays.copyOfRange(data, 5 + i * 33, 5 + i * 33 + 33);
            ChipInformation chipInformation = parseChipInformation(bytes);
            if (chipInformation != null) {
                list.add(chipInformation);
            }
        }
        f112.setChipInformationList(list);
        return f112;
    }

    /**
     * Each record is a 6-byte address, a type byte, a 24-byte chip id at bytes 7..30 and a
     * two-byte software version at bytes 31..32.
     */
    private static ChipInformation parseChipInformation(byte[] data) {
        if (data.length < 6) {
            return null;
        }
        ChipInformation chipInformation = new ChipInformation();
        byte[] bytes0 = Arrays.copyOfRange(data, 0, 6);
        String address = ConvertUtil.bytes2HexStringReverse(bytes0);
        chipInformation.setAddress(address);
        if (data.length < 7) {
            return chipInformation;
        }
        int type = data[6] & 0xff;
        chipInformation.setType(type);
        if (type == 0x02) {
            //主节点地址按集中器地址格式显示
            String concentratorId = getConcentratorId(bytes0);
            chipInformation.setAddress(concentratorId);
        }

        if (data.length < 31) {
            return chipInformation;
        }
        chipInformation.setChipIdField(Arrays.copyOfRange(data, 7, 31));
        if (data.length < 33) {
            return chipInformation;
        }
        byte[] bytes = Arrays.copyOfRange(data, 31, 33);
        chipInformation.setChipSoftwareVersion(ConvertUtil.bytes2HexStringReverse(bytes));
        return chipInformation;
    }


    /**
     * The layout is a one-byte neighbor total, a 3-byte own net id, a 6-byte own main node id and
     * then 3-byte neighbor net ids from index 10. Fewer than 13 bytes sets an empty neighbor list.
     */
    public static AFN10F111 parseAFN10F111(GDW3762 gdw3762) {
        byte[] data = gdw3762.getDATAS().getDATA();
        if (FrameUtil.isEmpty(data)) {
            return null;
        }
        if (data.length < 1) {
            return null;
        }
        AFN10F111 f111 = new AFN10F111();

        int multiNodeTotal = data[0] & 0xff;
        f111.setMultiNodeTotal(multiNodeTotal);
        // Set at once, so a short reply leaves an empty neighbour list rather than none.
        List<Integer> neighborNodeList = new ArrayList<>();
        f111.setNeighborNodeList(neighborNodeList);

        if (data.length < 4) {
            return f111;
        }
        int netId = ConvertUtil.byte32Int(Arrays.copyOfRange(data, 1, 4));
        f111.setNetIdMine(netId);

        if (data.length < 10) {
            return f111;
        }
        //本机地址
        byte[] bytes = Arrays.copyOfRange(data, 4, 10);
        f111.setMainNodeIdMine(bytes);

        if (data.length < 13) {
            return f111;
        }
        byte[] bytes1 = Arrays.copyOfRange(data, 10, data.length);
        // The neighbor list is filled only when whole 3-byte groups equal the stated total, and a
        // remainder byte is ignored. For example, with a total of 2, both 16 and 17 bytes give 2
        // groups. A mismatch returns with the list empty.
        int neighborCount = bytes1.length / 3;
        if (neighborCount != f111.getMultiNodeTotal()) {
            return f111;
        }
        for (int i = 0; i < f111.getMultiNodeTotal(); i++) {
            int neighborNetId = ConvertUtil.byte32Int(Arrays.copyOfRange(bytes1, i * 3, (i + 1) * 3));
            neighborNodeList.add(neighborNetId);
        }

        f111.setNeighborNodeList(neighborNodeList);
        return f111;
    }

    /**
     * Codes 0..12 map to fixed messages, and 109..111 are passed to get3762ConcurrentErrorMsg. Any
     * other value, including the -1 from getErrorCode, gets the alternate message.
     */
    public static String get3762DenyMsg(int code) {
        switch (code) {
            case 0:
                return getResString(R.string.deny_communication_timeout);
            case 1:
                return getResString(R.string.deny_invalid_data_unit);
            case 2:
                return getResString(R.string.deny_length_fault);
            case 3:
                return getResString(R.string.deny_check_fault);
            case 4:
                return getResString(R.string.deny_class_none);
            case 5:
                return getResString(R.string.deny_format_fault);
            case 6:
                return getResString(R.string.deny_meter_no_repeat);
            case 7:
                return getResString(R.string.deny_meter_no_none);
            case 8:
                return getResString(R.string.deny_meter_app_no_resp);
            case 9:
                return getResString(R.string.deny_main_node_busy);
            case 10:
                return getResString(R.string.deny_main_node_not_support);
            case 11:
                return getResString(R.string.deny_subnode_no_resp);
            case 12:
                return getResString(R.string.deny_subnode_not_join);
            case 109:
            case 110:
            case 111:
                return get3762ConcurrentErrorMsg(code);
            default:
                return getResString(R.string.deny_alternate);
        }
    }

    /**
     * get3762DenyMsg handles 9 itself, so the case for 9 is reached only when this method is
     * called directly. Unknown codes fall back to the sub-node no-response message.
     */
    public static String get3762ConcurrentErrorMsg(int code) {
        switch (code) {
            case 9:
                return getResString(R.string.deny_concurrent_9_simple);
            case 109:
                return getResString(R.string.deny_concurrent_109);
            case 110:
                return getResString(R.string.deny_concurrent_110);
            case 111:
                return getResString(R.string.deny_concurrent_111);
            default:
                return getResString(R.string.deny_subnode_no_resp);
        }
    }

    /**
     * Resolves text through ResourceUtil, so the messages follow the app's current locale
     * resources.
     */
    private static String getResString(int resId) {
        return ResourceUtil.getString(resId);
    }

    private MessageParser2() {
    }


}
