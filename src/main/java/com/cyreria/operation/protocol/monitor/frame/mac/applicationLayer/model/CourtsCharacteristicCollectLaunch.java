/*
 * Decodes the data field of a start-collection command, an 8-byte block holding a 4-byte start NTB
 * followed by collection period, collection count, sequence number and a reserved byte. It renders
 * them as labelled, space-separated text or as a debug string.
 */
package com.cyreria.operation.protocol.monitor.frame.mac.applicationLayer.model;

import com.cyreria.operation.protocol.util.ConvertUtil;
import com.cyreria.operation.protocol.util.FrameUtil;

import java.util.Arrays;

/**
 * 台区特征信息采集（启动采集）
 */
public class CourtsCharacteristicCollectLaunch extends CourtsDiscernData {

    private byte[] startNTB;//起始NTB(4)
    private byte collectPeriod/*采集周期(1)*/, collectCount/*采集数量(1)*/, collectSerial/*采集序列号(1)*/, reserve/*保留(1)*/;

    /**
     * 台区特征信息采集（启动采集）
     */
    public CourtsCharacteristicCollectLaunch(byte[] courtsDiscernDataBytes) {
        // Anything under 8 bytes returns early, leaving startNTB null and the single-byte fields
        // zero; bytes past index 7 are ignored.
        if (FrameUtil.isEmpty(courtsDiscernDataBytes) || courtsDiscernDataBytes.length < 8) return;
        startNTB = Arrays.copyOfRange(courtsDiscernDataBytes, 0, 4);
        collectPeriod = courtsDiscernDataBytes[4];
        collectCount = courtsDiscernDataBytes[5];
        collectSerial = courtsDiscernDataBytes[6];
        reserve = courtsDiscernDataBytes[7];
    }

    @Override
    public String toCsvString() {
        // Each byte is masked with 0xFF so values above 127 print in the range 0–255 rather than
        // as negatives; toString casts without masking, so the same byte can show as negative
        // there.
        return ConvertUtil.bytes2Int(startNTB, 0, 4, false) + "（起始NTB）" +
                " " + (0xFF & collectPeriod) + "（采集周期）" +
                " " + (0xFF & collectCount) + "（采集数量）" +
                " " + (0xFF & collectSerial) + "（采集序列号）" +
                " " + (0xFF & reserve) + "（保留）";
    }

    @Override
    public String toString() {
        return "CourtsCharacteristicCollectLaunch{" +
                "startNTB=" + ConvertUtil.bytes2HexString(startNTB) +
                ", collectPeriod=" + (int) collectPeriod + ", collectCount=" + (int) collectCount + ", collectSerial=" + (int) collectSerial + ", reserve=" + (int) reserve +
                '}';
    }
}
