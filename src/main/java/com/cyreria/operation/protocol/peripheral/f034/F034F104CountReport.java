/*
 * Parses a count-summary report: a count byte n, then n three-byte entries turned into ReportCount
 * objects, plus the extra-info bytes after them. toShowString joins each entry's text and then appends the extra
 * info as hex, or returns a fixed message when there are no entries. Fields are set once in the
 * constructor, and getReportList returns the live list.
 */
package com.cyreria.operation.protocol.peripheral.f034;

import com.cyreria.operation.protocol.util.ConvertUtil;
import com.cyreria.operation.protocol.util.FrameUtil;
import com.cyreria.operation.utils.TimeUtil;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * 计数汇总上报
 * <p>
 * 说明:
 *  - 第1个byte为计数类型个数n；
 *  - 每个计数需1个byte填写计数类型，2个byte填写计数值；
 *  - 附加信息长度，需2个byte。
 */

public class F034F104CountReport {
    /**
     * 1字节，数量
     * 0-n个计数类型
     */
    private int      typeSize;
    /**
     * 内容
     */
    private List<ReportCount> reportList;
    /**
     * 2个byte，附加信息长度
     */
    private int      attachInfoLength;
    /**
     * 附加信息
     */
    private byte[]   attachInfo;

    public F034F104CountReport(byte[] bytes) {
        // Masking keeps the value in 0–255, so a count byte above 0x7F is not read as negative.
        typeSize = bytes[0] & 0xFF;
        reportList = new ArrayList<>();

        if (typeSize == 0) {
            // The extra-info length is read from bytes 1 and 2, right after the count byte. A zero
            // value yields an empty array instead of null.
            attachInfoLength = ConvertUtil.byte2ToInt(bytes[1], bytes[2]);
            if (attachInfoLength == 0) {
                attachInfo = new byte[0];
            } else {
                attachInfo = Arrays.copyOfRange(bytes, 3, bytes.length);
            }
        } else {
            for (int i = 0; i < typeSize; i++) {
                // Entry i spans [3i+3, 3i+6), so i = 0 reads bytes 3–5 and i = 1 reads bytes 6–8.
                // Arrays.copyOfRange pads an entry with zeros when it runs past the end, and
                // throws once start exceeds the array length.
                int start = 3*i + 3;
                int end = 3*(i+1) + 3;
                reportList.add(new ReportCount(Arrays.copyOfRange(bytes, start, end)));
                TimeUtil.sleep(1L);
            }

            // As in the branch above, the length comes from bytes 1 and 2; the extra info follows
            // the entries, from index 3n + 3 to the end of the array.
            attachInfoLength = ConvertUtil.byte2ToInt(bytes[1], bytes[2]);
            if (attachInfoLength == 0) {
                attachInfo = new byte[0];
            } else {
                attachInfo = Arrays.copyOfRange(bytes, 3 * typeSize + 3, bytes.length);
            }
        }
    }

    public int getTypeSize() {
        return typeSize;
    }

    public List<ReportCount> getReportList() {
        return reportList;
    }

    public int getAttachInfoLength() {
        return attachInfoLength;
    }

    public byte[] getAttachInfo() {
        return attachInfo;
    }

    public String toShowString() {
        // With no entries, the extra info is not shown at all, even when it is non-empty.
        if (FrameUtil.isEmpty(reportList)) {
            return "无上报数量";
        }

        StringBuilder builder = new StringBuilder();
        for (ReportCount reportCount : reportList) {
            builder.append(reportCount.toShowString());
            TimeUtil.sleep(1L);
        }

        builder.append(ConvertUtil.bytes2HexString(attachInfo));

        return builder.toString();
    }

    @Override
    public String toString() {
        return "F034F104CountReport{" +
                "typeSize=" + typeSize +
                ", reportList=" + reportList +
                ", attachInfoLength=" + attachInfoLength +
                ", attachInfo=" + Arrays.toString(attachInfo) +
                '}';
    }
}
