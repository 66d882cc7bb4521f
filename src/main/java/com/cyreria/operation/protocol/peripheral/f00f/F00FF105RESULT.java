/*
 * Reads the transferred-packet count from the first two bytes of a flash file transfer reply.
 * Empty or shorter replies leave the field null, and transferredPacketNo and toString then throw
 * NullPointerException, so call them only after a reply of at least two bytes.
 */
package com.cyreria.operation.protocol.peripheral.f00f;

import com.cyreria.operation.protocol.util.ConvertUtil;
import com.cyreria.operation.protocol.util.FrameUtil;

import java.util.Arrays;

public class F00FF105RESULT {

    private final byte[] transferredPacket; // 已传输包数

    public F00FF105RESULT(byte[] receiveBytes) {
        if (FrameUtil.isEmpty(receiveBytes)) {
            transferredPacket = null;
            return;
        }
        if (receiveBytes.length < 2) {
            transferredPacket = null;
            return;
        }
        // Bytes after the first two are ignored.
        this.transferredPacket = Arrays.copyOfRange(receiveBytes, 0, 2);
    }

    public int transferredPacketNo() {
        return ConvertUtil.byte2ToInt(transferredPacket[0], transferredPacket[1]);
    }

    @Override
    public String toString() {
        return "FLASH文件传输" +
                "\n\n已传输包数" + ConvertUtil.bytes2HexString(this.transferredPacket) + "(" + transferredPacketNo() + ")";
    }

}
