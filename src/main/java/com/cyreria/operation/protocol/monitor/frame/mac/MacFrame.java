/*
 * Splits a raw MAC frame into header, MSDU and a four-byte integrity check. The header is 28 bytes
 * when bit 3 of byte 11 says MAC addresses are carried, and 16 bytes otherwise. MacFrameHead
 * parses the header, and its MSDU length decides where the payload ends. Input too short for the
 * header leaves every array empty and frameHead null; frameHeadCsv, csvItemList and toString check
 * for this before use.
 */
package com.cyreria.operation.protocol.monitor.frame.mac;

import com.cyreria.operation.protocol.util.ConvertUtil;
import com.cyreria.operation.protocol.util.FrameUtil;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class MacFrame {

    public MacFrame(byte[] bytes) {
        // hasMac reads bytes[11], so at least 12 bytes are needed
        if (FrameUtil.isEmpty(bytes) || bytes.length < 12) {
            defaultValue();
            return;
        }
        if (hasMac(bytes)) {
            if (bytes.length < 28) {
                defaultValue();
                return;
            }
            // 28 bytes is the 16-byte fixed head plus two 6-byte MAC addresses.
            this.macFrameHead = Arrays.copyOfRange(bytes, 0, 28);
        } else {
            if (bytes.length < 16) {
                defaultValue();
                return;
            }
            this.macFrameHead = Arrays.copyOfRange(bytes, 0, 16);
        }

        this.frameHead = new MacFrameHead(macFrameHead);
        int msduLength = frameHead.msduLength();
        // Example: a 16-byte head and MSDU length 10 give MSDU bytes 16–25 and check bytes 26–29,
        // so 30 bytes are needed for both.
        int msduEndIndex = macFrameHead.length + msduLength;
        // A truncated MSDU leaves both msdu and integralityCheck empty. A missing check alone
        // keeps the MSDU and leaves only the check empty.
        if (bytes.length < msduEndIndex) {
            this.msdu = new byte[0];
            this.integralityCheck = new byte[0];
        } else {
            this.msdu = Arrays.copyOfRange(bytes, macFrameHead.length, msduEndIndex);
            if (bytes.length < msduEndIndex + 4) {
                this.integralityCheck = new byte[0];
            } else {
                this.integralityCheck = Arrays.copyOfRange(bytes, msduEndIndex, msduEndIndex + 4);
            }
        }
    }

    private void defaultValue() {
        this.macFrameHead = new byte[0];
        this.msdu = new byte[0];
        this.integralityCheck = new byte[0];
    }

    /**
     * mac帧头
     */
    private byte[] macFrameHead;
    private MacFrameHead frameHead;
    /**
     * mac协议数据单元
     */
    private byte[] msdu;
    /**
     * 帧完整性校验
     */
    private byte[] integralityCheck;

    // 是否携带MAC地址
    public boolean hasMac(byte[] bytes) {
        return ((bytes[11] >> 3) & 0x01) == 1;
    }

    public String frameHeadCsv() {
        if (frameHead == null) return "";
        return frameHead.toCsvString();
    }

    public byte[] msdu() {
        return msdu;
    }


    public List<String> csvItemList() {
        if (frameHead == null || FrameUtil.isEmpty(msdu)) return new ArrayList<>();
        // MacMessageUtil picks the message type from the header and MSDU. An empty list is
        // returned when either one is absent.
        return MacMessageUtil.getFrameMsg(frameHead, msdu).csvItemList();
    }

    public String integralityCheckStr() {
        return ConvertUtil.bytes2HexString(integralityCheck);
    }

    public MacFrameHead frameHead() {
        return this.frameHead;
    }

    @Override
    public String toString() {
        String msduStr = ConvertUtil.bytes2HexString(msdu);
        // Falls back to MSDU hex when there is no header or no payload to decode.
        if (frameHead != null && !FrameUtil.isEmpty(msdu)) {
            IFrame message = MacMessageUtil.getFrameMsg(frameHead, msdu);
            msduStr = message.toCsvString();
        }
        return "MacFrame{" +
                "macFrameHead=" + ConvertUtil.bytes2HexString(macFrameHead) +
                ", frameHead=" + frameHead +
                ", msdu=" + msduStr +
                ", integralityCheck=" + ConvertUtil.bytes2HexString(integralityCheck) +
                '}';
    }
}
