/*
 * Parses a detection progress report with these fields in order: a step byte, a minutes byte, a
 * two-byte seconds-and-milliseconds field, a two-byte VPP, a two-byte effective value and a
 * two-byte extra length, followed by the extra bytes. showString builds one multi-line message
 * from the step text, the decoded duration, an optional band line and the VPP line, and ends it
 * with a divider.
 */
package com.cyreria.operation.protocol.peripheral.f031;

import android.text.TextUtils;

import com.cyreria.operation.protocol.util.ConvertUtil;
import com.cyreria.operation.protocol.util.FrameUtil;

import java.util.Arrays;

public class ModuleDiscernReport {

    private byte step;

    private byte minute;

    private byte[] ms;

    private byte[] vpp;

    private byte[] effectiveValue;

    private byte[] subjoinLength;

    private byte[] subjoin;

    /**
     * Needs at least ten bytes. subjoin takes everything from offset 10 to the end, whatever value
     * subjoinLength holds.
     */
    public ModuleDiscernReport(byte[] userData) {
        this.step = userData[0];
        this.minute = userData[1];
        this.ms = Arrays.copyOfRange(userData, 2, 4);
        this.vpp = Arrays.copyOfRange(userData, 4, 6);
        this.effectiveValue = Arrays.copyOfRange(userData, 6, 8);
        this.subjoinLength = Arrays.copyOfRange(userData, 8, 10);
        this.subjoin = Arrays.copyOfRange(userData, 10, userData.length);
    }

    /**
     * Example: minute 2 with ms bytes 0x0D 0x2C gives second 0x0D >> 2 = 3 and milliseconds (1 <<
     * 8) | 0x2C = 300. The text reads 2分钟3秒300毫秒.
     */
    public String detectionDuration() {
        int min = minute & 0xFF;
        byte[] mss = ms;
        // upper 6 bits of the first byte are seconds, the remaining 10 bits milliseconds
        int second = (mss[0] >> 2) & 0x3F;
        int msu1 = (mss[0] & 0x03) << 8;
        int msu2 = mss[1] & 0xFF;
        int msu3 = (msu1 | msu2) & 0x3FF;
        return min + "分钟" + second + "秒" + msu3 + "毫秒";
    }

    /**
     * Uses the same type codes as F031RESULT. Types 1, 4 and 6 name the step in progress and type
     * 2 always reads unspecified. Type 5, and any step not listed, give an empty string.
     */
    public String stepDescription(byte type) {
        if (1 == type) {
            if (1 == step)
                return "正在初始化";
            else if (2 == step)
                return "设置表从节点";
            else if (3 == step)
                return "电能表组网";
            else if (4 == step)
                return "STA路由抄表";
            else if (5 == step)
                return "并发抄表";
        } else if (2 == type) {
            return "未明确步骤";
        } else if (4 == type) {
            if (1 == step)
                return "正在初始化";
            else if (2 == step)
                return "正在配置档案";
            else if (3 == step)
                return "正在组网测试";
            else if (4 == step)
                return "抄表测试(衰减PA)";
            else if (5 == step)
                return "正在并发抄表";
            else if (6 == step)
                return "正在事件上报";
            else if (7 == step)
                return "抄表测试(正常PA)";
        } else if (5 == type) {
            return "";
        } else if (6 == type) {
            if (1 == step)
                return "正在初始化";
            else if (2 == step)
                return "正在配置频段";
            else if (3 == step)
                return "正在配置档案";
            else if (4 == step)
                return "正在组网测试";
            else if (5 == step)
                return "抄表测试(衰减PA)";
            else if (6 == step)
                return "并发抄表";
            else if (7 == step)
                return "抄表测试(正常PA)";
        }
        return "";
    }

    public String showString(byte type) {
        String vppStr = FrameUtil.hplcSignVPP(vpp);
        StringBuilder builder = new StringBuilder();
        builder.append("检测步骤：")
                .append(step & 0xFF)
                .append(", ")
                .append(this.stepDescription(type))
                .append("\n");
        builder.append("检测时长：")
                .append(detectionDuration());
        int value = ConvertUtil.byte2ToInt(effectiveValue[0], effectiveValue[1]);
        // The effective value is shown as a band line only when it is below 4.
        if (value < 4) {
            builder.append("\n");
            builder.append("检测频段：")
                    .append(value);
        }
        // The divider closes the text in both branches. The VPP line is added only when
        // hplcSignVPP returns non-empty text.
        if (!TextUtils.isEmpty(vppStr)) {
            builder.append("\n");
            builder.append("HPLC载波信号强度：")
                    .append(vppStr)
                    .append("\n")
                    .append("----------------------------");
        } else {
            builder.append("\n");
            builder.append("----------------------------");
        }
        return builder.toString();
    }

}
