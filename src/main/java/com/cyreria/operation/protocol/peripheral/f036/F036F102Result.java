/*
 * Parses a version reply in which byte 0 is the module type, byte 1 is the length of the version
 * block, and the block holds 8-byte records in the order bootloader, cpu0, cpu1link, pz and, only
 * for length 40, cpu1app. Length 0 gives five all-zero records, while any other length leaves the
 * record arrays unassigned. The accessors hand the records out, the cpu ones trimmed to seven
 * bytes. resultBootStr turns each record into one line of text through toBootVersion.
 */
package com.cyreria.operation.protocol.peripheral.f036;

import com.cyreria.operation.protocol.util.ConvertUtil;
import com.cyreria.operation.protocol.util.FrameUtil;

import java.util.Arrays;

/**
 * 版本信息
 */
public class F036F102Result {
    private byte moduleType;
    private byte versionLength;
    private byte[] cpu0;
    private byte[] cpu1link;
    private byte[] pz;
    private byte[] bootloader;
    private byte[] cpu1app;

    public F036F102Result(byte[] data) {
        if (FrameUtil.isEmpty(data)) {
            moduleType = 0;
            versionLength = 0;
            return;
        }
        int index = 0;
        moduleType = data[index++];
        versionLength = data[index++];
        // Masked so that a length byte of 128 or more compares as a positive value.
        int length = versionLength & 0xff;
        if (length == 0) {
            cpu0 = new byte[8];
            cpu1link = new byte[8];
            pz = new byte[8];
            bootloader = new byte[8];
            cpu1app = new byte[8];
        } else if (length == 32) {
            // BOOTLOADER
            bootloader = Arrays.copyOfRange(data, index, index += 8);
            // The index += 8 inside each call moves the cursor past the slice just taken, so for
            // length 32 the records span bytes 2..9, 10..17, 18..25 and 26..33. Arrays.copyOfRange
            // fills zeros past the end of a short data array.
            cpu0 = Arrays.copyOfRange(data, index, index += 8);
            cpu1link = Arrays.copyOfRange(data, index, index += 8);
            pz = Arrays.copyOfRange(data, index, index += 8);
            cpu1app = new byte[8];
        } else if (length == 40) {
            // BOOTLOADER
            bootloader = Arrays.copyOfRange(data, index, index += 8);
            cpu0 = Arrays.copyOfRange(data, index, index += 8);
            cpu1link = Arrays.copyOfRange(data, index, index += 8);
            pz = Arrays.copyOfRange(data, index, index += 8);
            // The 40-byte form adds cpu1app at bytes 34..41.
            cpu1app = Arrays.copyOfRange(data, index, index += 8);
        }
    }

    /**
     * 模块类型
     * 1：CCO模块
     * 2：STA单相模块
     * 3：STA三相模块
     */
    public int moduleType() {
        return moduleType & 0xff;
    }

    public byte[] bootloader()  {
        return bootloader;
    }

    public boolean isCCO() {
        return (moduleType & 0xff) == 1;
    }

    public boolean isSTA() {
        int type = moduleType & 0xff;
        return type == 2 || type == 3;
    }

    public boolean typeInvalid() {
        int type = moduleType & 0xff;
        return type != 1 && type != 2 && type != 3;
    }

    /**
     * Returns a new copy of the first 7 bytes, dropping the eighth, or 7 zero bytes when there is
     * no record.
     */
    public byte[] cpu0() {
        if (FrameUtil.isEmpty(cpu0)) {
            return new byte[7];
        }
        return Arrays.copyOfRange(cpu0, 0, 7);
    }

    public byte[] cpu1link() {
        if (FrameUtil.isEmpty(cpu0)) {
            return new byte[7];
        }
        return Arrays.copyOfRange(cpu1link, 0, 7);
    }

    public byte[] pz() {
        return pz;
    }

    public byte[] cpu1app() {
        if (FrameUtil.isEmpty(cpu0)) {
            return new byte[7];
        }
        return Arrays.copyOfRange(cpu1app, 0, 7);
    }

    public boolean temp1020N() {
        return !FrameUtil.isEmpty(pz) && FrameUtil.equals(pz, new byte[8]);
    }

    public String resultBootStr() {
        StringBuilder builder = new StringBuilder();
        builder.append("CPU0        : ").append(toBootVersion(cpu0)).append("\n");
        builder.append("CPU1 NM     : ").append(toBootVersion(cpu1link)).append("\n");
        // The CPU1 APP line is printed only when that record differs from eight zero bytes, which
        // is how the 32-byte form stores it.
        if (!FrameUtil.equals(cpu1app, new byte[8])) {
            builder.append("CPU1 APP    : ").append(toBootVersion(cpu1app)).append("\n");
        }
        builder.append("PZ          : ").append(toBootVersion(pz)).append("\n");
        builder.append("BOOTLoader  : ").append(toBootVersion(bootloader));
        return builder.toString();
    }

    // 版本格式：字节6.字节5.字节4-字节0~3逆序
    private String toBootVersion(byte[] data) {
        if (FrameUtil.isEmpty(data)) {
            return "版本信息为空";
        }
        // With data {0x78, 0x56, 0x34, 0x12, 0x03, 0x02, 0x01, 0x00} this reads bytes 6, 5, 4 as
        // "01.02.03" and bytes 3..0 as "12345678", giving "01.02.03-12345678". Byte 7 is never
        // read.
        int index = 6;
        String part1 = ConvertUtil.byte2HexString(data[index--]) + "." +
                ConvertUtil.byte2HexString(data[index--]) + "." + ConvertUtil.byte2HexString(data[index--]);
        index = 0;
        String part2 = ConvertUtil.bytes2HexStringReverse(Arrays.copyOfRange(data, index, index += 4));
        return part1 + "-" + part2;
    }

}
