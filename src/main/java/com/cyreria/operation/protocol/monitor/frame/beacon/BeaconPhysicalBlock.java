/*
 * Splits a beacon physical block into a frame payload, which is passed whole to BeaconFrameLoad,
 * and a trailing three-byte block check sequence.
 */
package com.cyreria.operation.protocol.monitor.frame.beacon;

import com.cyreria.operation.protocol.util.ConvertUtil;

import java.util.Arrays;

/**
 * 信标帧物理块
 */
public class BeaconPhysicalBlock {

    /**
     * frame 帧载荷格式
     */
    private BeaconFrameLoad frameLoad;

    /**
     * 3 Byte 3个字节长度，hex
     * 物理块校验
     */
    private byte[] blockCheckSequence;

    public BeaconPhysicalBlock(byte[] data) {
        // Data must hold at least three bytes, since fewer makes copyOfRange throw
        // IllegalArgumentException; a null array throws before any field is set.
        this.frameLoad = new BeaconFrameLoad(Arrays.copyOfRange(data, 0, data.length - 3));
        this.blockCheckSequence = Arrays.copyOfRange(data, data.length - 3, data.length);
    }

    public BeaconFrameLoad frameLoad() {
        return this.frameLoad;
    }

    public byte[] blockCheckSequence() {
        return this.blockCheckSequence;
    }

    public String blockCheckStr() {
        return ConvertUtil.bytes2HexString(this.blockCheckSequence) + "(物理块校验) ";
    }

    @Override
    public String toString() {
        return "BeaconPhysicalBlock{" +
                "frameLoad=" + this.frameLoad +
                ", blockCheckSequence=" + Arrays.toString(this.blockCheckSequence) +
                '}';
    }
}
