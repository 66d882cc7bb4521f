/*
 * Turns a 3761 measuring point wiring byte into text of the form value(description), with the
 * byte's signed decimal value first. Bits 0 and 1 choose the wiring, and only for single-phase,
 * with both bits set, do bits 2 and 3 add the phase. The two methods share this bit layout and
 * differ only in their resource strings and in the comma before the phase.
 */
package com.cyreria.operation.frame.parse;

import com.cyreria.operation.R;
import com.cyreria.operation.utils.ResourceUtil;

/**
 * 描述：3761帧解析工具类
 */

public class Parser3761Utils {
    /**
     * 简易计量点接线方式解析
     *
     * @param source 计量点接线方式
     * @return 计量点接线方式
     */
    public static String simpleMeasurePointWiringMode3761(final byte source) {
        // A byte above 0x7F prints as a negative number here, because Java bytes are signed.
        StringBuilder stringBuilder = new StringBuilder(source + "(");

        // Example: 0x07 has low bits 3, single-phase, and bits 2 and 3 equal to 1, phase A, giving
        // 7( followed by the single-phase text, the phase A text and ).
        int temp = source & 0x03;
        if (0x03 == temp) {
            // 单相表
            stringBuilder.append(getResString(R.string.phase_single));

            // 相位
            temp = source >> 2;
            // The shift keeps the sign bits of a negative byte, but the mask leaves only the two
            // phase bits.
            temp &= 0x03;
            if (0x01 == temp) {
                stringBuilder.append(getResString(R.string.phase_a));
                stringBuilder.append(")");
            } else if (0x02 == temp) {
                stringBuilder.append(getResString(R.string.phase_b));
                stringBuilder.append(")");
            } else if (0x03 == temp) {
                stringBuilder.append(getResString(R.string.phase_c));
                stringBuilder.append(")");
            } else {
                // Phase bits of 0 name no phase and give the unknown text.
                stringBuilder.append(getResString(R.string.unknown));
                stringBuilder.append(")");
            }

            return stringBuilder.toString();
        } else if (0x01 == temp) {
            // 三相三线
            stringBuilder.append(getResString(R.string.phase_3_line_3));
            stringBuilder.append(")");
        } else if (0x02 == temp) {
            // 三相四线
            stringBuilder.append(getResString(R.string.phase_3_line_4));
            stringBuilder.append(")");
        } else {
            // 不可互换
            stringBuilder.append(getResString(R.string.deny_alternate));
            stringBuilder.append(")");
        }

        return stringBuilder.toString();
    }

    /**
     * 获取电表的接线方式
     *
     * @param source 接线方式
     * @return 接线方式
     */
    public static String measurePointWiringMode3761(final byte source) {
        StringBuilder stringBuilder = new StringBuilder(source + "(");

        // Low bits 1 and 2 mean three-phase three-wire and four-wire, 3 means single-phase and 0
        // is the alternate case.
        int temp = source & 0x03;

        if (0x03 == temp) {
            // 为单相表
            stringBuilder.append(getResString(R.string.wiring_method_meter_phase1));

            // 相位
            temp = source >> 2;
            temp &= 0x03;

            // Here the phase text follows the single-phase text after a comma and a space.
            if (0x01 == temp) {
                stringBuilder.append(", ");
                stringBuilder.append(getResString(R.string.wiring_phase_a));
                stringBuilder.append(")");
            } else if (0x02 == temp) {
                stringBuilder.append(", ");
                stringBuilder.append(getResString(R.string.wiring_phase_b));
                stringBuilder.append(")");
            } else if (0x03 == temp) {
                stringBuilder.append(", ");
                stringBuilder.append(getResString(R.string.wiring_phase_c));
                stringBuilder.append(")");
            } else {
                stringBuilder.append(", ");
                stringBuilder.append(getResString(R.string.wiring_phase_uncertain));
                stringBuilder.append(")");
            }

            return stringBuilder.toString();
        } else if (0x01 == temp) {
            // 三相三线
            stringBuilder.append(getResString(R.string.wiring_method_phase3_line3));
            stringBuilder.append(")");
        } else if (0x02 == temp) {
            // 三相四线
            stringBuilder.append(getResString(R.string.wiring_method_phase3_line4));
            stringBuilder.append(")");
        } else {
            // 表示该测量点除了可以接入表外，还同时可以接入三相三线、三相四线、单相测量装置中的任何一种
            stringBuilder.append(getResString(R.string.wiring_method_alternate));
            stringBuilder.append(")");
        }

        return stringBuilder.toString();
    }

    /**
     * 通过资源文件ID获取对应的文字内容
     *
     * @param id 文字资源文件ID
     * @return 文字内容
     */
    private static String getResString(final int id) {
        return ResourceUtil.getString(id);
    }

    private Parser3761Utils() {

    }
}
