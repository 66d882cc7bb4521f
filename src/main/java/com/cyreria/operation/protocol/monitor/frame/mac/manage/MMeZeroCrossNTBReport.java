/*
 * Decodes a zero-crossing NTB report management message from its MSDU bytes and renders it as CSV
 * text. The constructor reads a 10-byte header (12-bit TEI, 4 reserved bits, total and per-phase
 * report counts, 4-byte base NTB). It then unpacks the difference values that follow, two values
 * per three bytes, into one array and splits that array into three phase arrays in phase order.
 * Parsing stops early on short or inconsistent input and leaves fields at their defaults, which
 * csvItemList and toCsvString print as zeros.
 */
package com.cyreria.operation.protocol.monitor.frame.mac.manage;

import com.cyreria.operation.protocol.monitor.frame.mac.manage.model.NetworkManageMessage;
import com.cyreria.operation.protocol.util.ConvertUtil;
import com.cyreria.operation.protocol.util.FrameUtil;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * MME 过零NTB信息上报
 */
public class MMeZeroCrossNTBReport extends NetworkManageMessage {

    /**
     * 站点的TEI
     */
    private int TEI;
    /**
     * 保留
     */
    private int reserve;
    /**
     * 过零告知数量
     */
    private int reportCount;
    /**
     * 相线1差值告知数量
     */
    private int diffValueReportCountPhase1;
    /**
     * 相线2差值告知数量
     */
    private int diffValueReportCountPhase2;
    /**
     * 相线3差值告知数量
     */
    private int diffValueReportCountPhase3;
    /**
     * 基准NTB
     */
    private byte[] basicNTB;
    /**
     * 相线1过零NTB差值
     */
    private int[] zeroCrossNTBDiffValuePhase1;
    /**
     * 相线2过零NTB差值
     */
    private int[] zeroCrossNTBDiffValuePhase2;
    /**
     * 相线3过零NTB差值
     */
    private int[] zeroCrossNTBDiffValuePhase3;

    public MMeZeroCrossNTBReport(byte[] msduData) {
        // The base class keeps the raw bytes before any check, so originDataStr has them even when
        // the input is too short to parse.
        super(msduData);
        // Fewer than 10 bytes cannot hold the header, so every count stays 0 and every array stays
        // null.
        if (FrameUtil.isEmpty(msduData) || msduData.length < 10) {
            return;
        }

        int low;
        int high;

        // The TEI is 12 bits: all of byte 0 gives the low 8 bits and the low nibble of byte 1 the
        // high 4, so bytes 0x34, 0x21 give 0x134 = 308, with reserve 2 taken from the high nibble.
        low = msduData[0] & 0xff;
        high = msduData[1] & 0x0f;
        this.TEI = ((high << 8) | low) & 0xfff;

        this.reserve = (msduData[1] >> 4) & 0xf;
        // Counts are read as unsigned bytes, 0 to 255.
        this.reportCount = msduData[2] & 0xff;
        this.diffValueReportCountPhase1 = msduData[3] & 0xff;
        this.diffValueReportCountPhase2 = msduData[4] & 0xff;
        this.diffValueReportCountPhase3 = msduData[5] & 0xff;

        // Bytes 6 to 9 hold the base NTB; they are kept raw and turned into an int only when
        // printed.
        this.basicNTB = Arrays.copyOfRange(msduData, 6, 10);

        // With no reports there is nothing packed to read, so the phase arrays are set empty
        // rather than left null.
        if (this.reportCount <= 0) {
            this.zeroCrossNTBDiffValuePhase1 = new int[]{};
            this.zeroCrossNTBDiffValuePhase2 = new int[]{};
            this.zeroCrossNTBDiffValuePhase3 = new int[]{};
            return;
        }

        // 每两个过零差值表示三个byte，判断是否超出总长度
        int diffValueCount = this.reportCount / 2 * 3;

        // Input shorter than the header plus the computed packed size also ends with empty phase
        // arrays.
        if (msduData.length < diffValueCount + 10) {
            this.zeroCrossNTBDiffValuePhase1 = new int[]{};
            this.zeroCrossNTBDiffValuePhase2 = new int[]{};
            this.zeroCrossNTBDiffValuePhase3 = new int[]{};
            return;
        }

        // Everything after the header is taken, so any trailing bytes also count toward the 3-byte
        // groups below.
        byte[] diffValue = Arrays.copyOfRange(msduData, 10, msduData.length);

        int[] zeroCrossNTBDiffValue;

        // Only whole 3-byte groups are read; one or two leftover bytes are ignored.
        int count = diffValue.length / 3;

        // The array is sized by reportCount, not by the data, so surplus groups are never stored
        // and entries that no group reaches stay 0.
        zeroCrossNTBDiffValue = new int[this.reportCount];
        // Group i fills entries 2i and 2i+1; the loop ends when either the groups or the array run
        // out.
        for (int i = 0; i < count && i * 2 < zeroCrossNTBDiffValue.length; i++) {
            byte[] value = Arrays.copyOfRange(diffValue, i * 3, (i + 1) * 3);
            // 两个差值记录为三个byte
            low = value[0] & 0xff;
            high = value[1] & 0x0f;
            zeroCrossNTBDiffValue[i * 2] = ((high << 8) | low) & 0xfff;

            // With an odd reportCount the last group supplies only its first value.
            if (i * 2 + 1 >= zeroCrossNTBDiffValue.length) {
                break;
            }
            int high1 = value[2] << 4;
            int low1 = (value[1] >> 4) & 0x0f;
            zeroCrossNTBDiffValue[i * 2 + 1] = (high1 | low1) & 0xfff;
        }

        // 各相线的值相加不等于总长度，则直接跳过解析
        if (this.reportCount != this.diffValueReportCountPhase1 + this.diffValueReportCountPhase2 + this.diffValueReportCountPhase3) {
            // When the phase counts do not add up to reportCount, the phase arrays stay null. When
            // they match, the combined array is cut in phase order; for example, counts 2, 1, 1
            // take entries 0-1, then 2, then 3.
            return;
        }

        // 相线1
        this.zeroCrossNTBDiffValuePhase1 = Arrays.copyOfRange(zeroCrossNTBDiffValue, 0, this.diffValueReportCountPhase1);
        // 相线2
        this.zeroCrossNTBDiffValuePhase2 = Arrays.copyOfRange(zeroCrossNTBDiffValue, this.diffValueReportCountPhase1, this.diffValueReportCountPhase1 + this.diffValueReportCountPhase2);
        // 相线3
        this.zeroCrossNTBDiffValuePhase3 = Arrays.copyOfRange(zeroCrossNTBDiffValue, this.diffValueReportCountPhase1 + this.diffValueReportCountPhase2, this.diffValueReportCountPhase1 + this.diffValueReportCountPhase2 + this.diffValueReportCountPhase3);
    }

    /**
     * Returns 0 when the header was never parsed; otherwise returns the four base NTB bytes
     * combined by ConvertUtil.bytes2Int.
     */
    private int basicNtbInt() {
        return FrameUtil.isEmpty(this.basicNTB) ? 0 : ConvertUtil.bytes2Int(this.basicNTB, 0, this.basicNTB.length, false);
    }

    /**
     * Null counts as empty because the phase arrays stay null when parsing stopped early.
     */
    private boolean isEmpty(int[] value) {
        return value == null || value.length == 0;
    }

    @Override
    public List<String> csvItemList() {
        List<String> resultList = new ArrayList<>();
        resultList.add(toCsvString());

        // A null or empty phase array prints as "0" instead of "null" or "[]".
        resultList.add((isEmpty(this.zeroCrossNTBDiffValuePhase1) ? "0" : Arrays.toString(this.zeroCrossNTBDiffValuePhase1)) + "（相线1过零NTB差值） "
                + (isEmpty(this.zeroCrossNTBDiffValuePhase2) ? "0" : Arrays.toString(this.zeroCrossNTBDiffValuePhase2)) + "（相线2过零NTB差值） "
                + (isEmpty(this.zeroCrossNTBDiffValuePhase3) ? "0" : Arrays.toString(this.zeroCrossNTBDiffValuePhase3)) + "（相线3过零NTB差值） ");

        return resultList;
    }

    @Override
    public String toCsvString() {
        return "过零NTB告知 " + TEI + "（TEI） " + reserve + "（保留） " + reportCount + "（告知总数量） "
                + diffValueReportCountPhase1 + "（相线1差值告知数量） "
                + diffValueReportCountPhase2 + "（相线2差值告知数量） "
                + diffValueReportCountPhase3 + "（相线3差值告知数量） "
                + basicNtbInt() + "（基准NTB） ";
    }
}
