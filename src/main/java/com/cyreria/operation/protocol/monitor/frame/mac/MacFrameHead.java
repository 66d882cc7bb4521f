/*
 * Decodes the fixed 16-byte MAC header, plus the two 6-byte MAC addresses that may follow, into
 * bit fields. In fields built here from two bytes, the later byte supplies the high bits. Label
 * methods such as sendTypeStr and msduTypeStr map the int codes to Chinese text for toString and
 * toCsvString. MacFrame reads msduLength to locate the payload and the end of the frame.
 */
package com.cyreria.operation.protocol.monitor.frame.mac;

import com.cyreria.operation.protocol.util.ConvertUtil;
import com.cyreria.operation.protocol.util.FrameUtil;

import java.util.Arrays;

public class MacFrameHead {
    public MacFrameHead(byte[] bytes) {
        // Under 16 bytes nothing is decoded: every int stays 0 and both MAC arrays stay null.
        if (FrameUtil.isEmpty(bytes) || bytes.length < 16) {
            return;
        }
        // Byte 0 is shared: its low nibble is the version and its high nibble the low four bits of
        // the source TEI. So bytes[0]=0x51 and bytes[1]=0x23 give version 1 and source TEI 0x235 =
        // 565.
        this.version = bytes[0] & 0x0F; // 指示协议的版本信息
        this.sourceTEIOrigin = (((bytes[1] << 4) | ((bytes[0] >> 4) & 0x0F)) & 0x0FFF); // 报文原始源站的TEI
        // Byte 3 is shared too: its low nibble is bits 8–11 of the target TEI and its high nibble
        // the send type. So bytes[2]=0x34 and bytes[3]=0x12 give TEI 0x234 = 564 and send type 1
        // (全网广播).
        this.targetTEIOrigin = (((((bytes[3] & 0x0F) << 8) | (bytes[2] & 0xFF))) & 0x0FFF); // 报文原始目的TEI
        this.sendType = (bytes[3] >> 4) & 0x0F; // 帧发送的类型
        this.sendCountLimit = bytes[4] & 0x1F; // 帧发送次数限制
        this.reserve = (bytes[4] >> 5) & 0x07; // 保留
        this.msduSerial = ConvertUtil.byte2ToInt(bytes[5], bytes[6]); // MSDU 序列号
        this.msduType = bytes[7] & 0xFF; // MSDU 类型
        // The length is 11 bits, so 0–2047; bytes[8]=0x20 and bytes[9]=0x01 give 0x120 = 288. The
        // rest of byte 9 holds the reboot count (bits 3–6) and the proxy main-path flag (bit 7).
        this.msduLength = (((bytes[9] & 0x07) << 8) | (bytes[8] & 0xFF)) & 0x07FF; // 整个MSDU 的长度
        this.rebootCount = (bytes[9] >> 3) & 0x0F; // 重启次数
        // The & 0x01 after the shift is needed because a byte with bit 7 set is negative and the
        // shift sign-extends it.
        this.proxyMainPathFlag = (bytes[9] >> 7) & 0x01; // 代理主路径标识
        this.routerHopCountTotal = (bytes[10]) & 0x0F; // 路由总跳数
        this.routerHopCountRemaining = (bytes[10] >> 4) & 0x0F; // 路由剩余跳数
        this.broadcastDirection = (bytes[11]) & 0x03; // 广播方向
        this.repairPathFlag = (bytes[11] >> 2) & 0x01; // 路径修复标志
        // This is the same bit MacFrame.hasMac tests to choose a 28- or 16-byte header.
        this.macAddressFlag = (bytes[11] >> 3) & 0x01; // MAC 地址标志
        this.reserve1 = (((bytes[12] << 4) | ((bytes[11] >> 4) & 0x0F)) & 0x0FFF); // 保留
        this.networkingSerial = bytes[13] & 0xFF; // 组网序列号
        this.reserve2 = bytes[14] & 0xFF; // 保留
        this.reserve3 = bytes[15] & 0xFF; // 保留

        // MAC addresses are read only when the flag is set; otherwise both arrays remain null.
        if (this.macAddressFlag == 1) {
            // A flagged header shorter than 28 bytes gets empty arrays instead, while the int
            // fields above are already decoded.
            if (bytes.length < 28) {
                sourceMacAddressOrigin = new byte[0];
                targetMacAddressOrigin = new byte[0];
                return;
            }
            // Bytes 16–21 are the source address and bytes 22–27 the target.
            sourceMacAddressOrigin = Arrays.copyOfRange(bytes, 16, 22);
            targetMacAddressOrigin = Arrays.copyOfRange(bytes, 22, 28);
        }
    }

    /**
     * 版本 4 bit
     */
    private int version;
    /**
     * 原始源站 TEI 12 bit
     */
    private int sourceTEIOrigin;
    /**
     * 原始目的 TEI 12 bit
     */
    private int targetTEIOrigin;
    /**
     * 发送类型 4 bit
     */
    private int sendType;
    /**
     * 发送次数限值 5 bit
     */
    private int sendCountLimit;
    /**
     * 保留 3 bit
     */
    private int reserve;

    /**
     * MSDU 序列号 16 bit
     */
    private int msduSerial;

    /**
     * MSDU 类型 8 bit
     */
    private int msduType;
    /**
     * MSDU 长度  11 bit
     */
    private int msduLength;
    /**
     * 重启次数 4 bit
     */
    private int rebootCount;
    /**
     * 代理主路径标识 1 bit
     */
    private int proxyMainPathFlag;
    /**
     * 路由总跳数 4 bit
     */
    private int routerHopCountTotal;
    /**
     * 路由剩余跳数 4 bit
     */
    private int routerHopCountRemaining;
    /**
     * 广播方向 2 bit
     */
    private int broadcastDirection;
    /**
     * 路径修复标志 1 bit
     */
    private int repairPathFlag;
    /**
     * MAC 地址标志 1 bit
     */
    private int macAddressFlag;
    /**
     * 保留 12 bit
     */
    private int reserve1;
    /**
     * 组网序列号 8 bit
     */
    private int networkingSerial;

    /**
     * 保留 8 bit
     */
    private int reserve2;
    /**
     * 保留 8 bit
     */
    private int reserve3;

    /**
     * 源 MAC 地址 48 bit
     */
    private byte[] sourceMacAddressOrigin;

    /**
     * 目的 MAC 地址 48 bit
     */
    private byte[] targetMacAddressOrigin;

    public int getSourceTEIOrigin() {
        return sourceTEIOrigin;
    }

    public int getTargetTEIOrigin() {
        return targetTEIOrigin;
    }

    public int getSendType() {
        return sendType;
    }

    public int getMsduSerial() {
        return msduSerial;
    }

    /**
     * Only version 0 is named; every other value is reported as reserved.
     */
    public String versionStr() {
        return version == 0 ? "本标准协议" : "保留";
    }

    /**
     * Codes 0–3 are named and codes 4–15 are reported as reserved.
     */
    public String sendTypeStr() {
        if (sendType == 0) {
            return "单播";
        } else if (1 == sendType) {
            return "全网广播";
        } else if (2 == sendType) {
            return "本地广播";
        } else if (3 == sendType) {
            return "代理广播";
        } else {
            return "保留";
        }
    }

    public String proxyMainPathStr() {
        if (proxyMainPathFlag == 0) {
            return "未启用代理主路径模式";
        } else if (1 == proxyMainPathFlag) {
            return "当前使用代理主路径模式";
        } else {
            return "";
        }
    }

    public String broadcastDirectionStr() {
        if (broadcastDirection == 0) {
            return "双向广播（不限定方向）";
        } else if (1 == broadcastDirection) {
            return "下行广播（从CCO发起广播至STA）";
        } else if (2 == broadcastDirection) {
            return "上行广播（从STA发起广播至CCO）";
        } else {
            return "保留";
        }
    }

    public String repairPathStr() {
        if (repairPathFlag == 0) {
            return "当前报文未触发过路径修复";
        } else if (1 == repairPathFlag) {
            return "当前报文已触发过路径修复";
        } else {
            return "";
        }
    }

    public String macAddressFlagStr() {
        if (macAddressFlag == 0) {
            return "未携带MAC地址";
        } else if (1 == macAddressFlag) {
            return "携带MAC地址";
        } else {
            return "";
        }
    }

    public int msduType() {
        return msduType;
    }

    /**
     * Codes 0, 1–47, 48 and 49 are named, and 50–255 fall into the to-be-extended label.
     */
    public String msduTypeStr() {
        if (msduType == 0) {
            return "网络管理消息";
        } else if (msduType >= 1 && msduType <= 47) {
            return "数据链路层待扩展";
        } else if (48 == msduType) {
            return "应用层报文";
        } else if (49 == msduType) {
            return "IP报文";
        } else {
            return "待扩展";
        }
    }

    /**
     * MacFrame adds this to the header length to find where the MSDU ends and the integrity check
     * begins.
     */
    public int msduLength() {
        return this.msduLength;
    }


    /**
     * Produces one space-separated line of value(label) pairs. Unlike toString, it leaves out
     * msduType, reserve2, reserve3 and the MAC addresses.
     */
    public String toCsvString() {
        return sourceTEIOrigin + "(原始源TEI) " + targetTEIOrigin + "(原始目的TEI) "
                + msduSerial + "(MSDU序列号) " +
                version + "(版本) " + sendType + "(" + sendTypeStr() + ") "
                + sendCountLimit + "(发送次数限制) " +
                reserve + "(保留) "
                + msduLength + "(MSDU长度) "
                + rebootCount + "(重启次数) "
                + proxyMainPathFlag + "(" + proxyMainPathStr() + ") "
                + routerHopCountTotal + "(路由总跳数) " + routerHopCountRemaining + "(路由剩余跳数) "
                + broadcastDirection + "(" + broadcastDirectionStr() + ") "
                + repairPathFlag + "(" + repairPathStr() + ") "
                + macAddressFlag + "(" + macAddressFlagStr() + ") "
                + reserve1 + "(保留) "
                + networkingSerial + "(组网序列号)";
    }

    /**
     * Lists every field with its label text and prints the MAC arrays as hex.
     */
    @Override
    public String toString() {
        return "MacFrameHead{" +
                "版本=" + version + ": " + versionStr() +
                ", 原始源TEI=" + sourceTEIOrigin +
                ", 原始目的TEI=" + targetTEIOrigin +
                ", 发送类型=" + sendType + ": " + sendTypeStr() +
                ", 发送次数限值=" + sendCountLimit +
                ", 保留=" + reserve +
                ", MSDU 序列号=" + msduSerial +
                ", MSDU 类型=" + msduType + ": " + msduTypeStr() +
                ", MSDU 长度=" + msduLength +
                ", 重启次数=" + rebootCount +
                ", 代理主路径标识=" + proxyMainPathFlag + ": " + proxyMainPathStr() +
                ", 路由总跳数=" + routerHopCountTotal +
                ", 路由剩余跳数=" + routerHopCountRemaining +
                ", 广播方向=" + broadcastDirection + ": " + broadcastDirectionStr() +
                ", 路径修复标志=" + repairPathFlag + ": " + repairPathStr() +
                ", MAC地址标志=" + macAddressFlag + ": " + macAddressFlagStr() +
                ", 保留1=" + reserve1 +
                ", 组网序列号=" + networkingSerial +
                ", 保留2=" + reserve2 +
                ", 保留3" + reserve3 +
                ", sourceMacAddressOrigin=" + ConvertUtil.bytes2HexString(sourceMacAddressOrigin) +
                ", targetMacAddressOrigin=" + ConvertUtil.bytes2HexString(targetMacAddressOrigin) +
                '}';
    }
}
