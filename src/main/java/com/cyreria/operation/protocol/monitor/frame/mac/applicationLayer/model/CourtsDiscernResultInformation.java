/*
 * Decodes the data field of a discrimination result into fields: a 10-byte block of TEI, end flag,
 * result code and a 6-byte CCO address. It renders them as labelled, space-separated text, with
 * helper methods turning the two codes into descriptions.
 */
package com.cyreria.operation.protocol.monitor.frame.mac.applicationLayer.model;

import com.cyreria.operation.protocol.util.ConvertUtil;
import com.cyreria.operation.protocol.util.FrameUtil;

import java.util.Arrays;

public class CourtsDiscernResultInformation extends CourtsDiscernData {

    private int TEI, courtsDiscernEndFlag/*台区识别结束标志*/, courtsDiscernResult/*台区识别结果*/;
    private byte[] attachCcoAddr/*正确隶属CCO地址(6)*/;

    public CourtsDiscernResultInformation(byte[] courtsDiscernDataBytes) {
        // Shorter input leaves the numbers zero and attachCcoAddr null, and bytes after index 9
        // are ignored. Both codes are masked to the range 0–255.
        if (FrameUtil.isEmpty(courtsDiscernDataBytes) || courtsDiscernDataBytes.length < 10) return;
        TEI = ConvertUtil.byte2ToInt(courtsDiscernDataBytes[0], courtsDiscernDataBytes[1]);
        courtsDiscernEndFlag = 0XFF & courtsDiscernDataBytes[2];
        courtsDiscernResult = 0XFF & courtsDiscernDataBytes[3];
        attachCcoAddr = Arrays.copyOfRange(courtsDiscernDataBytes, 4, 10);
    }

    private String discernEndStr() {
        //0为识别进行中；1为识别过程结束；其他保留
        if (1 == courtsDiscernEndFlag) return "识别过程结束";
        if (courtsDiscernEndFlag == 0) return "识别进行中";
        return "保留";
    }

    private String discernResultStr() {

        // While the end flag is 0 (still identifying), the result byte gets a generic label
        // whatever its value; only other flags pick a verdict from the result code.
        if (courtsDiscernEndFlag == 0) return "台区识别结果";

        //0为台区识别结果未知；1为是本台区；2为不是本台区
        if (courtsDiscernResult == 0) return "台区识别结果未知";
        if (1 == courtsDiscernResult) return "台区识别结果：是本台区";
        if (2 == courtsDiscernResult) return "台区识别结果：不是本台区";
        return "台区识别结果：保留";
    }

    @Override
    public String toCsvString() {
        // The address bytes are printed in reverse order.
        return "台区判别结果信息 " +
                TEI + "（TEI）" +
                " " + courtsDiscernEndFlag + "（" + discernEndStr() + "）" +
                " " + courtsDiscernResult + "（" + discernResultStr() + "）" +
                " " + ConvertUtil.bytes2HexStringReverse(attachCcoAddr) + "（正确隶属CCO地址）";
    }

}
