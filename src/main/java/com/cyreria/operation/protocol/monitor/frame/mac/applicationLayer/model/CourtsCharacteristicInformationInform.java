/*
 * Decodes the data field of a characteristic-information inform message: a packed TEI and
 * collect-mode header, a sequence number and an inform total, then a start NTB and a
 * characteristic sequence, and for type 3 a second NTB and sequence. The constructor walks the
 * buffer with running offsets and stops at the first field the buffer is too short to hold, so
 * every later field stays null or zero. Each sequence slice is passed to
 * CharacteristicInformationSerial for its own parsing. toCsvString prints empty text for any part
 * that was not reached.
 */
package com.cyreria.operation.protocol.monitor.frame.mac.applicationLayer.model;

import com.cyreria.operation.protocol.util.ConvertUtil;
import com.cyreria.operation.protocol.util.FrameUtil;

import java.util.Arrays;

public class CourtsCharacteristicInformationInform extends CourtsDiscernData {

    /**
     * Supplied by the caller rather than read from the bytes, and it alone decides whether a
     * second NTB and sequence are parsed.
     */
    private int characteristicType;//台区特征信息类型,3时含两个特征信息序列
    private int TEI,/*(1->12)*/collectMode/*采集模式（见下）(0->2)*/, reserve/*保留(2->4)*/;
    private byte collectSerial/*采集序列号(1)*/, informTotal/*告知总数量(1)*/;
    private byte[] startCollectNTB1;//起始采集NTB1(4)
    private byte[] courtsCharacteristicInformationSerial1;//台区特征信息序列1(N)
    /**
     * Built from the same bytes as courtsCharacteristicInformationSerial1; the raw slice is kept
     * as well, for toString.
     */
    private CharacteristicInformationSerial characteristicSerial1;

    private byte[] startCollectNTB2;//起始采集NTB2(4)
    private byte[] courtsCharacteristicInformationSerial2;//台区特征信息序列2(N)
    private CharacteristicInformationSerial characteristicSerial2;

    public CourtsCharacteristicInformationInform(int characteristicType, byte[] courtsDiscernDataBytes) {
        this.characteristicType = characteristicType;
        if (FrameUtil.isEmpty(courtsDiscernDataBytes)) return;
        if (courtsDiscernDataBytes.length < 4) return;
        // Byte 0 gives the high 8 bits and the low nibble of byte 1 gives the low 4 bits of a
        // 12-bit TEI. Example: bytes 0x12, 0x35 give TEI 0x123 = 291, collectMode (0x35 >> 4) & 3
        // = 3 and reserve (0x35 >> 6) & 3 = 0.
        TEI = (((0xFF & courtsDiscernDataBytes[0]) << 4) | (0xF & courtsDiscernDataBytes[1] /*仅低四位*/));
        collectMode = (0X3 & (courtsDiscernDataBytes[1] >> 4/*取[4,6]位*/));
        reserve = (0X3 & (courtsDiscernDataBytes[1] >> 6/*取[6,8]位*/));

        collectSerial = courtsDiscernDataBytes[2];
        informTotal = courtsDiscernDataBytes[3];

        // Bytes 4–7 hold the first start NTB, and the first sequence begins at index 8.
        if (courtsDiscernDataBytes.length < 8) return;
        startCollectNTB1 = Arrays.copyOfRange(courtsDiscernDataBytes, 4, 8);

        if (courtsDiscernDataBytes.length < 12) return;
        // Index 8 is the sequence's reserved byte, so the three report counts sit at indices 9–11.
        // Example: counts 1, 2, 0 give 3 reports, 6 data bytes, a 10-byte sequence and an end
        // index of 18.
        int serialInformTotalNUm1 =
                (0xFF & courtsDiscernDataBytes[9]) +//第一出线报告数量
                        (0xFF & courtsDiscernDataBytes[10]) +//第二出线报告数量
                        (0xFF & courtsDiscernDataBytes[11]);//第三出线报告数量
        int serialInformTotalLength1 = serialInformTotalNUm1 * 2;//每个报告两个字节
        int serialTotalLen1 = serialInformTotalLength1 + 4/*前四个字段总长*/;
        int courtsCharacteristicInformationSerial1EndIndex = 8/*0~8为序列1之前的字段*/ + serialTotalLen1;
        // A buffer that ends inside the sequence leaves both sequence fields null rather than
        // parsing a partial slice.
        if (courtsDiscernDataBytes.length < courtsCharacteristicInformationSerial1EndIndex) return;
        courtsCharacteristicInformationSerial1 = Arrays.copyOfRange(
                courtsDiscernDataBytes, 8, courtsCharacteristicInformationSerial1EndIndex
        );
        characteristicSerial1 = new CharacteristicInformationSerial(1, courtsCharacteristicInformationSerial1);
        // Only type 3 carries a second NTB and sequence; for other types parsing ends here even if
        // bytes remain.
        if (this.characteristicType != 3) return;

        //数据中有双沿信息时，会有第二个特征信息序列
        if (courtsDiscernDataBytes.length < courtsCharacteristicInformationSerial1EndIndex + 4) return;
        startCollectNTB2 = Arrays.copyOfRange(
                courtsDiscernDataBytes,
                courtsCharacteristicInformationSerial1EndIndex,
                courtsCharacteristicInformationSerial1EndIndex + 4
        );

        // The second NTB and the four header bytes of the second sequence must both be present
        // before its counts can be read. With the first sequence ending at 18, NTB2 occupies 18–21
        // and the counts sit at 23–25.
        if (courtsDiscernDataBytes.length < courtsCharacteristicInformationSerial1EndIndex + 4 + 4) return;

        int serialInformTotalNUm2 =
                (0xFF & courtsDiscernDataBytes[courtsCharacteristicInformationSerial1EndIndex + 4 + 1]) +//第一出线报告数量
                        (0xFF & courtsDiscernDataBytes[courtsCharacteristicInformationSerial1EndIndex + 4 + 2]) +//第二出线报告数量
                        (0xFF & courtsDiscernDataBytes[courtsCharacteristicInformationSerial1EndIndex + 4 + 3]);//第三出线报告数量
        int serialInformTotalLength2 = serialInformTotalNUm2 * 2;//每个报告两个字节
        int serialTotalLen2 = serialInformTotalLength2 + 4/*前四个字段总长*/;//序列二总长度
        int courtsCharacteristicInformationSerial2EndIndex = courtsCharacteristicInformationSerial1EndIndex + 4/*NTB2的长度*/ + serialTotalLen2;
        // The second sequence slice starts right after NTB2, at the first end index plus 4, and
        // runs for its own header plus two bytes per report.
        if (courtsDiscernDataBytes.length < courtsCharacteristicInformationSerial2EndIndex) return;
        courtsCharacteristicInformationSerial2 = Arrays.copyOfRange(
                courtsDiscernDataBytes,
                courtsCharacteristicInformationSerial1EndIndex + 4/*NTB2的长度*/,
                courtsCharacteristicInformationSerial2EndIndex
        );
        characteristicSerial2 = new CharacteristicInformationSerial(2, courtsCharacteristicInformationSerial2);

    }

    /**
     * collectMode is masked to two bits, so only 0–3 arrive here, and 0 falls through to the
     * reserved label.
     */
    private String collectModeStr() {
        //采集模式：1：下降沿采集  2：上升沿采集  3：双沿采集  其他：保留
        if (collectMode == 1) return "下降沿采集";
        else if (collectMode == 2) return "上升沿采集";
        else if (collectMode == 3) return "双沿采集";
        else return "保留";
    }

    @Override
    public String toCsvString() {
        // Missing NTBs and sequences print as empty text in front of their labels, so every label
        // still appears whatever the buffer held.
        String startCollectNTB1Str = FrameUtil.isEmpty(startCollectNTB1) ?
                "" : "" + ConvertUtil.bytes2Int(startCollectNTB1, 0, 4, false);
        String serial1Str = characteristicSerial1 == null ? "" : characteristicSerial1.toCsvString();
        String startCollectNTB2Str = FrameUtil.isEmpty(startCollectNTB2) ?
                "" : "" + ConvertUtil.bytes2Int(startCollectNTB2, 0, 4, false);
        String serial2Str = characteristicSerial2 == null ? "" : characteristicSerial2.toCsvString();
        return "台区特征信息告知 " +
                TEI + "（TEI）" +
                " " + collectMode + "（" + collectModeStr() + "）" +
                " " + reserve + "（保留）" +
                " " + (0xFF & collectSerial) + "（采集序列号）" +
                " " + (0xFF & informTotal) + "（告知总数量）" +
                " " + startCollectNTB1Str + "（起始采集NTB1）" +
                " " + serial1Str + "（台区特征信息序列1）" +
                " " + startCollectNTB2Str + "（起始采集NTB2）" +
                " " + serial2Str + "（台区特征信息序列2）";
    }

    @Override
    public String toString() {
        // Unlike toCsvString, this prints collectSerial and informTotal as signed bytes.
        return "CourtsCharacteristicInformationInform{" +
                "characteristicType=" + characteristicType +
                ", TEI=" + TEI + ", collectMode=" + collectMode + ", reserve=" + reserve +
                ", collectSerial=" + collectSerial + ", informTotal=" + informTotal +
                ", startCollectNTB1=" + ConvertUtil.bytes2HexString(startCollectNTB1) +
                ", courtsCharacteristicInformationSerial1=" + ConvertUtil.bytes2HexString(courtsCharacteristicInformationSerial1) +
                ", characteristicSerial1=" + characteristicSerial1 +
                ", startCollectNTB2=" + ConvertUtil.bytes2HexString(startCollectNTB2) +
                ", courtsCharacteristicInformationSerial2=" + ConvertUtil.bytes2HexString(courtsCharacteristicInformationSerial2) +
                ", characteristicSerial2=" + characteristicSerial2 +
                '}';
    }
}
