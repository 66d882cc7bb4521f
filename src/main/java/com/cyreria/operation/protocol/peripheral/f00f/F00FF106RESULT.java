/*
 * Parses a module version reply in which byte 0 is the FLASH number, bytes 1-4 are the version and
 * bytes 5-7 are the date. A reply shorter than eight bytes keeps only the FLASH number and leaves
 * version and date null, and versionStr, dateStr and toString then depend on how ConvertUtil
 * handles null. Because the fields are final, every return path has to assign all three.
 */
package com.cyreria.operation.protocol.peripheral.f00f;

import com.cyreria.operation.protocol.util.ConvertUtil;
import com.cyreria.operation.protocol.util.FrameUtil;

import java.util.Arrays;

/**
 * description: 获取模块版本状态
 *
 */

public class F00FF106RESULT {

    private final byte flashNo;
    private final byte[] softwareVersion; // 软件版本 = 主版本号高字节+主版本号低字节+次版本号高字节+次版本号低字节

    private final byte[] softwareDate; //软件日期

    public F00FF106RESULT(byte[] receiveBytes) {

        if (FrameUtil.isEmpty(receiveBytes)) {
            softwareVersion = null;
            softwareDate = null;
            flashNo = 0;
            return;
        }
        if (receiveBytes.length < 1) {
            softwareVersion = null;
            softwareDate = null;
            flashNo = 0;
            return;
        }
        this.flashNo = receiveBytes[0];
        // flashNo is already set on this path, so only the two arrays are assigned null.
        if (receiveBytes.length < 8) {
            softwareVersion = null;
            softwareDate = null;
            return;
        }

        byte[] tempBytes = Arrays.copyOfRange(receiveBytes, 1, 5);
        this.softwareVersion = tempBytes;
        tempBytes = Arrays.copyOfRange(receiveBytes, 5, 8);
        this.softwareDate = tempBytes;
    }

    public String versionStr() {
        String versionStr = ConvertUtil.bytes2HexStringReverse(this.softwareVersion);
        StringBuilder builder = new StringBuilder(versionStr);
        builder.insert(6, ".").insert(4, ".").insert(2, ".");
        return builder.toString();
    }

    /**
     * Returns the hex text of the three date bytes with no separators.
     */
    public String dateStr() {
        return ConvertUtil.bytes2HexStringReverse(this.softwareDate);
    }

    @Override
    public String toString() {
        return "FLASH编号: " + flashNo +
                "\n软件版本: " + versionStr() +
                "\n软件日期: " + dateStr();
    }
}
