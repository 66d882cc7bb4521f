/*
 * Decodes a protocol-consistency report body into a fixed 11-byte header plus optional trailing
 * bytes, and turns each field into a labelled text line. showString joins the per-field formatters
 * in a fixed order. Only the step label depends on the standard byte passed in; the other fields
 * depend only on the parsed bytes.
 */
package com.cyreria.operation.protocol.peripheral.f032;

import com.cyreria.operation.protocol.util.ConvertUtil;
import com.cyreria.operation.protocol.util.FrameUtil;

import java.util.Arrays;

/**
 * $ ProtocolDiscernReport
 * @描述 CCO/STA 协议一致性测试上报数据
 */
public class ProtocolDiscernReport {
    /**
     * 测试例类别
     */
    private byte   protocolType;
    /**
     * 测试编号
     */
    private byte[] testNumber;
    /**
     * 测试例执行步骤
     */
    private byte   testStep;
    /**
     * 步骤用时, 分
     */
    private byte   testDurationMin;
    /**
     * 步骤用时, 秒, 毫秒
     */
    private byte[] testDurationSec;
    /**
     * 当前测试例执行状态
     */
    private byte   stepState;
    /**
     * 附加信息长度
     */
    private byte[] subjoinLength;
    /**
     * 附加信息
     */
    private byte[] subjoin;

    /**
     * Reading data[8] needs at least 9 bytes, or an exception is thrown. With 9 or 10 bytes,
     * Arrays.copyOfRange pads subjoinLength with zeros, which then counts as no extra info.
     */
    public ProtocolDiscernReport(byte[] data) {
        /*
         * 六部分内容：
         * protocolType, 1B
         * testNumber, 3B
         * testStep, 1B
         * testDuration, 3B
         * stepState, 1B,
         * subjoinLength, 2B
         */
        this.protocolType = data[0];
        this.testNumber = Arrays.copyOfRange(data, 1, 4);
        this.testStep = data[4];
        this.testDurationMin = data[5];
        this.testDurationSec = Arrays.copyOfRange(data, 6, 8);
        this.stepState = data[8];
        this.subjoinLength = Arrays.copyOfRange(data, 9, 11);

        int len = ConvertUtil.byte2ToInt(subjoinLength[0], subjoinLength[1]);
        // A non-zero length only decides whether extra info is kept. The copy takes every byte
        // from index 11 to the end, not exactly len bytes, and a zero length leaves subjoin null.
        if (len > 0) {
            this.subjoin = Arrays.copyOfRange(data, 11, data.length);
        }
    }

    /**
     * 当前执行测试例类别
     *      - 1      CCO
     *      - 其他   STA
     * @return 测试例类别
     */
    public String protocolTypeStr() {
        // Only 0x01 names CCO; every other value, including 0, is reported as STA.
        if (protocolType == 0x01) {
            return "CCO协议一致性测试\n";
        } else {
            return "STA协议一致性测试\n";
        }
    }

    /**
     * 当前执行测试例序号
     *
     * @return 测试例序号
     */
    public String testNumberStr() {
        // Bytes are printed from the highest index down and joined by dots, so stored order {a, b,
        // c} shows as c.b.a.
        return ConvertUtil.byte2HexString(testNumber[2])
                + "." + ConvertUtil.byte2HexString(testNumber[1])
                + "." + ConvertUtil.byte2HexString(testNumber[0]) + "\n";
    }

    /**
     * 当前执行测试例步骤
     *
     * @return 执行测试例步骤
     */
    public String stepStr(byte standard) {
        // standard 1 selects the first step table and any other value selects the second. Because
        // testStep is a signed byte, -16 and -15 match the raw values 0xF0 and 0xF1.
        if (1 == standard) {
            if (1 == testStep) return "获取频段\n";
            if (2 == testStep) return "设置MAC地址\n";
            if (3 == testStep) return "设置白名单\n";
            if (4 == testStep) return "STA1入网测试\n";
            if (5 == testStep) return "STA2入网测试\n";
            if (6 == testStep) return "信标合法性测试\n";

            if (-16 == testStep) return "准备测试\n";
            if (-15 == testStep) return "测试完成\n";
        } else {
            if (1 == testStep) return "设置被测STA电表地址\n";
            if (2 == testStep) return "STA入网\n";
            if (3 == testStep) return "STA发现信标测试\n";
            if (4 == testStep) return "STA转发二级站点关联请求\n";
            if (5 == testStep) return "STA转发目标STA为二级站点的关联确认\n";
            if (6 == testStep) return "STA代理信标测试\n";

            if (-16 == testStep) return "准备测试\n";
            if (-15 == testStep) return "测试完成\n";
        }

        // Unlisted steps fall back to this label, which, unlike the others, has no trailing
        // newline.
        return "一致性检测";
    }

    /**
     * 测试例执行步骤状态
     * - 0      测试例正常执行
     * - 其他   未知错误
     * @return 测试例执行步骤状态
     */
    public String stepStateStr() {
        if (stepState == 0x00) {
            return "测试例正常执行\n";
        } else {
            return "未知错误\n";
        }
    }

    /**
     * 测试例执行步骤用时
     * -> 分钟 1 字节；随后 2 字节中高 6 位为秒，低 10 位为毫秒
     *
     * @return 测试例执行步骤用时
     */
    public String detectionDuration() {
        int minute  = (testDurationMin & 0xFF);
        // The shift on the signed byte sign-extends, so the 0x3F mask is what keeps only the top
        // six bits. For example, bytes 0xA5 0x3C give seconds 41 and ms (1 << 8) | 60 = 316.
        int seconds = (testDurationSec[0] >> 2) & 0x3F;
        int ms      = ((testDurationSec[0] & 0x03) << 8) | (testDurationSec[1] & 0xFF);
        ms = (ms & 0x03FF);

        return minute + "分钟" + seconds + "秒" + ms + "毫秒\n";
    }

    /**
     * 根据数据区是否存在附加信息，选择是否显示“附加信息：”
     */
    public String showString(byte standard) {
        StringBuilder string = new StringBuilder();
        string.append("当前执行测试例类别：")
                .append(protocolTypeStr())
                .append("当前执行测试例序号：")
                .append(testNumberStr())
                .append("当前执行测试例步骤：")
                .append(stepStr(standard))
                .append("当前测试例步骤用时：")
                .append(detectionDuration())
                .append("测试例执行步骤状态：")
                .append(stepStateStr());

        // Extra info is shown as hex only when subjoin was kept and is non-empty.
        if (!FrameUtil.isEmpty(subjoin)) {
            string.append("附加信息：")
                    .append(ConvertUtil.bytes2HexString(subjoin));
        }

        return string.toString();
    }

}
