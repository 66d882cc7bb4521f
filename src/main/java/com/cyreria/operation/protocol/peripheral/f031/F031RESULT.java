/*
 * Parses a module self-identification result: a type byte, a module ID length and format, the
 * module ID, a 24-byte chip ID, a two-byte response length and the response data. The type decides
 * how the response is shown. Type 0 shows a date, type 1 shows Error33 text plus a step failure
 * description, and type 2 hands the data to ModuleDiscernReport.
 */
package com.cyreria.operation.protocol.peripheral.f031;

import com.cyreria.operation.frame.parse.ParseUtils;
import com.cyreria.operation.protocol.peripheral.error.Error33;
import com.cyreria.operation.protocol.util.ConvertUtil;
import com.cyreria.operation.protocol.util.FrameUtil;
import com.cyreria.operation.ui.bluetooth.utils.PeripheralUtil;

import java.util.Arrays;

/**
 * F031RESULT
 * 模块自识别结果信息
 */
public class F031RESULT {

    private byte dataType;

    // 模块ID长度
    private byte moduleIdLength;

    // 模块ID格式
    private byte moduleIdFormat;

    // 模块ID
    private byte[] moduleId;

    // 芯片ID
    private byte[] chipId;

    // 响应数据长度
    private byte[] responseDataLength;

    // 响应数据
    private byte[] responseData;

    /**
     * Each piece is copied only if the array is long enough for it, and the first shortfall
     * returns, leaving that field and all later ones null. Example: a module ID length of 6 puts
     * the module ID at 3 to 9, the chip ID at 9 to 33, the length at 33 to 35 and the data from
     * 35.
     */
    public F031RESULT(byte[] userData) {
        if (FrameUtil.isEmpty(userData) || userData.length < 3) return;
        this.dataType = userData[0];
        this.moduleIdLength = userData[1];
        this.moduleIdFormat = userData[2];

        // Masking with 0xFF keeps lengths from 128 to 255 positive instead of giving negative
        // offsets.
        int moduleIdEnd = 3 + (moduleIdLength & 0xFF);
        if (userData.length < moduleIdEnd) return;
        this.moduleId = Arrays.copyOfRange(userData, 3, moduleIdEnd);

        int chipIdEnd = moduleIdEnd + 24;
        if (userData.length < chipIdEnd) return;
        this.chipId = Arrays.copyOfRange(userData, moduleIdEnd, chipIdEnd);

        int respEnd = chipIdEnd + 2;
        if (userData.length < respEnd) return;
        this.responseDataLength = Arrays.copyOfRange(userData, chipIdEnd, respEnd);

        byte[] lengthData = responseDataLength;
        int dataLength = ConvertUtil.byte2ToInt(lengthData[0], lengthData[1]);
        if (userData.length < respEnd + dataLength) return;
        this.responseData = Arrays.copyOfRange(userData, respEnd, respEnd + dataLength);
    }

    public boolean isNormalData() {
        return dataType() == 0;
    }

    public boolean isErrorData() {
        return dataType() == 1;
    }

    public boolean isReportData() {
        return dataType() == 2;
    }

    public int dataType() {
        return dataType & 0xFF;
    }

    /**
     * The format byte picks the decoder: 1 is BCD, 2 is binary and 3 is ASCII. Any other value,
     * such as 0, falls back to plain hex.
     */
    public String getModuleId() {
        if (FrameUtil.isEmpty(moduleId)) return "";
        if (moduleIdFormat == 1) return ParseUtils.parseIdBCD(this.moduleId, false, false);
        if (moduleIdFormat == 2) return ParseUtils.parseIdBIN(this.moduleId, false);
        if (moduleIdFormat == 3) return ParseUtils.parseIdASCII(this.moduleId, false);
        return ConvertUtil.bytes2HexString(this.moduleId);
    }

    public String getChipId() {
        if (FrameUtil.isEmpty(chipId)) return "";
        return ConvertUtil.bytes2HexString(this.chipId);
    }

    /**
     * Each of the first three response bytes is written as two hex digits for year, month and day,
     * and byte 3 is the weekday. A shorter or missing response returns an error text with the raw
     * hex.
     */
    public String getNormalDataDate() {
        if (FrameUtil.isEmpty(responseData) || responseData.length < 4)
            return "数据格式不正确: " + ConvertUtil.bytes2HexString(responseData);
        String date = "20" + ConvertUtil.byte2HexString(responseData[0]) +
                "-" + ConvertUtil.byte2HexString(responseData[1]) +
                "-" + ConvertUtil.byte2HexString(responseData[2]);
        String week = PeripheralUtil.peripheralWeekDate(responseData[3]);
        return "模块ID：" + getModuleId() + "\n" +
                "芯片ID：" + getChipId() + "\n" +
                date.concat(" ").concat(week);
    }

    /**
     * Requires responseData to hold at least one byte. The step code is the upper six bits of the
     * first byte; for example, 0x0D shifts to 3 and masks to 3.
     */
    public String getErrorDataErr(byte type) {
        String result = Error33.error33(responseData);
        int errType = (this.responseData[0] >> 2) & 0x3F;
        String err = stepErrorDescription(type, errType);
        return result + "\n" + err;
    }

    public String getReportData(byte type) {
        ModuleDiscernReport report = new ModuleDiscernReport(this.responseData);
        return report.showString(type);
    }

    /**
     * Types 1, 4 and 6 map codes to failed steps. Types 2 and 5 always give the unspecified-step
     * text, whatever the code. Unknown types or codes give an empty string.
     */
    private String stepErrorDescription(byte type, int errType) {
        if (1 == type) {
            if (1 == errType) return "初始化失败";
            else if (2 == errType) return "设置表从节点失败";
            else if (3 == errType) return "电能表组网失败";
            else if (4 == errType) return "STA路由抄表失败";
            else if (5 == errType) return "并发抄表失败";
            else if (50 == errType) return "测试过程中，模块断开";
            else if (51 == errType) return "测试过程中，检测不到12V";
        } else if (2 == type) {
            return "未明确步骤";
        } else if (4 == type) {
            if (1 == errType) return "初始化失败";
            else if (2 == errType) return "配置档案失败";
            else if (3 == errType) return "组网失败";
            else if (4 == errType) return "抄表失败";
            else if (5 == errType) return "并发抄表失败";
            else if (6 == errType) return "事件上报失败";
            else if (48 == errType) return "启动HPLC程序失败";
            else if (50 == errType) return "测试过程中，模块断开";
            else if (51 == errType) return "测试过程中，检测不到12V";
        } else if (5 == type) {
            return "未明确步骤";
        } else if (6 == type) {
            if (1 == errType) return "初始化失败";
            else if (2 == errType) return "配置频段失败";
            else if (3 == errType) return "配置档案失败";
            else if (4 == errType) return "组网失败";
            else if (5 == errType) return "抄读数据失败";
            else if (6 == errType) return "并发抄表失败";
            else if (48 == errType) return "启动HPLC程序失败";
            else if (50 == errType) return "测试过程中，模块断开";
            else if (51 == errType) return "测试过程中，检测不到12V";
        }
        return "";
    }
}
