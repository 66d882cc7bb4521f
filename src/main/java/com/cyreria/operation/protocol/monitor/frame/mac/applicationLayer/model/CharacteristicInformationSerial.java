/*
 * Holds one characteristic-information sequence cut from an inform message: a reserved byte, three
 * per-outgoing-line report counts, then two bytes per report. The constructor parses a byte slice
 * handed over by CourtsCharacteristicInformationInform, and toCsvString renders the fields as
 * labelled, space-separated text.
 */
package com.cyreria.operation.protocol.monitor.frame.mac.applicationLayer.model;

import com.cyreria.operation.protocol.util.ConvertUtil;
import com.cyreria.operation.protocol.util.FrameUtil;

import java.util.Arrays;
import java.util.Locale;

public class CharacteristicInformationSerial {

    private int serialNo;
    private int reserve/* 保留(1) */, firstInformCount/* 第一出线报告数量(1) */, secondInformCount/* 第二出线报告数量(1) */, thirdInformCount/* 第三出线报告数量(1) */;
    private byte[] informData/* 报告数据(N1) */;

    /**
     * Input shorter than four bytes leaves every field at its default. Example: counts 2, 1, 0
     * give 6 report bytes and a total of 10, so the report data is kept only when the slice is
     * exactly 10 bytes long; any other length, or zero reports, stores an empty array instead.
     */
    CharacteristicInformationSerial(int serialNo, byte[] serialBytes) {
        this.serialNo = serialNo;
        if (!FrameUtil.isEmpty(serialBytes) && serialBytes.length >= 4) {
            reserve = serialBytes[0];
            firstInformCount = serialBytes[1] & 0xFF;
            secondInformCount = serialBytes[2] & 0xFF;
            thirdInformCount = serialBytes[3] & 0xFF;
            int informDataLength = (firstInformCount + secondInformCount + thirdInformCount) * 2/*每个报告两个字节*/;
            int totalLength = informDataLength + 4/*前四个字段总长*/;
            if (informDataLength > 0 && serialBytes.length == totalLength) {
                this.informData = Arrays.copyOfRange(serialBytes, 4, totalLength);
            } else {
                this.informData = new byte[0];
            }
        }
    }

    public String toCsvString() {
        return String.format(Locale.getDefault(), "台区特征信息序列%d ", serialNo) +
                reserve + "（保留）" +
                " " + firstInformCount + "（第一出线报告数量）" +
                " " + secondInformCount + "（第二出线报告数量）" +
                " " + thirdInformCount + "（第三出线报告数量）" +
                " " + ConvertUtil.bytes2HexString(informData) + "（报告数据）";
    }
}
