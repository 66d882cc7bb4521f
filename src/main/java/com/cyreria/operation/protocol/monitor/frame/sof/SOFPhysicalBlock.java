/*
 * Splits one SOF physical block into a one-byte head, the payload and a three-byte check field,
 * and parses the payload as a MacFrame. The head carries a 6-bit serial number plus start (D6) and
 * end (D7) flags, which tell whether a block is single, first or last. The CSV, integrity and log
 * methods delegate to the MacFrame. They fall back to empty or "NULL" output when the block was
 * too short to hold one.
 */
package com.cyreria.operation.protocol.monitor.frame.sof;

import com.cyreria.operation.protocol.monitor.frame.mac.MacFrame;
import com.cyreria.operation.protocol.util.ConvertUtil;
import com.cyreria.operation.protocol.util.FrameUtil;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * 物理块
 */
public class SOFPhysicalBlock {

    /**
     * 物理负载 L_D
     */
    private byte[] physicalLoad;
    /**
     * 物理校验字段 3 octet
     */
    private byte[] physicalCheckSequence;
    /**
     * 物理头 1 octet
     */
    private byte physicalHead;

    private MacFrame macFrame;

    /**
     * A block under five bytes keeps an empty payload, a zeroed three-byte check and a null
     * macFrame. Empty input also leaves the head at 0. Example: a 136-byte block gives a 132-byte
     * payload from bytes 1..132 and the check from bytes 133..135.
     */
    public SOFPhysicalBlock(byte[] data) {
        if (FrameUtil.isEmpty(data)) {
            physicalLoad = new byte[0];
            physicalCheckSequence = new byte[3];
            return;
        }

        // octet 1
        physicalHead = data[0];
        if (data.length < 5) {
            // 长度不足时没有物理负载
            physicalLoad = new byte[0];
            physicalCheckSequence = new byte[3];
            return;
        }

        // 物理负载，物理头之后到校验字段之前
        physicalLoad = Arrays.copyOfRange(data, 1, data.length - 3);
        macFrame = new MacFrame(physicalLoad);

        // 物理校验字段，最后 3 octet
        physicalCheckSequence = Arrays.copyOfRange(data, data.length - 3, data.length);
    }

    public MacFrame macFrame() {
        return macFrame;
    }

    /**
     * SOF帧序列号
     */
    public int getSofSerial() {
        // 00 111111
        return physicalHead & 0x3F;
    }

    /**
     * 帧起始标志位，帧头的第一个octets，D6
     */
    private int getFrameStartFlag() {
        // physicalHead is a signed byte, so the shift sign-extends, and & 1 keeps only bit 6.
        // Example head 0xC5: serial 5, start 1, end 1, which makes it a single-frame block.
        return (physicalHead >> 6) & 1;
    }

    /**
     * 帧结束标志位，帧头的第一个octets，D7
     */
    public int getFrameEndFlag() {
        // For a head with D7 set, the arithmetic shift gives -1, and & 1 turns it into 1.
        return (physicalHead >> 7) & 1;
    }

    public String sofFrameType() {
        if (FrameUtil.isEmpty(physicalLoad)) {
            return "SOF空帧";
        }
        // The class is chosen by payload length alone: 132 bytes is MAC short, 516 is MAC long,
        // and any other non-empty length is MAC extended. Example: a 520-byte block has a 516-byte
        // payload, so it is MAC long.
        if (physicalLoad.length == 132) {
            return "MAC短";
        } else if (physicalLoad.length == 516) {
            return "MAC长";
        } else {
            return "MAC扩展";
        }
    }

    /**
     * These getters return the internal arrays without copying, so a caller who changes them
     * changes this block.
     */
    public byte[] getPhysicalContent() {
        return physicalLoad;
    }

    public byte[] getPhysicalCheckSequence() {
        return physicalCheckSequence;
    }

    public String physicalCheckStr() {
        return ConvertUtil.bytes2HexString(physicalCheckSequence);
    }

    public boolean isSingleFrame() {
        return getFrameStartFlag() == 1 && getFrameEndFlag() == 1;
    }

    public boolean isFrameStart() {
        return getFrameStartFlag() == 1;
    }

    public boolean isFrameEnd() {
        return getFrameEndFlag() == 1;
    }

    /**
     * macFrame is null whenever the block had fewer than five bytes. That is why this method,
     * csvItems and macIntegralityCheckStr have fallbacks.
     */
    public String frameContentCsv() {
        if (macFrame == null) {
            return "NULL";
        }
        return macFrame.frameHeadCsv();
    }

    public List<String> csvItems() {
        if (macFrame == null) {
            return new ArrayList<>();
        }
        return macFrame.csvItemList();
    }

    /**
     * Mac完整性校验
     */
    public String macIntegralityCheckStr() {
        if (macFrame == null) {
            return "";
        }
        return macFrame.integralityCheckStr();
    }


    /**
     * The MacFrame's own text is appended on a new line only when a payload was parsed.
     */
    public String logStr() {
        String str = "物理块头序列号：" + getSofSerial() +
                ", 帧起始标志位：" + getFrameStartFlag()
                + ", 帧结束标志位：" + getFrameEndFlag();
        if (macFrame != null) {
            str = str + "\n" + macFrame.toString();
        }
        return str;

    }


    @Override
    public String toString() {
        return "SOFPhysicalBlock{" +
                "physicalHead=" + physicalHead +
                ", physicalLoad=" + ConvertUtil.bytes2HexString(physicalLoad) +
                ", physicalCheckSequence=" + ConvertUtil.bytes2HexString(physicalCheckSequence) +
                '}';
    }


}
