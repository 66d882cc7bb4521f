/*
 * Reads the transferred-packet count from the first two bytes of a STA/CCO module upgrade file
 * transfer reply, using the same layout as the flash file transfer reply. Shorter replies leave
 * the field null, so transferredPacketNo and toString then throw NullPointerException.
 */
package com.cyreria.operation.protocol.peripheral.f00f;

import com.cyreria.operation.protocol.util.ConvertUtil;
import com.cyreria.operation.protocol.util.FrameUtil;

import java.util.Arrays;

public class F00FF108RESULT {

    private final byte[] transferredPacket; // 已传输包数

    public F00FF108RESULT(byte[] receiveBytes) {
        if (FrameUtil.isEmpty(receiveBytes)) {
            transferredPacket = null;
            return;
        }
        if (receiveBytes.length < 2) {
            transferredPacket = null;
            return;
        }
        this.transferredPacket = Arrays.copyOfRange(receiveBytes, 0, 2);
    }

    /**
     * Combines the two stored bytes with ConvertUtil.byte2ToInt, so the byte order is whatever
     * that helper uses.
     */
    public int transferredPacketNo() {
        return ConvertUtil.byte2ToInt(transferredPacket[0], transferredPacket[1]);
    }

    @Override
    public String toString() {
        return "模块(STA/CCO)升级文件传输" +
                "\n\n已传输包数" + ConvertUtil.bytes2HexString(this.transferredPacket) + "(" + transferredPacketNo() + ")";
    }
}
