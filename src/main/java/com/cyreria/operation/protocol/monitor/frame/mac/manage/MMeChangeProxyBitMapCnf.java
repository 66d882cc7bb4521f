/*
 * Decodes the payload of a proxy-change confirmation that carries a sub-station bitmap. The
 * constructor walks a fixed 20-byte header with a running index, splitting each packed 12-bit TEI
 * from its 4-bit reserved nibble, and keeps every byte after the header as the bitmap. toCsvString
 * turns the decoded fields into one labelled line, csvItemList pairs that line with the bitmap in
 * hex, and toString wraps that list. Frames shorter than 20 bytes leave every field at its
 * default.
 */
package com.cyreria.operation.protocol.monitor.frame.mac.manage;

import com.cyreria.operation.protocol.monitor.frame.mac.manage.model.NetworkManageMessage;
import com.cyreria.operation.protocol.util.ConvertUtil;
import com.cyreria.operation.protocol.util.FrameUtil;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * 代理变更通知数据帧
 *
 */
public class MMeChangeProxyBitMapCnf extends NetworkManageMessage {
    /**
     * 代理变更请求结果
     * <pre>
     *     0: 代理变更成功
     *     1: 保留
     * </pre>
     */
    private byte result;
    /**
     * 保留
     */
    private byte reserve;
    /**
     * 位图大小
     */
    private byte[] bitmapSize;
    /**
     * 站点 TEI
     */
    private int siteTEI;
    /**
     * 保留位
     */
    private int reserve0;
    /**
     * 代理 TEI
     */
    private int proxyTEI;
    /**
     * 保留位
     */
    private int reserve1;
    /**
     * 端到端序列号
     */
    private byte[] end2EndSerial;
    /**
     * 路径序号
     */
    private byte[] pathSerial;
    /**
     * 保留位
     */
    private byte[] reserve2;
    /**
     * 子站位图信息
     */
    private byte[] subSiteBitmap;

    public MMeChangeProxyBitMapCnf(byte[] frame) {
        super(frame);
        if (FrameUtil.isEmpty(frame)) {
            return;
        }
        // The header is 1+1+2+2+2+4+4+4 = 20 bytes, so this check keeps every fixed read below
        // inside the frame.
        if (frame.length < 20) {
            return;
        }
        int index = 0;
        result = frame[index++];
        reserve = frame[index++];
        bitmapSize = Arrays.copyOfRange(frame, index, index + 2);
        index+=2;
        // The TEI takes the whole first byte as bits 0–7 and the low nibble of the second byte as
        // bits 8–11. The index is not advanced on the second byte, so the next line can read that
        // byte's high nibble. Example: bytes 0x34, 0xA2 give 0x234 = 564.
        siteTEI = ((frame[index++] & 0XFF) | (frame[index] & 0X0F) << 8) & 0XFFF;
        // Masking with 0x0F after the shift drops the sign extension of a negative byte: 0xA2
        // shifts to -6, and -6 & 0x0F is 10.
        reserve0 = (frame[index++] >> 4) & 0X0F;
        proxyTEI = ((frame[index++] & 0XFF) | (frame[index] & 0X0F) << 8) & 0XFFF;
        reserve1 = (frame[index++] >> 4) & 0X0F;
        end2EndSerial = Arrays.copyOfRange(frame, index, index + 4);
        index+=4;
        pathSerial = Arrays.copyOfRange(frame, index, index + 4);
        index+=4;
        reserve2 = Arrays.copyOfRange(frame, index, index + 4);
        index+=4;
        // The declared size only decides whether anything is copied. When it is positive, every
        // byte after the 20-byte header is taken, whatever the size says.
        if (bitmapLength() > 0) {
            subSiteBitmap = Arrays.copyOfRange(frame, index, frame.length);
        } else {
            subSiteBitmap = new byte[0];
        }
    }

    /**
     * Reads the two size bytes through ConvertUtil.byte2ToInt. bitmapSize is only assigned once
     * the frame has passed both length checks.
     */
    private int bitmapLength() {
        if (bitmapSize == null) {
            return 0;
        }
        return ConvertUtil.byte2ToInt(bitmapSize[0], bitmapSize[1]);
    }


    @Override
    public List<String> csvItemList() {
        List<String> commandList = new ArrayList<>();
        commandList.add(toCsvString());
        // The bitmap is rendered in hex as the second item; toCsvString never includes it in the
        // header line.
        commandList.add(ConvertUtil.bytes2HexString(subSiteBitmap));
        return commandList;
    }


    @Override
    public String toCsvString() {
        // 端到端序列号
        int end2EndSerialValue = 0;
        // The value stays 0 whenever FrameUtil.isEmpty reports the array empty; otherwise all four
        // bytes go through ConvertUtil.bytes2Int.
        if (!FrameUtil.isEmpty(end2EndSerial)) {
            end2EndSerialValue = ConvertUtil.bytes2Int(end2EndSerial, 0, end2EndSerial.length, false);
        }
        // 路径序号
        int pathSerialValue = 0;
        if (!FrameUtil.isEmpty(pathSerial)) {
            pathSerialValue = ConvertUtil.bytes2Int(pathSerial, 0, pathSerial.length, false);
        }
        // Unlike the two serials, the reserved word is carried as text, defaulting to "0" when
        // FrameUtil.isEmpty reports the array empty.
        String reserveStr = "0";
        if (!FrameUtil.isEmpty(reserve2)) {
            reserveStr = String.valueOf(ConvertUtil.bytes2Int(reserve2, 0, reserve2.length, false));
        }
        // 代理变更请求确认 结果（1B） 保留（1B） 位图大小（2B） 站点 TEI（12bit）
        // 保留（4bit） 代理 TEI（12bit） 保留（4bit） 端到端序列号（4B） 路径序号（4B） 保留（4B）
        return "代理变更请求确认" + " " +
                resultStr(result) + "（结果） " +
                "" + (reserve & 0XFF) + "（保留） " +
                "" + bitmapLength() + "（位图大小） " +
                "" + siteTEI + "（站点TEI） " +
                "" + reserve0 + "（保留） " +
                "" + proxyTEI + "（代理TEI） " +
                "" + reserve1 + "（保留） " +
                "" + end2EndSerialValue + "（端到端序列号） " +
                "" + pathSerialValue + "（路径序号） " +
                "" + reserveStr + "（保留） " +

                "";
    }

    @Override
    public String toString() {
        return "MMeChangeProxyBitMapCnf{" + Arrays.toString(csvItemList().toArray()) + "}";
    }

    private String resultStr(byte resultByte) {
        // Only 0 means success; any other value, including bytes above 0x7F that arrive negative,
        // gets the reserved label.
        if (resultByte == 0) {
            return "代理变更成功";
        }
        return "保留";
    }
}
