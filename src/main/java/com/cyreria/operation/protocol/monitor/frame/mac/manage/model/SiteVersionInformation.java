/*
 * Decodes a 10-byte site version record: launch reason, boot version, two-byte software version,
 * two-byte packed version time, vendor code and chip code. toCsvString formats each field as text.
 * softVersion and versionTime unpack the bit-packed fields, and ConvertUtil.bytes2CharsReverse
 * turns the vendor and chip codes into characters.
 */
package com.cyreria.operation.protocol.monitor.frame.mac.manage.model;

import com.cyreria.operation.protocol.monitor.frame.mac.IFrame;
import com.cyreria.operation.protocol.util.ConvertUtil;
import com.cyreria.operation.protocol.util.FrameUtil;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * 站点版本信息
 */
public class SiteVersionInformation implements IFrame {

    /**
     * 系统启动原因
     */
    private int systemLaunchReason;
    /**
     * Boot版本号
     */
    private byte bootVersion;
    /**
     * 软件版本号
     */
    private byte[] softwareVersion;
    /**
     * 版本时间
     */
    private byte[] versionTime;
    /**
     * 厂商代码
     */
    private byte[] vendorCode;
    /**
     * 芯片代码
     */
    private byte[] chipCode;

    public SiteVersionInformation(byte[] msduData) {
        // Shorter input leaves every array field null.
        if (FrameUtil.isEmpty(msduData) || msduData.length < 10) {
            return;
        }
        this.systemLaunchReason = msduData[0] & 0xff;
        this.bootVersion = msduData[1];
        this.softwareVersion = Arrays.copyOfRange(msduData, 2, 4);
        this.versionTime = Arrays.copyOfRange(msduData, 4, 6);
        this.vendorCode = Arrays.copyOfRange(msduData, 6, 8);
        this.chipCode = Arrays.copyOfRange(msduData, 8, 10);
    }

    /**
     * Splits the two bytes into four nibbles and prints them as first.second third.fourth, with
     * the middle two run together; for example, 0x12, 0x34 give "1.23.4".
     */
    public String softVersion(byte[] bytes) {
        int value0 = (bytes[0] >> 4) & 0xf;
        int value1 = (bytes[0] >> 0) & 0xf;
        int value2 = (bytes[1] >> 4) & 0xf;
        int value3 = (bytes[1] >> 0) & 0xf;
        return value0 + "." + value1 + value2 + "." + value3;
    }

    /**
     * The year is the low 7 bits of byte 0. The month takes its low bit from bit 7 of byte 0 and
     * its upper three bits from bits 0-2 of byte 1. The day is bits 3-7 of byte 1.
     */
    public String versionTime(byte[] bytes) {
        int year = bytes[0] & 0x7f;
        int monthHigh = bytes[1] & 0x07;
        int monthLow = (bytes[0] >> 7) & 0x01;
        int day = (bytes[1] >> 3) & 0x01F;
        return year + "年" + (monthHigh << 1 | monthLow & 0xf) + "月" + day + "日";
    }

    public String vendorCodeStr() {
        // A null result from the conversion gives an empty string.
        char[] chars = ConvertUtil.bytes2CharsReverse(this.vendorCode);
        return chars == null ? "" : new String(chars);
    }

    public String chipCodeStr() {
        char[] chars = ConvertUtil.bytes2CharsReverse(this.chipCode);
        return chars == null ? "" : new String(chars);
    }

    @Override
    public List<String> csvItemList() {
        return new ArrayList<>();
    }

    @Override
    public String toCsvString() {
        // The boot version is masked so it prints as 0-255 rather than as a signed byte.
        return launchReason(systemLaunchReason) + "（启动原因）" + (bootVersion & 0xff) + "（Boot版本号）" + softVersion(softwareVersion) + "（软件版本号）"
                + versionTime(versionTime) + "（版本时间）" + vendorCodeStr() + "（厂商代码）" + chipCodeStr() + "（芯片代码）";
    }

    /**
     * Codes 0 to 3 have names; any other code prints as reserved.
     */
    public String launchReason(int value) {
        if (value == 0) return "正常启动";
        else if (0x01 == value) return "断电重启";
        else if (0x02 == value) return "看门狗复位";
        else if (0x03 == value) return "程序指针异常";
        else return "保留";

    }
}
