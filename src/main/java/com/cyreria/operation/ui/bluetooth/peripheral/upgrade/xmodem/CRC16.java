/*
 * Computes the 16-bit XModem CRC bit by bit, most significant bit first.
 */
package com.cyreria.operation.ui.bluetooth.peripheral.upgrade.xmodem;

// 接收方以'C'请求时使用：CRC-16/XMODEM（多项式0x1021，初值0），2字节
public class CRC16 implements CRC {

    @Override
    public long calcCRC(byte[] data) {
        int crc = 0;
        for (byte b : data) {
            crc ^= (b & 0xFF) << 8;
            for (int i = 0; i < 8; i++) {
                // Bits pushed above bit 15 never feed back, since only bit 15 is tested, so the
                // final mask alone trims them.
                crc = (crc & 0x8000) != 0 ? (crc << 1) ^ 0x1021 : crc << 1;
            }
        }
        return crc & 0xFFFF;
    }

    @Override
    public int getCRCLength() {
        return 2;
    }
}
