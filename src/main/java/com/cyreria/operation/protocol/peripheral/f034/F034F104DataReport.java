/*
 * Parses one backplane frame record into a 2-byte peak-to-peak value, a 2-byte effective value, a
 * frame-type byte, a 2-byte frame length and the frame bytes. It formats them for display with
 * FrameUtil.hplcSignVPP and hex output. The input needs at least 7 bytes, and everything from
 * index 7 on is taken as the frame.
 */
package com.cyreria.operation.protocol.peripheral.f034;

import com.cyreria.operation.protocol.util.ConvertUtil;
import com.cyreria.operation.protocol.util.FrameUtil;

import java.util.Arrays;

/**
 * 背板上报数据条目
 */

public class F034F104DataReport {
    private byte[] vpp;
    private byte[] effectiveValue;
    private byte type;
    private int length;
    private byte[] frame;


    public F034F104DataReport(byte[] bytes) {
        vpp = Arrays.copyOfRange(bytes, 0, 2);
        effectiveValue = Arrays.copyOfRange(bytes, 2, 4);
        type = bytes[4];
        // The declared length is only displayed; frame is not trimmed to it, so the two can
        // differ.
        length = ConvertUtil.byte2ToInt(bytes[5], bytes[6]);
        frame = Arrays.copyOfRange(bytes, 7, bytes.length);
    }

    /**
     * 上报类型
     * @return 上报类型
     */
    public String typeStr() {
        // Only 0x01–0x03 have their own names; any other value, including 0, is labelled a beacon
        // frame.
        if (type == 0x01) {
            return "SOF帧";
        } else if (type == 0x02) {
            return "ACK帧";
        } else if (type == 0x03) {
            return "协调帧";
        } else {
            return "信标帧";
        }
    }

    public String toShowString() {
        // The fields are joined with no separator between them, and the frame bytes follow "->" as
        // hex.
        return typeStr() + "信号峰峰值: " + FrameUtil.hplcSignVPP(vpp)
                + "信号有效值: " + FrameUtil.hplcSignVPP(effectiveValue)
                + "帧长度: " + length + "->"
                + ConvertUtil.bytes2HexString(frame);
    }

    @Override
    public String toString() {
        return "MonitorReportData{" +
                "vpp=" + FrameUtil.hplcSignVPP(vpp) +
                ", effectiveValue=" + FrameUtil.hplcSignVPP(effectiveValue) +
                ", type=" + typeStr() +
                ", length=" + length +
                ", frame=" + Arrays.toString(frame) +
                '}';
    }
}
