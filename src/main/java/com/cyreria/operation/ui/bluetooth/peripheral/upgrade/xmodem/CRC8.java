/*
 * Computes the one-byte XModem checksum.
 */
package com.cyreria.operation.ui.bluetooth.peripheral.upgrade.xmodem;

// 接收方以NAK请求时使用：XModem 校验和（各字节累加取低8位），1字节
public class CRC8 implements CRC {

    @Override
    public long calcCRC(byte[] data) {
        int sum = 0;
        for (byte b : data) {
            sum += b & 0xFF;
        }
        // Example: bytes 0xFF and 0x02 sum to 0x101, which keeps 0x01.
        return sum & 0xFF;
    }

    @Override
    public int getCRCLength() {
        return 1;
    }
}
