/*
 * Parses a flash upgrade status reply: always the FLASH number and version state, and, when the
 * payload is long enough, the software version, date, total packets, transferred packets and
 * packet length. A partial payload leaves the later fields null, and the formatters and counters
 * read those fields, so callers should use them only after a full 15-byte reply.
 */
package com.cyreria.operation.protocol.peripheral.f00f;

import com.cyreria.operation.protocol.util.ConvertUtil;
import com.cyreria.operation.protocol.util.FrameUtil;

import java.util.Arrays;

public class F00FF104RESULT {

    private byte[] softwareVersion; // 软件版本
    private byte flashNo; // FLASH编号
    private byte[] softwareDate; // 软件日期
    private byte[] filePacketSize; // 软件总包数
    private byte[] transferredPacket; // 已传输包数
    private byte[] packetLength; // 包长度
    /**
     * None of the state checks match the default 0x0A, so a payload shorter than two bytes makes
     * all five flags return false.
     */
    private byte versionState = 0x0A; // 版本状态(0 FLASH忙 1 正在升级 2 版本已经是最新 3 需要进行升级 4 不含有升级信息)

    public F00FF104RESULT(byte[] receiveBytes) {
        if (FrameUtil.isEmpty(receiveBytes)) {
            return;
        }
        // Fewer than two bytes leaves every field at its default.
        if (receiveBytes.length < 2) {
            return;
        }
        this.flashNo = receiveBytes[0];
        this.versionState = receiveBytes[1];

        // Layout of a full reply: byte 0 FLASH number, 1 state, 2-5 version, 6-8 date, 9-10 total
        // packets, 11-12 transferred packets, 13-14 packet length, and anything after byte 14 is
        // ignored. A reply of 2 to 14 bytes keeps only the first two fields.
        if (receiveBytes.length < 15) {
            return;
        }
        byte[] tempBytes = Arrays.copyOfRange(receiveBytes, 2, 6);
        this.softwareVersion = tempBytes;
        tempBytes = Arrays.copyOfRange(receiveBytes, 6, 9);
        this.softwareDate = tempBytes;
        tempBytes = Arrays.copyOfRange(receiveBytes, 9, 11);
        this.filePacketSize = tempBytes;
        tempBytes = Arrays.copyOfRange(receiveBytes, 11, 13);
        this.transferredPacket = tempBytes;
        tempBytes = Arrays.copyOfRange(receiveBytes, 13, 15);
        this.packetLength = tempBytes;
    }

    public boolean isFlashBusy() {
        return this.versionState == 0x00;
    }

    public boolean inUpgrading() {
        return this.versionState == 0x01;
    }

    public boolean isLatestVersion() {
        return this.versionState == 0x02;
    }

    public boolean containsUpgradeTask() {
        return this.versionState == 0x04;
    }

    public boolean needUpgradeTask() {
        return this.versionState == 0x03;
    }

    public String versionStr() {
        String versionStr = ConvertUtil.bytes2HexStringReverse(this.softwareVersion);
        StringBuilder builder = new StringBuilder(versionStr);
        builder.insert(6, ".").insert(4, ".").insert(2, ".");
        return builder.toString();
    }

    public String dateStr() {
        return ConvertUtil.bytes2HexStringReverse(this.softwareDate);
    }

    /**
     * Each counter combines its two bytes with ConvertUtil.byte2ToInt; after a reply shorter than
     * 15 bytes the array is null and indexing it throws NullPointerException.
     */
    public int filePacketSize() {
        return ConvertUtil.byte2ToInt(this.filePacketSize[0], this.filePacketSize[1]);
    }

    public int transferredPacketNo() {
        return ConvertUtil.byte2ToInt(transferredPacket[0], transferredPacket[1]);
    }

    public int packetLength() {
        return ConvertUtil.byte2ToInt(this.packetLength[0], this.packetLength[1]);
    }

    @Override
    public String toString() {
        // Calls every formatter and counter, so it also needs the full 15-byte reply.
        return "FLASH升级状态" +
                "\nFLASH编号" + this.flashNo +
                "\n版本状态" + this.versionState +
                "\n软件版本" + ConvertUtil.bytes2HexString(this.softwareVersion) + "(" + versionStr() +
                ")\n软件日期" + ConvertUtil.bytes2HexString(this.softwareDate) + "(" + dateStr() +
                ")\n软件总包数" + ConvertUtil.bytes2HexString(this.filePacketSize) + "(" + filePacketSize() +
                ")\n已传输包数" + ConvertUtil.bytes2HexString(this.transferredPacket) + "(" + transferredPacketNo() +
                ")\n包长度" + ConvertUtil.bytes2HexString(this.packetLength) + "(" + packetLength() + ")";
    }

}
